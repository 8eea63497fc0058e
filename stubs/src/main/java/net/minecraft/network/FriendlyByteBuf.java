// Stand-in for Minecraft 26.2's FriendlyByteBuf (plain working replacement, not the game's code).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;

import java.io.IOException;
import java.io.UncheckedIOException;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;

/** A netty buffer with the game's VarInt and NBT forms, e.g. {@code new FriendlyByteBuf(Unpooled.buffer()).writeVarInt(3)}. */
public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public FriendlyByteBuf readerIndex(int index) {
        source.readerIndex(index);
        return this;
    }

    public int writerIndex() {
        return source.writerIndex();
    }

    public int readableBytes() {
        return source.readableBytes();
    }

    /** The readable bytes as a view sharing this buffer's memory. */
    public ByteBuf slice() {
        return source.slice();
    }

    /** The next n bytes as a new buffer; the reader index moves past them. */
    public ByteBuf readBytes(int length) {
        return source.readBytes(length);
    }

    /** Appends the readable bytes of src (src's reader index moves to its end). */
    public FriendlyByteBuf writeBytes(ByteBuf src) {
        source.writeBytes(src);
        return this;
    }

    /** The same for another FriendlyByteBuf, which in the game is itself a netty buffer. */
    public FriendlyByteBuf writeBytes(FriendlyByteBuf src) {
        return writeBytes(src.source);
    }

    /** 7 bits a byte, low group first, high bit = more follows: 300 -> AC 02. */
    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    /** Reads what writeVarInt wrote; more than 5 bytes is malformed. */
    public int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = source.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    /** Nameless network NBT: root type byte then payload; null writes type 0. */
    public FriendlyByteBuf writeNbt(CompoundTag tag) {
        try {
            NbtIo.writeUnnamedTag(tag, new ByteBufOutputStream(source));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    /** Reads what writeNbt wrote: null for type 0, else the compound (another root type throws). */
    public CompoundTag readNbt() {
        Tag tag;
        try {
            // No size quota is applied; the game's readNbt reads through an NbtAccounter that
            // fails past 2 MiB.
            tag = NbtIo.readUnnamedTag(new ByteBufInputStream(source));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (tag == null || tag instanceof CompoundTag) return (CompoundTag) tag;
        throw new IllegalStateException("Root tag must be a compound, found type " + tag.getId());
    }
}
