// Stand-in for Jade's mod class: finds the @WailaPlugin classes and runs their common registration at common setup and
// their client registration at client setup.
package snownee.jade.impl;

import java.util.List;

import mezz.jei.library.AnnotatedClasses;

import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;

@Mod("jade")
public class JadeStandIn {
    private List<IWailaPlugin> plugins;

    public JadeStandIn(FMLJavaModLoadingContext context) {
        context.getModEventBus().addListener(this::onCommonSetup);
        context.getModEventBus().addListener(this::onClientSetup);
    }

    private List<IWailaPlugin> plugins() {
        if (plugins == null) plugins = AnnotatedClasses.instances(WailaPlugin.class, IWailaPlugin.class);
        return plugins;
    }

    private void onCommonSetup(FMLCommonSetupEvent event) {
        for (IWailaPlugin plugin : plugins()) plugin.register(WailaCommonRegistration.INSTANCE);
    }

    private void onClientSetup(FMLClientSetupEvent event) {
        for (IWailaPlugin plugin : plugins()) plugin.registerClient(WailaClientRegistration.INSTANCE);
    }
}
