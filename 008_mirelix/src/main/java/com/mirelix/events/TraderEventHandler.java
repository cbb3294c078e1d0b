package com.mirelix.events;

import com.mirelix.MireLixMod;
import com.mirelix.capability.IMireLix;
import com.mirelix.capability.TraderCapability;
import com.mirelix.capability.TraderProvider;
import com.mirelix.capability.MireLix;
import com.mirelix.merchant.UniversalMerchant;
import com.mirelix.merchant.MireLixMenu;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.Merchant;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class TraderEventHandler {

    // ------------------------------------------------------------------
    // Attach the trader capability provider to every non-player entity.
    // ------------------------------------------------------------------

    @SubscribeEvent
    public static void onAttachCapabilities(AttachCapabilitiesEvent<Entity> event) {
        Entity entity = event.getObject();

        // Players have their own interaction system; skip them.
        if (entity instanceof Player) return;

        ResourceLocation key = new ResourceLocation(MireLixMod.MODID, "trader");
        TraderProvider provider = new TraderProvider(entity);
        // Every non-player entity gets a provider, not only traders; isTrader decides at
        // interaction time whether it acts as one.
        event.addCapability(key, provider);
        // Registered so the provider's invalidate runs when the entity's capabilities are
        // invalidated.
        event.addListener(provider::invalidate);
    }

    // ------------------------------------------------------------------
    // Identify trader entities: they carry either the "trader" tag or
    // a MireLix compound in their persistent data.
    // ------------------------------------------------------------------

    private static boolean isTrader(Entity entity) {
        // Fast path: tag set in the entity NBT (Tags list)
        if (entity.m_19880_().contains("trader")) return true;

        // Secondary path: has persistent MireLix data
        return entity.getPersistentData().m_128441_("MireLix");
    }

    // ------------------------------------------------------------------
    // Handle right-click / entity-interact
    // ------------------------------------------------------------------

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        Entity  target = event.getTarget();
        Player  player = event.getEntity();

        // Client-side: let vanilla handle (no-op here)
        if (player.m_9236_().m_5776_()) return;

        // Entities with the trader tag but no stored offers still qualify and open an empty GUI,
        // which is logged below.
        if (!isTrader(target)) return;

        // Shift-right-click passes through to other interactions
        if (player.m_6144_()) return;

        // Cancelled before the capability lookup, so the normal interaction is suppressed even if
        // the capability turns out to be absent.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);

        // The off-hand interaction is suppressed too, but only the main hand opens the GUI
        if (event.getHand() != InteractionHand.MAIN_HAND) return;

        // Resolve the capability and open the GUI
        target.getCapability(TraderCapability.TRADER).ifPresent(traderCap -> {
            // Only server-side players reach this point, because the client side returned early
            // above.
            ServerPlayer serverPlayer = (ServerPlayer) player;
            IMireLix trader    = traderCap;

            // Built fresh per interaction and given the target, so trades run faction functions
            // for this entity's tags.
            Merchant    merchant = new UniversalMerchant(player, trader, target);
            Component   title    = buildTitle(target);

            MenuProvider menuProvider = new SimpleMenuProvider(
                    (id, inv, p) -> new MireLixMenu(id, inv, merchant),
                    title
            );

            // Open the menu, then send the offer list to the client
            serverPlayer.m_5893_(menuProvider).ifPresent(containerId -> {
                // Offers are sent only after the menu opens, using the container id it returned;
                // level and XP stay 0 because this merchant tracks neither.
                serverPlayer.m_7662_(
                        containerId,
                        merchant.m_6616_(),
                        0,   // villager level
                        0,   // villager XP
                        merchant.m_7826_(),        // showProgress flag
                        false                      // canRestock
                );
            });

            // An empty list still leaves the GUI open; only a warning is logged.
            if (merchant.m_6616_().isEmpty()) {
                MireLixMod.LOGGER.warn(
                        "Trader entity '{}' has no offers — right-click opened an empty GUI. "
                        + "Add offers with: /data modify entity @e[tag=trader,limit=1] ForgeData.MireLix.Offers "
                        + "set value {Recipes:[{buy:{id:\"minecraft:emerald\",Count:1b},"
                        + "buyB:{id:\"minecraft:air\",Count:0b},"
                        + "sell:{id:\"minecraft:diamond\",Count:1b},"
                        + "uses:0,maxUses:9999999,rewardExp:0b,xp:0}]}",
                        target.m_5446_().getString());
            }
        });
    }

    // ------------------------------------------------------------------
    // Log when a trader entity leaves its level
    // ------------------------------------------------------------------

    @SubscribeEvent
    public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        Entity entity = event.getEntity();

        // Only care about trader entities unloading.
        if (entity instanceof Player) return;
        // Same test as interaction, so entities without the tag or stored data are never logged.
        if (!isTrader(entity))        return;

        MireLixMod.LOGGER.debug(
                "Trader entity {} leaving level {}",
                entity.m_5446_().getString(),
                event.getLevel().m_46472_().m_135782_());
    }

    // ------------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------------

    private static Component buildTitle(Entity entity) {
        CompoundTag root = entity.getPersistentData().m_128469_(MireLix.ROOT_KEY);
        // An empty Title string falls back to m_5446_, the same result as no custom title.
        String customTitle = root.m_128461_(MireLix.TITLE_KEY);
        if (!customTitle.isEmpty()) {
            return Component.m_237113_(customTitle);
        }
        return entity.m_5446_();
    }
}
