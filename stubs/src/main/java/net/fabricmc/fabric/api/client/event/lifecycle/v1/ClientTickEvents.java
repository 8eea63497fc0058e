// Stand-in for Fabric API's ClientTickEvents (plain working replacement, not Fabric's code).
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.multiplayer.ClientLevel;

/** The host fires END_LEVEL_TICK at the end of every client level tick. */
public final class ClientTickEvents {
    public static final Event<EndLevelTick> END_LEVEL_TICK = new Event<>();

    private ClientTickEvents() {}

    @FunctionalInterface
    public interface EndLevelTick {
        void onEndTick(ClientLevel level);
    }
}
