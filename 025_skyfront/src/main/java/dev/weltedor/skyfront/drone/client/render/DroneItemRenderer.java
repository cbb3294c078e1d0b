package dev.weltedor.skyfront.drone.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3f;
import org.joml.Vector3f;

/**
 * Draws a drone model as an item.
 *
 * <p>In the GUI the model is fitted to the slot by its on-screen silhouette under
 * the pose's rotation. Silhouettes are measured once per distinct rotation and
 * cached; other display contexts fit the model's largest axis.
 */
public class DroneItemRenderer extends BlockEntityWithoutLevelRenderer {

    private static final float GUI_SIZE = 16.0F;

    private final ResourceLocation model;

    /** Measured silhouettes, keyed by rotation, bound to {@link #measured}. */
    private final Map<Matrix3f, float[]> silhouettes = new HashMap<>();
    /**
     * Compared by identity; any new GlbModel instance empties the cache.
     */
    private GlbModel measured;

    public DroneItemRenderer(ResourceLocation model) {
        super(Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_());
        this.model = model;
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext context, PoseStack poseStack,
                          MultiBufferSource buffers, int light, int overlay) {
        GlbModel glb = DroneRenderer.model(model);
        // No model loaded gives no drawing, and returns before the push, so the pose stack stays
        // balanced.
        if (glb == null) {
            return;
        }
        poseStack.m_85836_();
        // Centre the model in the item's unit cube.
        poseStack.m_252880_(0.5F, 0.5F, 0.5F);

        if (context == ItemDisplayContext.GUI) {
            fitToSlot(glb, poseStack);
        } else {
            // Hand/attached views keep the largest-axis fit.
            float span = Math.max(glb.height(), Math.max(glb.sizeX(), glb.sizeZ()));
            // Example: a span of 2 gives 0.475, fitting the largest side into 0.95 of the cube.
            // The translate after it is in model units and moves the box centre to the origin.
            float scale = span > 0.0001F ? 0.95F / span : 1.0F;
            poseStack.m_85841_(scale, scale, scale);
            poseStack.m_252880_(-glb.centreX(), -(glb.minY() + glb.height() / 2.0F), -glb.centreZ());
        }

        glb.render(poseStack, buffers, light, overlay, 0.0F);
        poseStack.m_85849_();
    }

    /**
     * Fits the model to the slot as the player sees it: along the directions it
     * actually occupies on screen, wherever the slot transform has turned it.
     */
    private void fitToSlot(GlbModel glb, PoseStack poseStack) {
        Matrix3f linear = new Matrix3f(poseStack.m_85850_().m_252922_());
        // Column 0's length is taken as the pose's uniform scale. Dividing it out leaves a pure
        // rotation.
        float unit = linear.getColumn(0, new Vector3f()).length();
        if (unit < 0.000001F) {
            return;
        }
        Matrix3f rotation = new Matrix3f(linear).scale(1.0F / unit);

        // One measurement per rotation; the cache is dropped when the model changes
        // or it grows past sixteen entries.
        if (glb != measured) {
            silhouettes.clear();
            measured = glb;
        }
        // Checked before inserting, so the map holds at most 17 entries. Rotations differing only
        // by rounding make separate keys.
        if (silhouettes.size() > 16) {
            silhouettes.clear();
        }
        // The key is a copy because rotation is transposed in place below. Entries 0-1 and 2-3 are
        // read as the on-screen x and y ranges, and entry 4 as the depth.
        float[] outline = silhouettes.computeIfAbsent(new Matrix3f(rotation), glb::silhouette);
        float span = Math.max(outline[1] - outline[0], outline[3] - outline[2]);
        if (span < 0.0001F) {
            return;
        }
        // The pose's own scale is divided out, so the silhouette spans GUI_SIZE.
        float scale = GUI_SIZE / (unit * span);

        Vector3f middle = new Vector3f((outline[0] + outline[1]) / 2.0F, (outline[2] + outline[3]) / 2.0F, outline[4]);
        // For a pure rotation the transpose is its inverse, so this takes the on-screen centre
        // back into model space.
        rotation.transpose().transform(middle);
        // Scale comes before the translate, so the translate is in model units. Example: unit 1
        // and span 0.5 give a scale of 32.
        poseStack.m_85841_(scale, scale, scale);
        poseStack.m_252880_(-middle.x, -middle.y, -middle.z);
    }

}
