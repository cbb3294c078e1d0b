package com.syvatro.newphone.client.phone.model;

import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.phone.model.PhoneModelDefinition;
import com.syvatro.newphone.phone.model.PhoneModelRegistry;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Each player's phone model as last sent by the server (PhoneModelMessage). */
public final class ClientPhoneModels {
    private static final Map<UUID, String> MODELS = new HashMap<>();
    /** Turkish names of the registry's model names and finishes; other languages key on English. */
    private static final Map<String, String> TURKISH = Map.of(
            "Classic", "Klasik", "Graphite", "Grafit", "Navy / Gold", "Lacivert / Altın", "Mint", "Nane",
            "Pearl / Silver", "İnci / Gümüş", "Cream / Orange", "Krem / Turuncu", "Forest / Olive", "Orman / Zeytin");

    private ClientPhoneModels() {}

    /** An empty id (sent at logout) forgets the player. */
    public static synchronized void receive(UUID player, String modelId) {
        if (player == null) return;
        if (modelId == null || modelId.isBlank()) MODELS.remove(player);
        else MODELS.put(player, modelId);
    }

    /** The local player's model; classic until the server has said otherwise. */
    public static synchronized PhoneModelDefinition local() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null || minecraft.f_91074_ == null) return PhoneModelRegistry.CLASSIC;
        return PhoneModelRegistry.get(MODELS.get(minecraft.f_91074_.m_20148_()));
    }

    /** The model the server sent for this player, else the one written on the stack. */
    public static synchronized PhoneModelDefinition selected(Player player, ItemStack stack) {
        String id = player == null ? null : MODELS.get(player.m_20148_());
        return id != null ? PhoneModelRegistry.get(id) : PhoneModelRegistry.fromStack(stack);
    }

    public static String label(String name) {
        if (name == null) return "";
        return PhoneSettingsStore.text(TURKISH.getOrDefault(name, name), name);
    }
}
