package com.eltavia.integration.sophisticatedbackpacks;

import com.eltavia.EltaViaMod;
import com.eltavia.integration.sophisticatedbackpacks.upgrade.AutoOxygenRefuelingUpgradeItem;
import com.eltavia.integration.sophisticatedbackpacks.upgrade.AutoOxygenRefuelingUpgradeWrapper;

import net.minecraft.world.item.Item;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;
import net.p3pp3rf1y.sophisticatedcore.upgrades.UpgradeType;

/**
 * Entry-point for Sophisticated Backpacks ↔ Ad Astra oxygen-tank integration.
 *
 * <ul>
 *   <li>{@link AutoOxygenRefuelingUpgradeItem} — the physical upgrade item the player
 *       uses.</li>
 *   <li>{@link AutoOxygenRefuelingUpgradeWrapper} — the tickable server-side logic
 *       (auto-refuels oxygen suits with tanks from the backpack inventory).</li>
 * </ul>
 *
 * <p>Creative-tab injection is done via {@link BuildCreativeModeTabContentsEvent}.</p>
 */
public final class SophisticatedBackpacksIntegration {

	/**
	 * This class only holds static entry points and is not instantiated.
	 */
	private SophisticatedBackpacksIntegration() {
	}

	// ── Upgrade type

	public static final UpgradeType<AutoOxygenRefuelingUpgradeWrapper> AUTO_OXYGEN_UPGRADE_TYPE =
			new UpgradeType<>(AutoOxygenRefuelingUpgradeWrapper::new);

	// ── Item registry ─────────────────────────────────────────────────────────

	/**
	 * Holder for the upgrade item, set by {@link #registerItems(DeferredRegister)}.
	 */
	public static RegistryObject<Item> AUTO_OXYGEN_REFUELING_UPGRADE;

	// ── Creative tab constant ────────────────────────────────────────────────

	/**
	 * Sophisticated Backpacks main creative-tab resource location, used for the
	 * {@link BuildCreativeModeTabContentsEvent} injector.
	 */
	private static final String SB_MAIN_TAB_ID = "sophisticatedbackpacks:main";

	// ── Public initialisation entry points ──────────────────────────────────

	/**
	 * Registers the upgrade item into the given {@link DeferredRegister}.
	 *
	 * @param items the item register to add the upgrade to
	 */
	public static void registerItems(final DeferredRegister<Item> items) {
		// The creative-tab handler reads this holder, and it stays null until this method runs.
		AUTO_OXYGEN_REFUELING_UPGRADE = items.register(
				"auto_oxygen_refueling_upgrade",
				AutoOxygenRefuelingUpgradeItem::new
		                                              );
		EltaViaMod.LOGGER.info("[EltaVia] Registered auto_oxygen_refueling_upgrade (SB upgrade)");
	}

	/**
	 * Subscribes the creative-tab injector to the mod event bus.
	 *
	 * @param modBus the mod event bus
	 */
	public static void registerEvents(final IEventBus modBus) {
		// BuildCreativeModeTabContentsEvent is posted on the mod bus, so the listener must be
		// added there.
		modBus.addListener(SophisticatedBackpacksIntegration::onBuildCreativeTab);
		EltaViaMod.LOGGER.info("[EltaVia] Registered SB creative-tab injector");
	}

	/**
	 * Logs that the integration has been initialised.
	 */
	public static void init() {
		// This only logs; no registration or event wiring happens here.
		EltaViaMod.LOGGER.info("[EltaVia] SophisticatedBackpacks integration initialised.");
	}

	// ── Creative tab ────────────────────────────────────────────────

	/**
	 * Injects our upgrade item into Sophisticated Backpacks' main creative tab
	 * via the {@link BuildCreativeModeTabContentsEvent} callback.
	 */
	private static void onBuildCreativeTab(final BuildCreativeModeTabContentsEvent event) {
		// Guard: only inject once the RegistryObject has been populated.
		if (AUTO_OXYGEN_REFUELING_UPGRADE == null) {
			// If registerItems never ran, the handler skips instead of failing on get().
			return;
		}
		// Both the tab key and its location are checked for null before the string comparison.
		if (event.getTabKey() == null || event.getTabKey().m_135782_() == null) {
			return;
		}
		// The tab is matched by the string form of its id. All other tabs receive nothing, and the
		// item is added once per build event.
		if (SB_MAIN_TAB_ID.equals(event.getTabKey().m_135782_().toString())) {
			event.m_246326_(AUTO_OXYGEN_REFUELING_UPGRADE.get());
		}
	}
}
