// Stand-in for Minecraft's LevelStem: a dimension's type and chunk generator (only its registry key is used here).
package net.minecraft.world.level.dimension;

public final class LevelStem {
}
