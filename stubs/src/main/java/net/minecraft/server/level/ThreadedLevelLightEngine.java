// Stand-in for Minecraft's ThreadedLevelLightEngine: the server's light engine (light is not computed here).
package net.minecraft.server.level;

import net.minecraft.world.level.lighting.LevelLightEngine;

public class ThreadedLevelLightEngine extends LevelLightEngine {
}
