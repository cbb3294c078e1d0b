// Stand-in for Minecraft's IntArrayTag: a int array value.
package net.minecraft.nbt;

import java.util.Arrays;

/**
 * Has no list view, unlike Minecraft's IntArrayTag, which lists IntTag elements.
 */
public class IntArrayTag implements Tag {
    final int[] value;

    public IntArrayTag(int[] value) {
        this.value = value;
    }

    @Override
    public byte m_7060_() {
        return TAG_INT_ARRAY;
    }

    @Override
    public IntArrayTag m_6426_() {
        return new IntArrayTag(value.clone());
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("[I;");
        for (int i = 0; i < value.length; i++) b.append(i == 0 ? "" : ",").append(value[i]);
        return b.append(']').toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IntArrayTag t && Arrays.equals(value, t.value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(value);
    }
}
