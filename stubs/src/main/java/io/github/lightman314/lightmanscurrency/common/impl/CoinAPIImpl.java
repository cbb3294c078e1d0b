// Stand-in for Lightman's Currency's CoinAPIImpl: chains kept in memory, read at each server start from the master coin
// list in the game folder's config (a default with the empty "main" chain is written where there is none); a coin is
// an item of some chain.
package io.github.lightman314.lightmanscurrency.common.impl;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiPredicate;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import io.github.lightman314.lightmanscurrency.api.money.coins.CoinAPI;
import io.github.lightman314.lightmanscurrency.api.money.coins.data.ChainData;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "lightmanscurrency")
public class CoinAPIImpl extends CoinAPI {
    public static final CoinAPIImpl INSTANCE = new CoinAPIImpl();
    private final Map<String, ChainData> chains = new LinkedHashMap<>();

    public CoinAPIImpl() {
        RegisterChain(new ChainData("main", Component.m_237113_("Main")));
    }
    private final List<BiPredicate<ItemStack, Boolean>> filters = new CopyOnWriteArrayList<>();

    /**
     * Reads config/lightmanscurrency/MasterCoinList.json: {"Chains":[{"chain":"main","name":"Main","CoreChain":[{"coin":
     * "<item>","exchangeRate":n},...],"SideChains":[[{"coin":"<item>","baseCoin":"<core coin>","exchangeRate":n},...]]}]}.
     * A coin is worth exchangeRate (default 1) of the coin before it in its list; the first core coin's "before" is one
     * core unit, a side chain's first coin's is its baseCoin.
     */
    @SubscribeEvent
    public static void onServerAboutToStart(ServerAboutToStartEvent event) {
        Path file = FMLPaths.CONFIGDIR.get().resolve("lightmanscurrency/MasterCoinList.json");
        try {
            if (!Files.exists(file)) {
                Files.createDirectories(file.getParent());
                Files.writeString(file, "{\"Chains\":[{\"chain\":\"main\",\"name\":\"Main\",\"CoreChain\":[],\"SideChains\":[]}]}\n");
            }
            INSTANCE.load(JsonParser.parseString(Files.readString(file)).getAsJsonObject());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private synchronized void load(JsonObject list) {
        chains.clear();
        for (JsonElement c : list.getAsJsonArray("Chains")) {
            JsonObject json = c.getAsJsonObject();
            String id = json.get("chain").getAsString();
            ChainData chain = new ChainData(id, Component.m_237113_(json.has("name") ? json.get("name").getAsString() : id));
            long value = 1;
            for (JsonElement coin : json.getAsJsonArray("CoreChain")) {
                value *= rate(coin.getAsJsonObject());
                chain.addCoin(item(coin.getAsJsonObject(), "coin"), value, false);
            }
            if (json.has("SideChains")) for (JsonElement side : json.getAsJsonArray("SideChains")) {
                value = 0;
                for (JsonElement e : side.getAsJsonArray()) {
                    JsonObject coin = e.getAsJsonObject();
                    if (coin.has("baseCoin")) value = chain.getCoreValue(item(coin, "baseCoin"));
                    value *= rate(coin);
                    chain.addCoin(item(coin, "coin"), value, true);
                }
            }
            RegisterChain(chain);
        }
    }

    private static long rate(JsonObject coin) {
        return coin.has("exchangeRate") ? coin.get("exchangeRate").getAsLong() : 1L;
    }

    private static Item item(JsonObject coin, String key) {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation(coin.get(key).getAsString()));
    }

    @Override
    public synchronized void RegisterChain(ChainData chain) {
        chains.put(chain.getChain(), chain);
    }

    @Override
    public synchronized ChainData ChainData(String chain) {
        return chains.get(chain);
    }

    @Override
    public synchronized List<ChainData> AllChainData() {
        return new ArrayList<>(chains.values());
    }

    @Override
    public boolean IsCoin(ItemStack stack, boolean allowExchange) {
        if (stack == null || stack.m_41619_()) return false;
        for (ChainData chain : AllChainData()) if (chain.containsEntry(stack.m_41720_())) return true;
        return false;
    }

    @Override
    public void RegisterCoinContainerFilter(BiPredicate<ItemStack, Boolean> filter) {
        filters.add(filter);
    }
}
