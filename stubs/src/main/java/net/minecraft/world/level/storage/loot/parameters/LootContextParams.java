// Stand-in for Minecraft's LootContextParams: the vanilla loot parameters.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

public class LootContextParams {
    /** ORIGIN */
    public static final LootContextParam<Vec3> f_81460_ = create("origin");
    /** TOOL */
    public static final LootContextParam<ItemStack> f_81463_ = create("tool");
    /** BLOCK_ENTITY */
    public static final LootContextParam<BlockEntity> f_81462_ = create("block_entity");

    /**
     * Second fields for the same keys; Minecraft's class holds each key under one field only.
     */
    public static final LootContextParam<Vec3> ORIGIN = f_81460_;
    public static final LootContextParam<ItemStack> TOOL = f_81463_;
    public static final LootContextParam<BlockEntity> BLOCK_ENTITY = f_81462_;

    private static <T> LootContextParam<T> create(String id) {
        return new LootContextParam<>(new ResourceLocation(id));
    }
}
