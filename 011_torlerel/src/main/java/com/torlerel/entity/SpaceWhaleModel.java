/*
 * Gives every whale the same model and animation files in the "deepspace" namespace and chooses
 * between two textures by the synced saddle flag, so a fitted saddle shows as soon as hasSaddle
 * reads true.
 */
package com.torlerel.entity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class SpaceWhaleModel extends GeoModel<SpaceWhaleEntity> {

    private static final ResourceLocation MODEL =
        new ResourceLocation("deepspace", "geo/space_whale.geo.json");
    private static final ResourceLocation TEXTURE =
        new ResourceLocation("deepspace", "textures/entity/space_whale.png");
    private static final ResourceLocation TEXTURE_SADDLED =
        new ResourceLocation("deepspace", "textures/entity/space_whale_saddled.png");
    private static final ResourceLocation ANIMATIONS =
        new ResourceLocation("deepspace", "animations/space_whale.animation.json");

    @Override
    public ResourceLocation getModelResource(SpaceWhaleEntity entity) { return MODEL; }

    @Override
    public ResourceLocation getTextureResource(SpaceWhaleEntity entity) {
        // Read each time the texture is requested, so the texture follows the flag without any
        // state of its own.
        return entity.hasSaddle() ? TEXTURE_SADDLED : TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(SpaceWhaleEntity entity) { return ANIMATIONS; }
}
