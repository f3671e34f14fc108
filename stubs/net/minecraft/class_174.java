package net.minecraft;

/** Stand-in for Minecraft's Criteria: the fishing-rod-hooked criterion. */
public class class_174 {
    public static final class_2058 field_1203 = new class_2058();
}
