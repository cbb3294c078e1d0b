// Stand-in for Minecraft's RandomState: the seeded noise state of world generation.
package net.minecraft.world.level.levelgen;

public final class RandomState {
}
