// Stand-in for Minecraft 26.2's GizmoProperties (plain working replacement, not the game's code).
package net.minecraft.gizmos;

/** A drawn gizmo's options; setAlwaysOnTop() draws it through blocks. */
public final class GizmoProperties {
    private boolean alwaysOnTop;

    GizmoProperties() {
    }

    public GizmoProperties setAlwaysOnTop() {
        alwaysOnTop = true;
        return this;
    }

    boolean alwaysOnTop() {
        return alwaysOnTop;
    }
}
