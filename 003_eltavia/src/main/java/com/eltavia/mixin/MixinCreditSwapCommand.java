/*
 * Takes over the credit swap command's execute at its start and cancels it on every path: the
 * return value is 0 for each failure and 1 after a swap. Checks run in this order: a player
 * source, a positive quantity, enough whole DOGE in the combined balance, then a registered
 * gtmutils:doge_coin item. Only after all four pass is
 * LightmansBankAdapter.withdrawCombinedWholeDoge called, and its result decides whether the player
 * gets the items.
 */
package com.eltavia.mixin;

import com.mojang.brigadier.context.CommandContext;
import com.eltavia.ae2bank.LightmansBankAdapter;
import com.eltavia.integration.mellaro.BridgeLedger;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Replaces the credit swap command: checks the combined balance from
 * {@link BridgeLedger#combinedWholeDogeBalance}, debits it and hands out DOGE coin items.
 */
@Mixin(targets = "com.example.dogeswap.command.CreditSwapCommand", remap = false)
public abstract class MixinCreditSwapCommand {

    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
    private static void eltavia$canonicalCreditSwap(
            CommandContext<CommandSourceStack> context, int qty,
            CallbackInfoReturnable<Integer> ci) {
        ServerPlayer player;
        try {
            // Any exception from m_81375_ is reported as a source that isn't a player.
            player = context.getSource().m_81375_();
        } catch (Exception e) {
            context.getSource().m_81352_(Component.m_237113_("Command must be run by a player."));
            ci.setReturnValue(0);
            return;
        }
        if (qty <= 0) {
            context.getSource().m_81352_(Component.m_237113_("Amount must be greater than 0."));
            ci.setReturnValue(0);
            return;
        }

        // Whole-credit view of the combined balance.
        long available = BridgeLedger.combinedWholeDogeBalance(player);
        // This only screens the request early. The withdraw call below can still refuse, and then
        // the same insufficient-credits message is sent.
        if (qty > available) {
            player.m_213846_(Component.m_237113_("\u00a7cError: Insufficient credits"));
            ci.setReturnValue(0);
            return;
        }

        ResourceLocation dogeId = ResourceLocation.fromNamespaceAndPath("gtmutils", "doge_coin");
        Item dogeItem = ForgeRegistries.ITEMS.getValue(dogeId);
        // containsKey must confirm the id as well, so a value that getValue returns for an unknown
        // id is never handed out.
        if (dogeItem == null || !ForgeRegistries.ITEMS.containsKey(dogeId)) {
            player.m_213846_(Component.m_237113_("\u00a7cError: DOGE coin item is unavailable."));
            ci.setReturnValue(0);
            return;
        }

        if (!LightmansBankAdapter.withdrawCombinedWholeDoge(player, qty)) {
            player.m_213846_(Component.m_237113_("\u00a7cError: Insufficient credits"));
            ci.setReturnValue(0);
            return;
        }

        ItemStack stack = new ItemStack(dogeItem, qty);
        // When m_36054_ returns false, the stack goes to m_36176_ instead, and m_6596_ runs on the
        // inventory in both cases.
        if (!player.m_150109_().m_36054_(stack)) {
            player.m_36176_(stack, false);
        }
        player.m_150109_().m_6596_();
        player.m_213846_(Component.m_237113_("\u00a7aExchanged " + qty + " credits to DOGE"));
        ci.setReturnValue(1);
    }
}
