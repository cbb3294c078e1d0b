/*
 * Shows one Lumi post: author header, image, a like/comment/share/save row, caption, a scrollable
 * comment list and a comment composer, plus two overlays, a share picker of messageable contacts
 * and a delete confirmation for the viewer's own post. Every frame and every input event looks the
 * post up again by id in PhoneBlockGramStore, so a vanished post shows an "unavailable" message
 * and its overlays stop being drawn. Clicks, scrolls and keys are routed by the same flags in one
 * priority order: delete confirmation, then share picker, then the main view. Click hit boxes
 * repeat the coordinates of the drawing code, so a layout change must be made in both places.
 */
package com.syvatro.newphone.client.zphone.gui;

import com.syvatro.newphone.client.blockgram.PhoneBlockGramStore;
import com.syvatro.newphone.client.data.PhoneClientData;
import com.syvatro.newphone.client.data.PhoneSocialClientData;
import com.syvatro.newphone.client.gui.PhoneModernText;
import com.syvatro.newphone.client.gui.PhoneRoleBadgeRenderer;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.zphone.PhoneNavigationState;
import com.syvatro.newphone.client.zphone.ZPhoneClient;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.SharedConstants;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public final class ZPhoneBlockGramPostScreen extends AbstractZPhoneScreen {
    private final String postId;
    /**
     * Holds the typed comment text, capped at 280 characters by the character handler and shown
     * only as its last 35 characters.
     */
    private final StringBuilder commentDraft = new StringBuilder();
    /**
     * Contacts the post was sent to while this screen instance is open; it blocks a second send
     * and turns the button into "Sent", and is empty again for each new screen.
     */
    private final Set<String> sentTo = new LinkedHashSet<>();
    /**
     * Screen to go back to when leaving the post; when null, navigation falls back to the shared
     * back-or-home behavior.
     */
    private final Screen returnTarget;
    private boolean commentFocused;
    private boolean sharePicker;
    private boolean deleteConfirmation;
    /**
     * Pixel offset subtracted from the first comment row, kept between 0 and the limit computed in
     * the scroll handler.
     */
    private int commentScroll;
    /**
     * Index of the first contact row shown in the share picker, stepped by one per scroll notch.
     */
    private int shareScroll;

    public ZPhoneBlockGramPostScreen(String postId) { this(postId, false, null); }

    public ZPhoneBlockGramPostScreen(String postId, boolean openShare) {
        this(postId, openShare, null);
    }

    public ZPhoneBlockGramPostScreen(String postId, boolean openShare, Screen returnTarget) {
        super(Component.m_237113_(PhoneSettingsStore.text("Lumi Gönderisi", "Lumi Post")));
        // A null id becomes empty so lookups and comparisons on it never see null; an empty id
        // simply finds no post.
        this.postId = postId == null ? "" : postId;
        // Passing openShare as true opens the share picker on the first frame instead of the post
        // view.
        this.sharePicker = openShare;
        this.returnTarget = returnTarget;
        // Both client data sources are asked to sync so profiles, badges, photos and the self id
        // used below are current.
        PhoneSocialClientData.requestSync();
        PhoneClientData.requestSync();
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        drawFrame(g);
        drawWallpaper(g);
        drawRoundedRect(g, x(3), y(40), x(297), y(606), size(22), 0xFF050608);
        drawStatusBar(g);
        // The post is fetched fresh each frame, so likes, saves and deletions made elsewhere show
        // up without reopening the screen.
        PhoneBlockGramStore.PostEntry post = PhoneBlockGramStore.findPost(this.postId);
        // An overlay is drawn only while the post exists; if the post disappears the normal view
        // is drawn and the next click clears the stale flag.
        if (this.deleteConfirmation && post != null) {
            drawDeleteConfirmation(g);
            drawHomeIndicator(g);
            drawFrame(g);
            return;
        }
        if (this.sharePicker && post != null) {
            drawSharePicker(g, post);
            drawHomeIndicator(g);
            drawFrame(g);
            return;
        }
        drawBackButton(g);
        PhoneModernText.drawCenteredColoredFitted(g, PhoneSettingsStore.text("Gönderi", "Post"), x(150), y(58),
                size(14), size(190), 0xFFFFFFFF);
        g.m_280509_(x(17), y(86), x(283), y(87), 0x28FFFFFF);
        // The delete label is shown only to the post's author, matching the ownership check in the
        // click handler and in deleteOwnPost.
        if (post != null && post.authorUuid().equals(PhoneClientData.selfUuid())) {
            PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("Sil", "Delete"), x(263), y(61),
                    size(7), 0xFFFF5B6E);
        }
        if (post == null) {
            PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text(
                    "Gönderi kullanılamıyor", "Post unavailable"), x(150), y(270), size(12), 0xFFFFFFFF);
        } else {
            drawPost(g, post);
            drawComments(g, post);
            drawComposer(g);
        }
        drawHomeIndicator(g);
        drawFrame(g);
    }

    private void drawPost(GuiGraphics g, PhoneBlockGramStore.PostEntry post) {
        // The viewer's own avatar comes from the local profile photo path, while other authors use
        // the synced social photo.
        String avatar = post.authorUuid().equals(PhoneClientData.selfUuid())
                ? PhoneBlockGramStore.profilePhotoPath()
                : PhoneSocialClientData.blockGramPhoto(post.authorUuid());
        ZPhoneSocialRenderUtil.drawAvatar(g, this.f_96541_, post.authorUuid(), avatar, x(24), y(92), size(30));
        PhoneRoleBadgeRenderer.drawNameAndBadge(g, post.authorName(),
                PhoneSocialClientData.roleBadge(post.authorUuid()), x(62), y(94), size(10),
                0xFFFFFFFF);
        // The handle is the author name lowercased with spaces removed, so "Steve Miner" appears
        // as @steveminer.
        PhoneModernText.drawColored(g, "@" + post.authorName().toLowerCase(Locale.ROOT)
                .replace(" ", ""), x(62), y(114), size(7), 0xFF85888F);
        // A dark backdrop is filled under the image area first so an image that is still loading
        // or missing leaves a solid box.
        g.m_280509_(x(10), y(133), x(290), y(343), 0xFF111216);
        ZPhoneSocialRenderUtil.drawImage(g, this.f_96541_, post.imagePath(), x(10), y(133),
                size(280), size(210));
        PhoneModernText.drawColored(g, post.liked() ? "♥" : "♡", x(22), y(351), size(17),
                post.liked() ? 0xFFFF304F : 0xFFF0F2F5);
        PhoneModernText.drawColored(g, Integer.toString(post.likes()), x(46), y(356), size(8),
                0xFFCBD1D8);
        PhoneModernText.drawColored(g, "◇", x(88), y(351), size(17), 0xFFF0F2F5);
        // The number beside the comment icon comes from the store's comment count, not from the
        // size of the list drawn below.
        PhoneModernText.drawColored(g, Integer.toString(PhoneBlockGramStore.commentCount(post.id())),
                x(111), y(356), size(8), 0xFFCBD1D8);
        PhoneModernText.drawColored(g, "↗", x(151), y(352), size(15), 0xFFF0F2F5);
        PhoneModernText.drawColored(g, post.saved() ? "◆" : "◇", x(254), y(352), size(14), 0xFFF0F2F5);
        ZPhoneSocialRenderUtil.drawWrapped(g, post.caption(), x(22), y(379), size(8),
                0xFFE7EBEF, 48, 2, size(11));
        g.m_280509_(x(10), y(406), x(290), y(407), 0x33FFFFFF);
    }

    private void drawComments(GuiGraphics g, PhoneBlockGramStore.PostEntry post) {
        List<PhoneBlockGramStore.CommentEntry> comments = PhoneBlockGramStore.comments(post.id());
        // Rows start at 417 and move up by the scroll offset, spaced 48 apart to match the click
        // handler's loop.
        int top = 417 - this.commentScroll;
        // The comment area spans 411 to 501 and is closed by the matching call after the loop.
        g.m_280588_(x(18), y(411), x(282), y(501));
        if (comments.isEmpty()) {
            PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text(
                    "Henüz yorum yok", "No comments yet"), x(150), y(446), size(9), 0xFF828C99);
        }
        for (PhoneBlockGramStore.CommentEntry comment : comments) {
            // Rows wholly outside the area are skipped but still advance top; unscrolled, rows sit
            // at 417, 465 and 513, and the third is skipped because 513 is past 501.
            if (top + 43 >= 411 && top <= 501) {
                String avatar = PhoneSocialClientData.blockGramPhoto(comment.authorUuid());
                ZPhoneSocialRenderUtil.drawAvatar(g, this.f_96541_, comment.authorUuid(), avatar,
                        x(25), y(top + 4), size(24));
                PhoneRoleBadgeRenderer.drawNameAndBadge(g, comment.authorName(),
                        PhoneSocialClientData.roleBadge(comment.authorUuid()), x(57), y(top + 3),
                        size(8), 0xFFFFFFFF);
                ZPhoneSocialRenderUtil.drawWrapped(g, comment.body(), x(57), y(top + 18),
                        size(7), 0xFFB8C0CA, 37, 2, size(9));
                PhoneModernText.drawColored(g, comment.liked() ? "♥" : "♡", x(251), y(top + 10),
                        size(11), comment.liked() ? 0xFFFF304F : 0xFF8E98A5);
                // A like count appears only above zero, so an unliked comment shows just the empty
                // heart.
                if (comment.likes() > 0) {
                    PhoneModernText.drawColored(g, Integer.toString(comment.likes()), x(251), y(top + 29),
                            size(6), 0xFF7E8895);
                }
            }
            top += 48;
        }
        g.m_280618_();
    }

    private void drawComposer(GuiGraphics g) {
        drawRoundedRect(g, x(20), y(508), x(244), y(545), size(12), 0xFF1A1B1F);
        String shown = this.commentDraft.isEmpty() ? PhoneSettingsStore.text("Yorum ekle…", "Add a comment…") : this.commentDraft.toString();
        // Long drafts show their last 35 characters, so the text being typed stays visible.
        if (shown.length() > 35) shown = shown.substring(shown.length() - 35);
        PhoneModernText.drawColored(g, shown, x(32), y(520), size(8), this.commentDraft.isEmpty() ? 0xFF76818E : 0xFFFFFFFF);
        // The send circle turns blue only when the draft has non-whitespace text, the same test
        // sendComment applies before sending.
        fillCircle(g, x(263), y(526), size(17), this.commentDraft.toString().trim().isEmpty() ? 0xFF303136 : 0xFF168AFF);
        PhoneModernText.drawCenteredColored(g, "↑", x(263), y(516), size(14), 0xFFFFFFFF);
    }

    private void drawSharePicker(GuiGraphics g, PhoneBlockGramStore.PostEntry post) {
        drawOpaqueModalBackdrop(g, x(3), y(40), x(297), y(606), 0xFF07090E);
        drawRoundedRect(g, x(18), y(222), x(282), y(570), size(20), 0xFF11171F);
        PhoneModernText.drawColored(g, PhoneSettingsStore.text("Lumi DM ile paylaş", "Share in Lumi DM"), x(32), y(242), size(14), 0xFFFFFFFF);
        // This contact filter (a non-blank uuid other than the viewer's, and allowed to receive
        // Lumi messages) is repeated in the click and scroll handlers; all three must match or
        // rows and hit boxes drift apart.
        var contacts = PhoneSocialClientData.profiles().stream()
                .filter(profile -> profile.playerUuid != null && !profile.playerUuid.isBlank()
                        && !profile.playerUuid.equals(PhoneClientData.selfUuid()))
                .filter(profile -> PhoneSocialClientData.canMessageBlockGram(profile.playerUuid))
                .toList();
        int top = 276;
        // The start index is clamped to the last contact, so a scroll value left over from a
        // longer list still shows at least one row.
        int startIndex = Math.min(this.shareScroll, Math.max(0, contacts.size() - 1));
        // Up to four rows of 55 pixels are drawn, starting at 276, 331, 386 and 441.
        for (int i = startIndex; i < Math.min(startIndex + 4, contacts.size()); i++) {
            var contact = contacts.get(i);
            g.m_280509_(x(38), y(top + 47), x(271), y(top + 48), 0x28FFFFFF);
            ZPhoneSocialRenderUtil.drawAvatar(g, this.f_96541_, contact.playerUuid,
                    PhoneSocialClientData.blockGramPhoto(contact.playerUuid), x(38), y(top + 8), size(31));
            PhoneModernText.drawColored(g, contact.playerName, x(78), y(top + 10), size(9),
                    0xFFFFFFFF);
            // The button shows "Sent" only after a successful send in this screen instance.
            boolean sent = sentTo.contains(contact.playerUuid);
            drawRoundedRect(g, x(202), y(top + 11), x(260), y(top + 37), size(7),
                    sent ? 0xFF245B3B : 0xFF168AFF);
            PhoneModernText.drawCenteredColoredFitted(g, sent
                    ? PhoneSettingsStore.text("Gönderildi", "Sent")
                    : PhoneSettingsStore.text("Gönder", "Send"), x(231), y(top + 18), size(7), size(64), 0xFFFFFFFF);
            top += 55;
        }
        // With no eligible contacts the list is empty and only this hint and the close label
        // remain.
        if (contacts.isEmpty()) {
            PhoneModernText.drawCenteredColoredFitted(g, PhoneSettingsStore.text(
                    "Gönderi paylaşmak için önce birini takip et",
                    "Follow someone first to share posts"), x(150), y(356), size(9), size(236), 0xFF858F9B);
        }
        PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("Kapat", "Close"), x(150), y(540),
                size(8), 0xFF99A3AF);
    }

    private void drawDeleteConfirmation(GuiGraphics g) {
        drawOpaqueModalBackdrop(g, x(3), y(40), x(297), y(606), 0xFF07090E);
        drawRoundedRect(g, x(30), y(226), x(270), y(403), size(20), 0xFF121820);
        PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text(
                "Gönderiyi sil?", "Delete post?"), x(150), y(258), size(14), 0xFFFFFFFF);
        PhoneModernText.drawCenteredColoredFitted(g, PhoneSettingsStore.text(
                "Profilinden de kalıcı olarak kaldırılır.",
                "It will also be permanently removed from your profile."), x(150), y(291), size(7),
                size(190), 0xFF9EA8B3);
        // The two buttons span 48 to 143 and 157 to 252 across 333 to 371, the same boxes the
        // click handler tests.
        drawRoundedRect(g, x(48), y(333), x(143), y(371), size(12), 0xFF28313B);
        PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("Vazgeç", "Cancel"), x(95),
                y(345), size(8), 0xFFFFFFFF);
        drawRoundedRect(g, x(157), y(333), x(252), y(371), size(12), 0xFF8E2D3A);
        PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("Sil", "Delete"), x(204),
                y(345), size(8), 0xFFFFFFFF);
    }

    private void deleteOwnPost() {
        PhoneBlockGramStore.PostEntry post = PhoneBlockGramStore.findPost(this.postId);
        // Ownership is checked again here, so a delete can never run for another author's post
        // even if the flag was set.
        if (post == null || !post.authorUuid().equals(PhoneClientData.selfUuid())) return;
        // The post is removed from the local store before the server delete is sent, so screens
        // reached by navigation no longer list it.
        PhoneBlockGramStore.removePostLocally(this.postId);
        PhoneSocialClientData.deleteBlockGram(this.postId);
        this.deleteConfirmation = false;
        // The screen leaves right after deleting, because the post it shows no longer exists.
        returnFromPost();
    }

    private void sendComment() {
        String body = this.commentDraft.toString().trim();
        // A blank draft sends nothing and keeps focus, so the user can keep typing.
        if (body.isEmpty()) return;
        PhoneSocialClientData.addGramComment(this.postId, body);
        // The draft is cleared and focus dropped after sending; the new comment appears only once
        // the store's comment list includes it.
        this.commentDraft.setLength(0);
        this.commentFocused = false;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        PhoneBlockGramStore.PostEntry post = PhoneBlockGramStore.findPost(this.postId);
        // A confirmation left open for a post that has since vanished is closed here and the click
        // goes on to the normal handling.
        if (this.deleteConfirmation && post == null) this.deleteConfirmation = false;
        // While the confirmation is open every click is consumed; only a left click on Cancel or
        // Delete acts.
        if (this.deleteConfirmation) {
            if (button == 0) {
                if (inside(mouseX, mouseY, 48, 333, 143, 371)) this.deleteConfirmation = false;
                else if (inside(mouseX, mouseY, 157, 333, 252, 371)) deleteOwnPost();
            }
            return true;
        }
        if (this.sharePicker) {
            // The share picker consumes every click, but only left clicks act.
            if (button != 0) return true;
            if (post == null) {
                this.sharePicker = false;
                return true;
            }
            var contacts = PhoneSocialClientData.profiles().stream()
                    .filter(profile -> profile.playerUuid != null && !profile.playerUuid.isBlank()
                            && !profile.playerUuid.equals(PhoneClientData.selfUuid()))
                    .filter(profile -> PhoneSocialClientData.canMessageBlockGram(profile.playerUuid))
                    .toList();
            int top = 276;
            int startIndex = Math.min(this.shareScroll, Math.max(0, contacts.size() - 1));
            for (int i = startIndex; i < Math.min(startIndex + 4, contacts.size()); i++) {
                var contact = contacts.get(i);
                // The hit box (196 to 266, top+6 to top+42) is a little larger than the drawn
                // button (202 to 260, top+11 to top+37), so near misses still count.
                if (inside(mouseX, mouseY, 196, top + 6, 266, top + 42)) {
                    if (!sentTo.contains(contact.playerUuid)
                            && PhoneClientData.sendGramSharedPost(contact.playerUuid, post)) {
                        sentTo.add(contact.playerUuid);
                        PhoneSocialClientData.recordGramShare(post.id());
                    }
                    // A click on a row's button is consumed even when nothing is sent, so it can
                    // never also close the picker.
                    return true;
                }
                top += 55;
            }
            // The close area surrounds the "Close" label at y 540; clicks elsewhere in the picker
            // do nothing.
            if (inside(mouseX, mouseY, 90, 522, 210, 566)) this.sharePicker = false;
            return true;
        }
        // Shared home handling runs before the button check, so it sees every mouse button; other
        // non-left clicks fall through as unhandled.
        if (handleSharedHomeClick(mouseX, mouseY, button)) return true;
        if (button != 0) return false;
        if (handleDynamicIslandClick(mouseX, mouseY)) return true;
        if (inside(mouseX, mouseY, 18, 48, 48, 78)) {
            returnFromPost();
            return true;
        }
        if (post != null) {
            // The delete area is active only for the author, matching where the Delete label is
            // drawn.
            if (post.authorUuid().equals(PhoneClientData.selfUuid())
                    && inside(mouseX, mouseY, 240, 48, 286, 84)) {
                this.deleteConfirmation = true;
                this.commentFocused = false;
                return true;
            }
            if (inside(mouseX, mouseY, 18, 345, 75, 375)) {
                PhoneBlockGramStore.toggleLike(post.id(), PhoneClientData.selfUuid(),
                        PhoneClientData.selfName());
                return true;
            }
            if (inside(mouseX, mouseY, 78, 345, 137, 375)) {
                this.commentFocused = true;
                return true;
            }
            if (inside(mouseX, mouseY, 140, 345, 196, 375)) {
                this.sharePicker = true;
                this.commentFocused = false;
                return true;
            }
            if (inside(mouseX, mouseY, 236, 345, 282, 375)) {
                PhoneBlockGramStore.toggleSaved(post.id());
                return true;
            }
            // Comment hit rows use the same start of 417 minus the scroll and the same 48-pixel
            // step as drawComments, and only the heart column counts.
            int top = 417 - this.commentScroll;
            for (PhoneBlockGramStore.CommentEntry comment : PhoneBlockGramStore.comments(post.id())) {
                // Requiring the comment area as well keeps scrolled-off rows that overlap the post
                // or composer from taking clicks.
                if (inside(mouseX, mouseY, 18, 411, 282, 501)
                        && inside(mouseX, mouseY, 238, top, 279, top + 40)) {
                    PhoneSocialClientData.toggleGramCommentLike(comment.id());
                    return true;
                }
                top += 48;
            }
        }
        if (inside(mouseX, mouseY, 20, 508, 244, 545)) {
            this.commentFocused = true;
            return true;
        }
        if (inside(mouseX, mouseY, 245, 507, 282, 546)) {
            sendComment();
            return true;
        }
        if (isHomeIndicatorTap(mouseX, mouseY)) {
            ZPhoneClient.openHomeScreen();
            return true;
        }
        // Any other click drops composer focus and is still consumed.
        this.commentFocused = false;
        return true;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // The delete confirmation swallows scrolling only while its post exists, mirroring the
        // render check.
        if (this.deleteConfirmation && PhoneBlockGramStore.findPost(this.postId) != null) return true;
        if (this.sharePicker) {
            if (delta != 0.0) {
                int count = (int) PhoneSocialClientData.profiles().stream()
                        .filter(profile -> profile.playerUuid != null && !profile.playerUuid.isBlank()
                                && !profile.playerUuid.equals(PhoneClientData.selfUuid()))
                        .filter(profile -> PhoneSocialClientData.canMessageBlockGram(profile.playerUuid))
                        .count();
                // Scrolling stops once the last four contacts are visible: with six contacts the
                // limit is 2, showing contacts 2 to 5.
                int max = Math.max(0, count - 4);
                if (delta < 0.0) this.shareScroll = Math.min(max, this.shareScroll + 1);
                else this.shareScroll = Math.max(0, this.shareScroll - 1);
            }
            return true;
        }
        // Only scrolling over the comment area moves the comments; elsewhere the event goes to the
        // base screen.
        if (!this.sharePicker && inside(mouseX, mouseY, 18, 409, 282, 501) && delta != 0.0) {
            // The limit is the total row height minus 86; with five comments it is 5 * 48 - 86 =
            // 154, so 40-pixel steps stop at 154.
            int max = Math.max(0, PhoneBlockGramStore.comments(this.postId).size() * 48 - 86);
            if (delta < 0.0) this.commentScroll = Math.min(max, this.commentScroll + 40);
            else this.commentScroll = Math.max(0, this.commentScroll - 40);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        // Typing is swallowed while an overlay is open, so it never reaches the draft behind it.
        if (this.deleteConfirmation || this.sharePicker) return true;
        // Characters are added only when the composer is focused, the character passes the game's
        // allowed-character check and the draft is under 280.
        if (this.commentFocused && SharedConstants.m_136188_(codePoint)
                && this.commentDraft.length() < 280) {
            String s = Character.toString(codePoint);
            int remain = 280 - this.commentDraft.length();
            // The append takes at most the remaining room, so the draft never grows past 280
            // characters.
            this.commentDraft.append(s, 0, Math.min(remain, s.length()));
            return true;
        }
        return super.m_5534_(codePoint, modifiers);
    }

    private void returnFromPost() {
        if (this.returnTarget != null) PhoneNavigationState.returnTo(this.f_96541_, this.returnTarget);
        else PhoneNavigationState.backOrHome(this.f_96541_);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // While an overlay is open Escape closes only the top one, the delete confirmation first,
        // and every other key is consumed.
        if (this.deleteConfirmation || this.sharePicker) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                if (this.deleteConfirmation) this.deleteConfirmation = false;
                else this.sharePicker = false;
            }
            return true;
        }
        // Escape on the main view leaves the post the same way the back button does.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            returnFromPost();
            return true;
        }
        // Enter sends only when the composer has focus; otherwise the key goes to the base screen.
        if (this.commentFocused && keyCode == GLFW.GLFW_KEY_ENTER) {
            sendComment();
            return true;
        }
        if (this.commentFocused && keyCode == GLFW.GLFW_KEY_BACKSPACE) {
            // Backspace removes the last character and is consumed even when the draft is already
            // empty.
            if (!this.commentDraft.isEmpty()) this.commentDraft.deleteCharAt(this.commentDraft.length() - 1);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }
}
