// Stand-in for Forge's FMLJavaModLoadingContext: gives the mod being loaded its own event bus.
package net.minecraftforge.fml.javafmlmod;

import java.util.function.Supplier;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.IExtensionPoint;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModLoadingContext;

public class FMLJavaModLoadingContext {
    private final ModContainer container;

    private FMLJavaModLoadingContext(ModContainer container) {
        this.container = container;
    }

    /**
     * Makes a new context on each call, unlike Forge, which returns the one held by the mod
     * loading context.
     */
    public static FMLJavaModLoadingContext get() {
        return new FMLJavaModLoadingContext(ModLoadingContext.get().getActiveContainer());
    }

    public IEventBus getModEventBus() {
        return container.getEventBus();
    }

    public <T extends Record & IExtensionPoint<T>> void registerExtensionPoint(Class<? extends IExtensionPoint<T>> point, Supplier<T> extension) {
        container.registerExtensionPoint(point, extension);
    }

    public void registerDisplayTest(IExtensionPoint.DisplayTest displayTest) {
        container.registerExtensionPoint(IExtensionPoint.DisplayTest.class, () -> displayTest);
    }
}
