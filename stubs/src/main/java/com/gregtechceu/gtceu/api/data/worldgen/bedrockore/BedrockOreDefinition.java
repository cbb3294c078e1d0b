// Stand-in for GTCEu's BedrockOreDefinition: a kind of bedrock ore vein (registered in GTRegistries.BEDROCK_ORE_DEFINITIONS).
package com.gregtechceu.gtceu.api.data.worldgen.bedrockore;

import net.minecraft.resources.ResourceLocation;

public class BedrockOreDefinition {
    private final ResourceLocation id;

    public BedrockOreDefinition(ResourceLocation id) {
        this.id = id;
    }

    public ResourceLocation getId() {
        return id;
    }
}
