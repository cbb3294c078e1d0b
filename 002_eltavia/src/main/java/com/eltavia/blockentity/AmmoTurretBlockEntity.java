/*
 * Gives turrets that fire physical ammo a one-slot item inventory that accepts only items the
 * subclass reports as ammo. The inherited turret logic calls hasAmmo and consumeAmmo, which scan
 * the slot and remove one item per shot. The same handler is exposed as the item handler
 * capability on every side, saved and loaded under the "Inventory" tag, and shown through a
 * TurretAmmoMenu.
 */
package com.eltavia.blockentity;

import com.eltavia.gui.TurretAmmoMenu;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;

/**
 * Abstract base for ammo-based turrets.
 *
 * Subclasses must implement:
 *  - {@link #isAmmo(ItemStack)} — whether a given item is valid ammo
 *  - {@link #getTurretType()} — string identifier
 *
 * Adds item inventory (1 slot), ammo consumption on fire, and a {@link MenuProvider}.
 */
public abstract class AmmoTurretBlockEntity extends BaseTurretBlockEntity implements MenuProvider {

    /**
     * isItemValid only limits insertion through the handler; hasAmmo and consumeAmmo check isAmmo
     * again, so a non-ammo stack loaded from NBT is neither counted nor consumed.
     */
    protected final ItemStackHandler inventory = new ItemStackHandler(1) {
        @Override
        public boolean isItemValid(int slot, @Nonnull ItemStack stack) {
            return isAmmo(stack);
        }

        @Override
        protected void onContentsChanged(int slot) {
            // Each slot change calls the outer block entity's m_6596_, not the handler's own,
            // through the qualified this.
            AmmoTurretBlockEntity.this.m_6596_();
        }
    };

    /**
     * Capability wrapper for the handler; invalidateCaps invalidates it and reviveCaps rebuilds
     * it, because an invalidated LazyOptional stays invalid.
     */
    private LazyOptional<IItemHandler> inventoryCap = LazyOptional.of(() -> inventory);

    protected AmmoTurretBlockEntity(BlockEntityType<?> type,
                                     BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Returns true if the given ItemStack is valid ammo for this turret. */
    public abstract boolean isAmmo(ItemStack stack);

    public ItemStackHandler getInventory() { return inventory; }

    // ── MenuProvider ──────────────────────────────────────────────────────────

    @Override
    public Component m_5446_() {
        // For example, the type "ballistic" gives the key "block.eltavia.ballistic_turret".
        return Component.m_237115_("block.eltavia." + getTurretType() + "_turret");
    }

    @Override
    public AbstractContainerMenu m_7208_(int windowId, Inventory inv, Player player) {
        // The menu receives this block entity, so it works on the same inventory that firing draws
        // from.
        return new TurretAmmoMenu(windowId, inv, this);
    }

    // ── Ammo check & consumption ──────────────────────────────────────────────

    @Override
    public boolean hasAmmo() {
        // Returns true at the first non-empty slot holding ammo; with a single slot this checks
        // slot 0 only.
        for (int i = 0; i < inventory.getSlots(); i++) {
            ItemStack stack = inventory.getStackInSlot(i);
            if (!stack.m_41619_() && isAmmo(stack)) return true;
        }
        return false;
    }

    @Override
    protected boolean consumeAmmo(Level level) {
        for (int i = 0; i < inventory.getSlots(); i++) {
            ItemStack stack = inventory.getStackInSlot(i);
            if (!stack.m_41619_() && isAmmo(stack)) {
                // The extraction is real, not simulated, and takes exactly one item: a stack of 12
                // rounds becomes 11, and onContentsChanged fires.
                inventory.extractItem(i, 1, false);
                return true;
            }
        }
        // False tells the caller nothing was consumed, because the slot is empty or holds
        // non-ammo.
        return false;
    }

    // ── Capabilities ──────────────────────────────────────────────────────────

    @Override
    @Nonnull
    public <T> LazyOptional<T> getCapability(@Nonnull Capability<T> cap, @Nullable Direction side) {
        // Item handler requests from any side, including null, get the same handler; other
        // capabilities go to the superclass.
        if (cap == ForgeCapabilities.ITEM_HANDLER) return inventoryCap.cast();
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        // Superclass capabilities are invalidated first and then the inventory wrapper, so
        // references cached by neighbours stop resolving.
        inventoryCap.invalidate();
    }

    @Override
    public void reviveCaps() {
        super.reviveCaps();
        inventoryCap = LazyOptional.of(() -> inventory);
    }

    // ── NBT ───────────────────────────────────────────────────────────────────

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128365_("Inventory", inventory.serializeNBT());
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Loading is skipped when the tag lacks "Inventory", which leaves the current contents in
        // place instead of clearing them.
        if (tag.m_128441_("Inventory")) inventory.deserializeNBT(tag.m_128469_("Inventory"));
    }
}
