package com.eltavia.integration.gtceu;

import com.gregtechceu.gtceu.api.addon.GTAddon;
import com.gregtechceu.gtceu.api.addon.IGTAddon;
import com.gregtechceu.gtceu.api.registry.registrate.GTRegistrate;
import com.eltavia.EltaViaMod;

import java.util.function.Consumer;

/**
 * GTCEu Addon entry point for EltaVia.
 */
@GTAddon
public class EltaViaGTAddon implements IGTAddon {

    @Override
    public GTRegistrate getRegistrate() {
        // The addon shares EltaVia's registrate instead of creating its own.
        return EltaViaRegistration.REGISTRATE;
    }

    @Override
    public void initializeAddon() {
        EltaViaMod.LOGGER.info("[EltaVia] GTCEu addon initialised: large_oxygen_distributor + large_gravity_normalizer multiblocks active.");
    }

    @Override
    public String addonModId() {
        // Must match the modid used by EltaVia's event subscribers.
        return "eltavia";
    }

    @Override
    public void addRecipes(Consumer<net.minecraft.data.recipes.FinishedRecipe> provider) {
        // Recipe generation is handed entirely to EltaViaRecipes.
        EltaViaRecipes.addRecipes(provider);
    }
}
