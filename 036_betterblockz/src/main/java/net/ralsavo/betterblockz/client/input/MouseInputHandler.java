/*
 * Turns mouse input into server messages while a block from one of the mod's groups is held and
 * the scroll modifier mapping is down. Both handlers check the same gates in the same order:
 * f_91074_ present, f_91080_ null, held item a BlockItem whose block is in VARIANTS or one of the
 * four cyberlight lists, and the modifier's m_90857_ true. Scrolling sends a BlockZScrollMessage
 * with a direction flag, and a middle press sends a BlockZResetMessage. The group test is written
 * out here twice and again in the selector screen, so a new block group must be added in each
 * place.
 */
package net.ralsavo.betterblockz.client.input;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.ralsavo.betterblockz.block.ModBlocks;
import net.ralsavo.betterblockz.client.keymap.ModKeyMappings;
import net.ralsavo.betterblockz.network.ModNetworking;
import net.ralsavo.betterblockz.network.payload.BlockZResetMessage;

// ========== Mouse Scroll Handler ==========
@Mod.EventBusSubscriber(modid = "betterblockz", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class MouseInputHandler {
    @SubscribeEvent
    public static void onMouseScroll(InputEvent.MouseScrollingEvent event) {
        // An event already cancelled by another listener is left alone, so a scroll that something
        // else consumed never produces a message.
        if (event.isCanceled()) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91080_ != null) return;
        ItemStack stack = mc.f_91074_.m_21205_();
        if (!(stack.m_41720_() instanceof BlockItem blockItem)) return;
        // Only allow for BetterBlockZ blocks (including VARIANTS, CYBERLIGHT, etc.)
        net.minecraft.world.level.block.Block heldBlock = blockItem.m_40614_();
        // Compares block identity against every array in VARIANTS, then each cyberlight list; the
        // || chain stops at the first group that contains the block.
        boolean isBlockZVariant = ModBlocks.VARIANTS.values().stream().flatMap(java.util.Arrays::stream)
                .anyMatch(def -> def.get() == heldBlock)
                || ModBlocks.CYBERLIGHT_THIN.stream().anyMatch(def -> def.get() == heldBlock)
                || ModBlocks.CYBERLIGHT_THIN_ALT.stream().anyMatch(def -> def.get() == heldBlock)
                || ModBlocks.CYBERLIGHT_BAR.stream().anyMatch(def -> def.get() == heldBlock)
                || ModBlocks.CYBERLIGHT_BAR_VERTICAL.stream().anyMatch(def -> def.get() == heldBlock);
        if (!isBlockZVariant) return;
        // Only act if the scroll modifier key is held
        if (!ModKeyMappings.getBlockzScrollModifier().m_90857_()) return;
        double scrollDeltaY = event.getScrollDelta();
        // Upward scroll (positive delta) sends false and downward sends true; a delta of exactly 0
        // sends nothing and leaves the event uncancelled.
        if (scrollDeltaY > 0) {
            net.ralsavo.betterblockz.network.ModNetworking.CHANNEL.sendToServer(new net.ralsavo.betterblockz.network.payload.BlockZScrollMessage(false));
            // Cancelling stops further handling of this scroll, so it only drives the message.
            event.setCanceled(true);
        } else if (scrollDeltaY < 0) {
            net.ralsavo.betterblockz.network.ModNetworking.CHANNEL.sendToServer(new net.ralsavo.betterblockz.network.payload.BlockZScrollMessage(true));
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onMouseButton(InputEvent.MouseButton.Pre event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91080_ != null) return;
        // Only reset if middle mouse button (button 2) is pressed
        if (event.getButton() == 2 && event.getAction() == 1) { // 1 = GLFW_PRESS
            // Only if the scroll modifier key is held
            if (!ModKeyMappings.getBlockzScrollModifier().m_90857_()) return;
            // Only for BetterBlockZ blocks
            ItemStack stack = mc.f_91074_.m_21205_();
            if (!(stack.m_41720_() instanceof BlockItem blockItem)) return;
            net.minecraft.world.level.block.Block heldBlock = blockItem.m_40614_();
            boolean isBlockZVariant = ModBlocks.VARIANTS.values().stream().flatMap(java.util.Arrays::stream)
                    .anyMatch(def -> def.get() == heldBlock)
                    || ModBlocks.CYBERLIGHT_THIN.stream().anyMatch(def -> def.get() == heldBlock)
                    || ModBlocks.CYBERLIGHT_THIN_ALT.stream().anyMatch(def -> def.get() == heldBlock)
                    || ModBlocks.CYBERLIGHT_BAR.stream().anyMatch(def -> def.get() == heldBlock)
                    || ModBlocks.CYBERLIGHT_BAR_VERTICAL.stream().anyMatch(def -> def.get() == heldBlock);
            if (!isBlockZVariant) return;
            // Only the press action is consumed; the matching release has action 0, fails the
            // check above and passes through untouched.
            event.setCanceled(true);
            ModNetworking.CHANNEL.sendToServer(new BlockZResetMessage());
        }
    }
}
