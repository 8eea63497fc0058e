// Stand-in for Fabric API's LevelRenderEvents (plain working replacement, not Fabric's code).
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.fabricmc.fabric.api.event.Event;

/** The host fires BEFORE_GIZMOS once per frame, after Gizmos.newFrame(). */
public final class LevelRenderEvents {
    public static final Event<BeforeGizmos> BEFORE_GIZMOS = new Event<>();

    private LevelRenderEvents() {}

    @FunctionalInterface
    public interface BeforeGizmos {
        void beforeGizmos(LevelRenderContext context);
    }
}
