// Stand-in for Minecraft 26.2's ResourceKey (plain working replacement, not the game's code).
package net.minecraft.resources;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Registry;

/**
 * An id within one registry, e.g. minecraft:overworld in minecraft:dimension. Canonical: the same
 * pair always gives the same instance, so keys may be compared with ==.
 */
public final class ResourceKey<T> {
    private static final Identifier ROOT = Identifier.withDefaultNamespace("root");
    private static final Map<List<Identifier>, ResourceKey<?>> KEYS = new ConcurrentHashMap<>();

    private final Identifier registry;
    private final Identifier identifier;

    private ResourceKey(Identifier registry, Identifier identifier) {
        this.registry = registry;
        this.identifier = identifier;
    }

    @SuppressWarnings("unchecked")
    private static <T> ResourceKey<T> intern(Identifier registry, Identifier id) {
        return (ResourceKey<T>) KEYS.computeIfAbsent(List.of(registry, id), k -> new ResourceKey<>(registry, id));
    }

    /** e.g. create(Registries.DIMENSION, minecraft:overworld). */
    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier id) {
        return intern(registry.identifier, id);
    }

    /** e.g. createRegistryKey(minecraft:worldgen/structure), a key in the root registry. */
    public static <T> ResourceKey<Registry<T>> createRegistryKey(Identifier id) {
        return intern(ROOT, id);
    }

    public Identifier identifier() {
        return identifier;
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + identifier + "]";
    }
}
