package dev.renrorio.forge.reload;

import dev.renrorio.api.EntityLightDefinition;
import dev.renrorio.api.ItemLightDefinition;
import dev.renrorio.core.config.DefinitionRegistry;
import dev.renrorio.core.config.JsonDefinitionParser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loader-side reload path. Reads
 * {@code <ns>:dynamiclights/{item,entity}/*.json} at resource-pack
 * reload time and pushes the parsed batches into the
 * {@link DefinitionRegistry} resource-pack JSON layers.
 *
 * <p><b>Block-derived luminance.</b> Items whose {@code luminance} is
 * the literal string {@code "block"} are tracked verbatim by the core
 * parser. Here we resolve each one against the item registry: if the
 * item is a {@link BlockItem} whose backing block has a non-zero light
 * emission, the value is substituted with the block's light level.
 * Otherwise the definition is dropped.
 */
public final class RenroRioDefinitionReloadListener
    extends SimplePreparableReloadListener<RenroRioDefinitionReloadListener.Prepared> {

    private static final Logger LOG = LoggerFactory.getLogger("RenroRio/Reload");

    private final DefinitionRegistry registry;

    public RenroRioDefinitionReloadListener(DefinitionRegistry registry) {
        this.registry = registry;
    }

    public record Prepared(Map<String, ItemLightDefinition> items, List<EntityLightDefinition> entities) {}

    /**
     * Builds the batch that m_5787_ publishes. A malformed file only logs a warning and is left
     * out, so one bad file never blocks the rest.
     */
    @Override
    protected Prepared m_5944_(ResourceManager rm, ProfilerFiller profiler) {
        // Only files ending in ".json" are read. Each resource location becomes the path key that
        // parse errors report.
        Map<ResourceLocation, Resource> itemFiles = rm.m_214159_(
            "dynamiclights/item", p -> p.m_135815_().endsWith(".json"));
        Map<String, String> itemRaw = itemFiles.entrySet().stream().collect(Collectors.toMap(
            e -> e.getKey().toString(),
            e -> readToString(e.getValue())));
        JsonDefinitionParser.ItemBatchResult itemBatch = JsonDefinitionParser.parseItemBatch(itemRaw);
        for (JsonDefinitionParser.ParseError err : itemBatch.errors()) {
            LOG.warn("Skipped item definition {}: {}", err.path(), err.message());
        }
        // Resolve "block" luminance against the live registry. Drop
        // definitions that can't be resolved.
        Map<String, ItemLightDefinition> items = new HashMap<>();
        // "block" entries are resolved here, and one that yields no light is dropped. A later
        // definition for the same item id replaces an earlier one.
        for (ItemLightDefinition def : itemBatch.parsed()) {
            ItemLightDefinition resolved = resolveBlockLuminance(def);
            if (resolved != null) items.put(resolved.itemId(), resolved);
        }

        Map<ResourceLocation, Resource> entityFiles = rm.m_214159_(
            "dynamiclights/entity", p -> p.m_135815_().endsWith(".json"));
        Map<String, String> entityRaw = entityFiles.entrySet().stream().collect(Collectors.toMap(
            e -> e.getKey().toString(),
            e -> readToString(e.getValue())));
        JsonDefinitionParser.EntityBatchResult entityBatch = JsonDefinitionParser.parseEntityBatch(entityRaw);
        for (JsonDefinitionParser.ParseError err : entityBatch.errors()) {
            LOG.warn("Skipped entity definition {}: {}", err.path(), err.message());
        }
        return new Prepared(items, entityBatch.parsed());
    }

    @Override
    protected void m_5787_(Prepared prepared, ResourceManager rm, ProfilerFiller profiler) {
        // Both layers are set before publish, so the registry is published once, with items and
        // entities from the same reload.
        registry.setResourcePackJsonLayer(prepared.items());
        registry.setResourcePackJsonEntities(prepared.entities());
        registry.publish();
    }

    /**
     * A definition with a numeric luminance passes through unchanged. A null result means the
     * caller drops it.
     */
    private static ItemLightDefinition resolveBlockLuminance(ItemLightDefinition def) {
        if (!JsonDefinitionParser.isBlockLuminance(def.luminance())) return def;
        int light = blockLightOf(def.itemId());
        if (light <= 0) {
            LOG.debug("Skipped item definition {}: luminance \"block\" resolved to 0", def.itemId());
            return null;
        }
        return JsonDefinitionParser.withLuminance(def, light);
    }

    /**
     * Look up an item by id and, if it's a {@link BlockItem} with a
     * non-zero light emission level, return that level (capped at 15).
     * Returns 0 otherwise (item is not a block, or block emits no light).
     */
    private static int blockLightOf(String itemId) {
        ResourceLocation id = ResourceLocation.m_135820_(itemId);
        // An id that yields no location gives 0, which drops the definition.
        if (id == null) return 0;
        Item item = BuiltInRegistries.f_257033_.m_7745_(id);
        if (item instanceof BlockItem blockItem) {
            int light = blockItem.m_40614_().m_49966_().m_60791_();
            // A negative level counts as 0, and anything above 15 is capped, e.g. 20 gives 15.
            if (light < 0) return 0;
            return Math.min(15, light);
        }
        return 0;
    }

    /**
     * Lines are rejoined with '\n', so CRLF input becomes LF and a trailing newline is always
     * added. A failed read still yields an entry, a JSON object holding the exception message,
     * which then goes through the parser like any other file.
     */
    private static String readToString(Resource r) {
        try (InputStream in = r.m_215507_();
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) sb.append(line).append('\n');
            return sb.toString();
        } catch (Exception e) {
            return "{\"__read_error\":\"" + e.getMessage() + "\"}";
        }
    }
}
