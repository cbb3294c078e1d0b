package com.eltavia.integration.gtceu;

import com.gregtechceu.gtceu.api.GTCEuAPI;
import com.gregtechceu.gtceu.api.machine.MachineDefinition;
import com.gregtechceu.gtceu.api.recipe.GTRecipeType;
import com.gregtechceu.gtceu.api.registry.registrate.GTRegistrate;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;

/**
 * GTCEu registration entry point for EltaVia.
 *
 * <p>Registers event listeners for {@link GTRecipeType} and
 * {@link MachineDefinition} so that EltaVia recipe types and multiblock
 * machines are created during GTCEu's {@link GTCEuAPI.RegisterEvent}.</p>
 */
public final class EltaViaRegistration {

    private EltaViaRegistration() {
    }

    /** Shared GTRegistrate instance for EltaVia machine registrations. */
    public static final GTRegistrate REGISTRATE = GTRegistrate.create("eltavia");

    /**
     * Initializes the GTCEu integration by subscribing to the appropriate
     * GTCEu registry events on the given mod event bus.
     *
     * @param modBus the mod-specific event bus
     */
    public static void init(IEventBus modBus) {
        // Register GTRegistrate to listen for standard Forge registry events
        REGISTRATE.registerEventListeners(modBus);

        // Register for GTCEu-specific registry events
        modBus.addGenericListener(GTRecipeType.class, EltaViaRegistration::onRegisterRecipeTypes);
        // Both handlers ignore their event. They only force class loading so the static
        // registrations happen inside GTCEu's matching register event.
        modBus.addGenericListener(MachineDefinition.class, EltaViaRegistration::onRegisterMachines);
    }

    /**
     * Fired during {@link GTCEuAPI.RegisterEvent} for {@link GTRecipeType} registration.
     * Delegates to {@link EltaViaRecipeTypes#init()} to trigger class loading.
     */
    private static void onRegisterRecipeTypes(GTCEuAPI.RegisterEvent<ResourceLocation, GTRecipeType> event) {
        // Loads the recipe types, whose static fields register themselves during this event.
        EltaViaRecipeTypes.init();
    }

    /**
     * Fired during {@link GTCEuAPI.RegisterEvent} for {@link MachineDefinition} registration.
     * Delegates to {@link EltaViaMachines#init()} to trigger class loading.
     */
    private static void onRegisterMachines(GTCEuAPI.RegisterEvent<ResourceLocation, MachineDefinition> event) {
        // Loads the machines. Their definitions reference the recipe types, so those load first if
        // they have not already.
        EltaViaMachines.init();
    }
}
