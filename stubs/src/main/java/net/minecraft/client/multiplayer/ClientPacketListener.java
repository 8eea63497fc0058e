// Stand-in for Minecraft 26.2's ClientPacketListener (empty: only passed to the disconnect event).
package net.minecraft.client.multiplayer;

/**
 * Empty, unlike the game's class, which handles every packet the server sends.
 */
public class ClientPacketListener {
}
