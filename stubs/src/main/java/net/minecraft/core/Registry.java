// Stand-in for Minecraft 26.2's Registry (plain working replacement, not the game's code).
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.Identifier;

/** Values by id and ids by value (by identity), in registration order: minecraft:air ↔ Blocks.AIR. */
public class Registry<T> {
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new IdentityHashMap<>();

    /** Adds value under id and returns it; an id or a value can be registered only once. */
    public T register(Identifier id, T value) {
        // Registration is accepted at any time here; the game's registries are frozen once loading
        // ends and then refuse new entries.
        if (byId.containsKey(id) || byValue.containsKey(value)) throw new IllegalStateException("Already registered: " + id);
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    /** The value's id, or null when it is not registered. */
    public Identifier getKey(T value) {
        return byValue.get(value);
    }

    /** The value under id, or null (also for a null id). */
    public T getValue(Identifier id) {
        return id == null ? null : byId.get(id);
    }

    public Optional<T> getOptional(Identifier id) {
        return Optional.ofNullable(getValue(id));
    }

    /** Every id, in registration order. */
    public Set<Identifier> keySet() {
        return Collections.unmodifiableSet(byId.keySet());
    }

    public boolean containsKey(Identifier id) {
        return id != null && byId.containsKey(id);
    }
}
