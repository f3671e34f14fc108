package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Stand-in for Minecraft's Text: a translatable text resolved from the en_us lang file of each mod on the classpath. */
public class class_2561 {
    private static final Map<String, String> LANGUAGE = new HashMap<>();
    private final String key;
    private final Object[] args;

    static {
        try {
            ClassLoader loader = class_2561.class.getClassLoader();
            for (URL mod : Collections.list(loader.getResources("fabric.mod.json"))) {
                URL lang = loader.getResource("assets/" + read(mod, JsonObject.class).get("id").getAsString() + "/lang/en_us.json");
                if (lang != null) LANGUAGE.putAll(read(lang, Map.class));
            }
        } catch (Exception e) { throw new ExceptionInInitializerError(e); }
    }

    private class_2561(String key, Object[] args) { this.key = key; this.args = args; }

    private static <T> T read(URL url, Class<T> type) throws Exception {
        try (InputStreamReader in = new InputStreamReader(url.openStream())) { return new Gson().fromJson(in, type); }
    }

    public static class_2561 method_43469(String key, Object... args) { return new class_2561(key, args); }

    /**
     * Uses Java's String.format, unlike Minecraft, whose translatable text reads only %s, %n$s and
     * %%, showing a malformed pattern as plain text.
     */
    public String getString() { return String.format(LANGUAGE.getOrDefault(key, key), args); }
}
