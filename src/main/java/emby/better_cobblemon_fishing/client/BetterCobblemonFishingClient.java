/*
 * Wires the client side of the minigame to BalanceBarOverlay. A start payload loads the bar, while
 * a cancel payload or a disconnect stops it without sending a result. The overlay's render method
 * is called on every HUD frame.
 */
package emby.better_cobblemon_fishing.client;

import emby.better_cobblemon_fishing.client.gui.BalanceBarOverlay;
import emby.better_cobblemon_fishing.network.CancelMinigamePayload;
import emby.better_cobblemon_fishing.network.StartMinigamePayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;

@Environment(EnvType.CLIENT)
public class BetterCobblemonFishingClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // Receivers hop onto the client thread with execute, because the overlay keeps its state
        // in plain static fields that render also reads.
        ClientPlayNetworking.registerGlobalReceiver(StartMinigamePayload.TYPE, (payload, context) -> {
            context.client().execute(() -> BalanceBarOverlay.start(payload.zones(), payload.zoneWidth(), payload.timeLimitMs()));
        });

        ClientPlayNetworking.registerGlobalReceiver(CancelMinigamePayload.TYPE, (payload, context) -> {
            context.client().execute(BalanceBarOverlay::stop);
        });

        // Limpiar la barra al desconectarse del servidor
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            // Stopping here clears the bar's state, so no stale bar appears after joining another
            // server.
            client.execute(BalanceBarOverlay::stop);
        });

        HudRenderCallback.EVENT.register(BalanceBarOverlay::render);
    }
}
