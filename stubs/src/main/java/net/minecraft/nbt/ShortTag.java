// Stand-in for Minecraft's ShortTag: a short value.
package net.minecraft.nbt;

public class ShortTag extends NumericTag {
    final short value;

    /**
     * There is no valueOf in this stub, only this constructor; Minecraft's ShortTag is made
     * through valueOf, which reuses shared tags for values from -128 to 1024.
     */
    ShortTag(short value) {
        this.value = value;
    }

    @Override
    Number num() {
        return value;
    }

    @Override
    public byte m_7060_() {
        return TAG_SHORT;
    }

    @Override
    public ShortTag m_6426_() {
        return this;
    }

    @Override
    public String toString() {
        return value + "s";
    }
}
