// Stand-in for Minecraft 26.2's Chicken (plain working replacement, not the game's code).
package net.minecraft.world.entity.animal.chicken;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Chicken extends Mob {
    public Chicken(EntityType<?> type, Level level) { super(type, level); }
}
