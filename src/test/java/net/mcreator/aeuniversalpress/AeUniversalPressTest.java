/*
 * Starts one TestServer for the whole class and closes it after the last test. Each test looks up
 * the press item and the creative tab by resource location in the ae_universal_press namespace and
 * checks what they report: the item's 64 and COMMON rarity, and the tab's icon, contents and
 * title.
 */
package net.mcreator.aeuniversalpress;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.TestServer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AeUniversalPressTest {
    /**
     * Static because JUnit calls the BeforeAll and AfterAll methods statically, so both tests
     * share one running server.
     */
    private static TestServer host;

    @BeforeAll
    static void start() {
        host = TestServer.start();
    }

    @AfterAll
    static void stop() {
        host.close();
    }

    @Test
    void thePressIsAPlainCommonItemStackingTo64() {
        Item press = ForgeRegistries.ITEMS.getValue(new ResourceLocation("ae_universal_press", "universal_inscriber_press"));
        assertEquals(64, press.m_41459_());
        assertEquals(Rarity.COMMON, press.m_41460_(new ItemStack(press)));
    }

    @Test
    void theTabShowsThePress() {
        CreativeModeTab tab = BuiltInRegistries.f_279662_.m_7745_(new ResourceLocation("ae_universal_press", "ae_2_universal_press"));
        // Called with ItemDisplayParameters(false) before anything is read from the tab, so the
        // icon and item checks below see the tab as that call leaves it.
        tab.m_269498_(new CreativeModeTab.ItemDisplayParameters(false));
        Item press = ForgeRegistries.ITEMS.getValue(new ResourceLocation("ae_universal_press", "universal_inscriber_press"));
        assertEquals(press, tab.m_40787_().m_41720_());
        // anyMatch compares items by identity, so the tab must hold a stack of the very Item
        // instance the registry returned.
        assertTrue(tab.m_261235_().stream().anyMatch(s -> s.m_41720_() == press));
        assertEquals("AE2 Universal Press", tab.m_40786_().getString());
    }
}
