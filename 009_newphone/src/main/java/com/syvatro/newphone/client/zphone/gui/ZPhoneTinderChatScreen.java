/*
 * Draws and drives a one-to-one chat with a single matched player: a header with avatar and name,
 * a bottom-anchored scrollable list of text and voice bubbles, a typing line, a composer, and two
 * overlays (a block/back menu and a delete menu for own messages). Each frame reads the
 * conversation from PhoneClientData, so messages sent or deleted here show up only after that
 * store updates. Input handlers change flags such as menuOpen, contextMessage and inputFocused,
 * and rendering reads them. The typing flag sent to PhoneClientData is raised by keystrokes and
 * lowered after 1500 ms idle, on send, on leaving, and when focus moves away.
 */
package com.syvatro.newphone.client.zphone.gui;

import com.syvatro.newphone.client.data.PhoneClientData;
import com.syvatro.newphone.client.data.PhoneMessageClient;
import com.syvatro.newphone.client.data.PhoneSocialClientData;
import com.syvatro.newphone.client.gui.PhoneModernText;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.sound.PhoneSoundManager;
import com.syvatro.newphone.client.zphone.PhoneNavigationState;
import com.syvatro.newphone.network.PhoneSocialStateData;
import com.syvatro.newphone.network.PhoneStateData;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;

import net.minecraft.SharedConstants;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class ZPhoneTinderChatScreen extends AbstractZPhoneScreen {

        /**
         * Returns the top y of the composer as computed by composer.layout, which sizes the box
         * for the current draft. Every layout value below depends on it, so a taller draft shrinks
         * the message area.
         */
        private int composerTop() {
                return this.composer.layout(this, 21, 551, 222, this.readableTextSize(8.0f));
        }

        /**
         * Leaves a 20-unit gap above the composer, where drawTypingIndicator writes its line at
         * messageViewBottom() + 4.
         */
        private int messageViewBottom() {
                return this.composerTop() - 20;
        }

        private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");
        private final String targetUuid;
        private final String targetName;
        /**
         * The same StringBuilder is passed to the composer, so the composer's edits and this
         * class's reads and resets (sendMessage's setLength(0), the isEmpty checks) act on one
         * buffer.
         */
        private final StringBuilder draft = new StringBuilder();
        private final PhoneChatComposer composer = new PhoneChatComposer(this.draft);
        private boolean inputFocused;
        private boolean menuOpen;
        /**
         * The own message whose delete menu is open, or null. When set, it blocks scrolling,
         * typing and the other click paths.
         */
        private PhoneStateData.MessageEntry contextMessage;
        /**
         * Distance the list is shifted down from its newest-at-bottom position; 0 shows the newest
         * message, and larger values reveal older ones. drawMessages clamps it to [0,
         * maxMessageScroll].
         */
        private int messageScrollPixels;
        private long lastSyncAt;
        private long lastTypedAt;
        private boolean typingSent;
        /**
         * The send animation has three phases: armed (body set, id blank), resolved (id set, body
         * cleared) once the sent message shows up in the conversation, and idle (both blank) after
         * 230 ms.
         */
        private String outgoingAnimationBody = "";
        private String outgoingAnimationPreviousId = "";
        private String outgoingAnimationId = "";
        private long outgoingAnimationStartedAt;

        public ZPhoneTinderChatScreen(String targetUuid, String targetName) {
                // A null name gives the title "Minder"; a blank name passes through to the title,
                // and only targetName falls back to the localized "Player" text.
                super(Component.m_237113_(targetName == null ? "Minder" : targetName));
                this.targetUuid = targetUuid == null ? "" : targetUuid;
                this.targetName = targetName == null || targetName.isBlank()
                                ? PhoneSettingsStore.text("Oyuncu", "Player")
                                : targetName;
                // Asks both client stores for fresh data so the profile photo, the match status
                // and the messages are current on the first frames.
                PhoneClientData.requestSync();
                PhoneSocialClientData.requestSync();
                PhoneClientData.markTinderConversationRead(this.targetUuid);
        }

        public boolean matchesTarget(String uuid) {
                return uuid != null && uuid.equals(this.targetUuid);
        }

        @Override
        public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
                // Drawing order sets the stacking: the content comes first, then the overlays,
                // then the frame on top. The extras from PhoneChatExtras are drawn only while no
                // menu is open, which matches the click handler, where they get clicks only in
                // that same state.
                this.m_280273_(g);
                // Marked read on every frame as well as every tick, so messages that arrive while
                // the screen is open never count as unread.
                PhoneClientData.markTinderConversationRead(this.targetUuid);
                this.drawWallpaper(g);
                this.drawRoundedRect(g, this.x(3.0F), this.y(40.0F), this.x(297.0F), this.y(606.0F),
                                this.size(22.0F), 0xF407090D);
                this.drawStatusBar(g);
                this.drawHeader(g);
                this.drawMessages(g);
                this.drawTypingIndicator(g);
                this.drawComposer(g);
                if (this.menuOpen) {
                        this.drawMenu(g);
                }
                if (this.contextMessage != null) {
                        this.drawContextMenu(g);
                }
                if (!this.menuOpen && this.contextMessage == null) {
                        PhoneChatExtras.draw(this, g, this.targetUuid);
                }
                this.drawHomeIndicator(g);
                this.drawFrame(g);
        }

        private void drawHeader(GuiGraphics g) {
                this.drawBackButton(g);
                PhoneSocialStateData.ProfileEntry profile = PhoneSocialClientData.profile(this.targetUuid);
                // Without a profile, an empty photo path is passed; drawAvatar then decides what
                // to draw using the target uuid.
                String photo = profile == null ? "" : PhoneSocialClientData.socialPath(profile.tinderPhotoRef);
                this.drawRoundedRect(g, this.x(122.0F), this.y(43.0F), this.x(178.0F), this.y(99.0F),
                                this.size(22.0F), 0xFFFF4E67);
                this.drawRoundedRect(g, this.x(126.0F), this.y(47.0F), this.x(174.0F), this.y(95.0F),
                                this.size(19.0F), 0xFF11161D);
                ZPhoneSocialRenderUtil.drawAvatar(g, this.f_96541_, this.targetUuid, photo,
                                this.x(128.0F), this.y(49.0F), this.size(44.0F));
                PhoneModernText.drawCenteredColoredFitted(g, this.targetName,
                                this.x(150.0F), this.y(98.0F), this.readableTextSize(10.0f), this.size(190.0F),
                                0xFFFFFFFF);
                PhoneModernText.drawCenteredColoredFitted(g,
                                PhoneSettingsStore.text("MINDER EŞLEŞMESİ", "MINDER MATCH"),
                                this.x(150.0F), this.y(114.0F), this.readableTextSize(6.0f), this.size(190.0F),
                                0xFFFF7183);
                // The "•••" button drawn here is hit-tested by the mouse handler at 248–286 by
                // 50–92.
                this.fillCircle(g, this.x(268.0F), this.y(72.0F), this.size(14.0F), 0xFF171D24);
                PhoneModernText.drawCenteredColored(g, "•••", this.x(268.0F), this.y(64.0F),
                                this.readableTextSize(8.0f), 0xFFE9EDF1);
                g.m_280509_(this.x(18.0F), this.y(126.0F), this.x(282.0F), this.y(127.0F), 0x24FFFFFF);
        }

        private void drawMessages(GuiGraphics g) {
                List<PhoneStateData.MessageEntry> messages = PhoneClientData
                                .tinderConversation(this.targetUuid);
                this.resolveOutgoingAnimation(messages);
                if (messages.isEmpty()) {
                        this.drawMatchIntro(g);
                        return;
                }
                // Clamped every frame because the list can shrink (deletions) or the viewport can
                // change (a taller composer) between frames. With an empty list this line is never
                // reached, since the intro returns first.
                this.messageScrollPixels = Math.max(0,
                                Math.min(this.messageScrollPixels, this.maxMessageScroll(messages)));
                int top = this.messageContentTop(messages);
                // The region runs from y 132 to messageViewBottom(), matching the visibility test
                // below and the hit test in messageAt. It is closed after the loop by the two
                // calls that follow it.
                g.m_280588_(this.x(16.0F), this.y(132.0F), this.x(284.0F),
                                this.y(this.messageViewBottom()));
                for (PhoneStateData.MessageEntry message : messages) {
                        boolean mine = PhoneClientData.isSelfMessageUuid(message.fromUuid);
                        int h = this.messageHeight(message);
                        // Skips bubbles entirely above or below the viewport. The top is still
                        // advanced for them, so later bubbles keep their positions.
                        if (top + h >= 132 && top <= this.messageViewBottom()) {
                                this.drawMessageWithSendAnimation(g, message, mine, top, h);
                        }
                        // The 8-unit gap between bubbles matches totalMessageHeight and messageAt;
                        // if one changes, the scroll range and hit tests drift apart from the
                        // drawing.
                        top += h + 8;
                }
                g.m_280262_();
                g.m_280618_();
        }

        private void drawMatchIntro(GuiGraphics g) {
                PhoneSocialStateData.ProfileEntry profile = PhoneSocialClientData.profile(this.targetUuid);
                String photo = profile == null ? "" : PhoneSocialClientData.socialPath(profile.tinderPhotoRef);
                this.fillCircle(g, this.x(150.0F), this.y(221.0F), this.size(50.0F), 0xFF1E252D);
                ZPhoneSocialRenderUtil.drawAvatar(g, this.f_96541_, this.targetUuid, photo,
                                this.x(105.0F), this.y(176.0F), this.size(90.0F));
                PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("EŞLEŞTİNİZ", "IT'S A MATCH"),
                                this.x(150.0F), this.y(286.0F), this.readableTextSize(12.0f), 0xFFFF5E73);
                PhoneModernText.drawCenteredColoredFitted(g,
                                PhoneSettingsStore.text("Sen ve ", "You and ") + this.targetName
                                                + PhoneSettingsStore.text(" birbirinizi beğendiniz.",
                                                                " liked each other."),
                                this.x(150.0F), this.y(313.0F), this.readableTextSize(7.0f),
                                this.size(244.0F), 0xFFD4D9DE);
                PhoneModernText.drawCenteredColoredFitted(g,
                                PhoneSettingsStore.text("İlk mesajı gönder ve sohbeti başlat.",
                                                "Send the first message and start chatting."),
                                this.x(150.0F), this.y(338.0F), this.readableTextSize(7.0f),
                                this.size(244.0F), 0xFF8E98A3);
        }

        /**
         * Voice entries have a fixed 70. Text entries get 42 plus 13 per wrapped line, with at
         * least one line; for example, 3 lines give 42 + 39 = 81. The last 20 units are the footer
         * under the bubble that holds the time and receipt.
         */
        private int messageHeight(PhoneStateData.MessageEntry message) {
                if (message != null && message.type.endsWith("VOICE")) {
                        return 70;
                }
                String body = message == null || message.body == null ? "" : message.body;
                List<String> lines = ZPhoneSocialRenderUtil.wrap(body, 29, this.size(181.0F),
                                this.readableTextSize(8.0f));
                int count = Math.max(1, lines.size());
                return 42 + count * 13;
        }

        private void drawMessage(GuiGraphics g, PhoneStateData.MessageEntry message, boolean mine, int top,
                        int height) {
                if (message.type.endsWith("VOICE")) {
                        // Voice bubbles are 198 wide. Own ones start at 76, so their right edge is
                        // 274, the same right edge that text bubbles align to.
                        int left = mine ? 76 : 26;
                        PhoneChatExtras.voiceBubble(this, g, message, left, top, left + 198);
                        if (mine) {
                                PhoneModernText.drawColoredFitted(g, PhoneMessageClient.status(message),
                                                this.x(left + 4), this.y(top + 49), this.size(5.0F),
                                                this.size(190.0F), 0xFFAEBBCD);
                        }
                        return;
                }
                String body = message.body == null ? "" : message.body;
                List<String> lines = ZPhoneSocialRenderUtil.wrap(body, 29, this.size(181.0F),
                                this.readableTextSize(8.0f));
                if (lines.isEmpty()) {
                        // An empty body still draws one blank line, so lines.get(0) exists and
                        // textBubbleWidth gets a non-empty list.
                        lines = List.of("");
                }
                int count = Math.max(1, lines.size());
                int width = this.textBubbleWidth(lines);
                // Own bubbles are right-aligned to x 274 and others left-aligned at 26. For
                // example, a width of 104 places an own bubble from 170 to 274.
                int left = mine ? 274 - width : 26;
                int right = left + width;
                int bg = mine ? 0xFFFF4E67 : 0xFF202730;
                this.drawRoundedRect(g, this.x(left), this.y(top), this.x(right),
                                this.y(top + height - 20), this.size(14.0F), bg);
                for (int i = 0; i < count; i++) {
                        PhoneModernText.drawColored(g, lines.get(i), this.x(left + 12),
                                        this.y(top + 9 + i * 13), this.readableTextSize(8.0f), 0xFFFFFFFF);
                }
                String time = formatTime(message.timestamp);
                if (mine) {
                        String receipt = time + "  " + PhoneMessageClient.status(message);
                        PhoneModernText.drawColored(g, receipt, this.x(left + 5),
                                        this.y(top + height - 18), this.readableTextSize(5.0f),
                                        message.read ? 0xFFFFA7B2 : 0xFF929CA7);
                } else {
                        PhoneModernText.drawColored(g, time, this.x(left + 5),
                                        this.y(top + height - 18), this.readableTextSize(5.0f), 0xFF77818D);
                }
        }

        /**
         * Sums each height plus its 8-unit gap, then takes off the gap after the last bubble. An
         * empty list gives max(0, -8) = 0.
         */
        private int totalMessageHeight(List<PhoneStateData.MessageEntry> messages) {
                int total = 0;
                for (PhoneStateData.MessageEntry message : messages) {
                        total += this.messageHeight(message) + 8;
                }
                return Math.max(0, total - 8);
        }

        /**
         * The amount by which content overflows the viewport (messageViewBottom() - 132). For
         * example, 500 units of content in a 300-unit viewport give 200; content that fits gives
         * 0.
         */
        private int maxMessageScroll(List<PhoneStateData.MessageEntry> messages) {
                return Math.max(0, this.totalMessageHeight(messages) - (this.messageViewBottom() - 132));
        }

        /**
         * Content that fits is pinned to the bottom of the viewport, so a short chat sits just
         * above the composer. Otherwise the scroll offset moves it down. With a 300-unit viewport
         * and 500 units of content, scrolling 200 puts the first message at bottom - 500 + 200 =
         * 132, the viewport top.
         */
        private int messageContentTop(List<PhoneStateData.MessageEntry> messages) {
                int total = this.totalMessageHeight(messages);
                int naturalTop = this.messageViewBottom() - total;
                if (total <= this.messageViewBottom() - 132) {
                        return naturalTop;
                }
                return naturalTop + this.messageScrollPixels;
        }

        private void drawTypingIndicator(GuiGraphics g) {
                if (!PhoneClientData.isTinderTyping(this.targetUuid)) {
                        return;
                }
                PhoneModernText.drawColoredFitted(g,
                                this.targetName
                                                + PhoneSettingsStore.text(" yazıyor…",
                                                                " is typing…"),
                                this.x(30.0F), this.y(this.messageViewBottom() + 4),
                                this.readableTextSize(6.0f), this.size(238.0F), 0xFFFF8A99);
        }

        /**
         * Composing, sending and typing need the target to still be a match and not blocked.
         * Reading, scrolling and the menus work either way.
         */
        private boolean canChat() {
                return PhoneSocialClientData.isTinderMatch(this.targetUuid)
                                && !PhoneClientData.isBlocked(this.targetUuid);
        }

        private void drawComposer(GuiGraphics g) {
                int top = this.composerTop();
                // In the inactive state the input is replaced by a notice and the send button is
                // not drawn. The click handler also stops at its own canChat check before reaching
                // the composer.
                if (!this.canChat()) {
                        this.drawRoundedRect(g, this.x(27.0F), this.y(top), this.x(273.0F), this.y(551.0F),
                                        this.size(15.0F), 0xFF1E252D);
                        PhoneModernText.drawCenteredColoredFitted(g,
                                        PhoneSettingsStore.text("Bu eşleşme artık aktif değil",
                                                        "This match is no longer active"),
                                        this.x(150.0F), this.y(top + 12), this.readableTextSize(7.0f),
                                        this.size(220.0F), 0xFF8E98A3);
                        return;
                }
                this.composer.render(g, this.inputFocused,
                                PhoneSettingsStore.text("Bir mesaj yaz…", "Write a message…"),
                                this.inputFocused ? 0xFF242C35 : 0xFF181E25);
                // The send circle turns accent-colored only when the trimmed draft is non-empty,
                // the same test sendMessage uses to decide whether to send.
                this.fillCircle(g, this.x(265.0F), this.y(530.0F), this.size(18.0F),
                                this.draft.toString().trim().isEmpty() ? 0xFF343C45 : 0xFFFF4E67);
                PhoneModernText.drawCenteredColored(g, "↑", this.x(265.0F), this.y(518.0F),
                                this.readableTextSize(16.0f), 0xFFFFFFFF);
        }

        private void drawMenu(GuiGraphics g) {
            this.beginOverlayLayer(g);
        // The panel spans y 93–174. Clicks split it at 135/136 into the block/unblock row and the
        // back-to-matches row.
        this.drawRoundedRect(g, this.x(143.0F), this.y(93.0F), this.x(280.0F),
                            this.y(174.0F), this.size(13.0F), 0xFF222831);
        this.finishOverlayBackground(g);
        // The label and its color follow the current block state, so after a toggle it updates
        // once PhoneClientData reflects the change.
        PhoneModernText.drawColoredFitted(g,
                                PhoneClientData.isBlocked(this.targetUuid)
                                                ? PhoneSettingsStore.text("Engeli kaldır", "Unblock")
                                                : PhoneSettingsStore.text("Engelle", "Block"),
                                this.x(160.0F), this.y(112.0F), this.readableTextSize(8.0f), this.size(104.0F),
                                PhoneClientData.isBlocked(this.targetUuid) ? 0xFF79D69B : 0xFFFF7180);
            PhoneModernText.drawColoredFitted(g,
                PhoneSettingsStore.text("Eşleşmelere dön", "Back to matches"),
                this.x(160.0F), this.y(147.0F), this.readableTextSize(7.0f), this.size(104.0F),
                0xFFE4E8EC);
        }

        private void drawContextMenu(GuiGraphics g) {
                boolean mine = PhoneClientData.isSelfMessageUuid(this.contextMessage.fromUuid);
                // Only own messages get a delete menu. The right-click handler sets contextMessage
                // only for those, and this check covers any other path.
                if (!mine) {
                        return;
                }
            this.beginOverlayLayer(g);
            // This rectangle is the same 164–280 by 405–454 area that the left-click handler tests
            // to delete the message.
            this.drawRoundedRect(g, this.x(164.0F), this.y(405.0F), this.x(280.0F),
                            this.y(454.0F), this.size(12.0F), 0xFF232931);
            this.finishOverlayBackground(g);
            PhoneModernText.drawColoredFitted(g, PhoneSettingsStore.text("Mesajı sil", "Delete message"),
                                this.x(181.0F), this.y(423.0F), this.readableTextSize(8.0f),
                                this.size(84.0F), 0xFFFF727F);
        }

        private void sendMessage() {
                if (!this.canChat()) {
                        return;
                }
                String body = this.draft.toString().trim();
                if (body.isEmpty()) {
                        return;
                }
                // Armed before the send call so the id recorded as previous is the last message
                // before the new one. Arming afterwards could record the new message itself and
                // stop the search before it finds it.
                this.armOutgoingAnimation(body, PhoneClientData.tinderConversation(this.targetUuid));
                PhoneClientData.sendTinderText(this.targetUuid, body);
                PhoneSoundManager.playMessageSend();
                this.draft.setLength(0);
                this.inputFocused = true;
                this.stopTyping();
                // Jumps back to the newest messages so the sent bubble is in view.
                this.messageScrollPixels = 0;
        }

        private void armOutgoingAnimation(String body, List<PhoneStateData.MessageEntry> current) {
                this.outgoingAnimationBody = body == null ? "" : body;
                // Records where the search in resolveOutgoingAnimation must stop. An empty
                // conversation leaves this blank, and then the whole list is searched.
                this.outgoingAnimationPreviousId = current == null || current.isEmpty() ? ""
                                : this.safeMessageId(current.get(current.size() - 1));
                this.outgoingAnimationId = "";
                this.outgoingAnimationStartedAt = 0L;
        }

        /**
         * Runs on every drawMessages call while armed. It walks from newest to oldest, stops at
         * the remembered previous id, and takes the first own message whose body equals the sent
         * text. If the message has not arrived yet, nothing changes and the search repeats next
         * frame. An older own message with the same body is not picked up, because it sits before
         * the boundary.
         */
        private void resolveOutgoingAnimation(List<PhoneStateData.MessageEntry> messages) {
                if (!this.outgoingAnimationId.isBlank()
                                || this.outgoingAnimationBody.isBlank()
                                || messages == null
                                || messages.isEmpty()) {
                        return;
                }
                for (int i = messages.size() - 1; i >= 0; i--) {
                        PhoneStateData.MessageEntry message = messages.get(i);
                        String id = this.safeMessageId(message);
                        if (!this.outgoingAnimationPreviousId.isBlank()
                                        && this.outgoingAnimationPreviousId.equals(id)) {
                                break;
                        }
                        if (PhoneClientData.isSelfMessageUuid(message.fromUuid)
                                        && this.outgoingAnimationBody.equals(message.body)) {
                                this.outgoingAnimationId = id;
                                this.outgoingAnimationStartedAt = System.currentTimeMillis();
                                this.outgoingAnimationBody = "";
                                this.outgoingAnimationPreviousId = "";
                                return;
                        }
                }
        }

        /**
         * For the resolved message this scales and lifts the bubble over 230 ms. progress =
         * elapsed / 230, eased = 1 - (1 - progress)^3, and the scale goes from 0.84 to 1. For
         * example, at 115 ms progress is 0.5, eased is 0.875, the scale is 0.98, and the drop is 8
         * × 0.125 = 1 unit.
         */
        private void drawMessageWithSendAnimation(GuiGraphics g, PhoneStateData.MessageEntry message, boolean mine,
                        int top, int height) {
                String id = this.safeMessageId(message);
                if (mine && !this.outgoingAnimationId.isBlank() && this.outgoingAnimationId.equals(id)) {
                        float progress = Math.min(1.0F,
                                        (System.currentTimeMillis() - this.outgoingAnimationStartedAt) / 230.0F);
                        float eased = 1.0F - (float) Math.pow(1.0F - progress, 3.0);
                        // Once finished, the id is cleared so later frames take the plain path and
                        // the animation never replays.
                        if (progress >= 1.0F) {
                                this.outgoingAnimationId = "";
                                this.drawMessage(g, message, mine, top, height);
                                return;
                        }
                        float bubbleScale = 0.84F + 0.16F * eased;
                        // The pivot is the bubble's right edge near its bottom, so the bubble
                        // grows out of the corner next to the send side.
                        int pivotX = this.x(274.0F);
                        int pivotY = this.y(top + Math.max(1, height - 9));
                        // The pose is pushed and then popped after drawing, so the transform
                        // applies only to this bubble.
                        g.m_280168_().m_85836_();
                        g.m_280168_().m_252880_(pivotX, pivotY + this.size((1.0F - eased) * 8.0F), 0.0F);
                        g.m_280168_().m_85841_(bubbleScale, bubbleScale, 1.0F);
                        g.m_280168_().m_252880_(-pivotX, -pivotY, 0.0F);
                        this.drawMessage(g, message, mine, top, height);
                        g.m_280168_().m_85849_();
                        return;
                }
                this.drawMessage(g, message, mine, top, height);
        }

        private String safeMessageId(PhoneStateData.MessageEntry message) {
                return message == null || message.id == null ? "" : message.id;
        }

        /**
         * Clears the remote typing state and the local flag together, so the tick timer does not
         * fire again for a typing state already cleared.
         */
        private void stopTyping() {
                PhoneClientData.updateTinderTyping(this.targetUuid, false);
                this.typingSent = false;
        }

        /**
         * Repeats the layout of drawMessages and drawMessage (content top, heights, 8-unit gaps,
         * widths, alignment) to find the bubble under the cursor. The 20-unit footer is excluded,
         * so clicking the time text hits nothing. Returns null outside the viewport.
         */
        private PhoneStateData.MessageEntry messageAt(double mouseX, double mouseY) {
                if (!this.inside(mouseX, mouseY, 16.0F, 132.0F, 284.0F, this.messageViewBottom())) {
                        return null;
                }
                List<PhoneStateData.MessageEntry> messages = PhoneClientData
                                .tinderConversation(this.targetUuid);
                int top = this.messageContentTop(messages);
                for (PhoneStateData.MessageEntry message : messages) {
                        int h = this.messageHeight(message);
                        boolean mine = PhoneClientData.isSelfMessageUuid(message.fromUuid);
                        String body = message.body == null ? "" : message.body;
                        List<String> lines = ZPhoneSocialRenderUtil.wrap(body, 29, this.size(181.0F),
                                        this.readableTextSize(8.0f));
                        if (lines.isEmpty()) {
                                lines = List.of("");
                        }
                        int width = message.type.endsWith("VOICE") ? 198 : this.textBubbleWidth(lines);
                        int left = mine ? 274 - width : 26;
                        if (this.inside(mouseX, mouseY, left, top, left + width, top + h - 20)) {
                                return message;
                        }
                        top += h + 8;
                }
                return null;
        }

        /**
         * Turns the widest line's pixel width into design units by dividing by the phone scale,
         * adds 24 for padding, and clamps the result to 76–205. For example, 120 px at scale 1.5
         * gives 80 + 24 = 104. An empty list would give 1, but callers always pass at least one
         * line.
         */
        private int textBubbleWidth(List<String> lines) {
                int widest = lines.stream()
                                .mapToInt(line -> PhoneModernText.width(line, this.readableTextSize(8.0f))).max()
                                .orElse(1);
                return Math.min(205, Math.max(76, (int) Math.ceil(widest / this.phone().scale()) + 24));
        }

        /**
         * Enlarges small design sizes more than large ones: at most 6 → ×1.18, at most 8 → ×1.10,
         * at most 10 → ×1.05, otherwise ×1. For example, if size(8) is 12, the result is
         * round(13.2) = 13. The result is never below 1.
         */
        private int readableTextSize(float designSize) {
                float factor = designSize <= 6.0f ? 1.18f
                                : designSize <= 8.0f ? 1.10f
                                                : designSize <= 10.0f ? 1.05f : 1.0f;
                return Math.max(1, Math.round(this.size(designSize) * factor));
        }

        @Override
        public boolean m_6375_(double mouseX, double mouseY, int button) {
                // Order of handling: chat extras, opening a tapped message, right-click, the
                // delete menu, the header menu, shared chrome, the back and menu buttons, then the
                // composer area. Earlier handlers take the click first.
                if (!this.menuOpen && this.contextMessage == null
                                && PhoneChatExtras.click(this, mouseX, mouseY, button, this.targetUuid, "TINDER")) {
                        return true;
                }
                if (button == 0 && !this.menuOpen && this.contextMessage == null
                                && PhoneChatExtras.open(this.messageAt(mouseX, mouseY))) {
                        return true;
                }
                // A right-click is always consumed. On an own message it opens the delete menu and
                // drops focus and typing. Anywhere else it closes any open delete menu. It does
                // nothing while the header menu is open.
                if (button == 1) {
                        if (this.menuOpen) {
                                return true;
                        }
                        PhoneStateData.MessageEntry hit = this.messageAt(mouseX, mouseY);
                        if (hit != null && PhoneClientData.isSelfMessageUuid(hit.fromUuid)) {
                                this.contextMessage = hit;
                                this.menuOpen = false;
                                this.inputFocused = false;
                                this.stopTyping();
                                return true;
                        }
                        this.contextMessage = null;
                        return true;
                }
                if (button != 0) {
                        return false;
                }
                // Any left-click closes the delete menu, and only a click inside its panel deletes
                // the message.
                if (this.contextMessage != null) {
                        if (this.inside(mouseX, mouseY, 164.0F, 405.0F, 280.0F, 454.0F)) {
                                PhoneClientData.deleteTinderMessage(this.contextMessage.id);
                        }
                        this.contextMessage = null;
                        return true;
                }
                if (this.menuOpen) {
                        if (this.inside(mouseX, mouseY, 143.0F, 93.0F, 280.0F, 135.0F)) {
                                if (PhoneClientData.isBlocked(this.targetUuid)) {
                                        PhoneSocialClientData.unblockSocialUser(this.targetUuid);
                                } else {
                                        PhoneSocialClientData.blockSocialUser(this.targetUuid);
                                }
                                this.menuOpen = false;
                                this.inputFocused = false;
                                this.stopTyping();
                                return true;
                        }
                        if (this.inside(mouseX, mouseY, 143.0F, 136.0F, 280.0F, 174.0F)) {
                                this.menuOpen = false;
                                PhoneNavigationState.replaceCurrent(this.f_96541_,
                                                new ZPhoneBrowserScreen(true));
                                return true;
                        }
                        // A left-click outside both rows just closes the menu.
                        this.menuOpen = false;
                        return true;
                }
                if (this.handleDynamicIslandClick(mouseX, mouseY)) {
                        return true;
                }
                if (this.handleSharedHomeClick(mouseX, mouseY, button)) {
                        return true;
                }
                if (this.inside(mouseX, mouseY, 18.0F, 48.0F, 50.0F, 82.0F)) {
                        this.stopTyping();
                        PhoneNavigationState.backOrHome(this.f_96541_);
                        return true;
                }
                if (this.inside(mouseX, mouseY, 248.0F, 50.0F, 286.0F, 92.0F)) {
                        this.menuOpen = true;
                        this.inputFocused = false;
                        this.stopTyping();
                        return true;
                }
                // Clicks reaching here are consumed even when chatting is disabled, so they never
                // reach the composer or send button.
                if (!this.canChat()) {
                        return true;
                }
                // The result is discarded; the call runs composer.layout so the contains test
                // below uses the bounds for the current draft.
                this.composerTop();
                if (this.composer.contains(mouseX, mouseY)) {
                        this.composer.click(mouseX, mouseY, this.m_96638_());
                        this.inputFocused = true;
                        return true;
                }
                if (this.inside(mouseX, mouseY, 245.0F, 509.0F, 286.0F, 553.0F)) {
                        this.sendMessage();
                        return true;
                }
                // A left-click in empty space removes focus and clears typing.
                this.inputFocused = false;
                this.stopTyping();
                return true;
        }

        @Override
        public boolean m_6050_(double mouseX, double mouseY, double delta) {
                // Scrolling is swallowed while a menu is open.
                if (this.menuOpen || this.contextMessage != null) {
                        return true;
                }
                if (this.composer.scroll(mouseX, mouseY, delta)) {
                        return true;
                }
                if (this.inside(mouseX, mouseY, 16.0F, 132.0F, 284.0F, this.messageViewBottom()) && delta != 0.0) {
                        List<PhoneStateData.MessageEntry> messages = PhoneClientData
                                        .tinderConversation(this.targetUuid);
                        int max = this.maxMessageScroll(messages);
                        // Each wheel notch moves 52 units. A positive delta reveals older
                        // messages, and reaching the maximum asks PhoneMessageClient for older
                        // ones under the "TINDER" channel. This can happen on every notch at the
                        // top until the list grows.
                        int step = 52;
                        if (delta > 0.0) {
                                this.messageScrollPixels = Math.min(max, this.messageScrollPixels + step);
                        } else {
                                this.messageScrollPixels = Math.max(0, this.messageScrollPixels - step);
                        }
                        if (delta > 0.0 && this.messageScrollPixels >= max) {
                                PhoneMessageClient.older(this.targetUuid, "TINDER");
                        }
                        return true;
                }
                return super.m_6050_(mouseX, mouseY, delta);
        }

        @Override
        public boolean m_5534_(char codePoint, int modifiers) {
                if (this.menuOpen || this.contextMessage != null) {
                        return true;
                }
                // Typing sends a "typing" update on every accepted character. Only lastTypedAt
                // feeds the idle timeout in the tick handler.
                if (this.inputFocused && this.canChat() && SharedConstants.m_136188_(codePoint)) {
                        this.composer.type(codePoint);
                        this.lastTypedAt = System.currentTimeMillis();
                        PhoneClientData.updateTinderTyping(this.targetUuid, true);
                        this.typingSent = true;
                        return true;
                }
                return super.m_5534_(codePoint, modifiers);
        }

        @Override
        public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
                // Key 256 closes the delete menu. Any other key is swallowed while it is open.
                if (this.contextMessage != null) {
                        if (keyCode == 256) {
                                this.contextMessage = null;
                        }
                        return true;
                }
                if (this.menuOpen) {
                        if (keyCode == 256) {
                                this.menuOpen = false;
                        }
                        return true;
                }
                // With no menu open, key 256 clears typing and leaves through
                // PhoneNavigationState.
                if (keyCode == 256) {
                        this.stopTyping();
                        PhoneNavigationState.backOrHome(this.f_96541_);
                        return true;
                }
                // The composer gets first refusal on editing keys. After an edit, typing is
                // reported only while the draft is non-empty, so deleting all text clears the
                // indicator at once.
                if (this.inputFocused && this.canChat() && this.composer.key(keyCode, modifiers)) {
                        this.lastTypedAt = System.currentTimeMillis();
                        this.typingSent = !this.draft.isEmpty();
                        PhoneClientData.updateTinderTyping(this.targetUuid, this.typingSent);
                        return true;
                }
                // Keys 257 and 335 send only when the composer did not consume them first.
                if (this.inputFocused && this.canChat() && (keyCode == 257 || keyCode == 335)) {
                        this.sendMessage();
                        return true;
                }
                return super.m_7933_(keyCode, scanCode, modifiers);
        }

        @Override
        public void m_86600_() {
                super.m_86600_();
                long now = System.currentTimeMillis();
                // Requests a sync at most once per second. lastSyncAt starts at 0, so the first
                // tick always requests one.
                if (now - this.lastSyncAt >= 1000L) {
                        this.lastSyncAt = now;
                        PhoneClientData.requestSync();
                }
                PhoneClientData.markTinderConversationRead(this.targetUuid);
                // Typing is cleared 1500 ms after the last accepted key, even when focus is still
                // on the input.
                if (this.typingSent && now - this.lastTypedAt > 1500L) {
                        this.stopTyping();
                }
        }

        @Override
        public void m_7379_() {
                // Both teardown paths clear the typing state so the other player does not keep
                // seeing it after this screen goes away.
                this.stopTyping();
                super.m_7379_();
        }

        @Override
        public void m_7861_() {
                this.stopTyping();
                super.m_7861_();
        }

        /**
         * A zero or negative timestamp gives an empty string. Other values are formatted as HH:mm
         * in the system zone, and a formatting failure also gives an empty string instead of
         * throwing during rendering.
         */
        private static String formatTime(long timestamp) {
                if (timestamp <= 0L) {
                        return "";
                }
                try {
                        return TIME.format(Instant.ofEpochMilli(timestamp).atZone(ZoneId.systemDefault()));
                } catch (RuntimeException ignored) {
                        return "";
                }
        }
}
