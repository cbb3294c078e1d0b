/*
 * Points GeckoLib at the Shahed entity's geometry, texture and animation files, all under the sfw
 * namespace. Each getter ignores its entity argument and builds a new ResourceLocation on every
 * call, so every Shahed entity shares the same three assets.
 */
package dev.weltedor.skyfront.client.model;

import dev.weltedor.skyfront.entity.ShahedEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import software.bernie.geckolib.model.GeoModel;

/** Model/texture/animation routing for the Shahed entity. */
@OnlyIn(Dist.CLIENT)
public class ShahedModel extends GeoModel<ShahedEntity> {

    @Override
    public ResourceLocation getModelResource(ShahedEntity entity) {
        return new ResourceLocation("sfw", "geo/shahed.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(ShahedEntity entity) {
        return new ResourceLocation("sfw", "textures/entity/shahed.png");
    }

    @Override
    public ResourceLocation getAnimationResource(ShahedEntity entity) {
        return new ResourceLocation("sfw", "animations/shahed.animation.json");
    }
}
