package com.eltavia.ship;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/**
 * Tag keys in the eltavia namespace, one for all ship-tier blocks and one per tier 1 to 4; which
 * blocks belong to each comes from tag data.
 */
public class ShipBlockTags {
    public static final TagKey<Block> SHIP_TIER_BLOCKS = BlockTags.create(new ResourceLocation("eltavia", "ship_tier_blocks"));
    public static final TagKey<Block> SHIP_TIER_1 = BlockTags.create(new ResourceLocation("eltavia", "ship_tier_1"));
    public static final TagKey<Block> SHIP_TIER_2 = BlockTags.create(new ResourceLocation("eltavia", "ship_tier_2"));
    public static final TagKey<Block> SHIP_TIER_3 = BlockTags.create(new ResourceLocation("eltavia", "ship_tier_3"));
    public static final TagKey<Block> SHIP_TIER_4 = BlockTags.create(new ResourceLocation("eltavia", "ship_tier_4"));
}
