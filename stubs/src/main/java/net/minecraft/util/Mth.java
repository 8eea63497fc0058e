// Stand-in for Minecraft 26.2's Mth (plain working replacement, not the game's code).
package net.minecraft.util;

/** Math helpers the mod calls. */
public final class Mth {
    private Mth() {}

    /** The largest int not above d, e.g. floor(-0.5) == -1, floor(2.9) == 2. */
    public static int floor(double d) {
        return (int) Math.floor(d);
    }
}
