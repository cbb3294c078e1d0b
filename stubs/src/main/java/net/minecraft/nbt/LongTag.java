// Stand-in for Minecraft's LongTag: a long value.
package net.minecraft.nbt;

public class LongTag extends NumericTag {
    final long value;

    LongTag(long value) {
        this.value = value;
    }

    /** valueOf */
    public static LongTag m_128882_(long value) {
        // Always a new tag here, unlike Minecraft, whose valueOf reuses one shared tag for each
        // value from -128 to 1024, so identity comparisons can differ.
        return new LongTag(value);
    }

    @Override
    Number num() {
        return value;
    }

    @Override
    public byte m_7060_() {
        return TAG_LONG;
    }

    @Override
    public LongTag m_6426_() {
        return this;
    }

    @Override
    public String toString() {
        return value + "L";
    }
}
