// Stand-in for Minecraft 26.2's BoundingBox (plain working replacement, not the game's code).
package net.minecraft.world.level.levelgen.structure;

/** A box of whole blocks, max inclusive: (0,60,0, 9,70,9) is 10 × 11 × 10 blocks. */
public record BoundingBox(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {

    /** The smallest box around all of them; IllegalArgumentException when there are none. */
    public static BoundingBox encapsulating(Iterable<BoundingBox> boxes) {
        BoundingBox out = null;
        for (BoundingBox b : boxes) {
            out = out == null ? b : new BoundingBox(Math.min(out.minX, b.minX), Math.min(out.minY, b.minY),
                    Math.min(out.minZ, b.minZ), Math.max(out.maxX, b.maxX), Math.max(out.maxY, b.maxY),
                    Math.max(out.maxZ, b.maxZ));
        }
        // Throws here; the game's encapsulatingBoxes gives an empty Optional instead.
        if (out == null) throw new IllegalArgumentException("No boxes to encapsulate");
        return out;
    }
}
