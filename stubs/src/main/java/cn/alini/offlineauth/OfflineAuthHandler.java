// Stand-in for OfflineAuth's OfflineAuthHandler (built as the mod; the sign-in mod of offline-mode servers): a player
// signs in with /register <password> (first time) or /login <password>; loggedIn holds the names of the players signed
// in, and a name leaves it when its player logs out. Passwords are kept in memory while the server runs.
package cn.alini.offlineauth;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.common.Mod;

/**
 * Both commands take one word and mark the sender's name signed in on success; failures report why
 * and return 0.
 */
@Mod("offlineauth")
public class OfflineAuthHandler {
    private static final Set<String> loggedIn = ConcurrentHashMap.newKeySet();
    private static final Map<String, String> passwords = new ConcurrentHashMap<>();

    public OfflineAuthHandler() {
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, RegisterCommandsEvent.class, OfflineAuthHandler::onRegisterCommands);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, PlayerEvent.PlayerLoggedOutEvent.class,
                e -> loggedIn.remove(e.getEntity().m_7755_().getString()));
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, ServerStoppedEvent.class, e -> passwords.clear());
    }

    private static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("register")
                .then(Commands.m_82129_("password", StringArgumentType.word()).executes(ctx -> signIn(ctx, true))));
        event.getDispatcher().register(Commands.m_82127_("login")
                .then(Commands.m_82129_("password", StringArgumentType.word()).executes(ctx -> signIn(ctx, false))));
    }

    private static int signIn(CommandContext<CommandSourceStack> ctx, boolean register) throws CommandSyntaxException {
        String name = ctx.getSource().m_81375_().m_7755_().getString();
        String password = StringArgumentType.getString(ctx, "password");
        // Register fails if the name has a password already (putIfAbsent keeps it); login fails on
        // any mismatch, an unknown name included.
        if (register ? passwords.putIfAbsent(name, password) != null : !password.equals(passwords.get(name))) {
            ctx.getSource().m_81352_(Component.m_237113_(register ? "Already registered: use /login <password>"
                    : passwords.containsKey(name) ? "Wrong password" : "Not registered: use /register <password>"));
            return 0;
        }
        loggedIn.add(name);
        ctx.getSource().m_288197_(() -> Component.m_237113_(register ? "Registered and logged in" : "Logged in"), false);
        return 1;
    }
}
