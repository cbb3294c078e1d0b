/*
 * The buying and selling stacks are held in private fields and returned by getters. The stock is a
 * public one-slot ItemStackHandler that marks the block entity changed whenever its slot changes,
 * so stock edits are saved with the chunk. Save writes all three under fixed keys before the
 * superclass data, and load reads the superclass data first, then restores them from the same
 * keys.
 */
package com.bradedex.playershops.block.entity.custom;

import com.bradedex.playershops.block.entity.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.items.ItemStackHandler;

/**
 * A shop: what it asks for (buying stack), what it hands out per sale (selling stack), and the
 * stock it sells from.
 */
public class PlayerShopBlockEntity extends BlockEntity {
	
	private ItemStack buyingItemStack = ItemStack.f_41583_;
	private ItemStack sellingItemStack = ItemStack.f_41583_;
	
	public final ItemStackHandler stockItemHandler = new ItemStackHandler(1) {
		@Override
		protected void onContentsChanged(int slot) {
			// Without this call a change to the stock would not flag the block entity for saving,
			// and the edit could be lost on unload.
			m_6596_();
		}
	};
	
	public PlayerShopBlockEntity(BlockPos pos, BlockState state) {
		super(ModBlockEntities.PLAYER_SHOP.get(), pos, state);
	}
	
	public ItemStack getBuyingItemStack() {
		return buyingItemStack;
	}
	
	public ItemStack getSellingItemStack() {
		return sellingItemStack;
	}
	
	@Override
	protected void m_183515_(CompoundTag tag) {
		tag.m_128365_("BuyingItem", buyingItemStack.m_41739_(new CompoundTag()));
		tag.m_128365_("SellingItem", sellingItemStack.m_41739_(new CompoundTag()));
		tag.m_128365_("Stock", stockItemHandler.serializeNBT());
		super.m_183515_(tag);
	}
	
	@Override
	public void m_142466_(CompoundTag tag) {
		super.m_142466_(tag);
		// A missing key reads as an empty compound. An older or bare tag therefore loads as empty
		// buying and selling stacks and an empty stock.
		buyingItemStack = ItemStack.m_41712_(tag.m_128469_("BuyingItem"));
		sellingItemStack = ItemStack.m_41712_(tag.m_128469_("SellingItem"));
		stockItemHandler.deserializeNBT(tag.m_128469_("Stock"));
	}
}
