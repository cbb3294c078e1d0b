/*
 * Checks the entered PIN with PhoneSecurityStore. A wrong PIN clears the digits and shows an error
 * for 1.2 s. A correct one marks the screen unlocked, which changes the heading and subtitle. It
 * also sets a deadline 320 ms ahead, and the tick method m_86600_ polls it and then calls
 * ZPhoneClient.unlockToHome().
 */
package com.syvatro.newphone.client.zphone.gui;

import com.syvatro.newphone.client.device.PhoneDeviceSession;
import com.syvatro.newphone.client.security.PhoneSecurityStore;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.zphone.ZPhoneClient;

import net.minecraft.network.chat.Component;

/** PIN verification screen for the lock screen. */
public final class ZPhonePinEntryScreen extends AbstractZPhonePinScreen {
    /**
     * Once true it is never reset, so later input cannot undo the unlock while the delay runs.
     */
    private boolean unlocked;
    /**
     * Stays 0 until a PIN is accepted, and the tick check requires it to be positive.
     */
    private long openHomeAt;

    public ZPhonePinEntryScreen() {
        super(Component.m_237113_("MPhone PIN"));
    }

    @Override protected String heading() {
        return unlocked ? PhoneSettingsStore.text("Kilit Açıldı", "Unlocked")
                : PhoneSettingsStore.text("PIN'i Gir", "Enter your PIN");
    }

    @Override protected String subtitle() {
        // The device name is read on every call, so the text follows the current session.
        String name = PhoneDeviceSession.current().displayName();
        return unlocked ? PhoneSettingsStore.text(name + " açılıyor...", "Opening " + name + "...")
                : PhoneSettingsStore.text(name + " kilidini aç", "Unlock " + name);
    }

    @Override protected void onPinComplete(String pin) {
        if (PhoneSecurityStore.verifyPin(pin)) {
            unlocked = true;
            openHomeAt = System.currentTimeMillis() + 320L;
            showStatus(PhoneSettingsStore.text("PIN doğru", "PIN accepted"), 650L);
        } else {
            clearPin();
            showStatus(PhoneSettingsStore.text("Yanlış PIN", "Incorrect PIN"), 1_200L);
        }
    }

    @Override public void m_86600_() {
        super.m_86600_();
        // Polling here leaves the success text on screen briefly before switching away.
        if (unlocked && openHomeAt > 0L && System.currentTimeMillis() >= openHomeAt) {
            ZPhoneClient.unlockToHome();
        }
    }

}
