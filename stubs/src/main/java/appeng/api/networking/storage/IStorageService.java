// Stand-in for AE2's IStorageService: the grid's inventory (all mounted storages together) and a count of its content.
package appeng.api.networking.storage;

import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;

public interface IStorageService {
    MEStorage getInventory();

    /** What the grid's storages hold now, per key (amounts above zero). */
    KeyCounter getCachedInventory();
}
