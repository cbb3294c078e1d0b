// Stand-in for AE2's StorageBusPart: a storage bus part; only its grid node is held here.
package appeng.parts.storagebus;

import appeng.api.networking.GridHelper;
import appeng.api.networking.IManagedGridNode;
import appeng.api.parts.IPart;

public class StorageBusPart implements IPart {
    private final IManagedGridNode mainNode = GridHelper.createManagedNode(this, (owner, node) -> {
    });

    public IManagedGridNode getMainNode() {
        return mainNode;
    }
}
