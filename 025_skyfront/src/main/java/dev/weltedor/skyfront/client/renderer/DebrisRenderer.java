/*
 * Draws each debris entity as the GLB file picked by its piece, posed by the entity's interpolated
 * attitude. A static map, filled once when the class loads, ties every piece to its GLB location.
 * Each frame looks the model up through DroneRenderer.model. When a model comes back, the pivot,
 * rotation, scale and lowering steps sit inside a pushed pose, so none of them leak into later
 * draws. The base renderer's call runs whether or not a model was found.
 */
package dev.weltedor.skyfront.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.weltedor.skyfront.drone.DroneMod;
import dev.weltedor.skyfront.drone.client.render.DroneRenderer;
import dev.weltedor.skyfront.drone.client.render.GlbModel;
import dev.weltedor.skyfront.entity.DebrisEntity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Quaternionf;

/**
 * Debris renderer: draws the per-piece GLB of the airframe at the debris
 * entity's interpolated attitude via the shared GLB pipeline.
 */
@OnlyIn(Dist.CLIENT)
public class DebrisRenderer extends EntityRenderer<DebrisEntity> {

    /**
     * Holds one entry for every Piece constant, so a lookup with a non-null piece never misses. A
     * piece whose model is "wing" maps to DroneMod.id("models/entity/wing.glb").
     */
    private static final Map<DebrisEntity.Piece, ResourceLocation> MODELS =
            new EnumMap<>(DebrisEntity.Piece.class);

    static {
        for (final DebrisEntity.Piece piece : DebrisEntity.Piece.values()) {
            MODELS.put(piece, DroneMod.id("models/entity/" + piece.model + ".glb"));
        }
    }

    /**
     * Handed to renderAttitude on every call, so this single instance is shared by all debris
     * entities this renderer draws.
     */
    private final Quaternionf attitude = new Quaternionf();

    public DebrisRenderer(final EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.35f;
        this.f_114478_ = 0.6f;
    }

    @Override
    public void m_7392_(final DebrisEntity entity, final float yaw, final float partial,
                        final PoseStack stack, final MultiBufferSource buffers, final int packedLight) {
        final DebrisEntity.Piece piece = entity.piece();
        final GlbModel model = DroneRenderer.model(MODELS.get(piece));
        if (model != null) {
            final float scale = piece.airframe.scale;
            stack.m_85836_();
            // Rotate around the piece's pivot height, then scale and lower the model.
            stack.m_252880_(0f, piece.pivotHeight(), 0f);
            stack.m_252781_(entity.renderAttitude(partial, this.attitude));
            stack.m_85841_(scale, scale, scale);
            // This step runs after the scale, so it is in scaled model units. size.y / 32 is half
            // of size.y sixteenths. For example, size.y = 8 lowers the model by 0.25 units, which
            // is 0.25 × scale blocks.
            stack.m_252880_(0f, -piece.size.y / 32f, 0f);
            model.render(stack, buffers, packedLight, OverlayTexture.f_118083_, 0f);
            stack.m_85849_();
        }
        super.m_7392_(entity, yaw, partial, stack, buffers, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(final DebrisEntity entity) {
        return MODELS.get(entity.piece());
    }
}
