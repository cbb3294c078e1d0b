// Stand-in for Minecraft's ModelLayers: the vanilla model layer ids the parts name.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public class ModelLayers {
    /** BED_FOOT */
    public static final ModelLayerLocation f_171266_ = new ModelLayerLocation(new ResourceLocation("bed_foot"), "main");
    /** BED_HEAD */
    public static final ModelLayerLocation f_171267_ = new ModelLayerLocation(new ResourceLocation("bed_head"), "main");
    /** PLAYER_SLIM */
    public static final ModelLayerLocation f_171166_ = new ModelLayerLocation(new ResourceLocation("player_slim"), "main");
    /** PLAYER */
    public static final ModelLayerLocation f_171162_ = new ModelLayerLocation(new ResourceLocation("player"), "main");
}
