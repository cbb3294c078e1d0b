// Stand-in for GeckoLib's GeoEntityRenderer: the renderer of an animated entity; draws nothing.
package software.bernie.geckolib.renderer;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;

/**
 * Uses the model only to name the texture, whereas GeckoLib's own class also renders that model.
 */
public class GeoEntityRenderer<T extends Entity & GeoAnimatable> extends EntityRenderer<T> {
    protected final GeoModel<T> model;

    public GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
        super(context);
        this.model = model;
    }

    /** getTextureLocation(T): the model's texture */
    @Override
    public ResourceLocation m_5478_(T entity) {
        return model.getTextureResource(entity);
    }
}
