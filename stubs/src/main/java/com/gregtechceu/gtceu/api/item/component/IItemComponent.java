// Stand-in for GTCEu's IItemComponent: one behaviour of a component item.
package com.gregtechceu.gtceu.api.item.component;

public interface IItemComponent {
}
