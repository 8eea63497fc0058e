// Stand-in for Minecraft 26.2's Vec3 (plain working replacement, not the game's code).
package net.minecraft.world.phys;

/** A point or vector in the world, e.g. the player's eyes at (0.0, 65.62, 0.0). */
public class Vec3 {
    public final double x, y, z;

    public Vec3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
