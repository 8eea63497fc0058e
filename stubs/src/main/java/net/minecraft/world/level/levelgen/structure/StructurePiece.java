// Stand-in for Minecraft 26.2's StructurePiece (plain working replacement, not the game's code).
package net.minecraft.world.level.levelgen.structure;

/** One part of a structure (a house, a room), known here only by its box. */
public class StructurePiece {
    protected final BoundingBox boundingBox;

    public StructurePiece(BoundingBox boundingBox) {
        this.boundingBox = boundingBox;
    }

    public BoundingBox getBoundingBox() {
        return boundingBox;
    }
}
