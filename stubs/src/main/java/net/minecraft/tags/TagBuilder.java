// Stand-in for Minecraft's TagBuilder: the entries (element ids and #tag ids) a generated tag file lists.
package net.minecraft.tags;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

public class TagBuilder {
    private final List<String> entries = new ArrayList<>();

    /** create() */
    public static TagBuilder m_215899_() {
        return new TagBuilder();
    }

    /** addElement(ResourceLocation) */
    public TagBuilder m_215900_(ResourceLocation id) {
        entries.add(id.toString());
        return this;
    }

    /** addTag(ResourceLocation) */
    public TagBuilder m_215907_(ResourceLocation id) {
        entries.add("#" + id);
        return this;
    }

    /** The entries in the order they were added. */
    public List<String> entries() {
        return List.copyOf(entries);
    }
}
