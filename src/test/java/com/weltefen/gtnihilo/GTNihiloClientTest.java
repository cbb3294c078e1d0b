/*
 * Starts a full client in a temporary directory and checks that every vein item under the gtnihilo
 * namespace is tinted on layer 0 with the colour at the same index of the colour table.
 */
package com.weltefen.gtnihilo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import com.weltefen.gtnihilo.other.DataBase;
import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.color.item.ItemColors;
import net.minecraft.client.main.Main;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class GTNihiloClientTest {

    @Test
    void eachVeinItemIsTintedWithItsColourAtClientStart() throws Exception {
        List<String> lines = new ArrayList<>();
        // Client output lines are collected here but not read by this test.
        Minecraft mc = Main.start(Files.createTempDirectory("client"), lines::add);
        try {
            // the colour registration event the client start posts, posted again to read what the mod registers
            ItemColors colors = new ItemColors();
            ModLoader.postEvent(new RegisterColorHandlersEvent.Item(colors, new BlockColors()));
            // Vein i and DataBase.colors[i] must line up, so both tables have to keep the same
            // order.
            for (int i = 0; i < DataBase.veins.size(); i++) {
                ItemStack stack = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("gtnihilo", DataBase.veins.get(i))));
                // The vein name is the failure message, so a failure names the item whose tint is
                // wrong.
                assertEquals(DataBase.colors[i], colors.m_92676_(stack, 0), DataBase.veins.get(i));
            }
        } finally {
            // Runs even when an assertion fails, so the client does not outlive the test.
            mc.stop();
        }
    }
}
