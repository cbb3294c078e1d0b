// Stand-in for Minecraft's IntTag: an int value.
package net.minecraft.nbt;

public class IntTag extends NumericTag {
    final int value;

    IntTag(int value) {
        this.value = value;
    }

    /** valueOf */
    public static IntTag m_128679_(int value) {
        // Always new; Minecraft caches tags for small values.
        return new IntTag(value);
    }

    @Override
    Number num() {
        return value;
    }

    @Override
    public byte m_7060_() {
        return TAG_INT;
    }

    @Override
    public IntTag m_6426_() {
        return this;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
