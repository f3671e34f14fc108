package net.minecraft;

/** Stand-in for Minecraft's ActionResult: what a use did. */
public enum class_1269 { field_5811, field_5812, field_5814 }
