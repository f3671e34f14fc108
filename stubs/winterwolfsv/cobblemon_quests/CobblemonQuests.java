package winterwolfsv.cobblemon_quests;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.class_3222;

/** Stand-in for Cobblemon Quests: its event handler counts the tasks it is told of, by task type. */
public class CobblemonQuests {
    public static final EventHandler eventHandler = new EventHandler();

    public static class EventHandler {
        public final Map<String, Long> counts = new ConcurrentHashMap<>();

        void processTasksForTeam(Object pokemon, String task, long amount, class_3222 player, int extra) {
            counts.merge(task, amount, Long::sum);
        }
    }
}
