// Stand-in for Fabric Loader's FabricLoader (plain working replacement, not Fabric's code).
package net.fabricmc.loader.api;

import java.nio.file.Path;

/** Paths of the running game: game dir = working directory, config dir = "&lt;cwd&gt;/config". */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private FabricLoader() {}

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** e.g. /home/me/game when started there. */
    public Path getGameDir() {
        // Always the working directory; Fabric uses the launcher's game directory.
        return Path.of("").toAbsolutePath();
    }

    /** e.g. /home/me/game/config (the mod writes blocksearch-client.properties here). */
    public Path getConfigDir() {
        return getGameDir().resolve("config");
    }
}
