// Stand-in for Minecraft 26.2's ListTag (plain working replacement, not the game's code).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

/** Tags of one type, e.g. [{BB: ...}, {BB: ...}]; add() refuses (false) a tag of another type. */
public final class ListTag implements Tag, Iterable<Tag> {
    private final List<Tag> list = new ArrayList<>();
    private byte elementType = TAG_END;

    public ListTag() {
    }

    public boolean add(Tag tag) {
        if (list.isEmpty()) elementType = tag.getId();
        else if (tag.getId() != elementType) return false;
        return list.add(tag);
    }

    public int size() {
        return list.size();
    }

    public Tag get(int index) {
        return list.get(index);
    }

    /** Empty when index is out of range or not a compound. */
    public Optional<CompoundTag> getCompound(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag c ? Optional.of(c) : Optional.empty();
    }

    /** Empty when index is out of range or not a whole number. */
    public Optional<Integer> getInt(int index) {
        return index >= 0 && index < list.size() ? CompoundTag.asInt(list.get(index)) : Optional.empty();
    }

    @Override
    public Iterator<Tag> iterator() {
        return list.iterator();
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    /** Element type id (0 when empty), int count, then each payload. */
    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(list.isEmpty() ? TAG_END : elementType);
        out.writeInt(list.size());
        for (Tag t : list) t.write(out);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ListTag l && list.equals(l.list);
    }

    @Override
    public int hashCode() {
        return list.hashCode();
    }

    @Override
    public String toString() {
        // Java's list text of the elements, not the game's SNBT form.
        return list.toString();
    }
}
