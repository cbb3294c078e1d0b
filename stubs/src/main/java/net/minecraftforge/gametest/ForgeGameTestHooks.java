// Stand-in for Forge's ForgeGameTestHooks: game tests are on when the system property forge.enableGameTest is true;
// then the @GameTest methods of every @GameTestHolder class (found by the mod loader's class scan) are registered,
// limited to the namespaces listed in forge.enabledGameTestNamespaces when that property is set.
package net.minecraftforge.gametest;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestRegistry;
import net.minecraftforge.fml.ModLoader;

public class ForgeGameTestHooks {
    private static boolean registered;

    public static boolean isGametestEnabled() {
        return Boolean.getBoolean("forge.enableGameTest");
    }

    /** Registers the game tests once, when game tests are on. */
    public static synchronized void registerGametests() {
        if (registered || !isGametestEnabled()) return;
        registered = true;
        Set<String> enabled = Arrays.stream(System.getProperty("forge.enabledGameTestNamespaces", "").split(","))
                .map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toSet());
        for (Map.Entry<String, String> holder : ModLoader.gameTestHolders().entrySet()) {
            if (!enabled.isEmpty() && !enabled.contains(holder.getValue())) continue;
            try {
                Class<?> cls = Class.forName(holder.getKey(), true, Thread.currentThread().getContextClassLoader());
                Method[] methods = cls.getDeclaredMethods();
                Arrays.sort(methods, Comparator.comparing(Method::getName));
                for (Method m : methods) if (m.isAnnotationPresent(GameTest.class)) GameTestRegistry.register(m, holder.getValue());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
