/*
 * Holds one active region, a box or a sphere, tied to a single dimension. It keeps the region's
 * exact bounds for contains() and a capped array of cell positions for drawing and listing.
 * setBox() and setSphere() replace the whole region and record the current world's dimension. In
 * any other dimension, render() draws nothing and contains() answers false. revision is bumped on
 * every set or clear so BlockSearchHighlights can see changes.
 */
package com.zalsanex.blocksearch.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.gizmos.GizmoStyle;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** Visualizes a box or sphere region in the current dimension. */
public final class RegionHighlight {

    // Cap on the number of drawn cells; larger regions are clipped to the
    // first cells in iteration order.
    public static final int MAX_BLOCKS = 8192;

    /**
     * Cells to draw, at most MAX_BLOCKS; totalBlocks counts the full region, so the two differ
     * exactly when clipped is set.
     */
    private static BlockPos[] blocks = new BlockPos[0];
    private static int totalBlocks = 0;
    private static boolean clipped = false;
    private static float[] color = HighlightRenderer.GREEN;
    private static ResourceKey<Level> dimension = null;
    private static long revision = 0L;

    private static int shape = 0; // 0 = none, 1 = box, 2 = sphere.
    /**
     * Box bounds used by contains() when shape is 1; they cover the whole box, including cells
     * clipped from blocks.
     */
    private static int boxMinX, boxMinY, boxMinZ, boxMaxX, boxMaxY, boxMaxZ;
    /**
     * Sphere center and radius used by contains() when shape is 2, again ignoring the draw cap.
     */
    private static int sphereX, sphereY, sphereZ, sphereRadius;

    private RegionHighlight() {}

    /** Sets (replaces) the active region as one cuboid. Returns false if no
     *  client world is loaded. */
    public static boolean setBox(BlockPos a, BlockPos b, float[] color) {
        Level world = Minecraft.getInstance().level;
        if (world == null) return false;
        int minX = Math.min(a.getX(), b.getX());
        int minY = Math.min(a.getY(), b.getY());
        int minZ = Math.min(a.getZ(), b.getZ());
        int maxX = Math.max(a.getX(), b.getX());
        int maxY = Math.max(a.getY(), b.getY());
        int maxZ = Math.max(a.getZ(), b.getZ());
        List<BlockPos> visible = new ArrayList<>();
        // Counted from the bounds; corners (0,60,0) and (9,69,9) give 10*10*10 = 1000 cells.
        totalBlocks = (maxX - minX + 1) * (maxY - minY + 1) * (maxZ - minZ + 1);
        clipped = totalBlocks > MAX_BLOCKS;
        outer:
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    // Leaves all three loops once the cap is reached, so clipping keeps the lowest
                    // x slices first.
                    if (visible.size() >= MAX_BLOCKS) break outer;
                    visible.add(new BlockPos(x, y, z));
                }
            }
        }
        blocks = visible.toArray(new BlockPos[0]);
        RegionHighlight.color = color;
        dimension = world.dimension();
        shape = 1;
        boxMinX = minX;
        boxMinY = minY;
        boxMinZ = minZ;
        boxMaxX = maxX;
        boxMaxY = maxY;
        boxMaxZ = maxZ;
        revision++;
        return true;
    }

    /** Sets (replaces) the active region as all cells within the given radius
     *  of the center. Returns false if no client world is loaded. */
    public static boolean setSphere(BlockPos center, int radius, float[] color) {
        Level world = Minecraft.getInstance().level;
        if (world == null) return false;
        int r2 = radius * radius;
        List<BlockPos> visible = new ArrayList<>();
        totalBlocks = 0;
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    // Keeps cells whose squared offset is within r²; a radius of 1 gives the
                    // center plus its six face neighbours, 7 cells.
                    if (x * x + y * y + z * z > r2) continue;
                    // Counting continues past the cap so totalBlocks reports the true size.
                    totalBlocks++;
                    if (visible.size() < MAX_BLOCKS) {
                        visible.add(center.offset(x, y, z));
                    }
                }
            }
        }
        clipped = totalBlocks > MAX_BLOCKS;
        blocks = visible.toArray(new BlockPos[0]);
        RegionHighlight.color = color;
        dimension = world.dimension();
        shape = 2;
        sphereX = center.getX();
        sphereY = center.getY();
        sphereZ = center.getZ();
        sphereRadius = radius;
        revision++;
        return true;
    }

    /**
     * Bounds and dimension are left as they were; setting shape to 0 is enough for contains() to
     * return false.
     */
    public static void clear() {
        blocks = new BlockPos[0];
        totalBlocks = 0;
        clipped = false;
        shape = 0;
        revision++;
    }

    public static boolean contains(BlockPos pos) {
        if (shape == 0) return false;
        Level world = Minecraft.getInstance().level;
        // Outside the recorded dimension, no position is contained.
        if (world == null || dimension == null || world.dimension() != dimension) return false;
        if (shape == 1) {
            return pos.getX() >= boxMinX && pos.getX() <= boxMaxX
                    && pos.getY() >= boxMinY && pos.getY() <= boxMaxY
                    && pos.getZ() >= boxMinZ && pos.getZ() <= boxMaxZ;
        }
        // Any shape other than a box is tested as a sphere here, since shape 0 already returned
        // above.
        int dx = pos.getX() - sphereX;
        int dy = pos.getY() - sphereY;
        int dz = pos.getZ() - sphereZ;
        return dx * dx + dy * dy + dz * dz <= sphereRadius * sphereRadius;
    }

    public static List<BlockPos> positions() {
        List<BlockPos> out = new ArrayList<>(blocks.length);
        Collections.addAll(out, blocks);
        return out;
    }

    public static long revision() {
        return revision;
    }

    /**
     * Judged by drawable cells rather than by shape.
     */
    public static boolean isActive() {
        return blocks.length > 0;
    }

    public static boolean clipped() {
        return clipped;
    }

    public static int visibleBlocks() {
        return blocks.length;
    }

    public static int totalBlocks() {
        return totalBlocks;
    }

    public static void render() {
        if (blocks.length == 0) return;
        Level world = Minecraft.getInstance().level;
        if (world == null || dimension == null || world.dimension() != dimension) return;

        // One opaque style is shared by every cell, since the region has a single color and no
        // distance fading.
        GizmoStyle style = GizmoStyle.stroke(rgbToArgb(color[0], color[1], color[2]), 2.5F);
        for (BlockPos pos : blocks) {
            Gizmos.cuboid(pos, style).setAlwaysOnTop();
        }
    }

    /**
     * Same packing as in HighlightRenderer, with alpha fixed at 0xFF.
     */
    private static int rgbToArgb(float r, float g, float b) {
        return 0xFF000000
                | (((int) (r * 255.0F) & 0xFF) << 16)
                | (((int) (g * 255.0F) & 0xFF) << 8)
                | ((int) (b * 255.0F) & 0xFF);
    }
}
