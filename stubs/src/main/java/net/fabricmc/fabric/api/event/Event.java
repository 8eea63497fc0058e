// Stand-in for Fabric API's Event (plain working replacement, not Fabric's code).
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listeners of one event in registration order. Mods register; the host fires by iterating
 * listeners(), e.g. {@code for (var l : ClientTickEvents.END_LEVEL_TICK.listeners()) l.onEndTick(level);}
 */
public final class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();

    public void register(T listener) {
        listeners.add(listener);
    }

    /** A snapshot copy, so a listener may register another while the host iterates. */
    public List<T> listeners() {
        // Fabric's Event offers no listeners(); it fires through invoker() instead.
        return List.copyOf(listeners);
    }
}
