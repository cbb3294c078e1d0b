/*
 * An Item with default properties and no behaviour of its own.
 */
package com.weltefen.gtnihilo.init;

import net.minecraft.world.item.Item;

public class SimpleItem extends Item {

    public SimpleItem() {
        super(new Item.Properties());
    }

}
