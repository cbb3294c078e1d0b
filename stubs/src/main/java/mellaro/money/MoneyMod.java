// Stand-in for MellaRo Money's mod class: its account types (the mod counts as loaded through ModList), the player's
// balance command "/money" (AccountCommandRoot) and the admin commands other mods run on the console
// ("money admin byName balance|take <name> ..." on player balances).
package mellaro.money;

import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import mellaro.money.commands.AccountCommandRoot;
import mellaro.money.setup.Config;
import mellaro.money.storage.MoneyWSD;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = MoneyMod.MODID)
public class MoneyMod {
    public static final String MODID = "dicemcmm";

    public enum AcctTypes {
        PLAYER(new ResourceLocation(MODID, "player")),
        SERVER(new ResourceLocation(MODID, "server"));

        public final ResourceLocation key;

        AcctTypes(ResourceLocation key) {
            this.key = key;
        }
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("money").executes(new AccountCommandRoot())
                .then(Commands.m_82127_("admin").requires(s -> s.m_6761_(2))
                        .then(Commands.m_82127_("byName")
                                .then(Commands.m_82127_("balance")
                                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                                .executes(ctx -> adminBalance(ctx, 0))))
                                .then(Commands.m_82127_("take")
                                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                                .then(Commands.m_82129_("amount", DoubleArgumentType.doubleArg(0))
                                                        .executes(ctx -> adminBalance(ctx,
                                                                -DoubleArgumentType.getDouble(ctx, "amount")))))))));
    }

    /** Changes an online player's balance by delta (0 only reads it) and reports the balance. */
    private static int adminBalance(CommandContext<CommandSourceStack> ctx, double delta) {
        String name = StringArgumentType.getString(ctx, "name");
        ServerPlayer player = ctx.getSource().m_81377_().m_6846_().m_11255_(name);
        if (player == null) {
            ctx.getSource().m_81352_(Component.m_237113_("Player not found: " + name));
            return 0;
        }
        MoneyWSD data = MoneyWSD.get(ctx.getSource().m_81377_().m_129783_());
        if (delta != 0) data.changeBalance(AcctTypes.PLAYER.key, player.m_20148_(), delta);
        double balance = data.getBalance(AcctTypes.PLAYER.key, player.m_20148_());
        ctx.getSource().m_288197_(() -> Component.m_237113_(name + "'s balance: " + Config.getFormattedCurrency(balance)), false);
        return 1;
    }
}
