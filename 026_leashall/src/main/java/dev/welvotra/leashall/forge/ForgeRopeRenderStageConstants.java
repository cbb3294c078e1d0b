/*
 * Holds the render stage at which ForgeRopeRenderHook draws ropes; changing it moves all rope
 * drawing.
 */
package dev.welvotra.leashall.forge;

import lombok.experimental.UtilityClass;

import net.minecraftforge.client.event.RenderLevelStageEvent;

@UtilityClass
public class ForgeRopeRenderStageConstants {
    /**
     * Hook rope rendering right after entities.
     */
    public static final RenderLevelStageEvent.Stage ROPE_STAGE = RenderLevelStageEvent.Stage.AFTER_ENTITIES;
}
