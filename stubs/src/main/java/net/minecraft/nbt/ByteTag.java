// Stand-in for Minecraft's ByteTag: a byte value.
package net.minecraft.nbt;

/**
 * Lacks Minecraft's valueOf factory and its cache.
 */
public class ByteTag extends NumericTag {
    final byte value;

    ByteTag(byte value) {
        this.value = value;
    }

    @Override
    Number num() {
        return value;
    }

    @Override
    public byte m_7060_() {
        return TAG_BYTE;
    }

    @Override
    public ByteTag m_6426_() {
        return this;
    }

    @Override
    public String toString() {
        return value + "b";
    }
}
