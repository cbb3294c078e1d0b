/*
 * Gates opening a phone app behind a moderation check. Setup sends a request and the tick loop
 * re-sends it periodically. Once the answer is ready, the loop opens the requested app if the
 * player may use it; otherwise the screen stays up. Rendering shows a checking, denied or banned
 * message and a back button that returns home.
 */
package com.syvatro.newphone.client.zphone.gui;

import com.syvatro.newphone.client.gui.PhoneApp;
import com.syvatro.newphone.client.moderation.PhoneModerationClient;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.zphone.PhoneNavigationState;
import com.syvatro.newphone.client.zphone.ZPhoneClient;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class ZPhoneAppAccessScreen extends AbstractZPhoneScreen {
    private final String platform;
    private int ticks;

    /**
     * The platform string picks the target: "ADMIN_PANEL" needs manage rights, "BLOCKPOST" and
     * "BLOCKGRAM" map to their apps, and any other value opens the browser once not banned.
     */
    public ZPhoneAppAccessScreen(String platform) {
        super(Component.m_237113_(PhoneSettingsStore.text("Erişim", "Access")));
        this.platform = platform;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Requests immediately so the first answer doesn't wait for the tick counter to reach 100.
        PhoneModerationClient.request();
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // Re-query moderation state every 100 ticks; open the app once access is granted.
        if (++this.ticks % 100 == 0) {
            PhoneModerationClient.request();
        }
        // Nothing is opened until an answer has arrived, so a not-yet-loaded state is never read
        // as allowed.
        if (!PhoneModerationClient.ready()) {
            return;
        }
        // The admin panel is judged by manage rights, not by the per-platform ban list.
        if (this.platform.equals("ADMIN_PANEL")) {
            if (PhoneModerationClient.canManage()) {
                ZPhoneClient.openSharedApp(PhoneApp.ADMIN_PANEL, this);
            }
            return;
        }
        // While banned, the screen stays open and keeps polling, so a lifted ban opens the app
        // within about 100 ticks.
        if (!PhoneModerationClient.banned(this.platform)) {
            PhoneApp app;
            switch (this.platform) {
                case "BLOCKPOST" -> app = PhoneApp.BLOCKPOST;
                case "BLOCKGRAM" -> app = PhoneApp.BLOCKGRAM;
                default -> app = PhoneApp.BROWSER;
            }
            ZPhoneClient.openSharedApp(app, this);
        }
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(guiGraphics);
        guiGraphics.m_280509_(this.x(0.0F), this.y(0.0F), this.x(300.0F), this.y(610.0F), -15_723_491);
        this.drawStatusBar(guiGraphics);
        this.drawRoundedRect(guiGraphics, this.x(28.0F), this.y(169.0F), this.x(272.0F), this.y(383.0F), this.size(18.0F), -14_407_114);
        this.drawText(guiGraphics, "!", 150.0F, 197.0F, 42.0F, -38_030, true);
        boolean loading = !PhoneModerationClient.ready();
        // Once loaded, the message depends only on the platform: denied for the admin panel,
        // banned for the rest.
        this.drawText(guiGraphics, loading ? PhoneSettingsStore.text("Yetki kontrol ediliyor", "Checking access") : this.platform.equals("ADMIN_PANEL") ? PhoneSettingsStore.text("Yetkin yok", "Access denied") : PhoneSettingsStore.text("Bu uygulamadan yasakland\u0131n", "You are banned"), 150.0F, 272.0F, 12.0F, -1, true);
        if (!loading) {
            this.drawText(guiGraphics, PhoneSettingsStore.text("Bir y\u00f6neticiyle g\u00f6r\u00fc\u015f.", "Talk to an admin."), 150.0F, 312.0F, 10.0F, -5_457_974, true);
        }
        this.drawRoundedRect(guiGraphics, this.x(55.0F), this.y(423.0F), this.x(245.0F), this.y(466.0F), this.size(12.0F), -13_080_889);
        this.drawText(guiGraphics, PhoneSettingsStore.text("Ana ekrana d\u00f6n", "Back to home"), 150.0F, 437.0F, 10.0F, -1, true);
        this.drawHomeIndicator(guiGraphics);
        this.drawFrame(guiGraphics);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Uses the same bounds as the button drawn in render, so only the primary button inside it
        // goes home.
        if (button == 0 && this.inside(mouseX, mouseY, 55.0F, 423.0F, 245.0F, 466.0F)) {
            PhoneNavigationState.goHome(this.f_96541_);
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }
}
