package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's World: client or server side, and the sounds played in it. */
public class class_1937 {
    public final List<String> sounds = new ArrayList<>();
    private final boolean client;

    public class_1937(boolean client) { this.client = client; }

    public boolean method_8608() { return client; }

    public void method_43128(class_1657 except, double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch) {
        // Records only; Minecraft plays the sound.
        sounds.add(String.format("%s %.1f", sound.id(), pitch));
    }
}
