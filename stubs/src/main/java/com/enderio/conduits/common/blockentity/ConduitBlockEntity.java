// Stand-in for Ender IO's ConduitBlockEntity: a conduit bundle holding the energy conduit's node, Forge Energy (up to
// 1000 FE, taken and given through ForgeCapabilities.ENERGY). Saved as "energy" and "nodes", the node types its data
// names; when that data names a node the bundle does not hold (any but "enderio:energy"), every capability query
// throws IllegalStateException("no node matching original type"), as Ender IO's conduits do.
package com.enderio.conduits.common.blockentity;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.EnergyStorage;

public class ConduitBlockEntity extends BlockEntity {
    private static final String ENERGY_NODE = "enderio:energy";
    private final EnergyStorage energy = new EnergyStorage(1000);
    private final List<String> nodes = new ArrayList<>(List.of(ENERGY_NODE));

    public ConduitBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        for (String node : nodes) if (!ENERGY_NODE.equals(node)) throw new IllegalStateException("no node matching original type");
        if (cap == ForgeCapabilities.ENERGY) return LazyOptional.of(() -> energy).cast();
        return super.getCapability(cap, side);
    }

    @Override
    public void load(CompoundTag tag) {
        super.load(tag);
        if (tag.m_128441_("energy")) energy.deserializeNBT(IntTag.m_128679_(tag.m_128451_("energy")));
        if (tag.m_128425_("nodes", Tag.TAG_LIST)) {
            nodes.clear();
            ListTag list = tag.m_128437_("nodes", Tag.TAG_STRING);
            for (int i = 0; i < list.size(); i++) nodes.add(list.m_128778_(i));
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag) {
        super.saveAdditional(tag);
        tag.m_128365_("energy", energy.serializeNBT());
        ListTag list = new ListTag();
        for (String node : nodes) list.add(StringTag.m_129297_(node));
        tag.m_128365_("nodes", list);
    }
}
