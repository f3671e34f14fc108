package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Stand-in for Minecraft's FishingRodHookedCriterion: records the players it was triggered for. */
public class class_2058 {
    public final List<class_3222> triggered = new ArrayList<>();

    public void method_8939(class_3222 player, class_1799 rod, class_1536 hook, Collection<class_1799> fishingLoots) {
        triggered.add(player);
    }
}
