// Stand-in for AE2's IPatternDetails: a decoded crafting pattern, known by the item key that encodes it.
package appeng.api.crafting;

import appeng.api.stacks.AEItemKey;

public interface IPatternDetails {
    AEItemKey getDefinition();
}
