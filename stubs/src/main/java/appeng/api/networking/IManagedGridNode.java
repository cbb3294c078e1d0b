// Stand-in for AE2's IManagedGridNode: the grid node a machine owns; once created at a position it connects to the
// nodes of the neighbouring blocks on the sides both expose.
package appeng.api.networking;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

public interface IManagedGridNode {
    /** The node, or null before create (or after destroy). */
    IGridNode getNode();

    /** The node's grid, or null before create (or after destroy). */
    IGrid getGrid();

    IManagedGridNode setExposedOnSides(Set<Direction> directions);

    <T> IManagedGridNode addService(Class<T> serviceClass, T service);

    void create(Level level, BlockPos pos);

    void destroy();

    boolean isOnline();
}
