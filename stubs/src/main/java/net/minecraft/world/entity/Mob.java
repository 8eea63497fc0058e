// Stand-in for Minecraft 26.2's Mob (plain working replacement, not the game's code): any mob without a class of its own here.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    public Mob(EntityType<?> type, Level level) { super(type, level); }
}
