// Stand-in for Minecraft 26.2's PalettedContainer (plain working replacement, not the game's code).
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * The 16 × 16 × 16 values of a section as a palette (the distinct values) and one palette index
 * per cell. A section of only stone has palette [stone] and no index array; setting one dirt cell
 * makes it [stone, dirt]. Entries stay once added, so maybeHas may answer for a value since overwritten.
 */
public class PalettedContainer<T> {
    private final List<T> palette;
    private short[] indices;   // cell (x, y, z) at (y << 8) | (z << 4) | x; null while every cell is palette[0]

    /** Every cell holds value. */
    public PalettedContainer(T value) {
        this(new ArrayList<>(List.of(value)), null);
    }

    private PalettedContainer(List<T> palette, short[] indices) {
        this.palette = palette;
        this.indices = indices;
    }

    private static int cell(int x, int y, int z) {
        return (y << 8) | (z << 4) | x;
    }

    /** x, y, z within the section, 0..15. */
    public T get(int x, int y, int z) {
        return palette.get(indices == null ? 0 : indices[cell(x, y, z)]);
    }

    /** Sets one cell, adding value to the palette when new; returns the old value. */
    public T getAndSet(int x, int y, int z, T value) {
        T old = get(x, y, z);
        int id = palette.indexOf(value);
        if (id < 0) {
            id = palette.size();
            palette.add(value);
        }
        if (indices == null) {
            if (id == 0) return old;   // still one value everywhere
            indices = new short[4096];
        }
        indices[cell(x, y, z)] = (short) id;
        return old;
    }

    /** Whether some palette entry matches: false means no cell can. */
    public boolean maybeHas(Predicate<T> test) {
        // The palette here never switches to the game's global palette, whose maybeHas always
        // answers true, so this always scans the entries actually added.
        for (T value : palette) if (test.test(value)) return true;
        return false;
    }

    /** An independent copy (its own palette and indices), safe to read on another thread. */
    public PalettedContainer<T> copy() {
        return new PalettedContainer<>(new ArrayList<>(palette), indices == null ? null : indices.clone());
    }
}
