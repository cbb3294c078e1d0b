// Stand-in for Minecraft's LongArrayTag: a long array value.
package net.minecraft.nbt;

import java.util.Arrays;

/**
 * Has no list view, unlike Minecraft's LongArrayTag, which lists LongTag elements.
 */
public class LongArrayTag implements Tag {
    final long[] value;

    public LongArrayTag(long[] value) {
        this.value = value;
    }

    @Override
    public byte m_7060_() {
        return TAG_LONG_ARRAY;
    }

    @Override
    public LongArrayTag m_6426_() {
        return new LongArrayTag(value.clone());
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("[L;");
        for (int i = 0; i < value.length; i++) b.append(i == 0 ? "" : ",").append(value[i]).append("L");
        return b.append(']').toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LongArrayTag t && Arrays.equals(value, t.value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(value);
    }
}
