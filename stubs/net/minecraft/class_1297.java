package net.minecraft;

import java.util.UUID;

/** Stand-in for Minecraft's Entity: world, UUID, removal and sounds; every entity stands at the origin. */
public class class_1297 {
    private final class_1937 world;
    private final UUID uuid;
    private boolean removed;

    public class_1297(class_1937 world, UUID uuid) { this.world = world; this.uuid = uuid; }

    public UUID method_5667() { return uuid; }

    public class_1937 method_37908() { return world; }

    /**
     * Every entity stands at the origin here, unlike Minecraft, where coordinates follow the
     * entity's position.
     */
    public double method_23317() { return 0; }

    public double method_23318() { return 0; }

    public double method_23321() { return 0; }

    public boolean method_31481() { return removed; }

    public void method_31472() { removed = true; }

    public void method_5783(class_3414 sound, float volume, float pitch) {
        world.method_43128(null, method_23317(), method_23318(), method_23321(), sound, class_3419.field_15248, volume, pitch);
    }
}
