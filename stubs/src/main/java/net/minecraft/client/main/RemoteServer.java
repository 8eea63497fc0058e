// Stand-in for the remote server a --multiplayer client plays on (plain working replacement, not the game's code): its boss bars and its servux:structure channel.
package net.minecraft.client.main;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.BossHealthOverlay;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

final class RemoteServer {
    private static final Identifier SERVUX = Identifier.fromNamespaceAndPath("servux", "structure");
    // servux:structure frame types: server → client METADATA, DATA, DATA_START; client → server REGISTER.
    private static final int METADATA = 1, DATA = 2, REGISTER = 3, DATA_START = 5;

    private record Placed(Identifier id, List<BoundingBox> pieces) {}

    private final MinecraftServer server;                 // the remote world (raids, blocks, entities)
    private final List<Placed> structures = new ArrayList<>();   // what /structure placed, for servux
    private final Set<UUID> bars = new HashSet<>();       // the raid bars last sent to the client
    private boolean servux;                               // /servux ran: the channel is served

    RemoteServer(MinecraftServer server) { this.server = server; }

    void addStructure(Identifier id, List<BoundingBox> pieces) { structures.add(new Placed(id, List.copyOf(pieces))); }

    // Each tick: every active raid's boss bar on the client, named "event.minecraft.raid" while it
    // goes on and "event.minecraft.raid.victory.full" once won; a lost or stopped raid's bar goes.
    void sendBossBars() {
        BossHealthOverlay overlay = Minecraft.getInstance().gui.hud.getBossOverlay();
        Set<UUID> now = new HashSet<>();
        for (Raid raid : server.overworld().getRaids().getRaids()) {
            // A lost raid's bar is dropped at once here, while the game keeps it showing the
            // defeat title until the raid ends.
            if (raid.isLoss()) continue;
            // The bar's id is derived from the raid id, so a raid keeps the same bar from tick to
            // tick; the game gives each raid's boss event a random id.
            UUID id = UUID.nameUUIDFromBytes(("raid/" + raid.getId()).getBytes(StandardCharsets.UTF_8));
            now.add(id);
            // Only the title is sent here, while the game's raid bar also carries its progress, a
            // red colour and a notched style.
            overlay.update(id, Component.translatable(raid.isVictory() ? "event.minecraft.raid.victory.full" : "event.minecraft.raid"));
        }
        for (UUID id : bars) if (!now.contains(id)) overlay.remove(id);
        bars.clear();
        bars.addAll(now);
    }

    // /servux: serve the channel (once) and send METADATA; false when the client has no codec for it.
    boolean startServux() {
        if (codec(PayloadTypeRegistry.clientboundPlay()) == null || codec(PayloadTypeRegistry.serverboundPlay()) == null) return false;
        if (!servux) ServerPlayNetworking.registerGlobalReceiver(new CustomPacketPayload.Type<>(SERVUX), this::receive);
        servux = true;
        sendMetadata();
        return true;
    }

    // A client joining again is greeted with METADATA, as on the first /servux.
    void playerJoined() {
        if (servux) sendMetadata();
    }

    private void sendMetadata() {
        CompoundTag meta = new CompoundTag();
        meta.putInt("version", 3);
        meta.putString("id", SERVUX.toString());
        FriendlyByteBuf frame = frame(METADATA);
        frame.writeNbt(meta);
        send(frame);
    }

    // The client's frames: REGISTER asks for the data, sent as DATA_START and then the Structures
    // NBT in two DATA frames (the first with the total size), e.g. 300 bytes as 150 + 150.
    private void receive(CustomPacketPayload payload) {
        FriendlyByteBuf in = new FriendlyByteBuf(Unpooled.buffer());
        codec(PayloadTypeRegistry.serverboundPlay()).encode(in, payload);
        if (in.readVarInt() != REGISTER) return;
        send(frame(DATA_START));
        FriendlyByteBuf nbt = new FriendlyByteBuf(Unpooled.buffer());
        nbt.writeNbt(structuresTag());
        int total = nbt.readableBytes();
        ByteBuf bytes = nbt.readBytes(total);
        FriendlyByteBuf first = frame(DATA);
        first.writeVarInt(total);
        first.writeBytes(bytes.readBytes(total / 2));
        send(first);
        FriendlyByteBuf second = frame(DATA);
        second.writeBytes(bytes.readBytes(total - total / 2));
        send(second);
    }

    // {Structures:[{id:"minecraft:village_plains", BB:[minX,minY,minZ,maxX,maxY,maxZ], Children:[{BB:[...]}, ...]}, ...]}
    private CompoundTag structuresTag() {
        ListTag list = new ListTag();
        for (Placed p : structures) {
            CompoundTag s = new CompoundTag();
            s.putString("id", p.id().toString());
            s.putIntArray("BB", bb(BoundingBox.encapsulating(p.pieces())));
            ListTag children = new ListTag();
            for (BoundingBox piece : p.pieces()) {
                CompoundTag c = new CompoundTag();
                c.putIntArray("BB", bb(piece));
                children.add(c);
            }
            s.put("Children", children);
            list.add(s);
        }
        CompoundTag root = new CompoundTag();
        root.put("Structures", list);
        return root;
    }

    private static int[] bb(BoundingBox b) {
        return new int[] {b.minX(), b.minY(), b.minZ(), b.maxX(), b.maxY(), b.maxZ()};
    }

    private static FriendlyByteBuf frame(int type) {
        FriendlyByteBuf frame = new FriendlyByteBuf(Unpooled.buffer());
        frame.writeVarInt(type);
        return frame;
    }

    // Sends a whole frame as the mod's own servux payload, made by decoding the frame with its codec.
    private static void send(FriendlyByteBuf frame) {
        ServerPlayNetworking.send(codec(PayloadTypeRegistry.clientboundPlay()).decode(frame));
    }

    // The codec the client registered for servux:structure in one direction, or null.
    private static StreamCodec<FriendlyByteBuf, CustomPacketPayload> codec(PayloadTypeRegistry<FriendlyByteBuf> registry) {
        return registry.codec(SERVUX);
    }
}
