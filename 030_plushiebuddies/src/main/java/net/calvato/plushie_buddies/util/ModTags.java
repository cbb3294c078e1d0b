/*
 * Holds block tag keys in the plushie_buddies namespace; which blocks carry plushie_block comes
 * from tag data, not from this code.
 */
package net.calvato.plushie_buddies.util;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public class ModTags {
    public static class Blocks {
        public static final TagKey<Block> PLUSHIE_BLOCK = tag("plushie_block");

        private static TagKey<Block> tag(String name) {
            return BlockTags.create(new ResourceLocation("plushie_buddies", name));
        }
    }
}
