// Stand-in for Hardcore Revival's HardcoreRevival: each player's revival data (by UUID) and the manager that knocks
// players out (no bleed-out or rescue here).
package net.blay09.mods.hardcorerevival;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.blay09.mods.hardcorerevival.capability.HardcoreRevivalData;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;

public class HardcoreRevival {
    private static final Map<UUID, HardcoreRevivalData> DATA = new ConcurrentHashMap<>();
    private static final Manager MANAGER = new Manager();

    public static HardcoreRevivalData getRevivalData(Player player) {
        return DATA.computeIfAbsent(player.m_20148_(), id -> new HardcoreRevivalData());
    }

    public static Manager getManager() {
        return MANAGER;
    }

    public static class Manager {
        public void knockout(ServerPlayer player, DamageSource source) {
            HardcoreRevivalData data = getRevivalData(player);
            if (data.isKnockedOut()) return;
            data.setKnockedOut(true);
            data.setKnockoutTicksPassed(0);
            player.m_213846_(Component.m_237115_("hardcorerevival.knocked_out"));
        }

        public void wakeup(Player player) {
            HardcoreRevivalData data = getRevivalData(player);
            data.setKnockedOut(false);
            data.setKnockoutTicksPassed(0);
        }
    }
}
