/*
 * Ties space-suit survival to charge in GregTech electric items carried in the player's inventory.
 * On each server-side end-of-tick update, a player in a full suit standing where Ad Astra reports
 * no oxygen has energy drained from the first charged item, or takes damage when nothing holds
 * charge. The Ad Astra oxygen listener installed by register runs the same suit, vacuum and charge
 * checks, and reports no oxygen only once all charge is gone. onPlayerTick is an instance handler,
 * so it runs only if an instance is subscribed to the event bus.
 */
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

public final class SpaceSuitBatterySystem {

    /**
     * Drain per tick for a regular or netherite suit; a full jet suit uses the jet rate instead,
     * drawing 128 EU per tick, eight times as much.
     */
    private static final long SPACE_SUIT_EU_PER_TICK = 16L;
    private static final long JET_SUIT_EU_PER_TICK = 128L;
    // Use very large discharge voltage to support HV/LuV/ZPM/UV charge packs.
    private static final int ANY_TIER = Integer.MAX_VALUE;

    /**
     * Both flags are read once at class initialization; register installs nothing unless both mods
     * are present, since the listener uses classes from each.
     */
    private static final boolean GTCEU_LOADED =
            ModList.get().isLoaded("gtceu");

    private static final boolean ADASTRA_LOADED =
            ModList.get().isLoaded("ad_astra");

    public static void register() {
        if (!GTCEU_LOADED || !ADASTRA_LOADED) return;

        AdAstraEvents.EntityOxygenEvent.register(
                SpaceSuitBatterySystem::onEntityOxygenCheck);
    }

    @SubscribeEvent
    public void onPlayerTick(
            TickEvent.PlayerTickEvent event) {

        // Forge fires this event in both START and END phases of a tick, so acting only on END
        // keeps the drain to one amount per tick.
        if (event.phase != TickEvent.Phase.END)
            return;

        // Only the server copy of the player is charged or damaged, so client-side ticks don't
        // double the effect.
        if (!(event.player instanceof ServerPlayer player))
            return;

        if (player.m_7500_()) {
            // Creative mode is unlimited
            return;
        }

        if (!wearingFullSuit(player)) {
            return;
        }

        if (!isPositionInVacuum(player)) {
            return;
        }

        // Example: a full jet suit in vacuum asks for 128 EU this tick, and any other full suit
        // asks for 16.
        long euPerTick = isWearingFullJetSuit(player)
                ? JET_SUIT_EU_PER_TICK
                : SPACE_SUIT_EU_PER_TICK;

        // If every charged stack yields nothing from discharge, this tick drains nothing but still
        // causes no damage.
        if (hasAnyBatteryCharge(player)) {
            drainFirstBattery(player, euPerTick);
        } else {
            // Only hazardous vacuum + completely empty battery suit triggers suffocation.
            player.m_6469_(
                    player.m_269291_().m_269063_(),
                    2.0F
            );
        }
    }

    /**
     * Can only turn the incoming verdict to false, never grant oxygen: a full-suited player in
     * vacuum with no charged item loses oxygen, and every other case returns the value unchanged.
     */
    private static boolean onEntityOxygenCheck(
            Entity entity,
            boolean hasOxygen) {

        // Client-side levels keep the incoming value, so the charge rule is decided on the server
        // only.
        if (entity.m_9236_().m_5776_())
            return hasOxygen;

        if (!(entity instanceof Player player))
            return hasOxygen;

        if (player.m_7500_())
            return hasOxygen;

        if (!wearingFullSuit(player))
            return hasOxygen;

        if (!isPositionInVacuum(player))
            return hasOxygen;

        if (!hasAnyBatteryCharge(player))
            return false;

        return hasOxygen;
    }

    /**
     * A level reported as having oxygen everywhere is never vacuum; otherwise the player's block
     * position decides.
     */
    private static boolean isPositionInVacuum(Player player) {
        Level level = player.m_9236_();

        if (OxygenApi.API.hasOxygen(level)) {
            return false;
        }

        BlockPos pos = player.m_20183_();

        return !OxygenApi.API.hasOxygen(level, pos);
    }

    /**
     * Stops at the first stack whose discharge returns a positive amount, so at most one item is
     * drained per call.
     */
    private static boolean drainFirstBattery(
            Player player,
            long euPerTick) {

        // Scans in index order, so the lowest-index charged item empties first.
        NonNullList<ItemStack> items = player.m_150109_().f_35974_;

        for (int i = 0; i < items.size(); i++) {
            ItemStack stack = items.get(i);

            if (stack.m_41619_()) continue;

            IElectricItem electric =
                    GTCapabilityHelper.getElectricItem(stack);

            if (electric == null) continue;
            if (electric.getCharge() <= 0L) continue;

            long drained = electric.discharge(
                    euPerTick,
                    ANY_TIER,
                    true,
                    false,
                    false
            );

            if (drained <= 0L)
                continue;

            // Keep player inventory synchronized immediately.
            player.m_150109_().m_6596_();

            return true;
        }

        return false;
    }

    /**
     * Only tests for positive charge, not for the per-tick amount, so an item with 1 EU left still
     * counts as charged.
     */
    private static boolean hasAnyBatteryCharge(Player player) {
        for (ItemStack stack :
                player.m_150109_().f_35974_) {

            if (stack.m_41619_())
                continue;

            IElectricItem electric =
                    GTCapabilityHelper.getElectricItem(stack);

            if (electric != null && electric.getCharge() > 0L) {
                return true;
            }
        }

        return false;
    }

    private static boolean wearingFullSuit(Player player) {
        return hasFullArmorSet(player, ModItemTags.SPACE_SUITS)
                || hasFullArmorSet(player,
                ModItemTags.NETHERITE_SPACE_SUITS);
    }

    private static boolean isWearingFullJetSuit(
            Player player) {

        return hasFullArmorSet(player, ModItemTags.JET_SUITS);
    }

    /**
     * True only if every stack in the armor slots carries the tag; one mismatched piece fails the
     * whole set.
     */
    private static boolean hasFullArmorSet(
            Player player,
            TagKey<Item> tag) {

        for (ItemStack armorStack :
                player.m_6168_()) {

            if (!armorStack.m_204117_(tag))
                return false;
        }

        return true;
    }
}
