/*
 * Draws and drives a phone-style social feed screen with four tabs (home feed, profile search,
 * notifications, own profile). It also has three full-screen overlays: a post composer, a profile
 * editor and a photo gallery picker. Post, follow and notification data are read from
 * PhoneBlockPostStore and PhoneSocialClientData on every draw and click, so the screen keeps only
 * view state: tab, scroll offsets, text buffers, focus flags and overlay flags. Drawing and click
 * handling each use the same hard-coded layout coordinates, so moving a drawn element means
 * changing its hit box in m_6375_ as well.
 */
package com.syvatro.newphone.client.zphone.gui;

import com.syvatro.newphone.client.blockpost.PhoneBlockPostStore;
import com.syvatro.newphone.client.data.PhoneClientData;
import com.syvatro.newphone.client.data.PhoneSocialClientData;
import com.syvatro.newphone.client.gui.PhoneGalleryStore;
import com.syvatro.newphone.client.gui.PhoneModernText;
import com.syvatro.newphone.client.gui.PhoneRoleBadgeRenderer;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.zphone.PhoneNavigationState;
import com.syvatro.newphone.network.PhoneSocialStateData;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class ZPhoneBlockPostScreen extends AbstractZPhoneScreen {
    /**
     * The four tabs chosen from the bottom nav bar; the "+" nav slot opens the composer instead of
     * a tab.
     */
    private enum Tab { HOME, SEARCH, NOTIFICATIONS, PROFILE }

    private Tab tab = Tab.HOME;
    /**
     * Index of the first visible item in each tab's list. The draw methods clamp these offsets,
     * and the scroll handler moves them by one.
     */
    private int feedOffset;
    private int searchOffset;
    private int notificationOffset;
    private int profileOffset;
    /**
     * Text buffers for the search box, the composer draft and the profile bio. Each length is
     * capped in m_5534_.
     */
    private final StringBuilder query = new StringBuilder();
    private final StringBuilder draft = new StringBuilder();
    private final StringBuilder bio = new StringBuilder();
    /**
     * Decide which buffer receives typed characters. They are set when a field is clicked or
     * opened, and nothing here clears them.
     */
    private boolean queryFocused;
    private boolean draftFocused;
    private boolean bioFocused;
    /**
     * Overlay flags. m_88315_ gives galleryOpen first priority, then compose, then profileEdit,
     * because the gallery is opened on top of the composer or editor while their flag stays true.
     */
    private boolean compose;
    private boolean galleryOpen;
    private boolean profileEdit;
    /**
     * Photo attached to the draft post, or null when none; publish() sends it as its string form,
     * or "" when null.
     */
    private Path selectedPhoto;
    /**
     * Tells a gallery pick where to go. "AVATAR" and "COVER" update the profile images, and any
     * other value (normally "POST") attaches the photo to the draft.
     */
    private String galleryTarget = "POST";
    /**
     * Time in milliseconds of the last sync request sent by m_86600_. It starts at 0, so the first
     * call always requests a sync.
     */
    private long lastSync;

    /**
     * Asks for a full social sync and seeds the bio buffer from the stored profile bio, so the
     * editor starts with the saved text.
     */
    public ZPhoneBlockPostScreen() {
        super(Component.m_237113_("X"));
        PhoneSocialClientData.requestFullSync();
        bio.append(PhoneBlockPostStore.profileBio());
    }

    @Override
    public void m_86600_() {
        // Sends at most one sync request per 1800 ms. For example, a sync at t=10000 suppresses
        // further requests until t exceeds 11800.
        long now = System.currentTimeMillis();
        if (now - lastSync > 1800L) {
            PhoneSocialClientData.requestSync();
            lastSync = now;
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Paints the background, wallpaper, dark phone panel and status bar first, because both
        // the overlays and the tab views draw over them.
        m_280273_(g);
        drawWallpaper(g);
        drawRoundedRect(g, x(3.0F), y(40.0F), x(297.0F), y(606.0F), size(22.0F), 0xF807080A);
        drawStatusBar(g);
        // An open overlay replaces the header, tab content and nav bar entirely, then returns
        // early; only the home indicator and frame are drawn around it.
        if (galleryOpen) {
            beginOverlayLayer(g);
            drawGallery(g);
            drawHomeIndicator(g);
            drawFrame(g);
            return;
        }
        if (compose) {
            beginOverlayLayer(g);
            drawComposer(g);
            drawHomeIndicator(g);
            drawFrame(g);
            return;
        }
        if (profileEdit) {
            beginOverlayLayer(g);
            drawProfileEditor(g);
            drawHomeIndicator(g);
            drawFrame(g);
            return;
        }

        // Without an overlay, the header and nav bar frame whichever tab view is selected.
        drawHeader(g);
        switch (tab) {
            case HOME -> drawHome(g, mouseX, mouseY);
            case SEARCH -> drawSearch(g);
            case NOTIFICATIONS -> drawNotifications(g);
            case PROFILE -> drawProfile(g, mouseX, mouseY);
        }
        drawNav(g);
        drawHomeIndicator(g);
        drawFrame(g);
    }

    private void drawHeader(GuiGraphics g) {
        PhoneModernText.drawCenteredColored(g, "𝕏", x(150.0F), y(55.0F), size(18.0F), 0xFFFFFFFF);
        drawRoundedRect(g, x(22.0F), y(56.0F), x(54.0F), y(84.0F), size(11.0F), 0xFF20242A);
        PhoneModernText.drawCenteredColored(g, "+", x(38.0F), y(62.0F), size(14.0F), 0xFFFFFFFF);
        // The unread badge shows the exact count up to 9, and "9+" above that; for example 12
        // unread shows "9+". It is hidden at zero.
        int badge = PhoneSocialClientData.unreadNotificationCount("BLOCKPOST", PhoneClientData.selfUuid());
        if (badge > 0) {
            fillCircle(g, x(269.0F), y(69.0F), size(10.0F), 0xFFFFFFFF);
            PhoneModernText.drawCenteredColored(g, badge > 9 ? "9+" : Integer.toString(badge), x(269.0F), y(64.0F), size(6.0F), 0xFF08090B);
        }
    }

    private void drawHome(GuiGraphics g, int mouseX, int mouseY) {
        // "For you" is the only label drawn highlighted, with an underline below it; "Following"
        // is drawn greyed.
        PhoneModernText.drawColored(g, PhoneSettingsStore.text("Senin için", "For you"), x(31.0F), y(101.0F), size(8.0F), 0xFFFFFFFF);
        PhoneModernText.drawColored(g, PhoneSettingsStore.text("Takip edilenler", "Following"), x(164.0F), y(101.0F), size(8.0F), 0xFF7E8792);
        g.m_280509_(x(25.0F), y(121.0F), x(145.0F), y(123.0F), 0xFFFFFFFF);
        List<PhoneBlockPostStore.PostEntry> list = PhoneBlockPostStore.feedPosts();
        // Clamps the offset so the last page still fills four cards. With 10 posts the maximum
        // offset is 6, and with 3 or fewer it is 0. This pulls the offset back if the feed shrank
        // since the last scroll.
        feedOffset = Math.min(feedOffset, Math.max(0, list.size() - 4));
        if (list.isEmpty()) {
            PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("Henüz burada bir şey yok", "Nothing here yet"), x(150.0F), y(300.0F), size(10.0F), 0xFF8C95A0);
            return;
        }
        // Cards are 102 units apart from top 136, so the third card (i=2) starts at 340. m_6375_
        // uses the same formula for hit testing.
        for (int i = 0; i < Math.min(4, list.size() - feedOffset); i++) drawPostCard(g, list.get(feedOffset + i), 136 + i * 102, mouseX, mouseY);
    }

    private void drawPostCard(GuiGraphics g, PhoneBlockPostStore.PostEntry p, int top, int mouseX, int mouseY) {
        // The card background is lighter while the mouse is over it.
        drawRoundedRect(g, x(15.0F), y(top), x(285.0F), y(top + 95), size(8.0F), inside(mouseX, mouseY, 15.0F, top, 285.0F, top + 95) ? 0xFF1A1E24 : 0xFF121519);
        ZPhoneSocialRenderUtil.drawAvatar(g, f_96541_, p.authorUuid(), PhoneSocialClientData.blockPostAvatar(p.authorUuid()), x(25.0F), y(top + 11), size(32.0F));
        PhoneRoleBadgeRenderer.drawNameAndBadge(g, p.authorName(), PhoneSocialClientData.roleBadge(p.authorUuid()), x(67.0F), y(top + 10), size(8.0F), 0xFFFFFFFF);
        PhoneModernText.drawColored(g, p.handle(), x(67.0F), y(top + 26), size(6.0F), 0xFF7F8894);
        ZPhoneSocialRenderUtil.drawWrapped(g, p.body(), x(67.0F), y(top + 44), size(7.0F), 0xFFE9EDF1, 34, 2, size(10.0F));
        // An image thumbnail is drawn only when the post has a non-blank image path.
        if (p.imagePath() != null && !p.imagePath().isBlank()) ZPhoneSocialRenderUtil.drawImage(g, f_96541_, p.imagePath(), x(225.0F), y(top + 42), size(48.0F), size(34.0F));
        // Heart, repost and bookmark glyphs switch between filled and outline forms, and heart and
        // repost also change colour, according to the post's own flags.
        PhoneModernText.drawColored(g, (p.liked() ? "♥" : "♡") + " " + p.likes(), x(67.0F), y(top + 78), size(6.0F), p.liked() ? 0xFFFF4D72 : 0xFF8D96A2);
        PhoneModernText.drawColored(g, (p.reposted() ? "↻" : "↺") + " " + p.reposts(), x(126.0F), y(top + 78), size(6.0F), p.reposted() ? 0xFF42D68A : 0xFF8D96A2);
        PhoneModernText.drawColored(g, "◯ " + PhoneBlockPostStore.commentCount(p.id()), x(184.0F), y(top + 78), size(6.0F), 0xFF8D96A2);
        PhoneModernText.drawColored(g, p.bookmarked() ? "★" : "☆", x(260.0F), y(top + 75), size(8.0F), 0xFFFFFFFF);
    }

    private void drawSearch(GuiGraphics g) {
        drawRoundedRect(g, x(20.0F), y(101.0F), x(280.0F), y(138.0F), size(13.0F), 0xFF20242A);
        // Shows a grey placeholder while the query is empty, otherwise the typed text in white.
        PhoneModernText.drawColored(g, query.length() == 0 ? PhoneSettingsStore.text("X’te Ara", "Search X") : query.toString(), x(36.0F), y(113.0F), size(8.0F), query.length() == 0 ? 0xFF808A96 : 0xFFFFFFFF);
        List<PhoneSocialStateData.ProfileEntry> list = new ArrayList<>(PhoneSocialClientData.profilesMatching(query.toString()));
        // Drops the viewer's own profile, so nobody can follow themselves from search.
        list.removeIf(profile -> profile.playerUuid.equals(PhoneClientData.selfUuid()));
        // Keeps six rows visible on the last page, mirroring the feed clamp; 10 matches give a
        // maximum offset of 4.
        searchOffset = Math.min(searchOffset, Math.max(0, list.size() - 6));
        for (int i = 0; i < Math.min(6, list.size() - searchOffset); i++) {
            PhoneSocialStateData.ProfileEntry p = list.get(searchOffset + i);
            int top = 156 + i * 61;
            ZPhoneSocialRenderUtil.drawAvatar(g, f_96541_, p.playerUuid, PhoneSocialClientData.blockPostAvatar(p.playerUuid), x(24.0F), y(top + 9), size(38.0F));
            PhoneRoleBadgeRenderer.drawNameAndBadge(g, p.playerName, PhoneSocialClientData.roleBadge(p.playerUuid), x(74.0F), y(top + 8), size(8.0F), 0xFFFFFFFF);
            PhoneModernText.drawColored(g, "@" + p.playerName.replace(" ", "").toLowerCase(Locale.ROOT), x(74.0F), y(top + 26), size(6.0F), 0xFF7F8894);
            String st = PhoneSocialClientData.followState("BLOCKPOST", PhoneClientData.selfUuid(), p.playerUuid);
            // Maps the follow state to a button label: "ACCEPTED" shows Following, "PENDING" shows
            // Requested, and anything else shows Follow.
            String label = "ACCEPTED".equals(st) ? PhoneSettingsStore.text("Takip edilenler", "Following") : "PENDING".equals(st) ? PhoneSettingsStore.text("İstek gönderildi", "Requested") : PhoneSettingsStore.text("Takip et", "Follow");
            // Only state "NONE" gets the light button with dark text; every other state gets the
            // dark button.
            drawRoundedRect(g, x(201.0F), y(top + 13), x(275.0F), y(top + 43), size(12.0F), "NONE".equals(st) ? 0xFFFFFFFF : 0xFF252930);
            PhoneModernText.drawCenteredColoredFitted(g, label, x(238.0F), y(top + 22), size(6.0F), size(66.0F), "NONE".equals(st) ? 0xFF08090B : 0xFFFFFFFF);
            g.m_280509_(x(73.0F), y(top + 59), x(280.0F), y(top + 60), 0x23FFFFFF);
        }
    }

    private void drawNotifications(GuiGraphics g) {
        PhoneModernText.drawColored(g, PhoneSettingsStore.text("Bildirimler", "Notifications"), x(21.0F), y(101.0F), size(15.0F), 0xFFFFFFFF);
        List<PhoneSocialStateData.FollowEntry> req = PhoneSocialClientData.incomingFollowRequests("BLOCKPOST", PhoneClientData.selfUuid());
        int top = 138;
        // At most two incoming follow requests are shown, each 61 units tall. Notifications then
        // begin below them: with two requests, top becomes 260.
        for (int i = 0; i < Math.min(2, req.size()); i++) {
            PhoneSocialStateData.FollowEntry r = req.get(i);
            drawRoundedRect(g, x(20.0F), y(top), x(280.0F), y(top + 54), size(10.0F), 0xFF191D22);
            PhoneModernText.drawColoredFitted(g, r.fromName + PhoneSettingsStore.text(" takip isteği gönderdi", " requested to follow"), x(30.0F), y(top + 9), size(7.0F), size(238.0F), 0xFFFFFFFF);
            drawRoundedRect(g, x(173.0F), y(top + 26), x(222.0F), y(top + 47), size(8.0F), 0xFFFFFFFF);
            PhoneModernText.drawCenteredColoredFitted(g, PhoneSettingsStore.text("Kabul et", "Accept"), x(197.0F), y(top + 32), size(5.0F), size(43.0F), 0xFF08090B);
            drawRoundedRect(g, x(228.0F), y(top + 26), x(270.0F), y(top + 47), size(8.0F), 0xFF30343A);
            PhoneModernText.drawCenteredColoredFitted(g, PhoneSettingsStore.text("Hayır", "No"), x(249.0F), y(top + 32), size(5.0F), size(36.0F), 0xFFFFFFFF);
            top += 61;
        }
        List<PhoneSocialStateData.NotificationEntry> list = PhoneSocialClientData.notifications("BLOCKPOST", PhoneClientData.selfUuid());
        notificationOffset = Math.min(notificationOffset, Math.max(0, list.size() - 6));
        for (int i = 0; i < Math.min(6, list.size() - notificationOffset); i++) {
            PhoneSocialStateData.NotificationEntry n = list.get(notificationOffset + i);
            // Notification rows are 50 units apart, starting wherever the request cards ended.
            int y = top + i * 50;
            // Unread notifications get a white dot and white text; read ones are greyed.
            fillCircle(g, x(35.0F), y(y + 19), size(15.0F), n.read ? 0xFF30343A : 0xFFFFFFFF);
            // Text is localized, flattened to one line and cut to 40 characters by trim().
            PhoneModernText.drawColored(g, trim(PhoneSettingsStore.localizeNetworkText(n.text), 40), x(59.0F), y(y + 8), size(6.0F), n.read ? 0xFFA6AEB8 : 0xFFFFFFFF);
            PhoneModernText.drawColored(g, n.actorName, x(59.0F), y(y + 26), size(6.0F), 0xFF7EAFFF);
        }
        // Called on every draw of this tab, so notifications count as read once they have been
        // displayed.
        PhoneSocialClientData.markNotificationsRead("BLOCKPOST");
    }

    private void drawProfile(GuiGraphics g, int mouseX, int mouseY) {
        String self = PhoneClientData.selfUuid();
        String cover = PhoneSocialClientData.blockPostCover(self);
        // drawImage returns false when it could not draw the cover, and a plain rounded rectangle
        // then fills the banner area.
        if (!ZPhoneSocialRenderUtil.drawImage(g, f_96541_, cover, x(18.0F), y(91.0F), size(264.0F), size(72.0F)))
            drawRoundedRect(g, x(18.0F), y(91.0F), x(282.0F), y(163.0F), size(9.0F), 0xFF20252C);
        ZPhoneSocialRenderUtil.drawAvatar(g, f_96541_, self, PhoneSocialClientData.blockPostAvatar(self), x(28.0F), y(136.0F), size(60.0F));
        PhoneRoleBadgeRenderer.drawNameAndBadge(g, PhoneClientData.selfName(), PhoneSocialClientData.roleBadge(self), x(29.0F), y(207.0F), size(12.0F), 0xFFFFFFFF);
        // The handle is the display name lowercased with spaces removed; for example "Blue Sky"
        // becomes "@bluesky". Search results use the same rule.
        PhoneModernText.drawColored(g, "@" + PhoneClientData.selfName().replace(" ", "").toLowerCase(Locale.ROOT), x(29.0F), y(229.0F), size(7.0F), 0xFF808A96);
        ZPhoneSocialRenderUtil.drawWrapped(g, PhoneSettingsStore.localizeNetworkText(PhoneBlockPostStore.profileBio()), x(29.0F), y(251.0F), size(7.0F), 0xFFE0E4E8, 40, 2, size(11.0F));
        PhoneModernText.drawColoredFitted(g, PhoneSocialClientData.followingCount("BLOCKPOST", self) + PhoneSettingsStore.text(" Takip", " Following"), x(29.0F), y(282.0F), size(7.0F), size(84.0F), 0xFFFFFFFF);
        PhoneModernText.drawColoredFitted(g, PhoneSocialClientData.followerCount("BLOCKPOST", self) + PhoneSettingsStore.text(" Takipçi", " Followers"), x(120.0F), y(282.0F), size(7.0F), size(158.0F), 0xFFFFFFFF);
        drawRoundedRect(g, x(187.0F), y(201.0F), x(274.0F), y(235.0F), size(13.0F), 0xFF20242A);
        PhoneModernText.drawCenteredColoredFitted(g, PhoneSettingsStore.text("Profili düzenle", "Edit profile"), x(230.0F), y(211.0F), size(6.0F), size(78.0F), 0xFFFFFFFF);
        g.m_280509_(x(19.0F), y(306.0F), x(281.0F), y(307.0F), 0x2AFFFFFF);
        // Takes at most 50 of the viewer's own posts, in the order all() returns them.
        List<PhoneBlockPostStore.PostEntry> posts = PhoneBlockPostStore.all().stream().filter(post -> self.equals(post.authorUuid())).limit(50).toList();
        // Three post cards fit on screen, so with 5 own posts the largest offset is 2.
        profileOffset = Math.min(profileOffset, Math.max(0, posts.size() - 3));
        for (int i = 0; i < Math.min(3, posts.size() - profileOffset); i++) {
            PhoneBlockPostStore.PostEntry p = posts.get(profileOffset + i);
            int top = 320 + i * 78;
            drawRoundedRect(g, x(20.0F), y(top), x(280.0F), y(top + 70), size(9.0F), inside(mouseX, mouseY, 20.0F, top, 280.0F, top + 70) ? 0xFF1D2127 : 0xFF15181D);
            ZPhoneSocialRenderUtil.drawWrapped(g, p.body(), x(31.0F), y(top + 10), size(7.0F), 0xFFF0F2F4, 40, 3, size(10.0F));
            // Profile cards always use outline glyphs, whatever the post's liked or reposted
            // flags.
            PhoneModernText.drawColored(g, "♡ " + p.likes() + "  ↻ " + p.reposts() + "  ◯ " + PhoneBlockPostStore.commentCount(p.id()), x(31.0F), y(top + 53), size(6.0F), 0xFF8B94A0);
        }
    }

    private void drawNav(GuiGraphics g) {
        drawRoundedRect(g, x(12.0F), y(563.0F), x(288.0F), y(591.0F), size(12.0F), 0xEE111317);
        String[] labels = {PhoneSettingsStore.text("Ana Sayfa", "Home"), PhoneSettingsStore.text("Ara", "Search"), "+", PhoneSettingsStore.text("Bildirimler", "Alerts"), PhoneSettingsStore.text("Ben", "Me")};
        // Horizontal centres of the five nav slots. m_6375_ tests each slot against its own x
        // range around these centres.
        int[] centers = {38, 93, 150, 208, 264};
        for (int i = 0; i < labels.length; i++) {
            // Slot 2 is the compose "+" and is never marked active; it is drawn at a larger size
            // than the labels.
            boolean active = (i == 0 && tab == Tab.HOME) || (i == 1 && tab == Tab.SEARCH) || (i == 3 && tab == Tab.NOTIFICATIONS) || (i == 4 && tab == Tab.PROFILE);
            PhoneModernText.drawCenteredColoredFitted(g, labels[i], x(centers[i]), y(571.0F), size(i == 2 ? 12.0F : 6.0F), size(48.0F), active ? 0xFFFFFFFF : 0xFF8C95A0);
        }
    }

    private void drawComposer(GuiGraphics g) {
        // An opaque fill over the whole phone area hides the tab content beneath the composer.
        g.m_280509_(x(3.0F), y(40.0F), x(297.0F), y(606.0F), 0xFF07090D);
        drawRoundedRect(g, x(18.0F), y(135.0F), x(282.0F), y(515.0F), size(19.0F), 0xFF171A1F);
        PhoneModernText.drawColored(g, PhoneSettingsStore.text("Yeni gönderi", "New post"), x(34.0F), y(159.0F), size(14.0F), 0xFFFFFFFF);
        drawRoundedRect(g, x(34.0F), y(203.0F), x(266.0F), y(310.0F), size(12.0F), 0xFF21252B);
        // Shows a grey prompt while the draft is empty, otherwise the wrapped draft text.
        ZPhoneSocialRenderUtil.drawWrapped(g, draft.length() == 0 ? PhoneSettingsStore.text("Neler oluyor?!", "What is happening?!") : draft.toString(), x(46.0F), y(220.0F), size(8.0F), draft.length() == 0 ? 0xFF7E8792 : 0xFFFFFFFF, 35, 6, size(12.0F));
        drawRoundedRect(g, x(34.0F), y(326.0F), x(266.0F), y(410.0F), size(11.0F), 0xFF242830);
        if (selectedPhoto != null) {
            // textureFor may return null, and then the photo box is left empty rather than showing
            // the placeholder text.
            PhoneGalleryStore.GalleryTexture t = PhoneGalleryStore.textureFor(f_96541_, selectedPhoto);
            if (t != null) g.m_280411_(t.location(), x(40.0F), y(332.0F), size(220.0F), size(72.0F), 0.0F, 0.0F, t.width(), t.height(), t.width(), t.height());
        } else PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("İsteğe bağlı fotoğraf", "Optional photo"), x(150.0F), y(361.0F), size(7.0F), 0xFF858E99);
        // The Post button looks enabled under the same test publish() uses: non-blank text or an
        // attached photo.
        drawRoundedRect(g, x(34.0F), y(426.0F), x(266.0F), y(464.0F), size(12.0F), draft.toString().trim().isEmpty() && selectedPhoto == null ? 0xFF363A41 : 0xFFFFFFFF);
        PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("Gönder", "Post"), x(150.0F), y(437.0F), size(8.0F), draft.toString().trim().isEmpty() && selectedPhoto == null ? 0xFF8B939E : 0xFF08090B);
        PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("İptal", "Cancel"), x(150.0F), y(482.0F), size(7.0F), 0xFFA3ABB5);
    }

    private void drawGallery(GuiGraphics g) {
        g.m_280509_(x(3.0F), y(40.0F), x(297.0F), y(606.0F), 0xFF07090D);
        drawRoundedRect(g, x(18.0F), y(220.0F), x(282.0F), y(558.0F), size(18.0F), 0xFF171A1F);
        PhoneModernText.drawColored(g, PhoneSettingsStore.text("Galeri", "Gallery"), x(34.0F), y(242.0F), size(13.0F), 0xFFFFFFFF);
        List<Path> photos = PhoneGalleryStore.photos(f_96541_);
        // Lays out at most six photos in a 3-column grid. For example, photo i=4 sits at column 1,
        // row 1, which is px=113, py=358. The click handler repeats this formula.
        for (int i = 0; i < Math.min(6, photos.size()); i++) {
            int col = i % 3;
            int row = i / 3;
            int px = 34 + col * 79;
            int py = 282 + row * 76;
            Path p = photos.get(i);
            drawRoundedRect(g, x(px - 3), y(py - 3), x(px + 64), y(py + 64), size(8.0F), 0xFF2A2E35);
            PhoneGalleryStore.GalleryTexture t = PhoneGalleryStore.textureFor(f_96541_, p);
            if (t != null) g.m_280411_(t.location(), x(px), y(py), size(58.0F), size(58.0F), 0.0F, 0.0F, t.width(), t.height(), t.width(), t.height());
        }
        // The Remove photo and Cancel labels fall inside the click bands 466–500 and 500–538
        // tested in m_6375_.
        PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("Fotoğrafı kaldır", "Remove photo"), x(150.0F), y(484.0F), size(7.0F), 0xFFFF7A88);
        PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("İptal", "Cancel"), x(150.0F), y(516.0F), size(7.0F), 0xFFA1A9B2);
    }

    private void drawProfileEditor(GuiGraphics g) {
        g.m_280509_(x(3.0F), y(40.0F), x(297.0F), y(606.0F), 0xFF07090D);
        drawRoundedRect(g, x(20.0F), y(130.0F), x(280.0F), y(505.0F), size(18.0F), 0xFF171A1F);
        PhoneModernText.drawColoredFitted(g, PhoneSettingsStore.text("X profilini düzenle", "Edit X profile"), x(36.0F), y(153.0F), size(13.0F), size(228.0F), 0xFFFFFFFF);
        drawRoundedRect(g, x(35.0F), y(190.0F), x(265.0F), y(270.0F), size(10.0F), 0xFF20242B);
        // The cover preview is drawn only when a cover path is set; otherwise the box stays empty.
        String cover = PhoneBlockPostStore.profileCoverPath();
        if (!cover.isBlank()) ZPhoneSocialRenderUtil.drawImage(g, f_96541_, cover, x(40.0F), y(195.0F), size(220.0F), size(70.0F));
        PhoneModernText.drawCenteredColoredFitted(g, PhoneSettingsStore.text("Kapak fotoğrafını değiştir", "Change cover"), x(150.0F), y(278.0F), size(6.0F), size(220.0F), 0xFF9CA5AF);
        String avatar = PhoneBlockPostStore.profileAvatarPath();
        ZPhoneSocialRenderUtil.drawAvatar(g, f_96541_, PhoneClientData.selfUuid(), avatar, x(38.0F), y(288.0F), size(52.0F));
        drawRoundedRect(g, x(101.0F), y(296.0F), x(265.0F), y(329.0F), size(10.0F), 0xFF24282F);
        PhoneModernText.drawCenteredColoredFitted(g, PhoneSettingsStore.text("Avatarı değiştir", "Change avatar"), x(183.0F), y(306.0F), size(7.0F), size(148.0F), 0xFFFFFFFF);
        drawRoundedRect(g, x(35.0F), y(346.0F), x(265.0F), y(407.0F), size(11.0F), 0xFF22262C);
        // Edits the local bio buffer, not the stored bio, until Save is clicked.
        ZPhoneSocialRenderUtil.drawWrapped(g, bio.length() == 0 ? PhoneSettingsStore.text("Biyografi", "Bio") : bio.toString(), x(47.0F), y(359.0F), size(7.0F), bio.length() == 0 ? 0xFF7E8792 : 0xFFFFFFFF, 37, 4, size(11.0F));
        drawRoundedRect(g, x(35.0F), y(424.0F), x(265.0F), y(462.0F), size(12.0F), 0xFFFFFFFF);
        PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("Kaydet", "Save"), x(150.0F), y(435.0F), size(8.0F), 0xFF08090B);
        PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("İptal", "Cancel"), x(150.0F), y(478.0F), size(7.0F), 0xFFA4ACB5);
    }

    /**
     * Publishes the trimmed draft with the optional photo path. Composer state is cleared and the
     * view returns to Home only when publishBlockPost reports success, so a failed post keeps the
     * draft and photo for another try.
     */
    private void publish() {
        String body = draft.toString().trim();
        if (body.isEmpty() && selectedPhoto == null) return;
        if (PhoneSocialClientData.publishBlockPost(body, selectedPhoto == null ? "" : selectedPhoto.toString())) {
            compose = false; galleryOpen = false; draft.setLength(0); selectedPhoto = null; tab = Tab.HOME;
        }
    }
    /**
     * Flattens newlines to spaces and trims. Longer strings are cut to max-1 characters plus an
     * ellipsis, so a 50-character text with max 40 becomes 39 characters and "…". Math.max keeps
     * at least one character when max is 1 or less.
     */
    private static String trim(String s, int max) { String v = s == null ? "" : s.replace('\n', ' ').trim(); return v.length() <= max ? v : v.substring(0, Math.max(1, max - 1)) + "…"; }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Only button 0 is handled here; any other button goes straight to the superclass.
        if (button != 0) return super.m_6375_(mx, my, button);
        // The shared home-area click is checked before any screen-specific region, so it works
        // over every overlay.
        if (handleSharedHomeClick(mx, my, button)) return true;
        // While the gallery is open, every left click is consumed, so nothing underneath reacts.
        if (galleryOpen) {
            List<Path> photos = PhoneGalleryStore.photos(f_96541_);
            for (int i = 0; i < Math.min(6, photos.size()); i++) {
                int col = i % 3, row = i / 3, px = 34 + col * 79, py = 282 + row * 76;
                if (inside(mx, my, px - 3, py - 3, px + 64, py + 64)) {
                    Path chosen = photos.get(i);
                    // Avatar and cover picks are stored locally and uploaded at once. A post pick
                    // is only kept in selectedPhoto until publish().
                    if ("AVATAR".equals(galleryTarget)) { PhoneBlockPostStore.setProfileAvatarPath(chosen.toString()); PhoneSocialClientData.uploadBlockPostAvatar(chosen.toString()); }
                    else if ("COVER".equals(galleryTarget)) { PhoneBlockPostStore.setProfileCoverPath(chosen.toString()); PhoneSocialClientData.uploadBlockPostCover(chosen.toString()); }
                    else selectedPhoto = chosen;
                    // Resets the target to "POST", so a later gallery opening from the composer
                    // cannot overwrite the avatar or cover.
                    galleryTarget = "POST"; galleryOpen = false; return true;
                }
            }
            // Remove photo clears only the draft photo. When picking an avatar or cover it just
            // closes the gallery, leaving the current image in place.
            if (inside(mx, my, 50.0F, 466.0F, 250.0F, 500.0F)) { if ("POST".equals(galleryTarget)) selectedPhoto = null; galleryTarget = "POST"; galleryOpen = false; return true; }
            if (inside(mx, my, 50.0F, 500.0F, 250.0F, 538.0F)) { galleryOpen = false; return true; }
            return true;
        }
        if (compose) {
            // Any click in the composer that misses its buttons is swallowed. Cancel hides the
            // composer but keeps the draft; reopening it clears the draft.
            if (inside(mx, my, 34.0F, 203.0F, 266.0F, 310.0F)) { draftFocused = true; return true; }
            if (inside(mx, my, 34.0F, 326.0F, 266.0F, 410.0F)) { galleryTarget = "POST"; galleryOpen = true; return true; }
            if (inside(mx, my, 34.0F, 426.0F, 266.0F, 464.0F)) { publish(); return true; }
            if (inside(mx, my, 45.0F, 470.0F, 255.0F, 505.0F)) { compose = false; return true; }
            return true;
        }
        if (profileEdit) {
            // The cover and avatar regions open the gallery with the matching target. The cover
            // hit box also includes the caption under the banner.
            if (inside(mx, my, 35.0F, 190.0F, 265.0F, 282.0F)) { galleryTarget = "COVER"; galleryOpen = true; return true; }
            if (inside(mx, my, 32.0F, 284.0F, 270.0F, 336.0F)) { galleryTarget = "AVATAR"; galleryOpen = true; return true; }
            if (inside(mx, my, 35.0F, 346.0F, 265.0F, 407.0F)) { bioFocused = true; return true; }
            // Save sends the bio before uploading the current profile, then closes the editor.
            if (inside(mx, my, 35.0F, 424.0F, 265.0F, 462.0F)) { PhoneSocialClientData.updateBlockPostBio(bio.toString()); PhoneSocialClientData.uploadCurrentBlockPostProfile(); profileEdit = false; return true; }
            if (inside(mx, my, 45.0F, 466.0F, 255.0F, 498.0F)) { profileEdit = false; return true; }
            return true;
        }
        if (inside(mx, my, 22.0F, 56.0F, 54.0F, 84.0F)) { compose = true; draft.setLength(0); selectedPhoto = null; galleryTarget = "POST"; draftFocused = true; return true; }
        if (inside(mx, my, 15.0F, 558.0F, 64.0F, 596.0F)) { tab = Tab.HOME; return true; }
        if (inside(mx, my, 65.0F, 558.0F, 122.0F, 596.0F)) { tab = Tab.SEARCH; queryFocused = true; return true; }
        if (inside(mx, my, 123.0F, 558.0F, 178.0F, 596.0F)) { compose = true; draft.setLength(0); selectedPhoto = null; galleryTarget = "POST"; draftFocused = true; return true; }
        // Opening Notifications marks them read right away, as well as on each draw of that tab.
        if (inside(mx, my, 179.0F, 558.0F, 237.0F, 596.0F)) { tab = Tab.NOTIFICATIONS; PhoneSocialClientData.markNotificationsRead("BLOCKPOST"); return true; }
        if (inside(mx, my, 238.0F, 558.0F, 290.0F, 596.0F)) { tab = Tab.PROFILE; return true; }
        if (tab == Tab.HOME) {
            List<PhoneBlockPostStore.PostEntry> list = PhoneBlockPostStore.feedPosts();
            // Math.max guards against a feed that shrank below feedOffset since the last draw.
            for (int i = 0; i < Math.min(4, Math.max(0, list.size() - feedOffset)); i++) {
                PhoneBlockPostStore.PostEntry p = list.get(feedOffset + i); int top = 136 + i * 102;
                if (inside(mx, my, 15.0F, top, 285.0F, top + 95)) {
                    // Inside a card, the like, repost and bookmark zones are tested before the
                    // author area at the top. A click anywhere else on the card opens the post's
                    // detail screen.
                    if (inside(mx, my, 60.0F, top + 69, 120.0F, top + 94)) PhoneBlockPostStore.toggleLike(p.id());
                    else if (inside(mx, my, 120.0F, top + 69, 180.0F, top + 94)) PhoneBlockPostStore.toggleRepost(p.id());
                    else if (inside(mx, my, 240.0F, top + 68, 285.0F, top + 95)) PhoneBlockPostStore.toggleBookmark(p.id());
                    else if (inside(mx, my, 18.0F, top, 205.0F, top + 40)) PhoneNavigationState.open(f_96541_, this, new ZPhoneXProfileScreen(p.authorUuid()));
                    else PhoneNavigationState.open(f_96541_, this, new ZPhoneBlockPostDetailScreen(p.id()));
                    return true;
                }
            }
        }
        if (tab == Tab.SEARCH) {
            if (inside(mx, my, 20.0F, 101.0F, 280.0F, 138.0F)) { queryFocused = true; return true; }
            // Rebuilds the same filtered list as drawSearch, so the rows clicked match the rows
            // drawn.
            List<PhoneSocialStateData.ProfileEntry> list = new ArrayList<>(PhoneSocialClientData.profilesMatching(query.toString()));
            list.removeIf(profile -> profile.playerUuid.equals(PhoneClientData.selfUuid()));
            for (int i = 0; i < Math.min(6, Math.max(0, list.size() - searchOffset)); i++) {
                PhoneSocialStateData.ProfileEntry p = list.get(searchOffset + i); int top = 156 + i * 61;
                if (inside(mx, my, 198.0F, top + 7, 280.0F, top + 50)) {
                    String st = PhoneSocialClientData.followState("BLOCKPOST", PhoneClientData.selfUuid(), p.playerUuid);
                    // The follow button unfollows when the state is "ACCEPTED", does nothing while
                    // "PENDING", and otherwise sends a follow request.
                    if ("ACCEPTED".equals(st)) PhoneSocialClientData.removeFollow("BLOCKPOST", p.playerUuid);
                    else if (!"PENDING".equals(st)) PhoneSocialClientData.sendFollowRequest("BLOCKPOST", p.playerUuid);
                    return true;
                }
                // Clicking the name and avatar part of a row opens that player's profile screen.
                if (inside(mx, my, 18.0F, top, 195.0F, top + 58)) { PhoneNavigationState.open(f_96541_, this, new ZPhoneXProfileScreen(p.playerUuid)); return true; }
            }
        }
        if (tab == Tab.NOTIFICATIONS) {
            List<PhoneSocialStateData.FollowEntry> req = PhoneSocialClientData.incomingFollowRequests("BLOCKPOST", PhoneClientData.selfUuid()); int top = 138;
            // The Accept and No hit boxes use the same top start and 61-unit step as
            // drawNotifications. Notification rows themselves have no click action.
            for (int i = 0; i < Math.min(2, req.size()); i++) { PhoneSocialStateData.FollowEntry r = req.get(i); if (inside(mx, my, 168.0F, top + 20, 226.0F, top + 51)) { PhoneSocialClientData.acceptFollowRequest("BLOCKPOST", r.id); return true; } if (inside(mx, my, 226.0F, top + 20, 276.0F, top + 51)) { PhoneSocialClientData.declineFollowRequest("BLOCKPOST", r.id); return true; } top += 61; }
        }
        if (tab == Tab.PROFILE) {
            // Opening the editor reloads the bio from the store, discarding any unsaved edit from
            // an earlier cancel.
            if (inside(mx, my, 187.0F, 201.0F, 274.0F, 235.0F)) { profileEdit = true; bio.setLength(0); bio.append(PhoneBlockPostStore.profileBio()); bioFocused = true; return true; }
            List<PhoneBlockPostStore.PostEntry> posts = PhoneBlockPostStore.all().stream().filter(post -> PhoneClientData.selfUuid().equals(post.authorUuid())).limit(50).toList();
            // Clicking one of the three visible own-post cards opens its detail screen.
            for (int i = 0; i < Math.min(3, Math.max(0, posts.size() - profileOffset)); i++) { int top = 320 + i * 78; if (inside(mx, my, 20.0F, top, 280.0F, top + 70)) { PhoneNavigationState.open(f_96541_, this, new ZPhoneBlockPostDetailScreen(posts.get(profileOffset + i).id())); return true; } }
        }
        // Clicks outside every region fall through to the superclass.
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        // Scrolling is consumed and ignored while any overlay is open.
        if (compose || profileEdit || galleryOpen) return true;
        if (delta == 0.0) return super.m_6050_(mx, my, delta);
        // Negative delta moves one item down and positive moves one up, clamped to the same
        // maximum as the draw method. With 6 feed posts the maximum is 2, so a third downward
        // scroll leaves the offset at 2.
        if (tab == Tab.HOME) { int max = Math.max(0, PhoneBlockPostStore.feedPosts().size() - 4); feedOffset = delta < 0.0 ? Math.min(max, feedOffset + 1) : Math.max(0, feedOffset - 1); return true; }
        if (tab == Tab.SEARCH) { int max = Math.max(0, PhoneSocialClientData.profilesMatching(query.toString()).size() - 6); searchOffset = delta < 0.0 ? Math.min(max, searchOffset + 1) : Math.max(0, searchOffset - 1); return true; }
        if (tab == Tab.NOTIFICATIONS) { int max = Math.max(0, PhoneSocialClientData.notifications("BLOCKPOST", PhoneClientData.selfUuid()).size() - 6); notificationOffset = delta < 0.0 ? Math.min(max, notificationOffset + 1) : Math.max(0, notificationOffset - 1); return true; }
        // The profile maximum counts every own post, while the list drawn is capped at 50; the
        // draw clamp keeps the offset within the drawn list.
        if (tab == Tab.PROFILE) { int count = (int) PhoneBlockPostStore.all().stream().filter(p -> PhoneClientData.selfUuid().equals(p.authorUuid())).count(); int max = Math.max(0, count - 3); profileOffset = delta < 0.0 ? Math.min(max, profileOffset + 1) : Math.max(0, profileOffset - 1); return true; }
        return super.m_6050_(mx, my, delta);
    }
    @Override
    public boolean m_5534_(char c, int modifiers) {
        // ASCII control characters (below 32, and 127) go to the superclass, so only printable
        // characters are typed into the buffers.
        if (c < 32 || c == 127) return super.m_5534_(c, modifiers);
        if (galleryOpen) return true;
        // Typed characters go to the draft (up to 300), the bio (up to 160) or the search query
        // (up to 28). Caps are checked before appending, so extra characters are dropped silently.
        if (compose) { if (draftFocused && draft.length() < 300) draft.append(c); return true; }
        if (profileEdit) { if (bioFocused && bio.length() < 160) bio.append(c); return true; }
        // Every query change resets the search scroll so the new results start at the top.
        if (queryFocused && tab == Tab.SEARCH && query.length() < 28) { query.append(c); searchOffset = 0; return true; }
        return super.m_5534_(c, modifiers);
    }
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // The gallery consumes every key, and key code 256 closes it.
        if (galleryOpen) { if (keyCode == 256) galleryOpen = false; return true; }
        // In the composer, key 256 cancels, key 259 deletes the last draft character, and keys 257
        // or 335 publish. All other keys are consumed.
        if (compose) { if (keyCode == 256) { compose = false; return true; } if (draftFocused && keyCode == 259) { if (draft.length() > 0) draft.deleteCharAt(draft.length() - 1); return true; } if (draftFocused && (keyCode == 257 || keyCode == 335)) { publish(); return true; } return true; }
        // In the profile editor, key 256 cancels without saving and key 259 deletes the last bio
        // character.
        if (profileEdit) { if (keyCode == 256) { profileEdit = false; return true; } if (bioFocused && keyCode == 259 && bio.length() > 0) bio.deleteCharAt(bio.length() - 1); return true; }
        // Outside the overlays, key 256 leaves the screen through PhoneNavigationState.backOrHome.
        if (keyCode == 256) { PhoneNavigationState.backOrHome(f_96541_); return true; }
        // Deleting from the query does not reset searchOffset; drawSearch clamps it on the next
        // draw.
        if (queryFocused && tab == Tab.SEARCH && keyCode == 259) { if (query.length() > 0) query.deleteCharAt(query.length() - 1); return true; }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }
}
