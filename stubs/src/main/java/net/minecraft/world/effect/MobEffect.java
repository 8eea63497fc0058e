// Stand-in for Minecraft 26.2's MobEffect (plain working replacement, not the game's code).
package net.minecraft.world.effect;

public class MobEffect {
    private final String name;   // e.g. "bad_omen"

    public MobEffect(String name) { this.name = name; }

    @Override
    public String toString() { return "minecraft:" + name; }
}
