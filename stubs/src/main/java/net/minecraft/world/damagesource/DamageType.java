// Stand-in for Minecraft's DamageType: a kind of damage (message id, exhaustion).
package net.minecraft.world.damagesource;

/** msgId, exhaustion */
public record DamageType(String f_268677_, float f_268672_) {
}
