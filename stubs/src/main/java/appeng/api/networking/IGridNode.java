// Stand-in for AE2's IGridNode: one node of a grid, with the services it offers the grid.
package appeng.api.networking;

public interface IGridNode {
    /** The grid this node is in, or null while it is not in the world. */
    IGrid getGrid();

    <T> T getService(Class<T> serviceClass);
}
