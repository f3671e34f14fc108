package net.minecraft.server;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_3222;
import net.minecraft.class_3324;

/** Stand-in for Minecraft's integrated server: its players and its tick, on the one thread of this JVM. */
public class MinecraftServer {
    private final class_3324 playerManager = new class_3324();

    public class_3324 method_3760() { return playerManager; }

    /** Called on the server thread, so the task runs at once. */
    public void execute(Runnable task) { task.run(); }

    /** One tick: each player's cast hook ticks, then the end-of-tick listeners run. */
    public void tick() {
        // Ticks only cast hooks, unlike Minecraft's full world tick.
        for (class_3222 player : playerManager.players()) if (player.field_7513 != null) player.field_7513.method_5773();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }
}
