// Stand-in for Minecraft's FloatTag: a float value.
package net.minecraft.nbt;

public class FloatTag extends NumericTag {
    final float value;

    FloatTag(float value) {
        this.value = value;
    }

    /** valueOf(float) */
    public static FloatTag m_128566_(float value) {
        // Always new; Minecraft's valueOf reuses a cached zero tag.
        return new FloatTag(value);
    }

    @Override
    Number num() {
        return value;
    }

    @Override
    public byte m_7060_() {
        return TAG_FLOAT;
    }

    @Override
    public FloatTag m_6426_() {
        return this;
    }

    @Override
    public String toString() {
        return value + "f";
    }
}
