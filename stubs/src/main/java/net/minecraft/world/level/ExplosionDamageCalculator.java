// Stand-in for Minecraft's ExplosionDamageCalculator: how an explosion treats blocks (the default rules here).
package net.minecraft.world.level;

public class ExplosionDamageCalculator {
}
