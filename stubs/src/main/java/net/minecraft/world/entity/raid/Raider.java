// Stand-in for Minecraft 26.2's Raider (plain working replacement, not the game's code): pillagers, vindicators, evokers, witches, ravagers.
package net.minecraft.world.entity.raid;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Raider extends Mob {
    public Raider(EntityType<?> type, Level level) { super(type, level); }
}
