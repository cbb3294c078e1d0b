/*
 * On client setup, hands the workbench container type and a factory for its screen to
 * MenuScreens.m_96206_, so the factory builds the screen from the menu, inventory and title.
 */
package net.calvato.plushie_buddies.setup;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.calvato.plushie_buddies.block.container.ModContainers;
import net.calvato.plushie_buddies.block.container.WorkbenchContainer;
import net.calvato.plushie_buddies.block.container.screen.WorkbenchContainerScreen;

public class ClientSetup
{
    /**
     * The event parameter is not read.
     */
    public static void init(final FMLClientSetupEvent event)
    {
        // The cast fixes the lambda's types so it matches a WorkbenchContainer menu.
        MenuScreens.m_96206_(ModContainers.WORKBENCH_CONTAINER.get(),
                (MenuScreens.ScreenConstructor<WorkbenchContainer, WorkbenchContainerScreen>) (menu, inv, title) -> new WorkbenchContainerScreen(menu, inv, title));
    }
}
