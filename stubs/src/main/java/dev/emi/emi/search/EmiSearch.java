// Stand-in for EMI's EmiSearch: EMI's item search; bake indexes the names (registry ids) of all items, search keeps
// the ids that contain the query (nothing before the first bake).
package dev.emi.emi.search;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class EmiSearch {
    public static volatile List<String> names;
    public static volatile List<String> stacks = List.of();

    public static void bake() {
        List<String> baked = new ArrayList<>();
        for (ResourceLocation id : ForgeRegistries.ITEMS.getKeys()) baked.add(id.toString());
        baked.sort(null);
        names = baked;
    }

    public static void search(String query) {
        List<String> index = names;
        List<String> found = new ArrayList<>();
        String q = query.toLowerCase(Locale.ROOT);
        if (index != null) for (String name : index) if (name.contains(q)) found.add(name);
        stacks = found;
    }
}
