package net.calvato.plushie_buddies.block.entity.blockentity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.calvato.plushie_buddies.block.container.WorkbenchContainer;
import net.calvato.plushie_buddies.block.entity.ModBlockEntities;

import org.jetbrains.annotations.Nullable;

/**
 * Sits in the lower half of the workbench and opens its menu. The menu keeps the four inputs in
 * its own container and hands them back to the player when it closes, so this entity stores no
 * items.
 */
public class WorkbenchBlockEntity extends BlockEntity implements MenuProvider {

    public WorkbenchBlockEntity(BlockPos pPos, BlockState pBlockState) {
        super(ModBlockEntities.WORKBENCH.get(), pPos, pBlockState);
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_("block.plushie_buddies.workbench");
    }

    // Die Menü-Position ist die untere Hälfte, an der dieses Entity steht.
    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int pContainerId, Inventory pPlayerInventory, Player pPlayer) {
        return new WorkbenchContainer(pContainerId, pPlayerInventory, ContainerLevelAccess.m_39289_(this.f_58857_, this.f_58858_));
    }

    /**
     * Runs every server tick of the lower half. The workbench does no work over time.
     */
    public void tick() {
    }

    /**
     * Runs when the lower half is removed. Nothing is stored here, so nothing drops; inputs left
     * in an open menu go back to the player when that menu closes.
     */
    public void drops() {
    }
}
