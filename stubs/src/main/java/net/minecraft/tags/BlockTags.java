// Stand-in for Minecraft's BlockTags: keys of the vanilla block tags the project names, and Forge's create().
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    /** BANNERS */
    public static final TagKey<Block> f_13028_ = bind("banners");
    /** GOLD_ORES */
    public static final TagKey<Block> f_13029_ = bind("gold_ores");
    /** FENCES */
    public static final TagKey<Block> f_13039_ = bind("fences");
    /** FLOWERS */
    public static final TagKey<Block> f_13041_ = bind("flowers");
    /** SAND */
    public static final TagKey<Block> f_13047_ = bind("sand");
    /** FIRE */
    public static final TagKey<Block> f_13076_ = bind("fire");
    /** CLIMBABLE */
    public static final TagKey<Block> f_13082_ = bind("climbable");
    /** CAMPFIRES */
    public static final TagKey<Block> f_13087_ = bind("campfires");
    /** BASE_STONE_OVERWORLD */
    public static final TagKey<Block> f_144266_ = bind("base_stone_overworld");
    /** BASE_STONE_NETHER */
    public static final TagKey<Block> f_144267_ = bind("base_stone_nether");
    /** DIRT */
    public static final TagKey<Block> f_144274_ = bind("dirt");
    /** MINEABLE_WITH_PICKAXE */
    public static final TagKey<Block> f_144282_ = bind("mineable/pickaxe");

    private BlockTags() {
    }

    private static TagKey<Block> bind(String name) {
        return TagKey.m_203882_(Registries.f_256747_, new ResourceLocation(name));
    }

    public static TagKey<Block> create(ResourceLocation name) {
        return TagKey.m_203882_(Registries.f_256747_, name);
    }
}
