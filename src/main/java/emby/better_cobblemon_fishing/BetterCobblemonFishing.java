/*
 * Runs a server-side timing minigame that starts when a player uses an item while their hook has a
 * bite. The three payload types are registered first, and results from clients and player
 * disconnects are handed to FishingSessionManager on the server thread. FishingSessionManager is
 * also ticked at the end of every server tick. When a server player holds a class_1787 item, their
 * field_7513 hook is alive, and a bite is detected, the use is consumed. A session is then opened
 * and a StartMinigamePayload with three target positions goes to that client. Bite detection reads
 * a private hookCountdown field by reflection for hooks whose class name contains
 * PokeRodFishingBobberEntity, and otherwise reads the nibble through FishingHookAccessor.
 */
package emby.better_cobblemon_fishing;

import emby.better_cobblemon_fishing.mixin.FishingHookAccessor;
import emby.better_cobblemon_fishing.network.CancelMinigamePayload;
import emby.better_cobblemon_fishing.network.MinigameResultPayload;
import emby.better_cobblemon_fishing.network.StartMinigamePayload;
import emby.better_cobblemon_fishing.server.FishingSessionManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1271;
import net.minecraft.class_1536;
import net.minecraft.class_1787;
import net.minecraft.class_1799;
import net.minecraft.class_3222;

public class BetterCobblemonFishing implements ModInitializer {
    public static final String MOD_ID = "better_cobblemon_fishing";

    /**
     * Reflection handles cached by ensureReflection, read by the item-use callback and exposed
     * through isCobblemonHook and getCobblemonCountdownField.
     */
    private static Class<?> cobblemonBobberClass = null;
    private static Field cobblemonCountdownField = null;
    private static boolean reflectionLookupDone = false;

    @Override
    public void onInitialize() {
        PayloadTypeRegistry.playS2C().register(StartMinigamePayload.TYPE, StartMinigamePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(MinigameResultPayload.TYPE, MinigameResultPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(CancelMinigamePayload.TYPE, CancelMinigamePayload.CODEC);

        // Network receivers do not run on the server thread, so execute moves handleResult onto it
        // before session state is touched.
        ServerPlayNetworking.registerGlobalReceiver(MinigameResultPayload.TYPE, (payload, context) -> {
            context.server().execute(() -> FishingSessionManager.handleResult(context.player(), payload));
        });

        ServerTickEvents.END_SERVER_TICK.register(FishingSessionManager::tick);

        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            // Cleanup is keyed by method_5667 of the leaving player, the same key used to start
            // and query sessions.
            server.execute(() -> FishingSessionManager.cleanupPlayer(handler.field_14140.method_5667()));
        });

        UseItemCallback.EVENT.register((player, level, hand) -> {
            class_1799 stack = player.method_5998(hand);
            // Client-side calls and non-server players leave with method_22430, the result every
            // non-intercepting exit returns.
            if (level.method_8608() || !(player instanceof class_3222 serverPlayer)) return class_1271.method_22430(stack);
            if (FishingSessionManager.isBypassing(serverPlayer.method_5667())) return class_1271.method_22430(stack);

            // An open session swallows further uses with the same result as a fresh start, so
            // repeated clicks cannot open a second session.
            if (FishingSessionManager.hasActiveSession(serverPlayer.method_5667())) return class_1271.method_22431(stack);

            class_1536 hook = serverPlayer.field_7513;
            if (hook == null || hook.method_31481()) return class_1271.method_22430(stack);
            // Exigir una caña en la mano usada
            if (!(stack.method_7909() instanceof class_1787)) return class_1271.method_22430(stack);

            // Comprobación de mordida (nibble/countdown)
            ensureReflection(hook);
            // A bite counts only when the countdown or nibble is above zero, and any reflection
            // failure leaves hasCatch false.
            boolean hasCatch = false;
            if (cobblemonBobberClass != null && cobblemonBobberClass.isInstance(hook)) {
                if (cobblemonCountdownField != null) {
                    try { hasCatch = cobblemonCountdownField.getInt(hook) > 0; } catch (Exception ignored) {}
                }
            } else {
                hasCatch = ((FishingHookAccessor) hook).getNibble() > 0;
            }
            if (!hasCatch) return class_1271.method_22430(stack);

            // Generar 3 zonas distribuidas
            List<Float> targets = new ArrayList<>();
            // Each target comes from its own band, [0.08, 0.23), [0.38, 0.53) and [0.68, 0.83), so
            // the zones stay ordered. With width 0.12, the first zone ends before 0.35, which is
            // below the second band's start of 0.38.
            targets.add(0.08f + ThreadLocalRandom.current().nextFloat() * 0.15f);
            targets.add(0.38f + ThreadLocalRandom.current().nextFloat() * 0.15f);
            targets.add(0.68f + ThreadLocalRandom.current().nextFloat() * 0.15f);

            float zoneWidth = 0.12f;
            // The 6000 ms limit is given to both the server session and the client bar, so both
            // sides time the same window.
            int timeLimit = 6000;
            FishingSessionManager.startSession(serverPlayer.method_5667(), timeLimit, hook, hand);
            ServerPlayNetworking.send(serverPlayer, new StartMinigamePayload(targets, zoneWidth, timeLimit));
            return class_1271.method_22431(stack);
        });
    }

    /**
     * The done flag is set only after a successful lookup or an exception. Hooks whose class name
     * lacks PokeRodFishingBobberEntity leave it false, so the name check repeats on later uses
     * until a matching hook appears.
     */
    private static void ensureReflection(class_1536 hook) {
        if (reflectionLookupDone) return;
        try {
            if (hook.getClass().getName().contains("PokeRodFishingBobberEntity")) {
                cobblemonBobberClass = hook.getClass();
                cobblemonCountdownField = cobblemonBobberClass.getDeclaredField("hookCountdown");
                cobblemonCountdownField.setAccessible(true);
                reflectionLookupDone = true;
            }
        } catch (Exception ignored) { reflectionLookupDone = true; }
    }

    /**
     * This stays false until ensureReflection has seen a matching hook and cached its class.
     */
    public static boolean isCobblemonHook(class_1536 hook) {
        return cobblemonBobberClass != null && cobblemonBobberClass.isInstance(hook);
    }

    public static Field getCobblemonCountdownField() {
        return cobblemonCountdownField;
    }
}
