/*
 * Starts a server and checks that the gtnihilo namespace holds exactly one plain item per vein
 * name. It also checks that the colour table is long enough for the client test to index it by
 * vein.
 */
package com.weltefen.gtnihilo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weltefen.gtnihilo.init.ItemVein;
import com.weltefen.gtnihilo.init.SimpleItem;
import com.weltefen.gtnihilo.other.DataBase;
import host.TestServer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class GTNihiloTest {

    @Test
    void everyVeinOfTheTableIsRegisteredAsAPlainItem() {
        // The server is closed when the block ends, even after a failed assertion.
        try (TestServer host = TestServer.start()) {
            // Counts every registered item id whose namespace is gtnihilo, so an extra item
            // outside the vein table makes the count differ.
            long registered = ForgeRegistries.ITEMS.getKeys().stream().filter(id -> id.m_135827_().equals("gtnihilo")).count();
            assertEquals(DataBase.veins.size(), registered);
            // The mod's own item register must hold the same number of entries as the vein table.
            assertEquals(DataBase.veins.size(), ItemVein.ITEMS.getEntries().size());
            for (String vein : DataBase.veins) {
                assertInstanceOf(SimpleItem.class, ForgeRegistries.ITEMS.getValue(new ResourceLocation("gtnihilo", vein)), vein);
            }
            // Only a lower bound: extra colours are allowed, but each vein index needs one.
            assertTrue(DataBase.colors.length >= DataBase.veins.size());
        }
    }
}
