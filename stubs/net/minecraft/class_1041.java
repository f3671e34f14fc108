package net.minecraft;

/** Stand-in for Minecraft's Window: a fixed scaled size. */
public class class_1041 {
    /**
     * Fixed width; Minecraft's scaled width follows the window.
     */
    public int method_4486() { return 480; }

    public int method_4502() { return 270; }
}
