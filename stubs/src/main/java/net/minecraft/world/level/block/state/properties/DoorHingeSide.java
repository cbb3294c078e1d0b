// Stand-in for Minecraft's DoorHingeSide: the hinge side of a door.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.util.StringRepresentable;

public enum DoorHingeSide implements StringRepresentable {
    LEFT, RIGHT;

    @Override
    public String m_7912_() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
