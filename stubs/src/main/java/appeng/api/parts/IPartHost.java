// Stand-in for AE2's IPartHost: a block (cable bus) holding parts on its sides.
package appeng.api.parts;

import net.minecraft.core.Direction;

public interface IPartHost {
    /** The part on that side, or null. */
    IPart getPart(Direction side);
}
