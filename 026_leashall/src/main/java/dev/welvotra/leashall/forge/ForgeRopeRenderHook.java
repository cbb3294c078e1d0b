/*
 * Registers a listener on the Forge event bus that draws the custom ropes. At the stage named
 * ROPE_STAGE, the listener passes the event's pose stack and the camera's `m_90583_()` to
 * ForgeCustomLeashClient.drawRopes.
 */
package dev.welvotra.leashall.forge;

import lombok.experimental.UtilityClass;

import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;

@UtilityClass
public class ForgeRopeRenderHook {
    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(ForgeRopeRenderHook::drawRopesAtRopeStage);
    }

    private static void drawRopesAtRopeStage(RenderLevelStageEvent event) {
        // The listener receives the event for every stage and draws only at ROPE_STAGE.
        if (event.getStage() == ForgeRopeRenderStageConstants.ROPE_STAGE) {
            ForgeCustomLeashClient.drawRopes(event.getPoseStack(), event.getCamera().m_90583_());
        }
    }
}
