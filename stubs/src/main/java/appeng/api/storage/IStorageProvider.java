// Stand-in for AE2's IStorageProvider: a grid service that mounts storages into the grid; the grid asks it again
// whenever its inventory is read, so requestUpdate has nothing left to schedule.
package appeng.api.storage;

import appeng.api.networking.IManagedGridNode;

public interface IStorageProvider {
    void mountInventories(IStorageMounts storageMounts);

    static void requestUpdate(IManagedGridNode node) {
    }
}
