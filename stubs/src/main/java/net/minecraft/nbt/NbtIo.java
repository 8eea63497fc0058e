// Stand-in for Minecraft 26.2's NbtIo (plain working replacement, not the game's code).
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The binary NBT forms. File form (structure templates): gzip of type 10, root name, payload.
 * Network form (FriendlyByteBuf): type byte then payload, no name; type 0 stands for null.
 */
public final class NbtIo {
    private static final int MAX_DEPTH = 512;

    private NbtIo() {}

    /** Reads a gzipped file such as data/minecraft/structure/igloo/top.nbt; the stream is not closed. */
    public static CompoundTag readCompressed(InputStream in) throws IOException {
        // Only nesting depth is bounded here: no NbtAccounter caps the bytes read. The game's
        // readCompressed and writeCompressed also close the stream they are given.
        DataInputStream data = new DataInputStream(new BufferedInputStream(new GZIPInputStream(in)));
        if (data.readByte() != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a named compound tag");
        data.readUTF();   // the root's name, usually ""
        return (CompoundTag) readPayload(Tag.TAG_COMPOUND, data, 0);
    }

    /** Writes the gzipped file form with an empty root name; the stream is not closed. */
    public static void writeCompressed(CompoundTag tag, OutputStream out) throws IOException {
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        DataOutputStream data = new DataOutputStream(gzip);
        data.writeByte(Tag.TAG_COMPOUND);
        data.writeUTF("");
        tag.write(data);
        data.flush();
        gzip.finish();
    }

    /** Network form: null -> 00; an IntTag 5 -> 03 00 00 00 05. */
    public static void writeUnnamedTag(Tag tag, DataOutput out) throws IOException {
        if (tag == null) {
            out.writeByte(Tag.TAG_END);
            return;
        }
        out.writeByte(tag.getId());
        tag.write(out);
    }

    /** Reads the network form; null for type 0. */
    public static Tag readUnnamedTag(DataInput in) throws IOException {
        byte type = in.readByte();
        return type == Tag.TAG_END ? null : readPayload(type, in, 0);
    }

    /** The payload of a tag of the given type id. */
    static Tag readPayload(byte type, DataInput in, int depth) throws IOException {
        if (depth > MAX_DEPTH) throw new IOException("NBT nested deeper than " + MAX_DEPTH);
        switch (type) {
            case Tag.TAG_BYTE: return new ByteTag(in.readByte());
            case Tag.TAG_SHORT: return new ShortTag(in.readShort());
            case Tag.TAG_INT: return IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG: return new LongTag(in.readLong());
            case Tag.TAG_FLOAT: return new FloatTag(in.readFloat());
            case Tag.TAG_DOUBLE: return new DoubleTag(in.readDouble());
            case Tag.TAG_STRING: return StringTag.valueOf(in.readUTF());
            case Tag.TAG_BYTE_ARRAY: {
                byte[] a = new byte[length(in)];
                in.readFully(a);
                return new ByteArrayTag(a);
            }
            case Tag.TAG_INT_ARRAY: {
                int[] a = new int[length(in)];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return new IntArrayTag(a);
            }
            case Tag.TAG_LONG_ARRAY: {
                long[] a = new long[length(in)];
                for (int i = 0; i < a.length; i++) a[i] = in.readLong();
                return new LongArrayTag(a);
            }
            case Tag.TAG_LIST: {
                byte elementType = in.readByte();
                int n = length(in);
                if (n > 0 && elementType == Tag.TAG_END) throw new IOException("List of end tags");
                ListTag list = new ListTag();
                for (int i = 0; i < n; i++) list.add(readPayload(elementType, in, depth + 1));
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag compound = new CompoundTag();
                for (byte t = in.readByte(); t != Tag.TAG_END; t = in.readByte()) {
                    String name = in.readUTF();
                    compound.put(name, readPayload(t, in, depth + 1));
                }
                return compound;
            }
            default: throw new IOException("Invalid tag type " + type);
        }
    }

    private static int length(DataInput in) throws IOException {
        int n = in.readInt();
        if (n < 0) throw new IOException("Negative NBT length " + n);
        return n;
    }
}
