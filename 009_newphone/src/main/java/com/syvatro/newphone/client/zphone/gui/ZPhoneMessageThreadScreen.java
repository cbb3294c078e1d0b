/*
 * Shows a one-to-one message thread with one peer: a header with the contact and call buttons, a
 * scrolling list of text, voice, photo and location bubbles, and a composer with a reply bar,
 * attachment menu, context menu and gallery picker. Each draw of the conversation rebuilds the
 * hit-box list, and the click handler reads that list, so clicks act on the bubbles shown in the
 * last drawn frame. Sending arms a short grow-in animation that is matched to the sent message
 * only once it appears in the conversation list. Static pending-camera fields let the camera flow
 * hand a captured photo back to a photo picker for the same peer after this screen has been
 * replaced.
 */
package com.syvatro.newphone.client.zphone.gui;

import com.syvatro.newphone.client.data.PhoneClientData;
import com.syvatro.newphone.client.data.PhoneMessageClient;
import com.syvatro.newphone.client.data.PhonePhotoStore;
import com.syvatro.newphone.client.gui.PhoneApp;
import com.syvatro.newphone.client.gui.PhoneGalleryStore;
import com.syvatro.newphone.client.gui.PhoneGpsState;
import com.syvatro.newphone.client.gui.PhoneModernText;
import com.syvatro.newphone.client.gui.PhonePlayerHeadRenderer;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.sound.PhoneSoundManager;
import com.syvatro.newphone.client.zphone.PhoneNavigationState;
import com.syvatro.newphone.network.PhoneStateData;

import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class ZPhoneMessageThreadScreen extends AbstractZPhoneScreen {
    /**
     * Message times are shown in the system time zone as 24-hour hours and minutes.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");
    /**
     * Top edge of the message viewport; the layout numbers below are in the same units passed to
     * x(), y() and size(), and click tests use those same numbers.
     */
    private static final int VIEW_TOP = 108;
    private static final int MESSAGE_WRAP_CHARS = 27;
    /**
     * Each wrapped text line after the first adds this much to a text bubble's height.
     */
    private static final int MESSAGE_LINE_HEIGHT = 13;

    private final String peerUuid;
    private final String fallbackName;
    private final StringBuilder input = new StringBuilder();
    /**
     * The composer and this screen share the same StringBuilder, so send() clears the draft
     * through input and the typing state reads input directly.
     */
    private final PhoneChatComposer composer = new PhoneChatComposer(input);

    /**
     * Prefills the composer and focuses it; returns this so it can be chained onto the
     * constructor.
     */
    public ZPhoneMessageThreadScreen withDraft(String draft) { composer.setDraft(draft); inputFocused = true; return this; }
    /**
     * Cleared and refilled on every conversation draw with the visible parts of the drawn bubbles.
     */
    private final List<MessageHitBox> hitBoxes = new ArrayList<>();

    /**
     * Static so the target survives while the camera screen replaces this one; set by
     * requestCameraCapture and cleared by finishPendingCameraCapture or
     * cancelPendingCameraCapture.
     */
    private static String pendingCameraTargetUuid = "";
    private static String pendingCameraTargetName = "";
    private boolean inputFocused;
    /**
     * True while a "typing" state has been reported and not yet withdrawn, so false is only
     * reported when needed.
     */
    private boolean typingSent;
    private boolean attachmentMenu;
    private boolean galleryOpen;
    /**
     * Zero keeps the newest message at the bottom of the viewport; larger values shift the content
     * down to reveal older messages.
     */
    private int scrollOffset;
    private long lastTypedAt;
    /**
     * A non-null contextMessage means the Reply/Delete menu is open for that message; replyTarget
     * is the message the next send answers.
     */
    private PhoneStateData.MessageEntry contextMessage;
    private PhoneStateData.MessageEntry replyTarget;
    private Path selectedPhoto;

    private String localNotice = "";
    /**
     * Epoch milliseconds; until then localNotice replaces the network notice in drawNotice.
     */
    private long localNoticeUntil;
    /**
     * Set by send: the body and the id of the thread's last message at send time.
     * resolveOutgoingAnimation later fills the animated id and its start time.
     */
    private String outgoingAnimationBody = "";
    private String outgoingAnimationPreviousId = "";
    private String outgoingAnimationId = "";
    private long outgoingAnimationStartedAt;

    /**
     * A null peer id becomes "" and a missing or blank name becomes the localized "Player"; the
     * conversation is marked opened and a sync is requested as soon as the screen is built.
     */
    public ZPhoneMessageThreadScreen(String peerUuid, String peerName) {
        super(Component.m_237113_(PhoneSettingsStore.text("Sohbet", "Conversation")));
        this.peerUuid = peerUuid == null ? "" : peerUuid;
        this.fallbackName = peerName == null || peerName.isBlank() ? PhoneSettingsStore.text("Oyuncu", "Player") : peerName;
        PhoneClientData.markConversationOpened(this.peerUuid);
        PhoneClientData.requestSync();
    }

    @Override
    public void m_86600_() {
        // Marks the thread read on every call, so messages that arrive while it is shown do not
        // stay unread.
        PhoneClientData.markConversationRead(peerUuid);
        // Withdraws the typing indicator once more than 1500 ms have passed since the last
        // keystroke that was reported.
        if (typingSent && lastTypedAt > 0L && System.currentTimeMillis() - lastTypedAt > 1500L) {
            PhoneClientData.updateTyping(peerUuid, false);
            typingSent = false;
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        drawWallpaper(g);
        drawRoundedRect(g, x(3), y(40), x(297), y(606), size(22), -184087792);
        drawStatusBar(g);
        // With the gallery picker open, only the picker is drawn and the method returns early, so
        // the conversation is not drawn and the hit boxes are not rebuilt.
        if (galleryOpen) {
            beginOverlayLayer(g);
            drawGalleryPicker(g, mouseX, mouseY);
            drawHomeIndicator(g);
            drawFrame(g);
            return;
        }
        // Context and attachment menus are drawn after the conversation and composer so they sit
        // on top of them.
        drawHeader(g);
        drawConversation(g);
        drawComposer(g);
        drawContextMenu(g);
        if (attachmentMenu) drawAttachmentMenu(g);
        drawNotice(g);
        PhoneChatExtras.draw(this, g, peerUuid);
        drawHomeIndicator(g);
        drawFrame(g);
    }

    private void drawHeader(GuiGraphics g) {
        PhoneModernText.drawColored(g, "‹", x(16), y(57), readableTextSize(20), -8537089);
        PhonePlayerHeadRenderer.draw(g, peerUuid, x(55), y(55), size(34));
        // Falls back to the name given to the constructor when the peer is not a known contact; an
        // unknown contact is shown as offline.
        PhoneStateData.PlayerEntry c = PhoneClientData.contactByUuid(peerUuid);
        String name = c == null ? fallbackName : c.name;
        PhoneModernText.drawColoredFitted(g, name, x(98), y(57), readableTextSize(11), size(98), 0xFFFFFFFF);
        PhoneModernText.drawColored(g, c != null && c.online ? PhoneSettingsStore.text("Çevrimiçi", "Online") : PhoneSettingsStore.text("Çevrimdışı", "Offline"), x(98), y(76), readableTextSize(6), c != null && c.online ? -9316204 : -8550509);
        // The two circles at x 222 and 260 are the video and voice call buttons that the click
        // handler tests at 202–240 and 240–285.
        fillCircle(g, x(222), y(70), size(15), -15257529);
        PhoneModernText.drawCenteredColored(g, "▣", x(222), y(62), readableTextSize(10), -10900993);
        fillCircle(g, x(260), y(70), size(15), -15256794);
        drawHandset(g, x(260), y(70), -13512360);
        g.m_280509_(x(17), y(98), x(283), y(99), 674644302);
    }

    private void drawConversation(GuiGraphics g) {
        hitBoxes.clear();
        List<PhoneStateData.MessageEntry> all = PhoneClientData.conversation(peerUuid);
        // Runs before the layout so a freshly arrived sent message starts its animation in the
        // same frame it first appears.
        resolveOutgoingAnimation(all);
        int total = contentHeight(all);
        int viewport = viewBottom() - VIEW_TOP;
        // Example: a total of 600 with viewBottom 488 gives a viewport of 380 and a maximum scroll
        // of 220, and scrollOffset is clamped into 0..220.
        int max = Math.max(0, total - viewport);
        scrollOffset = Math.max(0, Math.min(scrollOffset, max));
        // Content is bottom-aligned: with total 600, offset 0 and viewBottom 488 the first message
        // starts at -112, above the viewport; an offset of 220 brings it to 108. When the content
        // is shorter than the viewport, it starts below VIEW_TOP and sits at the bottom.
        int yy = viewBottom() - total + scrollOffset;
        g.m_280588_(x(12), y(VIEW_TOP), x(288), y(viewBottom()));

        if (all.isEmpty()) {
            PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("Henüz mesaj yok", "No messages yet"), x(150), y(275), readableTextSize(11), -8418665);
            PhoneModernText.drawCenteredColoredFitted(g, PhoneSettingsStore.text("Merhaba de: ", "Say hello to ") + fallbackName, x(150), y(297), readableTextSize(7), size(250), -10458249);
        }

        for (PhoneStateData.MessageEntry m : all) {
            int h = messageHeight(m);
            // Only bubbles that overlap the viewport are drawn, so only they receive hit boxes.
            if (yy + h >= VIEW_TOP && yy <= viewBottom()) drawMessageWithSendAnimation(g, m, yy, h);
            // The 8-unit gap must match the one counted in contentHeight, or the scroll range and
            // positions drift apart.
            yy += h + 8;
        }
        g.m_280262_();
        g.m_280618_();

        // The typing bubble sits just under the viewport, and only when no reply bar is shown,
        // because the reply bar uses that space.
        if (replyTarget == null && PhoneClientData.isTyping(peerUuid)) {
            drawRoundedRect(g, x(24), y(viewBottom() + 3), x(76), y(viewBottom() + 25), size(13), -14406344);
            PhoneModernText.drawCenteredColored(g, "•••", x(50), y(viewBottom() + 8), readableTextSize(8), -4932153);
        }
    }

    /**
     * Sums each slot plus an 8-unit gap and then drops the trailing gap. Example: two 62-high text
     * messages give 62 + 8 + 62 = 132. An empty list gives 0 through the max.
     */
    private int contentHeight(List<PhoneStateData.MessageEntry> list) {
        int h = 0;
        for (PhoneStateData.MessageEntry m : list) h += messageHeight(m) + 8;
        return Math.max(0, h - 8);
    }

    /**
     * A voice slot is 70, a photo slot is 123 plus its caption, and a location slot is 96. A text
     * slot is 62 plus 13 per extra line plus 12 if it carries a reply preview; for example, three
     * lines with a reply give 62 + 26 + 12 = 100. Each slot is taller than its drawn bubble, which
     * leaves room for the time line underneath.
     */
    private int messageHeight(PhoneStateData.MessageEntry m) {
        if ("VOICE".equals(m.type)) return 70;
        if ("PHOTO".equals(m.type)) return 123 + PhoneChatExtras.captionHeight(m);
        if ("LOCATION".equals(m.type)) return 96;
        int lines = Math.max(1, messageLines(m).size());
        return 62 + (lines - 1) * MESSAGE_LINE_HEIGHT + (m.replyPreview == null || m.replyPreview.isBlank() ? 0 : 12);
    }

    private List<String> messageLines(PhoneStateData.MessageEntry m) {
        // A null message wraps as an empty body.
        List<String> lines = ZPhoneSocialRenderUtil.wrap(m == null ? "" : m.body, MESSAGE_WRAP_CHARS, size(164), readableTextSize(8));
        // An empty wrap result becomes one empty line, so every text bubble has at least one line.
        return lines.isEmpty() ? java.util.List.of("") : lines;
    }

    private void drawMessage(GuiGraphics g, PhoneStateData.MessageEntry m, int top) {
        // Own messages are placed in the right-hand column and other people's in the left.
        boolean mine = PhoneClientData.isSelfMessageUuid(m.fromUuid);
        if ("VOICE".equals(m.type)) {
            // Voice bubbles are 198 wide, starting at x 84 when the message is your own and at x
            // 18 otherwise.
            int left = mine ? 84 : 18;
            PhoneChatExtras.voiceBubble(this, g, m, left, top, left + 198);
            drawMeta(g, m, mine, left, left + 198, top + 47);
            addMessageHitBox(m, left, top, left + 198, top + 70);
            return;
        }
        if ("PHOTO".equals(m.type)) {
            drawPhoto(g, m, mine, top);
            return;
        }
        if ("LOCATION".equals(m.type)) {
            drawLocation(g, m, mine, top);
            return;
        }
        int left = mine ? 98 : 18;
        int right = mine ? 282 : 202;
        // The bubble is drawn 20 shorter than its slot, and the time line is drawn at its bottom
        // edge inside that 20.
        int h = messageHeight(m) - 20;
        drawRoundedRect(g, x(left), y(top), x(right), y(top + h), size(13), mine ? -16087809 : -14340551);
        int textY = top + 10;
        // The reply preview pushes the body down by 12, which matches the 12 added in
        // messageHeight.
        if (m.replyPreview != null && !m.replyPreview.isBlank()) {
            PhoneModernText.drawColored(g, "↪ " + trim(m.replyPreview, 24), x(left + 10), y(top + 6), readableTextSize(5), mine ? -2560769 : -5786688);
            textY += 12;
        }
        List<String> lines = messageLines(m);
        for (int i = 0; i < lines.size(); i++) {
            PhoneModernText.drawColoredFitted(g, lines.get(i), x(left + 10), y(textY + i * MESSAGE_LINE_HEIGHT), readableTextSize(8), size(right - left - 20), 0xFFFFFFFF);
        }
        drawMeta(g, m, mine, left, right, top + h);
        // The hit box covers the whole slot, including the time line below the bubble.
        addMessageHitBox(m, left, top, right, top + messageHeight(m));
    }

    private void drawPhoto(GuiGraphics g, PhoneStateData.MessageEntry m, boolean mine, int top) {
        // The image area is 146 by 82, inset 5 from the bubble, and the caption starts at 94.
        int w = 156, h = 99 + PhoneChatExtras.captionHeight(m), left = mine ? 120 : 24;
        drawRoundedRect(g, x(left), y(top), x(left + w), y(top + h), size(13), mine ? -16087809 : -14407117);
        var t = PhonePhotoStore.textureFor(f_96541_, m.body);
        // Without a texture, a centered "Photo" label takes the image's place.
        if (t != null) g.m_280411_(t.location(), x(left + 5), y(top + 5), size(146), size(82), 0, 0, t.width(), t.height(), t.width(), t.height());
        else PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("Fotoğraf", "Photo"), x(left + w / 2), y(top + 42), readableTextSize(10), 0xFFFFFFFF);
        PhoneChatExtras.caption(this, g, m, left + 7, top + 94, w - 14);
        drawMeta(g, m, mine, left, left + w, top + h);
        addMessageHitBox(m, left, top, left + w, top + h);
    }

    private void drawLocation(GuiGraphics g, PhoneStateData.MessageEntry m, boolean mine, int top) {
        int w = 184, h = 70, left = mine ? 92 : 24;
        drawRoundedRect(g, x(left), y(top), x(left + w), y(top + h), size(14), mine ? -15570748 : -14669773);
        PhoneGpsState.Location loc = PhoneGpsState.Location.decode(m.body);
        fillCircle(g, x(left + 25), y(top + 27), size(15), -13515413);
        fillCircle(g, x(left + 25), y(top + 23), size(6), 0xFFFFFFFF);
        PhoneModernText.drawColoredFitted(g, PhoneSettingsStore.text("Paylaşılan Konum", "Shared Location"), x(left + 49), y(top + 9), readableTextSize(8), size(w - 58), 0xFFFFFFFF);
        PhoneModernText.drawColored(g, loc.friendlyDimension(), x(left + 49), y(top + 28), readableTextSize(6), -2299145);
        PhoneModernText.drawColored(g, loc.compactCoordinates(), x(left + 49), y(top + 43), readableTextSize(5), -4468251);
        PhoneModernText.drawColoredFitted(g, PhoneSettingsStore.text("Haritalar'ı açmak için dokun", "Tap to open Maps"), x(left + 49), y(top + 57), readableTextSize(5), size(w - 58), -7223297);
        PhoneChatExtras.caption(this, g, m, left + 7, top + 94, w - 14);
        drawMeta(g, m, mine, left, left + w, top + h);
        addMessageHitBox(m, left, top, left + w, top + h);
    }

    private void addMessageHitBox(PhoneStateData.MessageEntry message, int left, int top, int right, int bottom) {
        // Boxes are clipped to the viewport, so a half-hidden bubble is clickable only on its
        // visible part, and a bubble with nothing visible gets no box.
        int clippedTop = Math.max(VIEW_TOP, top);
        int clippedBottom = Math.min(viewBottom(), bottom);
        if (clippedTop < clippedBottom) hitBoxes.add(new MessageHitBox(message, left, clippedTop, right, clippedBottom));
    }

    private void drawMeta(GuiGraphics g, PhoneStateData.MessageEntry m, boolean mine, int left, int right, int bottom) {
        // Own messages append the delivery status and use one of two colors depending on the read
        // flag; messages from the peer show only the time.
        String time = TIME.format(Instant.ofEpochMilli(m.timestamp).atZone(ZoneId.systemDefault()));
        String meta = time;
        int color = -4734258;
        if (mine) {
            meta = time + "  " + PhoneMessageClient.status(m);
            color = m.read ? -4790017 : -3747621;
        }
        int textHeight = readableTextSize(5);
        int metaX = x(left + 8);
        // Own metadata is right-aligned to right - 8 but never starts left of left + 8; the fitted
        // width is kept at least 1.
        if (mine) metaX = Math.max(metaX, x(right - 8) - PhoneModernText.width(meta, textHeight));
        PhoneModernText.drawColoredFitted(g, meta, metaX, y(bottom + 2), textHeight, Math.max(1, x(right - 8) - metaX), color);
    }

    /**
     * Asks the composer for its top edge. The click handler calls this and ignores the result
     * before testing the composer, so that call matters only for whatever state composer.layout
     * keeps.
     */
    private int composerTop() { return composer.layout(this, 57, 558, VIEW_TOP + 78, readableTextSize(8)); }

    private int viewBottom() {
        // Leaves 25 units for the typing bubble, or 49 when the reply bar is shown, and never goes
        // below 488. For example, a composer top of 526 gives 501, which is capped to 488, or 477
        // with a reply bar.
        return Math.min(488, composerTop() - (replyTarget == null ? 25 : 49));
    }

    private void drawComposer(GuiGraphics g) {
        int top = composerTop();
        if (replyTarget != null) {
            // The reply bar spans 24 units above the composer; its "×" matches the click region
            // 216–243 tested in the click handler.
            drawRoundedRect(g, x(57), y(top - 27), x(243), y(top - 3), size(9), -266590928);
            PhoneModernText.drawColored(g, PhoneSettingsStore.text("Yanıt: ", "Reply: ") + trim(PhoneClientData.messagePreview(replyTarget), 22), x(68), y(top - 20), readableTextSize(6), -4668722);
            PhoneModernText.drawColored(g, "×", x(225), y(top - 24), readableTextSize(10), 0xFFFFFFFF);
        }
        drawRoundedRect(g, x(18), y(526), x(50), y(558), size(16), attachmentMenu ? -13418418 : -14670031);
        PhoneModernText.drawCenteredColored(g, attachmentMenu ? "×" : "+", x(34), y(531), readableTextSize(17), -4866617);
        composer.render(g, inputFocused, PhoneSettingsStore.text("Mesaj", "Message"), inputFocused ? -14669000 : -14999511);
        // The send button lights up under the same test send() uses: the trimmed draft is not
        // empty.
        fillCircle(g, x(263), y(542), size(17), input.toString().trim().isEmpty() ? -13617599 : -16087809);
        PhoneModernText.drawCenteredColored(g, "↑", x(263), y(532), readableTextSize(13), 0xFFFFFFFF);
    }

    private void drawAttachmentMenu(GuiGraphics g) {
        // The three buttons match the click regions 27–101, 113–187 and 199–273 at y 458–495 in
        // the click handler.
        beginOverlayLayer(g);
        drawRoundedRect(g, x(18), y(448), x(282), y(505), size(15), -15065047);
        finishOverlayBackground(g);
        button(g, 27, 458, 101, 495, PhoneSettingsStore.text("Galeri", "Gallery"), -14272436, -7552001);
        button(g, 113, 458, 187, 495, PhoneSettingsStore.text("Kamera", "Camera"), -13487811, -11413);
        button(g, 199, 458, 273, 495, PhoneSettingsStore.text("Konum", "Location"), -14664911, -8792166);
    }

    private void button(GuiGraphics g, int l, int t, int r, int b, String text, int bg, int fg) {
        drawRoundedRect(g, x(l), y(t), x(r), y(b), size(11), bg);
        PhoneModernText.drawCenteredColoredFitted(g, text, x((l + r) / 2.0f), y(t + 12), readableTextSize(7), size(r - l - 10), fg);
    }

    private void drawGalleryPicker(GuiGraphics g, int mouseX, int mouseY) {
        g.m_280509_(x(3), y(40), x(297), y(606), -16315632);
        drawRoundedRect(g, x(18), y(218), x(282), y(575), size(20), -15591650);
        PhoneModernText.drawColored(g, PhoneSettingsStore.text("Fotoğraf Seç", "Choose Photo"), x(34), y(249), readableTextSize(15), 0xFFFFFFFF);
        List<Path> photos = PhoneGalleryStore.photos(f_96541_);
        // Shows at most six photos in a 3×2 grid with 78-unit columns and 76-unit rows; for
        // example, i = 4 gives column 1, row 1, at (112, 360). The click handler repeats this
        // formula, so the two must change together.
        for (int i = 0; i < Math.min(6, photos.size()); i++) {
            int col = i % 3, row = i / 3, px = 34 + col * 78, py = 284 + row * 76;
            Path p = photos.get(i);
            drawRoundedRect(g, x(px - 3), y(py - 3), x(px + 63), y(py + 63), size(10), p.equals(selectedPhoto) ? -16087809 : -14341067);
            var t = PhoneGalleryStore.textureFor(f_96541_, p);
            if (t != null) g.m_280411_(t.location(), x(px), y(py), size(57), size(57), 0, 0, t.width(), t.height(), t.width(), t.height());
        }
        drawRoundedRect(g, x(34), y(461), x(266), y(501), size(12), selectedPhoto == null ? -13617599 : -16087809);
        PhoneModernText.drawCenteredColoredFitted(g, PhoneSettingsStore.text("Seçili fotoğrafı gönder", "Send selected photo"), x(150), y(473), readableTextSize(9), size(214), 0xFFFFFFFF);
        PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("Vazgeç", "Cancel"), x(150), y(525), readableTextSize(8), -6642769);
    }

    private void drawContextMenu(GuiGraphics g) {
        // Hidden while the gallery picker is open.
        if (contextMessage == null || galleryOpen) return;
        boolean mine = PhoneClientData.isSelfMessageUuid(contextMessage.fromUuid);
        beginOverlayLayer(g);
        // The menu is taller for own messages to fit Delete; the click handler also limits Delete
        // to your own messages.
        drawRoundedRect(g, x(150), y(386), x(286), y(mine ? 475 : 437), size(12), -15328220);
        finishOverlayBackground(g);
        drawRoundedRect(g, x(158), y(395), x(278), y(428), size(8), -14142398);
        PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("Yanıtla", "Reply"), x(218), y(406), readableTextSize(8), 0xFFFFFFFF);
        if (mine) {
            drawRoundedRect(g, x(158), y(434), x(278), y(467), size(8), -12376790);
            PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("Sil", "Delete"), x(218), y(445), readableTextSize(8), -33661);
        }
    }

    private void drawNotice(GuiGraphics g) {
        // A local notice wins until its expiry, and after that the network notice is shown,
        // localized.
        String n = System.currentTimeMillis() < localNoticeUntil
                ? localNotice
                : PhoneSettingsStore.localizeNetworkText(PhoneClientData.notice());
        if (n == null || n.isBlank()) return;
        drawRoundedRect(g, x(44), y(101), x(256), y(129), size(12), -333041089);
        PhoneModernText.drawCenteredColoredFitted(g, trim(n, 48), x(150), y(109), readableTextSize(6), size(194), 0xFFFFFFFF);
    }

    private void send() {
        // Leading and trailing whitespace is dropped, and a blank draft sends nothing.
        String text = input.toString().trim();
        if (text.isEmpty()) return;
        // Arms the animation before sending, so the recorded last id is taken from the thread
        // before the new message can appear.
        armOutgoingAnimation(text, PhoneClientData.conversation(peerUuid));
        if (replyTarget == null) PhoneClientData.sendText(peerUuid, text);
        else PhoneClientData.sendReply(peerUuid, text, replyTarget.id);
        PhoneSoundManager.playMessageSend();
        // Clearing input also clears the composer's draft; scrollOffset 0 jumps back to the newest
        // message.
        input.setLength(0); replyTarget = null; contextMessage = null; inputFocused = true;
        scrollOffset = 0; PhoneClientData.updateTyping(peerUuid, false); typingSent = false;
    }

    private void armOutgoingAnimation(String body, List<PhoneStateData.MessageEntry> current) {
        outgoingAnimationBody = body == null ? "" : body;
        // An empty thread records "", which lets resolveOutgoingAnimation search the whole list.
        outgoingAnimationPreviousId = current == null || current.isEmpty() ? "" : safeMessageId(current.get(current.size() - 1));
        outgoingAnimationId = "";
        outgoingAnimationStartedAt = 0L;
    }

    // Finds the just-sent message among those newer than the last one known at send time.
    private void resolveOutgoingAnimation(List<PhoneStateData.MessageEntry> messages) {
        // Does nothing if a message is already matched, if no send is pending, or if the list is
        // empty.
        if (!outgoingAnimationId.isBlank() || outgoingAnimationBody.isBlank() || messages == null || messages.isEmpty()) return;
        // Walks from newest to oldest and stops at the message that was last at send time, so an
        // older identical message from yourself is never matched. Example: the thread ends at id
        // "a" and "hi" is sent; the scan meets the new own "hi" before "a" and picks it.
        for (int i = messages.size() - 1; i >= 0; i--) {
            PhoneStateData.MessageEntry message = messages.get(i);
            String id = safeMessageId(message);
            if (!outgoingAnimationPreviousId.isBlank() && outgoingAnimationPreviousId.equals(id)) return;
            if (PhoneClientData.isSelfMessageUuid(message.fromUuid) && outgoingAnimationBody.equals(message.body)) {
                outgoingAnimationId = id;
                outgoingAnimationStartedAt = System.currentTimeMillis();
                // Clearing the body ends the search until the next send.
                outgoingAnimationBody = "";
                outgoingAnimationPreviousId = "";
                return;
            }
        }
    }

    private void drawMessageWithSendAnimation(GuiGraphics g, PhoneStateData.MessageEntry message, int top, int height) {
        String id = safeMessageId(message);
        // Only the matched message animates; every other message is drawn normally.
        if (outgoingAnimationId.isBlank() || !outgoingAnimationId.equals(id)) {
            drawMessage(g, message, top);
            return;
        }
        // Progress runs over 230 ms with a cubic ease-out: at 115 ms progress is 0.5 and eased is
        // 0.875.
        float progress = Math.min(1.0f, (System.currentTimeMillis() - outgoingAnimationStartedAt) / 230.0f);
        float eased = 1.0f - (float) Math.pow(1.0f - progress, 3.0);
        // Once finished, the id is cleared, so later frames take the plain path.
        if (progress >= 1.0f) {
            outgoingAnimationId = "";
            drawMessage(g, message, top);
            return;
        }
        // The scale grows from 0.84 to 1 while the downward offset shrinks from 8 to 0; the pivot
        // is at x 282, the right edge of own bubbles, 10 above the slot bottom.
        float bubbleScale = 0.84f + (0.16f * eased);
        int pivotX = x(282);
        int pivotY = y(top + Math.max(1, height - 10));
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(pivotX, pivotY + size((1.0f - eased) * 8.0f), 0.0f);
        g.m_280168_().m_85841_(bubbleScale, bubbleScale, 1.0f);
        g.m_280168_().m_252880_(-pivotX, -pivotY, 0.0f);
        drawMessage(g, message, top);
        g.m_280168_().m_85849_();
    }

    private String safeMessageId(PhoneStateData.MessageEntry message) {
        return message == null || message.id == null ? "" : message.id;
    }

    /**
     * Newlines become spaces; longer text is cut to max - 1 characters plus "…", so with max 24 a
     * 30-character text becomes 23 characters and the ellipsis.
     */
    private String trim(String text, int max) {
        String safe = text == null ? "" : text.replace('\n', ' ').trim();
        return safe.length() <= max ? safe : safe.substring(0, Math.max(1, max - 1)) + "…";
    }

    private void drawHandset(GuiGraphics g, int cx, int cy, int color) {
        // Draws four rectangles sized by a unit s of at least 1, so the icon never collapses to
        // nothing.
        int s = Math.max(1, size(1.2f));
        g.m_280509_(cx - 7 * s, cy - 2 * s, cx - 3 * s, cy + 3 * s, color);
        g.m_280509_(cx - 4 * s, cy - 5 * s, cx, cy, color);
        g.m_280509_(cx, cy - 5 * s, cx + 4 * s, cy, color);
        g.m_280509_(cx + 3 * s, cy - 2 * s, cx + 7 * s, cy + 3 * s, color);
    }

    /**
     * Uses the first hit box under the point. PhoneChatExtras gets the first chance to open it,
     * then a location opens the map and a photo opens the viewer. A box of any other type is
     * skipped, and false means nothing was opened.
     */
    private boolean openAttachment(double mx, double my) {
        for (MessageHitBox h : hitBoxes) {
            if (!inside(mx, my, h.left, h.top, h.right, h.bottom)) continue;
            if (PhoneChatExtras.open(h.message)) return true;
            if ("LOCATION".equals(h.message.type)) {
                PhoneGpsState.openSharedLocation(f_96541_, PhoneGpsState.Location.decode(h.message.body));
                return true;
            }
            if ("PHOTO".equals(h.message.type)) {
                f_96541_.m_91152_(new ZPhonePhotoViewerScreen(h.message.body, this));
                return true;
            }
        }
        return false;
    }

    /**
     * Enlarges small text: 1.18× up to design size 6, 1.10× up to 8, 1.05× up to 10, and unchanged
     * above that. The result is rounded and kept at least 1; for instance, if size(8) were 16, the
     * result would be round(17.6) = 18.
     */
    private int readableTextSize(float designSize) {
        float factor = designSize <= 6.0f ? 1.18f : designSize <= 8.0f ? 1.10f : designSize <= 10.0f ? 1.05f : 1.0f;
        return Math.max(1, Math.round(size(designSize) * factor));
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Chat extras get the first claim on a click, but only when no overlay is open.
        if (!galleryOpen && contextMessage == null && !attachmentMenu
                && PhoneChatExtras.click(this, mx, my, button, peerUuid, "MESSAGE")) return true;
        // While the gallery is open, clicks with any button other than 0 are swallowed.
        if (galleryOpen && button != 0) return true;
        // Button 1 opens the context menu for the message under the pointer, or closes it when
        // there is none; either way the click is consumed.
        if (button == 1 && !galleryOpen) {
            for (MessageHitBox h : hitBoxes) if (inside(mx, my, h.left, h.top, h.right, h.bottom)) { contextMessage = h.message; inputFocused = false; return true; }
            contextMessage = null; return true;
        }
        if (button != 0) return super.m_6375_(mx, my, button);

        // In the gallery, a tile selects a photo and the send button works only with a selection.
        // If sendPhoto returns false, the picker stays open. The region at 80–220 × 510–548
        // cancels, and every click is consumed here.
        if (galleryOpen) {
            List<Path> photos = PhoneGalleryStore.photos(f_96541_);
            for (int i = 0; i < Math.min(6, photos.size()); i++) {
                int px = 34 + (i % 3) * 78, py = 284 + (i / 3) * 76;
                if (inside(mx, my, px - 3, py - 3, px + 63, py + 63)) { selectedPhoto = photos.get(i); return true; }
            }
            if (inside(mx, my, 34, 461, 266, 501) && selectedPhoto != null) {
                if (PhoneClientData.sendPhoto(peerUuid, selectedPhoto)) { galleryOpen = false; attachmentMenu = false; selectedPhoto = null; scrollOffset = 0; }
                return true;
            }
            if (inside(mx, my, 80, 510, 220, 548)) { galleryOpen = false; selectedPhoto = null; return true; }
            return true;
        }

        // The typing indicator is withdrawn before leaving, since this screen stops seeing
        // keystrokes.
        if (inside(mx, my, 8, 49, 48, 92)) { stopTyping(); PhoneNavigationState.backOrHome(f_96541_); return true; }
        // Both call buttons show a local notice for 1800 ms, whether the call starts or voice chat
        // is unavailable.
        if (inside(mx, my, 202, 50, 240, 91)) { if (PhoneClientData.voiceCallingAvailable()) { PhoneClientData.startVideoCall(peerUuid); localNotice = PhoneSettingsStore.text("Görüntülü aranıyor…", "Video calling…"); } else localNotice = PhoneSettingsStore.text("Simple Voice Chat kullanılamıyor", "Simple Voice Chat unavailable"); localNoticeUntil = System.currentTimeMillis() + 1800L; return true; }
        if (inside(mx, my, 240, 50, 285, 91)) { if (PhoneClientData.voiceCallingAvailable()) { PhoneClientData.startCall(peerUuid); localNotice = PhoneSettingsStore.text("Aranıyor…", "Calling…"); } else localNotice = PhoneSettingsStore.text("Simple Voice Chat kullanılamıyor", "Simple Voice Chat unavailable"); localNoticeUntil = System.currentTimeMillis() + 1800L; return true; }
        // While the context menu is open, any click is consumed: Reply, Delete (your own messages
        // only), or a close.
        if (contextMessage != null) {
            if (inside(mx, my, 158, 395, 278, 428)) { replyTarget = contextMessage; contextMessage = null; inputFocused = true; return true; }
            if (PhoneClientData.isSelfMessageUuid(contextMessage.fromUuid) && inside(mx, my, 158, 434, 278, 467)) { PhoneClientData.deleteMessage(contextMessage.id); contextMessage = null; return true; }
            contextMessage = null; return true;
        }
        if (replyTarget != null && inside(mx, my, 216, composerTop() - 27, 243, composerTop() - 3)) { replyTarget = null; return true; }

        // The Gallery button opens a separate photo picker screen. Camera records the pending
        // target before the camera screen replaces this one. Location sends the current encoded
        // position. A click outside these buttons falls through with the menu still open.
        if (attachmentMenu) {
            if (inside(mx, my, 27, 458, 101, 495)) { PhoneNavigationState.open(f_96541_, this, new PhonePhotoPickerScreen(peerUuid, false)); attachmentMenu = false; return true; }
            if (inside(mx, my, 113, 458, 187, 495)) {
                requestCameraCapture(peerUuid, fallbackName);
                attachmentMenu = false;
                inputFocused = false;
                PhoneNavigationState.open(f_96541_, this, new ZPhoneCameraScreen(), PhoneApp.CAMERA);
                return true;
            }
            if (inside(mx, my, 199, 458, 273, 495)) { PhoneClientData.sendLocation(peerUuid, PhoneGpsState.currentLocation(f_96541_).encode()); attachmentMenu = false; scrollOffset = 0; return true; }
        }

        composerTop();
        // The "+" toggles the attachment menu and takes focus from the input.
        if (inside(mx, my, 18, 526, 50, 558)) { attachmentMenu = !attachmentMenu; inputFocused = false; return true; }
        if (composer.contains(mx, my)) { inputFocused = true; attachmentMenu = false; composer.click(mx, my, m_96638_()); return true; }
        if (inside(mx, my, 244, 518, 286, 566)) { send(); return true; }
        // Bubbles do not open while the attachment menu is open.
        if (!attachmentMenu && openAttachment(mx, my)) return true;
        inputFocused = false;
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        // Overlays swallow scrolling, so the thread does not move underneath them.
        if (galleryOpen || contextMessage != null || attachmentMenu) return true;
        if (composer.scroll(mx, my, delta)) return true;
        // Scrolls in steps of 46, and a positive delta reveals older messages. Reaching the
        // maximum asks for older history; for example, with a maximum of 220, an offset of 184
        // becomes 220 and triggers the request.
        if (inside(mx, my, 12, VIEW_TOP, 288, viewBottom()) && delta != 0) {
            int max = Math.max(0, contentHeight(PhoneClientData.conversation(peerUuid)) - (viewBottom() - VIEW_TOP));
            scrollOffset = delta > 0 ? Math.min(max, scrollOffset + 46) : Math.max(0, scrollOffset - 46);
            if (delta > 0 && scrollOffset >= max) com.syvatro.newphone.client.data.PhoneMessageClient.older(peerUuid, "MESSAGE");
            return true;
        }
        return super.m_6050_(mx, my, delta);
    }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        if (galleryOpen || contextMessage != null || attachmentMenu) return true;
        // Accepts only characters with code 32 or higher, other than 127. The typing state is
        // reported after each character, as false when the draft is empty.
        if (inputFocused && c >= 32 && c != 127) {
            composer.type(c);
            lastTypedAt = System.currentTimeMillis();
            PhoneClientData.updateTyping(peerUuid, !input.isEmpty());
            typingSent = !input.isEmpty();
            return true;
        }
        return super.m_5534_(c, modifiers);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Key 256 closes one layer per press, in this order: gallery, attachment menu, context
        // menu, reply bar. With none open, it leaves the screen.
        if (keyCode == 256) {
            if (galleryOpen) { galleryOpen = false; selectedPhoto = null; return true; }
            if (attachmentMenu) { attachmentMenu = false; return true; }
            if (contextMessage != null) { contextMessage = null; return true; }
            if (replyTarget != null) { replyTarget = null; return true; }
            stopTyping(); PhoneNavigationState.backOrHome(f_96541_); return true;
        }
        // With any overlay open, all other keys are swallowed.
        if (galleryOpen || contextMessage != null || attachmentMenu) return true;
        // When the composer handles a key, such as an edit, the typing state is re-reported from
        // the current draft.
        if (inputFocused && composer.key(keyCode, modifiers)) { lastTypedAt = System.currentTimeMillis(); typingSent = !input.isEmpty(); PhoneClientData.updateTyping(peerUuid, typingSent); return true; }
        // Either key 257 or 335 sends while the input is focused.
        if (inputFocused && (keyCode == 257 || keyCode == 335)) { send(); return true; }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * Reports false only if true was reported earlier, which avoids redundant updates.
     */
    private void stopTyping() { if (typingSent) PhoneClientData.updateTyping(peerUuid, false); typingSent = false; }
    /**
     * Withdraws the typing indicator before delegating to the superclass.
     */
    @Override public void m_7861_() { stopTyping(); super.m_7861_(); }

    /**
     * A null id never matches.
     */
    public boolean matchesTarget(String uuid) {
        return uuid != null && uuid.equals(peerUuid);
    }

    /**
     * A blank or missing name becomes the fixed "Player"; a null id becomes "", which counts as no
     * pending capture.
     */
    public static void requestCameraCapture(String uuid, String name) {
        pendingCameraTargetUuid = uuid == null ? "" : uuid;
        pendingCameraTargetName = name == null || name.isBlank() ? "Player" : name;
    }

    /**
     * Returns false when nothing is pending. Otherwise it clears the target before navigating, so
     * a second call returns false. It then restores navigation and, if a latest photo exists,
     * opens a picker for the stored peer preloaded with it. It returns true even when no photo was
     * found.
     */
    public static boolean finishPendingCameraCapture(Minecraft minecraft) {
        if (minecraft == null || pendingCameraTargetUuid.isBlank()) return false;
        String uuid = pendingCameraTargetUuid;
        pendingCameraTargetUuid = "";
        pendingCameraTargetName = "";
        Path latest = PhoneGalleryStore.latestPhoto(minecraft);
        PhoneNavigationState.restoreCurrent(minecraft);
        if (latest != null) PhoneNavigationState.open(minecraft, minecraft.f_91080_, new PhonePhotoPickerScreen(uuid, false, latest));
        return true;
    }

    /**
     * Clears the pending target and restores navigation; returns true only if a capture was
     * pending.
     */
    public static boolean cancelPendingCameraCapture(Minecraft minecraft) {
        if (minecraft == null || pendingCameraTargetUuid.isBlank()) return false;
        pendingCameraTargetUuid = "";
        pendingCameraTargetName = "";
        PhoneNavigationState.restoreCurrent(minecraft);
        return true;
    }

    /**
     * Stores viewport-clipped bounds, as built by addMessageHitBox.
     */
    private record MessageHitBox(PhoneStateData.MessageEntry message, int left, int top, int right, int bottom) {}
}
