// Stand-in for Minecraft 26.2's StructureStart (plain working replacement, not the game's code).
package net.minecraft.world.level.levelgen.structure;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.ChunkPos;

/** A structure placed in the world: its pieces, held by the chunk it starts in. */
public class StructureStart {
    private final Structure structure;
    private final ChunkPos chunkPos;
    private final List<StructurePiece> pieces;

    public StructureStart(Structure structure, ChunkPos chunkPos, List<StructurePiece> pieces) {
        this.structure = structure;
        this.chunkPos = chunkPos;
        this.pieces = List.copyOf(pieces);
    }

    /** A start without pieces places nothing. */
    public boolean isValid() {
        return !pieces.isEmpty();
    }

    /** The box around every piece; only for a valid start. */
    public BoundingBox getBoundingBox() {
        List<BoundingBox> boxes = new ArrayList<>();
        for (StructurePiece p : pieces) boxes.add(p.getBoundingBox());
        // With no pieces this throws IllegalArgumentException; the game's StructureStart throws
        // IllegalStateException.
        return BoundingBox.encapsulating(boxes);
    }

    public List<StructurePiece> getPieces() {
        return pieces;
    }

    public Structure getStructure() {
        return structure;
    }

    public ChunkPos getChunkPos() {
        return chunkPos;
    }
}
