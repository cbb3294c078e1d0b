// Stand-in for DogeSwap's CreditSwapCommand: registers "/creditswap <qty>", which swaps a player's MellaRo credits for
// gtmutils:doge_coin items, one credit per coin.
package com.example.dogeswap.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import mellaro.money.MoneyMod;
import mellaro.money.storage.MoneyWSD;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "dogeswap")
public class CreditSwapCommand {
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("creditswap")
                .then(Commands.m_82129_("qty", IntegerArgumentType.integer())
                        .executes(ctx -> execute(ctx, IntegerArgumentType.getInteger(ctx, "qty")))));
    }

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
