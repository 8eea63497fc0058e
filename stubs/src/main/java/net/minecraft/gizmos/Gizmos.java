// Stand-in for Minecraft 26.2's Gizmos (plain working replacement, not the game's code).
package net.minecraft.gizmos;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

/**
 * Debug shapes queued for the current frame. The host calls newFrame() before each frame's
 * BEFORE_GIZMOS event and lastFrame() to print what that frame drew.
 */
public final class Gizmos {
    private record Cuboid(double minX, double minY, double minZ, double maxX, double maxY, double maxZ,
                          GizmoStyle style, GizmoProperties properties) {}

    private static List<Cuboid> frame = new ArrayList<>();

    private Gizmos() {}

    /** The block's cell: BlockPos(1, 64, 2) covers 1..2, 64..65, 2..3. */
    public static GizmoProperties cuboid(BlockPos pos, GizmoStyle style) {
        return add(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1, style);
    }

    public static GizmoProperties cuboid(AABB box, GizmoStyle style) {
        return add(box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ, style);
    }

    private static synchronized GizmoProperties add(double x0, double y0, double z0, double x1, double y1, double z1, GizmoStyle style) {
        GizmoProperties p = new GizmoProperties();
        frame.add(new Cuboid(x0, y0, z0, x1, y1, z1, style, p));
        return p;
    }

    /** Host side: starts a new, empty frame. */
    public static synchronized void newFrame() {
        frame = new ArrayList<>();
    }

    /**
     * Host side: one line per cuboid of the latest frame, e.g.
     * "cuboid 0 64 0 1 65 1 stroke=FFFF0000 fill=00000000 width=2.0 top=true".
     */
    public static synchronized List<String> lastFrame() {
        List<String> lines = new ArrayList<>();
        for (Cuboid c : frame) {
            lines.add("cuboid " + num(c.minX()) + " " + num(c.minY()) + " " + num(c.minZ()) + " "
                + num(c.maxX()) + " " + num(c.maxY()) + " " + num(c.maxZ())
                + " stroke=" + String.format("%08X", c.style().stroke())
                + " fill=" + String.format("%08X", c.style().fill())
                + " width=" + c.style().width()
                + " top=" + c.properties().alwaysOnTop());
        }
        return lines;
    }

    /** 64.0 -> "64", 64.5 -> "64.5". */
    private static String num(double d) {
        return d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15 ? Long.toString((long) d) : Double.toString(d);
    }
}
