package com.torlerel.events;

import com.torlerel.mixin.CapabilityProviderGatherInvoker;

import earth.terrarium.botarium.common.fluid.base.BotariumFluidItem;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Rebuilds Botarium fluid item capabilities for items in the player's inventory on login.
 *
 * Every non-empty BotariumFluidItem stack whose NBT carries a "BotariumData" compound
 * has its capabilities invalidated, revived and gathered again.
 */
@Mod.EventBusSubscriber(modid = "deepspace")
public class BotariumCapabilityLoginHandler {

    private static final Logger LOGGER = LogManager.getLogger("deepspace");

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        Player player = event.getEntity();
        Inventory inv = player.m_150109_();
        int rebuilt = 0;

        // Each slot index the inventory reports is visited once, so a stack is rebuilt at most
        // once per login.
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack stack = inv.m_8020_(i);
            if (stack.m_41619_()) continue;
            if (!(stack.m_41720_() instanceof BotariumFluidItem<?>)) continue;

            // Stacks with no tag, or whose tag lacks the BotariumData entry, are skipped and not
            // counted.
            CompoundTag tag = stack.m_41783_();
            if (tag == null || !tag.m_128425_("BotariumData", 10)) continue;

            // This cast works only while the CapabilityProviderGatherInvoker mixin is applied to
            // ItemStack. Without it, the cast throws ClassCastException.
            CapabilityProviderGatherInvoker invoker = (CapabilityProviderGatherInvoker) (Object) stack;

            // Invalidate and revive the current caps, then gather them again
            // through the item's own initCapabilities.
            invoker.deepspace$invalidateCaps();
            invoker.deepspace$reviveCaps();
            // The null NBT argument means the new caps come from initCapabilities alone, not from
            // any saved cap data.
            invoker.deepspace$gatherCapabilities(() -> stack.m_41720_().initCapabilities(stack, null));

            rebuilt++;
        }

        // Logging happens only when at least one stack was rebuilt, so logins without such items
        // stay silent.
        if (rebuilt > 0) {
            LOGGER.info("[DeepSpace] Rebuilt Botarium capabilities for {} item(s) in {}'s inventory on login.",
                    rebuilt, player.m_7755_().getString());
        }
    }
}
