package com.torlerel.compat;

import com.torlerel.DeepSpaceMod;
import com.torlerel.crash.CrashBubbleData;
import com.torlerel.crash.CrashSpawnUtil;
import com.torlerel.crash.DSWorldData;
import com.torlerel.init.DSDimensions;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Ad Astra integration for Deep Space.
 *
 * Ad Astra is REQUIRED -- not a soft dependency.
 * The planet is data-driven via:
 *   Server data:  data/ad_astra/planets/deep_space.json
 *   Client asset: assets/deepspace/planet_renderers/deep_space.json
 *
 * This class handles:
 *   · Rocket-arrival redirect -- players who arrive in Deep Space and have a
 *     crash bubble are redirected to their crash site.
 *   · Ad Astra presence check at load time.
 */
public final class AdAstraCompat {

    /**
     * Read once when the class loads. Both register and the dimension handler check it.
     */
    private static final boolean AD_ASTRA_LOADED =
        ModList.get().isLoaded("ad_astra");

    /**
     * How many blocks above the ship origin rocket-borne players arrive.
     */
    private static final int ROCKET_ARRIVAL_Y_CLEARANCE = 20;

    public static void register() {
        // Logs an error but does not stop loading. Afterwards the dimension handler does nothing,
        // because it checks the same flag.
        if (!AD_ASTRA_LOADED) {
            DeepSpaceMod.LOGGER.error("[AdAstraCompat] Ad Astra NOT loaded -- Deep Space requires it.");
            return;
        }
        DeepSpaceMod.LOGGER.info(
            "[AdAstraCompat] Ad Astra present. " +
            "Planet: data/ad_astra/planets/deep_space.json | " +
            "Renderer: assets/deepspace/planet_renderers/deep_space.json"
        );
    }

    // Utility

    public static boolean isDeepSpace(ResourceKey<Level> dim) {
        return DSDimensions.DEEP_SPACE.equals(dim);
    }

    // Rocket arrival

    @SubscribeEvent(priority = EventPriority.HIGH)
    public void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!AD_ASTRA_LOADED) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!DSDimensions.DEEP_SPACE.equals(event.getTo())) return;
        if (player.m_20194_() == null) return;

        ServerLevel deepSpace = player.m_20194_().m_129880_(DSDimensions.DEEP_SPACE);
        if (deepSpace == null) return;

        DSWorldData wd = DSWorldData.getOrCreate(deepSpace);
        // Only players with a crash bubble are redirected. Everyone else stays wherever the
        // dimension change placed them.
        CrashBubbleData bubble = wd.getBubble(player.m_20148_());
        if (bubble == null) {
            DeepSpaceMod.LOGGER.warn("[AdAstraCompat] {} arrived in Deep Space but has no crash bubble -- not redirecting",
                player.m_7755_().getString());
            return;
        }

        // The redirect is queued on the server instead of running inside the event, so the
        // teleport happens after the dimension change has finished.
        player.m_20194_().execute(() -> redirectRocketArrival(player, deepSpace, bubble));
    }

    private static void redirectRocketArrival(ServerPlayer player, ServerLevel deepSpace,
                                               CrashBubbleData bubble) {
        // The queued task re-checks the dimension, because the player may have left Deep Space
        // before it runs.
        if (!player.m_9236_().m_46472_().equals(DSDimensions.DEEP_SPACE)) return;

        // Rocket riders arrive above the ship centre; everyone else at a verified safe spawn.
        final int cx = bubble.shipCentreX();
        final int cz = bubble.shipCentreZ();

        double arrivalY;
        double arrivalX;
        double arrivalZ;
        boolean inRocket = isRidingRocket(player);

        if (inRocket) {
            // Adding 0.5 centres the player on the block. For example, ship centre X 100 gives
            // 100.5.
            arrivalX = cx + 0.5;
            arrivalZ = cz + 0.5;
            // Rocket riders appear 20 blocks above the ship origin Y, with no safe-spawn search.
            arrivalY = bubble.shipOriginY + ROCKET_ARRIVAL_Y_CLEARANCE;
        } else {
            BlockPos safePos = CrashSpawnUtil.findVerifiedSafeSpawn(deepSpace, bubble);
            arrivalX = safePos.m_123341_() + 0.5;
            arrivalY = safePos.m_123342_();
            arrivalZ = safePos.m_123343_() + 0.5;
        }

        player.m_8999_(deepSpace, arrivalX, arrivalY, arrivalZ,
            player.m_146908_(), player.m_146909_());

        DeepSpaceMod.LOGGER.info(
            "[AdAstraCompat] Redirected {} to crash-site [{}, {}, {}] (inRocket={})",
            player.m_7755_().getString(),
            Math.round(arrivalX), Math.round(arrivalY), Math.round(arrivalZ), inRocket);
    }

    /**
     * True if the player is currently riding an Ad Astra entity whose
     * registry path contains "rocket".
     */
    private static boolean isRidingRocket(ServerPlayer player) {
        // Any vehicle whose registry key is in the ad_astra namespace and whose path contains
        // "rocket" counts. An unregistered type returns false.
        if (!player.m_20159_()) return false;
        Entity vehicle = player.m_20202_();
        if (vehicle == null) return false;
        ResourceLocation typeKey =
            ForgeRegistries.ENTITY_TYPES.getKey(vehicle.m_6095_());
        if (typeKey == null) return false;
        return "ad_astra".equals(typeKey.m_135827_())
            && typeKey.m_135815_().contains("rocket");
    }
}
