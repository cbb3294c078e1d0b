/*
 * Shows the newest phone notification for 2800 ms after it arrives. current is polled, reads the
 * feed each time, and keeps static state per account. reset clears that state.
 */
package com.syvatro.newphone.client.duo;

import com.syvatro.newphone.client.data.PhoneClientData;
import com.syvatro.newphone.client.gui.PhoneNotificationFeed;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;

import java.util.List;

/** Short-lived preview of the newest phone notification. */
public final class DuoNotifications {
    private static String account = "";
    private static long latest;
    private static long until;
    private static PhoneNotificationFeed.Notice shown;

    private DuoNotifications() {}

    public static void reset() {
        account = "";
        latest = 0L;
        until = 0L;
        shown = null;
    }

    public static PhoneNotificationFeed.Notice current() {
        List<PhoneNotificationFeed.Notice> notices = PhoneNotificationFeed.entries(true);
        String self = PhoneClientData.selfUuid();
        // The first entry's time is treated as the newest; an empty feed counts as time 0.
        long newest = notices.isEmpty() ? 0L : notices.get(0).when();
        // On an account change the baseline jumps to the current newest, so notices that already
        // exist never pop up.
        if (!account.equals(self)) {
            account = self;
            latest = newest;
            shown = null;
            until = 0L;
        }
        // Only a strictly newer time starts a preview; an entry with an equal time does not.
        if (newest > latest) {
            latest = newest;
            shown = notices.get(0);
            until = System.currentTimeMillis() + 2800L;
        }
        // Settings are checked only at return time, so do-not-disturb hides the preview while its
        // timer keeps running.
        return !PhoneSettingsStore.doNotDisturb()
                && PhoneSettingsStore.messageNotifications()
                && System.currentTimeMillis() < until
                ? shown : null;
    }
}
