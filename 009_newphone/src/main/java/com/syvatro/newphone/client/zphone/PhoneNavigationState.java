/*
 * Tracks a back-stack of phone app screens in static state shared by all callers. onShown records
 * each phone screen as it appears. A screen already in the history trims the stack back to it;
 * otherwise the previous current screen is pushed, keeping at most 48. Navigation helpers switch
 * screens through showWithoutHistory, which flags the next onShown to adopt the screen without
 * pushing. Home screens are rebuilt on their page when revisited, and transition, control-center
 * and call screens are never recorded.
 */
package com.syvatro.newphone.client.zphone;

import com.syvatro.newphone.client.duo.DuoHomeScreen;
import com.syvatro.newphone.client.duo.DuoTransitionScreen;
import com.syvatro.newphone.client.gui.PhoneApp;
import com.syvatro.newphone.client.zphone.gui.AbstractZPhoneScreen;
import com.syvatro.newphone.client.zphone.gui.ZPhoneCallScreen;
import com.syvatro.newphone.client.zphone.gui.ZPhoneControlCenterScreen;
import com.syvatro.newphone.client.zphone.gui.ZPhoneHomeScreen;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public final class PhoneNavigationState {
    private static final int MAX_HISTORY = 48;
    private static final Deque<Screen> HISTORY = new ArrayDeque<>();
    /**
     * Last recorded phone screen. Call screens are never recorded, so while one is shown this
     * still holds the screen the call interrupted.
     */
    private static Screen current;
    /**
     * Set by showWithoutHistory and consumed by the next onShown given a phone screen. Non-phone
     * screens return before the check, so they leave it set.
     */
    private static boolean restoring;

    private PhoneNavigationState() {
    }

    public static void onShown(final Screen screen) {
        if (!isPhoneScreen(screen)) {
            return;
        }
        if (restoring) {
            restoring = false;
            current = screen;
            return;
        }
        if (current == screen) {
            return;
        }
        // A screen already in the history counts as going back: entries through it are removed and
        // nothing is pushed. For example, with history [A, B, C], showing B leaves [A] and makes B
        // current.
        if (removeThroughExisting(screen)) {
            current = screen;
            return;
        }
        if (current != null && isPhoneScreen(current)) {
            final Screen snapshot = navigationSnapshot(current);
            // The identity check stops the same screen being pushed twice in a row. Home screens
            // are freshly copied, so they never match it.
            if (snapshot != null && HISTORY.peekLast() != snapshot) {
                HISTORY.addLast(snapshot);
            }
            while (HISTORY.size() > MAX_HISTORY) {
                HISTORY.removeFirst();
            }
        }
        current = screen;
    }

    public static void open(final Minecraft minecraft, final Screen from, final Screen next) {
        if (minecraft == null || next == null) {
            return;
        }
        // from is reported first, so when it is a phone screen it is already current before next
        // is shown.
        if (from != null) {
            onShown(from);
        }
        minecraft.m_91152_(next);
    }

    public static void open(final Minecraft minecraft, final Screen from, final Screen next,
            final PhoneApp app) {
        open(minecraft, from, next);
    }

    public static void openControlCenter(final Minecraft minecraft, final Screen from) {
        openControlCenter(minecraft, from, 0.0F);
    }

    public static void openControlCenter(
            final Minecraft minecraft, final Screen from, final float initialProgress) {
        if (minecraft == null) {
            return;
        }
        if (from != null) {
            onShown(from);
        }
        // isPhoneScreen excludes the control center, so it is never recorded; from is passed to
        // its constructor.
        minecraft.m_91152_(new ZPhoneControlCenterScreen(from, initialProgress));
    }

    public static boolean backOrHome(final Minecraft minecraft) {
        if (minecraft == null) {
            return false;
        }

        // While a call screen is shown, current holds the interrupted screen, which is restored
        // here if ZPhoneClient allows it. If not, history and current are wiped and the root
        // screen is shown. If restoring is allowed but nothing restorable exists, the history pop
        // below runs.
        if (minecraft.f_91080_ instanceof ZPhoneCallScreen) {
            final Screen interrupted = navigationSnapshot(current);
            final boolean canRestore = ZPhoneClient.canRestorePhoneContent();
            if (interrupted != null && isPhoneScreen(interrupted) && canRestore) {
                showWithoutHistory(minecraft, interrupted);
                return true;
            }
            if (!canRestore) {
                HISTORY.clear();
                current = null;
                showWithoutHistory(minecraft, rootScreen());
                return true;
            }
        }

        Screen target = null;
        // Entries are popped newest first, and any that are null, equal to current or not phone
        // screens are discarded.
        while (!HISTORY.isEmpty() && target == null) {
            final Screen candidate = navigationSnapshot(HISTORY.removeLast());
            if (candidate != null && candidate != current && isPhoneScreen(candidate)) {
                target = candidate;
            }
        }
        // An exhausted history ends at the root screen, so a non-null minecraft always yields
        // true.
        if (target == null) {
            HISTORY.clear();
            target = rootScreen();
        }
        showWithoutHistory(minecraft, target);
        return true;
    }

    public static boolean returnTo(final Minecraft minecraft, final Screen target) {
        if (minecraft == null) {
            return false;
        }
        if (target != null && isPhoneScreen(target)) {
            // Trims history through target when it is present; current is not pushed either way.
            removeThroughExisting(target);
            showWithoutHistory(minecraft, navigationSnapshot(target));
            return true;
        }
        return backOrHome(minecraft);
    }

    public static boolean replaceCurrent(final Minecraft minecraft, final Screen replacement) {
        if (minecraft == null || replacement == null) {
            return false;
        }
        // The screen being replaced is not pushed, so going back skips it.
        showWithoutHistory(minecraft, navigationSnapshot(replacement));
        return true;
    }

    public static boolean restoreCurrent(final Minecraft minecraft) {
        if (minecraft == null) {
            return false;
        }
        final Screen target = navigationSnapshot(current);
        if (target != null && isPhoneScreen(target)) {
            showWithoutHistory(minecraft, target);
            return true;
        }
        return backOrHome(minecraft);
    }

    public static void openHome(final Minecraft minecraft) {
        if (minecraft == null) {
            return;
        }
        HISTORY.clear();
        showWithoutHistory(minecraft, rootScreen());
    }

    public static void goHome(final Minecraft minecraft) {
        openHome(minecraft);
    }

    public static void clear() {
        HISTORY.clear();
        current = null;
        restoring = false;
    }

    // The next onShown call is skipped so that this screen is not pushed onto the history.
    private static void showWithoutHistory(final Minecraft minecraft, final Screen target) {
        // A null target falls back to the root screen. restoring is set before the switch so that
        // the following onShown only adopts the screen.
        final Screen safe = target != null ? target : rootScreen();
        restoring = true;
        current = safe;
        minecraft.m_91152_(safe);
    }

    private static Screen rootScreen() {
        return ZPhoneClient.createRootScreen();
    }

    /**
     * The search runs first so that a missing target leaves history untouched. If target is found,
     * entries are popped newest first through target itself.
     */
    private static boolean removeThroughExisting(final Screen target) {
        if (target == null || HISTORY.isEmpty()) {
            return false;
        }
        boolean found = false;
        for (final Screen screen : HISTORY) {
            if (screen == target) {
                found = true;
                break;
            }
        }
        if (!found) {
            return false;
        }
        while (!HISTORY.isEmpty()) {
            final Screen removed = HISTORY.removeLast();
            if (removed == target) {
                break;
            }
        }
        return true;
    }

    private static Screen navigationSnapshot(final Screen screen) {
        // Home screens are rebuilt on their current page; other screens and null pass through
        // unchanged.
        if (screen instanceof final DuoHomeScreen home) {
            return new DuoHomeScreen(home.currentPage());
        }
        if (screen instanceof final ZPhoneHomeScreen home) {
            return new ZPhoneHomeScreen(home.currentPage());
        }
        return screen;
    }

    private static boolean isPhoneScreen(final Screen screen) {
        return screen instanceof AbstractZPhoneScreen
                && !(screen instanceof DuoTransitionScreen)
                && !(screen instanceof ZPhoneControlCenterScreen)
                && !(screen instanceof ZPhoneCallScreen);
    }
}
