// Stand-in for Hardcore Revival's HardcoreRevival: each player's revival data (kept while the player object lives)
// and the manager that knocks players out (no bleed-out or rescue here).
package net.blay09.mods.hardcorerevival;

import java.util.Map;
import java.util.WeakHashMap;

import net.blay09.mods.hardcorerevival.capability.HardcoreRevivalData;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;

public class HardcoreRevival {
    private static final Map<Player, HardcoreRevivalData> DATA = new WeakHashMap<>();
    private static final Manager MANAGER = new Manager();

    public static synchronized HardcoreRevivalData getRevivalData(Player player) {
        return DATA.computeIfAbsent(player, p -> new HardcoreRevivalData());
    }

    public static Manager getManager() {
        return MANAGER;
    }

    public static class Manager {
        public void knockout(ServerPlayer player, DamageSource source) {
            HardcoreRevivalData data = getRevivalData(player);
            if (data.isKnockedOut()) return;
            data.setKnockedOut(true);
            player.m_213846_(Component.m_237115_("hardcorerevival.knocked_out"));
        }
    }
}
