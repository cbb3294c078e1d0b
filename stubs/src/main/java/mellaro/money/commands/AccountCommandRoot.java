// Stand-in for MellaRo Money's AccountCommandRoot: the balance command's body; tells a player their balance.
package mellaro.money.commands;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.context.CommandContext;
import mellaro.money.MoneyMod;
import mellaro.money.setup.Config;
import mellaro.money.storage.MoneyWSD;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class AccountCommandRoot implements Command<CommandSourceStack> {
    @Override
    public int run(CommandContext<CommandSourceStack> context) {
        if (!(context.getSource().m_81373_() instanceof ServerPlayer player)) return 0;
        double balance = MoneyWSD.get(player.m_20194_().m_129783_()).getBalance(MoneyMod.AcctTypes.PLAYER.key, player.m_20148_());
        context.getSource().m_288197_(() -> Component.m_237113_(Config.getFormattedCurrency(balance)), false);
        return 1;
    }
}
