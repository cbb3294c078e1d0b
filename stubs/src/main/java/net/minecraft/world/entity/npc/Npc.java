// Stand-in for Minecraft's Npc: marks villager-like mobs.
package net.minecraft.world.entity.npc;

public interface Npc {
}
