// Stand-in for Fabric API's PayloadTypeRegistry (plain working replacement, not Fabric's code).
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.Unpooled;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Codecs of custom payloads by type id, one registry per direction, e.g.
 * {@code PayloadTypeRegistry.serverboundPlay().register(Payload.TYPE, Payload.CODEC)}.
 */
public final class PayloadTypeRegistry<B> {
    /**
     * Fabric's play registries take RegistryFriendlyByteBuf codecs; these take plain
     * FriendlyByteBuf, so a codec that needs registry access does not fit.
     */
    private static final PayloadTypeRegistry<FriendlyByteBuf> CLIENTBOUND = new PayloadTypeRegistry<>("clientbound");
    private static final PayloadTypeRegistry<FriendlyByteBuf> SERVERBOUND = new PayloadTypeRegistry<>("serverbound");

    private final String direction;
    private final Map<Identifier, StreamCodec<? super B, ? extends CustomPacketPayload>> codecs = new ConcurrentHashMap<>();

    private PayloadTypeRegistry(String direction) {
        this.direction = direction;
    }

    /** Server to client payloads. */
    public static PayloadTypeRegistry<FriendlyByteBuf> clientboundPlay() {
        return CLIENTBOUND;
    }

    /** Client to server payloads. */
    public static PayloadTypeRegistry<FriendlyByteBuf> serverboundPlay() {
        return SERVERBOUND;
    }

    /** One codec per type id and direction; a second one for the same id is refused. */
    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super B, T> codec) {
        // Fabric's register returns the type paired with its codec; this one returns nothing.
        if (codecs.putIfAbsent(type.id(), codec) != null) {
            throw new IllegalArgumentException(direction + " payload " + type.id() + " is already registered");
        }
    }

    /** Host side: the codec registered for this type id in this direction, or null, e.g. codec(servux:structure). */
    @SuppressWarnings("unchecked")
    public StreamCodec<B, CustomPacketPayload> codec(Identifier id) {
        return (StreamCodec<B, CustomPacketPayload>) codecs.get(id);
    }

    /**
     * Host side: the payload as the other end sees it, encoded into a fresh buffer and decoded again.
     * A type without a codec in this direction cannot be sent.
     */
    public static CustomPacketPayload wireTrip(PayloadTypeRegistry<FriendlyByteBuf> registry, CustomPacketPayload payload) {
        Identifier id = payload.type().id();
        StreamCodec<FriendlyByteBuf, CustomPacketPayload> codec = registry.codec(id);
        if (codec == null) throw new IllegalArgumentException(registry.direction + " payload " + id + " is not registered");
        FriendlyByteBuf wire = new FriendlyByteBuf(Unpooled.buffer());
        codec.encode(wire, payload);
        return codec.decode(wire);
    }
}
