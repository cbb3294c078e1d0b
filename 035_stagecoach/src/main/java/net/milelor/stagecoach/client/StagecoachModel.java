/*
 * Supplies GeckoLib with one shared geometry and animation file for every stagecoach plus a
 * texture per wood. Texture locations are built once in the static block, one per StagecoachWood
 * value, and getTextureResource looks one up by the wood of the block entity's block.
 */
package net.milelor.stagecoach.client;

import java.util.EnumMap;
import java.util.Map;

import net.milelor.stagecoach.Stagecoach;
import net.milelor.stagecoach.StagecoachWood;
import net.milelor.stagecoach.block.StagecoachBlock;
import net.milelor.stagecoach.block.StagecoachBlockEntity;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * One model and animation for every {@link StagecoachWood} variant; the texture is picked by the
 * wood of the block state, falling back to oak.
 */
public class StagecoachModel extends GeoModel<StagecoachBlockEntity> {
    private static final ResourceLocation MODEL = Stagecoach.id("geo/block/stagecoach.geo.json");
    private static final ResourceLocation ANIMATIONS = Stagecoach.id("animations/block/stagecoach.animation.json");

    private static final Map<StagecoachWood, ResourceLocation> TEXTURES = new EnumMap<>(StagecoachWood.class);

    static {
        for (StagecoachWood wood : StagecoachWood.values()) {
            // Each path is textures/entity/stagecoach/ followed by the wood's m_7912_ value and
            // .png, so every wood value needs a matching texture file.
            TEXTURES.put(wood, Stagecoach.id("textures/entity/stagecoach/" + wood.m_7912_() + ".png"));
        }
    }

    @Override
    public ResourceLocation getModelResource(StagecoachBlockEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(StagecoachBlockEntity animatable) {
        // A block entity whose block is not a StagecoachBlock gets the oak texture rather than a
        // null location.
        return animatable.m_58900_().m_60734_() instanceof StagecoachBlock block ? TEXTURES.get(block.wood()) : TEXTURES.get(StagecoachWood.OAK);
    }

    @Override
    public ResourceLocation getAnimationResource(StagecoachBlockEntity animatable) {
        return ANIMATIONS;
    }
}
