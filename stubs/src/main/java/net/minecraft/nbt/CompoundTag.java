// Stand-in for Minecraft's CompoundTag: a name -> tag map; getters give 0, "", false or a new empty tag when the key is missing or holds another type.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * This stub lacks several of Minecraft's CompoundTag members, such as putShort, getShort, merge
 * and writing to a DataOutput.
 */
public class CompoundTag implements Tag {
    private static final Pattern SIMPLE_KEY = Pattern.compile("[A-Za-z0-9._+-]+");
    final Map<String, Tag> tags = new HashMap<>();

    public CompoundTag() {
    }

    @Override
    public byte m_7060_() {
        return TAG_COMPOUND;
    }

    @Override
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.m_6426_()));
        return copy;
    }

    /** getAllKeys */
    public Set<String> m_128431_() {
        return tags.keySet();
    }

    /** isEmpty */
    public boolean m_128456_() {
        return tags.isEmpty();
    }

    /** put: returns the tag it replaced */
    public Tag m_128365_(String key, Tag value) {
        // A null value throws NullPointerException here, unlike Minecraft's CompoundTag, which
        // throws IllegalArgumentException naming the key.
        return tags.put(key, Objects.requireNonNull(value, "Invalid null NBT value"));
    }

    public Tag put(String key, Tag value) {
        return m_128365_(key, value);
    }

    /** putByte */
    public void m_128344_(String key, byte value) {
        tags.put(key, new ByteTag(value));
    }

    /** putInt */
    public void m_128405_(String key, int value) {
        tags.put(key, new IntTag(value));
    }

    public void putInt(String key, int value) {
        m_128405_(key, value);
    }

    /** putLong */
    public void m_128356_(String key, long value) {
        tags.put(key, new LongTag(value));
    }

    public void putLong(String key, long value) {
        m_128356_(key, value);
    }

    /** putFloat */
    public void m_128350_(String key, float value) {
        tags.put(key, new FloatTag(value));
    }

    /** putDouble */
    public void m_128347_(String key, double value) {
        tags.put(key, new DoubleTag(value));
    }

    public void putDouble(String key, double value) {
        m_128347_(key, value);
    }

    /** putString */
    public void m_128359_(String key, String value) {
        tags.put(key, new StringTag(value));
    }

    public void putString(String key, String value) {
        m_128359_(key, value);
    }

    /** putBoolean: stored as a byte 1 or 0 */
    public void m_128379_(String key, boolean value) {
        m_128344_(key, (byte) (value ? 1 : 0));
    }

    public void putBoolean(String key, boolean value) {
        m_128379_(key, value);
    }

    /** putByteArray */
    public void m_128382_(String key, byte[] value) {
        tags.put(key, new ByteArrayTag(value));
    }

    /** putIntArray */
    public void m_128385_(String key, int[] value) {
        tags.put(key, new IntArrayTag(value));
    }

    /** putLongArray */
    public void m_128388_(String key, long[] value) {
        tags.put(key, new LongArrayTag(value));
    }

    /** putUUID: four ints, most significant first */
    public void m_128362_(String key, UUID id) {
        long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
        m_128385_(key, new int[] {(int) (m >> 32), (int) m, (int) (l >> 32), (int) l});
    }

    public void putUUID(String key, UUID id) {
        m_128362_(key, id);
    }

    /** hasUUID */
    public boolean m_128403_(String key) {
        return tags.get(key) instanceof IntArrayTag t && t.value.length == 4;
    }

    public boolean hasUUID(String key) {
        return m_128403_(key);
    }

    /** getUUID: throws IllegalArgumentException unless the key holds four ints */
    public UUID m_128342_(String key) {
        if (!m_128403_(key)) throw new IllegalArgumentException("Expected UUID-Tag to be an int array of length 4: " + key);
        int[] a = ((IntArrayTag) tags.get(key)).value;
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    public UUID getUUID(String key) {
        return m_128342_(key);
    }

    /** contains */
    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    public boolean contains(String key) {
        return m_128441_(key);
    }

    /** contains(key, type): type 99 matches any number */
    public boolean m_128425_(String key, int type) {
        Tag t = tags.get(key);
        int id = t == null ? TAG_END : t.m_7060_();
        return id == type || type == TAG_ANY_NUMERIC && id >= TAG_BYTE && id <= TAG_DOUBLE;
    }

    public boolean contains(String key, int type) {
        return m_128425_(key, type);
    }

    /** remove */
    public void m_128473_(String key) {
        tags.remove(key);
    }

    private NumericTag num(String key) {
        return tags.get(key) instanceof NumericTag n ? n : null;
    }

    /** getByte */
    public byte m_128445_(String key) {
        NumericTag n = num(key);
        return n == null ? 0 : (byte) n.asLong();
    }

    /** getInt */
    public int m_128451_(String key) {
        NumericTag n = num(key);
        return n == null ? 0 : (int) n.asLong();
    }

    public int getInt(String key) {
        return m_128451_(key);
    }

    /** getLong */
    public long m_128454_(String key) {
        NumericTag n = num(key);
        return n == null ? 0 : n.asLong();
    }

    public long getLong(String key) {
        return m_128454_(key);
    }

    /** getFloat */
    public float m_128457_(String key) {
        NumericTag n = num(key);
        return n == null ? 0 : n.num().floatValue();
    }

    /** getDouble */
    public double m_128459_(String key) {
        NumericTag n = num(key);
        return n == null ? 0 : n.num().doubleValue();
    }

    public double getDouble(String key) {
        return m_128459_(key);
    }

    /** getBoolean: a non-zero byte */
    public boolean m_128471_(String key) {
        return m_128445_(key) != 0;
    }

    public boolean getBoolean(String key) {
        return m_128471_(key);
    }

    /** getString */
    public String m_128461_(String key) {
        return tags.get(key) instanceof StringTag t ? t.value : "";
    }

    public String getString(String key) {
        return m_128461_(key);
    }

    /** getByteArray */
    public byte[] m_128463_(String key) {
        return tags.get(key) instanceof ByteArrayTag t ? t.value : new byte[0];
    }

    /** getIntArray */
    public int[] m_128465_(String key) {
        return tags.get(key) instanceof IntArrayTag t ? t.value : new int[0];
    }

    /** getLongArray */
    public long[] m_128467_(String key) {
        return tags.get(key) instanceof LongArrayTag t ? t.value : new long[0];
    }

    public long[] getLongArray(String key) {
        return m_128467_(key);
    }

    /** get: the stored tag, or null */
    public Tag m_128423_(String key) {
        return tags.get(key);
    }

    /** getCompound: the stored compound itself, or a new empty one (not stored) */
    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag t ? t : new CompoundTag();
    }

    public CompoundTag getCompound(String key) {
        return m_128469_(key);
    }

    /** getList: the stored list when empty or of the given element type, else a new empty one */
    public ListTag m_128437_(String key, int type) {
        return tags.get(key) instanceof ListTag t && (t.isEmpty() || t.type == type) ? t : new ListTag();
    }

    public ListTag getList(String key, int type) {
        return m_128437_(key, type);
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("{");
        for (String k : new TreeSet<>(tags.keySet())) {
            if (b.length() > 1) b.append(',');
            b.append(SIMPLE_KEY.matcher(k).matches() ? k : StringTag.quote(k)).append(':').append(tags.get(k));
        }
        return b.append('}').toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag t && tags.equals(t.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }
}
