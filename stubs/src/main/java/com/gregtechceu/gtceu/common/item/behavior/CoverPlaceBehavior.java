// Stand-in for GTCEu's CoverPlaceBehavior: the component of a cover item that names the cover it places.
package com.gregtechceu.gtceu.common.item.behavior;

import com.gregtechceu.gtceu.api.cover.CoverDefinition;
import com.gregtechceu.gtceu.api.item.component.IItemComponent;

public record CoverPlaceBehavior(CoverDefinition coverDefinition) implements IItemComponent {
}
