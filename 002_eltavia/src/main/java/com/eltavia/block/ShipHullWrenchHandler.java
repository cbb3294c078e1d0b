/*
 * Makes ship blocks removable only with a wrench-tagged tool, along two paths. The destroyProgress
 * helpers return the per-tick break speed that block classes hand back from their destroy-progress
 * overrides. onBlockBreak, subscribed on the Forge game bus, cancels any break of a block matched
 * by isWrenchOnlyBlock and messages the player, unless the player is in creative mode or holds a
 * wrench. Both paths test the same tag on the main-hand item, so an item counts as a wrench only
 * if it is tagged forge:tools/wrench.
 */
package com.eltavia.block;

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

@Mod.EventBusSubscriber(modid = "eltavia", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ShipHullWrenchHandler {

    /**
     * Any item from any mod tagged into forge:tools/wrench qualifies.
     */
    public static final TagKey<Item> WRENCH_TAG = ItemTags.create(
            new ResourceLocation("forge", "tools/wrench"));

    public static float destroyProgress(Player player) {
        // Default wrench time is 80 ticks, so each tick adds 1/80 = 0.0125 of progress.
        return destroyProgress(player, 80);
    }

    // Creative breaks instantly, a wrench takes wrenchTicks, anything else is practically unbreakable
    public static float destroyProgress(Player player, int wrenchTicks) {
        // Creative players with instant-build get 1.0, which finishes the break in one tick.
        if (player.m_150110_().f_35937_) return 1.0f;
        ItemStack held = player.m_21205_();
        // Only the main-hand stack is checked. For example, wrenchTicks 60 gives about 0.0167 per
        // tick, so the block breaks after 60 ticks.
        if (!held.m_41619_() && held.m_204117_(WRENCH_TAG)) return 1.0f / wrenchTicks;
        // A small positive value rather than zero: a full break would need 100,000 ticks.
        return 0.00001f;
    }

    public static boolean isWrench(ItemStack stack) {
        // Checks for an empty stack before the tag, the same test destroyProgress uses.
        return !stack.m_41619_() && stack.m_204117_(WRENCH_TAG);
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        // Takes the block type from the state being broken, so every block in the world passes
        // through this check.
        Block block = event.getState().m_60734_();

        // Only cancel breaking for wrench-only blocks
        if (!isWrenchOnlyBlock(block)) return;

        // Creative players bypass the gate, matching the instant break in destroyProgress.
        if (event.getPlayer().m_150110_().f_35937_) return;

        ItemStack held = event.getPlayer().m_21205_();
        if (isWrench(held)) return; // Let vanilla break it normally

        // Cancel breaking for players without a wrench
        event.setCanceled(true);
        // Sent only after cancelling, so it reaches just the players who were blocked.
        event.getPlayer().m_213846_(
                Component.m_237113_("§c[EltaVia] §fThis block requires a §eWrench§f (forge:tools/wrench) to remove."));
    }

    private static boolean isWrenchOnlyBlock(Block block) {
        // Uses instanceof, so subclasses of these types are gated too. A ship block missing from
        // this list is not cancelled here, even if its destroy progress is slow. The hull foam
        // blocks are not listed.
        return block instanceof ShipHullBlock
                || block instanceof ShipHullSlabBlock
                || block instanceof ShipHullStairsBlock
                || block instanceof ShipCoreBlock
                || block instanceof ShipNavCoreBlock
                || block instanceof com.eltavia.block.ShipGlassBlock
                || block instanceof com.eltavia.block.ShipAirlockBlock
                || block instanceof com.eltavia.block.ShipAirlockTrapdoorBlock
                || block instanceof com.eltavia.block.ShipThrusterBlock
                || block instanceof com.eltavia.block.BlockShipComputationReceiver
                || block instanceof com.eltavia.block.ShipMiningLaserBlock
                || block instanceof com.eltavia.block.ShipSalvageLaserBlock
                || block instanceof com.eltavia.block.ShipHullFenceBlock
                || block instanceof com.eltavia.block.ShipHullBarsBlock
                || block instanceof com.eltavia.block.ShipLadderBlock
                || block instanceof com.eltavia.block.ShipGratingBlock
                || block instanceof com.eltavia.block.ShipDoorBlock
                || block instanceof com.eltavia.block.ShipChestHatchBlock
                || block instanceof ShipCargoAirlockBlock
                || block instanceof com.eltavia.block.LargeOxygenDistributorCasingBlock
                || block instanceof com.eltavia.block.LargeGravityNormalizerCasingBlock;
    }
}
