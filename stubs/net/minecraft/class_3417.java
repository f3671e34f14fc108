package net.minecraft;

/** Stand-in for Minecraft's SoundEvents: the three the mod plays, named here by what it plays them for. */
public class class_3417 {
    public static final class_3414 field_14627 = new class_3414("hit");
    public static final class_3414 field_14701 = new class_3414("miss");
    public static final class_3414 field_15075 = new class_3414("fail");
}
