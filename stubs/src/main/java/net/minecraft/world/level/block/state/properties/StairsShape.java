// Stand-in for Minecraft's StairsShape: the shape of a stair.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.util.StringRepresentable;

public enum StairsShape implements StringRepresentable {
    STRAIGHT, INNER_LEFT, INNER_RIGHT, OUTER_LEFT, OUTER_RIGHT;

    @Override
    public String m_7912_() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
