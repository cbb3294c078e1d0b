/*
 * A container block entity whose slot count is fixed at construction (9 by default) and which
 * picks a chest menu to match. 9 and 18 slots get a one-row and a two-row menu, while 27 and any
 * other count each use their own factory. Items are written together with the slot count, and on
 * load they are read back into a freshly sized list.
 */
package com.eltavia.blockentity;

import com.eltavia.registry.EltaViaBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Block entity for the ship chest hatch.
 *
 * <p>Supports 9, 18 or 27 container slots (controlled by {@link #slotCount}).
 * Slot count is persisted in the {@code SlotCount} NBT key.
 *
 * <p>Items are stored via {@link ContainerHelper}.
 */
public class ShipChestHatchBlockEntity extends RandomizableContainerBlockEntity {

    /**
     * Replaced wholesale on load and through m_6520_, so other code should not cache this list.
     */
    private NonNullList<ItemStack> items;

    /** 9, 18, or 27 slots. */
    private final int slotCount;

    // ── Constructors ──────────────────────────────────────────────────────────

    public ShipChestHatchBlockEntity(BlockPos pos, BlockState state, int slotCount) {
        super(EltaViaBlockEntities.SHIP_CHEST_HATCH.get(), pos, state);
        this.slotCount = slotCount;
        this.items     = NonNullList.m_122780_(slotCount, ItemStack.f_41583_);
    }

    public ShipChestHatchBlockEntity(BlockPos pos, BlockState state) {
        this(pos, state, 9);
    }

    // ── RandomizableContainerBlockEntity ───────────────────────────────────────

    @Override protected NonNullList<ItemStack> m_7086_() { return items; }
    @Override protected void m_6520_(NonNullList<ItemStack> newItems) { this.items = newItems; }

    /**
     * Reports slotCount, the value fixed at construction.
     */
    @Override public int m_6643_() { return slotCount; }

    @Override
    protected Component m_6820_() {
        return Component.m_237115_("container.eltavia.ship_chest_hatch");
    }

    // ── AbstractContainerMenu (server) ────────────────────────────────────────

    @Override
    protected AbstractContainerMenu m_6555_(int id, Inventory inv) {
        // For 9 and 18 slots the last argument is the row count, 1 and 2. Any count other than 9,
        // 18 or 27 falls through to the default.
        return switch (slotCount) {
            case 9  -> new ChestMenu(MenuType.f_39957_, id, inv, this, 1);
            case 18 -> new ChestMenu(MenuType.f_39958_, id, inv, this, 2);
            case 27 -> ChestMenu.m_39237_(id, inv, this);
            default -> ChestMenu.m_39246_(id, inv, this); // 54-slot fallback
        };
    }

    // ── NBT persistence ───────────────────────────────────────────────────────

    @Override
    public void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        ContainerHelper.m_18973_(tag, items);
        // SlotCount is written after the items; the reader checks for it and uses 9 when it is
        // absent.
        tag.m_128405_("SlotCount", slotCount);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        int sc    = tag.m_128441_("SlotCount") ? tag.m_128451_("SlotCount") : 9;
        // A fresh list of the stored size is built before reading, so slots missing from the tag
        // keep the fill value instead of old stacks.
        this.items = NonNullList.m_122780_(sc, ItemStack.f_41583_);
        ContainerHelper.m_18980_(tag, this.items);
    }

}
