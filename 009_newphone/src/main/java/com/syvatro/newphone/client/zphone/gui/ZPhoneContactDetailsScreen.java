/*
 * Shows one contact's page, found by UUID through PhoneClientData, with buttons to message, video
 * call, call, remove or block. The constructor replaces null arguments and requests a sync. Render
 * looks the contact up again on every draw, so the stored name and number appear once they are
 * found, and until then the fallback name is shown. The click handler repeats the rectangles that
 * render draws.
 */
package com.syvatro.newphone.client.zphone.gui;

import com.syvatro.newphone.client.data.PhoneClientData;
import com.syvatro.newphone.client.gui.PhoneModernText;
import com.syvatro.newphone.client.gui.PhonePlayerHeadRenderer;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.zphone.PhoneNavigationState;
import com.syvatro.newphone.network.PhoneStateData;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public final class ZPhoneContactDetailsScreen extends AbstractZPhoneScreen {
    private final String uuid;
    private final String fallbackName;

    public ZPhoneContactDetailsScreen(String uuid, String name) {
        super(Component.m_237113_(PhoneSettingsStore.text("Kişi", "Contact")));
        // A null uuid becomes an empty string, so the head renderer, the lookups and every action
        // always receive a non-null id.
        this.uuid = uuid == null ? "" : uuid;
        this.fallbackName = name == null ? PhoneSettingsStore.text("Oyuncu", "Player") : name;
        // Asks for fresh client data each time this screen is built, so the contact lookup below
        // can be filled in.
        PhoneClientData.requestSync();
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
        drawWallpaper(g);
        drawRoundedRect(g, x(3), y(40), x(297), y(606), size(22), 0xF5070B10);
        drawStatusBar(g);

        PhoneModernText.drawColored(g, "‹", x(18), y(57), size(20), 0xFF7DBBFF);
        PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("Kişi", "Contact"), x(150), y(59), size(10), 0xFFFFFFFF);

        // If the contact is not found, the fallback name is shown and the number stays empty, so
        // the number line is skipped.
        PhoneStateData.PlayerEntry entry = current();
        String name = entry == null ? fallbackName : entry.name;
        String number = entry == null ? "" : PhoneClientData.formatPhoneNumber(entry.phoneNumber);

        // The head is drawn from the uuid field, so it appears even when no contact entry exists.
        PhonePlayerHeadRenderer.draw(g, uuid, x(112), y(105), size(76));
        PhoneModernText.drawCenteredColored(g, name, x(150), y(192), size(19), 0xFFFFFFFF);
        if (!number.isBlank()) PhoneModernText.drawCenteredColored(g, "#" + number, x(150), y(220), size(8), 0xFF8A95A2);

        drawRoundedRect(g, x(24), y(260), x(102), y(316), size(17), 0xFF162B3C);
        PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("Mesaj", "Message"), x(63), y(279), size(7), 0xFF77B9FF);
        drawRoundedRect(g, x(111), y(260), x(189), y(316), size(17), 0xFF162B3C);
        PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("Görüntülü", "Video"), x(150), y(279), size(7), 0xFF77B9FF);
        drawRoundedRect(g, x(198), y(260), x(276), y(316), size(17), 0xFF173426);
        PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("Ara", "Call"), x(237), y(279), size(7), 0xFF75E59D);

        drawRoundedRect(g, x(35), y(356), x(265), y(400), size(13), 0xFF1A222C);
        PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("Kişilerden kaldır", "Remove from contacts"), x(150), y(370), size(8), 0xFFD4DAE1);

        drawRoundedRect(g, x(35), y(416), x(265), y(460), size(13), 0xFF3A2024);
        PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("Oyuncuyu engelle", "Block player"), x(150), y(430), size(8), 0xFFFF8B8B);
        PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("Engellemek kişiyi kaldırır ve arama/mesajları durdurur", "Blocking removes the contact and stops calls/messages"), x(150), y(485), size(6), 0xFF6F7B88);

        drawHomeIndicator(g);
        drawFrame(g);
    }

    /**
     * Looks the contact up fresh on each call, with no caching, so removals or syncs show on the
     * next draw.
     */
    private PhoneStateData.PlayerEntry current() { return PhoneClientData.contactByUuid(uuid); }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button != 0) return super.m_6375_(mouseX, mouseY, button);
        // The back region 12..50 by 48..86 covers the ‹ arrow drawn at 18,57.
        if (inside(mouseX, mouseY, 12, 48, 50, 86)) { PhoneNavigationState.backOrHome(this.f_96541_); return true; }
        if (inside(mouseX, mouseY, 24, 260, 102, 316)) {
            PhoneClientData.markConversationOpened(uuid);
            // Marks the conversation as opened before pushing the thread screen, with this screen
            // passed as the one to return to.
            PhoneNavigationState.open(this.f_96541_, this, new ZPhoneMessageThreadScreen(uuid, fallbackName));
            return true;
        }
        if (inside(mouseX, mouseY, 111, 260, 189, 316)) { PhoneClientData.startVideoCall(uuid); return true; }
        if (inside(mouseX, mouseY, 198, 260, 276, 316)) { PhoneClientData.startCall(uuid); return true; }
        // Removing or blocking acts first and then leaves the page through backOrHome.
        if (inside(mouseX, mouseY, 35, 356, 265, 400)) { PhoneClientData.removeContact(uuid); PhoneNavigationState.backOrHome(this.f_96541_); return true; }
        if (inside(mouseX, mouseY, 35, 416, 265, 460)) { PhoneClientData.blockPlayer(uuid); PhoneNavigationState.backOrHome(this.f_96541_); return true; }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Escape does the same as the back arrow.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { PhoneNavigationState.backOrHome(this.f_96541_); return true; }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }
}
