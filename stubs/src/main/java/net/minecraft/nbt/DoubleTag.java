// Stand-in for Minecraft's DoubleTag: a double value.
package net.minecraft.nbt;

public class DoubleTag extends NumericTag {
    final double value;

    DoubleTag(double value) {
        this.value = value;
    }

    /** valueOf */
    public static DoubleTag m_128500_(double value) {
        // Always new; Minecraft's valueOf reuses a cached zero tag.
        return new DoubleTag(value);
    }

    @Override
    Number num() {
        return value;
    }

    @Override
    public byte m_7060_() {
        return TAG_DOUBLE;
    }

    @Override
    public DoubleTag m_6426_() {
        return this;
    }

    @Override
    public String toString() {
        return value + "d";
    }
}
