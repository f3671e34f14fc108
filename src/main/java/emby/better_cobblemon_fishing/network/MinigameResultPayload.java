/*
 * Carries the client's minigame outcome, a success flag and a list of hitDeltas, under the id
 * minigame_result; FishingSessionManager.handleResult uses the success flag to grant or fail the
 * catch.
 */
package emby.better_cobblemon_fishing.network;

import emby.better_cobblemon_fishing.BetterCobblemonFishing;

import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record MinigameResultPayload(boolean success, List<Long> hitDeltas) implements class_8710 {

    public static final class_8710.class_9154<MinigameResultPayload> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655(BetterCobblemonFishing.MOD_ID, "minigame_result"));

    /**
     * Fields are encoded in order, success first and then hitDeltas as a size-prefixed collection,
     * and decoded in the same order into the record constructor; changing the order on one side
     * alone breaks the wire format.
     */
    public static final class_9139<class_9129, MinigameResultPayload> CODEC = class_9139.method_56435(
            class_9135.field_48547,
            MinigameResultPayload::success,
            class_9135.field_48551.method_56433(class_9135.method_56363()),
            MinigameResultPayload::hitDeltas,
            MinigameResultPayload::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

}
