/*
 * Builds the mod's single creative tab, with a Shahed icon and the itemGroup.sfw title, and fills
 * it in a fixed order. First come the Shahed and launcher, then the terminal, radar and siren
 * blocks, then six drone items, then an optional monitor stack. The contents lambda runs later
 * than class loading, so every registry it reads must already be registered by then.
 */
package dev.weltedor.skyfront.item;

import dev.weltedor.skyfront.block.ModBlocks;
import dev.weltedor.skyfront.compat.sbw.SbwMonitor;
import dev.weltedor.skyfront.drone.registry.DroneItems;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public class ModCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.f_279569_, "sfw");

    public static final RegistryObject<CreativeModeTab> SKYFRONT_TAB = CREATIVE_MODE_TABS.register("skyfront_tab",
            () -> CreativeModeTab.builder()
                    .m_257737_(() -> new ItemStack(ModItems.SHAHED_136.get()))
                    .m_257941_(Component.m_237115_("itemGroup.sfw"))
                    .m_257501_((parameters, output) -> {
                        // Entry order here is the order in which the tab lists them.
                        output.m_246326_(ModItems.SHAHED_136.get());
                        output.m_246326_(ModItems.LAUNCHER.get());

                        output.m_246326_(ModBlocks.SHAHED_TERMINAL.get());
                        output.m_246326_(ModBlocks.SHAHED_RADAR.get());
                        output.m_246326_(ModBlocks.SIREN.get());

                        // Дроны — после стратегической части.
                        output.m_246326_(DroneItems.DRONE.get());
                        output.m_246326_(DroneItems.THERMAL_DRONE.get());
                        output.m_246326_(DroneItems.INTERCEPTOR_DRONE.get());
                        output.m_246326_(DroneItems.THERMAL_INTERCEPTOR_DRONE.get());
                        output.m_246326_(DroneItems.FPV_DRONE.get());
                        output.m_246326_(DroneItems.MOLNIYA_DRONE.get());

                        // Монитор SBW, если он доступен.
                        ItemStack monitor = SbwMonitor.newMonitor();

                        // Only a non-empty monitor stack is added, and it is added as a stack
                        // rather than by item.
                        if (!monitor.m_41619_()) output.m_246342_(monitor);
                    })
                    .m_257652_());

    /**
     * Needs the mod event bus to take effect.
     */
    public static void register(IEventBus eventBus) {
        CREATIVE_MODE_TABS.register(eventBus);
    }
}
