// Stand-in for AE2's IStorageProvider: a grid service that mounts storages into the grid; the grid keeps what it
// mounted until requestUpdate asks the node's grid to mount it again.
package appeng.api.storage;

import appeng.api.networking.IGridNode;
import appeng.api.networking.IManagedGridNode;

public interface IStorageProvider {
    void mountInventories(IStorageMounts storageMounts);

    static void requestUpdate(IManagedGridNode node) {
        IGridNode gridNode = node.getNode();
        if (gridNode != null && gridNode.getGrid() != null) gridNode.getGrid().getStorageService().refreshNodeStorageProvider(gridNode);
    }
}
