/*
 * Makes blocks accepted by isWrenchOnlyBlock removable only with an item in the forge:tools/wrench
 * tag, or by a creative player. destroyProgress supplies the per-tick mining fraction that a
 * block's own destroy-progress override returns. The break-event handler cancels the final break
 * for anyone else and explains why. Both gates use the same creative and tag checks.
 */
package com.torlerel.blocks;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "deepspace", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class DSWrenchHandler {

    // forge:tools/wrench tag
    public static final TagKey<Item> WRENCH_TAG =
            ItemTags.create(new ResourceLocation("forge", "tools/wrench"));

    // call from block destroyProgress() overrides
    public static float destroyProgress(Player player, int wrenchTicks) {
        // A creative player gets 1.0, which completes mining in a single tick.
        if (player.m_150110_().f_35937_) return 1.0F; // creative
        ItemStack held = player.m_21205_();
        if (!held.m_41619_() && held.m_204117_(WRENCH_TAG))
            return 1.0F / wrenchTicks;
        // Without a wrench, mining would take about 100,000 ticks.
        return 0.00001F; // no wrench: practically unbreakable
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        Block block = event.getState().m_60734_();
        if (!isWrenchOnlyBlock(block)) return;
        if (event.getPlayer().m_150110_().f_35937_) return; // creative bypass

        ItemStack held = event.getPlayer().m_21205_();
        if (!held.m_41619_() && held.m_204117_(WRENCH_TAG)) return;

        event.setCanceled(true);
        event.getPlayer().m_213846_(
            Component.m_237113_("§c[DeepSpace] §fThis block requires a §eWrench§f (forge:tools/wrench) to remove."));
    }

    private static boolean isWrenchOnlyBlock(Block block) {
        // Only ShipScannerBlock instances are protected. Every other block returns early in
        // onBlockBreak.
        return block instanceof ShipScannerBlock;
    }
}
