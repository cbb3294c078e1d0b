/*
 * Client entry points for custom leashes. acceptSnapshot passes entries to
 * CustomLeashSnapshotCache together with the f_91073_ level of the Minecraft m_91087_() instance,
 * and drawRopes asks CustomLeashRibbonRenderer to draw the ropes from that snapshot.
 */
package dev.welvotra.leashall.forge;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.welvotra.leashall.client.CustomLeashRibbonRenderer;
import dev.welvotra.leashall.client.CustomLeashSnapshotCache;
import dev.welvotra.leashall.custom.CustomLeashEntry;

import java.util.List;

import lombok.experimental.UtilityClass;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

@UtilityClass
public class ForgeCustomLeashClient {
    public static void acceptSnapshot(List<CustomLeashEntry> entries) {
        CustomLeashSnapshotCache.acceptSnapshot(Minecraft.m_91087_().f_91073_, entries);
    }

    public static void drawRopes(PoseStack poseStack, Vec3 cameraPosition) {
        // Errors in single entries are logged through the callback. The outer catch logs any other
        // Throwable, so a rendering error is logged here and never passed on to the caller.
        try {
            CustomLeashRibbonRenderer.drawSnapshotRopes(
                    poseStack,
                    cameraPosition,
                    failure -> LeashAllForge.LOGGER.error("[LeashAll] error rendering a custom leash entry", failure)
            );
        } catch (Throwable failure) {
            LeashAllForge.LOGGER.error("[LeashAll] error rendering custom leashes", failure);
        }
    }
}
