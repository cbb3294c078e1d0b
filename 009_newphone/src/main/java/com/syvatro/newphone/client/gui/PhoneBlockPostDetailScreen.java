/*
 * Shows one BlockPost post with its threaded replies inside the phone shell, and lets the user
 * like, repost and bookmark, open author profiles, and write comments or replies. Each frame looks
 * the post up by id in PhoneBlockPostStore, draws it, then lays out a scrollable reply list and
 * the composer. While drawing it records the geometry that the next click, drag or wheel event
 * reads: the action row top, the viewport bounds, the scrollbar thumb and a hit box per comment.
 * All layout numbers are in the phone's texture space and pass through screenX, screenY and
 * screenSize before drawing or hit testing. Actions go straight to the store; the screen itself
 * keeps only the draft, focus, reply target, scroll position and a timed status message.
 */
package com.syvatro.newphone.client.gui;

import com.syvatro.newphone.client.blockpost.PhoneBlockPostStore;
import com.syvatro.newphone.client.data.PhoneClientData;
import com.syvatro.newphone.client.data.PhonePhotoStore;
import com.syvatro.newphone.client.data.PhoneSocialClientData;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.zphone.PhoneNavigationState;
import com.syvatro.newphone.client.zphone.gui.AbstractZPhoneLegacyAppScreen;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.SharedConstants;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class PhoneBlockPostDetailScreen extends AbstractZPhoneLegacyAppScreen {
    private final String postId;
    /**
     * Holds the text typed into the composer. The typing handler caps it at 280 chars, and it is
     * cleared after publishing.
     */
    private final StringBuilder commentDraft = new StringBuilder();
    /**
     * Rebuilt on every draw of the reply list, so clicks are tested against the boxes of the most
     * recent frame only.
     */
    private final List<CommentHitBox> commentHitBoxes = new ArrayList<>();
    private boolean commentFocused;
    /**
     * Texture units scrolled from the top of the reply list; clamped to 0..commentsMaxOffset each
     * time the list is drawn.
     */
    private int commentScrollOffset;
    /**
     * The viewport bounds, max offset and thumb bounds are written during drawing and read by the
     * mouse handlers; all are texture units, not screen units.
     */
    private int commentsViewportTop;
    private int commentsViewportBottom;
    private int commentsMaxOffset;
    private int commentsThumbTop;
    private int commentsThumbBottom;
    private boolean draggingCommentsScrollbar;
    /**
     * Distance in texture units from the thumb top to the point where it was grabbed, so a drag
     * keeps that point under the cursor instead of jumping.
     */
    private int commentsScrollbarGrabOffset;
    /**
     * Saved while drawing because the row's position depends on how many body lines there are and
     * whether an image is shown.
     */
    private int postActionsTop;
    /**
     * Blank means the next publish adds a top-level comment; otherwise it holds the id of the
     * comment being answered.
     */
    private String replyingToCommentId = "";
    private String replyingToName = "";
    private String statusText = "";
    /**
     * Wall-clock millisecond after which the status toast is no longer drawn.
     */
    private long statusUntil;

    /**
     * Starts with the composer focused, so typing goes straight into the draft. Both client data
     * stores are asked to sync so that names, badges and avatars are current.
     */
    public PhoneBlockPostDetailScreen(String postId) {
        super(Component.m_237113_("BlockPost"));
        this.postId = postId;
        this.commentFocused = true;
        PhoneClientData.requestSync();
        PhoneSocialClientData.requestSync();
    }

    /**
     * Draws back to front: shell, black content area, header, post, replies, composer, then the
     * status toast on top of the replies.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        drawLegacyAppShell(graphics);
        graphics.m_280509_(screenX(104), screenY(136), screenX(796), screenY(1490), 0xff000000);
        drawHeader(graphics);

        // The post is looked up again every frame, so store toggles and synced changes show
        // without rebuilding the screen.
        PhoneBlockPostStore.PostEntry post = PhoneBlockPostStore.find(postId);
        // Without a matching post only a centered message is drawn, and none of the reply or
        // composer layout runs.
        if (post == null) {
            PhoneModernText.drawCenteredColored(graphics, PhoneSettingsStore.text("Gönderi bulunamadı", "Post not found"), screenX(450), screenY(520), screenSize(28), 0xff8093a8);
            finishLegacyAppShell(graphics);
            return;
        }

        int postBottom = drawPostDetail(graphics, post);
        // Replies start 12 units below the post's divider. Their bottom is fixed at 1234, just
        // above the composer at 1242, so a taller post leaves less room for the list.
        int commentsTop = postBottom + 12;
        int commentsBottom = 1234;
        drawComments(graphics, commentsTop, commentsBottom);
        drawCommentComposer(graphics, mouseX, mouseY);
        drawStatus(graphics);
        finishLegacyAppShell(graphics);
    }

    /**
     * Draws the glyphs only. The back click area is tested in the click handler against 122..190
     * by 154..236.
     */
    private void drawHeader(GuiGraphics graphics) {
        graphics.m_280509_(screenX(104), screenY(136), screenX(796), screenY(236), 0xff000000);
        PhoneModernText.drawColored(graphics, "‹", screenX(132), screenY(166), screenSize(38), 0xfff2f2f2);
        PhoneModernText.draw(graphics, PhoneSettingsStore.text("Gönderi", "Post"), screenX(198), screenY(174), screenSize(30));
        PhoneModernText.drawColored(graphics, "X", screenX(744), screenY(174), screenSize(24), 0xfff2f2f2);
        graphics.m_280509_(screenX(104), screenY(234), screenX(796), screenY(236), 0xff2f3336);
    }

    /**
     * Lays the post out from y=248 down and returns the y just below the divider under the action
     * row, which the caller uses as the top of the replies. The body wraps to 520 units at size
     * 23, with 31 units per line. An image adds 202 units: an 8-unit gap, 184 of image and 10 of
     * spacing.
     */
    private int drawPostDetail(GuiGraphics graphics, PhoneBlockPostStore.PostEntry post) {
        int x = 116;
        int y = 248;
        int width = 654;
        int contentTextSize = 23;
        List<String> allLines = wrapToWidth(post.body(), 520, contentTextSize);
        int lines = allLines.size();
        drawAuthorAvatar(graphics, post.authorUuid(), post.authorName(), x + 20, y + 18, 68);
        PhoneRoleBadgeRenderer.drawNameAndBadge(graphics, post.authorName(), PhoneSocialClientData.roleBadge(post.authorUuid()), screenX(220), screenY(y + 14), screenSize(25), 0xfff4f4f4);
        PhoneModernText.drawColored(graphics, post.handle(), screenX(220), screenY(y + 48), screenSize(17), 0xff71767b);
        PhoneModernText.drawColored(graphics, "•••", screenX(720), screenY(y + 18), screenSize(20), 0xff71767b);

        int contentY = y + 96;
        for (int i = 0; i < lines; i++) {
            String line = allLines.get(i);
            // Any wrapped line that contains '#' is tinted blue as a whole.
            PhoneModernText.drawColored(graphics, line, screenX(x + 20), screenY(contentY), screenSize(contentTextSize), line.contains("#") ? 0xff1d9bf0 : 0xffe7e9ea);
            contentY += 31;
        }

        if (hasImage(post)) {
            int imageTop = contentY + 8;
            drawPostImage(graphics, post, x + 20, imageTop, width - 40, 184);
            contentY += 202;
        }

        int commentCount = PhoneBlockPostStore.commentCount(post.id());
        // Views are computed here, not stored: likes×17 + reposts×9 + comments×4, with a floor of
        // 18. For example, 10 likes, 2 reposts and 3 comments give 170 + 18 + 12 = 200; a post
        // with no activity shows 18.
        long views = Math.max(18L, post.likes() * 17L + post.reposts() * 9L + commentCount * 4L);
        // Formatted in the system time zone, using the locale from PhoneSettingsStore.
        String dateTime = detailTime().format(Instant.ofEpochMilli(post.createdAt()).atZone(ZoneId.systemDefault()));
        PhoneModernText.drawColored(graphics, dateTime + " · " + views + PhoneSettingsStore.text(" görüntülenme", " views"), screenX(x + 20), screenY(contentY + 10), screenSize(15), 0xff71767b);
        graphics.m_280509_(screenX(x + 10), screenY(contentY + 42), screenX(x + width - 10), screenY(contentY + 44), 0xff2f3336);

        // Stored for the click handler. The click rectangles there use the same x ranges as the
        // four cells drawn below, each 46 units tall from this top.
        postActionsTop = contentY + 48;
        drawPostAction(graphics, x + 20, postActionsTop, x + 162, "○  " + commentCount, 0xff71767b);
        drawPostAction(graphics, x + 170, postActionsTop, x + 312, "↻  " + post.reposts(), post.reposted() ? 0xff00ba7c : 0xff71767b);
        drawPostAction(graphics, x + 320, postActionsTop, x + 462, "♥  " + post.likes(), post.liked() ? 0xfff91880 : 0xff71767b);
        drawPostAction(graphics, x + 470, postActionsTop, x + 634, post.bookmarked() ? "◆" : "◇", post.bookmarked() ? 0xff1d9bf0 : 0xff71767b);
        int actionsBottom = postActionsTop + 50;
        graphics.m_280509_(screenX(x), screenY(actionsBottom), screenX(x + width), screenY(actionsBottom + 2), 0xff2f3336);
        return actionsBottom + 2;
    }

    private void drawPostAction(GuiGraphics graphics, int left, int top, int right, String label, int color) {
        // Centers the label in its cell and fits it to the cell width minus 16 units of padding.
        PhoneModernText.drawCenteredColoredFitted(graphics, label, screenX((left + right) / 2), screenY(top + 13), screenSize(18), screenSize(right - left - 16), color);
    }

    /**
     * Rebuilds the hit boxes, computes the scroll range and draws only the replies that overlap
     * the viewport.
     */
    private void drawComments(GuiGraphics graphics, int top, int bottom) {
        commentHitBoxes.clear();
        // The first 42 units below top hold the "Replies" title. min() keeps the viewport top from
        // passing its bottom when the post is tall.
        commentsViewportTop = Math.min(top + 42, bottom);
        commentsViewportBottom = bottom;
        PhoneModernText.draw(graphics, PhoneSettingsStore.text("Yanıtlar", "Replies"), screenX(132), screenY(top), screenSize(25));
        List<DisplayComment> comments = flattenComments(PhoneBlockPostStore.comments(postId));
        // With no replies the max offset is reset to 0. That disables scrollbar clicks and makes
        // drag positioning resolve to offset 0.
        if (comments.isEmpty()) {
            commentsMaxOffset = 0;
            PhoneModernText.drawCenteredColored(graphics, PhoneSettingsStore.text("İlk yanıtı sen gönder", "Be the first to reply"), screenX(450), screenY(top + 92), screenSize(21), 0xff71767b);
            return;
        }
        int contentHeight = 0;
        // Total height uses the same commentHeight as drawing, plus 8 units of spacing per row, so
        // the scroll range matches what is drawn. For example, three one-line replies give 3 ×
        // (142 + 8) = 450; in a 300-unit viewport the max offset is 150.
        for (DisplayComment comment : comments) contentHeight += commentHeight(comment) + 8;
        int viewportHeight = Math.max(1, commentsViewportBottom - commentsViewportTop);
        commentsMaxOffset = Math.max(0, contentHeight - viewportHeight);
        // Clamping here handles content that has shrunk, and publishComment setting the offset to
        // the previous maximum.
        commentScrollOffset = Math.max(0, Math.min(commentScrollOffset, commentsMaxOffset));

        graphics.m_280588_(screenX(106), screenY(commentsViewportTop), screenX(790), screenY(commentsViewportBottom));
        int y = commentsViewportTop - commentScrollOffset;
        for (DisplayComment comment : comments) {
            int height = commentHeight(comment);
            // Rows only partly in view are still drawn. Rows wholly above or below are skipped but
            // still advance y.
            if (y + height >= commentsViewportTop && y <= commentsViewportBottom) {
                drawComment(graphics, comment, y, height);
            }
            y += height + 8;
        }
        graphics.m_280618_();
        // Drawn after the list so the thumb bounds reflect this frame's offset.
        drawCommentsScrollbar(graphics, contentHeight);
    }

    /**
     * Orders comments depth first: each root is followed by its reply tree, in source order at
     * every level. Roots are comments whose parent id is null or blank.
     */
    private List<DisplayComment> flattenComments(List<PhoneBlockPostStore.CommentEntry> source) {
        List<DisplayComment> out = new ArrayList<>();
        Set<String> added = new HashSet<>();
        for (PhoneBlockPostStore.CommentEntry comment : source) {
            if (comment.parentCommentId() == null || comment.parentCommentId().isBlank()) addCommentTree(out, source, comment, 0, added);
        }
        // Replies whose parent is not in the list are shown at top level.
        for (PhoneBlockPostStore.CommentEntry comment : source) {
            // The added set also catches comments in a parent cycle, which no root reaches. Each
            // of these starts at depth 0 here and is followed by its descendants.
            if (!added.contains(comment.id())) addCommentTree(out, source, comment, 0, added);
        }
        return out;
    }

    /**
     * Walks the tree recursively, depth first. The add() check returns early for a comment already
     * placed, so duplicates and parent cycles can neither recurse forever nor appear twice. Depth
     * keeps rising for nested replies but is stored capped at 2. Each call scans the whole source
     * list for children.
     */
    private void addCommentTree(List<DisplayComment> out, List<PhoneBlockPostStore.CommentEntry> source, PhoneBlockPostStore.CommentEntry comment, int depth, Set<String> added) {
        if (!added.add(comment.id())) return;
        out.add(new DisplayComment(comment, Math.min(2, depth)));
        for (PhoneBlockPostStore.CommentEntry reply : source) {
            if (comment.id().equals(reply.parentCommentId())) addCommentTree(out, source, reply, depth + 1, added);
        }
    }

    /**
     * Must use the same text width (492 at depth 0, 438 when nested) and text size 19 as
     * drawComment, or the text would overflow its row. Height is 104 plus 26 per line, with a
     * floor of 142: one line gives 142, two give 156 and five give 234.
     */
    private int commentHeight(DisplayComment display) {
        int textWidth = display.depth() == 0 ? 492 : 438;
        int lines = Math.max(1, wrapToWidth(display.comment().body(), textWidth, 19).size());
        return Math.max(142, 104 + lines * 26);
    }

    /**
     * Nested replies are indented, with a smaller avatar. They also get a vertical thread line
     * that starts 8 units above the row to bridge the gap between rows.
     */
    private void drawComment(GuiGraphics graphics, DisplayComment display, int top, int height) {
        PhoneBlockPostStore.CommentEntry comment = display.comment();
        int depth = display.depth();
        int left = depth == 0 ? 120 : 166;
        int avatarLeft = depth == 0 ? 136 : 180;
        int avatarSize = depth == 0 ? 56 : 46;
        int textLeft = depth == 0 ? 208 : 240;
        int right = 770;
        graphics.m_280509_(screenX(left), screenY(top), screenX(right), screenY(top + height), 0xff000000);
        if (depth > 0) graphics.m_280509_(screenX(150), screenY(top - 8), screenX(154), screenY(top + height - 20), 0xff2f3336);
        drawAuthorAvatar(graphics, comment.authorUuid(), comment.authorName(), avatarLeft, top + 16, avatarSize);
        PhoneRoleBadgeRenderer.drawNameAndBadge(graphics, comment.authorName(), PhoneSocialClientData.roleBadge(comment.authorUuid()), screenX(textLeft), screenY(top + 13), screenSize(depth == 0 ? 21 : 19), 0xfff4f4f4);
        PhoneModernText.drawColored(graphics, comment.handle() + " · " + relativeTime(comment.createdAt()), screenX(textLeft), screenY(top + 42), screenSize(15), 0xff71767b);
        int y = top + 72;
        int textWidth = depth == 0 ? 492 : 438;
        for (String line : wrapToWidth(comment.body(), textWidth, 19)) {
            PhoneModernText.draw(graphics, line, screenX(textLeft), screenY(y), screenSize(19));
            y += 26;
        }
        // The action row sits 36 units above the row bottom, so it stays at the bottom however
        // many lines the body has.
        int actionY = top + height - 36;
        int replyCount = PhoneBlockPostStore.replyCount(comment.id());
        int replyLeft = textLeft;
        int replyRight = replyLeft + 150;
        int likeLeft = replyRight + 40;
        int likeRight = likeLeft + 140;
        PhoneModernText.drawColored(graphics, PhoneSettingsStore.text("○ Yanıtla", "○ Reply") + (replyCount > 0 ? " " + replyCount : ""), screenX(replyLeft), screenY(actionY), screenSize(15), 0xff71767b);
        PhoneModernText.drawColored(graphics, "♥ " + comment.likes(), screenX(likeLeft), screenY(actionY), screenSize(15), comment.liked() ? 0xfff91880 : 0xff71767b);
        graphics.m_280509_(screenX(left), screenY(top + height - 2), screenX(right), screenY(top + height), 0xff2f3336);
        // A hit box is only kept for a row with some visible part. It also stores the viewport
        // band in screen units, so clicks on a part scrolled out of view are ignored.
        int hitTop = Math.max(top, commentsViewportTop);
        int hitBottom = Math.min(top + height, commentsViewportBottom);
        if (hitBottom > hitTop) {
            commentHitBoxes.add(new CommentHitBox(comment.id(), comment.authorName(), comment.authorUuid(),
                    screenX(avatarLeft), screenY(top + 8), screenX(right - 18), screenY(top + 66),
                    screenX(replyLeft), screenY(actionY - 8), screenX(replyRight), screenY(actionY + 28),
                    screenX(likeLeft), screenY(actionY - 8), screenX(likeRight), screenY(actionY + 28),
                    screenY(commentsViewportTop), screenY(commentsViewportBottom)));
        }
    }

    /**
     * The track sits at x 776..786 over the viewport. When there is nothing to scroll, the thumb
     * bounds cover the whole track and no thumb is drawn.
     */
    private void drawCommentsScrollbar(GuiGraphics graphics, int contentHeight) {
        int trackLeft = 776;
        int trackRight = 786;
        int top = commentsViewportTop;
        int bottom = commentsViewportBottom;
        int viewport = Math.max(1, bottom - top);
        graphics.m_280509_(screenX(trackLeft), screenY(top), screenX(trackRight), screenY(bottom), 0xa6151515);
        if (contentHeight <= viewport || commentsMaxOffset <= 0) {
            commentsThumbTop = top;
            commentsThumbBottom = bottom;
            return;
        }
        // Thumb height is the visible fraction of the viewport, at least 54 units, and its
        // position maps offset/maxOffset onto the remaining travel. For example, with a viewport
        // of 400 and content of 1000: thumb = round(400 × 0.4) = 160 and travel is 240. At offset
        // 300 of 600 the thumb top sits 120 units below the viewport top.
        int thumbHeight = Math.max(54, Math.round(viewport * (viewport / (float) contentHeight)));
        int availableTravel = Math.max(1, viewport - thumbHeight);
        int thumbTop = top + Math.round(availableTravel * (commentScrollOffset / (float) commentsMaxOffset));
        commentsThumbTop = thumbTop;
        commentsThumbBottom = thumbTop + thumbHeight;
        graphics.m_280509_(screenX(trackLeft + 2), screenY(thumbTop), screenX(trackRight - 2), screenY(thumbTop + thumbHeight), 0xff71767b);
    }

    /**
     * Reverses the thumb placement. It turns the mouse's screen y into texture y by dividing by
     * the draw scale, with the scale floored at 0.0001 so it never divides by zero. It then works
     * out where the thumb top would be and maps that onto 0..maxOffset. During a drag the stored
     * grab offset is subtracted; otherwise the thumb is centered on the cursor. For example, with
     * travel 240 and the thumb top 60 below the viewport, the ratio is 0.25 and the offset becomes
     * a quarter of the max.
     */
    private void setCommentsScrollFromMouse(double mouseY, boolean fromCurrentDrag) {
        if (commentsMaxOffset <= 0) {
            commentScrollOffset = 0;
            return;
        }
        int viewport = commentsViewportBottom - commentsViewportTop;
        int thumbHeight = Math.max(1, commentsThumbBottom - commentsThumbTop);
        int travel = Math.max(1, viewport - thumbHeight);
        double mouseInTexture = ((mouseY - screenY(commentsViewportTop)) / Math.max(0.0001F, getPhoneDrawData().scale())) + commentsViewportTop;
        double thumbTop = fromCurrentDrag ? (mouseInTexture - commentsScrollbarGrabOffset) : (mouseInTexture - thumbHeight / 2.0D);
        // Clamping the ratio keeps the offset in range when the cursor goes past either end of the
        // track.
        double ratio = Math.max(0.0D, Math.min(1.0D, (thumbTop - commentsViewportTop) / (double) travel));
        commentScrollOffset = (int) Math.round(ratio * commentsMaxOffset);
    }

    /**
     * The composer is fixed at 1242..1384. When a reply target is set, a banner takes the top and
     * pushes the input down from 1260 to 1288. The click handler's fixed input and send rectangles
     * cover both positions.
     */
    private void drawCommentComposer(GuiGraphics graphics, int mouseX, int mouseY) {
        int left = 116;
        int top = 1242;
        int right = 784;
        int bottom = 1384;
        graphics.m_280509_(screenX(left), screenY(top), screenX(right), screenY(bottom), 0xff000000);
        graphics.m_280509_(screenX(left), screenY(top), screenX(right), screenY(top + 2), 0xff2f3336);

        if (!replyingToCommentId.isBlank()) {
            drawRoundedRect(graphics, screenX(132), screenY(top + 10), screenX(760), screenY(top + 40), screenSize(12), 0xff0f1419);
            // The two text variants place the name differently: one adds a prefix and the other a
            // suffix, each leaving its other part empty. The fitted draw shrinks the whole line to
            // 520 units.
            PhoneModernText.drawColoredFitted(graphics, PhoneSettingsStore.text("", "Replying to ") + replyingToName + PhoneSettingsStore.text(" kullanıcısına yanıt veriyorsun", ""), screenX(148), screenY(top + 17), screenSize(14), screenSize(520), 0xff1d9bf0);
            PhoneModernText.drawColored(graphics, PhoneSettingsStore.text("İptal", "Cancel"), screenX(708), screenY(top + 17), screenSize(14), 0xffff8c8c);
        }

        int inputTop = replyingToCommentId.isBlank() ? (top + 18) : (top + 46);
        drawAuthorAvatar(graphics, selfUuid(), selfName(), 134, inputTop + 8, 54);
        drawRoundedRect(graphics, screenX(204), screenY(inputTop), screenX(612), screenY(inputTop + 68), screenSize(22), commentFocused ? 0xff16181c : 0xff0f1113);
        if (commentDraft.isEmpty()) {
            PhoneModernText.drawColored(graphics, PhoneSettingsStore.text("Yanıtını gönder", "Send your reply"), screenX(226), screenY(inputTop + 22), screenSize(18), 0xff71767b);
        } else {
            List<String> lines = wrapToWidth(commentDraft.toString(), 360, 18);
            int y = inputTop + 13;
            // Only the last two wrapped lines are shown, so the box follows the end of the draft
            // as it grows.
            int start = Math.max(0, lines.size() - 2);
            for (int i = start; i < lines.size(); i++) {
                PhoneModernText.draw(graphics, lines.get(i), screenX(226), screenY(y), screenSize(18));
                y += 24;
            }
        }

        // Counts the draft's chars; the counter turns red at 24 or fewer remaining. The typing
        // handler enforces the same 280 limit.
        int remaining = 280 - commentDraft.length();
        PhoneModernText.drawColored(graphics, remaining + "/280", screenX(520), screenY(inputTop + 74), screenSize(13), remaining <= 24 ? 0xffff6b6b : 0xff71767b);
        // The send button is only highlighted for non-blank text, matching publishComment's
        // rejection of blank drafts; hovering only changes its shade.
        boolean hasText = !commentDraft.toString().isBlank();
        boolean hover = inside(mouseX, mouseY, 628, inputTop + 4, 764, inputTop + 66);
        drawRoundedRect(graphics, screenX(628), screenY(inputTop + 4), screenX(764), screenY(inputTop + 66), screenSize(22), hasText ? (hover ? 0xff35a7f5 : 0xff1d9bf0) : 0xff202327);
        PhoneModernText.drawCenteredColoredFitted(graphics, PhoneSettingsStore.text("Yanıtla", "Reply"), screenX(696), screenY(inputTop + 23), screenSize(20), screenSize(112), hasText ? 0xffffffff : 0xff71767b);
    }

    /**
     * A "social:" path is first looked up in PhonePhotoStore by the rest of the string. If that
     * gives no texture, the whole string is then tried as a file path. A missing file draws a dark
     * placeholder box, and a file with no gallery texture draws nothing. A RuntimeException from
     * path parsing or loading is swallowed, so an unusable path draws nothing. The image is
     * stretched over the full box using the whole texture.
     */
    private void drawPostImage(GuiGraphics graphics, PhoneBlockPostStore.PostEntry post, int x, int y, int width, int height) {
        String image = post.imagePath();
        if (image == null || image.isBlank()) return;
        if (image.startsWith("social:")) {
            PhonePhotoStore.PhotoTexture texture = PhonePhotoStore.textureFor(f_96541_, image.substring("social:".length()));
            if (texture != null) {
                graphics.m_280411_(texture.location(), screenX(x), screenY(y), screenSize(width), screenSize(height), 0.0F, 0.0F, texture.width(), texture.height(), texture.width(), texture.height());
                return;
            }
        }
        try {
            Path path = Path.of(image);
            if (!Files.exists(path)) {
                graphics.m_280509_(screenX(x), screenY(y), screenX(x + width), screenY(y + height), 0xff16181c);
                return;
            }
            PhoneGalleryStore.GalleryTexture texture = PhoneGalleryStore.textureFor(f_96541_, path);
            if (texture == null) return;
            graphics.m_280411_(texture.location(), screenX(x), screenY(y), screenSize(width), screenSize(height), 0.0F, 0.0F, texture.width(), texture.height(), texture.width(), texture.height());
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Does the same lookup as drawPostImage, but square and returning whether something was drawn,
     * so the caller can fall back. Unlike the post image, a "social:" path with no texture returns
     * false without trying the file system.
     */
    private boolean drawSocialOrLocalAvatar(GuiGraphics graphics, String path, int x, int y, int size) {
        if (path == null || path.isBlank()) return false;
        if (path.startsWith("social:")) {
            PhonePhotoStore.PhotoTexture texture = PhonePhotoStore.textureFor(f_96541_, path.substring("social:".length()));
            if (texture == null) return false;
            graphics.m_280411_(texture.location(), screenX(x), screenY(y), screenSize(size), screenSize(size), 0.0F, 0.0F, texture.width(), texture.height(), texture.width(), texture.height());
            return true;
        }
        try {
            Path imagePath = Path.of(path);
            if (!Files.exists(imagePath)) return false;
            PhoneGalleryStore.GalleryTexture texture = PhoneGalleryStore.textureFor(f_96541_, imagePath);
            if (texture == null) return false;
            graphics.m_280411_(texture.location(), screenX(x), screenY(y), screenSize(size), screenSize(size), 0.0F, 0.0F, texture.width(), texture.height(), texture.width(), texture.height());
            return true;
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    /**
     * Tries three sources in order. First a stored avatar: the profile avatar path for the user
     * themself, the social data for anyone else. Next a player head, when the uuid is the user's
     * own or contains '-'. Last a colored square with the uppercased first letter of the name, or
     * "?" when the name is null or blank.
     */
    private void drawAuthorAvatar(GuiGraphics graphics, String uuid, String name, int x, int y, int size) {
        String socialAvatar = uuid != null && uuid.equals(selfUuid()) ? PhoneBlockPostStore.profileAvatarPath() : PhoneSocialClientData.blockPostAvatar(uuid);
        if (drawSocialOrLocalAvatar(graphics, socialAvatar, x, y, size)) return;
        // Ids without '-' that are not the user's own skip the player head and get the initial
        // tile.
        if (uuid != null && !uuid.isBlank() && (uuid.equals(selfUuid()) || uuid.contains("-"))) {
            PhonePlayerHeadRenderer.draw(graphics, uuid, screenX(x), screenY(y), screenSize(size));
            return;
        }
        int color = avatarColor(name);
        graphics.m_280509_(screenX(x), screenY(y), screenX(x + size), screenY(y + size), color);
        String initial = name == null || name.isBlank() ? "?" : name.substring(0, 1).toUpperCase(Locale.ROOT);
        PhoneModernText.drawCentered(graphics, initial, screenX(x + size / 2), screenY(y + 12), screenSize(size / 2));
    }

    /**
     * A blank draft only shows a status. Otherwise the stripped body goes to the store, as a
     * top-level comment or as a reply to replyingToCommentId. Then the draft, focus and reply
     * target are reset.
     */
    private void publishComment() {
        String body = commentDraft.toString().strip();
        if (body.isBlank()) {
            showStatus(PhoneSettingsStore.text("Yorum alanı boş", "Comment cannot be empty"));
            return;
        }
        if (replyingToCommentId.isBlank()) {
            PhoneBlockPostStore.addComment(postId, selfUuid(), selfName(), body);
        } else {
            PhoneBlockPostStore.addReply(postId, replyingToCommentId, selfUuid(), selfName(), body);
        }
        commentDraft.setLength(0);
        commentFocused = false;
        replyingToCommentId = "";
        replyingToName = "";
        // Jumps the list to the maximum offset known from the last frame; the next draw clamps it
        // against the new content height.
        commentScrollOffset = commentsMaxOffset;
        showStatus(PhoneSettingsStore.text("Yanıt gönderildi", "Reply sent"));
    }

    /**
     * Takes the reply target from a clicked comment's hit box and focuses the composer; any draft
     * typed so far is kept.
     */
    private void startReply(CommentHitBox hit) {
        replyingToCommentId = hit.commentId();
        replyingToName = hit.authorName();
        commentFocused = true;
    }

    /**
     * Clears only the target; the draft and focus stay.
     */
    private void cancelReply() {
        replyingToCommentId = "";
        replyingToName = "";
    }

    private void showStatus(String text) {
        // A null text becomes empty, and the toast is shown for 2.2 seconds from now.
        statusText = text == null ? "" : text;
        statusUntil = System.currentTimeMillis() + 2200L;
    }

    private void drawStatus(GuiGraphics graphics) {
        if (statusText.isBlank() || System.currentTimeMillis() > statusUntil) return;
        // The toast covers 1192..1236, which is the bottom of the reply list just above the
        // composer.
        drawRoundedRect(graphics, screenX(250), screenY(1192), screenX(650), screenY(1236), screenSize(16), 0xee1d9bf0);
        PhoneModernText.drawCenteredFitted(graphics, statusText, screenX(450), screenY(1204), screenSize(16), screenSize(370));
    }

    private boolean hasImage(PhoneBlockPostStore.PostEntry post) {
        return post.imagePath() != null && !post.imagePath().isBlank();
    }

    /**
     * Tries the synced uuid, then the local player's uuid from the client instance, then the fixed
     * "local-player" id. The result is compared with author uuids to choose the user's own avatar
     * source.
     */
    private String selfUuid() {
        String synced = PhoneClientData.selfUuid();
        if (!synced.isBlank()) return synced;
        if (f_96541_ != null && f_96541_.f_91074_ != null) return f_96541_.f_91074_.m_20148_().toString();
        return "local-player";
    }

    /**
     * Uses the same fallback order for the display name, ending with a localized placeholder.
     */
    private String selfName() {
        String synced = PhoneClientData.selfName();
        if (!synced.isBlank()) return synced;
        if (f_96541_ != null && f_96541_.f_91074_ != null) return f_96541_.f_91074_.m_7755_().getString();
        return PhoneSettingsStore.text("Oyuncu", "Player");
    }

    private String relativeTime(long timestamp) {
        // A timestamp in the future clamps to 0 seconds. Under 60 s shows "now", under 60 min
        // shows minutes, under 24 h shows hours, and anything longer shows whole days. For
        // example, 5,400 s is 90 min, so it shows 1 hour; 90,000 s is 25 h, so it shows 1 day.
        long seconds = Math.max(0L, Duration.ofMillis(System.currentTimeMillis() - timestamp).toSeconds());
        if (seconds < 60L) return PhoneSettingsStore.text("şimdi", "now");
        long minutes = seconds / 60L;
        if (minutes < 60L) return minutes + PhoneSettingsStore.text("dk", "m");
        long hours = minutes / 60L;
        if (hours < 24L) return hours + PhoneSettingsStore.text("sa", "h");
        return (hours / 24L) + PhoneSettingsStore.text("g", "d");
    }

    private List<String> wrapToWidth(String text, int maxTextureWidth, int textTextureSize) {
        // Converts the texture-space size and width to screen units before wrapping, so line
        // breaks follow the current phone scale.
        return PhoneModernText.wrap(text, screenSize(textTextureSize), screenSize(maxTextureWidth));
    }

    /**
     * Gives the same color for the same name. floorMod keeps each channel non-negative even for
     * negative hash codes, so red falls in 45..134, green in 70..169 and blue in 100..219. A null
     * name uses hash 0 and gives (45, 70, 100).
     */
    private int avatarColor(String text) {
        int hash = text == null ? 0 : text.hashCode();
        int red = 45 + Math.floorMod(hash, 90);
        int green = 70 + Math.floorMod(hash / 7, 100);
        int blue = 100 + Math.floorMod(hash / 17, 120);
        return 0xff000000 | (red << 16) | (green << 8) | blue;
    }

    private boolean inside(double mouseX, double mouseY, int left, int top, int right, int bottom) {
        // All edges are inclusive. The mouse is in screen coordinates, the rectangle in texture
        // coordinates.
        return mouseX >= screenX(left) && mouseX <= screenX(right) && mouseY >= screenY(top) && mouseY <= screenY(bottom);
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        // Appends one typed char only while the composer is focused, the char passes
        // SharedConstants.m_136188_, and the draft is under 280 chars. Anything else goes to the
        // superclass.
        if (commentFocused && SharedConstants.m_136188_(codePoint) && commentDraft.length() < 280) {
            String text = Character.toString(codePoint);
            int remaining = 280 - commentDraft.length();
            commentDraft.append(text, 0, Math.min(text.length(), remaining));
            return true;
        }
        return super.m_5534_(codePoint, modifiers);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Targets are checked in a fixed order, stopping at the first match: shell controls, the
        // back area, the scrollbar, the post author and actions, comment hit boxes, reply cancel,
        // the input box, then send.
        if (handleSharedHomeClick(mouseX, mouseY, button)) {
            return true;
        }
        if (button == 0 && handleBridgeIslandClick(mouseX, mouseY)) return true;
        if (handleHomeIndicatorClick(mouseX, mouseY, button)) return true;
        if (inside(mouseX, mouseY, 122, 154, 190, 236)) { PhoneNavigationState.backOrHome(this.f_96541_); return true; }
        // The clickable strip (770..792) is wider than the drawn track (776..786). Pressing on the
        // thumb keeps the grab point; pressing anywhere else first centers the thumb on the
        // cursor. Either way a drag starts and lasts until release.
        if (inside(mouseX, mouseY, 770, commentsViewportTop, 792, commentsViewportBottom) && commentsMaxOffset > 0) {
            double texY = ((mouseY - screenY(commentsViewportTop)) / Math.max(0.0001F, getPhoneDrawData().scale())) + commentsViewportTop;
            if (texY >= commentsThumbTop && texY <= commentsThumbBottom) {
                draggingCommentsScrollbar = true;
                commentsScrollbarGrabOffset = (int) Math.round(texY - commentsThumbTop);
            } else {
                commentsScrollbarGrabOffset = Math.max(1, (commentsThumbBottom - commentsThumbTop) / 2);
                setCommentsScrollFromMouse(mouseY, false);
                draggingCommentsScrollbar = true;
            }
            return true;
        }

        PhoneBlockPostStore.PostEntry post = PhoneBlockPostStore.find(postId);
        if (post != null) {
            // The author area spans the avatar, name and handle rows. Post areas are only tested
            // while the post exists.
            if (inside(mouseX, mouseY, 128, 252, 690, 330) && post.authorUuid() != null && !post.authorUuid().isBlank()) {
                this.f_96541_.m_91152_(new PhoneBlockPostUserProfileScreen(post.authorUuid()));
                return true;
            }
            // The comment cell only focuses the composer; it does not change the reply target.
            if (inside(mouseX, mouseY, 136, postActionsTop, 278, postActionsTop + 46)) { commentFocused = true; return true; }
            if (inside(mouseX, mouseY, 286, postActionsTop, 428, postActionsTop + 46)) { PhoneBlockPostStore.toggleRepost(postId); return true; }
            if (inside(mouseX, mouseY, 436, postActionsTop, 578, postActionsTop + 46)) { PhoneBlockPostStore.toggleLike(postId); return true; }
            if (inside(mouseX, mouseY, 586, postActionsTop, 750, postActionsTop + 46)) { PhoneBlockPostStore.toggleBookmark(postId); return true; }
        }

        // The boxes come from the last drawn frame. Within each box the author area is tested
        // before reply and like.
        for (CommentHitBox hit : commentHitBoxes) {
            if (hit.insideAuthor(mouseX, mouseY) && hit.authorUuid() != null && !hit.authorUuid().isBlank()) {
                this.f_96541_.m_91152_(new PhoneBlockPostUserProfileScreen(hit.authorUuid()));
                return true;
            }
            if (hit.insideReply(mouseX, mouseY)) { startReply(hit); return true; }
            if (hit.insideLike(mouseX, mouseY)) { PhoneBlockPostStore.toggleCommentLike(hit.commentId()); return true; }
        }
        // Checked before the send rectangle, which also covers this area, so clicking Cancel does
        // not publish.
        if (!replyingToCommentId.isBlank() && inside(mouseX, mouseY, 690, 1252, 764, 1290)) { cancelReply(); return true; }
        if (inside(mouseX, mouseY, 204, 1248, 612, 1360)) { commentFocused = true; return true; }
        if (inside(mouseX, mouseY, 628, 1248, 764, 1362)) { publishComment(); return true; }
        // A click that hits no target removes composer focus before the superclass sees it.
        commentFocused = false;
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Only the cursor's y is checked against the viewport. A negative delta moves 58 units
        // down, and the offset stays within 0..maxOffset.
        if (mouseY >= screenY(commentsViewportTop) && mouseY <= screenY(commentsViewportBottom) && delta != 0.0D) {
            int step = 58;
            if (delta < 0.0D) commentScrollOffset = Math.min(commentsMaxOffset, commentScrollOffset + step);
            else commentScrollOffset = Math.max(0, commentScrollOffset - step);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // While a scrollbar drag is active, each drag event repositions the list from the cursor
        // y.
        if (draggingCommentsScrollbar) {
            setCommentsScrollFromMouse(mouseY, true);
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Releasing ends any scrollbar drag and consumes that release.
        if (draggingCommentsScrollbar) {
            draggingCommentsScrollbar = false;
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Key 256 steps back one level per press: first it removes focus, then it cancels the
        // reply, then it navigates back or home.
        if (keyCode == 256) {
            if (commentFocused) { commentFocused = false; return true; }
            if (!replyingToCommentId.isBlank()) { cancelReply(); return true; }
            PhoneNavigationState.backOrHome(this.f_96541_); return true;
        }
        // While focused, 259 deletes the last char, and 257 or 335 publish.
        if (commentFocused) {
            if (keyCode == 259) {
                if (!commentDraft.isEmpty()) commentDraft.deleteCharAt(commentDraft.length() - 1);
                return true;
            }
            if (keyCode == 257 || keyCode == 335) { publishComment(); return true; }
        }
        // Keys 267 and 266 scroll the list 220 units down or up, even while the composer is
        // focused.
        if (keyCode == 267) { commentScrollOffset = Math.min(commentsMaxOffset, commentScrollOffset + 220); return true; }
        if (keyCode == 266) { commentScrollOffset = Math.max(0, commentScrollOffset - 220); return true; }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * Depth is 0 for roots and 1 or 2 for replies; the layout only tells 0 apart from anything
     * above 0.
     */
    private record DisplayComment(PhoneBlockPostStore.CommentEntry comment, int depth) {}
    /**
     * All rectangles are screen coordinates captured at draw time. Every test also requires the
     * mouse y to be inside the viewport band, so parts scrolled out of view don't react.
     */
    private record CommentHitBox(String commentId, String authorName, String authorUuid, int authorLeft, int authorTop, int authorRight, int authorBottom, int replyLeft, int replyTop, int replyRight, int replyBottom, int likeLeft, int likeTop, int likeRight, int likeBottom, int viewportTop, int viewportBottom) {
        boolean insideAuthor(double mouseX, double mouseY) { return mouseY >= viewportTop && mouseY <= viewportBottom && mouseX >= authorLeft && mouseX <= authorRight && mouseY >= authorTop && mouseY <= authorBottom; }
        boolean insideReply(double mouseX, double mouseY) { return mouseY >= viewportTop && mouseY <= viewportBottom && mouseX >= replyLeft && mouseX <= replyRight && mouseY >= replyTop && mouseY <= replyBottom; }
        boolean insideLike(double mouseX, double mouseY) { return mouseY >= viewportTop && mouseY <= viewportBottom && mouseX >= likeLeft && mouseX <= likeRight && mouseY >= likeTop && mouseY <= likeBottom; }
    }

    /**
     * Builds a new formatter on every call with the current settings locale, so a language change
     * applies on the next frame. The pattern gives the time, then the day, short month and year.
     */
    private static DateTimeFormatter detailTime() { return DateTimeFormatter.ofPattern("HH:mm · dd MMM yyyy", PhoneSettingsStore.locale()); }
}
