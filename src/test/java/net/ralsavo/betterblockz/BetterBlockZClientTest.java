/*
 * Drives one game client that is started for the whole class, feeding it key, scroll, mouse and
 * click lines and reading back what the server side of that client holds. The client and its state
 * are shared by all tests, so each test relies on the cleanup after the previous one releasing
 * modifier keys and closing any screen. Input goes through Main.handleInputLine, and checks of the
 * held item go through held(), which ticks first so the server has applied the change. The tests
 * cover Alt-scroll and Alt-middle-click variant swaps, the picker screen and the ways it closes,
 * and tooltip lines.
 */
package net.ralsavo.betterblockz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraftforge.registries.ForgeRegistries;
import net.ralsavo.betterblockz.client.keymap.ModKeyMappings;
import net.ralsavo.betterblockz.client.screen.BlockZVariantSelectorScreen;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BetterBlockZClientTest {
    /**
     * Receives each output line of the client, passed to Main.start as its sink; it is static
     * because the client lives for the whole class.
     */
    private static final List<String> lines = new ArrayList<>();
    private static Minecraft mc;

    @BeforeAll
    static void start() throws Exception {
        // Starts the client once, before all tests, in a fresh temporary directory.
        mc = Main.start(Files.createTempDirectory("client"), lines::add);
    }

    @AfterAll
    static void stop() {
        mc.stop();
    }

    @AfterEach
    void releaseKeys() {
        // Releases Alt and Shift after every test, because a key left down would act as a held
        // modifier in the next test's scroll or tooltip checks; any screen still open is then
        // cleared with null.
        input("key key.keyboard.left.alt up");
        input("key key.keyboard.left.shift up");
        if (mc.f_91080_ != null) mc.m_91152_(null);
    }

    private static Item item(String path) {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation("betterblockz", path));
    }

    private static void input(String line) {
        Main.handleInputLine(mc, line);
    }

    /** The server gives the player the stack in hand; one tick mirrors it to the client. */
    private static void hold(Item item) {
        mc.serverPlayer().m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item));
        mc.tick();
    }

    private static Item held() {
        // Ticks first, so a message sent by the last input line is handled before the stack is
        // read; it reads the server player's stack, not the client's copy.
        mc.tick();
        return mc.serverPlayer().m_21205_().m_41720_();
    }

    // ---- P036-J1 scroll, P036-J2 reset ----

    @Test
    void altScrollSwapsTheHeldVariantAndAltMiddleClickResetsIt() {
        // Scroll -1 steps up one index and scroll 1 steps down: 3 becomes 4, then goes 4 → 3 → 2.
        // Alt plus middle click then resets to index 0.
        hold(item("zoea_blockz_3"));
        input("key key.keyboard.left.alt down");
        input("scroll -1");
        assertSame(item("zoea_blockz_4"), held());
        input("scroll 1");
        input("scroll 1");
        assertSame(item("zoea_blockz_2"), held());
        input("key key.mouse.middle");
        assertSame(item("zoea_blockz_0"), held());
    }

    @Test
    void scrollWithoutAltOrWithoutAVariantChangesNothing() {
        // Without Alt, neither scroll nor middle click changes the stack; with Alt held,
        // blockz_core, which is not a variant, stays as it is.
        hold(item("zoea_blockz_3"));
        input("scroll -1");
        input("key key.mouse.middle");
        assertSame(item("zoea_blockz_3"), held());

        hold(item("blockz_core"));
        input("key key.keyboard.left.alt down");
        input("scroll -1");
        input("key key.mouse.middle");
        assertSame(item("blockz_core"), held());
    }

    // ---- P036-J3 picker ----

    /** Where the screen draws the icon of the variant at index i (5 columns, 20 px apart, under a 48 px preview). */
    private static int[] icon(int i, int count) {
        // Mirrors the screen's layout, where the space above the grid adds up to 48+6+9+4 = 67 px
        // and the whole is centred vertically. For i = 13 and count = 16 the grid has ceil(3.2) =
        // 4 rows, or 80 px, so top = (h − 147) / 2. The point is then x = w/2 − 50 + 3·20 + 8 =
        // w/2 + 18 and y = top + 67 + 2·20 + 8 = top + 115; the +8 aims inside the icon rather
        // than at its corner.
        int w = mc.f_91080_.f_96543_, h = mc.f_91080_.f_96544_;
        int gridHeight = (int) Math.ceil(count / 5.0) * 20;
        int top = (h - (48 + 6 + 9 + 4 + gridHeight)) / 2;
        return new int[] {w / 2 - 50 + (i % 5) * 20 + 8, top + 67 + (i / 5) * 20 + 8};
    }

    @Test
    void switchKeyOpensThePickerAndReleasingOnAnIconTakesThatVariant() {
        // Checks that both mod key mappings are registered in the client's key list before those
        // keys are pressed.
        assertTrue(List.of(mc.f_91066_.f_92059_).containsAll(List.of(ModKeyMappings.getBlockzSwitch(), ModKeyMappings.getBlockzScrollModifier())));
        hold(item("cyberlight_thin_alt_2"));
        input("key key.keyboard.v");
        // The tick lets the V press be processed, so the picker is open for the assertion.
        mc.tick();
        assertInstanceOf(BlockZVariantSelectorScreen.class, mc.f_91080_);
        int[] at = icon(13, 16);
        // The pointer is moved onto icon 13 and a tick passes before the click; the click closes
        // the picker and, once held() ticks, leaves variant 13 in hand.
        input("mouse " + at[0] + " " + at[1]);
        mc.tick();
        input("click " + at[0] + " " + at[1]);
        assertNull(mc.f_91080_);
        assertSame(item("cyberlight_thin_alt_13"), held());
    }

    @Test
    void pickerClosesOnEscapeRightClickOrAClickOutsideTheGrid() {
        hold(item("hazard_blockz_1"));
        // Each close action is tried on a freshly opened picker, and the action string serves as
        // the failure message. "click 5 5 1" passes a button argument of 1, while "click 1 1"
        // lands in a corner far from the centred grid.
        for (String close : List.of("key key.keyboard.escape", "click 5 5 1", "click 1 1")) {
            input("key key.keyboard.v");
            mc.tick();
            assertInstanceOf(BlockZVariantSelectorScreen.class, mc.f_91080_, close);
            input(close);
            assertNull(mc.f_91080_, close);
        }
        // No icon was chosen by any of the closes, so the variant in hand is unchanged.
        assertSame(item("hazard_blockz_1"), held());

        // omni_spade is not a variant, so pressing V opens no picker.
        hold(item("omni_spade"));
        input("key key.keyboard.v");
        mc.tick();
        assertNull(mc.f_91080_);
    }

    // ---- P036-J8 tooltips ----

    private static List<String> tooltip(Item item) {
        // Builds the tooltip of a fresh stack for the local player with TooltipFlag.f_256752_ and
        // turns each line into a plain string; whether Shift is down at call time changes the
        // result.
        return new ItemStack(item).m_41651_(mc.f_91074_, TooltipFlag.f_256752_).stream().map(Component::getString).toList();
    }

    @Test
    void variantTooltipsAddTheFamilyLineAndShiftLinesNamingTheKeys() {
        List<String> number = tooltip(item("number_blockz_12"));
        // getString keeps the § colour codes that are written into the text, so the expected third
        // line contains them.
        assertEquals(List.of("Number Decal Blue", "Right-Click to change number (0–9)", "§7Cycle Variants: §e[Shift]"), number);
        // Without Shift a korp variant has 2 lines.
        assertEquals(2, tooltip(item("korp_blockz_1")).size());

        input("key key.keyboard.left.shift down");
        // Holding Shift adds five lines, for 7 in all: the scroll line is at index 3 and the
        // picker line at index 4, and each names its bound key.
        List<String> shifted = tooltip(item("korp_blockz_1"));
        assertEquals(7, shifted.size());
        assertTrue(shifted.get(3).contains("Mouse Wheel") && shifted.get(3).contains("BlockZ Mouse Scroll Modifier"), shifted.toString());
        assertTrue(shifted.get(4).contains("Switch BlockZ Variant Screen"), shifted.toString());
    }
}
