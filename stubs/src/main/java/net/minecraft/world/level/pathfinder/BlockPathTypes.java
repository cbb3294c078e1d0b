// Stand-in for Minecraft's BlockPathTypes: the kinds of path nodes.
package net.minecraft.world.level.pathfinder;

public enum BlockPathTypes {
    BLOCKED, OPEN, WALKABLE, WATER, LAVA, DAMAGE_FIRE
}
