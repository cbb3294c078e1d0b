/*
 * Renders and drives a phone-style social profile page for one player: a cover and avatar header,
 * follow and block buttons when viewing someone else, follow counts, four tabs, and a scrollable
 * list of posts or replies read from PhoneBlockPostStore and PhoneSocialClientData. The draw pass
 * lays rows out at fixed heights and records delete targets in deleteHitBoxes. The click handler
 * reads those boxes and recomputes the same row heights to hit-test posts, so drawing and click
 * code must agree on the 70, 110 and 175 unit row sizes and the 340 to 563 list window. A
 * non-blank pendingDeletePostId turns the page into a confirmation modal that takes over drawing,
 * clicks, scrolling and keys until it is cancelled or confirmed.
 */
package com.syvatro.newphone.client.zphone.gui;

import com.syvatro.newphone.client.blockpost.PhoneBlockPostStore;
import com.syvatro.newphone.client.data.PhoneClientData;
import com.syvatro.newphone.client.data.PhoneSocialClientData;
import com.syvatro.newphone.client.gui.PhoneModernText;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.zphone.PhoneNavigationState;
import com.syvatro.newphone.client.zphone.ZPhoneClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class ZPhoneXProfileScreen extends AbstractZPhoneScreen {
    /**
     * Selects which rows the list shows; every tab except REPLIES filters posts through
     * visiblePosts, while REPLIES walks comments instead.
     */
    private enum ProfileTab { POSTS, REPLIES, MEDIA, LIKES }

    private final String playerUuid;
    private final String playerName;
    private ProfileTab tab = ProfileTab.POSTS;
    /**
     * Vertical offset in layout units subtracted from the list's starting y of 347; it is reset to
     * 0 on every tab change and bounded by the scroll handler.
     */
    private int scroll;
    /**
     * An empty string means no delete is pending; any other value is the id of the post awaiting
     * confirmation.
     */
    private String pendingDeletePostId = "";
    /**
     * Rebuilt on every draw of the list, so clicks test the × buttons as they were placed in the
     * last frame.
     */
    private final List<DeleteHitBox> deleteHitBoxes = new ArrayList<>();

    /**
     * Looks the display name up from cached social profile data before delegating; a missing
     * profile falls back to the localized "Player" label.
     */
    public ZPhoneXProfileScreen(String playerUuid) {
        this(playerUuid, resolvePlayerName(playerUuid));
    }

    public ZPhoneXProfileScreen(String playerUuid, String playerName) {
        super(Component.m_237113_(PhoneSettingsStore.text("Profil", "Profile")));
        // A null uuid is stored as an empty string so later equals calls on playerUuid cannot
        // throw.
        this.playerUuid = playerUuid == null ? "" : playerUuid;
        // A blank name, including a blank name from a cached profile, also falls back to the
        // localized "Player" label.
        this.playerName = playerName == null || playerName.isBlank()
                ? PhoneSettingsStore.text("Oyuncu", "Player")
                : playerName;
        // Asks for fresh social data each time a profile screen is built; counts and follow state
        // read during drawing reflect whatever has arrived so far.
        PhoneSocialClientData.requestSync();
    }

    private static String resolvePlayerName(String playerUuid) {
        var profile = PhoneSocialClientData.profile(playerUuid == null ? "" : playerUuid);
        return profile == null ? PhoneSettingsStore.text("Oyuncu", "Player") : profile.playerName;
    }

    /**
     * Draws the page each frame. While a delete is pending it draws only the modal over the dark
     * panel and returns early, so the header, tabs and list are not drawn and deleteHitBoxes keeps
     * the previous frame's contents.
     */
    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        drawFrame(g);
        drawWallpaper(g);
        drawRoundedRect(g, x(8), y(40), x(292), y(602), size(22), 0xF3070B10);
        drawStatusBar(g);
        if (!pendingDeletePostId.isBlank()) {
            drawDeleteConfirmation(g);
            drawHomeIndicator(g);
            // The frame is drawn again last so it sits over everything drawn after the first pass.
            drawFrame(g);
            return;
        }
        drawBackButton(g);
        PhoneModernText.drawCenteredColoredFitted(g, playerName, x(150), y(55), size(12), size(188), 0xFFFFFFFF);
        // Counts only posts authored by this player, whatever tab is selected.
        PhoneModernText.drawCenteredColored(g, postCount() + PhoneSettingsStore.text(" gönderi", " posts"), x(150), y(74), size(6), 0xFF7D8996);
        drawProfile(g);
        drawPosts(g);
        drawHomeIndicator(g);
        drawFrame(g);
    }

    /**
     * For the local player, the cover and avatar come from PhoneBlockPostStore's own paths; for
     * anyone else they come from the social cache keyed by uuid.
     */
    private void drawProfile(GuiGraphics g) {
        boolean self = playerUuid.equals(PhoneClientData.selfUuid());
        String cover = self ? PhoneBlockPostStore.profileCoverPath() : PhoneSocialClientData.blockPostCover(playerUuid);
        String avatar = self ? PhoneBlockPostStore.profileAvatarPath() : PhoneSocialClientData.blockPostAvatar(playerUuid);
        drawRoundedRect(g, x(17), y(91), x(283), y(181), size(13), 0xFF14202B);
        ZPhoneSocialRenderUtil.drawImage(g, this.f_96541_, cover, x(17), y(91), size(266), size(90));
        fillCircle(g, x(67), y(181), size(36), 0xFF070B10);
        ZPhoneSocialRenderUtil.drawAvatar(g, this.f_96541_, playerUuid, avatar, x(37), y(151), size(60));

        if (!self) {
            boolean blocked = PhoneSocialClientData.isSocialBlocked(playerUuid);
            String state = PhoneSocialClientData.followState("BLOCKPOST", PhoneClientData.selfUuid(), playerUuid);
            // Background is dark for blocked or following, blue-grey for a pending request, and
            // near-white otherwise. For example, state "NONE" gives the white button with
            // near-black text, while an unknown or null state still gets the white background but
            // white text, because fg checks "NONE" exactly.
            int bg = blocked ? 0xFF151A20 : "ACCEPTED".equals(state) ? 0xFF151A20
                    : "PENDING".equals(state) ? 0xFF25364A : 0xFFF4F6F8;
            int fg = blocked ? 0xFF7E8996 : "NONE".equals(state) ? 0xFF070A0E : 0xFFFFFFFF;
            drawRoundedRect(g, x(174), y(191), x(228), y(222), size(14), bg);
            PhoneModernText.drawCenteredColoredFitted(g, blocked ? PhoneSettingsStore.text("Engellendi", "Blocked")
                : "ACCEPTED".equals(state) ? PhoneSettingsStore.text("Takip ediliyor", "Following")
                : "PENDING".equals(state) ? PhoneSettingsStore.text("İstek gönderildi", "Requested")
                : PhoneSettingsStore.text("Takip et", "Follow"), x(201), y(200), size(5), size(46), fg);
            drawRoundedRect(g, x(233), y(191), x(281), y(222), size(14), blocked ? 0xFF223044 : 0xFF3A171D);
            PhoneModernText.drawCenteredColoredFitted(g, blocked ? PhoneSettingsStore.text("Engeli kaldır", "Unblock")
                    : PhoneSettingsStore.text("Engelle", "Block"), x(257), y(200), size(5), size(40), blocked ? 0xFFB9D4FF : 0xFFFF7785);
        } else {
            drawRoundedRect(g, x(194), y(191), x(276), y(222), size(14), 0xFF161C22);
            PhoneModernText.drawCenteredColoredFitted(g, PhoneSettingsStore.text("Profilin", "Your profile"), x(235), y(200), size(7), size(72), 0xFFFFFFFF);
        }

        PhoneModernText.drawColoredFitted(g, playerName, x(25), y(226), size(15), size(250), 0xFFFFFFFF);
        PhoneModernText.drawColored(g, "@" + safeHandle(playerName), x(25), y(249), size(8), 0xFF788591);
        PhoneModernText.drawColoredFitted(g, PhoneSettingsStore.text("Minecraft oyuncusu · X profili",
                "Minecraft player · X profile"), x(25), y(271), size(8), size(250), 0xFFD9DFE6);

        // Both counts are scoped to the "BLOCKPOST" network, matching the follow-state lookups and
        // the follow actions in the click handler.
        int following = PhoneSocialClientData.followingCount("BLOCKPOST", playerUuid);
        int followers = PhoneSocialClientData.followerCount("BLOCKPOST", playerUuid);
        PhoneModernText.drawColored(g, Integer.toString(following), x(25), y(294), size(8), 0xFFFFFFFF);
        PhoneModernText.drawColoredFitted(g, PhoneSettingsStore.text("Takip edilen", "Following"), x(48), y(294), size(7), size(58), 0xFF83909D);
        PhoneModernText.drawColored(g, Integer.toString(followers), x(111), y(294), size(8), 0xFFFFFFFF);
        PhoneModernText.drawColoredFitted(g, PhoneSettingsStore.text("Takipçiler", "Followers"), x(135), y(294), size(7), size(84), 0xFF83909D);

        drawTab(g, ProfileTab.POSTS, 42, PhoneSettingsStore.text("Gönderiler", "Posts"));
        drawTab(g, ProfileTab.REPLIES, 108, PhoneSettingsStore.text("Yanıtlar", "Replies"));
        drawTab(g, ProfileTab.MEDIA, 180, PhoneSettingsStore.text("Medya", "Media"));
        drawTab(g, ProfileTab.LIKES, 252, PhoneSettingsStore.text("Beğeniler", "Likes"));
        g.m_280509_(x(18), y(337), x(282), y(338), 0x32FFFFFF);
    }

    /**
     * The active tab gets white text and a 44-unit-wide blue underline centred on centerX, for
     * example 20 to 64 for POSTS at 42.
     */
    private void drawTab(GuiGraphics g, ProfileTab item, int centerX, String text) {
        boolean active = tab == item;
        PhoneModernText.drawCenteredColoredFitted(g, text, x(centerX), y(316), size(7), size(56), active ? 0xFFFFFFFF : 0xFF7E8996);
        if (active) {
            drawRoundedRect(g, x(centerX - 22), y(333), x(centerX + 22), y(336), size(1), 0xFF1D9BF0);
        }
    }

    /**
     * Rows start at 347 minus scroll and each advances top by its full height even when it is
     * off-screen, so later rows keep their positions. The paired calls at the start and end
     * bracket drawing to the list rectangle.
     */
    private void drawPosts(GuiGraphics g) {
        deleteHitBoxes.clear();
        int top = 347 - scroll;
        g.m_280588_(x(15), y(340), x(285), y(563));
        int shown = 0;
        if (tab == ProfileTab.REPLIES) {
            for (var parent : PhoneBlockPostStore.all()) {
                for (var comment : PhoneBlockPostStore.comments(parent.id())) {
                    if (!playerUuid.equals(comment.authorUuid())) continue;
                    // A row is drawn when any part overlaps 340 to 563; with scroll 0 a reply at
                    // top 347 spans to 417 and is drawn, while one starting at 627 is skipped.
                    if (top + 70 >= 340 && top <= 563) {
                        g.m_280509_(x(18), y(top + 67), x(282), y(top + 68), 0x24FFFFFF);
                        PhoneModernText.drawColored(g, PhoneSettingsStore.text("Yanıtlanan @", "Replying to @") + safeHandle(parent.authorName()), x(26), y(top + 7), size(6), 0xFF1D9BF0);
                        PhoneModernText.drawColored(g, comment.authorName(), x(26), y(top + 22), size(8), 0xFFFFFFFF);
                        ZPhoneSocialRenderUtil.drawWrapped(g, comment.body(), x(26), y(top + 39), size(7), 0xFFDCE2E8, 44, 2, size(9));
                    }
                    top += 70;
                    shown++;
                }
            }
        } else {
            for (var post : visiblePosts()) {
                // Posts with a non-blank image path take 175 units to fit the image box; text-only
                // posts take 110. The click and scroll handlers repeat this rule.
                int h = post.imagePath() == null || post.imagePath().isBlank() ? 110 : 175;
                if (top + h >= 340 && top <= 563) drawCompactPost(g, post, top, h);
                top += h;
                shown++;
            }
        }
        // shown counts rows whether or not they were on-screen, so the empty message appears only
        // when the tab has no rows at all.
        if (shown == 0) {
            String text = tab == ProfileTab.REPLIES ? PhoneSettingsStore.text("Henüz yanıt yok", "No replies yet")
                    : tab == ProfileTab.MEDIA ? PhoneSettingsStore.text("Henüz medya yok", "No media yet")
                    : tab == ProfileTab.LIKES ? PhoneSettingsStore.text("Henüz beğenilen gönderi yok", "No liked posts yet")
                    : PhoneSettingsStore.text("Henüz gönderi yok", "No posts yet");
            PhoneModernText.drawCenteredColoredFitted(g, text, x(150), y(410), size(9), size(244), 0xFF7E8996);
        }
        g.m_280618_();
    }

    /**
     * Lays out one post relative to top. The action line sits 25 units above the row's bottom, so
     * at top + 85 for a 110 row and top + 150 for a 175 row, below the image box at top + 72 to
     * top + 142.
     */
    private void drawCompactPost(GuiGraphics g, PhoneBlockPostStore.PostEntry post, int top, int h) {
        String avatar = post.authorUuid().equals(PhoneClientData.selfUuid()) ? PhoneBlockPostStore.profileAvatarPath()
                : PhoneSocialClientData.blockPostAvatar(post.authorUuid());
        ZPhoneSocialRenderUtil.drawAvatar(g, this.f_96541_, post.authorUuid(), avatar, x(24), y(top + 10), size(31));
        PhoneModernText.drawColored(g, post.authorName(), x(63), y(top + 9), size(9), 0xFFFFFFFF);
        PhoneModernText.drawColored(g, post.handle(), x(63), y(top + 26), size(7), 0xFF7D8996);
        // The × button appears only when viewing your own profile and only on your own posts, so
        // deleteHitBoxes stays empty on other players' profiles.
        if (playerUuid.equals(PhoneClientData.selfUuid()) && playerUuid.equals(post.authorUuid())) {
            drawRoundedRect(g, x(247), y(top + 7), x(276), y(top + 29), size(8), 0xFF3A171D);
            PhoneModernText.drawCenteredColored(g, "×", x(261), y(top + 8), size(10), 0xFFFF6B78);
            // Stores the vertical band top + 4 to top + 32 in scrolled list units; the click
            // handler pairs it with a fixed horizontal range of 242 to 282.
            deleteHitBoxes.add(new DeleteHitBox(post.id(), top + 4, top + 32));
        }
        ZPhoneSocialRenderUtil.drawWrapped(g, post.body(), x(63), y(top + 43), size(7), 0xFFE3E8ED, 33, 2, size(9));
        if (post.imagePath() != null && !post.imagePath().isBlank()) {
            drawRoundedRect(g, x(63), y(top + 72), x(270), y(top + 142), size(10), 0xFF151B22);
            ZPhoneSocialRenderUtil.drawImage(g, this.f_96541_, post.imagePath(), x(63), y(top + 72), size(207), size(70));
        }
        int actions = top + h - 25;
        PhoneModernText.drawColored(g, "○ " + PhoneBlockPostStore.commentCount(post.id()), x(63), y(actions), size(6), 0xFF7E8996);
        PhoneModernText.drawColored(g, "↻ " + post.reposts(), x(116), y(actions), size(6), post.reposted() ? 0xFF00BA7C : 0xFF7E8996);
        PhoneModernText.drawColored(g, "♡ " + post.likes(), x(170), y(actions), size(6), post.liked() ? 0xFFF91880 : 0xFF7E8996);
        g.m_280509_(x(18), y(top + h - 1), x(282), y(top + h), 0x25FFFFFF);
    }

    /**
     * Button rectangles here, 58 to 142 and 158 to 242 between 318 and 354, are the same numbers
     * the click handler tests for Cancel and Delete.
     */
    private void drawDeleteConfirmation(GuiGraphics g) {
        drawOpaqueModalBackdrop(g, x(8), y(40), x(292), y(602), 0xFF070B10);
        drawRoundedRect(g, x(42), y(216), x(258), y(382), size(18), 0xFF151B22);
        PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("Gönderiyi sil?", "Delete post?"), x(150), y(244), size(14), 0xFFFFFFFF);
        PhoneModernText.drawCenteredColoredFitted(g, PhoneSettingsStore.text("Bu işlem geri alınamaz.", "This action cannot be undone."), x(150), y(274), size(7), size(190), 0xFF909BA7);
        drawRoundedRect(g, x(58), y(318), x(142), y(354), size(11), 0xFF252D36);
        PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("Vazgeç", "Cancel"), x(100), y(329), size(8), 0xFFFFFFFF);
        drawRoundedRect(g, x(158), y(318), x(242), y(354), size(11), 0xFF8C2933);
        PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("Sil", "Delete"), x(200), y(329), size(8), 0xFFFFFFFF);
    }

    /**
     * Filters all stored posts by the current tab; the list is rebuilt on each call, so drawing,
     * clicking and scrolling each see the current store contents.
     */
    private List<PhoneBlockPostStore.PostEntry> visiblePosts() {
        return PhoneBlockPostStore.all().stream().filter(post -> switch (tab) {
            case POSTS -> playerUuid.equals(post.authorUuid());
            case MEDIA -> playerUuid.equals(post.authorUuid()) && post.imagePath() != null && !post.imagePath().isBlank();
            // Liked state belongs to the local player, so the Likes tab lists posts only on your
            // own profile and shows the empty message elsewhere.
            case LIKES -> playerUuid.equals(PhoneClientData.selfUuid()) && post.liked();
            case REPLIES -> false;
        }).toList();
    }

    private int postCount() {
        return (int) PhoneBlockPostStore.all().stream().filter(p -> playerUuid.equals(p.authorUuid())).count();
    }

    /**
     * Routes a mouse click through a fixed priority: modal buttons, shared home handling, back,
     * block, follow, counts, tabs, delete boxes, then opening a post. Unmatched left clicks still
     * return true.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // The modal consumes every click; only left clicks on Cancel or Delete act.
        if (!pendingDeletePostId.isBlank()) {
            if (button == 0) {
                if (inside(mouseX, mouseY, 58, 318, 142, 354)) pendingDeletePostId = "";
                else if (inside(mouseX, mouseY, 158, 318, 242, 354)) {
                    String postId = pendingDeletePostId;
                    // The pending id is cleared before the delete call so the modal closes
                    // whatever the store does with the request.
                    pendingDeletePostId = "";
                    PhoneBlockPostStore.delete(postId, PhoneClientData.selfUuid());
                }
            }
            return true;
        }
        if (handleSharedHomeClick(mouseX, mouseY, button)) return true;
        // Non-left buttons are left unhandled once shared home handling has declined them.
        if (button != 0) return false;
        if (handleDynamicIslandClick(mouseX, mouseY)) return true;
        if (inside(mouseX, mouseY, 18, 48, 48, 78)) {
            PhoneNavigationState.backOrHome(this.f_96541_);
            return true;
        }
        boolean self = playerUuid.equals(PhoneClientData.selfUuid());
        // Block toggles between blocking and unblocking on each click.
        if (!self && inside(mouseX, mouseY, 232, 185, 283, 228)) {
            if (PhoneSocialClientData.isSocialBlocked(playerUuid)) PhoneSocialClientData.unblockSocialUser(playerUuid);
            else PhoneSocialClientData.blockSocialUser(playerUuid);
            return true;
        }
        // While blocked, the follow button does nothing. Otherwise ACCEPTED removes the follow,
        // PENDING is left alone, and any other state sends a request.
        if (!self && inside(mouseX, mouseY, 171, 185, 231, 228)) {
            if (PhoneSocialClientData.isSocialBlocked(playerUuid)) return true;
            String state = PhoneSocialClientData.followState("BLOCKPOST", PhoneClientData.selfUuid(), playerUuid);
            if ("ACCEPTED".equals(state)) PhoneSocialClientData.removeFollow("BLOCKPOST", playerUuid);
            else if (!"PENDING".equals(state)) PhoneSocialClientData.sendFollowRequest("BLOCKPOST", playerUuid);
            return true;
        }
        if (inside(mouseX, mouseY, 20, 284, 102, 310)) {
            this.f_96541_.m_91152_(new ZPhoneXPeopleScreen(playerUuid, playerName, ZPhoneXPeopleScreen.Mode.FOLLOWING));
            return true;
        }
        if (inside(mouseX, mouseY, 104, 284, 198, 310)) {
            this.f_96541_.m_91152_(new ZPhoneXPeopleScreen(playerUuid, playerName, ZPhoneXPeopleScreen.Mode.FOLLOWERS));
            return true;
        }
        if (inside(mouseX, mouseY, 15, 308, 75, 340)) { tab = ProfileTab.POSTS; scroll = 0; return true; }
        if (inside(mouseX, mouseY, 76, 308, 144, 340)) { tab = ProfileTab.REPLIES; scroll = 0; return true; }
        if (inside(mouseX, mouseY, 145, 308, 216, 340)) { tab = ProfileTab.MEDIA; scroll = 0; return true; }
        if (inside(mouseX, mouseY, 217, 308, 285, 340)) { tab = ProfileTab.LIKES; scroll = 0; return true; }
        // Delete boxes are tested before post rows, so clicking × asks for confirmation instead of
        // opening the post. Both checks also require the point to lie in the list window.
        for (DeleteHitBox hitBox : deleteHitBoxes) {
            if (inside(mouseX, mouseY, 15, 340, 285, 563) && inside(mouseX, mouseY, 242, hitBox.top(), 282, hitBox.bottom())) {
                pendingDeletePostId = hitBox.postId();
                return true;
            }
        }
        // Replies have no click target; other tabs walk posts with the same starting top and
        // heights as drawPosts to find the row under the cursor.
        if (tab != ProfileTab.REPLIES) {
            int top = 347 - scroll;
            for (var post : visiblePosts()) {
                int h = post.imagePath() == null || post.imagePath().isBlank() ? 110 : 175;
                if (inside(mouseX, mouseY, 15, 340, 285, 563) && inside(mouseX, mouseY, 18, top, 282, top + h)) {
                    this.f_96541_.m_91152_(new ZPhoneBlockPostDetailScreen(post.id()));
                    return true;
                }
                top += h;
            }
        }
        if (isHomeIndicatorTap(mouseX, mouseY)) {
            ZPhoneClient.openHomeScreen();
            return true;
        }
        return true;
    }

    /**
     * A pending delete or a zero delta swallows the wheel event without moving the list.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (!pendingDeletePostId.isBlank()) return true;
        if (delta == 0) return true;
        int total;
        if (tab == ProfileTab.REPLIES) {
            int count = 0;
            for (var post : PhoneBlockPostStore.all()) {
                for (var comment : PhoneBlockPostStore.comments(post.id())) if (playerUuid.equals(comment.authorUuid())) count++;
            }
            // Total list height uses the same row sizes as drawing, so the limit matches what is
            // actually laid out.
            total = count * 70;
        } else {
            total = visiblePosts().stream().mapToInt(p -> p.imagePath() == null || p.imagePath().isBlank() ? 110 : 175).sum();
        }
        // 215 is subtracted so the last row can scroll into the visible window. For example, two
        // text posts and one image post total 110 + 110 + 175 = 395, giving a max of 180.
        int max = Math.max(0, total - 215);
        // Each wheel step moves 55 units, with negative delta scrolling down. Starting at 0 with
        // max 180, it goes 55, 110, 165, then clamps at 180.
        if (delta < 0) scroll = Math.min(max, scroll + 55); else scroll = Math.max(0, scroll - 55);
        return true;
    }

    /**
     * Escape (GLFW key 256) cancels the modal if one is open, and otherwise goes back; the modal
     * swallows all other keys.
     */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!pendingDeletePostId.isBlank()) {
            if (keyCode == 256) pendingDeletePostId = "";
            return true;
        }
        if (keyCode == 256) { PhoneNavigationState.backOrHome(this.f_96541_); return true; }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * Lowercases with the root locale and removes spaces only, so "Steve Alex" becomes
     * "stevealex"; other characters pass through unchanged.
     */
    private String safeHandle(String name) { return name == null ? "player" : name.toLowerCase(Locale.ROOT).replace(" ", ""); }

    /**
     * Vertical bounds are in unscrolled-plus-offset list units taken from the frame that created
     * the box.
     */
    private record DeleteHitBox(String postId, int top, int bottom) {}
}
