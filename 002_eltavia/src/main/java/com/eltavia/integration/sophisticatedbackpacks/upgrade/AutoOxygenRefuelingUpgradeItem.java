/*
 * Defines the backpack upgrade item. Its getType returns the shared upgrade type, which builds
 * AutoOxygenRefuelingUpgradeWrapper to do the oxygen transfer on tick. Adding the item defers to
 * the base class check, while removing or swapping it always succeeds.
 */
package com.eltavia.integration.sophisticatedbackpacks.upgrade;

import com.eltavia.integration.sophisticatedbackpacks.SophisticatedBackpacksIntegration;

import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.p3pp3rf1y.sophisticatedbackpacks.Config;
import net.p3pp3rf1y.sophisticatedcore.api.IStorageWrapper;
import net.p3pp3rf1y.sophisticatedcore.common.gui.UpgradeSlotChangeResult;
import net.p3pp3rf1y.sophisticatedcore.upgrades.UpgradeItemBase;
import net.p3pp3rf1y.sophisticatedcore.upgrades.UpgradeType;

/**
 * The upgrade item that users insert into a Sophisticated Backpack to enable auto-refueling
 * of oxygen suits.
 *
 * <p>Extends {@link UpgradeItemBase} and returns the custom {@link UpgradeType} that
 * points to {@link AutoOxygenRefuelingUpgradeWrapper}.</p>
 */
public class AutoOxygenRefuelingUpgradeItem extends UpgradeItemBase<AutoOxygenRefuelingUpgradeWrapper> {

	public AutoOxygenRefuelingUpgradeItem() {
		// The limit passed to the base constructor is read from the server config field
		// maxUpgradesPerStorage when the item is constructed.
		super(Config.SERVER.maxUpgradesPerStorage);
	}

	@Override
	public UpgradeType<AutoOxygenRefuelingUpgradeWrapper> getType() {
		// Every instance returns the same static type, so each installed copy gets a wrapper built
		// by AutoOxygenRefuelingUpgradeWrapper::new.
		return SophisticatedBackpacksIntegration.AUTO_OXYGEN_UPGRADE_TYPE;
	}

	@Override
	public List<UpgradeConflictDefinition> getUpgradeConflicts() {
		return Collections.emptyList();
	}

	@Override
	public boolean m_5812_(final ItemStack stack) {
		return true;
	}

	@Override
	public UpgradeSlotChangeResult canAddUpgradeTo(
			final IStorageWrapper storageWrapper,
			final ItemStack upgradeStack,
			final boolean firstLevelStorage,
			final boolean isClientSide) {
		final UpgradeSlotChangeResult base = super.canAddUpgradeTo(storageWrapper, upgradeStack, firstLevelStorage, isClientSide);
		// A failed base result is passed back unchanged; on success a new Success is returned, so
		// this override adds no condition of its own.
		if (! base.isSuccessful()) {
			return base;
		}
		return new UpgradeSlotChangeResult.Success();
	}

	@Override
	public UpgradeSlotChangeResult canRemoveUpgradeFrom(
			final IStorageWrapper storageWrapper,
			final boolean isClientSide) {
		// Succeeds unconditionally, so removal is never blocked, even while tanks are being
		// drained.
		return new UpgradeSlotChangeResult.Success();
	}

	@Override
	public UpgradeSlotChangeResult canSwapUpgradeFor(
			final ItemStack upgradeStackToPut,
			final int upgradeSlot,
			final IStorageWrapper storageWrapper,
			final boolean isClientSide) {
		return new UpgradeSlotChangeResult.Success();
	}
}
