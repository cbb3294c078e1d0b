/*
 * Registers an InfiniteCellHandler with AE2's StorageCells during common setup, so AE2 can open
 * infinite cells as storage.
 */
package org.galrator.ae2_additions.cell;

import appeng.api.storage.StorageCells;

import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

public final class AE2Plugin {

    private AE2Plugin() {
    }

    public static void onCommonSetup(FMLCommonSetupEvent event) {
        StorageCells.addCellHandler(new InfiniteCellHandler());
    }
}
