package com.eltavia.integration.sophisticatedbackpacks.upgrade;

import com.eltavia.integration.sophisticatedbackpacks.AdAstraOxygenNBTUtil;

import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;
import net.p3pp3rf1y.sophisticatedcore.api.IStorageWrapper;
import net.p3pp3rf1y.sophisticatedcore.inventory.ITrackedContentsItemHandler;
import net.p3pp3rf1y.sophisticatedcore.upgrades.ITickableUpgrade;
import net.p3pp3rf1y.sophisticatedcore.upgrades.UpgradeWrapperBase;

/**
 * The server-side tick-logic handler for the Auto Oxygen Refueling upgrade installed in a
 * Sophisticated Backpack.
 *
 * <p>Extends {@link UpgradeWrapperBase} and implements {@link ITickableUpgrade}.</p>
 *
 * <h3>Behaviour</h3>
 * <ul>
 *   <li>Runs on the server tick every {@link #TICK_INTERVAL} ticks.
 *   <li>Transfers oxygen from Ad Astra gas tanks stored in the backpack's inventory into
 *       the oxygen suit worn in the player's chest slot and into oxygen suits stored in
 *       the backpack.
 *   <li>Does <em>not</em> add its own GUI to the backpack, so {@link #hideSettingsTab}
 *       returns {@code true}.
 * </ul>
 */
public class AutoOxygenRefuelingUpgradeWrapper
		extends UpgradeWrapperBase<AutoOxygenRefuelingUpgradeWrapper, AutoOxygenRefuelingUpgradeItem>
		implements ITickableUpgrade {

	// ── Config ────────────────────────────────────────────────────────────────

	/**
	 * Transfer oxygen once every this many ticks ( ≈ 1 second at 20 TPS).
	 */
	private static final int TICK_INTERVAL = 20;

	// ── Item registry names ───────────────────────────────────────────────────

	private static final String SPACE_SUIT = "ad_astra:space_suit";
	/**
	 * Items are matched by comparing these strings with the registry id's toString(), so each must
	 * be in namespace:path form.
	 */
	private static final String NETHERITE_SPACE_SUIT = "ad_astra:netherite_space_suit";
	private static final String JET_SUIT = "ad_astra:jet_suit";
	private static final String GAS_TANK = "ad_astra:gas_tank";
	private static final String LARGE_GAS_TANK = "ad_astra:large_gas_tank";

	// ── State ─────────────────────────────────────────────────────────────────

	private int tickCounter = 0;

	// ── Constructor  (required by UpgradeType wrapper supplier) ───────────────

	public AutoOxygenRefuelingUpgradeWrapper(
			final IStorageWrapper storageWrapper,
			final ItemStack upgrade,
			final Consumer<ItemStack> upgradeSaveHandler) {
		// This signature must match the supplier that AUTO_OXYGEN_UPGRADE_TYPE builds from the
		// constructor reference.
		super(storageWrapper, upgrade, upgradeSaveHandler);
	}

	// ── UpgradeWrapperBase overrides ───────────────────────────────────

	/**
	 * We have no GUI; hide the default "open settings" tab in the backpack UI.
	 */
	@Override
	public boolean hideSettingsTab() {
		return true;
	}

	// ── ITickableUpgrade ──────────────────────────────────────────────────────

	@Override
	public void tick(final @Nullable Entity entity, final Level level, final @Nullable BlockPos blockPos) {
		if (level.m_5776_()) {
			return;
		} // never run on client

		// Only a server player carrying the backpack triggers work. Other entities and null
		// entities do nothing, and the counter does not advance.
		if (entity instanceof ServerPlayer player) {
			// A disabled upgrade returns before counting, so the interval only counts ticks while
			// it is enabled.
			if (! isEnabled()) {
				return;
			}

			// Throttle: only transfer every TICK_INTERVAL ticks
			tickCounter++;
			// The counter lives in this instance and is not saved. With TICK_INTERVAL at 20, a
			// transfer runs on every 20th qualifying tick.
			if (tickCounter < TICK_INTERVAL) {
				return;
			}
			tickCounter = 0;

			// Access the tracked inventory handler used for upgrade processing.
			final ITrackedContentsItemHandler inventory = storageWrapper.getInventoryForUpgradeProcessing();
			if (inventory == null) {
				return;
			}

			// 1. Refuel the suit in the player's chest slot directly
			final ItemStack wornSuit = player.m_6844_(EquipmentSlot.CHEST);
			if (isOxygenSuit(wornSuit) && needsOxygen(wornSuit)) {
				if (refillSuitFromTanks(wornSuit, inventory)) {
					// The stack is written back so the equipment slot registers the change.
					player.m_8061_(EquipmentSlot.CHEST, wornSuit);
				}
			}

			// 2. Also refill any oxygen suits stored in the backpack inventory
			final int slots = inventory.getSlots();
			// Stored suits draw from tanks in slot order, after the worn suit.
			for (int i = 0; i < slots; ++i) {
				final ItemStack stack = inventory.getStackInSlot(i);
				if (isOxygenSuit(stack) && needsOxygen(stack)) {
					if (refillSuitFromTanks(stack, inventory)) {
						// The stack is written back so the tracked inventory sees and saves the
						// changed suit.
						inventory.setStackInSlot(i, stack);
					}
				}
			}
		}
	}

	// ── Internal logic ────────────────────────────────────────────────────────

	/**
	 * Returns {@code true} when {@code suit} has an oxygen capacity listed and its
	 * current oxygen level is less than full.
	 */
	private static boolean needsOxygen(final ItemStack suit) {
		// An item with no tank capacity never needs oxygen, which also ends the refill loop.
		final long capacity = AdAstraOxygenNBTUtil.getCapacity(suit);
		if (capacity <= 0L) {
			return false;
		}
		final long current = AdAstraOxygenNBTUtil.getOxygen(suit);
		return current < capacity;
	}

	/**
	 * Scans the backpack slots from the start for Ad Astra gas tanks holding oxygen and
	 * drains them into the suit in turn.
	 *
	 * @return {@code true} if any oxygen was transferred.
	 */
	private static boolean refillSuitFromTanks(final ItemStack suit, final ITrackedContentsItemHandler inventory) {
		boolean anyTransferred = false;
		int start = 0;

		// The loop always ends: start moves past each found slot, so each slot is tried at most
		// once per call.
		while (needsOxygen(suit)) { // stop once the suit is full
			final int tankSlot = findNextOxygenTankSlot(inventory, start);
			if (tankSlot < 0) {
				break;
			}

			final ItemStack tankStack = inventory.getStackInSlot(tankSlot);
			final long transferred = AdAstraOxygenNBTUtil.transferOxygen(tankStack, suit);

			if (transferred > 0L) {
				// The tank is written back only when oxygen actually left it.
				inventory.setStackInSlot(tankSlot, tankStack);
				anyTransferred = true;
			}

			// Move past this slot so we don't scan it again next iteration
			start = tankSlot + 1;
		}

		return anyTransferred;
	}

	private static boolean isOxygenSuit(final ItemStack stack) {
		if (stack.m_41619_()) {
			return false;
		}
		final String id = getItemId(stack);
		return SPACE_SUIT.equals(id) || NETHERITE_SPACE_SUIT.equals(id) || JET_SUIT.equals(id);
	}

	private static int findNextOxygenTankSlot(final ITrackedContentsItemHandler inventory, final int fromSlot) {
		final int slots = inventory.getSlots();
		for (int i = fromSlot; i < slots; ++i) {
			final ItemStack candidate = inventory.getStackInSlot(i);
			if (candidate.m_41619_()) {
				continue;
			}
			final String id = getItemId(candidate);
			// Only gas tanks that currently report oxygen count; drained tanks are skipped.
			if ((GAS_TANK.equals(id) || LARGE_GAS_TANK.equals(id)) && AdAstraOxygenNBTUtil.getOxygen(candidate) > 0L) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Empty or unregistered items give a value that matches none of the ids above.
	 */
	private static String getItemId(final ItemStack stack) {
		if (stack.m_41619_()) {
			return "";
		}
		final ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
		return key != null ? key.toString() : "";
	}
}
