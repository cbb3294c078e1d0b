/*
 * Shows one block post by id with its comment list and a reply box, reading post and comments from
 * PhoneBlockPostStore on every draw, click and scroll instead of holding a copy. Drawing lays out
 * the post, then the comments below its action row, then the composer. The click and scroll
 * handlers recompute the same layout numbers to find targets: the action row sits at 331 with an
 * image and 223 without, and comments start 28 below it. The drawing code and the handlers must
 * change together. Screen state is the typed draft, input focus, the comment being replied to, and
 * a vertical scroll offset.
 */
package com.syvatro.newphone.client.zphone.gui;

import com.syvatro.newphone.client.blockpost.PhoneBlockPostStore;
import com.syvatro.newphone.client.data.PhoneClientData;
import com.syvatro.newphone.client.data.PhoneSocialClientData;
import com.syvatro.newphone.client.gui.PhoneModernText;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.zphone.PhoneNavigationState;
import com.syvatro.newphone.client.zphone.ZPhoneClient;

import java.util.List;

import net.minecraft.SharedConstants;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class ZPhoneBlockPostDetailScreen extends AbstractZPhoneScreen {
    private final String postId;
    /**
     * Reply text being typed; the character handler caps it at 280 characters and sendReply
     * empties it after a successful send.
     */
    private final StringBuilder draft = new StringBuilder();
    private boolean inputFocused;
    /**
     * Empty means the next send is a top-level comment; otherwise holds the id of the top-level
     * comment being answered, which also moves the composer from 510 to 518 and shows the cancel
     * banner.
     */
    private String replyToCommentId = "";
    private String replyToName = "";
    /**
     * Units subtracted from every comment's top; the wheel handler keeps it between 0 and the list
     * overflow.
     */
    private int scroll;

    public ZPhoneBlockPostDetailScreen(String postId) {
        super(Component.m_237113_(PhoneSettingsStore.text("Gönderi", "Post")));
        // A null id becomes empty so later lookups and string work never receive null; a sync is
        // requested on construction so the social data can be refreshed while the screen is open.
        this.postId = postId == null ? "" : postId;
        PhoneSocialClientData.requestSync();
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Layers are painted back to front, and the frame is painted again at the end so it sits
        // above all content.
        this.m_280273_(g);
        this.drawFrame(g);
        this.drawWallpaper(g);
        this.drawRoundedRect(g, this.x(3.0F), this.y(40.0F), this.x(297.0F), this.y(606.0F), this.size(22.0F), -217773811);
        this.drawStatusBar(g);
        this.drawBackButton(g);
        PhoneModernText.drawCenteredColoredFitted(g, PhoneSettingsStore.text("Gönderi", "Post"), this.x(150.0F), this.y(58.0F), this.size(14.0F), this.size(190.0F), -1);
        // The post is looked up on each draw, so once the store no longer finds it the screen
        // switches to the unavailable message with no extra handling.
        PhoneBlockPostStore.PostEntry post = PhoneBlockPostStore.find(this.postId);
        if (post == null) {
            PhoneModernText.drawCenteredColoredFitted(g, PhoneSettingsStore.text("Gönderi kullanılamıyor", "Post unavailable"), this.x(150.0F), this.y(270.0F), this.size(11.0F), this.size(236.0F), -1);
        } else {
            int commentsTop = this.drawPost(g, post);
            this.drawComments(g, post, commentsTop);
            this.drawComposer(g);
        }
        this.drawHomeIndicator(g);
        this.drawFrame(g);
    }

    /**
     * Returns the y where comments begin, which is the action row top plus 28: 331+28=359 with an
     * image, 223+28=251 without. The local player's own posts take their avatar from the profile
     * path, and everyone else's from the social avatar cache.
     */
    private int drawPost(GuiGraphics g, PhoneBlockPostStore.PostEntry post) {
        String avatar = post.authorUuid().equals(PhoneClientData.selfUuid()) ? PhoneBlockPostStore.profileAvatarPath() : PhoneSocialClientData.blockPostAvatar(post.authorUuid());
        ZPhoneSocialRenderUtil.drawAvatar(g, this.f_96541_, post.authorUuid(), avatar, this.x(24.0F), this.y(92.0F), this.size(34.0F));
        PhoneModernText.drawColored(g, post.authorName(), this.x(66.0F), this.y(94.0F), this.size(10.0F), -1);
        PhoneModernText.drawColored(g, post.handle(), this.x(66.0F), this.y(115.0F), this.size(7.0F), -8418922);
        ZPhoneSocialRenderUtil.drawWrapped(g, post.body(), this.x(25.0F), this.y(142.0F), this.size(9.0F), -986379, 45, 5, this.size(12.0F));
        // The image box runs from 202 to 318, so it is 116 units tall, matching the height passed
        // to drawImage.
        int imageTop = 202;
        int actionTop;
        if (post.imagePath() != null && !post.imagePath().isBlank()) {
            this.drawRoundedRect(g, this.x(22.0F), this.y(imageTop), this.x(278.0F), this.y(318.0F), this.size(13.0F), -15327705);
            ZPhoneSocialRenderUtil.drawImage(g, this.f_96541_, post.imagePath(), this.x(22.0F), this.y(imageTop), this.size(256.0F), this.size(116.0F));
            actionTop = 331;
        } else {
            actionTop = 223;
        }
        // Thin divider drawn 8 units above the action row.
        g.m_280509_(this.x(20.0F), this.y(actionTop - 8), this.x(280.0F), this.y(actionTop - 7), 872415231);
        PhoneModernText.drawColored(g, "◇ " + PhoneBlockPostStore.commentCount(post.id()), this.x(28.0F), this.y(actionTop), this.size(8.0F), -7694684);
        PhoneModernText.drawColored(g, "↻ " + post.reposts(), this.x(91.0F), this.y(actionTop), this.size(8.0F), post.reposted() ? -13511539 : -7694684);
        PhoneModernText.drawColored(g, (post.liked() ? "♥ " : "♡ ") + post.likes(), this.x(153.0F), this.y(actionTop), this.size(8.0F), post.liked() ? -45710 : -7694684);
        PhoneModernText.drawColored(g, post.bookmarked() ? "◆" : "◇", this.x(252.0F), this.y(actionTop - 1), this.size(10.0F), post.bookmarked() ? -11174 : -7694684);
        return actionTop + 28;
    }

    /**
     * Each comment takes a 56-unit slot (a 50-unit card plus a 6-unit gap) in store order. Replies
     * are indented 22, get a different fill and wrap at 30 characters instead of 34, and never
     * show the Reply label.
     */
    private void drawComments(GuiGraphics g, PhoneBlockPostStore.PostEntry post, int commentsTop) {
        List<PhoneBlockPostStore.CommentEntry> comments = PhoneBlockPostStore.comments(post.id());
        int top = commentsTop - this.scroll;
        // Clips to the list area from 2 above commentsTop down to 498. The call after the loop
        // must close it, or later drawing stays clipped.
        g.m_280588_(this.x(18.0F), this.y(commentsTop - 2), this.x(282.0F), this.y(498.0F));
        for (PhoneBlockPostStore.CommentEntry comment : comments) {
            int indent = comment.parentCommentId() == null || comment.parentCommentId().isBlank() ? 0 : 22;
            // Slots wholly outside the clip are skipped but still advance top, so slot positions
            // match the click handler's loop. With no image and scroll 0, the third comment's top
            // is 251+112=363.
            if (top + 54 >= commentsTop - 2 && top <= 498) {
                this.drawRoundedRect(g, this.x(20 + indent), this.y(top), this.x(280.0F), this.y(top + 50), this.size(12.0F), comment.parentCommentId() == null || comment.parentCommentId().isBlank() ? -15722721 : -15920101);
                String avatar = PhoneSocialClientData.blockPostAvatar(comment.authorUuid());
                ZPhoneSocialRenderUtil.drawAvatar(g, this.f_96541_, comment.authorUuid(), avatar, this.x(28 + indent), this.y(top + 8), this.size(26.0F));
                PhoneModernText.drawColored(g, comment.authorName(), this.x(62 + indent), this.y(top + 7), this.size(8.0F), -1);
                ZPhoneSocialRenderUtil.drawWrapped(g, comment.body(), this.x(62 + indent), this.y(top + 22), this.size(7.0F), -4734774, indent == 0 ? 34 : 30, 2, this.size(9.0F));
                PhoneModernText.drawColored(g, comment.liked() ? "♥" : "♡", this.x(251.0F), this.y(top + 8), this.size(10.0F), comment.liked() ? -45710 : -8089443);
                if (comment.parentCommentId() == null || comment.parentCommentId().isBlank()) {
                    PhoneModernText.drawColored(g, PhoneSettingsStore.text("Yanıtla", "Reply"), this.x(211.0F), this.y(top + 32), this.size(6.0F), -9259265);
                }
            }
            top += 56;
        }
        if (comments.isEmpty()) {
            // The empty-list hint sits 45 below the list top but never lower than 450, so it stays
            // above the composer.
            PhoneModernText.drawCenteredColoredFitted(g, PhoneSettingsStore.text("İlk yanıtı sen ver", "Be the first to reply"), this.x(150.0F), this.y(Math.min(450, commentsTop + 45)), this.size(8.0F), this.size(238.0F), -8418665);
        }
        g.m_280618_();
    }

    /**
     * The reply banner occupies 493 to 514, so the input box and send button move down from 510 to
     * 518 while a reply target is set.
     */
    private void drawComposer(GuiGraphics g) {
        if (!this.replyToCommentId.isBlank()) {
            this.drawRoundedRect(g, this.x(25.0F), this.y(493.0F), this.x(274.0F), this.y(514.0F), this.size(9.0F), -15457484);
            PhoneModernText.drawColoredFitted(g, PhoneSettingsStore.text("Yanıtlanan: ", "Replying to ") + this.replyToName, this.x(36.0F), this.y(499.0F), this.size(6.0F), this.size(204.0F), -8404737);
            PhoneModernText.drawColored(g, "×", this.x(257.0F), this.y(496.0F), this.size(10.0F), -4537653);
        }

        int top = this.replyToCommentId.isBlank() ? 510 : 518;
        this.drawRoundedRect(g, this.x(20.0F), this.y(top), this.x(244.0F), this.y(top + 36), this.size(14.0F), -15196118);
        // With an empty draft, the hint text depends on whether a reply target is set; otherwise
        // the draft itself is shown.
        String shown = this.draft.isEmpty() ? this.replyToCommentId.isBlank()
                ? PhoneSettingsStore.text("Yanıtını gönder", "Post your reply")
                : PhoneSettingsStore.text("Bir yanıt yaz", "Write a reply") : this.draft.toString();
        // Only the last 34 characters are shown, so the end being typed stays visible; a
        // 40-character draft shows characters 6 to 39.
        if (shown.length() > 34) {
            shown = shown.substring(shown.length() - 34);
        }
        PhoneModernText.drawColored(g, shown, this.x(32.0F), this.y(top + 11), this.size(8.0F), this.draft.isEmpty() ? -9076338 : -1);
        // The send button color follows the trimmed draft, the same emptiness test sendReply uses.
        this.fillCircle(g, this.x(263.0F), this.y(top + 18), this.size(17.0F), this.draft.toString().trim().isEmpty() ? -13353914 : -16087809);
        PhoneModernText.drawCenteredColored(g, "↑", this.x(263.0F), this.y(top + 8), this.size(14.0F), -1);
    }

    /**
     * Whitespace-only drafts are ignored and leave all state untouched. Otherwise the trimmed text
     * is posted as a comment or as a reply to the target, and then the draft, focus and reply
     * target are all cleared.
     */
    private void sendReply() {
        String body = this.draft.toString().trim();
        if (body.isEmpty()) return;
        if (this.replyToCommentId.isBlank()) {
            PhoneBlockPostStore.addComment(postId, PhoneClientData.selfUuid(), PhoneClientData.selfName(), body);
        } else {
            PhoneBlockPostStore.addReply(postId, this.replyToCommentId, PhoneClientData.selfUuid(), PhoneClientData.selfName(), body);
        }
        this.draft.setLength(0);
        this.inputFocused = false;
        this.replyToCommentId = "";
        this.replyToName = "";
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (this.handleSharedHomeClick(mouseX, mouseY, button)) return true;
        if (button != 0) return false;
        if (this.handleDynamicIslandClick(mouseX, mouseY)) return true;
        if (this.inside(mouseX, mouseY, 18.0F, 48.0F, 48.0F, 78.0F)) {
            PhoneNavigationState.backOrHome(this.f_96541_);
            return true;
        }
        PhoneBlockPostStore.PostEntry post = PhoneBlockPostStore.find(this.postId);
        if (post == null) return true;
        // Must match the action row position used in drawPost, or the repost, like and bookmark
        // hit areas drift from their icons.
        int actionTop = post.imagePath() != null && !post.imagePath().isBlank() ? 331 : 223;
        if (this.inside(mouseX, mouseY, 80.0F, actionTop - 6, 142.0F, actionTop + 25)) {
            PhoneBlockPostStore.toggleRepost(post.id());
            return true;
        }
        if (this.inside(mouseX, mouseY, 145.0F, actionTop - 6, 221.0F, actionTop + 25)) {
            PhoneBlockPostStore.toggleLike(post.id());
            return true;
        }
        if (this.inside(mouseX, mouseY, 232.0F, actionTop - 6, 280.0F, actionTop + 25)) {
            PhoneBlockPostStore.toggleBookmark(post.id());
            return true;
        }
        int commentsTop = actionTop + 28;
        // Starts from the same top and 56-unit step as drawComments. The like target covers the
        // upper 27 units of the card's right side, and the Reply target covers its lower part.
        int top = commentsTop - this.scroll;
        // Comments are clipped to the list area, so only clicks inside it can reach one
        boolean inList = this.inside(mouseX, mouseY, 18.0F, commentsTop - 2, 282.0F, 498.0F);
        for (PhoneBlockPostStore.CommentEntry comment : PhoneBlockPostStore.comments(post.id())) {
            if (inList && this.inside(mouseX, mouseY, 235.0F, top, 280.0F, top + 27)) {
                PhoneBlockPostStore.toggleCommentLike(comment.id());
                return true;
            }
            // Only top-level comments can become reply targets, so replies are never nested more
            // than one level.
            if (inList && (comment.parentCommentId() == null || comment.parentCommentId().isBlank())
                    && this.inside(mouseX, mouseY, 196.0F, top + 25, 245.0F, top + 51)) {
                this.replyToCommentId = comment.id();
                this.replyToName = comment.authorName();
                this.inputFocused = true;
                return true;
            }
            top += 56;
        }
        // The cancel target covers the × on the banner and is checked before the composer, whose
        // position depends on the target being cleared here.
        if (!this.replyToCommentId.isBlank() && this.inside(mouseX, mouseY, 245.0F, 490.0F, 277.0F, 516.0F)) {
            this.replyToCommentId = "";
            this.replyToName = "";
            return true;
        }
        // Read after a possible cancel, so it matches the composer's position on the next draw.
        int composerTop = this.replyToCommentId.isBlank() ? 510 : 518;
        if (this.inside(mouseX, mouseY, 20.0F, composerTop, 244.0F, composerTop + 36)) {
            this.inputFocused = true;
            return true;
        }
        if (this.inside(mouseX, mouseY, 245.0F, composerTop, 282.0F, composerTop + 37)) {
            this.sendReply();
            return true;
        }
        if (this.isHomeIndicatorTap(mouseX, mouseY)) {
            ZPhoneClient.openHomeScreen();
            return true;
        }
        this.inputFocused = false;
        return true;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        PhoneBlockPostStore.PostEntry post = PhoneBlockPostStore.find(this.postId);
        if (post != null && delta != 0.0D) {
            int actionTop = post.imagePath() != null && !post.imagePath().isBlank() ? 331 : 223;
            int available = 498 - (actionTop + 26);
            int max = Math.max(0, PhoneBlockPostStore.comments(this.postId).size() * 56 - available);
            if (delta < 0.0D) {
                this.scroll = Math.min(max, this.scroll + 45);
            } else {
                this.scroll = Math.max(0, this.scroll - 45);
            }
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        // Typing only goes into the draft while the input is focused and the draft is below 280;
        // the append length is also bounded by the space left.
        if (this.inputFocused && SharedConstants.m_136188_(codePoint) && this.draft.length() < 280) {
            String s = Character.toString(codePoint);
            this.draft.append(s, 0, Math.min(s.length(), 280 - this.draft.length()));
            return true;
        }
        return super.m_5534_(codePoint, modifiers);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // This key code leaves the screen whether or not the input is focused.
        if (keyCode == 256) {
            PhoneNavigationState.backOrHome(this.f_96541_);
            return true;
        }
        // While the input is focused, these two key codes send the draft and delete its last
        // character. Both are consumed even when the draft is empty.
        if (this.inputFocused && keyCode == 257) {
            this.sendReply();
            return true;
        }
        if (this.inputFocused && keyCode == 259) {
            if (!this.draft.isEmpty()) this.draft.deleteCharAt(this.draft.length() - 1);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }
}
