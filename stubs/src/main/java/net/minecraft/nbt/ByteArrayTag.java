// Stand-in for Minecraft's ByteArrayTag: a byte array value.
package net.minecraft.nbt;

import java.util.Arrays;

/**
 * Has no list view, unlike Minecraft's ByteArrayTag, which lists ByteTag elements.
 */
public class ByteArrayTag implements Tag {
    final byte[] value;

    public ByteArrayTag(byte[] value) {
        this.value = value;
    }

    @Override
    public byte m_7060_() {
        return TAG_BYTE_ARRAY;
    }

    @Override
    public ByteArrayTag m_6426_() {
        return new ByteArrayTag(value.clone());
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("[B;");
        for (int i = 0; i < value.length; i++) b.append(i == 0 ? "" : ",").append(value[i]).append("B");
        return b.append(']').toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ByteArrayTag t && Arrays.equals(value, t.value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(value);
    }
}
