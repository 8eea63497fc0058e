// Stand-in for Fabric Loader's client launcher (plain working replacement, not Fabric's code).
package net.fabricmc.loader.impl.launch;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Starts the stand-in game with mods, the way Fabric Loader does:
 * {@code java -cp <stubs jar + libs> net.fabricmc.loader.impl.launch.StandInLauncher [--multiplayer] mod.jar}.
 * Reads each mod's fabric.mod.json, boots Mixin with the configs it names, then runs
 * {@code net.minecraft.client.main.Main.run(multiplayer, clientEntrypoints)} inside the game class loader.
 */
public final class StandInLauncher {
    private StandInLauncher() {}

    public static void main(String[] args) throws Throwable {
        boolean multiplayer = false;
        List<Path> mods = new ArrayList<>();
        for (String a : args) {
            if (a.equals("--multiplayer")) multiplayer = true;
            else mods.add(Path.of(a));
        }
        launch(multiplayer, mods);
    }

    /** One mod's metadata: where it is, its mixin configs and client entrypoints. */
    public record ModInfo(Path path, String id, List<String> mixins, List<String> clientEntrypoints) {}

    /** Builds the game loader for these mods and runs the game's Main in it; returns when the game ends. */
    public static void launch(boolean multiplayer, List<Path> modPaths) throws Throwable {
        List<ModInfo> mods = new ArrayList<>();
        for (Path p : modPaths) {
            ModInfo mod = readMod(p);
            if (mod != null) mods.add(mod);
        }
        ClassLoader game = createGameLoader(mods);
        List<String> entrypoints = new ArrayList<>();
        for (ModInfo mod : mods) entrypoints.addAll(mod.clientEntrypoints());
        Thread thread = Thread.currentThread();
        ClassLoader before = thread.getContextClassLoader();
        thread.setContextClassLoader(game);
        try {
            Class<?> main = Class.forName("net.minecraft.client.main.Main", true, game);
            main.getMethod("run", boolean.class, List.class).invoke(null, multiplayer, entrypoints);
        } catch (InvocationTargetException e) {
            throw e.getCause();   // the game's own failure, not the reflection wrapper
        } finally {
            thread.setContextClassLoader(before);
        }
    }

    /**
     * The transforming game loader over [stubs location, each mod's path] with the mods' mixin configs
     * added (Mixin boots once per JVM; a later loader reuses its transformer).
     */
    public static ClassLoader createGameLoader(List<ModInfo> mods) throws IOException {
        List<URL> urls = new ArrayList<>();
        // The stubs jar or classes folder: where this class (and net/minecraft/client/Minecraft.class) comes from.
        urls.add(StandInLauncher.class.getProtectionDomain().getCodeSource().getLocation());
        List<String> mixins = new ArrayList<>();
        for (ModInfo mod : mods) {
            urls.add(mod.path().toAbsolutePath().toUri().toURL());
            mixins.addAll(mod.mixins());
        }
        GameClassLoader loader = new GameClassLoader(urls.toArray(new URL[0]), StandInLauncher.class.getClassLoader());
        IMixinTransformer transformer = StandInMixinService.boot(loader, mixins);
        loader.setTransformer(transformer);
        return loader;
    }

    /** Reads fabric.mod.json of a jar or classes folder; null (with a note on stderr) for a server-only mod. */
    public static ModInfo readMod(Path path) throws IOException {
        String json;
        if (Files.isDirectory(path)) {
            json = Files.readString(path.resolve("fabric.mod.json"), StandardCharsets.UTF_8);
        } else {
            try (FileSystem zip = FileSystems.newFileSystem(path)) {
                json = Files.readString(zip.getPath("fabric.mod.json"), StandardCharsets.UTF_8);
            }
        }
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        String id = root.has("id") ? root.get("id").getAsString() : path.toString();
        // "environment": "client" or "*" (or absent) runs here; "server" does not.
        String env = root.has("environment") ? root.get("environment").getAsString() : "*";
        if (!env.equals("client") && !env.equals("*")) {
            System.err.println("[StandInLauncher] skipping mod " + id + ": environment " + env);
            return null;
        }
        // "mixins": ["a.mixins.json", {"config": "b.mixins.json", "environment": "client"}]
        List<String> mixins = new ArrayList<>();
        if (root.get("mixins") instanceof JsonArray arr) {
            for (JsonElement e : arr) mixins.add(e.isJsonObject() ? e.getAsJsonObject().get("config").getAsString() : e.getAsString());
        }
        // "entrypoints": {"client": ["a.B", {"value": "a.C"}]}
        List<String> client = new ArrayList<>();
        if (root.get("entrypoints") instanceof JsonObject eps && eps.get("client") instanceof JsonArray arr) {
            for (JsonElement e : arr) client.add(e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString());
        }
        return new ModInfo(path, id, mixins, client);
    }
}
