/*
 * Defines an empty packet registered under the id cancel_minigame in the mod's namespace. CODEC is
 * built from one shared instance, so the record carries no data. FishingSessionManager.failFishing
 * sends it to a player to end their minigame.
 */
package emby.better_cobblemon_fishing.network;

import emby.better_cobblemon_fishing.BetterCobblemonFishing;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record CancelMinigamePayload() implements class_8710 {

    public static final class_8710.class_9154<CancelMinigamePayload> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655(BetterCobblemonFishing.MOD_ID, "cancel_minigame"));

    public static final class_9139<ByteBuf, CancelMinigamePayload> CODEC =
            class_9139.method_56431(new CancelMinigamePayload());

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        // The networking layer uses the returned TYPE to match this payload to its registered
        // codec and handler.
        return TYPE;
    }

}
