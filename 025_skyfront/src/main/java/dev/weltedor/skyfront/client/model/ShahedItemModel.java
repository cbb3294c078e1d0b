/*
 * Gives the Shahed item's GeckoLib model fixed geometry, texture and animation paths in the "sfw"
 * namespace. The item argument is never read, so every ShahedItem resolves to the same three
 * files.
 */
package dev.weltedor.skyfront.client.model;

import dev.weltedor.skyfront.item.ShahedItem;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import software.bernie.geckolib.model.GeoModel;

/** Model/texture/animation routing for the Shahed item; it shares the entity's resources. */
@OnlyIn(Dist.CLIENT)
public class ShahedItemModel extends GeoModel<ShahedItem> {

    @Override
    public ResourceLocation getModelResource(ShahedItem item) {
        // A new ResourceLocation on each call; the path is relative to the namespace's assets
        // folder.
        return new ResourceLocation("sfw", "geo/shahed.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(ShahedItem item) {
        return new ResourceLocation("sfw", "textures/entity/shahed.png");
    }

    @Override
    public ResourceLocation getAnimationResource(ShahedItem item) {
        return new ResourceLocation("sfw", "animations/shahed.animation.json");
    }
}
