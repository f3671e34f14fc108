package net.minecraft;

/** Stand-in for Minecraft's ItemStack: an item and its damage; the empty stack holds none. */
public class class_1799 {
    public static final class_1799 field_8037 = new class_1799(null);
    private final class_1792 item;
    private int damage;

    public class_1799(class_1792 item) { this.item = item; }

    public class_1792 method_7909() { return item; }

    public boolean method_7960() { return item == null; }

    public int method_7919() { return damage; }

    /**
     * Always adds, unlike Minecraft's damage checks.
     */
    public void method_7970(int amount, class_1657 entity, class_1304 slot) { damage += amount; }
}
