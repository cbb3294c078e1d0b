// Stand-in for Minecraft's LootTableSubProvider: hands over the loot tables it declares (as their JSON here).
package net.minecraft.data.loot;

import java.util.function.BiConsumer;

import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;

public interface LootTableSubProvider {
    /** generate(BiConsumer) */
    void m_245126_(BiConsumer<ResourceLocation, JsonObject> output);
}
