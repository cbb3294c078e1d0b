// Stand-in for Minecraft's Blender: the blending of old and new chunks (nothing blended here).
package net.minecraft.world.level.levelgen.blending;

public class Blender {
}
