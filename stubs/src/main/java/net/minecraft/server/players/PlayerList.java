// Stand-in for Minecraft 26.2's PlayerList (plain working replacement, not the game's code).
package net.minecraft.server.players;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final Map<UUID, ServerPlayer> players = new LinkedHashMap<>();

    /**
     * Only stores the player by UUID; Minecraft's also adds it to its world.
     */
    public void placeNewPlayer(ServerPlayer player) { players.put(player.getUUID(), player); }

    public ServerPlayer getPlayer(UUID uuid) { return players.get(uuid); }
}
