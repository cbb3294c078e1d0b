// Stand-in for GTCEu's IComponentItem: an item made of behaviours (components).
package com.gregtechceu.gtceu.api.item;

import java.util.List;

import com.gregtechceu.gtceu.api.item.component.IItemComponent;

public interface IComponentItem {
    List<IItemComponent> getComponents();
}
