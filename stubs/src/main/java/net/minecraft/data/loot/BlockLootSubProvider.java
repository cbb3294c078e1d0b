// Stand-in for Minecraft's BlockLootSubProvider: the block loot tables a mod declares (kept as their JSON), checked against the known blocks.
package net.minecraft.data.loot;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public abstract class BlockLootSubProvider implements LootTableSubProvider {
    protected final Set<Item> f_243678_;
    protected final FeatureFlagSet f_243739_;
    private final Map<ResourceLocation, JsonObject> map = new LinkedHashMap<>();

    protected BlockLootSubProvider(Set<Item> explosionResistant, FeatureFlagSet enabledFeatures) {
        this.f_243678_ = explosionResistant;
        this.f_243739_ = enabledFeatures;
    }

    /** generate(): declares the tables. */
    protected abstract void m_245660_();

    protected Iterable<Block> getKnownBlocks() {
        return BuiltInRegistries.f_256975_;
    }

    private static ResourceLocation tableId(Block block) {
        ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(block);
        return new ResourceLocation(id.m_135827_(), "blocks/" + id.m_135815_());
    }

    /** dropSelf(Block): the block drops its own item if it survives the explosion. */
    protected void m_245724_(Block block) {
        ResourceLocation id = tableId(block);
        JsonObject entry = new JsonObject();
        entry.addProperty("type", "minecraft:item");
        entry.addProperty("name", String.valueOf(BuiltInRegistries.f_257033_.m_7981_(block.m_5456_())));
        JsonArray entries = new JsonArray();
        entries.add(entry);
        JsonObject pool = new JsonObject();
        pool.addProperty("rolls", 1.0);
        pool.addProperty("bonus_rolls", 0.0);
        pool.add("entries", entries);
        if (!f_243678_.contains(block.m_5456_())) {
            JsonObject survives = new JsonObject();
            survives.addProperty("condition", "minecraft:survives_explosion");
            JsonArray conditions = new JsonArray();
            conditions.add(survives);
            pool.add("conditions", conditions);
        }
        JsonArray pools = new JsonArray();
        pools.add(pool);
        JsonObject table = new JsonObject();
        table.addProperty("type", "minecraft:block");
        table.add("pools", pools);
        table.addProperty("random_sequence", id.toString());
        map.put(id, table);
    }

    /** generate(BiConsumer): hands over each known block's table as JSON; a known block without one, or a table for an unknown block, fails. */
    public void m_245126_(BiConsumer<ResourceLocation, JsonObject> output) {
        m_245660_();
        for (Block block : getKnownBlocks()) {
            // The table id is always blocks/<registry path>, and the stored feature flag set is
            // never checked. Minecraft's generate uses each block's own loot table id and skips
            // blocks that are not enabled or have no table, so here every known block needs a
            // table.
            ResourceLocation id = tableId(block);
            JsonObject table = map.remove(id);
            if (table == null) {
                throw new IllegalStateException(String.format("Missing loottable '%s' for '%s'", id, BuiltInRegistries.f_256975_.m_7981_(block)));
            }
            output.accept(id, table);
        }
        if (!map.isEmpty()) {
            throw new IllegalStateException("Created block loot tables for non-blocks: " + map.keySet());
        }
    }
}
