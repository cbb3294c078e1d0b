// Stand-in for AE2's StorageCell: the ME storage inside a cell item, with its fill state and power drain.
package appeng.api.storage.cells;

import appeng.api.storage.MEStorage;

public interface StorageCell extends MEStorage {
    CellState getStatus();

    double getIdleDrain();

    /** Writes pending changes to the cell's item stack. */
    void persist();

    default boolean canFitInsideCell() {
        return false;
    }
}
