package com.torlerel.mixin.tacz;

import alpvax.mc.goprone.PlayerProneData;
import alpvax.mc.goprone.platform.service.Services;

import com.torlerel.DeepSpaceMod;
import com.tacz.guns.client.gameplay.LocalPlayerCrawl;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Pose;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Client-side companion to {@link LivingEntityCrawlMixin}.
 *
 * {@link LocalPlayerCrawl#setCrawlPose} likewise calls
 * {@link LocalPlayer#setForcedPose(Pose)} with {@code null}; we skip that
 * clear when GoProne still says the toggle is active.
 */
@Mixin(value = LocalPlayerCrawl.class, remap = false)
public class LocalPlayerCrawlMixin {

    @Redirect(
            method = "setCrawlPose",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/player/LocalPlayer;setForcedPose(Lnet/minecraft/world/entity/Pose;)V"
            ),
            remap = false
    )
    private void deepspace$dontClearGoPronePose(LocalPlayer player, Pose pose) {
        if (pose == null) {
            boolean goProneWantsProne = Services.PRONE.getProneData(player)
                    .map(PlayerProneData::shouldBeProne)
                    .orElse(false);

            if (goProneWantsProne) {
                // GoProne toggle still active – keep the current forced pose.
                // This is the client half of the same invariant as
                // LivingEntityCrawlMixin.
                DeepSpaceMod.LOGGER.debug("[TaczGoProneCompat] Skipped TACZ's forced-pose clear for {} -- GoProne toggle is active.", player.m_36316_().getName());
                return;
            }
        }

        player.setForcedPose(pose);
    }
}
