package com.torlerel.compat;

import com.torlerel.DeepSpaceMod;

import net.blay09.mods.hardcorerevival.HardcoreRevival;
import net.blay09.mods.hardcorerevival.capability.HardcoreRevivalData;
import net.blay09.mods.hardcorerevival.config.HardcoreRevivalConfig;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameType;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Hardcore Revival compatibility.
 *
 * Runs at {@link EventPriority#HIGHEST} on {@code LivingDeathEvent} so that a
 * survival player's death is turned into a Hardcore Revival knockout before
 * lower-priority death handlers can act on it. Deaths that Hardcore Revival
 * itself would not turn into a knockout (its own damage types, configured
 * instant-death sources and attacker types, and the single-player / lonely
 * multiplayer switches) are left alone.
 */
@Mod.EventBusSubscriber(modid = "deepspace", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class HardcoreRevivalCompat {

    /**
     * Runs first among death handlers so that, once this cancels, lower-priority handlers do not
     * see the death.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPlayerDeathFirstAidBridge(LivingDeathEvent event) {
        // Without the mod loaded, no Hardcore Revival class is touched and every death goes
        // through unchanged.
        if (!ModList.get().isLoaded("hardcorerevival")) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Only players in SURVIVAL are bridged. Creative, adventure and spectator deaths go
        // through.
        if (player.f_8941_.m_9290_() != GameType.SURVIVAL) return;

        ResourceLocation damageTypeId = player.m_9236_().m_9598_().m_175515_(Registries.f_268580_)
                .m_7981_(event.getSource().m_269415_());
        // Hardcore Revival's own damage types (e.g. bleeding out) must really kill.
        if (damageTypeId != null && "hardcorerevival".equals(damageTypeId.m_135827_())) return;

        // Already knocked out: keep the player alive in the knockout state.
        HardcoreRevivalData data = HardcoreRevival.getRevivalData(player);
        // A further death while already knocked out is cancelled again without a new knockout
        // call, so the existing knockout is kept rather than restarted.
        if (data.isKnockedOut()) {
            event.setCanceled(true);
            player.m_21153_(1.0F);
            return;
        }

        // An unregistered damage type has no id. The lookup still gets a non-null string.
        String damageIdStr = damageTypeId != null ? damageTypeId.toString() : "";
        if (HardcoreRevivalConfig.getActive().instantDeathSources.contains(damageIdStr)) return;

        // The attacker-type check applies only when the source has an attacker. Deaths without one
        // skip it.
        Entity attacker = event.getSource().m_7639_();
        if (attacker != null) {
            ResourceLocation attackerTypeId = ForgeRegistries.ENTITY_TYPES.getKey(attacker.m_6095_());
            if (attackerTypeId != null
                    && HardcoreRevivalConfig.getActive().instantDeathEntityTypes.contains(attackerTypeId.toString())) {
                return;
            }
        }

        // With no server reference, both switches are skipped and the knockout goes ahead.
        MinecraftServer server = player.m_20194_();
        if (server != null) {
            if (HardcoreRevivalConfig.getActive().disableInSingleplayer && server.m_129792_()) return;
            // Counts as lonely only on a non-singleplayer server where the compared count is
            // exactly 1.
            if (HardcoreRevivalConfig.getActive().disableInLonelyMultiplayer && !server.m_129792_()
                    && server.m_7416_() == 1) {
                return;
            }
        }

        // Cancels before starting the knockout, so this death is never final. The original source
        // is handed on to the knockout.
        event.setCanceled(true);
        player.m_21153_(1.0F);
        HardcoreRevival.getManager().knockout(player, event.getSource());
        DeepSpaceMod.LOGGER.debug("[HardcoreRevivalCompat] Bridged First Aid death -> HC Revival knockout for {}",
                player.m_7755_().getString());
    }
}
