// Stand-in for Minecraft's DifficultyInstance: the local difficulty handed to a mob when it spawns.
package net.minecraft.world;

public class DifficultyInstance {
}
