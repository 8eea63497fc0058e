// Stand-in for Fabric API's LevelRenderContext (plain working replacement, not Fabric's code).
package net.fabricmc.fabric.api.client.rendering.v1.level;

/** What a level render callback is given; the stand-in renderer has nothing to offer in it. */
public interface LevelRenderContext {
}
