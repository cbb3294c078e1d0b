// Stand-in for Minecraft's EndTag: the empty NBT value.
package net.minecraft.nbt;

public final class EndTag implements Tag {
    /** INSTANCE */
    public static final EndTag f_128534_ = new EndTag();

    private EndTag() {
    }

    @Override
    public byte m_7060_() {
        return TAG_END;
    }

    @Override
    public EndTag m_6426_() {
        return this;
    }

    @Override
    public String toString() {
        return "END";
    }
}
