package emby.better_cobblemon_fishing.mixin;

import net.minecraft.class_1536;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Accessor mixin for vanilla {@link net.minecraft.class_1536}.
 * Mixes into the fishing hook class to expose the {@code nibble} field.
 */
@Mixin(class_1536.class)
public interface FishingHookAccessor {

    /**
     * Both accessors target the same field, so setNibble writes exactly what getNibble reads.
     */
    @Accessor("field_7173")
    int getNibble();

    @Accessor("field_7173")
    void setNibble(int value);
}
