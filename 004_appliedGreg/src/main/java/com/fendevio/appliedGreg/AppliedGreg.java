/*
 * Mod entry point that holds the shared mod id, logger and registrate that other classes use to
 * register content and build ids. The constructor attaches the item deferred register and an AE2
 * key-type listener to the mod event bus. It then subscribes this instance so that GregTech's
 * registration event triggers machine initialization.
 */
package com.fendevio.appliedGreg;

import appeng.api.stacks.AEKeyTypes;

import com.fendevio.appliedGreg.api.EUEnergyKeyType;
import com.fendevio.appliedGreg.definitions.AGItems;
import com.fendevio.appliedGreg.definitions.AGMachines;
import com.gregtechceu.gtceu.api.GTCEuAPI;
import com.gregtechceu.gtceu.api.machine.MachineDefinition;
import com.gregtechceu.gtceu.api.registry.registrate.GTRegistrate;
import com.gregtechceu.gtceu.common.data.GTCreativeModeTabs;
import com.mojang.logging.LogUtils;
import com.tterrag.registrate.util.entry.RegistryEntry;

import java.lang.reflect.Type;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegisterEvent;

import org.slf4j.Logger;

@Mod(AppliedGreg.MODID)
public class AppliedGreg {
    public static final String MODID = "applied_greg";
    public static final Logger LOGGER = LogUtils.getLogger();
    public static final GTRegistrate REGISTRATE = GTRegistrate.create(MODID);

    /**
     * The tab's display items come from GregTech's generator over this mod's registrate entries.
     * The icon is a supplier, so the substation storage bus stack is only built when the icon is
     * requested.
     */
    public static RegistryEntry<CreativeModeTab> TAB = REGISTRATE.defaultCreativeTab(MODID, builder -> builder.m_257501_(new GTCreativeModeTabs.RegistrateDisplayItemsGenerator(MODID, REGISTRATE))
            .m_257737_(() -> AGMachines.ME_POWER_SUBSTATION_STORAGE_BUS.asStack())
            .m_257941_(Component.m_237115_("itemGroup." + MODID))
            .m_257652_())
            .register();

    public AppliedGreg(FMLJavaModLoadingContext context) {
        IEventBus bus = context.getModEventBus();
        AGItems.ITEM_DEFERRED_REGISTER.register(bus); // Use forge registration for custom items
        // RegisterEvent fires once for each registry, so the EU key type is registered with AE2
        // only on the event for the registry key checked below and skipped for every other.
        bus.addListener((RegisterEvent e) -> {
                    if (!e.getRegistryKey().equals(Registries.f_256747_)) {
                        return;
                    }
                    AEKeyTypes.register(EUEnergyKeyType.INSTANCE);
                }
        );


        // Subscribes this instance's @SubscribeEvent methods, such as onGTRegister, to the mod
        // bus.
        bus.register(this);
        LOGGER.info("Applied Greg initialized!");
    }


    @SubscribeEvent
    public void onGTRegister(GTCEuAPI.RegisterEvent<?, ?> event) {
        // GregTech posts this event once per registry type, so machines are initialized only for
        // the one whose generic type is MachineDefinition.
        Type type = event.getGenericType();
        if(type.equals(MachineDefinition.class)) {
           AGMachines.init();
        }
    }

    /**
     * Builds an id in this mod's namespace; for example, makeId("x") gives applied_greg:x.
     */
    public static ResourceLocation makeId(String path) {
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }
}
