// Stand-in for Minecraft 26.2's Player (plain working replacement, not the game's code).
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    protected Player(Level level) { super(EntityType.PLAYER, level); }

    // A chat line for this player; the local player prints it (see LocalPlayer).
    public abstract void sendSystemMessage(Component message);
}
