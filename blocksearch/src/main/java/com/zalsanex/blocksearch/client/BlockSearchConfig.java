/*
 * Keeps the highlight limit in a properties file under Fabric's config directory. load() reads the
 * file and resets to the default when the version key differs or is missing. Otherwise it clamps
 * the stored limit. In both cases it then rewrites the file through save(), so an outdated or
 * damaged file is replaced with a current one.
 */
package com.zalsanex.blocksearch.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Client-local configuration.
 */
public final class BlockSearchConfig {
    /**
     * Within 1..4096 after load(); it is public and mutable, so it can be changed and then
     * persisted with save().
     */
    public static int HIGHLIGHT_LIMIT = 4096;

    /**
     * A file whose configVersion differs from this value is treated as outdated and reset to
     * defaults.
     */
    private static final int CONFIG_VERSION = 2;
    private static final Path PATH = FabricLoader.getInstance().getConfigDir()
            .resolve("blocksearch-client.properties");

    private BlockSearchConfig() {
    }

    public static void load() {
        Properties props = new Properties();
        if (Files.exists(PATH)) {
            try (InputStream in = Files.newInputStream(PATH)) {
                props.load(in);
            } catch (IOException ignored) {
                // Defaults are used if this file is damaged or unreadable.
            }
        }
        // A missing key yields null, which never equals the version string, so a new or unreadable
        // file also takes this reset path.
        if (!String.valueOf(CONFIG_VERSION).equals(props.getProperty("configVersion"))) {
            HIGHLIGHT_LIMIT = 4096;
            save();
            return;
        }
        // Out-of-range values are pulled into 1..4096, so 10000 becomes 4096 and 0 becomes 1; an
        // absent or non-numeric value keeps the current limit.
        HIGHLIGHT_LIMIT = clampI(props.getProperty("highlightLimit"),
                HIGHLIGHT_LIMIT, 1, 4096);
        save();
    }

    /**
     * Write failures are ignored; the in-memory value stays in effect for the session.
     */
    public static void save() {
        Properties props = new Properties();
        props.setProperty("configVersion", String.valueOf(CONFIG_VERSION));
        props.setProperty("highlightLimit", String.valueOf(HIGHLIGHT_LIMIT));
        try {
            Files.createDirectories(PATH.getParent());
            try (OutputStream out = Files.newOutputStream(PATH)) {
                props.store(out, "blocksearch client settings");
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * A null v throws on trim(); that error and parse errors are both caught and return def.
     */
    private static int clampI(String v, int def, int lo, int hi) {
        try {
            int value = Integer.parseInt(v.trim());
            return Math.max(lo, Math.min(hi, value));
        } catch (Exception e) {
            return def;
        }
    }
}
