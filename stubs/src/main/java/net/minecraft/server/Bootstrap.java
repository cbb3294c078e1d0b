// Stand-in for Minecraft's Bootstrap: makes the game's own registry content (air, vanilla blocks and items) exist
// before the mods register theirs, and loads the English translations of the mods' lang files
// (assets/<ns>/lang/en_us.json on the class path) as the game's language, as Forge does on a server.
package net.minecraft.server;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import net.minecraft.locale.Language;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.MultiPackResourceManager;

public class Bootstrap {
    private static boolean done;

    /** bootStrap() */
    public static synchronized void m_135870_() {
        if (done) return;
        done = true;
        for (String name : new String[]{"net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.Items",
                "net.minecraft.world.item.CreativeModeTabs", "net.minecraft.world.inventory.MenuType",
                "net.minecraft.world.item.crafting.RecipeSerializer", "net.minecraft.world.item.enchantment.Enchantments"}) {
            try {
                Class.forName(name, true, Bootstrap.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        loadLanguage();
    }

    private static void loadLanguage() {
        Map<String, String> table = new HashMap<>();
        new MultiPackResourceManager(PackType.CLIENT_RESOURCES).m_214159_("lang", id -> id.m_135815_().equals("lang/en_us.json"))
                .forEach((id, resource) -> {
                    try (Reader in = resource.m_215508_()) {
                        for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(in).getAsJsonObject().entrySet())
                            table.put(e.getKey(), e.getValue().getAsString());
                    } catch (IOException | RuntimeException e) {
                        throw new IllegalStateException("Couldn't read " + id, e);
                    }
                });
        if (table.isEmpty()) return;
        Language.m_128114_(new Language() {
            @Override
            public String m_6834_(String key) {
                return table.getOrDefault(key, key);
            }

            @Override
            public boolean m_6722_(String key) {
                return table.containsKey(key);
            }
        });
    }
}
