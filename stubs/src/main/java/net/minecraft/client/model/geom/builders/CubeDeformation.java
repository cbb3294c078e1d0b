// Stand-in for Minecraft's CubeDeformation: how much a cube grows on each axis.
package net.minecraft.client.model.geom.builders;

public class CubeDeformation {
    final float growX, growY, growZ;

    public CubeDeformation(float grow) {
        this.growX = grow;
        this.growY = grow;
        this.growZ = grow;
    }
}
