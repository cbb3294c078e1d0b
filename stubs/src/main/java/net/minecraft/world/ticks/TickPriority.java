// Stand-in for Minecraft's TickPriority: the priority of a scheduled tick.
package net.minecraft.world.ticks;

public enum TickPriority {
    EXTREMELY_HIGH, VERY_HIGH, HIGH, NORMAL, LOW, VERY_LOW, EXTREMELY_LOW
}
