/*
 * Renders and handles input for one user's profile page in the phone's post app: a cover and
 * avatar, a follow or edit button, bio, follow counts, four tabs, and a scrollable list of posts
 * from PhoneBlockPostStore filtered by the active tab. Drawing and clicking both work in virtual
 * coordinates scaled through screenX, screenY and screenSize. The click handler rebuilds the post
 * layout with the same filteredPosts and postHeight logic the feed drawing uses, so the two must
 * change together. A non-blank pendingDeletePostId turns the screen into a confirmation dialog
 * that takes over drawing, clicks, scrolling and keys until it is cancelled or confirmed.
 */
package com.syvatro.newphone.client.gui;

import com.syvatro.newphone.client.blockpost.PhoneBlockPostStore;
import com.syvatro.newphone.client.data.PhoneClientData;
import com.syvatro.newphone.client.data.PhonePhotoStore;
import com.syvatro.newphone.client.data.PhoneSocialClientData;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.zphone.PhoneNavigationState;
import com.syvatro.newphone.client.zphone.gui.AbstractZPhoneLegacyAppScreen;
import com.syvatro.newphone.client.zphone.gui.ZPhoneXPeopleScreen;
import com.syvatro.newphone.network.PhoneSocialStateData;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class PhoneBlockPostUserProfileScreen extends AbstractZPhoneLegacyAppScreen {
    /**
     * The selected tab decides which posts filteredPosts returns. POSTS is the default, and each
     * tab click resets scroll to 0.
     */
    private enum ProfileTab { POSTS, REPLIES, MEDIA, LIKES }

    /**
     * Never null, because the constructor turns null into an empty string, so the equals calls on
     * it cannot throw.
     */
    private final String targetUuid;
    private ProfileTab profileTab = ProfileTab.POSTS;
    /**
     * Feed offset in virtual units, clamped to 0..maxScroll on every feed draw.
     */
    private int scroll;
    /**
     * Recomputed on each feed draw. The scroll handler bounds against the value from the last
     * frame.
     */
    private int maxScroll;
    /**
     * Empty means no dialog is open. A post id here makes rendering, clicks, scrolling and keys
     * serve only the delete confirmation.
     */
    private String pendingDeletePostId = "";

    /**
     * Built on each call so a change to the locale setting applies on the next frame. The pattern
     * gives a full month name and a four-digit year.
     */
    private static DateTimeFormatter joinedFormat() {
        return DateTimeFormatter.ofPattern("MMMM yyyy", PhoneSettingsStore.locale());
    }

    public PhoneBlockPostUserProfileScreen(String targetUuid) {
        super(Component.m_237113_(PhoneSettingsStore.text("X Profili", "X Profile")));
        this.targetUuid = targetUuid == null ? "" : targetUuid;
        // Profile data and assets are requested here, and the draw methods fall back to defaults
        // whenever the profile, bio, avatar or cover is absent.
        PhoneSocialClientData.requestSync();
        PhoneSocialClientData.requestProfileAssets(this.targetUuid);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        drawLegacyAppShell(g);
        g.m_280509_(screenX(104), screenY(136), screenX(796), screenY(1490), 0xff000000);
        // While a deletion is pending, only the dialog is drawn. The profile and feed are skipped,
        // but the shell is still finished before returning.
        if (!pendingDeletePostId.isBlank()) {
            drawDeleteConfirmation(g);
            finishLegacyAppShell(g);
            return;
        }
        drawTopBar(g);
        drawProfile(g, mouseX, mouseY);
        drawFeed(g);
        finishLegacyAppShell(g);
    }

    private void drawTopBar(GuiGraphics g) {
        PhoneModernText.drawCenteredColored(g, "‹", screenX(142), screenY(166), screenSize(39), 0xffffffff);
        PhoneModernText.draw(g, PhoneSettingsStore.text("Profil", "Profile"), screenX(194), screenY(174), screenSize(30));
        PhoneModernText.drawColored(g, "X", screenX(744), screenY(176), screenSize(23), 0xfff2f2f2);
        g.m_280509_(screenX(104), screenY(230), screenX(796), screenY(232), 0xff2f3336);
    }

    private void drawProfile(GuiGraphics g, int mouseX, int mouseY) {
        PhoneSocialStateData.ProfileEntry profile = PhoneSocialClientData.profile(targetUuid);
        // The name falls back to a localized "Player" when the profile is missing or its name is
        // blank, so handle() below never gets null from here.
        String name = profile != null && profile.playerName != null && !profile.playerName.isBlank() ? profile.playerName : PhoneSettingsStore.text("Oyuncu", "Player");
        String badge = PhoneSocialClientData.roleBadge(targetUuid);
        String bio = PhoneSocialClientData.blockPostBio(targetUuid);

        // The cover spans virtual y 232 to 462, which is 230 units. The avatar frame drawn next
        // starts at 380, so it overlaps the bottom of the cover.
        int bannerTop = 232;
        int bannerBottom = 462;
        drawCover(g, 104, bannerTop, 692, bannerBottom - bannerTop);
        g.m_280509_(screenX(104), screenY(bannerBottom - 3), screenX(796), screenY(bannerBottom), 0xff2f3336);

        // The frame is 148 units square, and the 132-unit avatar sits inset by 8 on each side.
        g.m_280509_(screenX(124), screenY(380), screenX(272), screenY(528), 0xff000000);
        drawAvatar(g, 132, 388, 132);

        // The user's own profile gets an edit button. Any other user gets a follow button whose
        // look comes from the follow state, which is never fetched for self.
        boolean self = targetUuid.equals(PhoneClientData.selfUuid());
        boolean buttonHover = inside(mouseX, mouseY, 548, 478, 764, 532);
        String followState = self ? "" : PhoneSocialClientData.followState("BLOCKPOST", PhoneClientData.selfUuid(), targetUuid);
        int buttonColor;
        String buttonLabel;
        if (self) {
            buttonColor = buttonHover ? 0xff202327 : 0xff000000;
            buttonLabel = PhoneSettingsStore.text("Profili düzenle", "Edit profile");
        } else {
            // ACCEPTED and PENDING both give a dark button with light text. Any other state,
            // including blank or null, gives a light button with dark text.
            buttonColor = "ACCEPTED".equals(followState) || "PENDING".equals(followState) ? 0xff202327 : 0xfff2f2f2;
            if (buttonHover) buttonColor = "ACCEPTED".equals(followState) || "PENDING".equals(followState) ? 0xff2f3336 : 0xffd7d9da;
            buttonLabel = "ACCEPTED".equals(followState) ? PhoneSettingsStore.text("Takip ediliyor", "Following") : "PENDING".equals(followState) ? PhoneSettingsStore.text("İstek gönderildi", "Requested") : PhoneSettingsStore.text("Takip et", "Follow");
        }
        drawRoundedRect(g, screenX(548), screenY(478), screenX(764), screenY(532), screenSize(20), buttonColor);
        PhoneModernText.drawCenteredColoredFitted(g, buttonLabel, screenX(656), screenY(494), screenSize(17), screenSize(188), self || "ACCEPTED".equals(followState) || "PENDING".equals(followState) ? 0xfff2f2f2 : 0xff0f1419);

        PhoneRoleBadgeRenderer.drawNameAndBadge(g, name, badge, screenX(132), screenY(540), screenSize(31), 0xfff2f2f2);
        PhoneModernText.drawColored(g, "@" + handle(name), screenX(132), screenY(580), screenSize(18), 0xff71767b);

        // A null or blank bio gets a localized default line; otherwise the network text is
        // localized. At most the first two wrapped lines are drawn.
        String shownBio = bio == null || bio.isBlank() ? PhoneSettingsStore.text("Minecraft oyuncusu • X kullanıcısı", "Minecraft player • X user") : PhoneSettingsStore.localizeNetworkText(bio);
        List<String> bioLines = wrap(shownBio, 634, 18);
        for (int index = 0; index < Math.min(2, bioLines.size()); index++) {
            PhoneModernText.drawColored(g, bioLines.get(index), screenX(132), screenY(616 + index * 24), screenSize(18), 0xffe7e9ea);
        }

        // Every profile shows the same fixed join date.
        String joined = joinedFormat().format(Instant.ofEpochMilli(1720000000000L).atZone(ZoneId.systemDefault()));
        // Turkish puts the date before a suffix and English puts "Joined" before it, so each
        // language leaves one of the two text calls empty.
        PhoneModernText.drawColoredFitted(g, PhoneSettingsStore.text("▣  ", "▣  Joined ") + joined + PhoneSettingsStore.text(" tarihinde katıldı", ""), screenX(132), screenY(674), screenSize(15), screenSize(620), 0xff71767b);

        // Both counts come from the BLOCKPOST channel, the same one the follow button reads and
        // changes.
        int following = PhoneSocialClientData.followingCount("BLOCKPOST", targetUuid);
        int followers = PhoneSocialClientData.followerCount("BLOCKPOST", targetUuid);
        PhoneModernText.draw(g, Integer.toString(following), screenX(132), screenY(712), screenSize(19));
        PhoneModernText.drawColoredFitted(g, PhoneSettingsStore.text("Takip edilen", "Following"), screenX(168), screenY(715), screenSize(15), screenSize(134), 0xff71767b);
        PhoneModernText.draw(g, Integer.toString(followers), screenX(326), screenY(712), screenSize(19));
        PhoneModernText.drawColoredFitted(g, PhoneSettingsStore.text("Takipçi", "Followers"), screenX(364), screenY(715), screenSize(15), screenSize(130), 0xff71767b);

        // Tab centres are 170 units apart. Each tab's hover box is centerX ±82, while the mouse
        // handler uses its own fixed click ranges of about that width.
        drawProfileTab(g, mouseX, mouseY, ProfileTab.POSTS, 190, PhoneSettingsStore.text("Gönderiler", "Posts"));
        drawProfileTab(g, mouseX, mouseY, ProfileTab.REPLIES, 360, PhoneSettingsStore.text("Yanıtlar", "Replies"));
        drawProfileTab(g, mouseX, mouseY, ProfileTab.MEDIA, 530, PhoneSettingsStore.text("Medya", "Media"));
        drawProfileTab(g, mouseX, mouseY, ProfileTab.LIKES, 700, PhoneSettingsStore.text("Beğeniler", "Likes"));
    }

    private void drawProfileTab(GuiGraphics g, int mouseX, int mouseY, ProfileTab tab, int centerX, String label) {
        boolean active = profileTab == tab;
        boolean hover = inside(mouseX, mouseY, centerX - 82, 770, centerX + 82, 838);
        int color = active ? 0xfff2f2f2 : hover ? 0xffd6d9db : 0xff71767b;
        PhoneModernText.drawCenteredColoredFitted(g, label, screenX(centerX), screenY(790), screenSize(15), screenSize(144), color);
        // Only the active tab gets the blue underline, which is 90 units wide.
        if (active) drawRoundedRect(g, screenX(centerX - 45), screenY(832), screenX(centerX + 45), screenY(838), screenSize(3), 0xff1d9bf0);
        // The divider under the tabs is redrawn by each of the four tab calls.
        g.m_280509_(screenX(104), screenY(838), screenX(796), screenY(840), 0xff2f3336);
    }

    private List<PhoneBlockPostStore.PostEntry> filteredPosts() {
        // Only POSTS and MEDIA use this author-filtered list; REPLIES and LIKES scan all stored
        // posts again.
        List<PhoneBlockPostStore.PostEntry> authored = PhoneBlockPostStore.all().stream().filter(p -> targetUuid.equals(p.authorUuid())).toList();
        if (profileTab == ProfileTab.MEDIA) return authored.stream().filter(this::hasImage).toList();
        // REPLIES lists posts by any author that hold at least one comment by the target, not the
        // comments themselves. Each post needs a comments lookup.
        if (profileTab == ProfileTab.REPLIES) return PhoneBlockPostStore.all().stream().filter(post -> PhoneBlockPostStore.comments(post.id()).stream().anyMatch(comment -> targetUuid.equals(comment.authorUuid()))).toList();
        // Likes are known only through each post's liked flag for the local player, so this tab is
        // filled only on the user's own profile and is empty for anyone else.
        if (profileTab == ProfileTab.LIKES) return targetUuid.equals(PhoneClientData.selfUuid()) ? PhoneBlockPostStore.all().stream().filter(PhoneBlockPostStore.PostEntry::liked).toList() : List.of();
        return authored;
    }

    private void drawFeed(GuiGraphics g) {
        List<PhoneBlockPostStore.PostEntry> posts = filteredPosts();
        int viewportTop = 842;
        int viewportBottom = 1382;
        int total = 0;
        // Each post takes its height plus a 6-unit gap. For example, three two-line text posts of
        // 224 each give a total of 690, and against the 540-unit viewport that makes maxScroll
        // 150.
        for (PhoneBlockPostStore.PostEntry post : posts) total += postHeight(post) + 6;
        maxScroll = Math.max(0, total - (viewportBottom - viewportTop));
        // Clamping here catches a stale offset after a tab switch or a shrinking list, so the feed
        // never stays scrolled past its end.
        scroll = Math.max(0, Math.min(scroll, maxScroll));

        int top = viewportTop - scroll;
        g.m_280588_(screenX(106), screenY(viewportTop), screenX(790), screenY(viewportBottom));
        for (PhoneBlockPostStore.PostEntry post : posts) {
            int height = postHeight(post);
            // Posts wholly above or below the viewport are not drawn, but top still advances for
            // each one so later positions stay correct.
            if (top + height >= viewportTop && top <= viewportBottom) drawPost(g, post, top, height);
            top += height + 6;
        }
        g.m_280618_();
        // The empty message is drawn after the loop, outside the clipped region.
        if (posts.isEmpty()) {
            String text = profileTab == ProfileTab.POSTS ? PhoneSettingsStore.text("Henüz gönderi yok", "No posts yet") : PhoneSettingsStore.text("Bu sekmede henüz içerik yok", "No content in this tab yet");
            PhoneModernText.drawCenteredColored(g, text, screenX(450), screenY(960), screenSize(22), 0xff71767b);
        }
    }

    private int postHeight(PhoneBlockPostStore.PostEntry post) {
        // The wrap is floored at one line and capped at four, matching the four lines drawPost
        // shows. A two-line text post is 174 + 50 = 224; with an image it is 334 + 50 = 384, and
        // the extra 160 covers the image block.
        int lines = Math.max(1, Math.min(4, wrap(post.body(), 560, 19).size()));
        return hasImage(post) ? 334 + lines * 25 : 174 + lines * 25;
    }

    private void drawPost(GuiGraphics g, PhoneBlockPostStore.PostEntry post, int top, int height) {
        int left = 116;
        int right = 770;
        g.m_280509_(screenX(left), screenY(top), screenX(right), screenY(top + height), 0xff000000);
        String avatarPath = PhoneSocialClientData.blockPostAvatar(post.authorUuid());
        // Falls back to the author's player head when the author has no avatar path or its texture
        // is not available.
        if (!drawImage(g, avatarPath, 136, top + 18, 62, 62)) PhonePlayerHeadRenderer.draw(g, post.authorUuid(), screenX(136), screenY(top + 18), screenSize(62));
        PhoneRoleBadgeRenderer.drawNameAndBadge(g, post.authorName(), PhoneSocialClientData.roleBadge(post.authorUuid()), screenX(214), screenY(top + 14), screenSize(22), 0xfff4f4f4);
        PhoneModernText.drawColored(g, post.handle(), screenX(214), screenY(top + 45), screenSize(15), 0xff71767b);
        // The delete pill appears on every post whenever this is the local player's own profile.
        // The click handler applies the same self check.
        if (targetUuid.equals(PhoneClientData.selfUuid())) {
            drawRoundedRect(g, screenX(688), screenY(top + 12), screenX(754), screenY(top + 48), screenSize(14), 0xff2a1117);
            PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("Sil", "Delete"), screenX(721), screenY(top + 20), screenSize(15), 0xfff4212e);
        }
        List<String> lines = wrap(post.body(), 560, 19);
        int textY = top + 79;
        // Text starts 79 units below the post top and steps 25 units per line, the spacing
        // postHeight budgets for.
        for (int i = 0; i < Math.min(4, lines.size()); i++) { PhoneModernText.drawColored(g, lines.get(i), screenX(214), screenY(textY), screenSize(19), 0xffe7e9ea); textY += 25; }
        // The image sits 6 units below the text and is 154 units tall. textY advances by 168 to
        // pass it.
        if (hasImage(post)) { drawImage(g, post.imagePath(), 214, textY + 6, 520, 154); textY += 168; }
        // The action row is anchored 43 units above the post bottom rather than to textY, so it
        // stays in place whatever the body length.
        PhoneModernText.drawColored(g, "○  " + PhoneBlockPostStore.commentCount(post.id()), screenX(214), screenY(top + height - 43), screenSize(20), 0xff71767b);
        // The repost and like counts change colour when the local player has reposted or liked the
        // post.
        PhoneModernText.drawColored(g, "↻  " + post.reposts(), screenX(350), screenY(top + height - 43), screenSize(20), post.reposted() ? 0xff00ba7c : 0xff71767b);
        PhoneModernText.drawColored(g, "♥  " + post.likes(), screenX(486), screenY(top + height - 43), screenSize(20), post.liked() ? 0xfff91880 : 0xff71767b);
        g.m_280509_(screenX(left), screenY(top + height - 2), screenX(right), screenY(top + height), 0xff2f3336);
    }

    /**
     * This always draws the profile owner's avatar; posts draw their author's avatar instead.
     */
    private void drawAvatar(GuiGraphics g, int left, int top, int size) {
        String path = PhoneSocialClientData.blockPostAvatar(targetUuid);
        // Falls back to the target's player head when there is no avatar path or no texture for
        // it.
        if (!drawImage(g, path, left, top, size, size)) PhonePlayerHeadRenderer.draw(g, targetUuid, screenX(left), screenY(top), screenSize(size));
    }

    private void drawCover(GuiGraphics g, int left, int top, int width, int height) {
        String path = PhoneSocialClientData.blockPostCover(targetUuid);
        // With no cover image, a three-band grey placeholder fills the same rectangle.
        if (!drawImage(g, path, left, top, width, height)) {
            g.m_280509_(screenX(left), screenY(top), screenX(left + width), screenY(top + height), 0xff242424);
            g.m_280509_(screenX(left), screenY(top), screenX(left + width), screenY(top + 46), 0xff333333);
            g.m_280509_(screenX(left), screenY(top + height - 36), screenX(left + width), screenY(top + height), 0xff1a1a1a);
        }
    }

    private boolean drawImage(GuiGraphics g, String path, int left, int top, int width, int height) {
        // Returns false and draws nothing for a null or blank path, or when PhonePhotoStore gives
        // no texture, so each caller can draw its own fallback.
        if (path == null || path.isBlank()) return false;
        // A "social:" prefix is stripped before the lookup; other paths are passed on unchanged.
        String ref = path.startsWith("social:") ? path.substring("social:".length()) : path;
        PhonePhotoStore.PhotoTexture texture = PhonePhotoStore.textureFor(f_96541_, ref);
        if (texture == null) return false;
        // The whole texture is stretched over the target rectangle, with its own width and height
        // used as both the region and the full size.
        g.m_280411_(texture.location(), screenX(left), screenY(top), screenSize(width), screenSize(height), 0.0F, 0.0F, texture.width(), texture.height(), texture.width(), texture.height());
        return true;
    }

    private List<String> wrap(String value, int maxWidth, int height) {
        // Width and line height are given in virtual units and scaled before wrapping, on the same
        // scale the draw calls use.
        return PhoneModernText.wrap(value, screenSize(height), screenSize(maxWidth));
    }

    private void drawDeleteConfirmation(GuiGraphics g) {
        drawOpaqueModalBackdrop(g, screenX(104), screenY(136), screenX(796), screenY(1490), 0xff000000);
        drawRoundedRect(g, screenX(230), screenY(610), screenX(670), screenY(856), screenSize(24), 0xff16181c);
        PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("Gönderiyi sil?", "Delete post?"), screenX(450), screenY(652), screenSize(30), 0xffffffff);
        PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("Bu işlem geri alınamaz.", "This action cannot be undone."), screenX(450), screenY(708), screenSize(17), 0xff71767b);
        // These button rectangles must match the Cancel and Delete hit boxes in the mouse handler.
        drawRoundedRect(g, screenX(274), screenY(770), screenX(430), screenY(826), screenSize(18), 0xff2f3336);
        PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("Vazgeç", "Cancel"), screenX(352), screenY(786), screenSize(18), 0xffe7e9ea);
        drawRoundedRect(g, screenX(470), screenY(770), screenX(626), screenY(826), screenSize(18), 0xfff4212e);
        PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("Sil", "Delete"), screenX(548), screenY(786), screenSize(18), 0xffffffff);
    }

    private boolean hasImage(PhoneBlockPostStore.PostEntry post) { return post.imagePath() != null && !post.imagePath().isBlank(); }
    /**
     * Lowercases with the root locale and removes spaces, so "Red Fox" becomes "redfox". Null
     * gives "player".
     */
    private String handle(String name) { return name == null ? "player" : name.toLowerCase(Locale.ROOT).replace(" ", ""); }
    /**
     * Compares raw mouse coordinates against scaled virtual bounds, inclusive on all four edges.
     */
    private boolean inside(double mx, double my, int l, int t, int r, int b) { return mx >= screenX(l) && mx <= screenX(r) && my >= screenY(t) && my <= screenY(b); }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // While the dialog is open, every click is consumed. Only left clicks on Cancel or Delete
        // do anything.
        if (!pendingDeletePostId.isBlank()) {
            if (button == 0) {
                if (inside(mouseX, mouseY, 274, 770, 430, 826)) { pendingDeletePostId = ""; return true; }
                // The id is cleared before the store call, so the dialog is already closed if the
                // delete throws.
                if (inside(mouseX, mouseY, 470, 770, 626, 826)) { String postId = pendingDeletePostId; pendingDeletePostId = ""; PhoneBlockPostStore.delete(postId, PhoneClientData.selfUuid()); return true; }
            }
            return true;
        }
        // The shared home and island handlers get the click before any profile area does.
        if (handleSharedHomeClick(mouseX, mouseY, button)) return true;
        if (button == 0 && handleBridgeIslandClick(mouseX, mouseY)) return true;
        if (button != 0) return false;
        if (inside(mouseX, mouseY, 108, 148, 184, 232)) { PhoneNavigationState.backOrHome(f_96541_); return true; }
        boolean self = targetUuid.equals(PhoneClientData.selfUuid());
        PhoneSocialStateData.ProfileEntry targetProfile = PhoneSocialClientData.profile(targetUuid);
        String targetName = targetProfile != null && targetProfile.playerName != null && !targetProfile.playerName.isBlank() ? targetProfile.playerName : PhoneSettingsStore.text("Oyuncu", "Player");
        // The following and followers areas open the people list in the matching mode. The name
        // resolves with the same fallback drawProfile uses.
        if (inside(mouseX, mouseY, 124, 696, 304, 752)) { f_96541_.m_91152_(new ZPhoneXPeopleScreen(targetUuid, targetName, ZPhoneXPeopleScreen.Mode.FOLLOWING)); return true; }
        if (inside(mouseX, mouseY, 312, 696, 492, 752)) { f_96541_.m_91152_(new ZPhoneXPeopleScreen(targetUuid, targetName, ZPhoneXPeopleScreen.Mode.FOLLOWERS)); return true; }
        if (inside(mouseX, mouseY, 548, 478, 764, 532)) {
            if (self) {
                f_96541_.m_91152_(new PhoneBlockPostProfileEditScreen());
            } else {
                String state = PhoneSocialClientData.followState("BLOCKPOST", PhoneClientData.selfUuid(), targetUuid);
                // In the ACCEPTED or PENDING state a click calls removeFollow. In any other state
                // it sends a new follow request.
                if ("ACCEPTED".equals(state) || "PENDING".equals(state)) PhoneSocialClientData.removeFollow("BLOCKPOST", targetUuid);
                else PhoneSocialClientData.sendFollowRequest("BLOCKPOST", targetUuid);
            }
            return true;
        }
        // Each tab switch resets scroll to 0, so the new list starts at its top.
        if (inside(mouseX, mouseY, 108, 770, 272, 838)) { profileTab = ProfileTab.POSTS; scroll = 0; return true; }
        if (inside(mouseX, mouseY, 278, 770, 442, 838)) { profileTab = ProfileTab.REPLIES; scroll = 0; return true; }
        if (inside(mouseX, mouseY, 448, 770, 612, 838)) { profileTab = ProfileTab.MEDIA; scroll = 0; return true; }
        if (inside(mouseX, mouseY, 618, 770, 782, 838)) { profileTab = ProfileTab.LIKES; scroll = 0; return true; }
        // Replays drawFeed's layout with the same list, heights and 6-unit gaps, starting at 842
        // minus scroll.
        int top = 842 - scroll;
        for (PhoneBlockPostStore.PostEntry post : filteredPosts()) {
            int height = postHeight(post);
            // The delete box is checked before the post body because it lies inside it. It is
            // clamped to the viewport so the hidden part of a post cannot be clicked.
            if (self && top + height >= 842 && top <= 1382 && inside(mouseX, mouseY, 684, Math.max(842, top + 8), 758, Math.min(1382, top + 52))) { pendingDeletePostId = post.id(); return true; }
            // The body box is clamped to 842..1382, so a post that is partly scrolled out responds
            // only in its visible part.
            if (inside(mouseX, mouseY, 116, Math.max(842, top), 770, Math.min(1382, top + height))) { f_96541_.m_91152_(new PhoneBlockPostDetailScreen(post.id())); return true; }
            top += height + 6;
        }
        // Left clicks that hit nothing are still consumed.
        return true;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Scrolling is ignored under the dialog. Each notch moves 64 units, bounded by the
        // maxScroll from the last draw.
        if (!pendingDeletePostId.isBlank()) return true;
        if (delta < 0.0) scroll = Math.min(maxScroll, scroll + 64);
        else if (delta > 0.0) scroll = Math.max(0, scroll - 64);
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Key code 256 closes the dialog, and every other key is swallowed while it is open.
        if (!pendingDeletePostId.isBlank()) { if (keyCode == 256) pendingDeletePostId = ""; return true; }
        // Outside the dialog, key code 256 goes back or home, and other keys pass to the
        // superclass.
        if (keyCode == 256) { PhoneNavigationState.backOrHome(f_96541_); return true; }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }
}
