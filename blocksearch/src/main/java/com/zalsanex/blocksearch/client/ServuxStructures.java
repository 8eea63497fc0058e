package com.zalsanex.blocksearch.client;

import com.zalsanex.blocksearch.BlockSearchFabric;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.AABB;

/**
 * Servux structure data: the server reports placed structures over the servux:structure
 * channel, and the cached bounding boxes can be marked without touching chunks.
 *
 * <p>Wire format (one custom-payload packet with a raw frame):
 * <pre>
 *   frame      := VarInt type | data
 *   METADATA    [1]  server -> client   data: Nbt
 *   DATA        [2]  server -> client   data: VarInt expectedSize | bytes   (maybe split)
 *   DATA_START  [5]  server -> client   data: nothing
 *   REGISTER    [3]  client -> server   data: Nbt { version:int }
 * </pre>
 * Structure record: { id, BB:int[6], Children:[{BB:int[6]},...] }.
 */
public final class ServuxStructures {
    public static final int PROTOCOL_VERSION = 3;
    public static final Identifier CHANNEL = Identifier.fromNamespaceAndPath("servux", "structure");

    private static final int PACKET_S2C_METADATA = 1;
    private static final int PACKET_S2C_STRUCTURE_DATA = 2;
    private static final int PACKET_C2S_STRUCTURES_REGISTER = 3;
    private static final int PACKET_S2C_STRUCTURE_DATA_START = 5;

    // Cap on the announced payload size to avoid huge allocations.
    private static final int MAX_RECEIVE = 64 * 1024 * 1024;

    public record ServerStruct(String id, int[] main, List<int[]> pieces) {}

    private static final Object LOCK = new Object();
    private static final List<ServerStruct> structures = new ArrayList<>();

    private static int expectedSize = -1;
    private static FriendlyByteBuf received = null;

    private ServuxStructures() {}

    /** Registers the custom-payload codecs and the receiver. */
    public static void register() {
        PayloadTypeRegistry.clientboundPlay().register(Payload.TYPE, Payload.CODEC);
        // Registered in both directions because the same channel carries the client's REGISTER
        // frame as well as the server's frames.
        PayloadTypeRegistry.serverboundPlay().register(Payload.TYPE, Payload.CODEC);
        // Handling is deferred to the client thread, so the splitter fields are only advanced from
        // that thread.
        ClientPlayNetworking.registerGlobalReceiver(Payload.TYPE, (payload, context) ->
            context.client().execute(() -> handle(payload)));
    }

    private static void handle(Payload payload) {
        FriendlyByteBuf buf = payload.data();
        try {
            // The payload holds the whole raw frame, so reading restarts at the type VarInt.
            buf.readerIndex(0);
            int type = buf.readVarInt();
            switch (type) {
                case PACKET_S2C_METADATA -> {
                    buf.readNbt();   // informational only
                    // Any metadata frame triggers a REGISTER reply. Its NBT is read only to
                    // advance the buffer.
                    sendRegister();
                }
                case PACKET_S2C_STRUCTURE_DATA_START -> {
                    // This frame only marks a new transfer, so any partial assembly is thrown
                    // away.
                    expectedSize = -1;                  // nothing to apply; reset the splitter
                    received = null;
                }
                case PACKET_S2C_STRUCTURE_DATA -> {
                    // Returns null while fragments are still outstanding. Only a completed buffer
                    // is decoded.
                    FriendlyByteBuf built = splitterReceive(buf);
                    if (built != null) {
                        // The assembled buffer holds only the NBT, with no type or size prefix.
                        built.readerIndex(0);
                        CompoundTag nbt = built.readNbt();
                        if (nbt != null) parseStructures(nbt);
                    }
                }
                default -> { /* ignore */ }
            }
        } catch (Exception e) {
            // A malformed frame is logged and dropped instead of escaping into the client thread's
            // task.
            BlockSearchFabric.LOGGER.warn("[blocksearch] Failed to read Servux structure packet", e);
        }
    }

    /** REGISTER { version:int }. */
    private static void sendRegister() {
        CompoundTag nbt = new CompoundTag();
        nbt.putInt("version", PROTOCOL_VERSION);
        // Same frame layout the server sends: VarInt type, then NBT data.
        FriendlyByteBuf out = new FriendlyByteBuf(Unpooled.buffer());
        out.writeVarInt(PACKET_C2S_STRUCTURES_REGISTER);
        out.writeNbt(nbt);
        ClientPlayNetworking.send(new Payload(out));
    }

    /** Splitter accumulation. Returns a complete buffer or null. */
    private static FriendlyByteBuf splitterReceive(FriendlyByteBuf buffer) {
        // Only the first fragment of a transfer carries the VarInt total size. Later fragments are
        // appended as raw bytes. Example: size 100 sent as 60 + 40: the first call stores 100,
        // buffers 60 and returns null. The second call reaches 100 and returns the buffer.
        if (expectedSize < 0) {
            int size = buffer.readVarInt();
            if (size > MAX_RECEIVE) {
                // Checked before the buffer is allocated, so an oversized announcement never
                // reserves memory, and the splitter stays ready for the next transfer.
                throw new IllegalArgumentException("Servux payload too large: " + size);
            }
            expectedSize = size;
            received = new FriendlyByteBuf(Unpooled.buffer(expectedSize));
        }
        // Copied straight from the frame, with no buffer in between to release.
        received.writeBytes(buffer);
        // Uses >= so a fragment that overshoots still completes. The extra bytes stay behind the
        // NBT and are never read.
        if (received.writerIndex() >= expectedSize) {
            FriendlyByteBuf complete = received;
            // Reset so the next DATA frame is read as the start of a new transfer with its own
            // size prefix.
            expectedSize = -1;
            received = null;
            return complete;
        }
        return null;
    }

    private static void parseStructures(CompoundTag nbt) {
        // A missing or non-list Structures tag keeps the previous cache unchanged.
        if (!(nbt.get("Structures") instanceof ListTag list)) return;
        List<ServerStruct> parsed = new ArrayList<>();
        for (Tag t : list) {
            if (!(t instanceof CompoundTag ct)) continue;
            String id = ct.getString("id").orElse("");
            int[] bb = ct.getIntArray("BB").orElse(null);
            // Records without an id, or with fewer than six BB ints, are skipped. Children with a
            // short BB are dropped the same way.
            if (id.isEmpty() || bb == null || bb.length < 6) continue;

            List<int[]> pieces = new ArrayList<>();
            if (ct.get("Children") instanceof ListTag children) {
                for (Tag child : children) {
                    if (!(child instanceof CompoundTag cp)) continue;
                    int[] pb = cp.getIntArray("BB").orElse(null);
                    if (pb != null && pb.length >= 6) pieces.add(pb);
                }
            }
            parsed.add(new ServerStruct(id, bb, pieces));
        }
        // The new list is built outside the lock and swapped in as one step, so readers see either
        // the old set or the new one.
        synchronized (LOCK) {
            structures.clear();
            structures.addAll(parsed);
        }
        BlockSearchFabric.LOGGER.info("[blocksearch] Received {} structures from Servux server", parsed.size());
    }

    public static boolean hasData() {
        synchronized (LOCK) {
            return !structures.isEmpty();
        }
    }

    /**
     * Apply cached server structures by id within {@code radiusChunks} of {@code around}, nearest
     * first, capped to {@code maxPerId}.
     * Adds every main and piece box to {@code boxes} and each structure's main box to
     * {@code mainBoxes} (for centre-numbering). Returns the number of structures placed.
     */
    public static int apply(String id, BlockPos around, int radiusChunks, int maxPerId,
                            List<AABB> boxes, List<AABB> mainBoxes) {
        List<ServerStruct> matches = new ArrayList<>();
        synchronized (LOCK) {
            // Matches are copied under the lock. Sorting and trimming happen on the private copy.
            // The server's ids are full and id is a path, so the record id's path is compared.
            // Example: "minecraft:village_plains" matches "village_plains".
            // Only structures within radiusChunks chunks of the player's chunk on each axis count, as in
            // the singleplayer scan, by the chunk of the main box centre. Example: radius 2 around
            // chunk 0 keeps a village at x 16..40 (centre chunk 1), not one at x 1600..1620.
            for (ServerStruct s : structures) if (s.id().substring(s.id().indexOf(':') + 1).equals(id)
                    && Math.abs(((s.main()[0] + s.main()[3]) >> 1 >> 4) - (around.getX() >> 4)) <= radiusChunks
                    && Math.abs(((s.main()[2] + s.main()[5]) >> 1 >> 4) - (around.getZ() >> 4)) <= radiusChunks)
                matches.add(s);
        }
        // Nearest first by horizontal distance from the main box centre, so the cap keeps the
        // closest ones.
        matches.sort(Comparator.comparingDouble(s -> distSq(s.main(), around)));
        if (matches.size() > maxPerId) matches = new ArrayList<>(matches.subList(0, maxPerId));

        for (ServerStruct s : matches) {
            AABB main = box(s.main());
            mainBoxes.add(main);
            boxes.add(main);
            for (int[] pb : s.pieces()) boxes.add(box(pb));
        }
        return matches.size();
    }

    private static double distSq(int[] bb, BlockPos around) {
        // BB order is minX, minY, minZ, maxX, maxY, maxZ. Example: x 10..20 gives cx 15.0.
        double cx = (bb[0] + bb[3]) / 2.0;
        double cz = (bb[2] + bb[5]) / 2.0;
        double dx = cx - around.getX();
        double dz = cz - around.getZ();
        return dx * dx + dz * dz;
    }

    /** Servux BB is inclusive on both ends, so the AABB max is bb+1. */
    private static AABB box(int[] bb) {
        // Example: x 10..20 spans 11 blocks and becomes AABB x 10.0..21.0.
        return new AABB(bb[0], bb[1], bb[2], bb[3] + 1.0, bb[4] + 1.0, bb[5] + 1.0);
    }

    public static void clear() {
        synchronized (LOCK) {
            structures.clear();
        }
        // Also abandons any half-received transfer.
        expectedSize = -1;
        received = null;
    }

    public record Payload(FriendlyByteBuf data) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Payload> TYPE = new CustomPacketPayload.Type<>(CHANNEL);
        public static final StreamCodec<FriendlyByteBuf, Payload> CODEC = StreamCodec.of(
            (buf, payload) -> buf.writeBytes(payload.data().slice()),
            // An unpooled copy that the garbage collector reclaims, since nothing releases a payload.
            buf -> new Payload(new FriendlyByteBuf(Unpooled.buffer()).writeBytes(buf))
        );

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
