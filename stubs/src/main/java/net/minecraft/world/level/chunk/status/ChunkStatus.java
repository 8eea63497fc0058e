// Stand-in for Minecraft 26.2's ChunkStatus (plain working replacement, not the game's code).
package net.minecraft.world.level.chunk.status;

/** How far a chunk is generated; the stand-in's chunks are absent or FULL. */
public final class ChunkStatus {
    public static final ChunkStatus FULL = new ChunkStatus("full");

    private final String name;

    private ChunkStatus(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
