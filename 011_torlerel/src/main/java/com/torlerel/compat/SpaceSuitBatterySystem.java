package com.torlerel.compat;

import com.gregtechceu.gtceu.api.capability.GTCapabilityHelper;
import com.gregtechceu.gtceu.api.capability.IElectricItem;

import earth.terrarium.adastra.api.events.AdAstraEvents;
import earth.terrarium.adastra.api.systems.OxygenApi;
import earth.terrarium.adastra.common.tags.ModItemTags;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;

/**
 * Drains 25 EU per tick from the first charged battery found in the player's
 * main inventory slots when all armour slots hold a Space Suit item while
 * the player is in a vacuum/no-oxygen position (via OxygenApi).
 *
 * When no batteries hold any charge, falls back to HP drain.
 *
 * Charge: GTCEU IElectricItem, 25 EU/t, any voltage tier.
 * HP drain: 2.0 HP (player.hurt, 1 heart).
 * Runs server-side via PlayerTickEvent.
 */
public final class SpaceSuitBatterySystem {

    /**
     * At 25 EU per tick and 20 ticks per second, a battery loses 500 EU for each second spent in
     * vacuum.
     */
    private static final long EU_PER_TICK = 25L;
    /**
     * Used as the tier limit so that no battery is refused because of its voltage tier.
     */
    private static final int ANY_TIER = Integer.MAX_VALUE; // no voltage restriction

    /**
     * Both flags are read once, when the class loads.
     */
    private static final boolean GTCEU_LOADED = ModList.get().isLoaded("gtceu");
    private static final boolean ADASTRA_LOADED = ModList.get().isLoaded("ad_astra");

    public static void register() {
        // Without both mods the oxygen hook is never registered, so neither API is reached through
        // it.
        if (!GTCEU_LOADED || !ADASTRA_LOADED) return;
        AdAstraEvents.EntityOxygenEvent.register(SpaceSuitBatterySystem::onEntityOxygenCheck);
    }

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // The event fires in both phases. Keeping only END drains or damages once per tick, not
        // twice.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        if (player.m_7500_()) return;
        if (!wearingFullSuit(player)) return;
        if (!isPositionInVacuum(player)) return;

        if (hasAnyBatteryCharge(player)) {
            drainFirstBattery(player);
        } else {
            // With no charge anywhere, each tick asks for 2.0 damage. The oxygen hook also reports
            // no oxygen in this state.
            player.m_6469_(player.m_269291_().m_269063_(), 2.0f);
        }
    }

    /**
     * Can only turn true into false, never false into true. A charged battery leaves the incoming
     * answer unchanged.
     */
    private static boolean onEntityOxygenCheck(Entity entity, boolean hasOxygen) {
        if (entity.m_9236_().m_5776_()) return hasOxygen;
        if (!(entity instanceof Player player)) return hasOxygen;
        if (player.m_7500_()) return hasOxygen;
        if (!wearingFullSuit(player)) return hasOxygen;
        if (!isPositionInVacuum(player)) return hasOxygen;
        // If no battery holds any charge, deny oxygen. The HP-drain in
        // onPlayerTick handles the damage every tick.
        // If a battery has charge, allow breathing; onPlayerTick drains it.
        if (!hasAnyBatteryCharge(player)) return false;
        return hasOxygen;
    }

    private static boolean isPositionInVacuum(Player player) {
        Level level = player.m_9236_();
        // If the whole level has oxygen, no position in it counts as vacuum.
        if (OxygenApi.API.hasOxygen(level)) return false;
        BlockPos pos = player.m_20183_();
        return !OxygenApi.API.hasOxygen(level, pos);
    }

    /** Drains the first battery with charge found in main slots. @return true if any charge was drained. */
    private static boolean drainFirstBattery(Player player) {
        NonNullList<ItemStack> items = player.m_150109_().f_35974_;
        // Scans in index order, so the lowest-index charged battery is drained first.
        for (int i = 0; i < items.size(); i++) {
            ItemStack stack = items.get(i);
            if (stack.m_41619_()) continue;
            IElectricItem e = GTCapabilityHelper.getElectricItem(stack);
            if (e == null) continue;
            // Use a huge tier so any battery qualifies.
            if (e.getCharge() > 0) {
                long drained = e.discharge(EU_PER_TICK, ANY_TIER, true, false, false);
                // Only a nonzero discharge ends the scan. A battery that reports charge but yields
                // nothing lets the next one be tried.
                if (drained > 0) { player.m_150109_().m_6596_(); return true; }
            }
        }
        return false;
    }

    private static boolean hasAnyBatteryCharge(Player player) {
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_41619_()) continue;
            IElectricItem e = GTCapabilityHelper.getElectricItem(stack);
            if (e != null && e.getCharge() > 0) return true;
        }
        return false;
    }

    private static boolean wearingFullSuit(Player player) {
        return hasFullArmorSet(player, ModItemTags.SPACE_SUITS)
                || hasFullArmorSet(player, ModItemTags.NETHERITE_SPACE_SUITS);
    }

    private static boolean hasFullArmorSet(Player player, TagKey<Item> tag) {
        for (ItemStack s : player.m_6168_()) {
            // Every returned slot must carry the one tag, so mixing pieces from the two suit tags
            // fails both checks.
            if (!s.m_204117_(tag)) return false;
        }
        return true;
    }
}
