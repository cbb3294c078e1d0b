// Stand-in for AE2's PatternContainer: something holding patterns that the pattern access terminal lists: its pattern slots.
package appeng.helpers.patternprovider;

import appeng.api.inventories.InternalInventory;

public interface PatternContainer {
    InternalInventory getTerminalPatternInventory();
}
