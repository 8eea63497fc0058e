// Stand-in for Minecraft 26.2's CustomPacketPayload (plain working replacement, not the game's code).
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.Identifier;

/** A mod's own packet; its type names the channel, e.g. {@code new Type<>(servux:structure)}. */
public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    /** The channel id of a payload class. */
    record Type<T extends CustomPacketPayload>(Identifier id) {
    }
}
