// Stand-in for Minecraft's Enchantments: the vanilla enchantments the project names.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public class Enchantments {
    /** BLOCK_FORTUNE */
    public static final Enchantment f_44987_ = Registry.m_122961_(BuiltInRegistries.f_256876_, "fortune", new Enchantment());
    public static final Enchantment BLOCK_FORTUNE = f_44987_;
}
