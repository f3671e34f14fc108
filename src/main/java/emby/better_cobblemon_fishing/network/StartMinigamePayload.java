/*
 * Describes a minigame to run, under the id start_minigame: a list of zone positions as floats, a
 * single zoneWidth float and a time limit in milliseconds.
 */
package emby.better_cobblemon_fishing.network;

import emby.better_cobblemon_fishing.BetterCobblemonFishing;

import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record StartMinigamePayload(List<Float> zones, float zoneWidth, int timeLimitMs) implements class_8710 {

    public static final class_8710.class_9154<StartMinigamePayload> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655(BetterCobblemonFishing.MOD_ID, "start_minigame"));

    /**
     * Writes zones as a size-prefixed collection, then zoneWidth, then timeLimitMs; decoding reads
     * the same order and passes the values to the record constructor, so both sides must share
     * this codec.
     */
    public static final class_9139<class_9129, StartMinigamePayload> CODEC = class_9139.method_56436(
            class_9135.field_48552.method_56433(class_9135.method_56363()),
            StartMinigamePayload::zones,
            class_9135.field_48552,
            StartMinigamePayload::zoneWidth,
            class_9135.field_49675,
            StartMinigamePayload::timeLimitMs,
            StartMinigamePayload::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

}
