// Stand-in for Minecraft's BlockState: one state of a block.
package net.minecraft.world.level.block.state;

import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockState extends BlockBehaviour.BlockStateBase {
    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        super(owner, values);
    }

    @Override
    protected BlockState m_7160_() {
        return this;
    }

    /** Forge's IForgeBlockState.getCloneItemStack: the pick-block stack, one of the block's item. */
    public net.minecraft.world.item.ItemStack getCloneItemStack(net.minecraft.world.phys.HitResult target, net.minecraft.world.level.BlockGetter level,
            net.minecraft.core.BlockPos pos, net.minecraft.world.entity.player.Player player) {
        // Blocks' own clone-stack overrides are bypassed: the stack always comes from the block's
        // item, whereas Forge's default asks the block.
        return new net.minecraft.world.item.ItemStack(m_60734_().m_5456_());
    }

    /** this state as NBT: {Name, Properties} */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public CompoundTag toTag() {
        // The real BlockState has no such method; NbtUtils.writeBlockState writes the same Name
        // and Properties layout.
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", String.valueOf(BuiltInRegistries.f_256975_.m_7981_(m_60734_())));
        if (!m_61148_().isEmpty()) {
            CompoundTag props = new CompoundTag();
            m_61148_().forEach((p, v) -> props.m_128359_(p.m_61708_(), ((Property) p).m_6940_((Comparable) v)));
            tag.m_128365_("Properties", props);
        }
        return tag;
    }

    /** the state an NBT tag names (air when the block is unknown; unknown property values keep the default) */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static BlockState fromTag(Function<ResourceLocation, Block> blocks, CompoundTag tag) {
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("Name"));
        Block block = id == null ? null : blocks.apply(id);
        if (block == null) return Blocks.f_50016_.m_49966_();
        BlockState state = block.m_49966_();
        CompoundTag props = tag.m_128469_("Properties");
        for (String key : props.m_128431_()) {
            Property p = block.m_49965_().m_61081_(key);
            if (p == null) continue;
            Optional<Comparable> v = p.m_6215_(props.m_128461_(key));
            if (v.isPresent()) state = state.m_61124_(p, v.get());
        }
        return state;
    }
}
