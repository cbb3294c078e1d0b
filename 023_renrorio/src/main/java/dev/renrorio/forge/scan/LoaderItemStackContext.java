/*
 * Exposes an item stack to the engine's item context, returning the id passed in by the caller and
 * reading count, emptiness and tag values from the stack on each call. Every tag lookup goes
 * through tagOrNull, so a stack without a tag makes hasTag false and the typed getters return
 * their fallback.
 */
package dev.renrorio.forge.scan;

import dev.renrorio.api.ItemStackContext;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Forge-side {@link ItemStackContext} backed by a live {@link ItemStack}
 * and its already resolved item id.
 */
public final class LoaderItemStackContext implements ItemStackContext {

    private final ItemStack stack;
    private final String itemId;

    /**
     * The id is stored as given and never checked against the stack, so the caller must keep the
     * two consistent.
     */
    public LoaderItemStackContext(ItemStack stack, String itemId) {
        this.stack = stack;
        this.itemId = itemId;
    }

    @Override public String itemId() { return itemId; }
    @Override public int count() { return stack.m_41613_(); }
    @Override public boolean isEmpty() { return stack.m_41619_(); }
    @Override public boolean hasTag(String key) {
        CompoundTag tag = tagOrNull();
        return tag != null && tag.m_128441_(key);
    }
    // Tag type 99 matches any numeric tag, 8 is a string tag.
    @Override public int intTag(String key, int fallback) {
        CompoundTag tag = tagOrNull();
        // A key that holds a string fails the numeric type check, so the fallback is returned
        // rather than any parsed value.
        return tag != null && tag.m_128425_(key, 99) ? tag.m_128451_(key) : fallback;
    }
    @Override public String stringTag(String key, String fallback) {
        CompoundTag tag = tagOrNull();
        return tag != null && tag.m_128425_(key, 8) ? tag.m_128461_(key) : fallback;
    }
    @Override public boolean boolTag(String key, boolean fallback) {
        CompoundTag tag = tagOrNull();
        // Booleans use the same numeric check, so a value stored as a string yields the fallback.
        return tag != null && tag.m_128425_(key, 99) ? tag.m_128471_(key) : fallback;
    }

    @Nullable
    private CompoundTag tagOrNull() {
        return stack.m_41783_();
    }
}
