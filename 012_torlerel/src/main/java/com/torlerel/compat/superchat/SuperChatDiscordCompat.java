/*
 * Sends each server chat event that is not yet canceled to a public static handler in the
 * superchat mod. The handler is found by reflection and kept in a volatile field after the first
 * successful lookup. When that mod is not loaded nothing happens. Any failure is logged once and
 * swallowed, so the normal Forge chat flow continues.
 */
package com.torlerel.compat.superchat;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Forge bridge that forwards chat events to Super Chat's interaction handler. */
@Mod.EventBusSubscriber(modid = "deepspace", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SuperChatDiscordCompat {

    private static final Logger LOGGER = LogManager.getLogger("deepspace-superchat-compat");
    private static final AtomicBoolean HANDLER_WARNED = new AtomicBoolean();
    /**
     * Null until the first successful lookup; if two threads resolve at the same time, both store
     * the same method.
     */
    private static volatile Method superChatHandler;

    private SuperChatDiscordCompat() {
    }

    /**
     * HIGHEST priority runs this before listeners of lower priority, and the canceled check skips
     * events that an earlier listener has already canceled.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onServerChat(ServerChatEvent event) {
        if (event.isCanceled()) return;

        if (ModList.get().isLoaded("superchat")) {
            try {
                Method method = resolveSuperChatHandler();
                if (method == null) return;
                method.invoke(null, event);
            } catch (Throwable t) {
                warnHandler(t);
            }
            return;
        }
    }

    private static Method resolveSuperChatHandler()
            throws ReflectiveOperationException {
        Method cached = superChatHandler;
        if (cached != null) return cached;

        // Passing false defers the handler class's static initialization until the first invoke.
        Class<?> type = Class.forName(
                "net.mcreator.superchat.command.ChatInteractionHandler",
                false,
                SuperChatDiscordCompat.class.getClassLoader());

        Method method = type.getMethod("onServerChat", ServerChatEvent.class);
        superChatHandler = method;
        return method;
    }

    private static void warnHandler(Throwable t) {
        if (HANDLER_WARNED.compareAndSet(false, true)) {
            LOGGER.warn("[SuperChatCompat] Could not invoke verified Super Chat handler; "
                    + "leaving normal Forge chat flow intact.", t);
        }
    }
}
