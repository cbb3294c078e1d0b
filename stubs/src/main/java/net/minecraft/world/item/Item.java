// Stand-in for Minecraft's Item: a kind of item, with its stack size and rarity.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;

public class Item implements ItemLike {
    /** BY_BLOCK */
    public static final Map<Block, Item> f_41373_ = new HashMap<>();

    private final int maxStackSize;
    private final Rarity rarity;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.rarity = properties.rarity;
    }

    public static Item byBlock(Block block) {
        return f_41373_.getOrDefault(block, Items.f_41852_);
    }

    @Override
    public Item m_5456_() {
        return this;
    }

    /** getMaxStackSize() */
    public int m_41459_() {
        return maxStackSize;
    }

    /** getRarity(ItemStack) */
    public Rarity m_41460_(ItemStack stack) {
        return rarity;
    }

    /** getDefaultInstance() */
    public ItemStack m_7968_() {
        return new ItemStack(this);
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.f_257033_.m_7981_(this));
    }

    public static class Properties {
        int maxStackSize = 64;
        Rarity rarity = Rarity.COMMON;

        /** stacksTo(int) */
        public Properties m_41487_(int size) {
            this.maxStackSize = size;
            return this;
        }

        /** rarity(Rarity) */
        public Properties m_41497_(Rarity rarity) {
            this.rarity = rarity;
            return this;
        }
    }
}
