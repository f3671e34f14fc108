package net.minecraft;

import java.util.UUID;

/**
 * Stand-in for Minecraft's FishingBobberEntity: a fish bites 20 ticks after the cast and the bite
 * (the nibble) lasts 20 ticks; reeling in catches only while it lasts.
 */
public class class_1536 extends class_1297 {
    public boolean caught;
    private final class_1657 owner;
    /**
     * Fixed 20-tick wait; Minecraft draws the wait at random.
     */
    private int wait = 20;
    private int field_7173;

    public class_1536(class_1657 owner, class_1937 world) {
        super(world, UUID.randomUUID());
        this.owner = owner;
        owner.field_7513 = this;
    }

    public void method_5773() { field_7173 = bite(field_7173); }

    /** One tick of a bite counter: counts it down, or starts the bite when the wait ends. */
    protected int bite(int left) { return left > 0 ? left - 1 : wait > 0 && --wait == 0 ? 20 : 0; }

    public int method_6957(class_1799 rod) { return reelIn(field_7173 > 0); }

    protected int reelIn(boolean biting) {
        caught = biting;
        method_31472();
        return biting ? 1 : 0;
    }

    @Override
    public void method_31472() {
        super.method_31472();
        if (owner.field_7513 == this) owner.field_7513 = null;
    }
}
