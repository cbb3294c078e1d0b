// Stand-in for Minecraft's Blocks: the vanilla blocks the project names.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public class Blocks {
    /** AIR */
    public static final Block f_50016_ = register("air", new Block());

    private static Block register(String id, Block block) {
        return Registry.m_122961_(BuiltInRegistries.f_256975_, id, block);
    }
}
