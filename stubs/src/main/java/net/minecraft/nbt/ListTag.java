// Stand-in for Minecraft's ListTag: a list of tags that all have one type (set by the first element added).
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * This stub lacks Minecraft's getElementType, getShort, getIntArray and getLongArray, so
 * CompoundTag reads the type field directly.
 */
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    byte type;

    public ListTag() {
    }

    @Override
    public byte m_7060_() {
        return TAG_LIST;
    }

    @Override
    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        copy.type = type;
        for (Tag t : list) copy.list.add(t.m_6426_());
        return copy;
    }

    /**
     * An EndTag is accepted here when the list is empty, leaving the type unset, whereas
     * Minecraft's ListTag rejects it with UnsupportedOperationException.
     */
    private void check(Tag tag) {
        if (type == TAG_END) type = tag.m_7060_();
        else if (type != tag.m_7060_())
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.m_7060_() + " to list of " + type);
    }

    @Override
    public Tag get(int i) {
        return list.get(i);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public Tag set(int i, Tag tag) {
        Tag old = list.get(i);
        check(tag);
        list.set(i, tag);
        return old;
    }

    @Override
    public void add(int i, Tag tag) {
        check(tag);
        list.add(i, tag);
    }

    @Override
    public Tag remove(int i) {
        Tag old = list.remove(i);
        if (list.isEmpty()) type = TAG_END;
        return old;
    }

    private Tag at(int i, int id) {
        return i >= 0 && i < list.size() && list.get(i).m_7060_() == id ? list.get(i) : null;
    }

    /** getCompound: the element itself, or a new empty compound */
    public CompoundTag m_128728_(int i) {
        return at(i, TAG_COMPOUND) instanceof CompoundTag t ? t : new CompoundTag();
    }

    public CompoundTag getCompound(int i) {
        return m_128728_(i);
    }

    /** getList */
    public ListTag m_128744_(int i) {
        return at(i, TAG_LIST) instanceof ListTag t ? t : new ListTag();
    }

    /** getInt */
    public int m_128763_(int i) {
        return at(i, TAG_INT) instanceof IntTag t ? t.value : 0;
    }

    /** getDouble */
    public double m_128772_(int i) {
        return at(i, TAG_DOUBLE) instanceof DoubleTag t ? t.value : 0;
    }

    /** getFloat */
    public float m_128775_(int i) {
        return at(i, TAG_FLOAT) instanceof FloatTag t ? t.value : 0;
    }

    /** getString: a string element's text, another element's SNBT, or "" out of range */
    public String m_128778_(int i) {
        if (i < 0 || i >= list.size()) return "";
        Tag t = list.get(i);
        return t.m_7060_() == TAG_STRING ? t.m_7916_() : t.toString();
    }

    public String getString(int i) {
        return m_128778_(i);
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) b.append(i == 0 ? "" : ",").append(list.get(i));
        return b.append(']').toString();
    }
}
