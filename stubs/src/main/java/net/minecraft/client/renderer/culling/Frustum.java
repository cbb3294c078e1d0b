// Stand-in for Minecraft's Frustum: the view frustum (with no view drawn, it culls nothing).
package net.minecraft.client.renderer.culling;

public class Frustum {
    /** cubeInFrustum(minX, minY, minZ, maxX, maxY, maxZ): every box counts as in view, as nothing is culled */
    private boolean cubeInFrustum(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        return minX <= maxX && minY <= maxY && minZ <= maxZ;
    }
}
