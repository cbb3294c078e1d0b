// Stand-in for Forge's Tags: the forge: item tags the project names.
package net.minecraftforge.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

public class Tags {
    public static class Items {
        public static final TagKey<Item> DYES = ItemTags.create(new ResourceLocation("forge", "dyes"));
    }
}
