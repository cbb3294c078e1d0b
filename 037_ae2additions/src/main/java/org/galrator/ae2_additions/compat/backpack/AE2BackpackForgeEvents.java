/*
 * Forge event listeners that feed RefillInventoryMonitor for server-side players. Finishing an
 * item use, using a totem, destroying an item or changing the main-hand or off-hand item marks the
 * player dirty. The end phase of each player tick lets the monitor act, and logging out clears the
 * player's state. A player object that is not a ServerPlayer fails every check and is ignored.
 */
package org.galrator.ae2_additions.compat.backpack;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;
import net.minecraftforge.event.entity.living.LivingUseTotemEvent;
import net.minecraftforge.event.entity.player.PlayerDestroyItemEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class AE2BackpackForgeEvents {

    private AE2BackpackForgeEvents() {
    }

    @SubscribeEvent
    public static void onItemUseFinish(LivingEntityUseItemEvent.Finish ev) {
        if (ev.getEntity() instanceof ServerPlayer player) {
            RefillInventoryMonitor.markDirty(player);
        }
    }

    @SubscribeEvent
    public static void onUseTotem(LivingUseTotemEvent ev) {
        if (ev.getEntity() instanceof ServerPlayer player) {
            RefillInventoryMonitor.markDirty(player);
        }
    }

    @SubscribeEvent
    public static void onDestroyItem(PlayerDestroyItemEvent ev) {
        if (ev.getEntity() instanceof ServerPlayer player) {
            RefillInventoryMonitor.markDirty(player);
        }
    }

    @SubscribeEvent
    public static void onEquipmentChange(LivingEquipmentChangeEvent ev) {
        if (ev.getEntity() instanceof ServerPlayer player) {
            EquipmentSlot slot = ev.getSlot();
            // Armor slot changes are filtered out, so only changes to the two hands mark the
            // player dirty.
            if (slot == EquipmentSlot.MAINHAND || slot == EquipmentSlot.OFFHAND) {
                RefillInventoryMonitor.markDirty(player);
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent ev) {
        // Player ticks fire in a start and an end phase, so handling only END makes the monitor
        // run once per tick instead of twice.
        if (ev.phase != TickEvent.Phase.END) {
            return;
        }
        if (ev.player instanceof ServerPlayer player) {
            RefillInventoryMonitor.onPlayerTickEnd(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent ev) {
        if (ev.getEntity() instanceof ServerPlayer player) {
            RefillInventoryMonitor.clear(player);
        }
    }
}
