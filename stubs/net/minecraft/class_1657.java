package net.minecraft;

import java.util.UUID;

/** Stand-in for Minecraft's PlayerEntity: the two hands and the cast fishing hook. */
public class class_1657 extends class_1297 {
    public class_1536 field_7513;
    /**
     * Hands are just these two fields, with no inventory or selected slot behind them.
     */
    private class_1799 mainHand = class_1799.field_8037;
    private class_1799 offHand = class_1799.field_8037;

    public class_1657(class_1937 world, UUID uuid) { super(world, uuid); }

    public class_1799 method_5998(class_1268 hand) { return hand == class_1268.field_5808 ? mainHand : offHand; }

    public void method_6122(class_1268 hand, class_1799 stack) {
        if (hand == class_1268.field_5808) mainHand = stack; else offHand = stack;
    }

    public class_1799 method_6047() { return mainHand; }

    public class_1799 method_6079() { return offHand; }
}
