package com.fendevio.appliedGreg.items;

import appeng.api.stacks.AEKeyType;
import appeng.api.storage.StorageCells;
import appeng.api.storage.cells.CellState;
import appeng.api.storage.cells.IBasicCellItem;
import appeng.api.storage.cells.StorageCell;
import appeng.core.definitions.ItemDefinition;

import com.fendevio.appliedGreg.api.EUEnergyKeyType;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * An ME storage cell for EU only, built like AE's basic cells: a cell component in a housing, with
 * an idle power drain and a size in kilobytes.
 */
public class EUEnergyStorageCell extends Item implements IBasicCellItem {
    private final ItemDefinition<?> component;
    private final Item housing;
    private final double idleDrain;
    private final int kilobytes;

    public EUEnergyStorageCell(Item.Properties properties, ItemDefinition<?> component, Item housing, double idleDrain, int kilobytes) {
        super(properties);
        this.component = component;
        this.housing = housing;
        this.idleDrain = idleDrain;
        this.kilobytes = kilobytes;
    }

    @Override
    public AEKeyType getKeyType() {
        return EUEnergyKeyType.INSTANCE;
    }

    @Override
    public int getBytes(ItemStack cellItem) {
        return kilobytes * 1024;
    }

    /** As AE's basic cells: the one stored type costs 8 bytes per kilobyte of the cell. */
    @Override
    public int getBytesPerType(ItemStack cellItem) {
        return kilobytes * 8;
    }

    /** EU has no variants, so a cell holds one type. */
    @Override
    public int getTotalTypes(ItemStack cellItem) {
        return 1;
    }

    @Override
    public double getIdleDrain() {
        return idleDrain;
    }

    /** Sneak-use on an empty cell takes it apart: the housing stays in the hand, the component goes to the inventory. */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        StorageCell inv = StorageCells.getCellInventory(stack, null);
        if (!player.m_6144_() || inv == null || inv.getStatus() != CellState.EMPTY) return InteractionResultHolder.m_19098_(stack);
        if (!level.m_5776_()) {
            ItemStack part = new ItemStack(component);
            if (!player.m_150109_().m_36054_(part)) player.m_36176_(part, false);
        }
        return InteractionResultHolder.m_19092_(new ItemStack(housing), level.m_5776_());
    }
}
