// Stand-in for Minecraft 26.2's HitResult (plain working replacement, not the game's code).
package net.minecraft.world.phys;

/** What the crosshair points at: nothing (MISS), a block or an entity, and where. */
public abstract class HitResult {
    public enum Type { MISS, BLOCK, ENTITY }

    protected final Vec3 location;

    protected HitResult(Vec3 location) {
        this.location = location;
    }

    public abstract Type getType();

    public Vec3 getLocation() {
        return location;
    }
}
