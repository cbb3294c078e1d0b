// Stand-in for GeckoLib's GeoItemRenderer: the item renderer of an animated item; draws nothing.
package software.bernie.geckolib.renderer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;

public class GeoItemRenderer<T extends Item & GeoAnimatable> extends BlockEntityWithoutLevelRenderer {
    protected final GeoModel<T> model;

    public GeoItemRenderer(GeoModel<T> model) {
        super(null, null);
        this.model = model;
    }
}
