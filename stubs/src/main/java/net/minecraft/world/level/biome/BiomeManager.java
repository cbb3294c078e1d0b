// Stand-in for Minecraft's BiomeManager: the biome lookup of world generation.
package net.minecraft.world.level.biome;

public class BiomeManager {
}
