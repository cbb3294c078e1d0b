// Stand-in for Minecraft's FriendlyByteBuf: a netty ByteBuf over another buffer's bytes, with the game's encodings
// (varints, UTF-8 strings, UUIDs, NBT, item stacks, block positions, enums, ids, vectors) that read back what was written.
// Wrapping another FriendlyByteBuf reads and writes through it, at its indices.
package net.minecraft.network;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.buffer.DuplicatedByteBuf;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.joml.Quaternionf;
import org.joml.Vector3f;

@SuppressWarnings("deprecation")
public class FriendlyByteBuf extends DuplicatedByteBuf {
    private static final int MAX_STRING_LENGTH = 32767;

    /** the FriendlyByteBuf this one wraps, or null: a wrapper reads and writes at its source's indices */
    private final FriendlyByteBuf parent;

    /**
     * Over a plain ByteBuf this is a netty duplicate, which shares the bytes but keeps its own
     * reader and writer indices, so writing through it does not move the source's writer index.
     * Minecraft's FriendlyByteBuf forwards every call to its source, so there the source's indices
     * always move; here that holds only when the source is itself a FriendlyByteBuf.
     */
    public FriendlyByteBuf(ByteBuf source) {
        super(source);
        this.parent = source instanceof FriendlyByteBuf f ? f : null;
    }

    @Override public int readerIndex() { return parent == null ? super.readerIndex() : parent.readerIndex(); }
    @Override public ByteBuf readerIndex(int a0) { if (parent == null) return super.readerIndex(a0); parent.readerIndex(a0); return this; }
    @Override public int writerIndex() { return parent == null ? super.writerIndex() : parent.writerIndex(); }
    @Override public ByteBuf writerIndex(int a0) { if (parent == null) return super.writerIndex(a0); parent.writerIndex(a0); return this; }
    @Override public ByteBuf setIndex(int a0, int a1) { if (parent == null) return super.setIndex(a0, a1); parent.setIndex(a0, a1); return this; }
    @Override public int readableBytes() { return parent == null ? super.readableBytes() : parent.readableBytes(); }
    @Override public int writableBytes() { return parent == null ? super.writableBytes() : parent.writableBytes(); }
    @Override public boolean isReadable() { return parent == null ? super.isReadable() : parent.isReadable(); }
    @Override public boolean isReadable(int a0) { return parent == null ? super.isReadable(a0) : parent.isReadable(a0); }
    @Override public boolean isWritable() { return parent == null ? super.isWritable() : parent.isWritable(); }
    @Override public boolean isWritable(int a0) { return parent == null ? super.isWritable(a0) : parent.isWritable(a0); }
    @Override public ByteBuf clear() { if (parent == null) return super.clear(); parent.clear(); return this; }
    @Override public ByteBuf markReaderIndex() { if (parent == null) return super.markReaderIndex(); parent.markReaderIndex(); return this; }
    @Override public ByteBuf resetReaderIndex() { if (parent == null) return super.resetReaderIndex(); parent.resetReaderIndex(); return this; }
    @Override public ByteBuf markWriterIndex() { if (parent == null) return super.markWriterIndex(); parent.markWriterIndex(); return this; }
    @Override public ByteBuf resetWriterIndex() { if (parent == null) return super.resetWriterIndex(); parent.resetWriterIndex(); return this; }
    @Override public ByteBuf discardReadBytes() { if (parent == null) return super.discardReadBytes(); parent.discardReadBytes(); return this; }
    @Override public ByteBuf discardSomeReadBytes() { if (parent == null) return super.discardSomeReadBytes(); parent.discardSomeReadBytes(); return this; }
    @Override public ByteBuf ensureWritable(int a0) { if (parent == null) return super.ensureWritable(a0); parent.ensureWritable(a0); return this; }
    @Override public int ensureWritable(int a0, boolean a1) { return parent == null ? super.ensureWritable(a0, a1) : parent.ensureWritable(a0, a1); }
    @Override public boolean readBoolean() { return parent == null ? super.readBoolean() : parent.readBoolean(); }
    @Override public byte readByte() { return parent == null ? super.readByte() : parent.readByte(); }
    @Override public short readUnsignedByte() { return parent == null ? super.readUnsignedByte() : parent.readUnsignedByte(); }
    @Override public short readShort() { return parent == null ? super.readShort() : parent.readShort(); }
    @Override public short readShortLE() { return parent == null ? super.readShortLE() : parent.readShortLE(); }
    @Override public int readUnsignedShort() { return parent == null ? super.readUnsignedShort() : parent.readUnsignedShort(); }
    @Override public int readUnsignedShortLE() { return parent == null ? super.readUnsignedShortLE() : parent.readUnsignedShortLE(); }
    @Override public int readMedium() { return parent == null ? super.readMedium() : parent.readMedium(); }
    @Override public int readMediumLE() { return parent == null ? super.readMediumLE() : parent.readMediumLE(); }
    @Override public int readUnsignedMedium() { return parent == null ? super.readUnsignedMedium() : parent.readUnsignedMedium(); }
    @Override public int readUnsignedMediumLE() { return parent == null ? super.readUnsignedMediumLE() : parent.readUnsignedMediumLE(); }
    @Override public int readInt() { return parent == null ? super.readInt() : parent.readInt(); }
    @Override public int readIntLE() { return parent == null ? super.readIntLE() : parent.readIntLE(); }
    @Override public long readUnsignedInt() { return parent == null ? super.readUnsignedInt() : parent.readUnsignedInt(); }
    @Override public long readUnsignedIntLE() { return parent == null ? super.readUnsignedIntLE() : parent.readUnsignedIntLE(); }
    @Override public long readLong() { return parent == null ? super.readLong() : parent.readLong(); }
    @Override public long readLongLE() { return parent == null ? super.readLongLE() : parent.readLongLE(); }
    @Override public char readChar() { return parent == null ? super.readChar() : parent.readChar(); }
    @Override public float readFloat() { return parent == null ? super.readFloat() : parent.readFloat(); }
    @Override public double readDouble() { return parent == null ? super.readDouble() : parent.readDouble(); }
    @Override public ByteBuf readBytes(int a0) { return parent == null ? super.readBytes(a0) : parent.readBytes(a0); }
    @Override public ByteBuf readSlice(int a0) { return parent == null ? super.readSlice(a0) : parent.readSlice(a0); }
    @Override public ByteBuf readRetainedSlice(int a0) { return parent == null ? super.readRetainedSlice(a0) : parent.readRetainedSlice(a0); }
    @Override public ByteBuf readBytes(ByteBuf a0) { if (parent == null) return super.readBytes(a0); parent.readBytes(a0); return this; }
    @Override public ByteBuf readBytes(ByteBuf a0, int a1) { if (parent == null) return super.readBytes(a0, a1); parent.readBytes(a0, a1); return this; }
    @Override public ByteBuf readBytes(ByteBuf a0, int a1, int a2) { if (parent == null) return super.readBytes(a0, a1, a2); parent.readBytes(a0, a1, a2); return this; }
    @Override public ByteBuf readBytes(byte[] a0) { if (parent == null) return super.readBytes(a0); parent.readBytes(a0); return this; }
    @Override public ByteBuf readBytes(byte[] a0, int a1, int a2) { if (parent == null) return super.readBytes(a0, a1, a2); parent.readBytes(a0, a1, a2); return this; }
    @Override public ByteBuf readBytes(java.nio.ByteBuffer a0) { if (parent == null) return super.readBytes(a0); parent.readBytes(a0); return this; }
    @Override public ByteBuf readBytes(java.io.OutputStream a0, int a1) throws java.io.IOException { if (parent == null) return super.readBytes(a0, a1); parent.readBytes(a0, a1); return this; }
    @Override public int readBytes(java.nio.channels.GatheringByteChannel a0, int a1) throws java.io.IOException { return parent == null ? super.readBytes(a0, a1) : parent.readBytes(a0, a1); }
    @Override public CharSequence readCharSequence(int a0, java.nio.charset.Charset a1) { return parent == null ? super.readCharSequence(a0, a1) : parent.readCharSequence(a0, a1); }
    @Override public int readBytes(java.nio.channels.FileChannel a0, long a1, int a2) throws java.io.IOException { return parent == null ? super.readBytes(a0, a1, a2) : parent.readBytes(a0, a1, a2); }
    @Override public ByteBuf skipBytes(int a0) { if (parent == null) return super.skipBytes(a0); parent.skipBytes(a0); return this; }
    @Override public ByteBuf writeBoolean(boolean a0) { if (parent == null) return super.writeBoolean(a0); parent.writeBoolean(a0); return this; }
    @Override public ByteBuf writeByte(int a0) { if (parent == null) return super.writeByte(a0); parent.writeByte(a0); return this; }
    @Override public ByteBuf writeShort(int a0) { if (parent == null) return super.writeShort(a0); parent.writeShort(a0); return this; }
    @Override public ByteBuf writeShortLE(int a0) { if (parent == null) return super.writeShortLE(a0); parent.writeShortLE(a0); return this; }
    @Override public ByteBuf writeMedium(int a0) { if (parent == null) return super.writeMedium(a0); parent.writeMedium(a0); return this; }
    @Override public ByteBuf writeMediumLE(int a0) { if (parent == null) return super.writeMediumLE(a0); parent.writeMediumLE(a0); return this; }
    @Override public ByteBuf writeInt(int a0) { if (parent == null) return super.writeInt(a0); parent.writeInt(a0); return this; }
    @Override public ByteBuf writeIntLE(int a0) { if (parent == null) return super.writeIntLE(a0); parent.writeIntLE(a0); return this; }
    @Override public ByteBuf writeLong(long a0) { if (parent == null) return super.writeLong(a0); parent.writeLong(a0); return this; }
    @Override public ByteBuf writeLongLE(long a0) { if (parent == null) return super.writeLongLE(a0); parent.writeLongLE(a0); return this; }
    @Override public ByteBuf writeChar(int a0) { if (parent == null) return super.writeChar(a0); parent.writeChar(a0); return this; }
    @Override public ByteBuf writeFloat(float a0) { if (parent == null) return super.writeFloat(a0); parent.writeFloat(a0); return this; }
    @Override public ByteBuf writeDouble(double a0) { if (parent == null) return super.writeDouble(a0); parent.writeDouble(a0); return this; }
    @Override public ByteBuf writeBytes(ByteBuf a0) { if (parent == null) return super.writeBytes(a0); parent.writeBytes(a0); return this; }
    @Override public ByteBuf writeBytes(ByteBuf a0, int a1) { if (parent == null) return super.writeBytes(a0, a1); parent.writeBytes(a0, a1); return this; }
    @Override public ByteBuf writeBytes(ByteBuf a0, int a1, int a2) { if (parent == null) return super.writeBytes(a0, a1, a2); parent.writeBytes(a0, a1, a2); return this; }
    @Override public ByteBuf writeBytes(byte[] a0) { if (parent == null) return super.writeBytes(a0); parent.writeBytes(a0); return this; }
    @Override public ByteBuf writeBytes(byte[] a0, int a1, int a2) { if (parent == null) return super.writeBytes(a0, a1, a2); parent.writeBytes(a0, a1, a2); return this; }
    @Override public ByteBuf writeBytes(java.nio.ByteBuffer a0) { if (parent == null) return super.writeBytes(a0); parent.writeBytes(a0); return this; }
    @Override public int writeBytes(java.io.InputStream a0, int a1) throws java.io.IOException { return parent == null ? super.writeBytes(a0, a1) : parent.writeBytes(a0, a1); }
    @Override public int writeBytes(java.nio.channels.ScatteringByteChannel a0, int a1) throws java.io.IOException { return parent == null ? super.writeBytes(a0, a1) : parent.writeBytes(a0, a1); }
    @Override public int writeBytes(java.nio.channels.FileChannel a0, long a1, int a2) throws java.io.IOException { return parent == null ? super.writeBytes(a0, a1, a2) : parent.writeBytes(a0, a1, a2); }
    @Override public ByteBuf writeZero(int a0) { if (parent == null) return super.writeZero(a0); parent.writeZero(a0); return this; }
    @Override public int writeCharSequence(CharSequence a0, java.nio.charset.Charset a1) { return parent == null ? super.writeCharSequence(a0, a1) : parent.writeCharSequence(a0, a1); }

    /** writeVarInt(int) */
    public FriendlyByteBuf m_130130_(int value) {
        while ((value & -128) != 0) {
            writeByte(value & 127 | 128);
            value >>>= 7;
        }
        writeByte(value);
        return this;
    }

    /** readVarInt() */
    public int m_130242_() {
        int value = 0;
        int shift = 0;
        byte b;
        do {
            b = readByte();
            value |= (b & 127) << shift;
            shift += 7;
            if (shift > 35) throw new RuntimeException("VarInt too big");
        } while ((b & 128) == 128);
        return value;
    }

    /** writeVarLong(long) */
    public FriendlyByteBuf m_130103_(long value) {
        while ((value & -128L) != 0L) {
            writeByte((int) (value & 127L) | 128);
            value >>>= 7;
        }
        writeByte((int) value);
        return this;
    }

    /** readVarLong() */
    public long m_130258_() {
        long value = 0L;
        int shift = 0;
        byte b;
        do {
            b = readByte();
            value |= (long) (b & 127) << shift;
            shift += 7;
            if (shift > 70) throw new RuntimeException("VarLong too big");
        } while ((b & 128) == 128);
        return value;
    }

    /** writeUtf(String) */
    public FriendlyByteBuf m_130070_(String s) {
        return m_130072_(s, MAX_STRING_LENGTH);
    }

    /** writeUtf(String, int) */
    public FriendlyByteBuf m_130072_(String s, int maxLength) {
        // Over-long strings throw IllegalArgumentException here, where Minecraft throws netty's
        // EncoderException.
        if (s.length() > maxLength) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > maxLength * 3) throw new IllegalArgumentException("String too big (was " + bytes.length + " bytes encoded, max " + maxLength * 3 + ")");
        m_130130_(bytes.length);
        writeBytes(bytes);
        return this;
    }

    /** readUtf() */
    public String m_130277_() {
        return m_130136_(MAX_STRING_LENGTH);
    }

    /** readUtf(int) */
    public String m_130136_(int maxLength) {
        int length = m_130242_();
        // Bad lengths throw IllegalStateException here, where Minecraft throws netty's
        // DecoderException.
        if (length > maxLength * 3) throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + maxLength * 3 + ")");
        if (length < 0) throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
        String s = toString(readerIndex(), length, StandardCharsets.UTF_8);
        readerIndex(readerIndex() + length);
        if (s.length() > maxLength) throw new IllegalStateException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        return s;
    }

    /** writeByteArray(byte[]) */
    public FriendlyByteBuf m_130087_(byte[] bytes) {
        m_130130_(bytes.length);
        writeBytes(bytes);
        return this;
    }

    /** readByteArray() */
    public byte[] m_130052_() {
        return m_130101_(readableBytes());
    }

    /** readByteArray(int) */
    public byte[] m_130101_(int maxLength) {
        int length = m_130242_();
        // As in readUtf, the size check throws IllegalStateException rather than Minecraft's
        // DecoderException.
        if (length > maxLength) throw new IllegalStateException("ByteArray with size " + length + " is bigger than allowed " + maxLength);
        byte[] bytes = new byte[length];
        readBytes(bytes);
        return bytes;
    }

    /** writeVarIntArray(int[]) */
    public FriendlyByteBuf m_130089_(int[] values) {
        m_130130_(values.length);
        for (int v : values) m_130130_(v);
        return this;
    }

    /** readVarIntArray() */
    public int[] m_130100_() {
        return m_130116_(readableBytes());
    }

    /** readVarIntArray(int) */
    public int[] m_130116_(int maxLength) {
        int length = m_130242_();
        // Throws IllegalStateException where Minecraft throws DecoderException.
        if (length > maxLength) throw new IllegalStateException("VarIntArray with size " + length + " is bigger than allowed " + maxLength);
        int[] values = new int[length];
        for (int i = 0; i < length; i++) values[i] = m_130242_();
        return values;
    }

    /** writeUUID(UUID) */
    public FriendlyByteBuf m_130077_(UUID id) {
        writeLong(id.getMostSignificantBits());
        writeLong(id.getLeastSignificantBits());
        return this;
    }

    /** readUUID() */
    public UUID m_130259_() {
        return new UUID(readLong(), readLong());
    }

    /** writeBlockPos(BlockPos) */
    public FriendlyByteBuf m_130064_(BlockPos pos) {
        writeLong(pos.m_121878_());
        return this;
    }

    /** readBlockPos() */
    public BlockPos m_130135_() {
        return BlockPos.m_122022_(readLong());
    }

    /** writeEnum(Enum) */
    public FriendlyByteBuf m_130068_(Enum<?> value) {
        return m_130130_(value.ordinal());
    }

    /** readEnum(Class) */
    public <T extends Enum<T>> T m_130066_(Class<T> type) {
        return type.getEnumConstants()[m_130242_()];
    }

    /** writeResourceLocation(ResourceLocation) */
    public FriendlyByteBuf m_130085_(ResourceLocation id) {
        return m_130070_(id.toString());
    }

    /** readResourceLocation() */
    public ResourceLocation m_130281_() {
        return new ResourceLocation(m_130136_(MAX_STRING_LENGTH));
    }

    /** writeNbt(CompoundTag): a null tag is written as the end tag */
    public FriendlyByteBuf m_130079_(CompoundTag tag) {
        if (tag == null) {
            writeByte(0);
            return this;
        }
        try {
            NbtIo.m_128941_(tag, new ByteBufOutputStream(this));
        } catch (IOException e) {
            // Minecraft wraps this failure in netty's EncoderException instead.
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    /** readNbt() */
    public CompoundTag m_130260_() {
        // No size limit is applied here, whereas Minecraft's readNbt() caps a received tag at
        // 2097152 bytes and fails beyond that.
        int start = readerIndex();
        if (readByte() == 0) return null;
        readerIndex(start);
        try {
            return NbtIo.m_128928_(new ByteBufInputStream(this));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** writeItem(ItemStack) */
    public FriendlyByteBuf m_130055_(ItemStack stack) {
        return writeItemStack(stack, true);
    }

    /** Forge: writeItemStack(ItemStack, boolean): present flag, item id, count, tag */
    public FriendlyByteBuf writeItemStack(ItemStack stack, boolean limitedTag) {
        if (stack.m_41619_()) {
            writeBoolean(false);
            return this;
        }
        writeBoolean(true);
        m_130130_(BuiltInRegistries.f_257033_.m_7447_(stack.m_41720_()));
        writeByte(stack.m_41613_());
        m_130079_(stack.m_41783_());
        return this;
    }

    /** readItem() */
    public ItemStack m_130267_() {
        if (!readBoolean()) return ItemStack.f_41583_;
        Item item = BuiltInRegistries.f_257033_.m_7942_(m_130242_());
        ItemStack stack = new ItemStack(item, readByte());
        // The received tag is set on the stack directly, whereas Forge passes it through the
        // item's share-tag reader.
        stack.m_41751_(m_130260_());
        return stack;
    }

    /** writeVector3f(Vector3f) */
    public void m_269582_(Vector3f v) {
        writeFloat(v.x());
        writeFloat(v.y());
        writeFloat(v.z());
    }

    /** readVector3f() */
    public Vector3f m_269394_() {
        return new Vector3f(readFloat(), readFloat(), readFloat());
    }

    /** writeQuaternion(Quaternionf) */
    public void m_269101_(Quaternionf q) {
        writeFloat(q.x);
        writeFloat(q.y);
        writeFloat(q.z);
        writeFloat(q.w);
    }

    /** readQuaternion() */
    public Quaternionf m_269131_() {
        return new Quaternionf(readFloat(), readFloat(), readFloat(), readFloat());
    }
}
