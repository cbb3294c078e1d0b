/*
 * Passes a chat event to the public instance method chat of the dcintegration mod. The method is
 * found by reflection and cached, then called on the mod object that Forge holds under that id. It
 * does nothing when the mod is not loaded, and failures are logged once and swallowed.
 */
package com.torlerel.compat.superchat;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.fml.ModList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Reflective Discord Integration chat bridge for forwarded Super Chat events. */
public final class SuperChatDiscordIntegrationBridge {

    private static final Logger LOGGER = LogManager.getLogger("deepspace-superchat-compat");
    private static final AtomicBoolean WARNED = new AtomicBoolean();
    /**
     * Only the method is cached; the mod object is fetched again on every call.
     */
    private static volatile Method chatMethod;

    private SuperChatDiscordIntegrationBridge() {
    }

    public static void invoke(ServerChatEvent event) {
        if (!ModList.get().isLoaded("dcintegration")) return;
        try {
            Method method = resolve();
            // chat is an instance method, so it needs the mod's object, and a missing object is
            // turned into an exception so it goes through the same one-time warning.
            Object mod = ModList.get().getModObjectById("dcintegration").orElse(null);
            if (mod == null) {
                throw new IllegalStateException("Forge returned no dcIntegration mod object");
            }
            method.invoke(mod, event);
        } catch (Throwable t) {
            if (WARNED.compareAndSet(false, true)) {
                LOGGER.warn("[SuperChatCompat] Could not invoke Discord Integration chat bridge; "
                        + "Super Chat/Minecraft chat remains unchanged.", t);
            }
        }
    }

    private static Method resolve() throws ReflectiveOperationException {
        Method cached = chatMethod;
        if (cached != null) return cached;

        Class<?> type = Class.forName(
                "de.erdbeerbaerlp.dcintegration.forge.DiscordIntegrationMod",
                false,
                SuperChatDiscordIntegrationBridge.class.getClassLoader());

        // getMethod finds only public methods, so a missing or differently typed chat throws
        // NoSuchMethodException, which invoke catches.
        Method method = type.getMethod("chat", ServerChatEvent.class);
        chatMethod = method;
        return method;
    }
}
