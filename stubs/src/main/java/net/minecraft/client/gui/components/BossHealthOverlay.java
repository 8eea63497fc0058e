// Stand-in for Minecraft 26.2's BossHealthOverlay (plain working replacement, not the game's code).
package net.minecraft.client.gui.components;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class BossHealthOverlay {
    // The boss bars on screen by their id; private, as the mod's accessor mixin reads it by name.
    private final Map<UUID, LerpingBossEvent> events = new LinkedHashMap<>();

    // Host side (what the server's boss bar packets do): add or rename a bar, e.g. a raid won.
    public void update(UUID id, net.minecraft.network.chat.Component name) {
        LerpingBossEvent bar = events.get(id);
        if (bar == null) events.put(id, new LerpingBossEvent(id, name));
        else bar.setName(name);
    }

    // Host side: the bar leaves the screen.
    public void remove(UUID id) { events.remove(id); }

    // Host side: leaving a world drops every bar.
    public void reset() { events.clear(); }
}
