// Stand-in for Minecraft's NbtIo: reads and writes binary NBT (a named root compound), gzip'd in files.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class NbtIo {
    /** readCompressed */
    public static CompoundTag m_128937_(File file) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(new FileInputStream(file))))) {
            return m_128928_(in);
        }
    }

    /** writeCompressed */
    public static void m_128944_(CompoundTag tag, File file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(new FileOutputStream(file))))) {
            m_128941_(tag, out);
        }
    }

    /** read: a named root tag that must be a compound */
    public static CompoundTag m_128928_(DataInput in) throws IOException {
        byte type = in.readByte();
        if (type != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a named compound tag");
        in.readUTF();
        return (CompoundTag) read(type, in);
    }

    /** write: the compound as the root tag, named "" */
    public static void m_128941_(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(Tag.TAG_COMPOUND);
        out.writeUTF("");
        write(tag, out);
    }

    static void write(Tag tag, DataOutput out) throws IOException {
        if (tag instanceof ByteTag t) out.writeByte(t.value);
        else if (tag instanceof ShortTag t) out.writeShort(t.value);
        else if (tag instanceof IntTag t) out.writeInt(t.value);
        else if (tag instanceof LongTag t) out.writeLong(t.value);
        else if (tag instanceof FloatTag t) out.writeFloat(t.value);
        else if (tag instanceof DoubleTag t) out.writeDouble(t.value);
        else if (tag instanceof StringTag t) out.writeUTF(t.value);
        else if (tag instanceof ByteArrayTag t) {
            out.writeInt(t.value.length);
            out.write(t.value);
        } else if (tag instanceof IntArrayTag t) {
            out.writeInt(t.value.length);
            for (int v : t.value) out.writeInt(v);
        } else if (tag instanceof LongArrayTag t) {
            out.writeInt(t.value.length);
            for (long v : t.value) out.writeLong(v);
        } else if (tag instanceof ListTag t) {
            out.writeByte(t.isEmpty() ? Tag.TAG_END : t.type);
            out.writeInt(t.size());
            for (Tag e : t) write(e, out);
        } else if (tag instanceof CompoundTag t) {
            for (Map.Entry<String, Tag> e : t.tags.entrySet()) {
                out.writeByte(e.getValue().m_7060_());
                out.writeUTF(e.getKey());
                write(e.getValue(), out);
            }
            out.writeByte(Tag.TAG_END);
        } else throw new IOException("Unknown tag " + tag);
    }

    /**
     * Lists and compounds nest here with no depth check, unlike Minecraft's reader, which throws
     * once nesting passes 512 levels.
     */
    static Tag read(byte type, DataInput in) throws IOException {
        switch (type) {
            case Tag.TAG_BYTE: return new ByteTag(in.readByte());
            case Tag.TAG_SHORT: return new ShortTag(in.readShort());
            case Tag.TAG_INT: return new IntTag(in.readInt());
            case Tag.TAG_LONG: return new LongTag(in.readLong());
            case Tag.TAG_FLOAT: return new FloatTag(in.readFloat());
            case Tag.TAG_DOUBLE: return new DoubleTag(in.readDouble());
            case Tag.TAG_STRING: return new StringTag(in.readUTF());
            case Tag.TAG_BYTE_ARRAY: {
                byte[] a = new byte[in.readInt()];
                in.readFully(a);
                return new ByteArrayTag(a);
            }
            case Tag.TAG_INT_ARRAY: {
                int[] a = new int[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return new IntArrayTag(a);
            }
            case Tag.TAG_LONG_ARRAY: {
                long[] a = new long[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readLong();
                return new LongArrayTag(a);
            }
            case Tag.TAG_LIST: {
                byte et = in.readByte();
                int n = in.readInt();
                if (et == Tag.TAG_END && n > 0) throw new IOException("Missing type on ListTag");
                ListTag list = new ListTag();
                for (int i = 0; i < n; i++) list.add(read(et, in));
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag c = new CompoundTag();
                for (byte t; (t = in.readByte()) != Tag.TAG_END; ) {
                    String key = in.readUTF();
                    c.tags.put(key, read(t, in));
                }
                return c;
            }
            default: throw new IOException("Invalid tag id: " + type);
        }
    }
}
