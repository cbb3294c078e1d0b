// Stand-in for Minecraft's CubeListBuilder: the cubes of a part, each with its texture offset, box and growth.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

public class CubeListBuilder {
    final List<float[]> cubes = new ArrayList<>();
    private int xTexOffs;
    private int yTexOffs;

    /** create() */
    public static CubeListBuilder m_171558_() {
        return new CubeListBuilder();
    }

    /** texOffs(int, int) */
    public CubeListBuilder m_171514_(int u, int v) {
        xTexOffs = u;
        yTexOffs = v;
        return this;
    }

    /** addBox(float, float, float, float, float, float, CubeDeformation) */
    public CubeListBuilder m_171488_(float x, float y, float z, float width, float height, float depth, CubeDeformation grow) {
        cubes.add(new float[] {xTexOffs, yTexOffs, x, y, z, width, height, depth, grow.growX, grow.growY, grow.growZ});
        return this;
    }
}
