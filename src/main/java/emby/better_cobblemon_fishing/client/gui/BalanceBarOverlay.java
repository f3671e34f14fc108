/*
 * Holds and draws the client-side timing bar as static state on the client thread. start loads
 * target zones and resets counters, and render draws the bar each HUD frame. render ends the run
 * as a failure on timeout or when neither hand holds a class_1787 item. tryHit tests the
 * sine-driven cursor against the zones that are not yet hit. finish sends a single
 * MinigameResultPayload carrying success and hit timestamps, then keeps isActive true for 250 ms
 * more. stop resets counters without sending anything.
 */
package emby.better_cobblemon_fishing.client.gui;

import emby.better_cobblemon_fishing.BetterCobblemonFishing;
import emby.better_cobblemon_fishing.network.MinigameResultPayload;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1787;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_9779;

@Environment(EnvType.CLIENT)
public class BalanceBarOverlay {
    private static final class_2960 SPRITE_BAR_BG = class_2960.method_60655(BetterCobblemonFishing.MOD_ID, "bar_background");
    private static final class_2960 SPRITE_TARGET_ZONE = class_2960.method_60655(BetterCobblemonFishing.MOD_ID, "target_zone");
    private static final class_2960 SPRITE_TARGET_ZONE_HIT = class_2960.method_60655(BetterCobblemonFishing.MOD_ID, "target_zone_hit");
    private static final class_2960 SPRITE_CURSOR = class_2960.method_60655(BetterCobblemonFishing.MOD_ID, "cursor");

    private static boolean active = false;
    /**
     * zones holds each target's left edge as a fraction of the track from 0 to 1, and hitZones
     * matches it index by index.
     */
    private static final List<Float> zones = new ArrayList<>();
    private static final List<Boolean> hitZones = new ArrayList<>();
    private static float zoneWidth;
    private static int hitsCount = 0;
    private static long startTime;
    private static int timeLimit;

    private static final int MAX_MISSES = 3;
    private static int currentMisses = 0;
    private static long lastHitTime = 0;
    private static long finishCooldownUntil = 0;

    // Hit timestamps relative to minigame start, sent with the result
    private static final List<Long> hitTimestamps = new ArrayList<>();

    /**
     * isActive stays true for 250 ms after finish even though active is already false.
     */
    public static boolean isActive() { return active || System.currentTimeMillis() < finishCooldownUntil; }

    public static void start(List<Float> targetZones, float width, int limitMs) {
        zones.clear();
        zones.addAll(targetZones);
        zoneWidth = width;
        hitsCount = 0;
        currentMisses = 0;
        timeLimit = limitMs;
        startTime = System.currentTimeMillis();
        lastHitTime = 0;
        finishCooldownUntil = 0;
        hitTimestamps.clear();
        hitZones.clear();
        // hitZones must be the same size as zones, because tryHit and render both index the two
        // lists by i.
        for (int i = 0; i < zones.size(); i++) hitZones.add(false);
        active = true;
    }

    public static void tryHit() {
        if (!active) return;

        long now = System.currentTimeMillis();
        // Presses within 220 ms of the previous one are dropped and count as neither hit nor miss.
        // Because lastHitTime is reset to 0, the first press always gets through.
        if (now - lastHitTime < 220) return;
        lastHitTime = now;

        float cursor = getCursorPosition(now);
        // Padding widens each zone by 0.035 on both sides. For example, a zone at 0.40 with width
        // 0.12 accepts a cursor from 0.365 to 0.555.
        float padding = 0.035f;

        boolean hitSuccess = false;
        // Only the first unhit zone that contains the cursor is marked, so a press over an already
        // hit zone counts as a miss.
        for (int i = 0; i < zones.size(); i++) {
            if (!hitZones.get(i)) {
                float min = zones.get(i) - padding;
                float max = zones.get(i) + zoneWidth + padding;
                if (cursor >= min && cursor <= max) {
                    hitZones.set(i, true);
                    hitTimestamps.add(now - startTime); // ms relative to minigame start
                    hitsCount++;
                    hitSuccess = true;
                    class_310 client = class_310.method_1551();
                    if (client.field_1724 != null) {
                        // Pitch rises by 0.2 per hit, to 1.4, 1.6 and 1.8 across the three zones.
                        client.field_1724.method_5783(class_3417.field_14627, 0.6f, 1.2f + (hitsCount * 0.2f));
                    }
                    break;
                }
            }
        }

        if (hitSuccess) {
            if (hitsCount >= zones.size()) {
                finish(true);
            }
        } else {
            // A miss is any accepted press that lands in no unhit zone, and the third miss ends
            // the run as a failure.
            currentMisses++;
            class_310 client = class_310.method_1551();
            if (client.field_1724 != null) {
                client.field_1724.method_5783(class_3417.field_14701, 0.4f, 1.0f);
            }

            if (currentMisses >= MAX_MISSES) {
                finish(false);
            }
        }
    }

    private static void finish(boolean success) {
        // Clearing active first makes render and tryHit ignore the bar from now on, so the result
        // is sent only once.
        active = false;
        finishCooldownUntil = System.currentTimeMillis() + 250;
        // Enviar el resultado y los timestamps al servidor
        ClientPlayNetworking.send(new MinigameResultPayload(success, hitTimestamps));
    }

    /**
     * The cursor is (sin(ωt − π/2) + 1) / 2 with ω = 0.75π. It starts at 0, passes 0.5 at t = 2/3
     * s, reaches 1 at 4/3 s and returns to 0 at 8/3 s. That gives about 2.25 sweeps in a 6000 ms
     * run.
     */
    private static float getCursorPosition(long now) {
        double elapsedSeconds = (now - startTime) / 1000.0;
        double omega = Math.PI * 0.75;
        return (float)((Math.sin(omega * elapsedSeconds - Math.PI / 2.0) + 1.0) / 2.0);
    }

    public static void render(class_332 graphics, class_9779 deltaTracker) {
        if (!active) return;

        class_310 client = class_310.method_1551();
        // With no player present, the run stops locally and no result is sent.
        if (client.field_1724 == null) { stop(); return; }

        // Finalizar la sesión si el jugador suelta las cañas
        class_1799 mainHand = client.field_1724.method_6047();
        class_1799 offHand = client.field_1724.method_6079();
        boolean hasRod = mainHand.method_7909() instanceof class_1787 || offHand.method_7909() instanceof class_1787;
        if (!hasRod) {
            finish(false);
            return;
        }

        long now = System.currentTimeMillis();
        // The client times out on its own clock and reports a failure.
        if (now - startTime > timeLimit) {
            finish(false);
            return;
        }

        int screenWidth = client.method_22683().method_4486();
        int screenHeight = client.method_22683().method_4502();

        int totalBarWidth = 184;
        int totalBarHeight = 14;
        int innerTrackWidth = 180;
        int borderOffset = 2;

        // The 184 px bar is centred 68 px above the bottom, and its 180 px track is inset 2 px
        // from the border.
        int barX = (screenWidth - totalBarWidth) / 2;
        int barY = screenHeight - 68;

        int trackX = barX + borderOffset;
        int trackY = barY + borderOffset;

        graphics.method_52706(SPRITE_BAR_BG, barX, barY, totalBarWidth, totalBarHeight);

        for (int i = 0; i < zones.size(); i++) {
            // A zone at 0.40 is drawn at trackX + 72 px. Its 21 px sprite width is fixed, and 0.12
            // × 180 = 21.6 px for the width the server sends.
            int zoneX = trackX + (int)(zones.get(i) * innerTrackWidth);
            class_2960 sprite = hitZones.get(i) ? SPRITE_TARGET_ZONE_HIT : SPRITE_TARGET_ZONE;
            graphics.method_52706(sprite, zoneX, trackY, 21, 10);
        }

        float cursor = getCursorPosition(now);
        int cursorCenterPixelX = trackX + (int)(cursor * innerTrackWidth);
        // The cursor sprite is 9 px wide, so subtracting 4 centres it on the computed pixel.
        int cursorDrawX = cursorCenterPixelX - 4;

        graphics.method_52706(SPRITE_CURSOR, cursorDrawX, barY, 9, 14);

        class_2561 progressText = class_2561.method_43469("gui.better_cobblemon_fishing.hits", hitsCount, zones.size());
        class_2561 missesText = class_2561.method_43469("gui.better_cobblemon_fishing.misses", currentMisses, MAX_MISSES);

        graphics.method_27534(client.field_1772, progressText, screenWidth / 2, barY - 12, 0xFFFFFF);
        // The misses counter turns red after the first miss and is grey before it.
        graphics.method_27534(client.field_1772, missesText, screenWidth / 2, barY + totalBarHeight + 4, currentMisses > 0 ? 0xE74C3C : 0xAAAAAA);
    }

    /**
     * zones and startTime are kept, but with active false nothing reads them until the next start
     * overwrites them.
     */
    public static void stop() {
        active = false;
        hitsCount = 0;
        currentMisses = 0;
        lastHitTime = 0;
        finishCooldownUntil = 0;
        hitZones.clear();
        hitTimestamps.clear();
    }
}
