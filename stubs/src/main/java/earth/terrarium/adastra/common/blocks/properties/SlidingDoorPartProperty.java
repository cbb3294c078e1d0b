// Stand-in for Ad Astra's SlidingDoorPartProperty: the nine parts of a 3x3 sliding door, offset right (x) and up (y)
// from the bottom-middle controller.
package earth.terrarium.adastra.common.blocks.properties;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

public enum SlidingDoorPartProperty implements StringRepresentable {
    BOTTOM_LEFT(-1, 0), BOTTOM(0, 0), BOTTOM_RIGHT(1, 0),
    LEFT(-1, 1), CENTER(0, 1), RIGHT(1, 1),
    TOP_LEFT(-1, 2), TOP(0, 2), TOP_RIGHT(1, 2);

    private final int xOffset;
    private final int yOffset;

    SlidingDoorPartProperty(int xOffset, int yOffset) {
        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }

    public int xOffset() {
        return xOffset;
    }

    public int yOffset() {
        return yOffset;
    }

    public boolean isController() {
        return this == BOTTOM;
    }

    @Override
    public String m_7912_() {
        return name().toLowerCase(Locale.ROOT);
    }
}
