// Stand-in for Minecraft's StructureManager: the structure lookup of world generation (holds nothing here).
package net.minecraft.world.level;

public class StructureManager {
}
