// Stand-in for Minecraft 26.2's LerpingBossEvent (plain working replacement, not the game's code).
package net.minecraft.client.gui.components;

import java.util.UUID;

import net.minecraft.network.chat.Component;

public class LerpingBossEvent {
    private final UUID id;
    private Component name;   // e.g. translatable("event.minecraft.raid")

    public LerpingBossEvent(UUID id, Component name) { this.id = id; this.name = name; }

    public UUID getId() { return id; }

    public Component getName() { return name; }

    public void setName(Component name) { this.name = name; }
}
