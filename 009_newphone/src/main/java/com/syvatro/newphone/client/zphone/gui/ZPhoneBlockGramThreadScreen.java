/*
 * Shows a one-to-one chat thread with one player: a header with avatar and name, a bottom-anchored
 * scrolling list of text, photo, voice and shared-post bubbles, a typing line, and a composer with
 * reply, photo and send controls. Each draw, hit test and scroll walks the conversation list from
 * PhoneClientData and rebuilds positions from messageVisualHeight. Drawing, clicking and scrolling
 * therefore agree only while the size rules in drawMessage, messageVisualHeight and messageAt stay
 * identical. While galleryOpen or contextMessage is set, clicks, keys and scrolls go to that
 * overlay first. Sending arms a short grow-in animation that is matched to the message once it
 * appears in the conversation, and each tick requests a sync at most once per second.
 */
package com.syvatro.newphone.client.zphone.gui;

import com.syvatro.newphone.client.blockgram.PhoneBlockGramStore;
import com.syvatro.newphone.client.data.PhoneClientData;
import com.syvatro.newphone.client.data.PhoneMessageClient;
import com.syvatro.newphone.client.data.PhonePhotoStore;
import com.syvatro.newphone.client.data.PhoneSocialClientData;
import com.syvatro.newphone.client.gui.PhoneGalleryStore;
import com.syvatro.newphone.client.gui.PhoneModernText;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.zphone.PhoneNavigationState;
import com.syvatro.newphone.network.PhoneSharedPostData;
import com.syvatro.newphone.network.PhoneStateData;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.SharedConstants;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class ZPhoneBlockGramThreadScreen extends AbstractZPhoneScreen {

    /**
     * The constructor turns a null uuid into an empty string and a null or blank name into a
     * localized fallback, so neither field is null afterwards.
     */
    private final String targetUuid;
    private final String targetName;
    /**
     * The composer is built on this same builder, so its edits land here; sendText reads, trims
     * and clears it.
     */
    private final StringBuilder draft = new StringBuilder();
    private final PhoneChatComposer composer = new PhoneChatComposer(draft);
    /**
     * Typed characters and keys reach the composer only while this is set; clearing it through
     * setInputFocused also reports that typing stopped.
     */
    private boolean inputFocused;
    /**
     * While true, the frame shows only the photo sheet, and clicks, keys and scrolls are consumed
     * by it.
     */
    private boolean galleryOpen;
    private Path selectedPhoto;
    /**
     * Top edge of the message viewport, just below the header divider drawn at 119–120; the bottom
     * edge moves with the composer.
     */
    private static final int MESSAGE_VIEW_TOP = 124;

    /**
     * Recomputed on each call rather than cached; the viewport bottom, typing line, reply bar and
     * composer hit area are all placed relative to this value.
     */
    private int composerTop() {
        return composer.layout(this, 57, 547, 187, readableTextSize(8.0F));
    }

    private int messageViewBottom() {
        // Leaves an 18-unit band above the composer for the typing line, or 43 when the reply bar
        // (drawn from top-26 to top-4) is also showing.
        return composerTop() - (replyTarget == null ? 18 : 43);
    }
    /**
     * Distance scrolled up from the newest message: 0 keeps the latest bubble against the viewport
     * bottom. It is clamped to maxMessageScroll before each draw and hit test.
     */
    private int messageScrollPixels;
    /**
     * Message being answered; when set, sendText sends a reply to its id and the composer shows a
     * reply bar above the input.
     */
    private PhoneStateData.MessageEntry replyTarget;
    /**
     * Message whose context menu is open; while set, the next left click is spent on the menu.
     */
    private PhoneStateData.MessageEntry contextMessage;
    /**
     * Time of the last sync request from the tick handler; starting at 0 makes the first tick sync
     * at once.
     */
    private long lastSyncAt;

    /**
     * Send-animation state: body and previous id are filled at send time, then id and start time
     * once the sent message is found in the conversation.
     */
    private String outgoingAnimationBody = "";
    private String outgoingAnimationPreviousId = "";
    private String outgoingAnimationId = "";
    private long outgoingAnimationStartedAt;

    public ZPhoneBlockGramThreadScreen(String targetUuid, String targetName) {
        // Only a null name is replaced for the title; a blank name still becomes the title, while
        // targetName gets the fallback.
        super(Component.m_237113_(targetName == null ? PhoneSettingsStore.text("Lumi DM", "Lumi DM") : targetName));
        this.targetUuid = targetUuid == null ? "" : targetUuid;
        this.targetName = targetName == null || targetName.isBlank() ? PhoneSettingsStore.text("Oyuncu", "Player") : targetName;
        // Marks the thread opened and asks for a sync immediately, so the list can fill before the
        // first tick.
        PhoneClientData.markGramConversationOpened(this.targetUuid);
        PhoneClientData.requestSync();
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
        // Opened and read flags are set again on every frame, so messages that arrive while the
        // thread is visible are marked read too.
        PhoneClientData.markGramConversationOpened(targetUuid);
        PhoneClientData.markConversationRead(targetUuid, true);
        drawFrame(g);
        drawWallpaper(g);
        drawRoundedRect(g, x(3), y(40), x(297), y(606), size(22), 0xFF050608);
        drawStatusBar(g);
        // The gallery acts as a full modal: header, messages and composer are skipped so nothing
        // shows behind the sheet.
        if (galleryOpen) {
            drawGallery(g);
            if (!galleryOpen && contextMessage == null) {
                PhoneChatExtras.draw(this, g, targetUuid);
            }
            drawHomeIndicator(g);
            drawFrame(g);
            return;
        }
        // Drawn back to front: messages, then typing line and composer, then the context menu
        // above them, with the frame drawn last over the edges.
        drawBackButton(g);
        drawHeader(g);
        drawMessages(g);
        drawTypingIndicator(g);
        drawComposer(g);
        if (contextMessage != null) {
            drawContextMenu(g);
        }
        // Extras are drawn only when no overlay is open, matching the click handler, which also
        // skips them in that case.
        if (!galleryOpen && contextMessage == null) {
            PhoneChatExtras.draw(this, g, targetUuid);
        }
        drawHomeIndicator(g);
        drawFrame(g);
    }

    private void drawHeader(GuiGraphics g) {
        // The avatar reference comes from the social store; it is passed on even when empty, and
        // drawAvatar also receives the uuid.
        String avatar = PhoneSocialClientData.blockGramPhoto(targetUuid);
        ZPhoneSocialRenderUtil.drawAvatar(g, this.f_96541_, targetUuid, avatar, x(132), y(51), size(36));
        PhoneModernText.drawCenteredColoredFitted(g, targetName, x(150), y(91), readableTextSize(10), size(190), 0xFFFFFFFF);
        PhoneModernText.drawCenteredColored(g, "Lumi", x(150), y(106), readableTextSize(6), 0xFF8E9096);
        g.m_280509_(x(18), y(119), x(282), y(120), 0x2AFFFFFF);
    }

    /**
     * Lays out messages from the bottom up via messageContentTop, then draws each bubble that
     * overlaps the viewport, with an empty-thread prompt otherwise.
     */
    private void drawMessages(GuiGraphics g) {
        List<PhoneStateData.MessageEntry> messages = PhoneClientData.gramConversation(targetUuid);
        resolveOutgoingAnimation(messages);
        if (messages.isEmpty()) {
            PhoneModernText.drawCenteredColoredFitted(g, PhoneSettingsStore.text("Özel bir Lumi sohbeti başlat", "Start a private Lumi chat"), x(150), y(267), readableTextSize(9), size(242), 0xFF7F8996);
            return;
        }
        // The clamp runs before layout because the conversation can shrink, or the viewport can
        // change height, between frames.
        messageScrollPixels = Math.max(0, Math.min(messageScrollPixels, maxMessageScroll(messages)));
        int top = messageContentTop(messages);
        // Drawing is restricted to the viewport rectangle here and released by the call after the
        // loop, so bubbles scrolled partly out are cut at the edges.
        g.m_280588_(x(16), y(MESSAGE_VIEW_TOP), x(284), y(messageViewBottom()));
        for (PhoneStateData.MessageEntry message : messages) {
            boolean mine = PhoneClientData.isSelfMessageUuid(message.fromUuid);
            int visualHeight = messageVisualHeight(message, mine);
            // Off-screen bubbles are skipped, but top still advances for each one so positions
            // match those computed in messageAt.
            if (top + visualHeight >= MESSAGE_VIEW_TOP && top <= messageViewBottom()) {
                drawMessageWithSendAnimation(g, message, mine, top, visualHeight);
            }
            // A fixed 7-unit gap separates consecutive bubbles; totalMessageHeight uses the same
            // gap.
            top += visualHeight + 7;
        }
        g.m_280618_();
    }

    private int totalMessageHeight(List<PhoneStateData.MessageEntry> messages) {
        int total = 0;
        for (PhoneStateData.MessageEntry message : messages) {
            boolean mine = PhoneClientData.isSelfMessageUuid(message.fromUuid);
            total += messageVisualHeight(message, mine) + 7;
        }
        // The gap after the last bubble is removed; an empty list yields 0 rather than -7.
        return Math.max(0, total - 7);
    }

    private int maxMessageScroll(List<PhoneStateData.MessageEntry> messages) {
        // Example: with a 276-unit viewport and 500 units of bubbles, the limit is 224; content
        // that fits gives 0, so it cannot scroll.
        return Math.max(0, totalMessageHeight(messages) - (messageViewBottom() - MESSAGE_VIEW_TOP));
    }

    /**
     * If everything fits, content hugs the viewport bottom. Otherwise scroll shifts it down: with
     * viewport 124–400 and total 500, scroll 0 gives top -100 (newest at bottom) and scroll 224
     * gives top 124 (oldest at top).
     */
    private int messageContentTop(List<PhoneStateData.MessageEntry> messages) {
        int total = totalMessageHeight(messages);
        int naturalTop = messageViewBottom() - total;
        if (total <= messageViewBottom() - MESSAGE_VIEW_TOP) {
            return naturalTop;
        }
        return naturalTop + messageScrollPixels;
    }

    /**
     * Draws one bubble at top and returns its height. Own bubbles end at x 273, others start at
     * 27, and own ones get 20 extra units below for the receipt. Each height must equal
     * messageVisualHeight's.
     */
    private int drawMessage(GuiGraphics g, PhoneStateData.MessageEntry message, boolean mine, int top) {
        String type = PhoneClientData.baseMessageType(message.type);
        if ("VOICE".equals(type)) {
            // 75 + 198 = 273, so an own voice bubble ends on the same right edge as other own
            // bubbles.
            int left = mine ? 75 : 27;
            PhoneChatExtras.voiceBubble(this, g, message, left, top, left + 198);
            drawReceipt(g, message, mine, left, top + 48);
            return 48 + (mine ? 20 : 0);
        }
        if ("PHOTO".equals(type)) {
            int w = 148;
            // 84 units of image with 5-unit padding fill the first 94; the caption height is added
            // below.
            int h = 94 + PhoneChatExtras.captionHeight(message);
            int left = mine ? 273 - w : 27;
            drawRoundedRect(g, x(left), y(top), x(left + w), y(top + h), size(10), mine ? 0xFF168AFF : 0xFF242529);
            // The body is the photo reference; when no texture is available a text placeholder is
            // drawn instead.
            PhonePhotoStore.PhotoTexture texture = PhonePhotoStore.textureFor(this.f_96541_, message.body == null ? "" : message.body);
            if (texture != null) {
                g.m_280411_(texture.location(), x(left + 5), y(top + 5), size(w - 10), size(84), 0, 0, texture.width(), texture.height(), texture.width(), texture.height());
            } else {
                PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("Fotoğraf", "Photo"), x(left + w / 2), y(top + 40), size(9), 0xFFFFFFFF);
            }
            PhoneChatExtras.caption(this, g, message, left + 7, top + 94, w - 14);
            drawReceipt(g, message, mine, left, top + h);
            return h + (mine ? 20 : 0);
        }
        if ("POST".equals(type)) {
            int w = 202, h = 116;
            int left = mine ? 273 - w : 27;
            // An undecodable body yields null, and the card then shows an error line instead of
            // author, image and caption.
            PhoneSharedPostData shared = PhoneSharedPostData.decode(message.body);
            drawRoundedRect(g, x(left), y(top), x(left + w), y(top + h), size(10), mine ? 0xFF172A3E : 0xFF1A1B1F);
            g.m_280509_(x(left), y(top), x(left + 4), y(top + h), 0xFF168AFF);
            PhoneModernText.drawColored(g, PhoneSettingsStore.text("Lumi Gönderisi", "Lumi Post"), x(left + 14), y(top + 10), size(8), 0xFF6DB6FF);
            if (shared == null) {
                PhoneModernText.drawColoredFitted(g, PhoneSettingsStore.text("Paylaşılan gönderi açılamadı", "Shared post could not be opened"), x(left + 14), y(top + 38), size(7), size(196), 0xFFD9DEE5);
            } else {
                PhoneModernText.drawColored(g, trim(shared.authorName(), 20), x(left + 14), y(top + 29), size(8), 0xFFFFFFFF);
                drawSharedPostImage(g, shared.imageRef(), left + 14, top + 49, 54, 54);
                String caption = shared.caption() == null || shared.caption().isBlank() ? PhoneSettingsStore.text("Fotoğraf gönderisi", "Photo post") : shared.caption();
                ZPhoneSocialRenderUtil.drawWrapped(g, caption, x(left + 77), y(top + 52), size(7), 0xFFD9DEE5, 18, 3, size(10));
                PhoneModernText.drawColored(g, PhoneSettingsStore.text("Gönderiyi aç ›", "Open post ›"), x(left + 77), y(top + 94), size(6), 0xFF6DB6FF);
            }
            drawReceipt(g, message, mine, left, top + h);
            return h + (mine ? 20 : 0);
        }
        String body = message.body == null ? "" : message.body;
        List<String> lines = ZPhoneSocialRenderUtil.wrap(body, 27, size(172), readableTextSize(8));
        // At least one line is counted, so an empty body still gets a 35-unit bubble. Example:
        // three lines with a reply preview give 22 + 39 + 25 = 86, or 106 with the receipt for an
        // own message.
        int count = Math.max(1, lines.size());
        boolean reply = message.replyPreview != null && !message.replyPreview.isBlank();
        // The reply preview occupies 25 units above the text, so textTop is pushed down by the
        // same amount below.
        int replyExtra = reply ? 25 : 0;
        int h = 22 + count * 13 + replyExtra;
        int w = textBubbleWidth(message, lines);
        int left = mine ? 273 - w : 27;
        drawRoundedRect(g, x(left), y(top), x(left + w), y(top + h), size(11), mine ? 0xFF168AFF : 0xFF242529);
        int textTop = top + 9;
        if (reply) {
            drawRoundedRect(g, x(left + 8), y(top + 7), x(left + w - 8), y(top + 28), size(5), mine ? 0x55203854 : 0x553D3E43);
            PhoneModernText.drawColoredFitted(g, trim(message.replyPreview, 28), x(left + 14), y(top + 12), readableTextSize(6), size(w - 28), 0xFFD9DEE5);
            textTop += 25;
        }
        // The list is replaced only after height and width are computed, so lines.get(0) exists
        // when count was forced to 1.
        if (lines.isEmpty()) lines = List.of("");
        for (int i = 0; i < count; i++) {
            PhoneModernText.drawColoredFitted(g, lines.get(i), x(left + 12), y(textTop + i * 13), readableTextSize(8), size(w - 24), 0xFFFFFFFF);
        }
        drawReceipt(g, message, mine, left, top + h);
        return h + (mine ? 20 : 0);
    }

    /**
     * Tries image sources in turn: bundled asset, social or path reference, then the photo store.
     * If none draws, a placeholder tile is shown.
     */
    private void drawSharedPostImage(GuiGraphics g, String imageRef, int left, int top, int width, int height) {
        String ref = imageRef == null ? "" : imageRef;
        boolean drawn = false;
        if (ref.startsWith("asset:")) {
            String file = ref.substring("asset:".length());
            ResourceLocation texture = new ResourceLocation("newphone", "textures/gui/phone/" + file);
            // Asset references are drawn as a full 256×256 texture and count as drawn without a
            // check.
            g.m_280411_(texture, x(left), y(top), size(width), size(height), 0, 0, 256, 256, 256, 256);
            drawn = true;
        } else if (ref.startsWith("social:") || ref.startsWith("/")) {
            drawn = ZPhoneSocialRenderUtil.drawImage(g, this.f_96541_, ref, x(left), y(top), size(width), size(height));
        }
        // Reached when the social/path draw failed or the prefix matched neither branch; a blank
        // reference goes straight to the placeholder.
        if (!drawn && !ref.isBlank()) {
            PhonePhotoStore.PhotoTexture texture = PhonePhotoStore.textureFor(this.f_96541_, ref);
            if (texture != null) {
                g.m_280411_(texture.location(), x(left), y(top), size(width), size(height), 0, 0, texture.width(), texture.height(), texture.width(), texture.height());
                drawn = true;
            }
        }
        if (!drawn) {
            drawRoundedRect(g, x(left), y(top), x(left + width), y(top + height), size(8), 0xFF303844);
            PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("Fotoğraf", "Photo"), x(left + width / 2), y(top + height / 2 - 4), size(7), 0xFF9CA6B3);
        }
    }

    private void drawReceipt(GuiGraphics g, PhoneStateData.MessageEntry message, boolean mine, int left, int bottom) {
        // Receipts exist only under own messages; the 20 extra units in their height reserve this
        // line.
        if (!mine) return;
        // The status text is taken from PhoneMessageClient; the colour switches to blue once the
        // message is read.
        PhoneModernText.drawColoredFitted(g, PhoneMessageClient.status(message), x(left + 4), y(bottom + 1), readableTextSize(5), size(190), message.read ? 0xFF77BBFF : 0xFF8F98A5);
    }

    private void drawTypingIndicator(GuiGraphics g) {
        if (!PhoneClientData.isTyping(targetUuid, true)) return;
        // Sits 3 units into the band that messageViewBottom reserves above the composer.
        int top = messageViewBottom() + 3;
        PhoneModernText.drawColored(g, targetName + PhoneSettingsStore.text(" yazıyor…", " is typing…"), x(62), y(top), readableTextSize(6), 0xFF96999F);
    }

    private boolean canSendMessages() {
        return PhoneSocialClientData.canMessageBlockGram(targetUuid);
    }

    private void drawComposer(GuiGraphics g) {
        int top = composerTop();
        // When messaging is not allowed, a notice replaces the whole composer, and the plus and
        // send buttons are not drawn.
        if (!canSendMessages()) {
            drawRoundedRect(g, x(27), y(top), x(273), y(550), size(15), 0xFF20262F);
            PhoneModernText.drawCenteredColoredFitted(g, PhoneSettingsStore.text("Mesaj göndermek için önce takip et", "Follow first to send a message"), x(150), y(top + 12), size(7), size(236), 0xFF9CA6B3);
            return;
        }
        if (replyTarget != null) {
            drawRoundedRect(g, x(57), y(top - 26), x(244), y(top - 4), size(8), 0xFF242A33);
            PhoneModernText.drawColored(g, PhoneSettingsStore.text("Yanıt: ", "Reply: ") + trim(replyTargetPreview(), 22), x(66), y(top - 20), readableTextSize(6), 0xFFD9DEE5);
            PhoneModernText.drawColored(g, "×", x(230), y(top - 23), size(10), 0xFFFFFFFF);
        }
        fillCircle(g, x(34), y(529), size(16), 0xFF252C35);
        PhoneModernText.drawCenteredColored(g, "+", x(34), y(519), size(17), 0xFFFFFFFF);
        
        composer.render(g, inputFocused, PhoneSettingsStore.text("Mesaj…", "Message…"), 0xFF1A2028);
        
        // The send button turns blue only when the trimmed draft has text, matching the empty-body
        // check in sendText.
        fillCircle(g, x(264), y(529), size(16), draft.toString().trim().isEmpty() ? 0xFF34353A : 0xFF168AFF);
        PhoneModernText.drawCenteredColored(g, "↑", x(264), y(519), size(14), 0xFFFFFFFF);
    }

    private void drawContextMenu(GuiGraphics g) {
        boolean mine = PhoneClientData.isSelfMessageUuid(contextMessage.fromUuid);
        // Own messages get a taller menu with a Delete row; the click handler uses the same
        // 398–442 and 442–492 bands.
        int bottom = mine ? 492 : 462;
        // The menu background is drawn between the overlay begin and finish calls, and its labels
        // afterwards.
        beginOverlayLayer(g);
        drawRoundedRect(g, x(165), y(398), x(280), y(bottom), size(12), 0xFF222730);
        finishOverlayBackground(g);
        PhoneModernText.drawColored(g, PhoneSettingsStore.text("Yanıtla", "Reply"), x(180), y(414), size(8), 0xFFFFFFFF);
        if (mine) PhoneModernText.drawColored(g, PhoneSettingsStore.text("Sil", "Delete"), x(180), y(454), size(8), 0xFFFF6B75);
    }

    private void drawGallery(GuiGraphics g) {
        drawOpaqueModalBackdrop(g, x(3), y(40), x(297), y(606), 0xFF07090E);
        drawRoundedRect(g, x(18), y(226), x(282), y(568), size(20), 0xFF11171F);
        PhoneModernText.drawColoredFitted(g, PhoneSettingsStore.text("Fotoğraf Gönder", "Send Photo"), x(32), y(246), size(14), size(226), 0xFFFFFFFF);
        List<Path> photos = PhoneGalleryStore.photos(this.f_96541_);
        // Only the first six photos are shown, in a 3×2 grid; the click handler repeats this grid
        // math.
        for (int i = 0; i < Math.min(6, photos.size()); i++) {
            int col = i % 3, row = i / 3;
            // Example: index 4 gives column 1, row 1, so left 111 and top 352, with the tile
            // border 2 units outside that.
            int left = 33 + col * 78, top = 280 + row * 72;
            Path photo = photos.get(i);
            drawRoundedRect(g, x(left - 2), y(top - 2), x(left + 62), y(top + 62), size(7), photo.equals(selectedPhoto) ? 0xFF168AFF : 0xFF27282D);
            PhoneGalleryStore.GalleryTexture texture = PhoneGalleryStore.textureFor(this.f_96541_, photo);
            if (texture != null) g.m_280411_(texture.location(), x(left), y(top), size(58), size(58), 0, 0, texture.width(), texture.height(), texture.width(), texture.height());
        }
        drawRoundedRect(g, x(32), y(438), x(268), y(476), size(8), selectedPhoto == null ? 0xFF35363B : 0xFF168AFF);
        PhoneModernText.drawCenteredColoredFitted(g, PhoneSettingsStore.text("Seçili fotoğrafı gönder", "Send selected photo"), x(150), y(449), size(8), size(212), 0xFFFFFFFF);
        PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("İptal", "Cancel"), x(150), y(500), size(8), 0xFF959FAA);
    }

    /**
     * Sends the trimmed draft as a reply or a plain message, then resets composer state. It does
     * nothing when sending is not allowed or the draft is blank.
     */
    private void sendText() {
        if (!canSendMessages()) return;
        String body = draft.toString().trim();
        if (body.isEmpty()) return;
        // The animation is armed before sending so it records the last message that existed before
        // this one.
        armOutgoingAnimation(body, PhoneClientData.gramConversation(targetUuid));
        if (replyTarget != null) PhoneClientData.sendReply(targetUuid, body, replyTarget.id, true);
        else PhoneClientData.sendGramText(targetUuid, body);
        // Clearing the draft, reply and menu here readies the composer for the next message
        // without leaving it.
        draft.setLength(0);
        replyTarget = null;
        inputFocused = true;
        contextMessage = null;
        // Scroll 0 brings the newest bubble, where the sent message will appear, into view.
        messageScrollPixels = 0;
        // Typing is reported as stopped because the draft is now empty.
        PhoneClientData.updateTyping(targetUuid, true, false);
        PhoneClientData.markGramConversationOpened(targetUuid);
    }

    private void armOutgoingAnimation(String body, List<PhoneStateData.MessageEntry> current) {
        outgoingAnimationBody = body == null ? "" : body;
        // The id of the current last entry marks where the search for the new message will stop.
        outgoingAnimationPreviousId = current == null || current.isEmpty() ? "" : safeMessageId(current.get(current.size() - 1));
        outgoingAnimationId = "";
        outgoingAnimationStartedAt = 0L;
    }

    // Looks for the sent message among entries newer than the last one known at send time.
    private void resolveOutgoingAnimation(List<PhoneStateData.MessageEntry> messages) {
        // Runs only while armed and not yet matched; once matched, body is cleared, so later
        // frames return here at once.
        if (!outgoingAnimationId.isBlank() || outgoingAnimationBody.isBlank() || messages == null || messages.isEmpty()) return;
        for (int i = messages.size() - 1; i >= 0; i--) {
            PhoneStateData.MessageEntry message = messages.get(i);
            String id = safeMessageId(message);
            // Messages at or before the previous last entry are never matched. With an empty
            // starting thread the whole list is scanned.
            if (!outgoingAnimationPreviousId.isBlank() && outgoingAnimationPreviousId.equals(id)) break;
            // Matching is by sender and exact body. Scanning from the end picks the newest equal
            // message if the same text was sent twice.
            if (PhoneClientData.isSelfMessageUuid(message.fromUuid) && outgoingAnimationBody.equals(message.body)) {
                outgoingAnimationId = id;
                outgoingAnimationStartedAt = System.currentTimeMillis();
                outgoingAnimationBody = "";
                outgoingAnimationPreviousId = "";
                return;
            }
        }
    }

    private void drawMessageWithSendAnimation(GuiGraphics g, PhoneStateData.MessageEntry message, boolean mine, int top, int height) {
        String id = safeMessageId(message);
        // Only the one matched own message is animated; every other bubble is drawn directly.
        if (!mine || outgoingAnimationId.isBlank() || !outgoingAnimationId.equals(id)) {
            drawMessage(g, message, mine, top);
            return;
        }
        // The animation lasts 230 ms from when the message was found.
        float progress = Math.min(1.0F, (System.currentTimeMillis() - outgoingAnimationStartedAt) / 230.0F);
        // Cubic ease-out: at 115 ms progress is 0.5 and eased is 1 - 0.5³ = 0.875.
        float eased = 1.0F - (float) Math.pow(1.0F - progress, 3.0D);
        // When finished, the id is cleared so later frames skip the transform.
        if (progress >= 1.0F) {
            outgoingAnimationId = "";
            drawMessage(g, message, mine, top);
            return;
        }
        // The bubble grows from 84% to full size; at eased 0.875 the scale is 0.98.
        float bubbleScale = 0.84F + 0.16F * eased;
        int pivotX = x(273);
        // The pivot is the bubble's right edge at its bottom, above the 20-unit receipt line, so
        // the bubble grows from that corner.
        int pivotY = y(top + Math.max(1, height - 20));
        // The pose is saved, moved to the pivot (offset down by up to 8 units, shrinking as eased
        // grows), scaled, moved back, then restored after drawing.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(pivotX, pivotY + size((1.0F - eased) * 8.0F), 0);
        g.m_280168_().m_85841_(bubbleScale, bubbleScale, 1.0F);
        g.m_280168_().m_252880_(-pivotX, -pivotY, 0);
        drawMessage(g, message, mine, top);
        g.m_280168_().m_85849_();
    }

    private String safeMessageId(PhoneStateData.MessageEntry message) {
        return message == null || message.id == null ? "" : message.id;
    }

    private int textBubbleWidth(PhoneStateData.MessageEntry message, List<String> lines) {
        // The widest wrapped line is measured at text size; an empty list gives 1.
        int widest = lines.stream().mapToInt(line -> PhoneModernText.width(line, readableTextSize(8))).max().orElse(1);
        if (message.replyPreview != null && !message.replyPreview.isBlank()) {
            // A reply preview can widen the bubble, but its contribution is capped at size(168)
            // plus size(4).
            widest = Math.max(widest, Math.min(size(168), PhoneModernText.width(message.replyPreview, readableTextSize(6))) + size(4));
        }
        // Dividing by phone().scale() puts the width in the same units as 27 and 273; 24 adds
        // padding. Example: 150 measured at scale 1.5 gives 100 + 24 = 124, kept within 82–196.
        return Math.min(196, Math.max(82, (int) Math.ceil(widest / phone().scale()) + 24));
    }

    private int readableTextSize(float designSize) {
        // Smaller text is enlarged more: up to 6 by 1.18, up to 8 by 1.10, up to 10 by 1.05.
        // Example: if size(8) were 16, the result is round(17.6) = 18; it never drops below 1.
        float factor = designSize <= 6.0F ? 1.18F : designSize <= 8.0F ? 1.10F : designSize <= 10.0F ? 1.05F : 1.0F;
        return Math.max(1, Math.round(size(designSize) * factor));
    }

    private String replyTargetPreview() {
        if (replyTarget == null) return "";
        String type = PhoneClientData.baseMessageType(replyTarget.type);
        // Photo and post replies show a label instead of their encoded body; any other type shows
        // its body.
        if ("PHOTO".equals(type)) return PhoneSettingsStore.text("Fotoğraf", "Photo");
        if ("POST".equals(type)) return PhoneSettingsStore.text("Lumi Gönderisi", "Lumi Post");
        return replyTarget.body == null ? "" : replyTarget.body;
    }

    /**
     * Returns the bubble under the cursor, or null outside the viewport. It repeats drawMessages'
     * clamp and layout so hits line up with what is drawn.
     */
    private PhoneStateData.MessageEntry messageAt(double mouseX, double mouseY) {
        if (!inside(mouseX, mouseY, 16, MESSAGE_VIEW_TOP, 284, messageViewBottom())) return null;
        List<PhoneStateData.MessageEntry> messages = PhoneClientData.gramConversation(targetUuid);
        messageScrollPixels = Math.max(0, Math.min(messageScrollPixels, maxMessageScroll(messages)));
        int top = messageContentTop(messages);
        for (PhoneStateData.MessageEntry message : messages) {
            boolean mine = PhoneClientData.isSelfMessageUuid(message.fromUuid);
            int h = messageVisualHeight(message, mine);
            String type = PhoneClientData.baseMessageType(message.type);
            int width;
            int left;
            // Widths and left edges mirror drawMessage per type; changing a bubble's size there
            // means changing it here too.
            if ("PHOTO".equals(type)) { width = 148; left = mine ? 273 - width : 27; }
            else if ("VOICE".equals(type)) { width = 198; left = mine ? 75 : 27; }
            else if ("POST".equals(type)) { width = 202; left = mine ? 273 - width : 27; }
            else {
                String body = message.body == null ? "" : message.body;
                width = textBubbleWidth(message, ZPhoneSocialRenderUtil.wrap(body, 27, size(172), readableTextSize(8)));
                left = mine ? 273 - width : 27;
            }
            // The hit box uses the full height, including an own message's receipt line, and
            // ignores bubbles outside the viewport.
            if (top + h >= MESSAGE_VIEW_TOP && top <= messageViewBottom() && inside(mouseX, mouseY, left, top, left + width, top + h)) return message;
            top += h + 7;
        }
        return null;
    }

    private int messageVisualHeight(PhoneStateData.MessageEntry message, boolean mine) {
        String type = PhoneClientData.baseMessageType(message.type);
        int h;
        if ("PHOTO".equals(type)) h = 94 + PhoneChatExtras.captionHeight(message);
        else if ("VOICE".equals(type)) h = 48;
        else if ("POST".equals(type)) h = 116;
        else {
            List<String> lines = ZPhoneSocialRenderUtil.wrap(message.body == null ? "" : message.body, 27, size(172), readableTextSize(8));
            int count = Math.max(1, lines.size());
            h = 22 + count * 13 + (message.replyPreview == null || message.replyPreview.isBlank() ? 0 : 25);
        }
        return h + (mine ? 20 : 0);
    }

    private boolean tryOpenMessageAttachment(double mouseX, double mouseY) {
        PhoneStateData.MessageEntry message = messageAt(mouseX, mouseY);
        if (message == null) return false;
        // PhoneChatExtras gets the first chance to handle the message; only if it declines are
        // photos and posts handled here.
        if (PhoneChatExtras.open(message)) return true;
        String type = PhoneClientData.baseMessageType(message.type);
        if ("PHOTO".equals(type)) {
            // The viewer is given this screen, presumably to return to after closing.
            this.f_96541_.m_91152_(new ZPhonePhotoViewerScreen(message.body, this));
            return true;
        }
        if ("POST".equals(type)) {
            PhoneSharedPostData shared = PhoneSharedPostData.decode(message.body);
            // The post screen opens only if the post is in the local store, but the click is
            // consumed either way.
            if (shared != null && PhoneBlockGramStore.findPost(shared.postId()) != null) {
                this.f_96541_.m_91152_(new ZPhoneBlockGramPostScreen(shared.postId(), false, this));
            }
            return true;
        }
        return false;
    }

    private String trim(String value, int max) {
        // Newlines become spaces before measuring. Example: max 20 and 25 characters give the
        // first 19 plus an ellipsis; max 1 or less still keeps one character.
        String safe = value == null ? "" : value.replace('\n', ' ').trim();
        return safe.length() <= max ? safe : safe.substring(0, Math.max(1, max - 1)) + "…";
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Extras get clicks only when no overlay is open; the order of the checks below decides
        // which control wins where areas overlap.
        if (!galleryOpen && contextMessage == null && PhoneChatExtras.click(this, mouseX, mouseY, button, targetUuid, "GRAM")) return true;
        if (galleryOpen) {
            // The gallery is modal: clicks with other buttons and clicks outside its controls are
            // still consumed.
            if (button != 0) return true;
            List<Path> photos = PhoneGalleryStore.photos(this.f_96541_);
            for (int i = 0; i < Math.min(6, photos.size()); i++) {
                int col = i % 3, row = i / 3;
                int left = 33 + col * 78, top = 280 + row * 72;
                if (inside(mouseX, mouseY, left - 2, top - 2, left + 62, top + 62)) { selectedPhoto = photos.get(i); return true; }
            }
            if (inside(mouseX, mouseY, 32, 438, 268, 476) && selectedPhoto != null) {
                // The sheet closes only when the send reports success; on failure the selection
                // stays for another try.
                if (PhoneClientData.sendGramPhoto(targetUuid, selectedPhoto)) { galleryOpen = false; selectedPhoto = null; messageScrollPixels = 0; }
                return true;
            }
            // The Cancel hit area spans 90–210 by 483–530 around the label drawn at y 500.
            if (inside(mouseX, mouseY, 90, 483, 210, 530)) { galleryOpen = false; selectedPhoto = null; return true; }
            return true;
        }
        // Right-click opens the menu for the bubble under the cursor and drops input focus; on
        // empty space it closes any open menu.
        if (button == 1) {
            PhoneStateData.MessageEntry hit = messageAt(mouseX, mouseY);
            if (hit != null) { contextMessage = hit; setInputFocused(false); return true; }
            contextMessage = null; return true;
        }
        if (button != 0) return false;
        // An open menu consumes the next left click: Reply, Delete for own messages, or a click
        // anywhere else that closes it.
        if (contextMessage != null) {
            if (inside(mouseX, mouseY, 165, 398, 280, 442)) { replyTarget = contextMessage; contextMessage = null; inputFocused = true; return true; }
            if (PhoneClientData.isSelfMessageUuid(contextMessage.fromUuid) && inside(mouseX, mouseY, 165, 442, 280, 492)) {
                PhoneClientData.deleteMessage(contextMessage.id, true);
                // If the deleted message was being replied to, the reply target is dropped so no
                // reply points at it.
                if (replyTarget != null && replyTarget.id.equals(contextMessage.id)) replyTarget = null;
                contextMessage = null; return true;
            }
            contextMessage = null; return true;
        }
        if (handleSharedHomeClick(mouseX, mouseY, button)) return true;
        // When messaging is not allowed, clicks on the locked composer area only clear focus.
        if (!canSendMessages() && inside(mouseX, mouseY, 18, composerTop() - 28, 282, 558)) { inputFocused = false; return true; }
        if (handleDynamicIslandClick(mouseX, mouseY)) return true;
        // Typing is cleared before leaving so the other side does not keep seeing the indicator.
        if (inside(mouseX, mouseY, 18, 48, 48, 78)) { PhoneClientData.updateTyping(targetUuid, true, false); PhoneNavigationState.backOrHome(this.f_96541_); return true; }
        if (replyTarget != null && inside(mouseX, mouseY, 218, composerTop() - 26, 245, composerTop() - 4)) { replyTarget = null; return true; }
        // The plus button opens a separate picker screen over this one, not the in-screen gallery
        // sheet.
        if (inside(mouseX, mouseY, 18, 511, 51, 548)) { PhoneNavigationState.open(this.f_96541_, this, new PhonePhotoPickerScreen(targetUuid, true)); setInputFocused(false); return true; }
        // Called only for its effect on the composer layout before the hit test; the value is
        // discarded.
        composerTop();
        if (composer.contains(mouseX, mouseY)) {
            setInputFocused(true);
            composer.click(mouseX, mouseY, m_96638_());
            return true;
        }
        if (inside(mouseX, mouseY, 246, 511, 282, 548)) { sendText(); return true; }
        // Clicks on the composer strip that hit no control are consumed, so they neither unfocus
        // nor open attachments.
        if (inside(mouseX, mouseY, 18, 486, 282, 558)) return true;
        if (tryOpenMessageAttachment(mouseX, mouseY)) return true;
        // A click on empty space unfocuses the input, which also reports that typing stopped.
        setInputFocused(false);
        return true;
    }

    private void setInputFocused(boolean focused) {
        inputFocused = focused;
        // Only losing focus sends a typing update; gaining focus waits for the first keystroke.
        if (!focused) PhoneClientData.updateTyping(targetUuid, true, false);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Scrolling does nothing while an overlay is open, but the event is still consumed.
        if (galleryOpen || contextMessage != null) return true;
        // The composer handles scrolls over itself before the message list.
        if (composer.scroll(mouseX, mouseY, delta)) return true;

        if (inside(mouseX, mouseY, 16, MESSAGE_VIEW_TOP, 284, messageViewBottom()) && delta != 0.0D) {
            List<PhoneStateData.MessageEntry> messages = PhoneClientData.gramConversation(targetUuid);
            int max = maxMessageScroll(messages);
            // Each notch moves 54 units; a positive delta moves toward older messages.
            int step = 54;
            if (delta > 0.0D) {
                messageScrollPixels = Math.min(max, messageScrollPixels + step);
            } else {
                messageScrollPixels = Math.max(0, messageScrollPixels - step);
            }
            // Another scroll up while already at the oldest loaded position asks for older
            // messages for this thread.
            if (delta > 0.0D && messageScrollPixels >= max) PhoneMessageClient.older(targetUuid, "GRAM");
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (galleryOpen || contextMessage != null) return true;
        // Characters are accepted only while focused, allowed to message and passing the character
        // filter; the typing flag follows whether the draft is non-empty.
        if (inputFocused && canSendMessages() && SharedConstants.m_136188_(codePoint)) { composer.type(codePoint); PhoneClientData.updateTyping(targetUuid, true, !draft.isEmpty()); return true; }
        return super.m_5534_(codePoint, modifiers);
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        long now = System.currentTimeMillis();
        // Throttles sync requests to one per 1000 ms however often ticks run.
        if (now - lastSyncAt >= 1000L) { lastSyncAt = now; PhoneClientData.requestSync(); }
        PhoneClientData.markConversationRead(targetUuid, true);
        // The typing flag is re-sent each tick while there is unsent text, keeping it alive while
        // the user pauses.
        if (inputFocused && !draft.isEmpty()) PhoneClientData.updateTyping(targetUuid, true, true);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // With an overlay open, every key except 256 (GLFW Escape) is consumed.
        if ((galleryOpen || contextMessage != null) && keyCode != 256) return true;
        if (keyCode == 256) {
            // Escape closes the innermost layer first: menu, then gallery, and only then leaves
            // the thread.
            if (contextMessage != null) { contextMessage = null; return true; }
            if (galleryOpen) { galleryOpen = false; selectedPhoto = null; } else { PhoneClientData.updateTyping(targetUuid, true, false); PhoneNavigationState.backOrHome(this.f_96541_); }
            return true;
        }
        // The composer sees keys before the Enter check, so any key it consumes never reaches
        // sendText.
        if (inputFocused && canSendMessages() && composer.key(keyCode, modifiers)) { PhoneClientData.updateTyping(targetUuid, true, !draft.isEmpty()); return true; }
        // 257 and 335 are the GLFW Enter and keypad Enter keys.
        if (inputFocused && (keyCode == 257 || keyCode == 335)) { sendText(); return true; }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_7379_() { PhoneClientData.updateTyping(targetUuid, true, false); super.m_7379_(); }
}
