// Stand-in for Minecraft 26.2's FloatTag (plain working replacement, not the game's code).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** A float value, read and written in the binary form. */
public record FloatTag(float value) implements Tag {
    @Override
    public byte getId() {
        return TAG_FLOAT;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeFloat(value);
    }
}
