package host;

import com.cobblemon.mod.common.entity.fishing.PokeRodFishingBobberEntity;
import emby.better_cobblemon_fishing.client.gui.BalanceBarOverlay;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1268;
import net.minecraft.class_1536;
import net.minecraft.class_174;
import net.minecraft.class_1787;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_332;
import net.minecraft.class_634;
import net.minecraft.class_746;
import net.minecraft.server.MinecraftServer;
import winterwolfsv.cobblemon_quests.CobblemonQuests;

/**
 * The start, standing in for the game: a single-player session (integrated server and client in
 * one JVM) with the mod loaded. Casts, lets a fish bite, uses the rod, then plays the minigame
 * from the HUD it draws: a round that hits every zone, and a round that misses three times.
 * Argument "cobblemon": casts a Cobblemon bobber instead.
 */
public final class Example {
    public final MinecraftServer server = new MinecraftServer();
    public final class_3222 player;
    public final class_310 client;

    public Example() throws Exception {
        Loader.load();
        UUID uuid = UUID.randomUUID();
        player = new class_3222(new class_1937(false), uuid);
        player.method_6122(class_1268.field_5808, new class_1799(new class_1787()));
        server.method_3760().add(player);
        client = new class_310(server, new class_746(new class_1937(true), uuid));
        client.field_1724.method_6122(class_1268.field_5808, new class_1799(new class_1787()));
    }

    /** Casts (the rod's use, or a Cobblemon bobber), runs server ticks until a fish bites, then uses the rod. */
    public class_1536 startMinigame(boolean cobblemon) {
        if (cobblemon) new PokeRodFishingBobberEntity(player, player.method_37908());
        else client.method_1583();
        class_1536 hook = player.field_7513;
        for (int tick = 0; tick < 20; tick++) server.tick();
        client.method_1583();
        return hook;
    }

    /**
     * Renders HUD frames until the overlay closes, ticking the server every 50 ms, and presses use
     * when the drawn cursor lies on an unhit zone (hit) or well off every zone (miss).
     */
    public List<String> play(boolean hit) throws InterruptedException {
        List<String> log = new ArrayList<>();
        long lastPress = 0, lastTick = 0;
        for (class_332 frame = client.frame(); !frame.sprites.isEmpty(); frame = client.frame()) {
            class_332.Sprite cursor = frame.sprites.get(frame.sprites.size() - 1);
            int at = cursor.x() + 4;
            boolean onUnhit = frame.sprites.stream().anyMatch(s -> s.id().path().equals("target_zone") && at >= s.x() && at <= s.x() + s.width());
            boolean nearAny = frame.sprites.stream().anyMatch(s -> s.id().path().startsWith("target_zone") && at >= s.x() - 10 && at <= s.x() + s.width() + 8);
            long now = System.currentTimeMillis();
            if (now - lastPress > 230 && (hit ? onUnhit : !nearAny)) {
                log.add("press at x=" + at + ", HUD before: " + frame.texts);
                client.method_1583();
                lastPress = now;
            }
            // Server ticks run on this thread between frames, unlike the game, whose integrated
            // server runs on its own thread.
            if (now - lastTick >= 50) {
                server.tick();
                lastTick = now;
            }
            Thread.sleep(5);
        }
        return log;
    }

    public void disconnect() {
        // This only fires the two disconnect events. The game also closes the connection and
        // removes the player from the list.
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new class_3244(player), server);
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new class_634(), client);
    }

    public static void main(String[] args) throws Exception {
        boolean cobblemon = args.length > 0 && args[0].equals("cobblemon");
        Example game = new Example();
        for (boolean hit : new boolean[] {true, false}) {
            System.out.println("== round: " + (hit ? "hit every zone" : "miss three times") + (cobblemon ? ", Cobblemon bobber" : ""));
            class_1536 hook = game.startMinigame(cobblemon);
            class_332 frame = game.client.frame();
            System.out.println("a fish bites; overlay open: " + BalanceBarOverlay.isActive() + ", HUD: " + frame.texts);
            frame.sprites.forEach(s -> System.out.println("  drawn " + s.id().path() + " at x=" + s.x()));
            game.play(hit).forEach(line -> System.out.println("  " + line));
            System.out.println("client sounds: " + game.client.field_1724.method_37908().sounds);
            System.out.println("server sounds: " + game.player.method_37908().sounds);
            System.out.println("overlay still swallowing presses: " + BalanceBarOverlay.isActive());
            System.out.println("caught: " + hook.caught + ", hook removed: " + hook.method_31481()
                    + ", fishing_rod_hooked triggered: " + class_174.field_1203.triggered.size()
                    + ", rod damage: " + game.player.method_6047().method_7919()
                    + ", Cobblemon Quests counts: " + CobblemonQuests.eventHandler.counts);
            game.client.field_1724.method_37908().sounds.clear();
            game.player.method_37908().sounds.clear();
            Thread.sleep(300);
        }
        game.disconnect();
        System.out.println("disconnected; overlay open: " + BalanceBarOverlay.isActive());
    }
}
