/*
 * Exercises the fishing minigame end to end through the host harness: a cast, twenty server ticks
 * for a bite and a use press open a server session and the client overlay. Each test then drives
 * frames, presses, ticks or payloads and checks the hook, sounds, HUD texts, criterion count,
 * quest counts and rod damage. Every test builds a fresh harness in join and disconnects it in
 * leave, so a session or an open overlay does not reach the next test. Static state such as
 * registered receivers, criterion lists and quest counts lasts the whole JVM, because the loader
 * runs the entrypoints only once.
 */
package emby.better_cobblemon_fishing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import emby.better_cobblemon_fishing.client.BetterCobblemonFishingClient;
import emby.better_cobblemon_fishing.client.gui.BalanceBarOverlay;
import emby.better_cobblemon_fishing.mixin.FishingHookAccessor;
import emby.better_cobblemon_fishing.network.CancelMinigamePayload;
import emby.better_cobblemon_fishing.network.MinigameResultPayload;
import emby.better_cobblemon_fishing.network.StartMinigamePayload;
import emby.better_cobblemon_fishing.server.FishingSessionManager;
import host.Example;
import host.Loader;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1536;
import net.minecraft.class_1657;
import net.minecraft.class_174;
import net.minecraft.class_1787;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import winterwolfsv.cobblemon_quests.CobblemonQuests;

/** Drives the mod as the game would: loaded by the loader stand-in, through the host's use key, ticks, frames and wire. */
class FishingMinigameTest {
    /**
     * The hand the harness puts the rod in, and the hand every use call in these tests names.
     */
    private static final class_1268 MAIN = class_1268.field_5808;
    private Example game;

    @BeforeEach
    void join() throws Exception { game = new Example(); }

    /**
     * Disconnecting here drops any session or overlay a test leaves open, including one from a
     * test that fails midway.
     */
    @AfterEach
    void leave() { game.disconnect(); }

    /**
     * Checks the failure outcome: the hook is removed without a catch, the server world recorded
     * the fail sound, and the overlay no longer takes presses.
     */
    private void assertFailed(class_1536 hook) {
        assertTrue(hook.method_31481() && !hook.caught);
        // remove both checks the sound and takes it out, so a second assertFailed in the same test
        // needs a fresh fail sound.
        assertTrue(game.player.method_37908().sounds.remove("fail 0.8"));
        assertFalse(BalanceBarOverlay.isActive());
    }

    /**
     * Sprite 4 is the cursor, after the background and three zones (the order hudDrawsEverySprite
     * checks), and +4 is the same point Example.play uses when it judges a press.
     */
    private static int cursorAt(class_332 frame) { return frame.sprites.get(4).x() + 4; }

    @Test
    void loaderCreatesBothEntrypointsInOrderAndAppliesTheAccessor() {
        // The classes come back in creation order, so this also checks that main entrypoints are
        // made before client ones.
        assertEquals(List.of(BetterCobblemonFishing.class, BetterCobblemonFishingClient.class), Loader.ENTRYPOINTS.stream().map(Object::getClass).toList());
        // The returned hook can be cast to the accessor interface only if the mixin was applied
        // when its class loaded.
        assertTrue(game.startMinigame(false) instanceof FishingHookAccessor);
    }

    @Test
    void clientOpensTheOverlayOnStartClaimsOneZoneAPressAndClosesOnCancel() {
        // The first two list entries are equal, so the expected Hits: 1/3 shows that one press
        // marks only one of two overlapping zones.
        ServerPlayNetworking.send(game.player, new StartMinigamePayload(List.of(0f, 0f, 0.7f), 0.12f, 6000));
        game.client.method_1583();
        assertEquals(List.of("Hits: 1/3", "Misses: 0/3"), game.client.frame().texts);
        ServerPlayNetworking.send(game.player, new CancelMinigamePayload());
        // An empty sprite list means the overlay drew nothing, that is, the cancel payload closed
        // it.
        assertTrue(game.client.frame().sprites.isEmpty());
    }

    @Test
    void usingTheRodWhileAFishBitesStartsSessionAndSendsZonesInTheirBands() {
        game.startMinigame(false);
        assertTrue(FishingSessionManager.hasActiveSession(game.player.method_5667()));
        // Indexes 1 to 3 are the three zones; 0 is the background and 4 is the cursor.
        List<class_332.Sprite> zones = game.client.frame().sprites.subList(1, 4);
        for (int i = 0; i < 3; i++) {
            // Turns a pixel x into a fraction of a bar that starts at x=150 and is 180 pixels
            // wide; for example, x=168 gives 18/180 = 0.1.
            float at = (zones.get(i).x() - 150) / 180f;
            // Zone i must start inside its own band, 0.08+0.3i to 0.23+0.3i, with 0.006 (about one
            // pixel) of slack below for rounding; for i=1 that is 0.374 to 0.53.
            assertTrue(at >= 0.08f + 0.3f * i - 0.006f && at <= 0.23f + 0.3f * i, "zone " + i + " at " + at);
        }
    }

    @Test
    void hittingEveryZoneSendsSuccessAndSwallowsTheNextPress() throws Exception {
        class_1536 hook = game.startMinigame(false);
        // play returns one log line per press, so exactly 3 means each press hit an unhit zone and
        // none was wasted.
        assertEquals(3, game.play(true).size());
        // The pitch rises by 0.2 with each hit, and the sounds land in the client player's world.
        assertEquals(List.of("hit 1.4", "hit 1.6", "hit 1.8"), game.client.field_1724.method_37908().sounds);
        assertTrue(hook.caught);
        // A press right after the win must be swallowed and not cast again, so the player's hook
        // field stays null.
        game.client.method_1583();
        assertNull(game.player.field_7513);
    }

    @Test
    void hudDrawsEverySpriteAndTheLangTexts() {
        game.startMinigame(false);
        class_332 frame = game.client.frame();
        // This order is what the fixed sprite indexes in the other tests rely on.
        assertEquals(List.of("bar_background", "target_zone", "target_zone", "target_zone", "cursor"), frame.sprites.stream().map(s -> s.id().path()).toList());
        assertEquals(List.of("Hits: 0/3", "Misses: 0/3"), frame.texts);
    }

    @Test
    void successReelsInTriggersTheCriterionAndDamagesTheRod() {
        class_1536 hook = game.startMinigame(false);
        // The criterion's list lives for the whole JVM, so the test reads a baseline and then
        // expects exactly one more entry.
        int triggered = class_174.field_1203.triggered.size();
        // Sent straight from the client, with no play, to test the server's handling of a success
        // on its own.
        ClientPlayNetworking.send(new MinigameResultPayload(true, List.of(100L)));
        assertTrue(hook.caught);
        assertEquals(triggered + 1, class_174.field_1203.triggered.size());
        // A vanilla rod takes 1 damage on success; the Cobblemon test expects 0.
        assertEquals(1, game.player.method_6047().method_7919());
    }

    @Test
    void cobblemonCatchIsToldToQuestsAndLeavesTheRodUndamaged() {
        class_1536 hook = game.startMinigame(true);
        // The quest counts are static and may already hold earlier catches, hence the baseline
        // with a default of 0.
        long told = CobblemonQuests.eventHandler.counts.getOrDefault("fishing", 0L);
        ClientPlayNetworking.send(new MinigameResultPayload(true, List.of()));
        assertTrue(hook.caught);
        assertEquals(told + 1, CobblemonQuests.eventHandler.counts.get("fishing"));
        assertEquals(0, game.player.method_6047().method_7919());
    }

    @Test
    void tickKeepsTheBiteAndFailsASessionWhoseHookIsGone() {
        class_1536 hook = game.startMinigame(false);
        // One more tick after the bite must leave the bite counter at 40 rather than letting it
        // run down.
        game.server.tick();
        assertEquals(40, ((FishingHookAccessor) hook).getNibble());
        // Discarding the hook while the session is open; the next tick has to notice and fail the
        // session.
        hook.method_31472();
        game.server.tick();
        assertFalse(FishingSessionManager.hasActiveSession(game.player.method_5667()));
        assertFailed(hook);
    }

    @Test
    void disconnectDropsTheSessionAndHidesTheOverlay() {
        class_1536 hook = game.startMinigame(false);
        // Runs the server and client disconnect events directly; leave runs them again afterwards.
        game.disconnect();
        assertTrue(hook.method_31481());
        assertFalse(FishingSessionManager.hasActiveSession(game.player.method_5667()));
        assertFalse(BalanceBarOverlay.isActive());
    }

    @Test
    void useHandlerPassesUnlessAServerPlayerWithARodHasABiteAndRefusesDuringASession() {
        // Wraps the event invoker and keeps only the result kind, so each step below can compare
        // pass against the refusing result.
        Function<class_1657, class_1269> use = p -> UseItemCallback.EVENT.invoker().interact(p, p.method_37908(), MAIN).method_5467();
        assertEquals(class_1269.field_5811, use.apply(game.player));
        // This press casts, but no fish has bitten yet, so the use still passes.
        game.client.method_1583();
        class_1536 hook = game.player.field_7513;
        assertEquals(class_1269.field_5811, use.apply(game.player));
        // Twenty ticks give a bite, yet the client-side player is not a server player, so the use
        // still passes.
        for (int tick = 0; tick < 20; tick++) game.server.tick();
        assertEquals(class_1269.field_5811, use.apply(game.client.field_1724));
        class_1799 rod = game.player.method_6047();
        // Holding an item that is not a rod makes the use pass even with a bite.
        game.player.method_6122(MAIN, new class_1799(new class_1792()));
        assertEquals(class_1269.field_5811, use.apply(game.player));
        game.player.method_6122(MAIN, rod);
        // Rod, server player and bite together: the handler takes the use and refuses it.
        assertEquals(class_1269.field_5814, use.apply(game.player));
        // With the session open, the use is still refused even after the hook is discarded.
        hook.method_31472();
        assertEquals(class_1269.field_5814, use.apply(game.player));
    }

    @Test
    void pressInTheRightPaddingHitsAndAQuickSecondPressIsIgnored() throws Exception {
        game.startMinigame(false);
        class_332 frame = game.client.frame();
        // Left x of the first zone; the loop renders frames until the cursor point is 24 to 26
        // pixels past it, in the padding to the zone's right.
        int zone = frame.sprites.get(1).x();
        while (cursorAt(frame) < zone + 24 || cursorAt(frame) > zone + 26) frame = game.client.frame();
        // Two presses back to back; the test expects the quick second one to be ignored, so the
        // hits stay at 1.
        game.client.method_1583();
        game.client.method_1583();
        frame = game.client.frame();
        assertEquals("target_zone_hit", frame.sprites.get(1).id().path());
        assertEquals(List.of("Hits: 1/3", "Misses: 0/3"), frame.texts);
    }

    @Test
    void overlayFailsOnThreeMissesNoRodOrTheTimeLimit() throws Exception {
        class_1536 hook = game.startMinigame(false);
        // play(false) presses only when the cursor is well clear of every zone, until the overlay
        // closes.
        game.play(false);
        assertEquals(List.of("miss 1.0", "miss 1.0", "miss 1.0"), game.client.field_1724.method_37908().sounds);
        assertFailed(hook);
        hook = game.startMinigame(false);
        // Emptying the client player's hand must fail the session on the very next frame.
        class_1799 rod = game.client.field_1724.method_6047();
        game.client.field_1724.method_6122(MAIN, class_1799.field_8037);
        game.client.frame();
        assertFailed(hook);
        game.client.field_1724.method_6122(MAIN, rod);
        hook = game.startMinigame(false);
        // Sleeps 6.3 seconds with no ticks or presses, so only the time limit can end this session
        // when the next frame is drawn.
        Thread.sleep(6300);
        game.client.frame();
        assertFailed(hook);
    }

    @Test
    void resultsWithoutTheRodOrLateAndStaleSessionsFail() throws Exception {
        class_1536 hook = game.startMinigame(false);
        class_1799 rod = game.player.method_6047();
        // Empties the server player's hand, so a success result sent afterwards must still fail.
        game.player.method_6122(MAIN, class_1799.field_8037);
        ClientPlayNetworking.send(new MinigameResultPayload(true, List.of()));
        assertFailed(hook);
        game.player.method_6122(MAIN, rod);
        // A second server player with a rod, so that one session can go stale without any result.
        class_3222 other = new class_3222(game.player.method_37908(), UUID.randomUUID());
        other.method_6122(MAIN, new class_1799(new class_1787()));
        game.server.method_3760().add(other);
        class_1536 otherHook = new class_1536(other, other.method_37908());
        hook = game.startMinigame(false);
        UseItemCallback.EVENT.invoker().interact(other, other.method_37908(), MAIN);
        assertTrue(FishingSessionManager.hasActiveSession(other.method_5667()));
        // 7.2 seconds makes both open sessions stale; a success that arrives this late must fail.
        Thread.sleep(7200);
        ClientPlayNetworking.send(new MinigameResultPayload(true, List.of()));
        assertFailed(hook);
        // The other player never sent a result, so only the tick can expire its session and remove
        // its hook uncaught.
        game.server.tick();
        assertFalse(FishingSessionManager.hasActiveSession(other.method_5667()));
        assertTrue(otherHook.method_31481() && !otherHook.caught);
    }
}
