// Stand-in for Forge's ForgeHooksClient: client hooks. Nothing is drawn, so the render hooks leave their input as is.
package net.minecraftforge.client;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.item.ItemDisplayContext;

public class ForgeHooksClient {
    /** GUI layers stacked over the current screen (none: the host opens one screen at a time). */
    private static int guiLayers;

    public static float getGuiFarPlane() {
        return 1000.0F + 10000.0F * (1 + guiLayers);
    }

    /** Applies the model's transform for the display context to the pose; models here carry none. */
    public static BakedModel handleCameraTransforms(PoseStack poseStack, BakedModel model, ItemDisplayContext context, boolean applyLeftHandTransform) {
        return model;
    }
}
