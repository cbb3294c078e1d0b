// Stand-in for Minecraft's Frustum: the view frustum (with no view drawn, it culls nothing).
package net.minecraft.client.renderer.culling;

public class Frustum {
}
