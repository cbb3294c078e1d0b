// Stand-in for AE2's IStorageService: the grid's inventory (all mounted storages together), a count of its content,
// and mounting a node's storages again.
package appeng.api.networking.storage;

import appeng.api.networking.IGridNode;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;

public interface IStorageService {
    MEStorage getInventory();

    /** What the grid's storages hold now, per key (amounts above zero). */
    KeyCounter getCachedInventory();

    /** The node's storage provider mounts its storages again. */
    void refreshNodeStorageProvider(IGridNode node);
}
