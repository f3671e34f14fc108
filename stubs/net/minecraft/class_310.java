package net.minecraft;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.server.MinecraftServer;

/** Stand-in for Minecraft's MinecraftClient, joined to one integrated server: the use key and HUD frames. */
public class class_310 {
    private static class_310 instance;
    public final MinecraftServer server;
    public final class_746 field_1724;
    public final class_327 field_1772 = new class_327();
    private final class_1041 window = new class_1041();

    public class_310(MinecraftServer server, class_746 player) {
        this.server = server;
        this.field_1724 = player;
        instance = this;
    }

    public static class_310 method_1551() { return instance; }

    public class_1041 method_22683() { return window; }

    /** Called on the client thread, so the task runs at once. */
    public void execute(Runnable task) { task.run(); }

    /** The use key, main hand: the client-side callback, then the server player's use, its callback first. */
    public void method_1583() {
        class_1268 hand = class_1268.field_5808;
        if (UseItemCallback.EVENT.invoker().interact(field_1724, field_1724.method_37908(), hand).method_5467() != class_1269.field_5811) return;
        class_3222 player = server.method_3760().method_14602(field_1724.method_5667());
        class_1799 stack = player.method_5998(hand);
        if (UseItemCallback.EVENT.invoker().interact(player, player.method_37908(), hand).method_5467() == class_1269.field_5811 && !stack.method_7960()) {
            // Only the server uses the item; Minecraft also runs the use on the client.
            stack.method_7909().method_7836(player.method_37908(), player, hand);
        }
    }

    /** Renders one HUD frame and returns what it drew. */
    public class_332 frame() {
        class_332 context = new class_332();
        HudRenderCallback.EVENT.invoker().onHudRender(context, new class_9779() {});
        return context;
    }
}
