/*
 * Asks for a PIN twice and saves it only when both entries match. Stage moves CREATE → CONFIRM →
 * SAVED. A mismatch or a failed save returns to CREATE and forgets the first entry. A successful
 * save turns the lock screen on and PIN-less unlock off. After 650 ms the tick method m_86600_
 * leaves: recovery mode unlocks to the home screen, and normal mode goes back through the
 * navigation history.
 */
package com.syvatro.newphone.client.zphone.gui;

import com.syvatro.newphone.client.security.PhoneSecurityStore;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.zphone.PhoneNavigationState;
import com.syvatro.newphone.client.zphone.ZPhoneClient;

import net.minecraft.network.chat.Component;

/** Two-step PIN setup flow. */
public final class ZPhonePinSetupScreen extends AbstractZPhonePinScreen {
    private enum Stage { CREATE, CONFIRM, SAVED }

    /**
     * Changes only the wording and where the screen goes after saving. The saving logic is the
     * same.
     */
    private final boolean recoveryMode;
    private Stage stage = Stage.CREATE;
    /**
     * Holds the first entry while the confirmation is typed, and is reset to empty whenever the
     * flow restarts.
     */
    private String first = "";
    /**
     * Set only when the save succeeds, so the tick check ignores it in the other stages.
     */
    private long returnAt;

    public ZPhonePinSetupScreen() { this(false); }

    /** @param recoveryMode true to set a new PIN and unlock to the home screen afterwards. */
    public ZPhonePinSetupScreen(boolean recoveryMode) {
        super(Component.m_237113_(PhoneSettingsStore.text("MPhone Güvenlik", "MPhone Security")));
        this.recoveryMode = recoveryMode;
    }

    @Override
    protected String heading() {
        return switch (stage) {
            case CREATE -> recoveryMode ? PhoneSettingsStore.text("Yeni PIN", "New Passcode")
                    : PhoneSettingsStore.text("PIN Oluştur", "Create Passcode");
            case CONFIRM -> PhoneSettingsStore.text("PIN'i Doğrula", "Confirm Passcode");
            case SAVED -> recoveryMode
                    ? PhoneSettingsStore.text("PIN Değiştirildi", "Passcode Changed")
                    : PhoneSettingsStore.text("PIN Kaydedildi", "Passcode Saved");
        };
    }

    @Override
    protected String subtitle() {
        return switch (stage) {
            case CREATE -> recoveryMode
                    ? PhoneSettingsStore.text("4 haneli yeni PIN seç", "Choose a new 4-digit PIN")
                    : PhoneSettingsStore.text("4 haneli PIN seç", "Choose a 4-digit PIN");
            case CONFIRM -> PhoneSettingsStore.text("Aynı PIN'i tekrar gir", "Enter the same PIN again");
            case SAVED -> recoveryMode
                    ? PhoneSettingsStore.text("Kişiler ve mesajlar korundu", "Contacts and messages were kept")
                    : PhoneSettingsStore.text("MPhone korunuyor", "Your MPhone is protected");
        };
    }

    @Override
    protected void onPinComplete(String pin) {
        if (stage == Stage.CREATE) {
            first = pin;
            // The pad is cleared so the confirmation starts from no digits.
            clearPin();
            stage = Stage.CONFIRM;
            return;
        }
        // In SAVED stage further entries are ignored, so a second save cannot happen during the
        // exit delay.
        if (stage != Stage.CONFIRM) return;
        if (!first.equals(pin)) {
            clearPin();
            first = "";
            stage = Stage.CREATE;
            showStatus(PhoneSettingsStore.text("PIN'ler eşleşmedi", "PINs did not match"), 1_400L);
            return;
        }
        if (PhoneSecurityStore.savePin(pin)) {
            // Both settings are changed only after the store reports success, so a failed save
            // leaves them as they were.
            PhoneSettingsStore.setLockScreenEnabled(true);
            PhoneSettingsStore.setPinlessUnlockMode(false);
            stage = Stage.SAVED;
            returnAt = System.currentTimeMillis() + 650L;
            showStatus(PhoneSettingsStore.text("Kaydedildi", "Saved"), 800L);
        } else {
            clearPin();
            first = "";
            stage = Stage.CREATE;
            showStatus(PhoneSettingsStore.text("PIN kaydedilemedi", "Could not save PIN"), 1_400L);
        }
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // It also waits for the client reference, because normal mode passes it to the navigation
        // call.
        if (stage == Stage.SAVED && returnAt > 0L && System.currentTimeMillis() >= returnAt
                && this.f_96541_ != null) {
            if (recoveryMode) {
                ZPhoneClient.unlockToHome();
            } else {
                PhoneNavigationState.backOrHome(this.f_96541_);
            }
        }
    }

}
