// Stand-in for Minecraft's BaseContainerBlockEntity: a block entity that is a container and opens a menu.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BaseContainerBlockEntity extends BlockEntity implements Container, MenuProvider {
    protected BaseContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** getDefaultName() */
    protected abstract Component m_6820_();

    /** createMenu(int, Inventory) */
    protected abstract AbstractContainerMenu m_6555_(int containerId, Inventory inventory);

    @Override
    public Component getDisplayName() {
        // No custom name is kept here; Minecraft shows a set custom name before the default one.
        return m_6820_();
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        // No lock check here; Minecraft gives null for a locked container.
        return m_6555_(containerId, inventory);
    }

    @Override
    public boolean m_6542_(Player player) {
        if (f_58857_ == null || f_58857_.m_7702_(f_58858_) != this) return false;
        double dx = player.m_20185_() - (f_58858_.m_123341_() + 0.5), dy = player.m_20186_() - (f_58858_.m_123342_() + 0.5), dz = player.m_20189_() - (f_58858_.m_123343_() + 0.5);
        return dx * dx + dy * dy + dz * dz <= 64.0;
    }
}
