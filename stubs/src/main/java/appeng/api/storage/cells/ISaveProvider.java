// Stand-in for AE2's ISaveProvider: the host of a cell, told to save when the cell changed.
package appeng.api.storage.cells;

public interface ISaveProvider {
    void saveChanges();
}
