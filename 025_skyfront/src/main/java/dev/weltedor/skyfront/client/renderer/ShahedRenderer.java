/*
 * Draws each Shahed entity in the world through GeckoLib, using a ShahedModel for geometry and
 * animation.
 */
package dev.weltedor.skyfront.client.renderer;

import dev.weltedor.skyfront.client.model.ShahedModel;
import dev.weltedor.skyfront.entity.ShahedEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/** World renderer for the Shahed entity, driven by its GeckoLib model. */
@OnlyIn(Dist.CLIENT)
public class ShahedRenderer extends GeoEntityRenderer<ShahedEntity> {

    public ShahedRenderer(EntityRendererProvider.Context context) {
        // Each renderer instance gets its own ShahedModel.
        super(context, new ShahedModel());
    }
}
