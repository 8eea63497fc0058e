// Stand-in for Minecraft 26.2's GizmoStyle (plain working replacement, not the game's code).
package net.minecraft.gizmos;

/** How a gizmo is drawn: outline colour and width, fill colour (ARGB; fill 0 = none). */
public final class GizmoStyle {
    private final int stroke;
    private final float width;
    private final int fill;

    private GizmoStyle(int stroke, float width, int fill) {
        this.stroke = stroke;
        this.width = width;
        this.fill = fill;
    }

    /** Outline only, e.g. stroke(0xFFFF0000, 2.0f) is a red 2-wide outline. */
    public static GizmoStyle stroke(int argb, float width) {
        return new GizmoStyle(argb, width, 0);
    }

    /** Outline plus a filled face colour, e.g. strokeAndFill(0xFF00FF00, 1.5f, 0x3300FF00). */
    public static GizmoStyle strokeAndFill(int stroke, float width, int fill) {
        return new GizmoStyle(stroke, width, fill);
    }

    int stroke() {
        return stroke;
    }

    float width() {
        return width;
    }

    int fill() {
        return fill;
    }
}
