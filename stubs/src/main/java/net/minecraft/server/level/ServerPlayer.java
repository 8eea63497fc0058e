// Stand-in for Minecraft 26.2's ServerPlayer (plain working replacement, not the game's code).
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

// The integrated server's side of the player. Entities are shared between client and server here,
// so it follows the one player object instead of holding a position of its own.
public class ServerPlayer {
    /**
     * Not an entity here, unlike Minecraft, where ServerPlayer extends Player.
     */
    private final ServerLevel level;
    private final Player player;

    public ServerPlayer(ServerLevel level, Player player) {
        this.level = level;
        this.player = player;
    }

    public ServerLevel level() { return level; }

    public UUID getUUID() { return player.getUUID(); }

    public BlockPos blockPosition() { return player.blockPosition(); }
}
