// Stand-in for Fabric API's ClientPlayNetworking (plain working replacement, not Fabric's code).
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * The client's end of custom payloads, e.g.
 * {@code registerGlobalReceiver(Payload.TYPE, (p, ctx) -> ctx.client().execute(() -> handle(p)))}.
 */
public final class ClientPlayNetworking {
    private static final Map<Identifier, List<PlayPayloadHandler<CustomPacketPayload>>> RECEIVERS = new ConcurrentHashMap<>();
    private static final Context CONTEXT = Minecraft::getInstance;

    private ClientPlayNetworking() {}

    /** Receives every payload of this type the server sends; called on the sending thread. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        // Always true, with any number of receivers per type; Fabric allows one and returns false
        // for a second.
        RECEIVERS.computeIfAbsent(type.id(), k -> new CopyOnWriteArrayList<>()).add((PlayPayloadHandler<CustomPacketPayload>) handler);
        return true;
    }

    /** Client to server: encoded with the serverbound codec into a fresh buffer, decoded, given to the server's receiver. */
    public static void send(CustomPacketPayload payload) {
        ServerPlayNetworking.deliver(PayloadTypeRegistry.wireTrip(PayloadTypeRegistry.serverboundPlay(), payload));
    }

    /** Host side: a payload that arrived from the server (already decoded), to every receiver of its type. */
    public static void deliver(CustomPacketPayload payload) {
        for (PlayPayloadHandler<CustomPacketPayload> h : RECEIVERS.getOrDefault(payload.type().id(), List.of())) {
            // Called at once on the caller's thread; Fabric runs play receivers on the client
            // thread.
            h.receive(payload, CONTEXT);
        }
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /** What a receiver is given besides the payload: the client, whose execute() runs on its thread. */
    @FunctionalInterface
    public interface Context {
        Minecraft client();
    }
}
