// Stand-in for Minecraft 26.2's LocalPlayer (plain working replacement, not the game's code).
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class LocalPlayer extends Player {
    private ItemStack mainHand = ItemStack.EMPTY;

    public LocalPlayer(ClientLevel level) { super(level); }

    public ItemStack getMainHandItem() { return mainHand; }

    public void setItemInHand(ItemStack stack) { mainHand = stack; }

    // The eyes sit 1.62 blocks above the feet.
    public Vec3 getEyePosition() { return new Vec3(getX(), getY() + 1.62, getZ()); }

    // Chat for this player shows at once on the console, e.g. "[CHAT] Found 3 blocks".
    @Override
    public void sendSystemMessage(Component message) {
        // The game adds the message to the chat on screen rather than printing it.
        System.out.println("[CHAT] " + message.getString());
        System.out.flush();
    }
}
