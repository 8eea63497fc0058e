// Stand-in for Minecraft 26.2's LevelChunk (plain working replacement, not the game's code).
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/** A generated chunk of a level, shared by the server and the clients that view it. */
public class LevelChunk extends ChunkAccess {
    /** sections: level.getHeight() / 16 of them, bottom up from level.getMinY(). */
    public LevelChunk(Level level, ChunkPos pos, LevelChunkSection[] sections) {
        super(pos, level.getMinY(), sections);
    }

    /** Only generated chunks exist here, so never empty. */
    public boolean isEmpty() {
        return false;
    }
}
