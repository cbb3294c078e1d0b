/*
 * Tests the Save/Load header and the Ctrl+Z / Ctrl+Y history of the key binds screen by driving
 * one client, started once for the whole class, with input lines fed through the client start and
 * a tick after each. Before each test, user.home points at a new temp folder, so the save file
 * begins absent, and three binds are reset to W, space and A. Screens are reached by clicking
 * buttons found by their translated text, while Save, Load and bind rows are clicked at fixed
 * pixel offsets from the screen's centre. Checks read the binds, the written JSON and options.txt
 * in the game folder.
 */
package intellij.keybind_saver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractSelectionList;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.controls.KeyBindsScreen;
import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.settings.KeyModifier;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The Save/Load header and Ctrl+Z / Ctrl+Y history on the key binds screen, with the home folder in a temp folder. */
class KeybindSaverClientTest {
    private static final List<String> lines = new ArrayList<>();
    /**
     * The home folder before any test changed it; stop() puts it back so the swapped temp homes do
     * not outlive the class.
     */
    private static String realHome;
    private static Path gameDir;
    private static Minecraft mc;
    private Path home;

    @BeforeAll
    static void start() throws Exception {
        realHome = System.getProperty("user.home");
        gameDir = Files.createTempDirectory("client");
        mc = Main.start(gameDir, lines::add);
    }

    @AfterAll
    static void stop() {
        mc.stop();
        System.setProperty("user.home", realHome);
    }

    @BeforeEach
    void freshHomeAndBinds() throws Exception {
        // A new home per test means saveFile() names a path no earlier test wrote, which the "no
        // save yet" cases rely on.
        home = Files.createTempDirectory("home");
        System.setProperty("user.home", home.toString());
        // Forward on W with no modifier is the opening state that the undo tests expect to return
        // to.
        forward().setKeyModifierAndCode(KeyModifier.NONE, key("w"));
        mc.f_91066_.f_92089_.setKeyModifierAndCode(KeyModifier.NONE, key("space"));
        mc.f_91066_.f_92086_.setKeyModifierAndCode(KeyModifier.NONE, key("a"));
    }

    @AfterEach
    void closeScreen() {
        mc.m_91152_(null);
    }

    private static KeyMapping forward() {
        return mc.f_91066_.f_92085_;
    }

    private static InputConstants.Key key(String name) {
        return InputConstants.m_84851_("key.keyboard." + name);
    }

    private Path saveFile() {
        // The save sits at <home>/.keybind_saver/<the m_240411_ value as a string>/keybinds.json,
        // so it changes whenever the test changes user.home.
        return home.resolve(".keybind_saver").resolve(mc.m_91094_().m_240411_().toString()).resolve("keybinds.json");
    }

    private void writeSave(String json) throws Exception {
        Files.createDirectories(saveFile().getParent());
        Files.writeString(saveFile(), json, StandardCharsets.UTF_8);
    }

    /** Escape, then the pause menu's Options, the options' Controls and the controls' Key Binds buttons. */
    private static KeyBindsScreen openKeyBinds() {
        // Starting from no open screen lets escape bring up the pause menu; the three clicks must
        // then go in order, since each button only exists on the screen the click before it
        // opened.
        mc.m_91152_(null);
        input("key key.keyboard.escape");
        for (String button : new String[] {"menu.options", "options.controls", "controls.keybinds"}) clickButton(button);
        return assertInstanceOf(KeyBindsScreen.class, mc.f_91080_);
    }

    private static void clickButton(String label) {
        // Widgets are compared by their message's resolved string, so the label key is resolved
        // the same way first; orElseThrow fails the test if the button is absent.
        String text = Component.m_237115_(label).getString();
        AbstractWidget button = mc.f_91080_.m_6702_().stream().filter(c -> c instanceof AbstractWidget w && w.m_6035_().getString().equals(text))
                .map(c -> (AbstractWidget) c).findFirst().orElseThrow();
        input("click " + (button.m_252754_() + button.m_5711_() / 2) + " " + (button.m_252907_() + button.m_93694_() / 2));
    }

    /**
     * The first selection list among the screen's children; the scroll tests read its m_93517_
     * value.
     */
    private static AbstractSelectionList<?> list(Screen screen) {
        return (AbstractSelectionList<?>) screen.m_6702_().stream().filter(c -> c instanceof AbstractSelectionList<?>)
                .findFirst().orElseThrow();
    }

    /**
     * The tick lets the screen act on each line before the next line or assertion runs.
     */
    private static void input(String line) {
        Main.handleInputLine(mc, line);
        mc.tick();
    }

    /** Save sits left of the centre, Load right of it, on the button row 18 px under the header's top. */
    private static void clickSave(Screen screen, int y) {
        // The row is clicked at a y passed in because scrolling moves the header; unscrolled it
        // spans 42..62, so 50 hits it.
        input("click " + (screen.f_96543_ / 2 - 60) + " " + y);
    }

    private static void clickLoad(Screen screen) {
        // Load is clicked only at y 50, so it is used only while the list is unscrolled.
        input("click " + (screen.f_96543_ / 2 + 60) + " 50");
    }

    /**
     * Each of the three lines ticks, so the letter arrives while control is held and control is
     * released afterwards.
     */
    private static void ctrl(String name) {
        input("key key.keyboard.left.control down");
        input("key key.keyboard." + name);
        input("key key.keyboard.left.control up");
    }

    @Test
    void saveWritesTheBindsAndLoadPutsThemBack() throws Exception {
        KeyBindsScreen screen = openKeyBinds();
        forward().setKeyModifierAndCode(KeyModifier.NONE, key("g"));
        clickLoad(screen);
        // The fresh home has no save, so this click must leave G in place.
        assertEquals(key("g"), forward().getKey(), "Load is disabled while there is no save");

        forward().setKeyModifierAndCode(KeyModifier.CONTROL, key("w"));
        clickSave(screen, 50);
        JsonArray saved = JsonParser.parseString(Files.readString(saveFile())).getAsJsonArray();
        // Save writes one entry per bind in f_92059_, with the forward bind first, each entry
        // holding name, category, key and modifier.
        assertEquals(mc.f_91066_.f_92059_.length, saved.size());
        JsonObject first = saved.get(0).getAsJsonObject();
        assertEquals("key.forward", first.get("name").getAsString());
        assertEquals("key.categories.movement", first.get("category").getAsString());
        assertEquals("key.keyboard.w", first.get("key").getAsString());
        assertEquals("CONTROL", first.get("modifier").getAsString());

        forward().setKeyModifierAndCode(KeyModifier.NONE, key("g"));
        clickLoad(screen);
        assertEquals(key("w"), forward().getKey());
        assertEquals(KeyModifier.CONTROL, forward().getKeyModifier());
        // Load also writes options.txt, as key_<name>:<key>:<modifier>.
        assertTrue(Files.readAllLines(gameDir.resolve("options.txt")).contains("key_key.forward:key.keyboard.w:CONTROL"));
    }

    @Test
    void ctrlZUndoesALoadAndCtrlYRedoesIt() throws Exception {
        // The save puts forward on G while the opening state is W, so undo has a distinct state to
        // return to.
        writeSave("[{\"name\": \"key.forward\", \"key\": \"key.keyboard.g\", \"modifier\": \"NONE\"}]");
        KeyBindsScreen screen = openKeyBinds();
        clickLoad(screen);
        assertEquals(key("g"), forward().getKey());

        ctrl("z");
        assertEquals(key("w"), forward().getKey());
        ctrl("y");
        assertEquals(key("g"), forward().getKey());
    }

    @Test
    void theHeaderTakesFortyPixelsAboveTheFirstRowAndIsDrawnLast() {
        KeyBindsScreen screen = openKeyBinds();
        // KeyMapping's natural order picks the bind expected in row 0; x at centre + 60 aims at
        // that row's key button.
        KeyMapping firstRow = Arrays.stream(mc.f_91066_.f_92059_).sorted().findFirst().orElseThrow();
        // rows begin 4 px under the list top (20) plus the 40 px header: row 0 spans 64..84
        input("click " + (screen.f_96543_ / 2 + 60) + " 70");
        assertSame(firstRow, screen.f_193975_);

        // After the two extra ticks the header must be the last renderable, appear just once, and
        // also be a child so it receives clicks.
        mc.tick();
        mc.tick();
        List<Renderable> renderables = screen.f_169369_;
        Renderable header = renderables.get(renderables.size() - 1);
        assertTrue(screen.m_6702_().contains(header));
        assertEquals(1, renderables.stream().filter(r -> r == header).count());
    }

    // ---- the header's buttons ----

    @Test
    void theHeaderFollowsTheListsScroll() {
        KeyBindsScreen screen = openKeyBinds();
        // The mouse is placed over the list so the scroll goes to it; two notches give a scroll
        // amount of 20, lifting the header by 20 px.
        input("mouse " + screen.f_96543_ / 2 + " 120");
        input("scroll -2");
        assertEquals(20.0, list(screen).m_93517_());
        // the button row moved from 42..62 up to 22..42
        clickSave(screen, 50);
        assertFalse(Files.exists(saveFile()));
        clickSave(screen, 30);
        assertTrue(Files.exists(saveFile()));
    }

    @Test
    void buttonsScrolledAboveTheListTakeNoClicks() {
        KeyBindsScreen screen = openKeyBinds();
        input("mouse " + screen.f_96543_ / 2 + " 120");
        // Four notches give 40, moving the row from 42..62 to 2..22.
        input("scroll -4");
        assertEquals(40.0, list(screen).m_93517_());
        // the button row moved up to 2..22, above the list's top (20), where it is clipped away
        clickSave(screen, 10);
        assertFalse(Files.exists(saveFile()));
    }

    @Test
    void clicksOnAnotherScreenDoNotReachAnEarlierHeader() {
        openKeyBinds();
        // A bare screen with no header; clicking where Save would be must write nothing, so the
        // earlier key binds header no longer takes input.
        Screen other = new Screen(Component.m_237113_("other")) {};
        mc.m_91152_(other);
        mc.tick();
        clickSave(other, 50);
        assertFalse(Files.exists(saveFile()));
    }

    @Test
    void aSaveThatCannotBeWrittenIsLoggedAndTheScreenGoesOn() throws Exception {
        // With user.home a regular file, .keybind_saver cannot be made under it; the Save click
        // must not stop the test, and Load then finds nothing to apply, so G stays.
        Path notAFolder = Files.createTempFile("home", ".txt");
        System.setProperty("user.home", notAFolder.toString());
        KeyBindsScreen screen = openKeyBinds();
        clickSave(screen, 50);
        forward().setKeyModifierAndCode(KeyModifier.NONE, key("g"));
        clickLoad(screen);
        assertEquals(key("g"), forward().getKey());
        assertFalse(Files.exists(notAFolder.resolve(".keybind_saver")));
    }

    // ---- loading a save ----

    @Test
    void aHandEditedSaveAppliesTheNamesItKnows() throws Exception {
        // Traced below: the unknown key.nothing is skipped, the first of the two key.jump entries
        // wins (J with CONTROL), key.left's unknown key yields f_84822_ and its BOGUS modifier
        // NONE, and key.back without a modifier gets NONE.
        writeSave("""
                [{"name": "key.nothing", "key": "key.keyboard.x", "modifier": "NONE"},
                 {"name": "key.jump", "key": "key.keyboard.j", "modifier": "CONTROL"},
                 {"name": "key.jump", "key": "key.keyboard.k", "modifier": "NONE"},
                 {"name": "key.left", "key": "key.keyboard.nonsense", "modifier": "BOGUS"},
                 {"name": "key.back", "key": "key.keyboard.b"}]""");
        // SHIFT set here shows a missing modifier resets to NONE rather than keeping the old one.
        mc.f_91066_.f_92087_.setKeyModifierAndCode(KeyModifier.SHIFT, key("s"));
        KeyBindsScreen screen = openKeyBinds();
        clickLoad(screen);
        assertEquals(key("b"), mc.f_91066_.f_92087_.getKey());
        assertEquals(KeyModifier.NONE, mc.f_91066_.f_92087_.getKeyModifier());
        assertEquals(KeyModifier.NONE, mc.f_91066_.f_92086_.getKeyModifier());
        assertEquals(key("j"), mc.f_91066_.f_92089_.getKey());
        assertEquals(KeyModifier.CONTROL, mc.f_91066_.f_92089_.getKeyModifier());
        assertEquals(InputConstants.f_84822_, mc.f_91066_.f_92086_.getKey());
        // Forward is not named in the save, so it keeps W.
        assertEquals(key("w"), forward().getKey());
        List<String> options = Files.readAllLines(gameDir.resolve("options.txt"));
        assertTrue(options.contains("key_key.jump:key.keyboard.j:CONTROL"));
        // With no modifier the options line has no third part.
        assertTrue(options.contains("key_key.forward:key.keyboard.w"));
    }

    @Test
    void aSaveWithNoKnownBindOrNothingInItChangesNothing() throws Exception {
        // Two saves that must apply nothing: one naming only an unknown bind, and an empty file;
        // options.txt is deleted first, so any write would show.
        for (String json : new String[] {"[{\"name\": \"key.nothing\", \"key\": \"key.keyboard.x\"}]", ""}) {
            writeSave(json);
            Files.deleteIfExists(gameDir.resolve("options.txt"));
            KeyBindsScreen screen = openKeyBinds();
            clickLoad(screen);
            assertEquals(key("w"), forward().getKey());
            assertFalse(Files.exists(gameDir.resolve("options.txt")), json);
        }
    }

    // ---- the history ----

    @Test
    void plainZAndUndoPastTheOpeningStateLeaveTheBindsAlone() throws Exception {
        writeSave("[{\"name\": \"key.forward\", \"key\": \"key.keyboard.g\"}]");
        KeyBindsScreen screen = openKeyBinds();
        clickLoad(screen);
        // Z without control is not an undo.
        input("key key.keyboard.z");
        assertEquals(key("g"), forward().getKey());
        // The history holds one step, so the second undo stops at W and the second redo stops at
        // G.
        ctrl("z");
        ctrl("z");
        assertEquals(key("w"), forward().getKey());
        ctrl("y");
        ctrl("y");
        assertEquals(key("g"), forward().getKey());
    }

    @Test
    void aSaveAfterAnUndoDropsTheUndoneState() throws Exception {
        writeSave("[{\"name\": \"key.forward\", \"key\": \"key.keyboard.g\"}]");
        KeyBindsScreen screen = openKeyBinds();
        clickLoad(screen);
        ctrl("z");
        // Saving H after the undo records a new state and drops G, so the next redo changes
        // nothing and H stays; undo then goes back to W and redo returns to H.
        forward().setKeyModifierAndCode(KeyModifier.NONE, key("h"));
        clickSave(screen, 50);
        ctrl("y");
        assertEquals(key("h"), forward().getKey());
        ctrl("z");
        assertEquals(key("w"), forward().getKey());
        ctrl("y");
        assertEquals(key("h"), forward().getKey());
    }

    @Test
    void reopeningTheScreenStartsAFreshHistory() throws Exception {
        writeSave("[{\"name\": \"key.forward\", \"key\": \"key.keyboard.g\"}]");
        clickLoad(openKeyBinds());
        mc.m_91152_(null);
        // The reopened screen has an empty history, so undo leaves the loaded G.
        openKeyBinds();
        ctrl("z");
        assertEquals(key("g"), forward().getKey());
    }

    @Test
    void whileABindWaitsForItsKeyCtrlZBindsItInsteadOfUndoing() throws Exception {
        writeSave("[{\"name\": \"key.forward\", \"key\": \"key.keyboard.g\"}]");
        KeyBindsScreen screen = openKeyBinds();
        clickLoad(screen);
        KeyMapping firstRow = Arrays.stream(mc.f_91066_.f_92059_).sorted().findFirst().orElseThrow();
        // The row-0 bind differs from forward, so binding it cannot disturb forward's G.
        assertNotSame(forward(), firstRow);
        input("key key.keyboard.left.control down");
        // Clicking row 0's key button while control is held starts a wait for a key; Z then binds
        // that row to Z and no undo happens.
        input("click " + (screen.f_96543_ / 2 + 60) + " 70");
        input("key key.keyboard.z");
        input("key key.keyboard.left.control up");
        assertEquals(key("z"), firstRow.getKey());
        assertEquals(key("g"), forward().getKey());
    }
}
