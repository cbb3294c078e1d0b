// Stand-in for DogeSwap's CreditSwapCommand: swaps a player's MellaRo credits for gtmutils:doge_coin items, one
// credit per coin.
package com.example.dogeswap.command;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import mellaro.money.MoneyMod;
import mellaro.money.storage.MoneyWSD;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class CreditSwapCommand {
    public static int execute(CommandContext<CommandSourceStack> context, int qty) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().m_81375_();
        Item coin = ForgeRegistries.ITEMS.getValue(new ResourceLocation("gtmutils", "doge_coin"));
        MoneyWSD data = MoneyWSD.get(player.m_20194_().m_129783_());
        ResourceLocation type = MoneyMod.AcctTypes.PLAYER.key;
        if (qty <= 0 || coin == null || data.getBalance(type, player.m_20148_()) < qty) {
            context.getSource().m_81352_(Component.m_237113_("Insufficient credits"));
            return 0;
        }
        data.changeBalance(type, player.m_20148_(), -qty);
        ItemStack stack = new ItemStack(coin, qty);
        if (!player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);
        return 1;
    }
}
