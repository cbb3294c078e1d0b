// Stand-in for Minecraft's Enchantment: a kind of enchantment (registered under its id).
package net.minecraft.world.item.enchantment;

public class Enchantment {
}
