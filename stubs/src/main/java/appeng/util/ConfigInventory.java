// Stand-in for AE2's ConfigInventory: the keys configured in a filter (partition) inventory.
package appeng.util;

import java.util.Set;

import appeng.api.stacks.AEKey;

public interface ConfigInventory {
    Set<AEKey> keySet();
}
