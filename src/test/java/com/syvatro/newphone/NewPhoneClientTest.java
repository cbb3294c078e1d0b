/*
 * Runs a full game client with its integrated server from JUnit to check the phone mod end to end.
 * A single Minecraft instance is started once and shared by all tests. Each test feeds it input
 * lines (key presses, clicks, commands) through Main.handleInputLine and advances it with ticks.
 * friend adds a second player and makes it a contact, so the message, group, photo and call tests
 * can check records on the server side through the saved-data classes. until polls a condition
 * between ticks, and hold puts an item in a hand. The tests share the open screen, the inventory
 * and the client's config files, so many of them first complete setup and turn the lock screen
 * off, then clear the screen when they finish.
 */
package com.syvatro.newphone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import com.syvatro.newphone.client.calendar.PhoneCalendarStore;
import com.syvatro.newphone.client.data.PhoneBankClientData;
import com.syvatro.newphone.client.data.PhoneClientData;
import com.syvatro.newphone.client.data.PhoneGroupClient;
import com.syvatro.newphone.client.data.PhoneMessageClient;
import com.syvatro.newphone.client.emergency.EmergencyClientData;
import com.syvatro.newphone.client.gui.PhoneApp;
import com.syvatro.newphone.client.gui.PhoneGpsState;
import com.syvatro.newphone.client.gui.PhoneMusicPlayerState;
import com.syvatro.newphone.client.moderation.PhoneModerationClient;
import com.syvatro.newphone.client.notes.PhoneNotesStore;
import com.syvatro.newphone.client.phone.model.ClientPhoneModels;
import com.syvatro.newphone.client.security.PhoneSecurityStore;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.tablet.ResponderTabletScreen;
import com.syvatro.newphone.client.zphone.ZPhoneClient;
import com.syvatro.newphone.client.data.PhonePhotoStore;
import com.syvatro.newphone.client.device.PhoneDeviceSession;
import com.syvatro.newphone.client.duo.DuoTransitionScreen;
import com.syvatro.newphone.client.gui.PhoneGalleryStore;
import com.syvatro.newphone.client.zphone.gui.ZPhoneAppAccessScreen;
import com.syvatro.newphone.client.zphone.gui.ZPhoneCalculatorScreen;
import com.syvatro.newphone.client.zphone.gui.ZPhoneCameraScreen;
import com.syvatro.newphone.client.zphone.gui.ZPhoneCallScreen;
import com.syvatro.newphone.client.video.PhoneVideoStreamClient;
import com.syvatro.newphone.client.zphone.gui.ZPhoneGpsScreen;
import com.syvatro.newphone.client.zphone.gui.ZPhoneHomeScreen;
import com.syvatro.newphone.client.zphone.gui.ZPhoneLockScreen;
import com.syvatro.newphone.client.zphone.gui.ZPhonePinEntryScreen;
import com.syvatro.newphone.client.zphone.gui.ZPhoneSetupScreen;
import com.syvatro.newphone.client.zphone.gui.AbstractZPhoneScreen;
import com.syvatro.newphone.client.zphone.gui.ZPhoneMusicImportScreen;
import com.syvatro.newphone.client.zphone.gui.ZPhoneYouTubeScreen;
import com.syvatro.newphone.emergency.EmergencyCategory;
import com.syvatro.newphone.emergency.EmergencyService;
import com.syvatro.newphone.moderation.PhoneModerationData;
import com.syvatro.newphone.network.PhoneNetwork;
import com.syvatro.newphone.server.data.PhoneCommunicationSavedData;
import com.syvatro.newphone.server.data.PhoneNumberSavedData;
import com.syvatro.newphone.server.data.PhonePhotoSavedData;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.network.simple.SimpleChannel;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The phone on the game client: opening it, its apps, its client data and files (client jobs of P009). */
class NewPhoneClientTest {
    /**
     * Gathers every output line the game passes to the callback given to Main.start. The tablet
     * and calendar tests search it for action-bar text, and the calendar test empties it first so
     * that only new lines can match.
     */
    private static final List<String> lines = new ArrayList<>();
    /**
     * Created once in start and stopped in stop, with nothing reset between tests, so whatever one
     * test leaves behind (screen, hands, stores) is what the next test starts from.
     */
    private static Minecraft mc;

    @BeforeAll
    static void start() throws Exception {
        // Each run gets a fresh temporary game folder, and lines::add receives the game's output
        // lines.
        mc = Main.start(Files.createTempDirectory("client"), lines::add);
        // A phone in the inventory (out of the hands the tests fill).
        mc.serverPlayer().m_150109_().m_6836_(9, new ItemStack(NewPhone.Z_PHONE.get()));
        // Set to English because the tests compare against English strings, such as the model
        // label and the action-bar messages.
        PhoneSettingsStore.setLanguage("en");
        // Advances the game two steps before the first test runs.
        ticks(2);
    }

    @AfterAll
    static void stop() {
        mc.stop();
    }

    private static void ticks(int n) {
        // Each tick advances the game one step synchronously, and nothing here waits in real time,
        // which is why until adds its own sleep.
        for (int i = 0; i < n; i++) mc.tick();
    }

    /** Ticks until the condition holds (at most two seconds). */
    private static void until(BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds of one tick plus 20 ms, about two seconds. The condition is checked
        // before each round, so a condition that already holds costs no tick.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            ticks(1);
            Thread.sleep(20L);
        }
        // Checking once more after the loop makes a timeout fail the test instead of letting it
        // carry on unnoticed.
        assertTrue(done.getAsBoolean());
    }

    private static void hold(InteractionHand hand, ItemStack stack) {
        mc.serverPlayer().m_21008_(hand, stack);
        // The tick after the stack is set lets the change take effect before the next input line
        // is handled.
        ticks(1);
    }

    private static ServerPlayer friend(String name) throws InterruptedException {
        // Contact requests of one player are spaced at least 2.5 s apart.
        Thread.sleep(2_600L);
        // The join command adds a player with this name to the server, and the next line looks
        // that player up by name.
        Main.handleInputLine(mc, "join " + name);
        ServerPlayer other = mc.serverPlayer().f_8924_.m_6846_().m_11255_(name);
        // The new player gets a phone of its own.
        other.m_150109_().m_36054_(new ItemStack(NewPhone.Z_PHONE.get()));
        // The request goes from the local client to the new player's number, which getOrAssign
        // gives the player if it has none yet.
        PhoneClientData.sendFriendRequest(PhoneNumberSavedData.get(other.f_8924_).getOrAssign(other.m_20148_()));
        ticks(2);
        // The acceptance is sent as the other player, naming the local player's UUID, and the
        // ticks that follow carry the packets through.
        SimpleChannel.runAsClientOf(other, () -> PhoneNetwork.sendAction("ACCEPT_FRIEND_REQUEST", mc.f_91074_.m_20148_().toString(), ""));
        ticks(2);
        // Callers still wait with until for the contact to show up on the client, because its data
        // can arrive after these ticks.
        return other;
    }

    @Test
    void rightClickingThePhoneOpensSetupThenLockPinAndHome() throws InterruptedException {
        // Restarting setup and deleting the PIN makes the first open take the setup path, whatever
        // earlier tests left behind.
        PhoneSettingsStore.restartSetup();
        PhoneSecurityStore.deletePin();
        hold(InteractionHand.MAIN_HAND, new ItemStack(NewPhone.Z_PHONE.get()));
        // A right-click with the phone in the main hand is the input that opens the setup screen.
        Main.handleInputLine(mc, "key key.mouse.right");
        ticks(2);
        assertInstanceOf(ZPhoneSetupScreen.class, mc.f_91080_);

        assertTrue(PhoneSettingsStore.completeSetup());
        PhoneSettingsStore.setLockScreenEnabled(true);
        assertTrue(PhoneSecurityStore.savePin("4321"));
        assertTrue(PhoneSecurityStore.hasPin());
        assertFalse(PhoneSecurityStore.verifyPin("1234"));
        assertTrue(PhoneSecurityStore.verifyPin("4321"));
        // savePin turns down a PIN that contains a letter, and the saved PIN "4321" is kept.
        assertFalse(PhoneSecurityStore.savePin("12a4"));
        mc.m_91152_(null);
        // Resets the lock session so the next openPhone shows the lock screen, as the assertion
        // below expects.
        ZPhoneClient.resetLockSession();
        ZPhoneClient.openPhone();
        ticks(1);
        assertInstanceOf(ZPhoneLockScreen.class, mc.f_91080_);
        // With a PIN saved, finishing the unlock leads to PIN entry rather than straight to home.
        ZPhoneClient.finishLockUnlock();
        assertInstanceOf(ZPhonePinEntryScreen.class, mc.f_91080_);
        // Each digit is sent as a key line carrying its character code, for example '4' becomes
        // "key 52".
        for (char c : "4321".toCharArray()) Main.handleInputLine(mc, "key " + (int) c);
        // The home screen follows a short moment after the PIN is accepted.
        until(() -> mc.f_91080_ instanceof ZPhoneHomeScreen);
        assertTrue(PhoneSecurityStore.deletePin());
        assertFalse(PhoneSecurityStore.hasPin());
        // Settings are kept in the client's files.
        assertTrue(Files.isRegularFile(Path.of(System.getProperty("user.dir"), "config", "newphone", "phone_settings.properties")));
        // Turns the lock screen off again so that later tests can open the phone without a PIN.
        PhoneSettingsStore.setLockScreenEnabled(false);
    }

    @Test
    void everyAppOpensFromTheHomeScreenAndDraws() {
        // With setup complete and the lock screen off, openPhone reaches the home screen rather
        // than setup or lock.
        PhoneSettingsStore.completeSetup();
        PhoneSettingsStore.setLockScreenEnabled(false);
        // Gives the client an empty moderation payload before any app is opened.
        PhoneModerationClient.receive("{}");
        ZPhoneClient.openPhone();
        ticks(1);
        for (PhoneApp app : PhoneApp.values()) {
            // The admin panel is for operators.
            if (app == PhoneApp.ADMIN_PANEL) continue;
            // Returning home before each app means every app is opened from the same starting
            // point.
            ZPhoneClient.openHomeScreen();
            ZPhoneClient.openSharedApp(app);
            ticks(2);
            // Checks only that some screen is open; the app's name is the failure message.
            assertNotNull(mc.f_91080_, app.name());
        }
        mc.m_91152_(null);
    }

    /** P009-J27: the YouTube app opens its page (its screen sets the window's cursor through GLFW's native library). */
    @Test
    void theYouTubeAppOpensItsPage() {
        PhoneSettingsStore.completeSetup();
        PhoneSettingsStore.setLockScreenEnabled(false);
        ZPhoneClient.openPhone();
        ZPhoneClient.openSharedApp(PhoneApp.YOUTUBE);
        ticks(2);
        assertInstanceOf(ZPhoneYouTubeScreen.class, mc.f_91080_);
        // Pressing Escape runs the screen's closing path before the screen is cleared directly.
        Main.handleInputLine(mc, "key key.keyboard.escape");
        ticks(1);
        mc.m_91152_(null);
    }

    /** P009-J25: the music app's Add button opens the import screen, whose file picker (TinyFileDialogs, through
     * LWJGL's native libraries) comes back with no file on a machine without a desktop, leaving no error. */
    @Test
    void theMusicImportOpensTheFilePicker() throws Exception {
        PhoneSettingsStore.completeSetup();
        PhoneSettingsStore.setLockScreenEnabled(false);
        ZPhoneClient.openPhone();
        ZPhoneClient.openSharedApp(PhoneApp.MUSIC);
        ticks(2);
        Screen music = mc.f_91080_;
        // The design point (270, 60) on the music screen is turned into GUI coordinates and
        // clicked.
        Main.handleInputLine(mc, "click " + phoneX(music, 270) + " " + phoneY(music, 60));
        ticks(1);
        Screen importing = assertInstanceOf(ZPhoneMusicImportScreen.class, mc.f_91080_);
        // The click at design point (150, 497) on the import screen opens the file picker.
        Main.handleInputLine(mc, "click " + phoneX(importing, 150) + " " + phoneY(importing, 497));
        ticks(1);
        // errorMessage is private, so it is read by reflection. An empty value together with the
        // same screen still open shows that the picker returned without a file and without an
        // error.
        Field error = ZPhoneMusicImportScreen.class.getDeclaredField("errorMessage");
        error.setAccessible(true);
        assertEquals("", error.get(importing));
        assertSame(importing, mc.f_91080_);
        mc.m_91152_(null);
    }

    /** P009-J25: the file the picker hands back (an OGG here) is decoded for its length, copied into the music folder and
     * added to the library after the built-in tracks, titled from its name; a built-in track plays on after a second. */
    @Test
    void aChosenMusicFileIsImportedIntoTheLibrary() throws Exception {
        // The name "Tester - Quiet_Song.ogg" is where the expected metadata comes from: artist
        // "Tester" and title "Quiet Song", with the underscore shown as a space.
        Path file = Files.createTempDirectory("music").resolve("Tester - Quiet_Song.ogg");
        // Copies an OGG bundled in the mod's resources. Its decoded length is the 100 ms checked
        // below.
        Files.copy(ModLoader.resourceRoot().resolve("assets/newphone/sounds/blank.ogg"), file);
        PhoneMusicPlayerState.ImportResult result = PhoneMusicPlayerState.importTrack(file);
        assertTrue(result.success(), () -> String.valueOf(result.error()));
        // trackIndex points into tracks(), and the copy it names must exist under localFile.
        PhoneMusicPlayerState.Track track = PhoneMusicPlayerState.tracks()[result.trackIndex()];
        assertEquals("Quiet Song", track.title());
        assertEquals("Tester", track.artist());
        assertEquals(100L, track.durationMs());
        assertTrue(Files.isRegularFile(track.localFile()));

        // Index 0 is a built-in track, and twenty ticks give it time to be reported as playing.
        PhoneMusicPlayerState.play(0); // a built-in track: a vanilla music disc
        ticks(20);
        assertTrue(PhoneMusicPlayerState.isPlaying());
        PhoneMusicPlayerState.stop();
    }

    /** The calculator keeps the first number and the pending operation across a percent, and an error drops both. */
    @Test
    void theCalculatorKeepsItsOperandAcrossPercentAndDropsItOnError() throws Exception {
        PhoneSettingsStore.completeSetup();
        PhoneSettingsStore.setLockScreenEnabled(false);
        ZPhoneClient.openPhone();
        ZPhoneClient.openSharedApp(PhoneApp.CALCULATOR);
        ticks(1);
        Screen calculator = assertInstanceOf(ZPhoneCalculatorScreen.class, mc.f_91080_);
        Field display = ZPhoneCalculatorScreen.class.getDeclaredField("display");
        Field expression = ZPhoneCalculatorScreen.class.getDeclaredField("expression");
        display.setAccessible(true);
        expression.setAccessible(true);
        // Keys: digits; buttons (design points): AC, %, ÷, +, =.
        java.util.Map<String, String> buttons = java.util.Map.of("C", "53 259", "%", "183 259", "/", "248 259", "+", "248 442", "=", "248 503");
        java.util.function.Consumer<String> press = keys -> {
            for (char c : keys.toCharArray()) {
                // For a character without a button, "" splits into a single element, so only
                // mapped characters have two parts. For example '5' becomes "key 53" and '+'
                // becomes a click at (248, 442).
                String[] at = buttons.getOrDefault(String.valueOf(c), "").split(" ");
                try {
                    Main.handleInputLine(mc, at.length == 2
                            ? "click " + phoneX(calculator, Float.parseFloat(at[0])) + " " + phoneY(calculator, Float.parseFloat(at[1]))
                            : "key " + (int) c);
                } catch (Exception e) {
                    // Wraps the reflective exceptions because a Consumer cannot throw checked
                    // exceptions.
                    throw new AssertionError(e);
                }
                ticks(1);
            }
        };
        // AC, then 50 + 10 %, turns 10 into a percentage so the display reads 50.1, and the
        // following + keeps 50.1 as the first number with the addition pending.
        press.accept("C50+10%+");
        assertEquals("50.1", display.get(calculator));
        assertEquals("50.1 +", expression.get(calculator));
        // After the percent, typing 5 starts a new number, so 50 + 5 = 55.
        press.accept("C50+10%5=");
        assertEquals("55", display.get(calculator));
        // Dividing 1 by 0 gives Error, and the + that follows finds the expression already
        // emptied.
        press.accept("C1/0+");
        assertEquals("Error", display.get(calculator));
        assertEquals("", expression.get(calculator));
        mc.m_91152_(null);
    }

    /** A point of the phone's drawing (300 x 610 design units) in GUI coordinates. */
    private static int phoneX(Screen screen, float designX) throws Exception {
        // x is a private method of the abstract base class, invoked by reflection on the concrete
        // screen. Its boxed result is cast back to int.
        Method x = AbstractZPhoneScreen.class.getDeclaredMethod("x", float.class);
        x.setAccessible(true);
        return (int) x.invoke(screen, designX);
    }

    private static int phoneY(Screen screen, float designY) throws Exception {
        // Same conversion for the vertical axis, using the base class's private y.
        Method y = AbstractZPhoneScreen.class.getDeclaredMethod("y", float.class);
        y.setAccessible(true);
        return (int) y.invoke(screen, designY);
    }

    /** P009-J1: a case taken to the offhand with the swap key is fitted by using the phone chosen with a hotbar key;
     * using the phone while the sneak key is held takes the case off again. */
    @Test
    void theSwapHotbarAndSneakKeysFitAndRemoveACase() {
        ServerPlayer player = mc.serverPlayer();
        // The case goes in slot 0 and the phone in slot 3, so key 1 selects the case and key 4
        // selects the phone.
        player.m_150109_().m_6836_(0, new ItemStack(NewPhone.BUNNY_BLUSH_PHONE_CASE.get()));
        player.m_150109_().m_6836_(3, new ItemStack(NewPhone.Z_PHONE.get()));
        ticks(1);
        // Selects the case, swaps it to the offhand with F, selects the phone, then uses it.
        for (String line : new String[] {"key key.keyboard.1", "key key.keyboard.f", "key key.keyboard.4", "key key.mouse.right"}) {
            Main.handleInputLine(mc, line);
            ticks(1);
        }
        // Slot 3 stays selected, the offhand is empty, and the phone in the main hand carries the
        // BUNNY_BLUSH case. No screen opens, because using the phone fitted the case.
        assertEquals(3, player.m_150109_().f_35977_);
        assertTrue(player.m_21206_().m_41619_());
        assertEquals(PhoneCaseStyle.BUNNY_BLUSH, PhoneCaseStyle.fromStack(player.m_21205_()));
        assertNull(mc.f_91080_);

        // Shift is held down only for the right-click and released after it, so the player is no
        // longer sneaking afterwards.
        for (String line : new String[] {"key key.keyboard.left.shift down", "key key.mouse.right", "key key.keyboard.left.shift up"}) {
            Main.handleInputLine(mc, line);
            ticks(1);
        }
        assertFalse(player.m_6144_());
        assertEquals(PhoneCaseStyle.NONE, PhoneCaseStyle.fromStack(player.m_21205_()));
        // Taking the case off puts it back in slot 0.
        assertEquals(NewPhone.BUNNY_BLUSH_PHONE_CASE.get(), player.m_150109_().m_8020_(0).m_41720_());
        assertNull(mc.f_91080_);
        // Selects slot 1 again and empties both slots so later tests start without these items.
        Main.handleInputLine(mc, "key key.keyboard.1");
        player.m_150109_().m_6836_(0, ItemStack.f_41583_);
        player.m_150109_().m_6836_(3, ItemStack.f_41583_);
        ticks(1);
    }

    @Test
    void theBankAppShowsTheLightmansAccount() throws InterruptedException {
        // Clearing before the sync request means available() can only turn true from fresh data.
        PhoneBankClientData.clear();
        PhoneBankClientData.requestSync();
        until(() -> PhoneBankClientData.available());
        assertEquals("READY", PhoneBankClientData.status());
        assertEquals("Lightman's Currency", PhoneBankClientData.provider());
        assertEquals("lightmanscurrency:coins!main", PhoneBankClientData.balances().get(0).id);
        // A transfer to nobody sends nothing.
        assertEquals("", PhoneBankClientData.transfer("", "lightmanscurrency:coins!main", 5, "", 1, "5"));
        assertNull(PhoneBankClientData.operation());
    }

    @Test
    void aTextGoesThroughTheOutboxToTheServerAndIsAcknowledged() throws InterruptedException {
        ServerPlayer bo = friend("ClientBo");
        until(() -> PhoneClientData.contactByUuid(bo.m_20148_().toString()) != null);
        // The text goes into the outbox under the game folder before it reaches the server.
        PhoneMessageClient.send(bo.m_20148_().toString(), "TEXT", "hi from the client", "", "", null);
        // First waits for the server's saved copy of the message addressed to this contact.
        until(() -> PhoneCommunicationSavedData.get(bo.f_8924_).copySnapshot().messages.stream()
                .anyMatch(m -> m.body.equals("hi from the client") && m.toUuid.equals(bo.m_20148_().toString())));
        // An empty localStatus in the client's own copy marks the message as acknowledged.
        until(() -> PhoneClientData.state().messages.stream().anyMatch(m -> m.body.equals("hi from the client") && m.localStatus.isEmpty()));
        Path outbox = mc.f_91069_.toPath().resolve("newphone/outbox");
        // No .json files left in the outbox means the entry was removed after the server
        // acknowledged it. try-with-resources closes the walk's stream.
        try (var files = Files.walk(outbox)) {
            assertTrue(files.noneMatch(f -> f.toString().endsWith(".json")));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    void aGroupCreatedOnThePhoneAppearsWithItsMessages() throws InterruptedException {
        ServerPlayer cy = friend("ClientCy");
        until(() -> PhoneClientData.contactByUuid(cy.m_20148_().toString()) != null);
        // The group id is a random UUID made on the client and passed with the create action.
        String group = UUID.randomUUID().toString();
        // Creates the group named Team, with the friend as its only listed member.
        PhoneGroupClient.action("GROUP_CREATE", group, "Team", "", List.of(cy.m_20148_().toString()));
        until(() -> PhoneGroupClient.group(group) != null);
        assertEquals("Team", PhoneGroupClient.group(group).name);
        // Group texts are addressed to the group id with the type GROUP_TEXT.
        PhoneMessageClient.send(group, "GROUP_TEXT", "hello team", "", "", null);
        until(() -> PhoneGroupClient.messages(group).stream().anyMatch(m -> m.body.equals("hello team") && m.localStatus.isEmpty()));
        assertEquals("hello team", PhoneGroupClient.last(group).body);
    }

    @Test
    void aResponderTabletOpensOnlyForItsRole() throws InterruptedException {
        hold(InteractionHand.MAIN_HAND, new ItemStack(NewPhone.EMS_TABLET.get()));
        // Clears any open screen so that the right-click reaches the tablet.
        mc.m_91152_(null);
        Main.handleInputLine(mc, "key key.mouse.right");
        ticks(2);
        assertNull(mc.f_91080_);
        assertTrue(lines.contains("[actionbar] You are not authorized to use this tablet."), String.valueOf(lines));

        // Gives a role with the command, then waits for the client to see the EMS authorization
        // before right-clicking again.
        Main.handleInputLine(mc, "mphone role set Player ems");
        until(() -> EmergencyClientData.isAuthorized(EmergencyService.EMS));
        Main.handleInputLine(mc, "key key.mouse.right");
        ticks(2);
        assertInstanceOf(ResponderTabletScreen.class, mc.f_91080_);
        mc.m_91152_(null);
        // Sets the role back to none so that later tests start without it.
        Main.handleInputLine(mc, "mphone role set Player none");
        ticks(2);
    }

    @Test
    void anEmergencyCallFromThePhoneIsTrackedByTheCaller() throws InterruptedException {
        // The client asks for the dispatch and then waits for the server to report it back as its
        // own.
        EmergencyClientData.create(EmergencyCategory.INJURY, "Hurt at spawn");
        until(() -> EmergencyClientData.ownDispatch() != null);
        assertEquals("injury", EmergencyClientData.ownDispatch().categoryId);
        EmergencyClientData.cancel(EmergencyClientData.ownDispatch().id);
        // After cancelling, the dispatch may either be gone or still be listed as inactive, and
        // both count as success.
        until(() -> EmergencyClientData.ownDispatch() == null || !EmergencyClientData.isActive(EmergencyClientData.ownDispatch()));
    }

    @Test
    void aBanFromBlockPostShowsTheAccessScreenInsteadOfTheApp() throws InterruptedException {
        ServerPlayer self = mc.serverPlayer();
        PhoneModerationData.get(self.f_8924_).setBan(self.m_20148_(), true, self.m_20148_(), false, "BLOCKPOST", true);
        // Ticks the game, then waits until the client reports the BLOCKPOST ban.
        ticks(41);
        until(() -> PhoneModerationClient.banned("BLOCKPOST"));
        ZPhoneClient.openPhone();
        ZPhoneClient.openSharedApp(PhoneApp.BLOCKPOST);
        // Opening a banned app gives the access screen instead of the app.
        assertInstanceOf(ZPhoneAppAccessScreen.class, mc.f_91080_);
        // The same call with its last argument false lifts the ban, which the client then reports.
        PhoneModerationData.get(self.f_8924_).setBan(self.m_20148_(), true, self.m_20148_(), false, "BLOCKPOST", false);
        until(() -> !PhoneModerationClient.banned("BLOCKPOST"));
        mc.m_91152_(null);
    }

    @Test
    void aChosenPhoneModelComesBackFromTheServer() throws InterruptedException {
        // The client asks for model_05, and the local model only changes once the server answers.
        PhoneClientData.sendAction("PHONE_MODEL", "", "model_05");
        until(() -> ClientPhoneModels.local().id().equals("model_05"));
        assertEquals("Forest / Olive", ClientPhoneModels.label(ClientPhoneModels.local().finish()));
    }

    @Test
    void theGpsKeyReopensTheMapFromTheMinimap() {
        ZPhoneClient.openPhone();
        PhoneGpsState.enableMinimap(mc);
        // The minimap being active while no screen is open is the state the GPS key starts from.
        assertTrue(PhoneGpsState.isMinimapActive());
        assertNull(mc.f_91080_);
        Main.handleInputLine(mc, "key key.keyboard.x");
        ticks(1);
        // Within 350 ms of shrinking the map the key is ignored.
        assertTrue(PhoneGpsState.isMinimapActive());
        try {
            // Waiting 360 ms clears the 350 ms window, so the next press reopens the map.
            Thread.sleep(360L);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        Main.handleInputLine(mc, "key key.keyboard.x");
        ticks(1);
        assertFalse(PhoneGpsState.isMinimapActive());
        assertInstanceOf(ZPhoneGpsScreen.class, mc.f_91080_);
        mc.m_91152_(null);
    }

    @Test
    void notesAndCalendarRemindersAreKept() {
        // The stores live in the client's config folder, which outlives this test's game folder.
        PhoneNotesStore.all().forEach(n -> PhoneNotesStore.delete(n.id()));
        // With a blank title, the first line of the body becomes the title: "Buy bread\nand milk"
        // gives "Buy bread".
        PhoneNotesStore.save(null, "", "Buy bread\nand milk");
        PhoneNotesStore.NoteEntry note = PhoneNotesStore.all().get(0);
        assertEquals("Buy bread", note.title());
        PhoneNotesStore.save(note.id(), "Shopping", "Buy bread");
        assertEquals("Shopping", PhoneNotesStore.find(note.id()).title());
        // A blank title with a blank body saves nothing, so the count stays at 1.
        PhoneNotesStore.save(null, " ", "  ");
        assertEquals(1, PhoneNotesStore.all().size());
        PhoneNotesStore.delete(note.id());
        assertTrue(PhoneNotesStore.all().isEmpty());

        // Splits the world time into 24000-tick days counted from 1. For example 30000 gives
        // floorDiv 1, plus 1, so day 2.
        long today = Math.floorDiv(mc.f_91073_.m_46468_(), 24000L) + 1L;
        // Clears a reminder kept from an earlier run, since the config outlives the game folder.
        if (PhoneCalendarStore.hasReminder(today)) PhoneCalendarStore.toggleReminder(today);
        // Resetting the session lets this session announce the reminder.
        PhoneCalendarStore.resetSession();
        PhoneCalendarStore.toggleReminder(today);
        assertTrue(PhoneCalendarStore.hasReminder(today));
        ZPhoneClient.openPhone();
        mc.m_91152_(null);
        lines.clear();
        ticks(2);
        // Opening and closing the phone, then two ticks, produce the action-bar reminder naming
        // the day.
        assertTrue(lines.contains("[actionbar] Calendar reminder: Minecraft Day " + today), String.valueOf(lines));
        PhoneCalendarStore.toggleReminder(today);
        assertFalse(PhoneCalendarStore.hasReminder(today));
    }

    @Test
    void aPhotoTakenWithTheCameraIsInTheGalleryAndCanBeSentToAContact() throws InterruptedException {
        ServerPlayer dee = friend("ClientDee");
        until(() -> PhoneClientData.contactByUuid(dee.m_20148_().toString()) != null);
        ZPhoneClient.openPhone();
        ZPhoneClient.openSharedApp(PhoneApp.CAMERA);
        assertInstanceOf(ZPhoneCameraScreen.class, mc.f_91080_);
        Main.handleInputLine(mc, "click 100 100 1");
        // The camera click saves a file that becomes the gallery's latest photo in the screenshots
        // folder.
        until(() -> PhoneGalleryStore.latestPhoto(mc) != null);
        Path photo = PhoneGalleryStore.latestPhoto(mc);
        assertEquals(mc.f_91069_.toPath().resolve("screenshots"), photo.getParent());

        // A sent photo becomes a PHOTO message whose body is the stored photo's id.
        assertTrue(PhoneClientData.sendPhoto(dee.m_20148_().toString(), photo));
        until(() -> PhoneCommunicationSavedData.get(dee.f_8924_).copySnapshot().messages.stream().anyMatch(m -> m.type.equals("PHOTO")));
        String id = PhoneCommunicationSavedData.get(dee.f_8924_).copySnapshot().messages.stream()
                .filter(m -> m.type.equals("PHOTO")).findFirst().get().body;
        byte[] stored = PhonePhotoSavedData.get(dee.f_8924_).getPhoto(id);
        // The server keeps at most 30 000 bytes for the photo.
        assertTrue(stored.length <= 30_000);
        PhonePhotoStore.PhotoTexture texture = PhonePhotoStore.textureFor(mc, id);
        assertEquals(mc.m_91268_().m_85441_(), texture.width());
        // A photo the phone has not seen is asked for and arrives from the server.
        PhonePhotoStore.resetSession();
        assertNull(PhonePhotoStore.textureFor(mc, id));
        until(() -> PhonePhotoStore.textureFor(mc, id) != null);
        mc.m_91152_(null);
    }

    @Test
    void theDuoOpensItsOwnInterfaceAndThePhoneItemsHaveTheirModelProperties() {
        hold(InteractionHand.MAIN_HAND, new ItemStack(NewPhone.IPHONE_DUO.get()));
        mc.m_91152_(null);
        Main.handleInputLine(mc, "key key.mouse.right");
        ticks(1);
        // Using the Duo opens its transition screen and marks the device session as the Duo.
        assertInstanceOf(DuoTransitionScreen.class, mc.f_91080_);
        assertTrue(PhoneDeviceSession.isDuo());
        mc.m_91152_(null);
        for (String property : List.of("screen_on", "screen_anim", "call_pose", "case_style"))
            assertNotNull(ItemProperties.m_117829_(NewPhone.Z_PHONE.get(), new ResourceLocation("newphone", property)), property);
        assertNotNull(ItemProperties.m_117829_(NewPhone.EMS_TABLET.get(), new ResourceLocation("newphone", "tablet_screen_anim")));
        ItemStack phone = new ItemStack(NewPhone.Z_PHONE.get());
        var caseStyle = ItemProperties.m_117829_(NewPhone.Z_PHONE.get(), new ResourceLocation("newphone", "case_style"));
        // case_style reads 0 for a phone with no case and 1 once BUNNY_BLUSH is applied.
        assertEquals(0F, caseStyle.m_141951_(phone, mc.f_91073_, mc.f_91074_, 0));
        PhoneCaseStyle.apply(phone, PhoneCaseStyle.BUNNY_BLUSH);
        assertEquals(1F, caseStyle.m_141951_(phone, mc.f_91073_, mc.f_91074_, 0));
    }

    @Test
    void anIncomingVideoCallRingsIsAnsweredAndShowsTheCallersFrames() throws Exception {
        ServerPlayer eve = friend("ClientEve");
        until(() -> PhoneClientData.contactByUuid(eve.m_20148_().toString()) != null);
        String self = mc.f_91074_.m_20148_().toString();
        // An incoming call shows over the open phone.
        PhoneSettingsStore.completeSetup();
        PhoneSettingsStore.setLockScreenEnabled(false);
        ZPhoneClient.openPhone();
        // The friend starts a video call to the local player while the phone is open, so the call
        // screen replaces it.
        SimpleChannel.runAsClientOf(eve, () -> PhoneNetwork.sendAction("CALL_START_VIDEO", self, ""));
        until(() -> PhoneClientData.hasCall());
        assertTrue(PhoneClientData.isVideoCall());
        assertInstanceOf(ZPhoneCallScreen.class, mc.f_91080_);
        PhoneClientData.acceptCall();
        // After accepting, the test waits for the server to report the call as ACTIVE.
        until(() -> "ACTIVE".equals(PhoneClientData.state().callStatus));

        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        // A blank 256 x 144 JPEG is enough to test the frame upload.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(256, 144, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpeg", jpeg);
        String call = PhoneClientData.callId();
        // The friend uploads the frame for this call as frame 0, with its width and height.
        SimpleChannel.runAsClientOf(eve, () -> PhoneNetwork.sendVideoFrameUpload(call, self, 0, 256, 144, jpeg.toByteArray()));
        until(() -> PhoneVideoStreamClient.hasFreshRemoteFrame(eve.m_20148_().toString()));
        assertEquals(256, PhoneVideoStreamClient.remoteWidth());

        // Ending the call clears it on the client, and the screen is closed afterwards.
        PhoneClientData.endCall();
        until(() -> !PhoneClientData.hasCall());
        mc.m_91152_(null);
    }
}
