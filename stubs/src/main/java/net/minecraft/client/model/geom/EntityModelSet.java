// Stand-in for Minecraft's EntityModelSet: the layer definitions by layer id (the vanilla layers the parts use, with
// their named parts, and those the mods register), baked on request.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;

public class EntityModelSet {
    private final Map<ModelLayerLocation, LayerDefinition> roots = new HashMap<>();

    public EntityModelSet() {
        roots.put(ModelLayers.f_171266_, LayerDefinition.m_171565_(new MeshDefinition(), 64, 64));
        roots.put(ModelLayers.f_171267_, LayerDefinition.m_171565_(new MeshDefinition(), 64, 64));
        MeshDefinition player = new MeshDefinition();
        for (String part : new String[] {"head", "right_arm", "left_arm", "left_sleeve", "right_sleeve"}) {
            player.m_171576_().m_171599_(part, CubeListBuilder.m_171558_(), PartPose.f_171404_);
        }
        roots.put(ModelLayers.f_171162_, LayerDefinition.m_171565_(player, 64, 64));
        roots.put(ModelLayers.f_171166_, LayerDefinition.m_171565_(player, 64, 64));
    }

    /** The layer definitions the mods register at client start. */
    public void register(Map<ModelLayerLocation, LayerDefinition> layers) {
        roots.putAll(layers);
    }

    /** bakeLayer(ModelLayerLocation) */
    public ModelPart m_171103_(ModelLayerLocation layer) {
        LayerDefinition def = roots.get(layer);
        if (def == null) throw new IllegalArgumentException("No model for layer " + layer);
        return def.m_171564_();
    }
}
