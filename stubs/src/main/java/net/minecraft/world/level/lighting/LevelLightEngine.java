// Stand-in for Minecraft's LevelLightEngine: a level's light engine (light is not computed here).
package net.minecraft.world.level.lighting;

public class LevelLightEngine {
}
