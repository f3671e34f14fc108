/*
 * Keeps at most one fishing minigame session per player UUID, opened by startSession and closed by
 * handleResult, tick or cleanupPlayer. handleResult either fails the catch or forces the hook into
 * its catchable state and reels it in, with the player flagged in BYPASS_PLAYERS meanwhile. tick
 * expires sessions that run more than one second past their limit or whose hook is gone, and keeps
 * re-setting the countdown on the rest.
 */
package emby.better_cobblemon_fishing.server;

import emby.better_cobblemon_fishing.BetterCobblemonFishing;
import emby.better_cobblemon_fishing.mixin.FishingHookAccessor;
import emby.better_cobblemon_fishing.network.CancelMinigamePayload;
import emby.better_cobblemon_fishing.network.MinigameResultPayload;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1304;
import net.minecraft.class_1536;
import net.minecraft.class_174;
import net.minecraft.class_1787;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.server.MinecraftServer;

/**
 * Tracks active fishing minigame sessions per player.
 * Stores the hook entity and hand so the catch can be granted once the
 * client reports the minigame result.
 */
public class FishingSessionManager {

    /**
     * startTime comes from System.currentTimeMillis; a session expires once the elapsed time
     * exceeds timeLimitMs plus a 1000 ms grace.
     */
    public static class Session {
        public final long startTime;
        public final int timeLimitMs;
        public final class_1536 hook;
        public final class_1268 hand;

        public Session(long startTime, int timeLimitMs, class_1536 hook, class_1268 hand) {
            this.startTime = startTime;
            this.timeLimitMs = timeLimitMs;
            this.hook = hook;
            this.hand = hand;
        }
    }

    /** Server-side session tracking. */
    private static final Map<UUID, Session> SESSIONS = new ConcurrentHashMap<>();

    /** Players whose catch is currently being granted. */
    private static final Map<UUID, Boolean> BYPASS_PLAYERS = new ConcurrentHashMap<>();

    /* -- Cobblemon Quests reflection -------------------------------------- */
    private static boolean cobblemonQuestsLookupDone = false;
    /**
     * Both stay null when the Cobblemon Quests class, field or method can't be found, which makes
     * notifyCobblemonQuestsFishing do nothing after the first attempt.
     */
    private static Object cobblemonQuestsHandlerInstance = null;
    private static Method processTasksForTeamMethod = null;

    public static boolean hasActiveSession(UUID uuid) { return SESSIONS.containsKey(uuid); }
    /**
     * A missing entry reads as false, so only a player whose catch is being granted in
     * handleResult reports true.
     */
    public static boolean isBypassing(UUID uuid) { return BYPASS_PLAYERS.getOrDefault(uuid, false); }

    /**
     * Clears both the session and any bypass flag, and discards a hook that is still alive.
     */
    public static void cleanupPlayer(UUID uuid) {
        Session session = SESSIONS.remove(uuid);
        if (session != null && session.hook != null && !session.hook.method_31481()) {
            session.hook.method_31472();
        }
        BYPASS_PLAYERS.remove(uuid);
    }

    public static void startSession(UUID uuid, int timeLimitMs, class_1536 hook, class_1268 hand) {
        // A second call for the same UUID replaces the earlier session and restarts its timer.
        SESSIONS.put(uuid, new Session(System.currentTimeMillis(), timeLimitMs, hook, hand));
    }

    public static void handleResult(class_3222 player, MinigameResultPayload payload) {
        // The session is removed first, so a repeated or late result finds nothing; a missing
        // session or dead hook returns without calling failFishing.
        Session session = SESSIONS.remove(player.method_5667());
        if (session == null || session.hook == null || session.hook.method_31481()) {
            return;
        }

        long elapsed = System.currentTimeMillis() - session.startTime;
        // Example: with timeLimitMs 5000, a result at 6000 ms elapsed is accepted and one at 6001
        // ms fails; tick uses the same grace.
        if (elapsed > session.timeLimitMs + 1000L || !payload.success()) {
            failFishing(player, session.hook);
            return;
        }

        class_1799 heldRod = player.method_5998(session.hand);
        // The rod has to still be in the hand recorded for the session; an empty hand or another
        // item fails the catch.
        if (heldRod.method_7960() || !(heldRod.method_7909() instanceof class_1787)) {
            failFishing(player, session.hook);
            return;
        }

        // Put the hook into its catchable state before reeling it in.
        ensureCatchCountdown(session.hook);

        // Mark the player as bypassing while the catch is granted.
        BYPASS_PLAYERS.put(player.method_5667(), true);
        // The finally block clears the bypass flag even if reeling in or the criterion trigger
        // throws.
        try {
            boolean isCobblemon = BetterCobblemonFishing.isCobblemonHook(session.hook);
            // Reel in the hook; returns the durability damage for the rod
            int damage = session.hook.method_6957(heldRod);

            // Fire the fishing-rod-hooked advancement criterion
            class_174.field_1203.method_8939(player, heldRod, session.hook, Collections.emptyList());

            // Cobblemon catches are reported to Cobblemon Quests separately.
            if (isCobblemon) {
                // Any failure inside is swallowed, so the catch itself still completes.
                notifyCobblemonQuestsFishing(player, session.hook);
            }

            // Only vanilla rods are damaged here.
            if (damage > 0 && !heldRod.method_7960() && !isCobblemon) {
                // The main-hand value selects the main-hand equipment slot; any other hand selects
                // the offhand slot.
                heldRod.method_7970(damage, player,
                        session.hand == class_1268.field_5808
                                ? class_1304.field_6173
                                : class_1304.field_6171);
            }
        } finally {
            BYPASS_PLAYERS.remove(player.method_5667());
        }
    }

    /** Looks up Cobblemon Quests' event handler via reflection (only once) and
     *  calls processTasksForTeam directly to count a fishing task.
     */
    private static void notifyCobblemonQuestsFishing(class_3222 player, class_1536 hook) {
        // The done flag is set even when the lookup throws, so a missing mod costs one failed
        // attempt rather than one per catch.
        if (!cobblemonQuestsLookupDone) {
            try {
                Class<?> mainClass = Class.forName("winterwolfsv.cobblemon_quests.CobblemonQuests");
                Field handlerField = mainClass.getDeclaredField("eventHandler");
                handlerField.setAccessible(true);
                cobblemonQuestsHandlerInstance = handlerField.get(null);
                if (cobblemonQuestsHandlerInstance != null) {
                    Class<?> handlerClass = cobblemonQuestsHandlerInstance.getClass();
                    for (Method m : handlerClass.getDeclaredMethods()) {
                        if (m.getName().equals("processTasksForTeam") && m.getParameterCount() == 5) {
                            processTasksForTeamMethod = m;
                            processTasksForTeamMethod.setAccessible(true);
                            break;
                        }
                    }
                }
            } catch (Throwable ignored) {}
            cobblemonQuestsLookupDone = true;
        }

        if (cobblemonQuestsHandlerInstance != null && processTasksForTeamMethod != null) {
            try {
                Object spawnedPokemon = null;
                try {
                    // Looked up by name on the hook's runtime class; if it is absent or throws,
                    // null is passed in place of the Pokémon.
                    Method getPokemonMethod = hook.getClass().getMethod("getHookedPokemon");
                    spawnedPokemon = getPokemonMethod.invoke(hook);
                } catch (Throwable ignored) {}

                // Passed by position: the Pokémon or null, the task type "fishing", a count of
                // one, the player and a trailing zero.
                processTasksForTeamMethod.invoke(
                        cobblemonQuestsHandlerInstance,
                        spawnedPokemon,
                        "fishing",
                        1L,
                        player,
                        0
                );
            } catch (Throwable ignored) {}
        }
    }

    /** Sets the countdown/nibble field (40) on a hook so it stays in its
     *  catchable state. */
    private static void ensureCatchCountdown(class_1536 hook) {
        // Exceptions are swallowed, so a failed write leaves the countdown unchanged.
        try {
            if (BetterCobblemonFishing.isCobblemonHook(hook)) {
                Field countdownField = BetterCobblemonFishing.getCobblemonCountdownField();
                if (countdownField != null)
                    countdownField.setInt(hook, 40);
            } else if (hook instanceof FishingHookAccessor accessor) {
                accessor.setNibble(40); // nibble = 2 second(s)
            }
        } catch (Exception ignored) {}
    }

    /**
     * Discards the hook if it is alive, plays a sound at the player's position with no source
     * player, so every nearby player hears it, and tells the client to close its minigame.
     */
    private static void failFishing(class_3222 player, class_1536 hook) {
        if (hook != null && !hook.method_31481()) hook.method_31472();
        player.method_37908().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_15075, class_3419.field_15248, 1.0F, 0.8F);
        ServerPlayNetworking.send(player, new CancelMinigamePayload());
    }

    /** Called each server tick. */
    public static void tick(MinecraftServer server) {
        long now = System.currentTimeMillis();
        // Returning true removes the entry in place, after its hook has already been failed or
        // discarded.
        SESSIONS.entrySet().removeIf(entry -> {
            Session session = entry.getValue();
            if (now - session.startTime > session.timeLimitMs + 1000L || session.hook.method_31481()) {
                // If the player is offline, no sound or packet is sent and only the hook is
                // discarded.
                class_3222 player = server.method_3760().method_14602(entry.getKey());
                if (player != null) failFishing(player, session.hook);
                else if (session.hook != null && !session.hook.method_31481()) session.hook.method_31472();
                return true;
            }
            // Re-assert countdown while the session is active
            ensureCatchCountdown(session.hook);
            // Each tick sets the countdown on a live session's hook back to 40 while the client is
            // still playing.
            return false;
        });
    }

}
