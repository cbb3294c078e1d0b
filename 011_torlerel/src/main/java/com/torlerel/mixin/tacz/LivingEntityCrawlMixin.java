package com.torlerel.mixin.tacz;

import alpvax.mc.goprone.PlayerProneData;
import alpvax.mc.goprone.platform.service.Services;

import com.torlerel.DeepSpaceMod;
import com.tacz.guns.entity.shooter.LivingEntityCrawl;

import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Stops TACZ's {@link LivingEntityCrawl#setCrawlPose} from clearing the
 * player's forced pose while GoProne's prone toggle is active.
 *
 * TACZ calls {@link Player#setForcedPose(Pose)} with {@code null} to clear
 * its crawl pose, which would also wipe the pose GoProne relies on. We only
 * suppress that clear when GoProne still says the player should be prone;
 * every other call is passed through unchanged.
 */
@Mixin(value = LivingEntityCrawl.class, remap = false)
public class LivingEntityCrawlMixin {

    @Redirect(
            method = "setCrawlPose",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/player/Player;setForcedPose(Lnet/minecraft/world/entity/Pose;)V"
            ),
            remap = false
    )
    private void deepspace$dontClearGoPronePose(Player player, Pose pose) {
        if (pose == null) {
            boolean goProneWantsProne = Services.PRONE.getProneData(player)
                    .map(PlayerProneData::shouldBeProne)
                    .orElse(false);

            if (goProneWantsProne) {
                // GoProne toggle still active – keep the current forced pose.
                DeepSpaceMod.LOGGER.debug("[TaczGoProneCompat] Skipped TACZ's server-side forced-pose clear for {} -- GoProne toggle is active.", player.m_36316_().getName());
                return;
            }
        }

        // Either a non-null pose or a null clear while GoProne doesn't care:
        // forward the call unchanged.
        player.setForcedPose(pose);
    }
}
