package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's DrawContext: records what a frame draws; a sprite whose png is missing fails. */
public class class_332 {
    public record Sprite(class_2960 id, int x, int y, int width, int height) {}

    public final List<Sprite> sprites = new ArrayList<>();
    public final List<String> texts = new ArrayList<>();

    public void method_52706(class_2960 id, int x, int y, int width, int height) {
        // Throws for a missing png, unlike Minecraft, which draws its missing-texture image
        // instead.
        if (getClass().getResource("/assets/" + id.namespace() + "/textures/gui/sprites/" + id.path() + ".png") == null) {
            throw new IllegalStateException("missing sprite " + id);
        }
        sprites.add(new Sprite(id, x, y, width, height));
    }

    public void method_27534(class_327 renderer, class_2561 text, int centerX, int y, int color) { texts.add(text.getString()); }
}
