// Stand-in for Lootr's LootrChestBlockEntity: a per-player loot chest; keeps who opened it and whether it is open.
package noobanidus.mods.lootr.block.entities;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import noobanidus.mods.lootr.api.blockentity.ILootBlockEntity;

public class LootrChestBlockEntity extends BlockEntity implements ILootBlockEntity {
    /**
     * Openers and the opened flag are never written to or read from NBT here, unlike Lootr, which
     * saves them.
     */
    private final Set<UUID> openers = new HashSet<>();
    private boolean opened;

    public LootrChestBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public Set<UUID> getOpeners() {
        return openers;
    }

    @Override
    public void setOpened(boolean opened) {
        this.opened = opened;
    }
}
