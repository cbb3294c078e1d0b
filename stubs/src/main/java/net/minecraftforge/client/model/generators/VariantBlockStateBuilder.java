// Stand-in for Forge's VariantBlockStateBuilder: the variants of one block's state file, one per state.
package net.minecraftforge.client.model.generators;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;
import java.util.function.Function;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class VariantBlockStateBuilder {
    private final Block owner;
    private final Map<String, ConfiguredModel[]> models = new LinkedHashMap<>();

    VariantBlockStateBuilder(Block owner) {
        this.owner = owner;
    }

    public VariantBlockStateBuilder forAllStates(Function<BlockState, ConfiguredModel[]> mapper) {
        for (BlockState state : owner.m_49965_().m_61056_()) models.put(variantKey(state), mapper.apply(state));
        return this;
    }

    VariantBlockStateBuilder setVariant(String key, ConfiguredModel... model) {
        models.put(key, model);
        return this;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String variantKey(BlockState state) {
        StringJoiner j = new StringJoiner(",");
        for (Map.Entry<Property<?>, Comparable<?>> e : state.m_61148_().entrySet())
            j.add(e.getKey().m_61708_() + "=" + ((Property) e.getKey()).m_6940_((Comparable) e.getValue()));
        return j.toString();
    }

    /**
     * Nothing here checks that every block state has a variant; Forge's builder fails with an
     * error naming the states left uncovered.
     */
    JsonObject toJson() {
        JsonObject variants = new JsonObject();
        models.forEach((key, list) -> {
            if (list.length == 1) {
                variants.add(key, list[0].toJson());
            } else {
                JsonArray arr = new JsonArray();
                for (ConfiguredModel m : list) arr.add(m.toJson());
                variants.add(key, arr);
            }
        });
        JsonObject root = new JsonObject();
        root.add("variants", variants);
        return root;
    }
}
