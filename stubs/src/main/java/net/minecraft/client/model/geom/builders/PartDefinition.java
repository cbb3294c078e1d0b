// Stand-in for Minecraft's PartDefinition: a part of a mesh with its cubes, pose and named children.
package net.minecraft.client.model.geom.builders;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

/**
 * Mesh part tree, baked recursively into named model parts.
 */
public class PartDefinition {
    private final Map<String, PartDefinition> children = new LinkedHashMap<>();
    private final CubeListBuilder cubes;
    private final PartPose pose;

    PartDefinition(CubeListBuilder cubes, PartPose pose) {
        this.cubes = cubes;
        this.pose = pose;
    }

    /** addOrReplaceChild(String, CubeListBuilder, PartPose) */
    public PartDefinition m_171599_(String name, CubeListBuilder cubes, PartPose pose) {
        PartDefinition child = new PartDefinition(cubes, pose);
        children.put(name, child);
        return child;
    }

    /** bake(int, int) */
    public ModelPart m_171583_(int texWidth, int texHeight) {
        // Cubes and pose are dropped here, unlike Minecraft, which bakes them into the part.
        Map<String, ModelPart> baked = new LinkedHashMap<>();
        children.forEach((name, def) -> baked.put(name, def.m_171583_(texWidth, texHeight)));
        return new ModelPart(baked);
    }
}
