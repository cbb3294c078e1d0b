// Stand-in for JEI's Internal: holds JEI's runtime. JEI starts (finds the @JeiPlugin classes, runs their
// registration, then tells them the runtime is available) once the client is in a world, and stops when it leaves.
package mezz.jei.common;

import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.runtime.IJeiRuntime;
import mezz.jei.library.AnnotatedClasses;
import mezz.jei.library.JeiRegistrations;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Internal {
    private static final Logger LOGGER = LoggerFactory.getLogger("JEI");
    private static List<IModPlugin> plugins;
    private static JeiRegistrations runtime;
    private static JeiRegistrations lastRegistrations;

    private Internal() {
    }

    /** The runtime while JEI runs, else null. */
    public static synchronized IJeiRuntime getJeiRuntime() {
        return runtime;
    }

    /** What the plugins registered at the last start, or null before the first. */
    public static synchronized JeiRegistrations getRegistrations() {
        return lastRegistrations;
    }

    public static synchronized void start() {
        if (runtime != null) return;
        if (plugins == null) plugins = AnnotatedClasses.instances(JeiPlugin.class, IModPlugin.class);
        JeiRegistrations registrations = new JeiRegistrations();
        run("registerCategories", p -> p.registerCategories(registrations));
        run("registerRecipes", p -> p.registerRecipes(registrations));
        run("registerRecipeCatalysts", p -> p.registerRecipeCatalysts(registrations));
        run("registerGuiHandlers", p -> p.registerGuiHandlers(registrations));
        runtime = registrations;
        lastRegistrations = registrations;
        run("onRuntimeAvailable", p -> p.onRuntimeAvailable(registrations));
    }

    public static synchronized void stop() {
        if (runtime == null) return;
        runtime = null;
        run("onRuntimeUnavailable", IModPlugin::onRuntimeUnavailable);
    }

    private static void run(String step, java.util.function.Consumer<IModPlugin> call) {
        for (IModPlugin plugin : plugins) {
            try {
                call.accept(plugin);
            } catch (RuntimeException | LinkageError e) {
                LOGGER.error("Plugin {} failed in {}", plugin.getPluginUid(), step, e);
            }
        }
    }
}
