// Stand-in for Fabric API's ServerPlayNetworking, host side only (plain working replacement, not Fabric's code).
package net.fabricmc.fabric.api.networking.v1;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * The stand-in server's end of custom payloads (the one player is always the receiver), e.g.
 * {@code registerGlobalReceiver(Payload.TYPE, p -> ...)} and {@code send(new Payload(frame))}.
 */
public final class ServerPlayNetworking {
    private static final Map<Identifier, List<Consumer<CustomPacketPayload>>> RECEIVERS = new ConcurrentHashMap<>();

    private ServerPlayNetworking() {}

    /** Called with each payload of this type that the client sends. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void registerGlobalReceiver(CustomPacketPayload.Type<T> type, Consumer<T> receiver) {
        // Fabric's handler also gets a context with the player and allows one per type; here, any
        // number of Consumers.
        RECEIVERS.computeIfAbsent(type.id(), k -> new CopyOnWriteArrayList<>()).add((Consumer<CustomPacketPayload>) receiver);
    }

    /** Server to client: encoded with the clientbound codec, decoded, handed to every client receiver at once. */
    public static void send(CustomPacketPayload payload) {
        // No target player, unlike Fabric's send(ServerPlayer, payload).
        ClientPlayNetworking.deliver(PayloadTypeRegistry.wireTrip(PayloadTypeRegistry.clientboundPlay(), payload));
    }

    /** Host side: a payload that arrived from the client (already decoded); dropped when nobody listens. */
    public static void deliver(CustomPacketPayload payload) {
        for (Consumer<CustomPacketPayload> r : RECEIVERS.getOrDefault(payload.type().id(), List.of())) r.accept(payload);
    }
}
