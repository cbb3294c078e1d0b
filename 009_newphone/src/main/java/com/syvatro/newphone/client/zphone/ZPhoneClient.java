/*
 * Controls opening the phone on the client and gates it behind a lock session kept in static
 * fields. openPhone selects the device, requests a full sync, then shows a call screen when a call
 * exists or else createRootScreen, which picks the lock, home (Duo or regular) or setup screen.
 * Lock state is sessionUnlocked plus two timestamps: phoneClosedAt, set by markPhoneClosed and
 * checked by autoLockExpired when the phone is reopened, and lastActivityAt, set by activity and
 * mouse movement and checked by tickAutoLock while a phone screen is open. openSharedApp maps a
 * PhoneApp to its screen, routing moderated platforms through an access screen, and pushes it
 * through PhoneNavigationState.
 */
package com.syvatro.newphone.client.zphone;

import com.syvatro.newphone.client.data.PhoneClientData;
import com.syvatro.newphone.client.duo.DuoHomeScreen;
import com.syvatro.newphone.client.duo.DuoLockScreen;
import com.syvatro.newphone.client.duo.DuoTransitionScreen;
import com.syvatro.newphone.client.gui.PhoneApp;
import com.syvatro.newphone.client.security.PhoneSecurityStore;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.zphone.gui.AbstractZPhoneScreen;
import com.syvatro.newphone.client.zphone.gui.PhoneYouTubeScreens;
import com.syvatro.newphone.client.zphone.gui.ZPhoneAdminScreen;
import com.syvatro.newphone.client.zphone.gui.ZPhoneAppAccessScreen;
import com.syvatro.newphone.client.zphone.gui.ZPhoneBankScreen;
import com.syvatro.newphone.client.zphone.gui.ZPhoneBlockGramScreen;
import com.syvatro.newphone.client.zphone.gui.ZPhoneBlockSnakeScreen;
import com.syvatro.newphone.client.zphone.gui.ZPhoneBrowserScreen;
import com.syvatro.newphone.client.zphone.gui.ZPhoneCalculatorScreen;
import com.syvatro.newphone.client.zphone.gui.ZPhoneCalendarScreen;
import com.syvatro.newphone.client.zphone.gui.ZPhoneCallScreen;
import com.syvatro.newphone.client.zphone.gui.ZPhoneCameraScreen;
import com.syvatro.newphone.client.zphone.gui.ZPhoneClockScreen;
import com.syvatro.newphone.client.zphone.gui.ZPhoneContactsScreen;
import com.syvatro.newphone.client.zphone.gui.ZPhoneCreeperRushScreen;
import com.syvatro.newphone.client.zphone.gui.ZPhoneEmergencyScreen;
import com.syvatro.newphone.client.zphone.gui.ZPhoneGalleryScreen;
import com.syvatro.newphone.client.zphone.gui.ZPhoneGemPairsScreen;
import com.syvatro.newphone.client.zphone.gui.ZPhoneGenericAppScreen;
import com.syvatro.newphone.client.zphone.gui.ZPhoneGpsScreen;
import com.syvatro.newphone.client.zphone.gui.ZPhoneHomeScreen;
import com.syvatro.newphone.client.zphone.gui.ZPhoneLockScreen;
import com.syvatro.newphone.client.zphone.gui.ZPhoneMessagesScreen;
import com.syvatro.newphone.client.zphone.gui.ZPhoneMineStoreScreen;
import com.syvatro.newphone.client.zphone.gui.ZPhoneMusicScreen;
import com.syvatro.newphone.client.zphone.gui.ZPhoneNotesScreen;
import com.syvatro.newphone.client.zphone.gui.ZPhonePhoneScreen;
import com.syvatro.newphone.client.zphone.gui.ZPhonePinEntryScreen;
import com.syvatro.newphone.client.zphone.gui.ZPhonePinSetupScreen;
import com.syvatro.newphone.client.zphone.gui.ZPhoneSettingsScreen;
import com.syvatro.newphone.client.zphone.gui.ZPhoneSetupScreen;
import com.syvatro.newphone.client.zphone.gui.ZPhoneWeatherScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.item.ItemStack;

public final class ZPhoneClient {
    /**
     * Raised by unlock and authorize; lowered on close with the lock enabled, by showLockScreen,
     * resetLockSession or an expired auto-lock.
     */
    private static boolean sessionUnlocked;
    /**
     * 0 means the phone is not marked closed; nonzero starts the reopen auto-lock timer.
     */
    private static long phoneClosedAt;
    /**
     * 0 means no activity is recorded, which disables the idle check in tickAutoLock.
     */
    private static long lastActivityAt;

    public static boolean isSessionUnlocked() {
        // With the lock screen turned off in settings the session counts as unlocked whatever the
        // flag holds.
        return sessionUnlocked || !PhoneSettingsStore.lockScreenEnabled();
    }
    /**
     * NaN means no baseline, so the first auto-lock tick after a reset counts as mouse movement.
     */
    private static double lastMouseX = Double.NaN;
    private static double lastMouseY = Double.NaN;

    private ZPhoneClient() {
    }

    public static void openPhone() {
        openPhone(com.syvatro.newphone.PhoneInventoryUtil.findPhone(Minecraft.m_91087_().f_91074_));
    }

    public static void openPhone(ItemStack stack) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null) return;
        com.syvatro.newphone.client.device.PhoneDeviceSession.select(stack);
        com.syvatro.newphone.client.data.PhoneClientData.requestFullSync();
        // For Duo the call-or-root choice is wrapped in a supplier handed to DuoTransitionScreen
        // instead of being made here.
        if (com.syvatro.newphone.client.device.PhoneDeviceSession.isDuo()) {
            PhoneNavigationState.clear();
            minecraft.m_91152_(new DuoTransitionScreen(() ->
                com.syvatro.newphone.client.data.PhoneClientData.hasCall()
                    ? new ZPhoneCallScreen() : createRootScreen()));
            return;
        }
        // The call screen is shown without clearing navigation history, unlike the root path
        // below.
        if (com.syvatro.newphone.client.data.PhoneClientData.hasCall()) {
            minecraft.m_91152_(new ZPhoneCallScreen());
            return;
        }
        PhoneNavigationState.clear();
        minecraft.m_91152_(createRootScreen());
    }

    public static void unlockToHome() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null) return;
        sessionUnlocked = true;
        recordActivity();
        PhoneNavigationState.openHome(minecraft);
    }

    public static void openHomeScreen() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null) return;
        // The home-return transition starts only when leaving some other screen, not when home is
        // already current.
        if (!(minecraft.f_91080_ instanceof ZPhoneHomeScreen)) {
            ZPhoneTransitionState.beginHomeReturn();
        }
        PhoneNavigationState.openHome(minecraft);
    }

    public static void restartSetup() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null) return;
        PhoneSettingsStore.restartSetup();
        PhoneNavigationState.clear();
        minecraft.m_91152_(new ZPhoneSetupScreen());
    }

    public static void markPhoneClosed() {
        // Only the first close since opening is kept: closing at 0 s and again at 60 s still
        // measures auto-lock from 0 s.
        if (phoneClosedAt <= 0L) phoneClosedAt = System.currentTimeMillis();
        // During setup or with the lock disabled, closing the phone leaves the session unlocked.
        if (PhoneSettingsStore.setupCompleted() && PhoneSettingsStore.lockScreenEnabled()) {
            sessionUnlocked = false;
        }
    }

    /** Принудительно возвращает телефон на экран блокировки. */
    public static void showLockScreen() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null) return;

        // Timers and the mouse baseline are cleared so no auto-lock check fires right after; an
        // active call still takes precedence over the lock screen.
        sessionUnlocked = false;
        phoneClosedAt = 0L;
        lastActivityAt = 0L;
        lastMouseX = Double.NaN;
        lastMouseY = Double.NaN;
        PhoneNavigationState.clear();
        minecraft.m_91152_(PhoneClientData.hasCall() ? new ZPhoneCallScreen() : createLockScreen());
    }

    public static void markPhoneOpened() {
        // The close timer is cleared and activity stamped now, so auto-lock counts from opening.
        phoneClosedAt = 0L;
        recordActivity();
        lastMouseX = Double.NaN;
        lastMouseY = Double.NaN;
    }

    public static void resetLockSession() {
        sessionUnlocked = false;
        phoneClosedAt = 0L;
        lastActivityAt = 0L;
        lastMouseX = Double.NaN;
        lastMouseY = Double.NaN;
    }

    public static void authorizeCurrentSession() {
        sessionUnlocked = true;
        recordActivity();
    }

    public static void recordPhoneActivity(Screen screen) {
        // Only phone screens count as activity.
        if (screen instanceof AbstractZPhoneScreen) recordActivity();
    }

    public static void tickAutoLock(Minecraft minecraft) {
        // Skips when not on a phone screen, on lock, PIN, transition or call screens, when no lock
        // applies (setup incomplete without a PIN, or lock disabled), when already locked, or
        // during a call.
        if (minecraft == null || !(minecraft.f_91080_ instanceof AbstractZPhoneScreen)
            || minecraft.f_91080_ instanceof ZPhoneLockScreen
            || minecraft.f_91080_ instanceof DuoLockScreen
            || minecraft.f_91080_ instanceof DuoTransitionScreen
            || minecraft.f_91080_ instanceof ZPhonePinEntryScreen
            || minecraft.f_91080_ instanceof ZPhoneCallScreen
            || (!PhoneSettingsStore.setupCompleted() && !PhoneSecurityStore.hasPin())
            || !PhoneSettingsStore.lockScreenEnabled()
            || !sessionUnlocked
            || PhoneClientData.hasCall()) return;

        long now = System.currentTimeMillis();
        double mouseX = minecraft.f_91067_.m_91589_();
        double mouseY = minecraft.f_91067_.m_91594_();
        // Movement above 0.1 on either axis counts as activity.
        boolean mouseMoved = Double.isNaN(lastMouseX)
            || Math.abs(mouseX - lastMouseX) > 0.1D
            || Math.abs(mouseY - lastMouseY) > 0.1D;
        lastMouseX = mouseX;
        lastMouseY = mouseY;
        if (mouseMoved) recordActivity();
        int minutes = PhoneSettingsStore.autoLockMinutes();
        // Example: 2 minutes gives 120000 ms, so activity at T locks at T+120000. Zero or negative
        // minutes, or no recorded activity, disable it; the long cast keeps minutes above 35791
        // from overflowing int.
        if (minutes > 0 && lastActivityAt > 0L && now - lastActivityAt >= (long) minutes * 60_000L) {
            sessionUnlocked = false;
            PhoneNavigationState.clear();
            minecraft.m_91152_(createLockScreen());
        }
    }

    public static boolean canRestorePhoneContent() {
        return !shouldShowLockScreen();
    }

    /**
     * Besides choosing a screen this can change sessionUnlocked, both through autoLockExpired and
     * the line below.
     */
    static Screen createRootScreen() {
        if (shouldShowLockScreen()) return createLockScreen();
        // After setup with the lock off the flag is raised, so turning the lock on later still
        // treats this session as unlocked.
        if (PhoneSettingsStore.setupCompleted()
            && !PhoneSettingsStore.lockScreenEnabled()) sessionUnlocked = true;
        return PhoneSettingsStore.setupCompleted()
            ? (com.syvatro.newphone.client.device.PhoneDeviceSession.isDuo()
                ? new DuoHomeScreen() : new ZPhoneHomeScreen())
            : new ZPhoneSetupScreen();
    }

    private static Screen createLockScreen() {
        return com.syvatro.newphone.client.device.PhoneDeviceSession.isDuo()
                ? new DuoLockScreen() : new ZPhoneLockScreen();
    }

    /**
     * Before setup completes the lock applies only if a PIN exists; afterwards only if the lock is
     * enabled. A locked session always shows the lock; an unlocked one only when auto-lock has
     * expired.
     */
    private static boolean shouldShowLockScreen() {
        if (!PhoneSettingsStore.setupCompleted()) {
            if (!PhoneSecurityStore.hasPin()) return false;
            if (!sessionUnlocked) return true;
            return autoLockExpired();
        }
        if (!PhoneSettingsStore.lockScreenEnabled()) return false;
        if (!sessionUnlocked) return true;
        return autoLockExpired();
    }

    /**
     * Example: 5 minutes and closed at T, reopening at T+4 min returns false, at T+5 min clears
     * the session and returns true.
     */
    private static boolean autoLockExpired() {
        int minutes = PhoneSettingsStore.autoLockMinutes();
        if (minutes <= 0 || phoneClosedAt <= 0L) return false;
        if (System.currentTimeMillis() - phoneClosedAt < (long) minutes * 60_000L) return false;
        sessionUnlocked = false;
        return true;
    }

    private static void recordActivity() {
        lastActivityAt = System.currentTimeMillis();
    }

    public static void finishLockUnlock() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null) return;
        // With a PIN the lock leads to PIN entry; without one it unlocks and goes straight home.
        if (PhoneSecurityStore.hasPin()) {
            minecraft.m_91152_(new ZPhonePinEntryScreen());
        } else {
            unlockToHome();
        }
    }

    /** Открывает ввод PIN-кода. */
    public static void openPinEntryScreen() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft != null) minecraft.m_91152_(new ZPhonePinEntryScreen());
    }

    public static void openPinSetupScreen() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft != null) minecraft.m_91152_(new ZPhonePinSetupScreen());
    }

    public static void openWeather(Screen from) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft != null) PhoneNavigationState.open(minecraft, from, new ZPhoneWeatherScreen());
    }

    /** Открывает системную настройку PIN через общую историю навигации. */
    public static void openPinSetup(Screen from) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft != null) PhoneNavigationState.open(minecraft, from, new ZPhonePinSetupScreen());
    }

    /** Открывает настройку PIN в режиме восстановления через общую историю навигации. */
    public static void openPinRecovery(Screen from) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft != null) {
            PhoneNavigationState.open(minecraft, from, new ZPhonePinSetupScreen(true));
        }
    }

    /** Открывает общее приложение от текущего экрана. */
    public static void openSharedApp(PhoneApp app) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null) return;
        openSharedApp(app, minecraft.f_91080_);
    }

    /** Открывает общее приложение из своего исходного экрана для верной истории возврата. */
    public static void openSharedApp(PhoneApp app, Screen from) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null || app == null) return;
        // The admin panel is silently ignored for players that canManage rejects.
        if (app == PhoneApp.ADMIN_PANEL
            && !com.syvatro.newphone.client.moderation.PhoneModerationClient.canManage()) return;
        String platform = com.syvatro.newphone.client.moderation.PhoneModerationClient.platform(app);
        // Apps with no platform skip the check; otherwise, if moderation data is not ready or the
        // platform is banned, the access screen opens instead through the same history.
        if (!platform.isEmpty()) {
            boolean ready = com.syvatro.newphone.client.moderation.PhoneModerationClient.ready();
            if (!ready || com.syvatro.newphone.client.moderation.PhoneModerationClient.banned(platform)) {
                PhoneNavigationState.open(minecraft, from, new ZPhoneAppAccessScreen(platform));
                return;
            }
        }
        // Apps without their own case fall through to ZPhoneGenericAppScreen built for that app.
        Screen next = switch (app) {
            case ADMIN_PANEL -> new ZPhoneAdminScreen();
            case SETTINGS -> new ZPhoneSettingsScreen();
            case MESSAGES -> new ZPhoneMessagesScreen();
            case CONTACTS -> new ZPhoneContactsScreen();
            case PHONE -> new ZPhonePhoneScreen();
            case EMERGENCY -> new ZPhoneEmergencyScreen();
            case CAMERA -> new ZPhoneCameraScreen();
            case GALLERY -> new ZPhoneGalleryScreen();
            case GPS -> new ZPhoneGpsScreen();
            case NOTES -> new ZPhoneNotesScreen();
            case CALCULATOR -> new ZPhoneCalculatorScreen();
            case MUSIC -> new ZPhoneMusicScreen();
            case YOUTUBE -> PhoneYouTubeScreens.create();
            case CALENDAR -> new ZPhoneCalendarScreen();
            case CLOCK -> new ZPhoneClockScreen();
            case BLOCKGRAM -> new ZPhoneBlockGramScreen();
            case BLOCKPOST -> new com.syvatro.newphone.client.gui.PhoneBlockPostScreen();
            case BROWSER -> new ZPhoneBrowserScreen();
            case MINESTORE -> new ZPhoneMineStoreScreen();
            case BANK -> new ZPhoneBankScreen();
            case MARKETPLACE -> new com.syvatro.newphone.marketplace.client.MarketplaceScreen();
            case BLOCK_SNAKE -> new ZPhoneBlockSnakeScreen();
            case CREEPER_RUSH -> new ZPhoneCreeperRushScreen();
            case GEM_PAIRS -> new ZPhoneGemPairsScreen();
            default -> new ZPhoneGenericAppScreen(app);
        };
        // Passing from lets back navigation return to the screen that opened the app.
        PhoneNavigationState.open(minecraft, from, next);
    }
}
