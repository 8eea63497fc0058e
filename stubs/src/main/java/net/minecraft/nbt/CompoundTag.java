// Stand-in for Minecraft 26.2's CompoundTag (plain working replacement, not the game's code).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Named tags, e.g. {@code {version: 3, BB: [I; 0, 60, 0, 9, 70, 9]}}. Typed getters answer empty
 * when the key is missing or holds another type.
 */
public final class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public CompoundTag() {
    }

    /** Returns the tag that was there before, or null. */
    public Tag put(String key, Tag tag) {
        return tags.put(key, tag);
    }

    public void putInt(String key, int value) {
        tags.put(key, IntTag.valueOf(value));
    }

    public void putString(String key, String value) {
        tags.put(key, StringTag.valueOf(value));
    }

    public void putIntArray(String key, int[] value) {
        tags.put(key, new IntArrayTag(value));
    }

    /** The tag under key, or null. */
    public Tag get(String key) {
        return tags.get(key);
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public Set<String> keySet() {
        return tags.keySet();
    }

    public Optional<String> getString(String key) {
        return tags.get(key) instanceof StringTag s ? Optional.of(s.value()) : Optional.empty();
    }

    /** Any whole-number tag (byte, short, int, long) as an int. */
    public Optional<Integer> getInt(String key) {
        return asInt(tags.get(key));
    }

    public Optional<int[]> getIntArray(String key) {
        return tags.get(key) instanceof IntArrayTag a ? Optional.of(a.getAsIntArray()) : Optional.empty();
    }

    public Optional<ListTag> getList(String key) {
        return tags.get(key) instanceof ListTag l ? Optional.of(l) : Optional.empty();
    }

    public Optional<CompoundTag> getCompound(String key) {
        return tags.get(key) instanceof CompoundTag c ? Optional.of(c) : Optional.empty();
    }

    public ListTag getListOrEmpty(String key) {
        return getList(key).orElseGet(ListTag::new);
    }

    public CompoundTag getCompoundOrEmpty(String key) {
        return getCompound(key).orElseGet(CompoundTag::new);
    }

    static Optional<Integer> asInt(Tag tag) {
        if (tag instanceof IntTag t) return Optional.of(t.value());
        if (tag instanceof ShortTag t) return Optional.of((int) t.value());
        if (tag instanceof ByteTag t) return Optional.of((int) t.value());
        if (tag instanceof LongTag t) return Optional.of((int) t.value());
        return Optional.empty();
    }

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    /** Each entry as type id, name, payload; then an end byte (0). */
    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(TAG_END);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && tags.equals(c.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        // Java's map text of the entries, not the game's SNBT form, so output such as {version:3}
        // looks different here.
        return tags.toString();
    }
}
