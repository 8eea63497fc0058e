// Stand-in for Minecraft 26.2's Language (plain working replacement, not the game's code).
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * en_us translations: every copy of assets/<namespace>/lang/en_us.json on the class path for the game's
 * namespace and each mod's id, the first copy of a key winning. getOrDefault("event.minecraft.raid") == "Raid".
 */
public final class Language {
    /**
     * Loaded on first use and never replaced; the game can inject a new instance when its language
     * changes.
     */
    private static volatile Language instance;

    private final Map<String, String> table;

    private Language(Map<String, String> table) {
        this.table = table;
    }

    public static Language getInstance() {
        Language l = instance;
        if (l == null) {
            synchronized (Language.class) {
                if (instance == null) instance = load();
                l = instance;
            }
        }
        return l;
    }

    private static Language load() {
        Map<String, String> table = new HashMap<>();
        ClassLoader loader = Language.class.getClassLoader();
        try {
            // The game's own namespace, then each mod's id from its fabric.mod.json, e.g. "blocksearch".
            Set<String> namespaces = new LinkedHashSet<>(List.of("minecraft"));
            for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
                try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    namespaces.add(JsonParser.parseReader(r).getAsJsonObject().get("id").getAsString());
                }
            }
            for (String ns : namespaces) {
                for (URL url : Collections.list(loader.getResources("assets/" + ns + "/lang/en_us.json"))) {
                    try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(r).getAsJsonObject().entrySet()) {
                            table.putIfAbsent(e.getKey(), e.getValue().getAsString());
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new Language(table);
    }

    /** The translation, or the key itself when none is known. */
    public String getOrDefault(String key) {
        return table.getOrDefault(key, key);
    }
}
