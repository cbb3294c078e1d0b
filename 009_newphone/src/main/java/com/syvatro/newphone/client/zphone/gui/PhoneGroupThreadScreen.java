/*
 * Shows one group chat: a header with the group's avatar, name and member count, a scrollable list
 * of message bubbles, an optional reply banner and a composer with photo and send buttons. Layout,
 * scroll clamping and wheel scrolling all measure messages with height, so they agree on where
 * each bubble sits. Rendering records the visible bubbles in hits, and the click handler tests
 * against that list. While context is set, its Reply/Delete menu takes over clicks, typing and
 * scrolling.
 */
package com.syvatro.newphone.client.zphone.gui;

import com.syvatro.newphone.client.data.PhoneClientData;
import com.syvatro.newphone.client.data.PhoneGroupClient;
import com.syvatro.newphone.client.data.PhoneMessageClient;
import com.syvatro.newphone.client.data.PhonePhotoStore;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.sound.PhoneSoundManager;
import com.syvatro.newphone.client.zphone.PhoneNavigationState;
import com.syvatro.newphone.network.PhoneNetwork;
import com.syvatro.newphone.network.PhoneStateData;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class PhoneGroupThreadScreen extends AbstractZPhoneScreen {
    private final String id;
    private final StringBuilder input = new StringBuilder();
    private final PhoneChatComposer composer = new PhoneChatComposer(input);
    /**
     * Rebuilt on every render with the bubbles actually drawn, their bounds clipped to the list
     * area, so clicks always match the last frame.
     */
    private final List<Hit> hits = new ArrayList<>();
    /**
     * Message being replied to; its id goes with the next send, and a banner shows above the
     * composer while it is set.
     */
    private PhoneStateData.MessageEntry reply;
    /**
     * Message whose Reply/Delete menu is open after a right-click on its bubble; null means no
     * menu.
     */
    private PhoneStateData.MessageEntry context;
    private boolean focused = true;
    /**
     * Distance in layout units that the list is pushed down from its bottom-anchored position; 0
     * shows the newest messages.
     */
    private int scroll;
    /**
     * Time of the last read report, used to send at most one report per second.
     */
    private long readAt;
    /**
     * Layout y where the message area starts, just below the header divider.
     */
    private static final int TOP = 122;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");

    public PhoneGroupThreadScreen(String id) {
        super(Component.m_237113_(PhoneSettingsStore.text("Grup", "Group")));
        this.id = id;
    }

    public boolean matchesTarget(String target) {
        return id.equals(target);
    }

    private int composerTop() {
        return composer.layout(this, 56, 558, 188, size(9.0F));
    }

    /**
     * Lower edge of the message area, leaving 12 units above the composer, or 40 when the reply
     * banner (composerTop-30 to composerTop-4) needs room.
     */
    private int bottom() {
        return composerTop() - (reply == null ? 12 : 40);
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // A missing group clears all selections, because render and input treat that state as a
        // plain "unavailable" page.
        if (PhoneGroupClient.group(id) == null) {
            reply = null;
            context = null;
            hits.clear();
            return;
        }
        // Drops a reply or menu target that is no longer in the message list, so a deleted message
        // is never sent as a reply target or deleted twice.
        if (reply != null && PhoneGroupClient.messages(id).stream().noneMatch(m -> m.id.equals(reply.id))) {
            reply = null;
        }
        if (context != null && PhoneGroupClient.messages(id).stream().noneMatch(m -> m.id.equals(context.id))) {
            context = null;
        }
        // Reports the thread as read while unread messages remain, throttled to one report per
        // 1000 ms.
        if (PhoneGroupClient.unread(id) > 0 && System.currentTimeMillis() - readAt > 1_000L) {
            readAt = System.currentTimeMillis();
            PhoneNetwork.sendAction("GROUP_READ", id, "");
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        m_280273_(g);
        drawRoundedRect(g, x(3), y(40), x(297), y(606), size(22), PhoneGroupVisuals.BG);
        drawStatusBar(g);
        PhoneGroupVisuals.text(this, g, "\u2039", 17, 58, 23, 24, PhoneGroupVisuals.BLUE);
        PhoneStateData.GroupEntry group = PhoneGroupClient.group(id);
        if (group == null) {
            PhoneGroupVisuals.center(this, g, PhoneSettingsStore.text("Bu gruba eri\u015fimin yok", "This group is unavailable"), 267, 12, PhoneGroupVisuals.MUTED);
            drawHomeIndicator(g);
            drawFrame(g);
            return;
        }
        PhoneGroupVisuals.avatar(this, g, group, 65, 78, 34);
        PhoneGroupVisuals.text(this, g, group.name, 91, 61, 12, 166, PhoneGroupVisuals.TEXT);
        PhoneGroupVisuals.text(this, g, group.members.size() + PhoneSettingsStore.text(" ki\u015fi \u00b7 grup bilgisi", " members \u00b7 group info"), 91, 83, 7, 172, PhoneGroupVisuals.MUTED);
        PhoneGroupVisuals.text(this, g, "\u203a", 273, 67, 16, 12, PhoneGroupVisuals.MUTED);
        g.m_280509_(x(18), y(110), x(282), y(111), -14_342_870);
        int end = bottom();
        List<PhoneStateData.MessageEntry> messages = PhoneGroupClient.messages(id);
        int height = 0;
        for (PhoneStateData.MessageEntry m : messages) height += height(m) + 12;
        // Clamps scroll to 0..(total height minus visible height); e.g. TOP 122, end 500 and 600
        // units of messages allow up to 222.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, height - (end - TOP))));
        // Short threads start at the top; longer ones are anchored to the bottom and shifted by the scroll offset.
        int yy = Math.min(TOP, end - height) + scroll;
        hits.clear();
        g.m_280588_(x(12), y(TOP), x(288), y(end));
        if (messages.isEmpty()) {
            PhoneGroupVisuals.center(this, g, PhoneSettingsStore.text("Sohbet burada ba\u015fl\u0131yor", "Your conversation starts here"), 254, 11, PhoneGroupVisuals.TEXT);
            PhoneGroupVisuals.center(this, g, PhoneSettingsStore.text("Grubuna bir merhaba g\u00f6nder.", "Say hello to your group."), 277, 8, PhoneGroupVisuals.MUTED);
        }
        for (PhoneStateData.MessageEntry m : messages) {
            int h = height(m);
            // Only bubbles that overlap the visible band are drawn and made clickable; the others
            // still advance yy.
            if (yy + h >= TOP && yy < end) {
                drawMessage(g, m, yy);
                hits.add(new Hit(m, Math.max(TOP, yy), Math.min(end, yy + h)));
            }
            yy += h + 12;
        }
        g.m_280262_();
        g.m_280618_();
        if (reply != null) {
            drawRoundedRect(g, x(56), y(composerTop() - 30), x(244), y(composerTop() - 4), size(10), PhoneGroupVisuals.CARD);
            PhoneGroupVisuals.text(this, g, "\u21aa " + PhoneClientData.messagePreview(reply), 65, composerTop() - 22, 7, 152, PhoneGroupVisuals.MUTED);
            PhoneGroupVisuals.text(this, g, "\u00d7", 226, composerTop() - 25, 13, 16, PhoneGroupVisuals.TEXT);
        }
        fillCircle(g, x(33), y(541), size(17), PhoneGroupVisuals.CARD);
        PhoneGroupVisuals.text(this, g, "+", 25, 530, 20, 24, PhoneGroupVisuals.MUTED);
        composer.render(g, focused, PhoneSettingsStore.text("Mesaj", "Message"), PhoneGroupVisuals.CARD);
        fillCircle(g, x(266), y(541), size(16), input.toString().isBlank() ? -13_421_766 : PhoneGroupVisuals.BLUE);
        PhoneVoiceVisuals.send(this, g, 266, 541, PhoneGroupVisuals.TEXT);
        PhoneChatExtras.draw(this, g, id);
        if (context != null) {
            beginOverlayLayer(g);
            drawRoundedRect(g, x(99), y(400), x(282), y(494), size(17), -13_619_145);
            finishOverlayBackground(g);
            PhoneGroupVisuals.text(this, g, PhoneSettingsStore.text("Yan\u0131tla", "Reply"), 118, 417, 11, 150, PhoneGroupVisuals.TEXT);
            if (context.fromUuid.equals(PhoneClientData.selfUuid())) PhoneGroupVisuals.text(this, g, PhoneSettingsStore.text("Mesaj\u0131 sil", "Delete message"), 118, 463, 11, 150, -38_559);
        }
        drawHomeIndicator(g);
        drawFrame(g);
    }

    /**
     * Total slot height: 13 for the sender line, the content, 17 for the time line, and 18 more
     * with a reply preview. A two-line text is 24+2*13=50 content, giving 80.
     */
    private int height(PhoneStateData.MessageEntry m) {
        int content = m.type.endsWith("VOICE") ? 45 : m.type.endsWith("PHOTO")
                ? 112 + PhoneChatExtras.captionHeight(m)
                : 24 + ZPhoneSocialRenderUtil.wrap(m.body, 26, size(176), size(9)).size() * 13;
        return content + 30 + (m.replyPreview.isBlank() ? 0 : 18);
    }

    private void drawMessage(GuiGraphics g, PhoneStateData.MessageEntry m, int top) {
        boolean mine = m.fromUuid.equals(PhoneClientData.selfUuid());
        // Own messages sit on the right (x 82) and others on the left (x 18); both bubbles are 200
        // wide.
        int left = mine ? 82 : 18, right = left + 200, yy = top;
        if (!mine) PhoneGroupVisuals.text(this, g, m.fromName, left + 10, yy, 7, 180, -6_501_377);
        yy += 13;
        if (!m.replyPreview.isBlank()) { PhoneGroupVisuals.text(this, g, "\u21aa " + m.replyPreview, left + 8, yy, 7, 182, PhoneGroupVisuals.MUTED); yy += 18; }
        // Recomputes the content height the same way height does, so the bubble, caption and time
        // line fill exactly the reserved slot.
        int content = height(m) - 30 - (m.replyPreview.isBlank() ? 0 : 18);
        if (m.type.endsWith("VOICE")) PhoneChatExtras.voiceBubble(this, g, m, left, yy, right);
        else {
            drawRoundedRect(g, x(left), y(yy), x(right), y(yy + content), size(17), mine ? PhoneGroupVisuals.BLUE : -14_211_283);
            if (m.type.endsWith("PHOTO")) {
                PhonePhotoStore.PhotoTexture photo = PhonePhotoStore.textureFor(f_96541_, m.body);
                if (photo != null) g.m_280411_(photo.location(), x(left + 6), y(yy + 6), size(188), size(100), 0, 0, photo.width(), photo.height(), photo.width(), photo.height());
                else PhoneGroupVisuals.text(this, g, PhoneSettingsStore.text("Foto\u011fraf y\u00fckleniyor\u2026", "Loading photo\u2026"), left + 12, yy + 42, 9, 176, PhoneGroupVisuals.TEXT);
                PhoneChatExtras.caption(this, g, m, left + 10, yy + 112, 180);
            } else {
                List<String> lines = ZPhoneSocialRenderUtil.wrap(m.body, 26, size(176), size(9));
                for (int i = 0; i < lines.size(); i++) PhoneGroupVisuals.text(this, g, lines.get(i), left + 12, yy + 11 + i * 13, 9, 176, PhoneGroupVisuals.TEXT);
            }
        }
        String time = TIME.format(Instant.ofEpochMilli(m.timestamp).atZone(ZoneId.systemDefault()));
        // Own messages also show their delivery status after the time.
        PhoneGroupVisuals.text(this, g, time + (mine ? " \u00b7 " + PhoneMessageClient.status(m) : ""), left + 6, yy + content + 4, 6, 194, PhoneGroupVisuals.MUTED);
    }

    private void send() {
        // Blank input or a missing group sends nothing; the text is trimmed, and an empty reply id
        // means no reply.
        if (input.toString().isBlank() || PhoneGroupClient.group(id) == null) return;
        PhoneMessageClient.send(id, "GROUP_TEXT", input.toString().trim(), reply == null ? "" : reply.id, "", null);
        input.setLength(0);
        reply = null;
        // Resets scroll so the view jumps back to the newest messages, where the sent one appears.
        scroll = 0;
        focused = true;
        PhoneSoundManager.playMessageSend();
    }

    @Override
    public boolean m_6375_(double mx, double my, int b) {
        // The back button is checked first so it still works when the group is unavailable.
        if (b == 0 && inside(mx, my, 8, 48, 45, 103)) { PhoneNavigationState.backOrHome(f_96541_); return true; }
        if (PhoneGroupClient.group(id) == null) return super.m_6375_(mx, my, b);
        // With the menu open, any click closes it; the upper half picks Reply and the lower half
        // deletes, but only your own messages.
        if (context != null) {
            if (b == 0 && inside(mx, my, 99, 400, 282, 448)) { reply = context; focused = true; }
            else if (b == 0 && inside(mx, my, 99, 448, 282, 494) && context.fromUuid.equals(PhoneClientData.selfUuid())) PhoneGroupClient.delete(context);
            context = null;
            return true;
        }
        if (b == 0 && inside(mx, my, 47, 48, 286, 105)) { PhoneNavigationState.open(f_96541_, this, new PhoneGroupDetailsScreen(id)); return true; }
        if (PhoneChatExtras.click(this, mx, my, b, id, "GROUP")) return true;
        if (b == 0 && inside(mx, my, 16, 523, 50, 560)) { PhoneNavigationState.open(f_96541_, this, new PhonePhotoPickerScreen(id, "GROUP")); return true; }
        if (b == 0 && inside(mx, my, 248, 523, 286, 560)) { send(); return true; }
        // The × on the reply banner cancels the reply; its bounds follow composerTop just as the
        // banner does.
        if (reply != null && b == 0 && inside(mx, my, 219, composerTop() - 30, 244, composerTop() - 4)) { reply = null; return true; }
        if (b == 0 && composer.contains(mx, my)) { focused = true; composer.click(mx, my, m_96638_()); return true; }
        for (Hit hit : hits) {
            int left = hit.message.fromUuid.equals(PhoneClientData.selfUuid()) ? 82 : 18;
            if (!inside(mx, my, left, hit.top, left + 200, hit.bottom)) continue;
            // Right-click opens the menu for the bubble. Left-click lets PhoneChatExtras handle it
            // first, then opens a photo in the viewer; a click on any bubble is consumed.
            if (b == 1) { context = hit.message; return true; }
            if (b == 0) {
                if (PhoneChatExtras.open(hit.message)) return true;
                if (hit.message.type.endsWith("PHOTO")) PhoneNavigationState.open(f_96541_, this, new ZPhonePhotoViewerScreen(hit.message.body, this));
                return true;
            }
        }
        // A click outside every control takes focus from the composer, so typing stops going into
        // it.
        focused = false;
        return super.m_6375_(mx, my, b);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        if (context != null) return true;
        if (composer.scroll(mx, my, delta)) return true;
        // Each wheel step moves 42 units within the same limits render uses; a positive delta
        // moves toward older messages.
        if (inside(mx, my, 12, TOP, 288, bottom())) {
            int h = 0;
            for (PhoneStateData.MessageEntry m : PhoneGroupClient.messages(id)) h += height(m) + 12;
            int max = Math.max(0, h - (bottom() - TOP));
            scroll = Math.max(0, Math.min(max, scroll + (delta > 0 ? 42 : -42)));
            // Reaching the top of the loaded messages while scrolling up asks for older messages
            // in the group.
            if (delta > 0 && scroll >= max) PhoneMessageClient.older(id, "GROUP");
            return true;
        }
        return super.m_6050_(mx, my, delta);
    }

    @Override
    public boolean m_5534_(char c, int mods) {
        // Only printable characters (code 32 and up) go to the composer, and only while it has
        // focus and no menu is open.
        if (focused && context == null && c >= 32) { composer.type(c); return true; }
        return super.m_5534_(c, mods);
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        // Escape closes the innermost layer first: the menu, then the reply, then the screen
        // itself.
        if (key == 256) { if (context != null) context = null; else if (reply != null) reply = null; else PhoneNavigationState.backOrHome(f_96541_); return true; }
        // The composer gets the key first; Enter or keypad Enter sends only if the composer did
        // not use it.
        if (focused && context == null) { if (composer.key(key, mods)) return true; if (key == 257 || key == 335) { send(); return true; } }
        return super.m_7933_(key, scan, mods);
    }

    private record Hit(PhoneStateData.MessageEntry message, int top, int bottom) {}
}
