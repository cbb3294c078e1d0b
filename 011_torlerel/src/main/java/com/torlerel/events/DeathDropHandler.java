package com.torlerel.events;

import com.torlerel.DeepSpaceMod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Removes Ad Astra space suit items (helmet, suit, pants, boots) and the Zip Gun
 * from a player's death drops by intercepting {@link LivingDropsEvent}, and gives
 * them back to the respawned player on {@link PlayerEvent.Clone}.
 */
@Mod.EventBusSubscriber(modid = "deepspace", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class DeathDropHandler {

    /** Item resource ids that are removed from player death drops. */
    private static final Set<String> KEPT_ON_DEATH = Set.of(
            // Ad Astra space-suit armour pieces
            "ad_astra:space_helmet",
            "ad_astra:space_suit",
            "ad_astra:space_pants",
            "ad_astra:space_boots",
            "ad_astra:zip_gun"
    );

    /** The KEPT_ON_DEATH items taken from a dead player's drops, by player UUID, until the clone. */
    private static final Map<UUID, List<ItemStack>> KEPT = new HashMap<>();

    // ------------------------------------------------------------------
    // Drop removal
    // ------------------------------------------------------------------

    /**
     * Gives the new player the items kept from the old one's death drops.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onPlayerDrops(PlayerEvent.Clone event) {
        List<ItemStack> kept = KEPT.remove(event.getOriginal().m_20148_());
        if (kept != null) kept.forEach(event.getEntity().m_150109_()::m_36054_);
    }

    /**
     * Called for every entity-death drop event; filters for Player.
     *
     * <p>Removes any {@link ItemEntity} wrapping one of the KEPT_ON_DEATH items
     * from the drop list and keeps its item for the player.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onPlayerDeathDrops(LivingDropsEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;

        Iterator<ItemEntity> iterator = event.getDrops().iterator();
        while (iterator.hasNext()) {
            ItemEntity itemEntity = iterator.next();
            ItemStack stack = itemEntity.m_32055_();
            if (isKeptOnDeath(stack)) {
                iterator.remove();
                KEPT.computeIfAbsent(player.m_20148_(), k -> new ArrayList<>()).add(stack);
                DeepSpaceMod.LOGGER.debug(
                        "[DeathDropHandler] Prevented drop of {} for {}",
                        ForgeRegistries.ITEMS
                                .getKey(stack.m_41720_()),
                        player.m_7755_().getString());
            }
        }
    }

    // ------------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------------

    private static boolean isKeptOnDeath(ItemStack stack) {
        if (stack.m_41619_()) return false;
        ResourceLocation rl =
                ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return rl != null && KEPT_ON_DEATH.contains(rl.toString());
    }
}
