// Stand-in for Minecraft's NumericTag: a number tag, readable as any primitive (floating values floor to integers).
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    abstract Number num();

    long asLong() {
        Number n = num();
        return n instanceof Double || n instanceof Float ? (long) Math.floor(n.doubleValue()) : n.longValue();
    }

    /** getAsLong */
    public long m_7046_() {
        return asLong();
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && num().equals(((NumericTag) o).num());
    }

    @Override
    public int hashCode() {
        return num().hashCode();
    }
}
