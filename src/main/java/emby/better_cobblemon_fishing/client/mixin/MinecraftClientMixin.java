package emby.better_cobblemon_fishing.client.mixin;

import emby.better_cobblemon_fishing.client.gui.BalanceBarOverlay;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * {@code MinecraftClientMixin} is a Mixin targeting the {@link net.minecraft.class_310} class.
 *
 * <p>
 *     This class overrides the client-side
 *     behaviour of the {@code StartUseItem} method while
 *     the {@link BalanceBarOverlay} is displayed.
 *     The Mixin intercepts the method, calls {@link BalanceBarOverlay#tryHit()} and cancels the original action.
 * </p>
 *
 * <p>
 *     The purpose of this class is to let the use-item input
 *     interact with the balance bar UI element instead of using the held item.
 * </p>
 *
 */
@Environment(EnvType.CLIENT)
@Mixin(class_310.class)
public class MinecraftClientMixin {

    /**
     * Injected at HEAD and cancellable so the check runs before any of method_1583's own logic,
     * letting cancel() skip it entirely.
     */
    @Inject(
            method = "method_1583",
            at = @At("HEAD"),
            cancellable = true
    )
    private void onStartUseItem(CallbackInfo ci) {

        if (BalanceBarOverlay.isActive()) {

            // Only while the overlay is active: the input counts as a hit and the held item is
            // never used; otherwise the original method runs unchanged.
            BalanceBarOverlay.tryHit();
            ci.cancel();
        }
    }

}
