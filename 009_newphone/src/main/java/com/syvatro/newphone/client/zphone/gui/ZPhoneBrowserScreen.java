/*
 * Runs a phone dating-app screen with three tabs (swipe cards, matches with chats, own profile)
 * and four modal layers: a match popup, preferences, a photo gallery and a profile editor. Each
 * frame first runs a throttled sync, advances any card animation and checks for new matches, and
 * only then draws. The first open layer, in the order popup, preferences, gallery, editor,
 * replaces the tabbed view. The click, drag, scroll, char and key handlers share fields with the
 * draw methods and repeat their hit rectangles by hand, so a layout change must be made on both
 * sides.
 */
package com.syvatro.newphone.client.zphone.gui;

import com.syvatro.newphone.client.data.PhoneClientData;
import com.syvatro.newphone.client.data.PhoneSocialClientData;
import com.syvatro.newphone.client.gui.PhoneGalleryStore;
import com.syvatro.newphone.client.gui.PhoneModernText;
import com.syvatro.newphone.client.gui.PhonePlayerHeadRenderer;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.zphone.PhoneNavigationState;
import com.syvatro.newphone.network.PhoneSocialStateData;
import com.syvatro.newphone.network.PhoneStateData;

import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.SharedConstants;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Layout numbers are written once for drawing, where they are passed through x(), y() and size(),
 * and again as raw numbers for inside() in the input handlers. Shared state lives in the fields
 * below, and the four modal flags are checked in the same order by rendering and by input.
 */
public final class ZPhoneBrowserScreen extends AbstractZPhoneScreen {
    /**
     * Selects which body is drawn between the header and the bottom navigation. Only the bottom
     * navigation clicks and the constructor flag change it.
     */
    private enum Tab { DISCOVER, MATCHES, PROFILE }

    /**
     * Used only by formatMessageTime to show the last message's hour and minute in the system
     * default zone.
     */
    private static final DateTimeFormatter CHAT_TIME = DateTimeFormatter.ofPattern("HH:mm");

    private Tab tab = Tab.DISCOVER;
    /**
     * Starts at 0, so the first frame's syncOccasionally fires again even though the constructor
     * has just requested a sync.
     */
    private long lastSyncAt;
    /**
     * Index of the first visible chat row. It is clamped in both drawMatches and the click
     * handler, so it stays valid when the list shrinks.
     */
    private int conversationScroll;
    /**
     * Index of the first visible fresh-match tile, with four tiles visible at a time. It moves by
     * one per arrow click.
     */
    private int freshMatchScroll;
    /**
     * Player UUIDs hidden from the discover deck on this client until the reset button, the
     * empty-state button or savePreferences clears the set. Swiped, blocked and popup-blocked
     * players are added here.
     */
    private final Set<String> locallySkipped = new LinkedHashSet<>();
    /**
     * Snapshot of match UUIDs as of the last frame. It is seeded in the constructor so that
     * matches existing at open time never trigger the popup.
     */
    private Set<String> knownMatches = new LinkedHashSet<>();
    /**
     * Set only by a press on the card and cleared on release or when an animation starts. The drag
     * handler moves the card only while this is true.
     */
    private boolean draggingCard;
    /**
     * Raw mouse x at the card press. The drag offset is measured from it.
     */
    private double dragStartX;
    /**
     * Horizontal card offset in layout units. A drag keeps it within ±92, an animation carries it
     * toward ±310 or 0, and it is reset to 0 when an animation ends.
     */
    private float cardOffsetX;
    /**
     * NONE means idle. Any other value locks discover clicks and drags until updateCardAnimation
     * finishes it.
     */
    private CardAnimation cardAnimation = CardAnimation.NONE;
    /**
     * Animation start time in milliseconds. progress is measured from this value.
     */
    private long cardAnimationStartedAt;
    /**
     * Offset at the moment the animation began. Interpolation runs from here to the target.
     */
    private float cardAnimationFromX;
    /**
     * Pins the card being animated, so currentCandidate keeps returning the same profile even if
     * the synced candidate list changes mid-animation.
     */
    private PhoneSocialStateData.ProfileEntry animatedCandidate;
    /**
     * Start of the slide-in for the next card. It is set at construction, after every finished
     * swipe and after a block, and cardEnterShift reads it.
     */
    private long cardAppearStartedAt = System.currentTimeMillis();
    /**
     * A non-null value shows the match popup over everything. While it is set, clicks, chars, keys
     * and scrolling are consumed by the popup.
     */
    private PhoneSocialStateData.ProfileEntry matchPopup;

    /**
     * Editor drafts. They are filled by openProfileEditor and sent only by saveProfileEditor, so
     * closing with the key handler discards them.
     */
    private boolean editingProfile;
    private boolean galleryOpen;
    private boolean bioFocused;
    /**
     * Bio draft, capped at 180 characters by the char handler, the same limit the counter in
     * drawProfileEditor displays.
     */
    private final StringBuilder bioDraft = new StringBuilder();
    /**
     * Stored as a normalized absolute path string, so it compares equal to the gallery tile paths.
     * The "Use skin" button sets it to an empty string.
     */
    private String selectedPhotoPath = "";
    private boolean discoveryEnabled = true;
    private int galleryOffset;
    /**
     * Preference drafts. openPreferences replaces these defaults from the profile, and
     * savePreferences sends them.
     */
    private boolean preferencesOpen;
    private int draftAge = 18;
    private String draftGender = "UNSPECIFIED";
    private String draftShowGender = "EVERYONE";
    private int draftMinAge = 18;
    private int draftMaxAge = 99;

    /**
     * Opens on the discover tab.
     */
    public ZPhoneBrowserScreen() {
        this(false);
    }

    /**
     * When openMessages is true the screen starts on the matches tab. The constructor requests
     * both syncs, takes the current match set as already known and marks this app's notification
     * category as read.
     */
    public ZPhoneBrowserScreen(boolean openMessages) {
        super(Component.m_237113_("Minder"));
        this.tab = openMessages ? Tab.MATCHES : Tab.DISCOVER;
        PhoneSocialClientData.requestSync();
        PhoneClientData.requestSync();
        knownMatches = new LinkedHashSet<>(PhoneSocialClientData.tinderMatchUuids());
        PhoneSocialClientData.markNotificationsRead("TINDER");
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        syncOccasionally();
        updateCardAnimation();
        detectNewMatch();
        drawWallpaper(g);
        // The dark app panel under every view. The modal backdrops below cover the same rectangle.
        drawRoundedRect(g, x(3), y(40), x(297), y(606), size(22), 0xF9080A0F);
        drawStatusBar(g);
        if (matchPopup != null) {
            drawOpaqueModalBackdrop(g, x(3), y(40), x(297), y(606), 0xFF080A0F);
            drawMatchPopup(g);
            drawHomeIndicator(g);
            drawFrame(g);
            return;
        }

        if (preferencesOpen) {
            drawOpaqueModalBackdrop(g, x(3), y(40), x(297), y(606), 0xFF080A0F);
            drawPreferences(g, mouseX, mouseY);
            drawHomeIndicator(g);
            drawFrame(g);
            return;
        }

        if (galleryOpen) {
            drawOpaqueModalBackdrop(g, x(3), y(40), x(297), y(606), 0xFF080A0F);
            drawGallery(g, mouseX, mouseY);
            drawHomeIndicator(g);
            drawFrame(g);
            return;
        }
        if (editingProfile) {
            drawOpaqueModalBackdrop(g, x(3), y(40), x(297), y(606), 0xFF080A0F);
            drawProfileEditor(g, mouseX, mouseY);
            drawHomeIndicator(g);
            drawFrame(g);
            return;
        }
        drawHeader(g);
        if (tab == Tab.DISCOVER) {
            drawDiscover(g, mouseX, mouseY);
        } else if (tab == Tab.MATCHES) {
            drawMatches(g, mouseX, mouseY);
        } else {
            drawProfile(g, mouseX, mouseY);
        }
        drawBottomNav(g);
        drawHomeIndicator(g);
        drawFrame(g);
    }

    /**
     * Throttles both sync requests to at most one every 4000 ms. For example, with lastSyncAt at
     * 10000, a frame at 13999 skips and a frame at 14000 syncs and stores 14000.
     */
    private void syncOccasionally() {
        long now = System.currentTimeMillis();
        if (now - lastSyncAt < 4_000L) return;
        lastSyncAt = now;
        PhoneSocialClientData.requestSync();
        PhoneClientData.requestSync();
    }

    /**
     * Finds the first match UUID in the current set, in iteration order, that was not known last
     * frame. It then stops and replaces knownMatches with the whole current set. As a result, when
     * several matches arrive together only the first gets a popup. For example, with known {a} and
     * current {a,b,c}, b is shown and c is absorbed. A new match whose profile lookup returns null
     * is also absorbed without a popup.
     */
    private void detectNewMatch() {
        Set<String> current = new LinkedHashSet<>(PhoneSocialClientData.tinderMatchUuids());
        for (String uuid : current) {
            if (knownMatches.contains(uuid)) continue;
            PhoneSocialStateData.ProfileEntry profile = PhoneSocialClientData.profile(uuid);
            if (profile != null) matchPopup = profile;
            break;
        }
        knownMatches = current;
    }

    private void drawHeader(GuiGraphics g) {
        drawFlame(g, 24, 65, 8, 0xFFFF4D67);
        PhoneModernText.drawColored(g, "Minder", x(39), y(55), readableTextSize(21), 0xFFFFFFFF);
        // The badge counts all matches, not unread ones, and caps the text at "9+", so 12 matches
        // show "9+".
        int matches = PhoneSocialClientData.tinderMatches().size();
        if (matches > 0) {
            fillCircle(g, x(274), y(67), size(12), 0xFFFF4D67);
            PhoneModernText.drawCenteredColored(g, matches > 9 ? "9+" : Integer.toString(matches),
                    x(274), y(61), readableTextSize(6), 0xFFFFFFFF);
        }
    }

    /**
     * The three centers 58, 150 and 242 lie inside the click bands 20–100, 110–191 and 200–282 in
     * the click handler, so moving an item means editing both places.
     */
    private void drawBottomNav(GuiGraphics g) {
        g.m_280509_(x(16), y(548), x(284), y(549), 0x24FFFFFF);
        drawNavItem(g, Tab.DISCOVER, 58, "⌁", PhoneSettingsStore.text("Keşfet", "Explore"));
        drawNavItem(g, Tab.MATCHES, 150, "●", PhoneSettingsStore.text("Mesajlar", "Messages"));
        drawNavItem(g, Tab.PROFILE, 242, "●", PhoneSettingsStore.text("Profil", "Profile"));
    }

    private void drawNavItem(GuiGraphics g, Tab target, int centerX, String icon, String label) {
        boolean active = tab == target;
        // The active tab gets the accent colors. The profile icon uses a smaller design size (12
        // instead of 16).
        PhoneModernText.drawCenteredColored(g, icon, x(centerX), y(557), readableTextSize(target == Tab.PROFILE ? 12 : 16), active ? 0xFFFF5369 : 0xFF707983);
        PhoneModernText.drawCenteredColoredFitted(g, label, x(centerX), y(580), readableTextSize(6),
                size(78), active ? 0xFFFF697D : 0xFF737C87);
    }

    /**
     * With no candidate it draws the empty state, whose button at 72–228 × 342–378 is clickable
     * only while currentCandidate() is null. Otherwise it draws the card 252 units wide, moved
     * sideways by the drag or animation offset and down by the slide-in shift, with a static card
     * behind it.
     */
    private void drawDiscover(GuiGraphics g, int mouseX, int mouseY) {
        PhoneSocialStateData.ProfileEntry candidate = currentCandidate();
        if (candidate == null) {
            drawRoundedRect(g, x(24), y(116), x(276), y(447), size(20), 0xFF12171E);
            drawFlame(g, 150, 220, 28, 0xFFFF5369);
            PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("Şimdilik bu kadar", "That's all for now"),
                    x(150), y(274), readableTextSize(15), 0xFFFFFFFF);
            PhoneModernText.drawCenteredColoredFitted(g, PhoneSettingsStore.text("Yeni oyuncular gelince burada görünür.", "New players will appear here when they join."),
                    x(150), y(304), readableTextSize(7), size(238), 0xFF9AA3AD);
            drawRoundedRect(g, x(72), y(342), x(228), y(378), size(15), 0xFF232A33);
            PhoneModernText.drawCenteredColoredFitted(g, PhoneSettingsStore.text("Geçilenleri tekrar göster", "Show skipped profiles again"),
                    x(150), y(353), readableTextSize(7), size(140), 0xFFFF7B8D);
            return;
        }

        float offset = cardOffsetX;
        int enterShift = cardEnterShift();
        // The offset is rounded to whole units. For example, an offset of -30.4 gives left -6 and
        // right 246.
        int left = Math.round(24 + offset);
        int right = left + 252;
        int top = 104 + enterShift;
        int bottom = 456 + enterShift;
        // The card drawing up to the stamps sits between this call and g.m_280618_() below, so the
        // two calls must stay paired.
        g.m_280588_(x(14), y(96), x(286), y(462));
        drawRoundedRect(g, x(29), y(109), x(271), y(458), size(19), 0xFF10151C);
        drawRoundedRect(g, x(left), y(top), x(right), y(bottom), size(20), 0xFF161B22);
        String photo = PhoneSocialClientData.socialPath(candidate.tinderPhotoRef);
        // When drawImage reports that no photo was drawn, a placeholder box, a circle and the
        // player's head take its place.
        boolean imageDrawn = ZPhoneSocialRenderUtil.drawImage(g, f_96541_, photo,
                x(left + 6), y(top + 6), size(240), size(248));
        if (!imageDrawn) {
            drawRoundedRect(g, x(left + 6), y(top + 6), x(right - 6), y(top + 254), size(17), 0xFF222B34);
            fillCircle(g, x(left + 126), y(top + 126), size(83), 0xFF313B46);
            PhonePlayerHeadRenderer.draw(g, candidate.playerUuid, x(left + 53), y(top + 53), size(146));
        }
        // A translucent band behind the name, gender and bio text. It overlaps the bottom of the
        // photo area.
        g.m_280509_(x(left + 6), y(top + 226), x(right - 6), y(top + 345), 0xBD080B10);
        PhoneModernText.drawColoredFitted(g, safeName(candidate) + ", " + safeAge(candidate),
                x(left + 18), y(top + 238), readableTextSize(18), size(216), 0xFFFFFFFF);
        PhoneModernText.drawColored(g, genderLabel(candidate.tinderGender),
                x(left + 19), y(top + 270), readableTextSize(7), 0xFFB9C0C8);
        ZPhoneSocialRenderUtil.drawWrapped(g, safeBio(candidate), x(left + 19), y(top + 293), readableTextSize(7), 0xFFE1E5E9, 35, 3, readableTextSize(13));

        // Stamps appear once |offset| passes 18, earlier than the release threshold of 43. At an
        // offset of 30 the LIKE stamp shows, but releasing snaps the card back.
        if (offset < -18) drawStamp(g, left + 162, top + 27, PhoneSettingsStore.text("GEÇ", "SKIP"), 0xFF56B7FF);
        else if (offset > 18) drawStamp(g, left + 26, top + 27, PhoneSettingsStore.text("BEĞEN", "LIKE"), 0xFF3BD39A);
        g.m_280618_();

        // Button order: pass, reset skipped, like, block. The click handler uses its own
        // rectangles, for example 57–106 × 470–520 for the first button, not these circles.
        drawActionButton(g, 82, 495, 23, 0xFF20262E, 0xFFFF5B71, "×", mouseX, mouseY);
        drawActionButton(g, 137, 493, 18, 0xFF20262E, 0xFF65B7FF, "↻", mouseX, mouseY);
        drawActionButton(g, 192, 495, 23, 0xFF20262E, 0xFF41D49A, "♡", mouseX, mouseY);
        drawActionButton(g, 248, 495, 18, 0xFF20262E, 0xFFFF8793, "⊘", mouseX, mouseY);
        PhoneModernText.drawCenteredColoredFitted(g,
                PhoneSettingsStore.text("Kaydır • beğen • engelle", "Swipe • like • block"),
                x(150), y(529), readableTextSize(6), size(246), 0xFF69737E);
    }

    private void drawActionButton(GuiGraphics g, int cx, int cy, int radius, int bg, int fg, String icon, int mouseX, int mouseY) {
        boolean hover = inside(mouseX, mouseY, cx - radius, cy - radius, cx + radius, cy + radius);
        fillCircle(g, x(cx), y(cy), size(radius), hover ? 0xFF2D343D : bg);
        // Per-glyph nudges: × is lifted 13 units instead of 11, and ↻ is drawn at 15 instead of
        // 21.
        PhoneModernText.drawCenteredColored(g, icon, x(cx), y(cy - ("×".equals(icon) ? 13 : 11)), readableTextSize("↻".equals(icon) ? 15 : 21), fg);
    }

    private void drawStamp(GuiGraphics g, int left, int top, String text, int color) {
        drawRoundedRect(g, x(left), y(top), x(left + 64), y(top + 29), size(5), 0xCC0C1117);
        PhoneModernText.drawCenteredColoredFitted(g, text, x(left + 32), y(top + 8), readableTextSize(9), size(54), color);
    }

    /**
     * Draws sorted matches in two parts: fresh matches with no message as a scrolling row of four
     * tiles, and matches with messages as a list of four chat rows. The click handler recomputes
     * the same lists and clamps, so tile and row indices line up when the data has not changed
     * between the frame and the click.
     */
    private void drawMatches(GuiGraphics g, int mouseX, int mouseY) {
        PhoneModernText.drawColored(g, PhoneSettingsStore.text("Mesajlar", "Messages"), x(22), y(96), readableTextSize(17), 0xFFFFFFFF);
        List<PhoneSocialStateData.ProfileEntry> matches = sortedMatches();
        if (matches.isEmpty()) {
            fillCircle(g, x(150), y(260), size(42), 0xFF1B222B);
            PhoneModernText.drawCenteredColored(g, "♡", x(150), y(234), readableTextSize(39), 0xFFFF5C72);
            PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("Henüz eşleşme yok", "No matches yet"),
                    x(150), y(322), readableTextSize(12), 0xFFFFFFFF);
            PhoneModernText.drawCenteredColoredFitted(g, PhoneSettingsStore.text("Keşfet'te sağa kaydırmaya devam et.", "Keep swiping right in Discover."),
                    x(150), y(348), readableTextSize(7), size(242), 0xFF7F8995);
            return;
        }

        PhoneModernText.drawColored(g, PhoneSettingsStore.text("YENİ EŞLEŞMELER", "NEW MATCHES"), x(22), y(126), readableTextSize(7), 0xFFFF7082);
        List<PhoneSocialStateData.ProfileEntry> fresh = newMatches();
        if (fresh.isEmpty()) {
            PhoneModernText.drawColoredFitted(g, PhoneSettingsStore.text("Yeni eşleşmen olduğunda burada görünür.", "New matches will appear here."),
                    x(24), y(163), readableTextSize(7), size(250), 0xFF747E89);
        } else {
            // Example: with 6 fresh matches, maxFreshScroll is 2. At scroll 2, count is min(4, 4)
            // = 4 and tiles 2 through 5 are shown, with the left arrow visible and the right one
            // hidden.
            int maxFreshScroll = Math.max(0, fresh.size() - 4);
            freshMatchScroll = Math.max(0, Math.min(freshMatchScroll, maxFreshScroll));
            int count = Math.min(4, fresh.size() - freshMatchScroll);
            for (int i = 0; i < count; i++) {
                // Tile lefts are 22, 88, 154 and 220. The hover box reaches down to 207 so that it
                // covers the name under the tile, matching the click test.
                int left = 22 + i * 66;
                PhoneSocialStateData.ProfileEntry profile = fresh.get(freshMatchScroll + i);
                boolean hover = inside(mouseX, mouseY, left - 3, 140, left + 51, 207);
                drawRoundedRect(g, x(left - 2), y(140), x(left + 50), y(192), size(18), hover ? 0xFFFF7183 : 0xFFFF4D67);
                String photo = PhoneSocialClientData.socialPath(profile.tinderPhotoRef);
                ZPhoneSocialRenderUtil.drawAvatar(g, f_96541_, profile.playerUuid, photo,
                        x(left + 2), y(144), size(44));
                PhoneModernText.drawCenteredColored(g, trim(safeName(profile), 9), x(left + 24), y(197), readableTextSize(6), 0xFFE7EBEF);
            }
            if (freshMatchScroll > 0) {
                PhoneModernText.drawCenteredColored(g, "‹", x(12), y(158), readableTextSize(14), 0xFFFF8292);
            }
            if (freshMatchScroll < maxFreshScroll) {
                PhoneModernText.drawCenteredColored(g, "›", x(288), y(158), readableTextSize(14), 0xFFFF8292);
            }
        }

        g.m_280509_(x(18), y(216), x(282), y(217), 0x24FFFFFF);
        PhoneModernText.drawColored(g, PhoneSettingsStore.text("SOHBETLER", "CHATS"), x(22), y(226), readableTextSize(7), 0xFFFF7082);

        List<PhoneSocialStateData.ProfileEntry> conversations = activeConversations();
        // Clamping here keeps the offset valid even when conversations disappeared after the last
        // scroll.
        int maxScroll = Math.max(0, conversations.size() - 4);
        conversationScroll = Math.max(0, Math.min(conversationScroll, maxScroll));
        if (conversations.isEmpty()) {
            PhoneModernText.drawCenteredColoredFitted(g, PhoneSettingsStore.text("Henüz bir sohbet başlatmadın.", "You haven't started a chat yet."),
                    x(150), y(307), readableTextSize(8), size(242), 0xFF929BA5);
            PhoneModernText.drawCenteredColoredFitted(g, PhoneSettingsStore.text("Yukarıdaki bir eşleşmeye dokun.", "Tap a match above."),
                    x(150), y(330), readableTextSize(7), size(242), 0xFF69737E);
            return;
        }

        int count = Math.min(4, conversations.size() - conversationScroll);
        for (int i = 0; i < count; i++) {
            int top = 246 + i * 66;
            PhoneSocialStateData.ProfileEntry profile = conversations.get(conversationScroll + i);
            boolean hover = inside(mouseX, mouseY, 16, top, 284, top + 58);
            drawRoundedRect(g, x(16), y(top), x(284), y(top + 58), size(11), hover ? 0xFF1D242D : 0xFF141A21);
            String photo = PhoneSocialClientData.socialPath(profile.tinderPhotoRef);
            ZPhoneSocialRenderUtil.drawAvatar(g, f_96541_, profile.playerUuid, photo,
                    x(26), y(top + 8), size(42));
            PhoneModernText.drawColored(g, trim(safeName(profile), 18), x(80), y(top + 8), readableTextSize(9), 0xFFFFFFFF);
            PhoneStateData.MessageEntry lastMessage = PhoneClientData.lastTinderMessage(profile.playerUuid);
            PhoneModernText.drawColored(g, trim(PhoneClientData.messagePreview(lastMessage), 27), x(80), y(top + 30), readableTextSize(6), 0xFFB7BFC8);
            // A row with no last message gets an empty time. formatMessageTime also returns empty
            // for non-positive or unformattable timestamps.
            String time = lastMessage == null ? "" : formatMessageTime(lastMessage.timestamp);
            // Right-aligns the time so that it ends at 270 whatever its width.
            int timeWidth = PhoneModernText.width(time, readableTextSize(5));
            PhoneModernText.drawColored(g, time, x(270) - timeWidth, y(top + 9), readableTextSize(5), 0xFF747E89);
            int unread = PhoneClientData.unreadTinderCount(profile.playerUuid);
            if (unread > 0) {
                fillCircle(g, x(265), y(top + 39), size(9), 0xFFFF4D67);
                PhoneModernText.drawCenteredColored(g, unread > 9 ? "9+" : Integer.toString(unread), x(265), y(top + 34), readableTextSize(5), 0xFFFFFFFF);
            } else {
                PhoneModernText.drawCenteredColored(g, "›", x(266), y(top + 29), readableTextSize(11), 0xFF66717D);
            }
        }
        if (maxScroll > 0) {
            // The thumb length is the visible share of 256, but at least 30. Example: with 8
            // chats, maxScroll is 4 and the thumb is max(30, round(256 × 0.5)) = 128. Travel is
            // then 128, so at scroll 2 the top is 246 + round(128 × 0.5) = 310.
            int thumbHeight = Math.max(30, Math.round(256 * (4F / conversations.size())));
            int thumbTravel = 256 - thumbHeight;
            int thumbTop = 246 + Math.round(thumbTravel * (conversationScroll / (float) maxScroll));
            drawRoundedRect(g, x(289), y(thumbTop), x(291), y(thumbTop + thumbHeight), size(1), 0x80FF7183);
        }
    }

    /**
     * Shows the synced profile, not the editor drafts. Until that profile exists only a syncing
     * message is drawn, and openProfileEditor and openPreferences refuse to open.
     */
    private void drawProfile(GuiGraphics g, int mouseX, int mouseY) {
        PhoneSocialStateData.ProfileEntry self = PhoneSocialClientData.profile(PhoneClientData.selfUuid());
        PhoneModernText.drawColored(g, PhoneSettingsStore.text("Profilim", "My Profile"), x(22), y(100), readableTextSize(17), 0xFFFFFFFF);
        if (self == null) {
            PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("Profil senkronize ediliyor...", "Syncing profile..."), x(150), y(285), readableTextSize(9), 0xFF89939E);
            return;
        }
        String photo = PhoneSocialClientData.socialPath(self.tinderPhotoRef);
        fillCircle(g, x(150), y(196), size(70), 0xFF222A33);
        ZPhoneSocialRenderUtil.drawAvatar(g, f_96541_, self.playerUuid, photo,
                x(88), y(134), size(124));

        PhoneModernText.drawCenteredColoredFitted(g, safeName(self) + ", " + safeAge(self), x(150), y(278), readableTextSize(16), size(228), 0xFFFFFFFF);
        PhoneModernText.drawCenteredColored(g, genderLabel(self.tinderGender), x(150), y(305), readableTextSize(7), 0xFF9AA4AE);
        ZPhoneSocialRenderUtil.drawWrapped(g, safeBio(self), x(49), y(329), readableTextSize(7), 0xFFB8C0C9, 35, 2, readableTextSize(13));

        drawRoundedRect(g, x(42), y(382), x(258), y(421), size(15), 0xFFFF4D67);
        PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("Profili Düzenle", "Edit Profile"),
                x(150), y(394), readableTextSize(8), 0xFFFFFFFF);

        drawRoundedRect(g, x(42), y(431), x(258), y(470), size(15), 0xFF1A2129);
        PhoneModernText.drawColored(g, PhoneSettingsStore.text("Tercihler", "Preferences"),
                x(61), y(443), readableTextSize(8), 0xFFFFFFFF);
        // Shows "show-me label • min-max", built by preferenceSummary from the stored profile
        // values.
        PhoneModernText.drawColoredFitted(g, preferenceSummary(self), x(126), y(444), readableTextSize(6),
                size(104), 0xFF8E98A4);
        PhoneModernText.drawColored(g, "›", x(239), y(441), readableTextSize(12), 0xFF8E98A4);

        drawRoundedRect(g, x(42), y(480), x(258), y(521), size(14), 0xFF151C24);
        PhoneModernText.drawColoredFitted(g, PhoneSettingsStore.text("Keşifte görün", "Show in Discover"),
                x(59), y(493), readableTextSize(8), size(132), 0xFFFFFFFF);
        // Reflects the stored discovery flag. A click in 194–266 × 476–525 flips it at once by
        // resending the current bio and photo with the inverted flag.
        drawToggle(g, 221, 501, self.tinderEnabled);

        PhoneModernText.drawCenteredColored(g, PhoneSocialClientData.tinderMatches().size()
                        + PhoneSettingsStore.text(" eşleşme", " matches"),
                x(150), y(531), readableTextSize(6), 0xFF8D97A2);
    }

    /**
     * Draws the editor from the drafts only. When the selected photo path draws nothing, for
     * example after "Use skin" empties it, the player's head is shown instead.
     */
    private void drawProfileEditor(GuiGraphics g, int mouseX, int mouseY) {
        drawRoundedRect(g, x(12), y(82), x(288), y(544), size(22), 0xFF10151C);
        PhoneModernText.drawColoredFitted(g, PhoneSettingsStore.text("Profili Düzenle", "Edit Profile"), x(28), y(98), readableTextSize(16), size(190), 0xFFFFFFFF);
        PhoneModernText.drawColored(g, PhoneSettingsStore.text("Bitti", "Done"), x(244), y(103), readableTextSize(8), 0xFFFF667A);

        String selfUuid = PhoneClientData.selfUuid();
        drawRoundedRect(g, x(56), y(136), x(244), y(326), size(18), 0xFF1B222B);
        boolean has = ZPhoneSocialRenderUtil.drawImage(g, f_96541_, selectedPhotoPath, x(61), y(141), size(178), size(180));
        if (!has) PhonePlayerHeadRenderer.draw(g, selfUuid, x(87), y(167), size(126));

        drawRoundedRect(g, x(70), y(338), x(146), y(369), size(12), 0xFF252D37);
        PhoneModernText.drawCenteredColoredFitted(g, PhoneSettingsStore.text("Galeri", "Gallery"), x(108), y(347), readableTextSize(7), size(66), 0xFFFFFFFF);
        drawRoundedRect(g, x(154), y(338), x(230), y(369), size(12), 0xFF252D37);
        PhoneModernText.drawCenteredColoredFitted(g, PhoneSettingsStore.text("Skin kullan", "Use skin"), x(192), y(347), readableTextSize(6), size(66), 0xFFFFFFFF);

        PhoneModernText.drawColored(g, PhoneSettingsStore.text("Hakkında", "About"), x(32), y(391), readableTextSize(7), 0xFF8E98A4);
        drawRoundedRect(g, x(28), y(408), x(272), y(473), size(12), bioFocused ? 0xFF242E39 : 0xFF1A2129);
        ZPhoneSocialRenderUtil.drawWrapped(g, bioDraft.toString(), x(39), y(420), readableTextSize(7), 0xFFF2F4F6, 39, 3, readableTextSize(14));
        // The placeholder overlays the empty bio box. It is not inserted into the draft.
        if (bioDraft.isEmpty()) {
            PhoneModernText.drawColoredFitted(g, PhoneSettingsStore.text("Kendinden biraz bahset...", "Tell people a little about yourself..."),
                    x(39), y(420), readableTextSize(7), size(220), 0xFF6E7985);
        }
        // Displays the draft length against the same 180 limit that the char handler enforces.
        PhoneModernText.drawColored(g, bioDraft.length() + "/180", x(232), y(478), readableTextSize(6), 0xFF6D7782);

        PhoneModernText.drawColoredFitted(g, PhoneSettingsStore.text("Keşifte görün", "Show in Discover"),
                x(32), y(503), readableTextSize(8), size(172), 0xFFFFFFFF);
        // Draws the drafts' discovery switch. Its click box is 205–267 × 492–528 in the click
        // handler.
        drawToggle(g, 236, 510, discoveryEnabled);

    }

    /**
     * Draws the preference drafts with −/+ steppers and choice chips. Every rectangle passed to
     * drawMiniButton and drawChoice here is repeated verbatim in the preferences branch of the
     * click handler.
     */
    private void drawPreferences(GuiGraphics g, int mouseX, int mouseY) {
        drawRoundedRect(g, x(12), y(82), x(288), y(536), size(22), 0xFF10151C);
        PhoneModernText.drawColoredFitted(g, PhoneSettingsStore.text("Minder Tercihleri", "Minder Preferences"),
                x(28), y(98), readableTextSize(16), size(190), 0xFFFFFFFF);
        PhoneModernText.drawColored(g, PhoneSettingsStore.text("Bitti", "Done"), x(244), y(103),
                readableTextSize(8), 0xFFFF667A);

        PhoneModernText.drawColored(g, PhoneSettingsStore.text("Profil", "Profile"), x(30), y(137),
                readableTextSize(7), 0xFF7F8995);
        drawRoundedRect(g, x(28), y(153), x(272), y(199), size(12), 0xFF181F27);
        PhoneModernText.drawColored(g, PhoneSettingsStore.text("Yaşın", "Your age"),
                x(42), y(169), readableTextSize(8), 0xFFFFFFFF);
        drawMiniButton(g, 176, 161, 204, 191, "−");
        PhoneModernText.drawCenteredColored(g, Integer.toString(draftAge), x(225), y(169),
                readableTextSize(8), 0xFFFFFFFF);
        drawMiniButton(g, 246, 161, 274, 191, "+");

        PhoneModernText.drawColored(g, PhoneSettingsStore.text("Cinsiyetin", "Your gender"),
                x(30), y(216), readableTextSize(7), 0xFF7F8995);
        drawChoice(g, 30, 233, 105, 267, PhoneSettingsStore.text("Erkek", "Male"), "MALE".equals(draftGender));
        drawChoice(g, 112, 233, 187, 267, PhoneSettingsStore.text("Kadın", "Female"), "FEMALE".equals(draftGender));
        drawChoice(g, 194, 233, 269, 267, PhoneSettingsStore.text("Diğer", "Other"), "OTHER".equals(draftGender));

        PhoneModernText.drawColored(g, PhoneSettingsStore.text("Keşif tercihleri", "Discovery preferences"),
                x(30), y(292), readableTextSize(7), 0xFF7F8995);
        PhoneModernText.drawColored(g, PhoneSettingsStore.text("Bana göster", "Show me"),
                x(30), y(316), readableTextSize(8), 0xFFFFFFFF);
        drawChoice(g, 30, 337, 105, 371, PhoneSettingsStore.text("Erkek", "Male"), "MALE".equals(draftShowGender));
        drawChoice(g, 112, 337, 187, 371, PhoneSettingsStore.text("Kadın", "Female"), "FEMALE".equals(draftShowGender));
        drawChoice(g, 194, 337, 269, 371, PhoneSettingsStore.text("Herkes", "Everyone"), "EVERYONE".equals(draftShowGender));

        PhoneModernText.drawColored(g, PhoneSettingsStore.text("Yaş aralığı", "Age range"),
                x(30), y(395), readableTextSize(8), 0xFFFFFFFF);
        drawRoundedRect(g, x(30), y(414), x(132), y(454), size(11), 0xFF181F27);
        drawMiniButton(g, 34, 420, 60, 448, "−");
        PhoneModernText.drawCenteredColored(g, Integer.toString(draftMinAge), x(81), y(427),
                readableTextSize(8), 0xFFFFFFFF);
        drawMiniButton(g, 103, 420, 129, 448, "+");
        PhoneModernText.drawCenteredColored(g, "—", x(150), y(427), readableTextSize(8), 0xFF808A95);
        drawRoundedRect(g, x(168), y(414), x(270), y(454), size(11), 0xFF181F27);
        drawMiniButton(g, 171, 420, 197, 448, "−");
        PhoneModernText.drawCenteredColored(g, Integer.toString(draftMaxAge), x(219), y(427),
                readableTextSize(8), 0xFFFFFFFF);
        drawMiniButton(g, 241, 420, 267, 448, "+");

        // The age floor stated here is enforced by clampAge, which keeps every draft age within
        // 18–99.
        PhoneModernText.drawCenteredColoredFitted(g, PhoneSettingsStore.text("Yaş seçimi 18'den başlar.", "Age selection starts at 18."),
                x(150), y(474), readableTextSize(7), size(248), 0xFF8C96A1);
        PhoneModernText.drawCenteredColoredFitted(g, PhoneSettingsStore.text("Filtreler yalnızca cinsiyet ve yaşa göre çalışır.", "Filters only use gender and age."),
                x(150), y(494), readableTextSize(6), size(248), 0xFF68737E);

    }

    /**
     * Fills the chip with the accent when active. The label is centered and fitted to the chip
     * width minus 10 units.
     */
    private void drawChoice(GuiGraphics g, int left, int top, int right, int bottom, String label, boolean active) {
        drawRoundedRect(g, x(left), y(top), x(right), y(bottom), size(11),
                active ? 0xFFFF5369 : 0xFF202832);
        PhoneModernText.drawCenteredColoredFitted(g, label, x((left + right) / 2), y(top + 11),
                readableTextSize(7), size(right - left - 10), active ? 0xFFFFFFFF : 0xFFB0B8C1);
    }

    /**
     * A small rounded button with its label centered horizontally and placed 7 units below the
     * top.
     */
    private void drawMiniButton(GuiGraphics g, int left, int top, int right, int bottom, String label) {
        drawRoundedRect(g, x(left), y(top), x(right), y(bottom), size(9), 0xFF29323D);
        PhoneModernText.drawCenteredColored(g, label, x((left + right) / 2), y(top + 7),
                readableTextSize(9), 0xFFFFFFFF);
    }

    /**
     * Shows up to 12 photos in a 3-column, 4-row grid. The offset is clamped down when the photo
     * list shrinks. Example: with 14 photos, maxOffset is 2, so an offset of 3 left over from a
     * longer list becomes 2 and 12 tiles show. With 5 photos and offset 0, count is 5.
     */
    private void drawGallery(GuiGraphics g, int mouseX, int mouseY) {
        drawRoundedRect(g, x(18), y(103), x(282), y(523), size(20), 0xFF11171E);
        PhoneModernText.drawColoredFitted(g, PhoneSettingsStore.text("Profil fotoğrafı seç", "Choose profile photo"), x(31), y(119), readableTextSize(14), size(205), 0xFFFFFFFF);
        PhoneModernText.drawColored(g, "×", x(258), y(115), readableTextSize(17), 0xFF9AA4AE);
        List<Path> photos = PhoneGalleryStore.photos(f_96541_);
        int maxOffset = Math.max(0, photos.size() - 12);
        galleryOffset = Math.min(galleryOffset, maxOffset);
        int count = Math.min(12, Math.max(0, photos.size() - galleryOffset));
        if (count == 0) {
            PhoneModernText.drawCenteredColoredFitted(g, PhoneSettingsStore.text("Galeride fotoğraf yok", "No photos in Gallery"), x(150), y(286), readableTextSize(10), size(238), 0xFF9AA4AE);
            PhoneModernText.drawCenteredColoredFitted(g, PhoneSettingsStore.text("Kamera ile bir fotoğraf çekebilirsin.", "You can take a photo with the Camera."), x(150), y(310), readableTextSize(7), size(238), 0xFF69747F);
            return;
        }
        for (int i = 0; i < count; i++) {
            // Tiles are 82 units apart horizontally and 79 vertically. The same formula in the
            // click handler maps clicks back to tiles.
            int column = i % 3;
            int row = i / 3;
            int left = 31 + column * 82;
            int top = 158 + row * 79;
            Path photo = photos.get(galleryOffset + i);
            // Normalizes the path the same way the click handler stores it, so the selected tile
            // is highlighted.
            boolean selected = photo.toAbsolutePath().normalize().toString().equals(selectedPhotoPath);
            drawRoundedRect(g, x(left - 2), y(top - 2), x(left + 72), y(top + 68), size(8),
                    selected ? 0xFFFF5369 : 0xFF27303A);
            PhoneGalleryStore.GalleryTexture texture = PhoneGalleryStore.textureFor(f_96541_, photo);
            if (texture != null) {
                // Scales the whole texture, using its own width and height as source and sheet
                // size, into a 68 × 64 area.
                g.m_280411_(texture.location(), x(left), y(top), size(68), size(64),
                        0, 0, texture.width(), texture.height(), texture.width(), texture.height());
            }
        }
    }

    /**
     * Draws the popup for matchPopup. The "Send Message" box 48–252 × 428–469, the "Keep swiping"
     * text and the block box match the click rectangles in the click handler's popup branch.
     */
    private void drawMatchPopup(GuiGraphics g) {
        g.m_280509_(x(0), y(40), x(300), y(594), 0xD9080A0F);
        drawFlame(g, 150, 168, 38, 0xFFFF4D67);
        PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("EŞLEŞTİNİZ!", "IT'S A MATCH!"),
                x(150), y(231), readableTextSize(22), 0xFFFF6175);
        PhoneModernText.drawCenteredColoredFitted(g,
                PhoneSettingsStore.text("Sen ve ", "You and ") + safeName(matchPopup)
                        + PhoneSettingsStore.text(" birbirinizi beğendiniz.", " liked each other."),
                x(150), y(273), readableTextSize(7), size(236), 0xFFE5E8EB);
        String photo = PhoneSocialClientData.socialPath(matchPopup.tinderPhotoRef);
        fillCircle(g, x(150), y(350), size(56), 0xFF222A33);
        ZPhoneSocialRenderUtil.drawAvatar(g, f_96541_, matchPopup.playerUuid, photo,
                x(100), y(300), size(100));
        drawRoundedRect(g, x(48), y(428), x(252), y(469), size(15), 0xFFFF4D67);
        PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("Mesaj Gönder", "Send Message"),
                x(150), y(441), readableTextSize(8), 0xFFFFFFFF);
        PhoneModernText.drawCenteredColoredFitted(g, PhoneSettingsStore.text("Kaydırmaya devam et", "Keep swiping"),
                x(116), y(493), readableTextSize(7), size(146), 0xFFB6BEC7);
        drawRoundedRect(g, x(205), y(479), x(263), y(510), size(10), 0xFF3A171D);
        PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("Engelle", "Block"),
                x(234), y(488), readableTextSize(5), 0xFFFF8793);
    }

    /**
     * The track is 46 × 22 units. The knob sits 12 units right of center when enabled and 12 units
     * left when disabled.
     */
    private void drawToggle(GuiGraphics g, int cx, int cy, boolean enabled) {
        drawRoundedRect(g, x(cx - 23), y(cy - 11), x(cx + 23), y(cy + 11), size(11), enabled ? 0xFF37D37F : 0xFF39414A);
        fillCircle(g, x(cx + (enabled ? 12 : -12)), y(cy), size(9), 0xFFFFFFFF);
    }

    /**
     * Builds the flame from circles and a bar, all sized from scale. Example at scale 38: s = 4,
     * the base circle has radius 19 and is placed 6 below the center, the side circles have radius
     * 12 at ±9, the bar spans x −8..+4 and y −19..+12, and the tip circle has radius 9 at (+7,
     * −12).
     */
    private void drawFlame(GuiGraphics g, int cx, int cy, int scale, int color) {
        int s = Math.max(2, scale / 8);
        fillCircle(g, x(cx), y(cy + scale / 6), size(scale / 2), color);
        fillCircle(g, x(cx - scale / 4), y(cy), size(scale / 3), color);
        fillCircle(g, x(cx + scale / 4), y(cy), size(scale / 3), color);
        g.m_280509_(x(cx - s * 2), y(cy - scale / 2), x(cx + s), y(cy + scale / 3), color);
        fillCircle(g, x(cx + scale / 5), y(cy - scale / 3), size(Math.max(2, scale / 4)), color);
    }

    /**
     * While a card is animating it returns the pinned candidate. Otherwise it removes locally
     * skipped players and picks the index floorMod(hash of own UUID, size), which stays stable for
     * an unchanged list. Example: hash −7 with 3 candidates gives index 2, and a null own UUID
     * gives index 0.
     */
    private PhoneSocialStateData.ProfileEntry currentCandidate() {
        if (animatedCandidate != null) return animatedCandidate;
        List<PhoneSocialStateData.ProfileEntry> candidates = new ArrayList<>(PhoneSocialClientData.tinderCandidates());
        candidates.removeIf(profile -> locallySkipped.contains(profile.playerUuid));
        if (candidates.isEmpty()) return null;
        int seed = PhoneClientData.selfUuid() == null ? 0 : PhoneClientData.selfUuid().hashCode();
        return candidates.get(Math.floorMod(seed, candidates.size()));
    }

    /**
     * Button swipes go through the same animation as drags. The swipe itself is sent only when the
     * animation completes.
     */
    private void swipeCurrent(boolean like) {
        startSwipeAnimation(like);
    }

    /**
     * Ignored while another animation runs or when there is no card. A button swipe starts from
     * offset 0, while a drag release starts from the dragged offset.
     */
    private void startSwipeAnimation(boolean like) {
        if (cardAnimation != CardAnimation.NONE) return;
        PhoneSocialStateData.ProfileEntry candidate = currentCandidate();
        if (candidate == null) return;
        animatedCandidate = candidate;
        draggingCard = false;
        cardAnimationFromX = cardOffsetX;
        cardAnimationStartedAt = System.currentTimeMillis();
        cardAnimation = like ? CardAnimation.SWIPE_RIGHT : CardAnimation.SWIPE_LEFT;
    }

    /**
     * An offset under 0.5 units is simply zeroed without animating. Otherwise the card is animated
     * back to 0 from where it was released.
     */
    private void startSnapBackAnimation() {
        if (cardAnimation != CardAnimation.NONE) return;
        if (Math.abs(cardOffsetX) < 0.5F) {
            cardOffsetX = 0F;
            return;
        }
        animatedCandidate = currentCandidate();
        draggingCard = false;
        cardAnimationFromX = cardOffsetX;
        cardAnimationStartedAt = System.currentTimeMillis();
        cardAnimation = CardAnimation.SNAP_BACK;
    }

    /**
     * Moves the offset along an ease-out curve toward ±310 for swipes or 0 for a snap-back.
     * Example: a right swipe from 50 at 117.5 ms of 235 has progress 0.5, eased 0.875, so the
     * offset is 50 + 260 × 0.875 = 277.5. At full progress all animation state is reset. Finished
     * swipes then hide the player locally, send the swipe (like only for SWIPE_RIGHT) and start
     * the next card's slide-in. A snap-back sends nothing.
     */
    private void updateCardAnimation() {
        if (cardAnimation == CardAnimation.NONE) return;
        long now = System.currentTimeMillis();
        long duration = cardAnimation == CardAnimation.SNAP_BACK ? CARD_SNAP_MS : CARD_SWIPE_MS;
        float progress = Math.max(0F, Math.min(1F, (now - cardAnimationStartedAt) / (float) duration));
        float eased = easeOutCubic(progress);
        float target = switch (cardAnimation) {
            case SWIPE_LEFT -> -310F;
            case SWIPE_RIGHT -> 310F;
            default -> 0F;
        };
        cardOffsetX = cardAnimationFromX + (target - cardAnimationFromX) * eased;
        if (progress < 1F) return;

        // Captured before the reset because the reset clears animatedCandidate, and the swipe
        // needs the finished type and player.
        CardAnimation finished = cardAnimation;
        PhoneSocialStateData.ProfileEntry finishedCandidate = animatedCandidate;
        cardAnimation = CardAnimation.NONE;
        cardOffsetX = 0F;
        animatedCandidate = null;
        if ((finished == CardAnimation.SWIPE_LEFT || finished == CardAnimation.SWIPE_RIGHT)
                && finishedCandidate != null) {
            locallySkipped.add(finishedCandidate.playerUuid);
            PhoneSocialClientData.tinderSwipe(finishedCandidate.playerUuid, finished == CardAnimation.SWIPE_RIGHT);
            cardAppearStartedAt = now;
        }
    }

    /**
     * Slides a new card in from 12 units lower over 180 ms. Example: at 90 ms the eased progress
     * is 0.875, so the shift is round(0.125 × 12) = 2.
     */
    private int cardEnterShift() {
        long elapsed = Math.max(0L, System.currentTimeMillis() - cardAppearStartedAt);
        if (elapsed >= 180L) return 0;
        float progress = easeOutCubic(elapsed / 180F);
        return Math.round((1F - progress) * 12F);
    }

    /**
     * Clamps to 0–1, then returns 1 − (1 − t)³, which gives 0.5 → 0.875.
     */
    private static float easeOutCubic(float value) {
        float clamped = Math.max(0F, Math.min(1F, value));
        float inverse = 1F - clamped;
        return 1F - inverse * inverse * inverse;
    }

    /**
     * Copies the synced profile into the drafts. A blank stored bio becomes the default bio text
     * through safeBio, so saving unchanged stores that text. It also closes the gallery and clears
     * bio focus.
     */
    private void openProfileEditor() {
        PhoneSocialStateData.ProfileEntry self = PhoneSocialClientData.profile(PhoneClientData.selfUuid());
        if (self == null) return;
        editingProfile = true;
        galleryOpen = false;
        bioFocused = false;
        bioDraft.setLength(0);
        bioDraft.append(safeBio(self));
        // Resolved through socialPath so that the editor and the gallery work with a file path
        // string.
        selectedPhotoPath = PhoneSocialClientData.socialPath(self.tinderPhotoRef);
        discoveryEnabled = self.tinderEnabled;
    }

    /**
     * Sends the bio, photo path and discovery flag together, then closes the editor and gallery
     * layers.
     */
    private void saveProfileEditor() {
        PhoneSocialClientData.updateTinderProfile(bioDraft.toString(), selectedPhotoPath, discoveryEnabled);
        editingProfile = false;
        galleryOpen = false;
        bioFocused = false;
    }


    /**
     * Loads clamped and normalized values into the drafts. Inverted ages are fixed by raising the
     * max, so a stored min of 40 and max of 25 open as 40–40. The other layers are closed so that
     * only preferences is open.
     */
    private void openPreferences() {
        PhoneSocialStateData.ProfileEntry self = PhoneSocialClientData.profile(PhoneClientData.selfUuid());
        if (self == null) return;
        draftAge = clampAge(self.tinderAge);
        draftGender = normalizeGender(self.tinderGender);
        draftShowGender = normalizeShowGender(self.tinderShowGender);
        draftMinAge = clampAge(self.tinderMinAge);
        draftMaxAge = clampAge(self.tinderMaxAge);
        if (draftMinAge > draftMaxAge) draftMaxAge = draftMinAge;
        preferencesOpen = true;
        editingProfile = false;
        galleryOpen = false;
        bioFocused = false;
    }

    /**
     * Clamps again before sending. It then clears local skips so that players hidden under the old
     * filters can be dealt again under the new ones.
     */
    private void savePreferences() {
        draftAge = clampAge(draftAge);
        draftMinAge = clampAge(draftMinAge);
        draftMaxAge = clampAge(draftMaxAge);
        if (draftMinAge > draftMaxAge) draftMaxAge = draftMinAge;
        PhoneSocialClientData.updateTinderSettings(draftAge, draftGender, draftShowGender, draftMinAge, draftMaxAge);
        locallySkipped.clear();
        preferencesOpen = false;
    }

    /**
     * Orders matches by last message timestamp, newest first. Ties are broken by name, ignoring
     * case.
     */
    private List<PhoneSocialStateData.ProfileEntry> sortedMatches() {
        List<PhoneSocialStateData.ProfileEntry> matches = new ArrayList<>(PhoneSocialClientData.tinderMatches());
        matches.sort((a, b) -> {
            long timeA = PhoneClientData.lastTinderMessageTimestamp(a.playerUuid);
            long timeB = PhoneClientData.lastTinderMessageTimestamp(b.playerUuid);
            if (timeA != timeB) return Long.compare(timeB, timeA);
            return safeName(a).compareToIgnoreCase(safeName(b));
        });
        return matches;
    }

    /**
     * Matches with no last message keep sortedMatches order. activeConversations takes the
     * complement, so each match appears in exactly one list.
     */
    private List<PhoneSocialStateData.ProfileEntry> newMatches() {
        List<PhoneSocialStateData.ProfileEntry> result = new ArrayList<>();
        for (PhoneSocialStateData.ProfileEntry profile : sortedMatches()) {
            if (PhoneClientData.lastTinderMessage(profile.playerUuid) == null) result.add(profile);
        }
        return result;
    }

    private List<PhoneSocialStateData.ProfileEntry> activeConversations() {
        List<PhoneSocialStateData.ProfileEntry> result = new ArrayList<>();
        for (PhoneSocialStateData.ProfileEntry profile : sortedMatches()) {
            if (PhoneClientData.lastTinderMessage(profile.playerUuid) != null) result.add(profile);
        }
        return result;
    }

    /**
     * Non-positive timestamps and any runtime failure while converting or formatting yield an
     * empty string instead of an exception.
     */
    private static String formatMessageTime(long timestamp) {
        if (timestamp <= 0L) return "";
        try {
            return CHAT_TIME.format(Instant.ofEpochMilli(timestamp).atZone(ZoneId.systemDefault()));
        } catch (RuntimeException ignored) {
            return "";
        }
    }

    /**
     * Opens the chat screen for this player through PhoneNavigationState, passing this screen
     * along with it. It does nothing for a null profile or a null f_96541_.
     */
    private void openMatchMessage(PhoneSocialStateData.ProfileEntry profile) {
        if (profile == null || f_96541_ == null) return;
        PhoneNavigationState.open(f_96541_, this,
                new ZPhoneTinderChatScreen(profile.playerUuid, safeName(profile)));
    }

    /**
     * Enlarges small design sizes so they stay legible: ≤6 by 18%, ≤8 by 10%, ≤10 by 5%. The
     * result is rounded and is at least 1. Example: a design size of 6 becomes round(size(6) ×
     * 1.18).
     */
    private int readableTextSize(float designSize) {
        float factor = designSize <= 6F ? 1.18F
                : designSize <= 8F ? 1.10F
                : designSize <= 10F ? 1.05F
                : 1F;
        return Math.max(1, Math.round(size(designSize) * factor));
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button != 0) return false;
        if (handleSharedHomeClick(mouseX, mouseY, button)) return true;

        if (matchPopup != null) {
            // Blocking from the popup also hides the player locally and dismisses the popup.
            if (inside(mouseX, mouseY, 205, 476, 266, 514)) {
                PhoneSocialClientData.blockSocialUser(matchPopup.playerUuid);
                locallySkipped.add(matchPopup.playerUuid);
                matchPopup = null;
                return true;
            }
            if (inside(mouseX, mouseY, 48, 428, 252, 469)) {
                // The popup is cleared before navigating, so it does not reappear when returning
                // to this screen.
                PhoneSocialStateData.ProfileEntry target = matchPopup;
                matchPopup = null;
                openMatchMessage(target);
                return true;
            }
            if (inside(mouseX, mouseY, 70, 476, 202, 514)) {
                matchPopup = null;
                return true;
            }
            // Clicks outside the buttons are consumed and keep the popup open.
            return true;
        }

        if (preferencesOpen) {
            // The Done area 225–280 × 90–128 saves and closes the layer. The editor uses the same
            // Done area.
            if (inside(mouseX, mouseY, 225, 90, 280, 128)) { savePreferences(); return true; }
            if (inside(mouseX, mouseY, 176, 161, 204, 191)) { draftAge = clampAge(draftAge - 1); return true; }
            if (inside(mouseX, mouseY, 246, 161, 274, 191)) { draftAge = clampAge(draftAge + 1); return true; }
            if (inside(mouseX, mouseY, 30, 233, 105, 267)) { draftGender = "MALE"; return true; }
            if (inside(mouseX, mouseY, 112, 233, 187, 267)) { draftGender = "FEMALE"; return true; }
            if (inside(mouseX, mouseY, 194, 233, 269, 267)) { draftGender = "OTHER"; return true; }
            if (inside(mouseX, mouseY, 30, 337, 105, 371)) { draftShowGender = "MALE"; return true; }
            if (inside(mouseX, mouseY, 112, 337, 187, 371)) { draftShowGender = "FEMALE"; return true; }
            if (inside(mouseX, mouseY, 194, 337, 269, 371)) { draftShowGender = "EVERYONE"; return true; }
            if (inside(mouseX, mouseY, 34, 420, 60, 448)) { draftMinAge = clampAge(draftMinAge - 1); return true; }
            // Raising the minimum pushes the maximum up with it, and lowering the maximum pulls
            // the minimum down. Example: at 30–30, min + gives 31–31 and max − gives 29–29.
            if (inside(mouseX, mouseY, 103, 420, 129, 448)) {
                draftMinAge = clampAge(draftMinAge + 1);
                if (draftMinAge > draftMaxAge) draftMaxAge = draftMinAge;
                return true;
            }
            if (inside(mouseX, mouseY, 171, 420, 197, 448)) {
                draftMaxAge = clampAge(draftMaxAge - 1);
                if (draftMaxAge < draftMinAge) draftMinAge = draftMaxAge;
                return true;
            }
            if (inside(mouseX, mouseY, 241, 420, 267, 448)) { draftMaxAge = clampAge(draftMaxAge + 1); return true; }
            return true;
        }

        // The tile loop repeats drawGallery's grid. count here skips the maxOffset clamp, so it
        // relies on galleryOffset having been clamped by an earlier frame or by the scroll
        // handler.
        if (galleryOpen) {
            if (inside(mouseX, mouseY, 246, 108, 277, 145)) { galleryOpen = false; return true; }
            List<Path> photos = PhoneGalleryStore.photos(f_96541_);
            int count = Math.min(12, Math.max(0, photos.size() - galleryOffset));
            for (int i = 0; i < count; i++) {
                int column = i % 3;
                int row = i / 3;
                int left = 31 + column * 82;
                int top = 158 + row * 79;
                if (inside(mouseX, mouseY, left - 2, top - 2, left + 72, top + 68)) {
                    // Stores the same normalized absolute form that drawGallery compares against,
                    // then returns to the editor.
                    selectedPhotoPath = photos.get(galleryOffset + i).toAbsolutePath().normalize().toString();
                    galleryOpen = false;
                    return true;
                }
            }
            return true;
        }

        if (editingProfile) {
            if (inside(mouseX, mouseY, 225, 90, 280, 128)) { saveProfileEditor(); return true; }
            if (inside(mouseX, mouseY, 70, 338, 146, 369)) { galleryOpen = true; bioFocused = false; return true; }
            // Clears the photo path, so the editor and the saved profile fall back to the player's
            // head.
            if (inside(mouseX, mouseY, 154, 338, 230, 369)) { selectedPhotoPath = ""; return true; }
            if (inside(mouseX, mouseY, 28, 408, 272, 473)) { bioFocused = true; return true; }
            if (inside(mouseX, mouseY, 205, 492, 267, 528)) { discoveryEnabled = !discoveryEnabled; return true; }
            // Any other click inside the editor removes focus from the bio.
            bioFocused = false;
            return true;
        }

        // Checked after the modal layers, so an open layer always takes the click first.
        if (handleDynamicIslandClick(mouseX, mouseY)) return true;

        if (inside(mouseX, mouseY, 20, 548, 100, 594)) { tab = Tab.DISCOVER; return true; }
        // Entering the messages tab restarts both lists at the top and marks notifications read
        // again.
        if (inside(mouseX, mouseY, 110, 548, 191, 594)) {
            tab = Tab.MATCHES;
            conversationScroll = 0;
            freshMatchScroll = 0;
            PhoneSocialClientData.markNotificationsRead("TINDER");
            return true;
        }
        if (inside(mouseX, mouseY, 200, 548, 282, 594)) { tab = Tab.PROFILE; return true; }

        if (tab == Tab.DISCOVER) {
            // Clicks during a card animation are swallowed, so a second swipe or block cannot act
            // on the animating card.
            if (cardAnimation != CardAnimation.NONE) return true;
            // A press on the card only starts a drag. The release handler decides between like,
            // skip and snap-back.
            if (inside(mouseX, mouseY, 24, 104, 276, 456) && currentCandidate() != null) {
                draggingCard = true;
                dragStartX = mouseX;
                return true;
            }
            if (inside(mouseX, mouseY, 57, 470, 106, 520)) { swipeCurrent(false); return true; }
            // The ↻ button clears local skips and asks PhoneSocialClientData to reset passes. The
            // empty-state button below does the same.
            if (inside(mouseX, mouseY, 117, 472, 157, 514)) {
                locallySkipped.clear();
                PhoneSocialClientData.resetTinderPasses();
                return true;
            }
            if (inside(mouseX, mouseY, 168, 470, 216, 520)) { swipeCurrent(true); return true; }
            // Blocking acts on the current card at once with no slide-out animation. It hides the
            // player locally and starts the next card's slide-in.
            if (inside(mouseX, mouseY, 228, 476, 269, 516)) {
                PhoneSocialStateData.ProfileEntry target = currentCandidate();
                if (target != null) {
                    PhoneSocialClientData.blockSocialUser(target.playerUuid);
                    locallySkipped.add(target.playerUuid);
                    cardAppearStartedAt = System.currentTimeMillis();
                }
                return true;
            }
            if (currentCandidate() == null && inside(mouseX, mouseY, 72, 342, 228, 378)) {
                locallySkipped.clear();
                PhoneSocialClientData.resetTinderPasses();
                return true;
            }
        } else if (tab == Tab.MATCHES) {
            // Rebuilds the same lists and clamps as drawMatches, so indices computed here refer to
            // the tiles and rows that were drawn.
            List<PhoneSocialStateData.ProfileEntry> fresh = newMatches();
            int maxFreshScroll = Math.max(0, fresh.size() - 4);
            freshMatchScroll = Math.max(0, Math.min(freshMatchScroll, maxFreshScroll));
            if (freshMatchScroll > 0 && inside(mouseX, mouseY, 5, 140, 21, 198)) {
                freshMatchScroll--;
                return true;
            }
            if (freshMatchScroll < maxFreshScroll && inside(mouseX, mouseY, 279, 140, 295, 198)) {
                freshMatchScroll++;
                return true;
            }
            int freshCount = Math.min(4, fresh.size() - freshMatchScroll);
            for (int i = 0; i < freshCount; i++) {
                int left = 22 + i * 66;
                if (inside(mouseX, mouseY, left - 3, 140, left + 51, 207)) {
                    openMatchMessage(fresh.get(freshMatchScroll + i));
                    return true;
                }
            }

            List<PhoneSocialStateData.ProfileEntry> conversations = activeConversations();
            conversationScroll = Math.max(0, Math.min(conversationScroll, Math.max(0, conversations.size() - 4)));
            int count = Math.min(4, conversations.size() - conversationScroll);
            for (int i = 0; i < count; i++) {
                int top = 246 + i * 66;
                if (inside(mouseX, mouseY, 16, top, 284, top + 58)) {
                    openMatchMessage(conversations.get(conversationScroll + i));
                    return true;
                }
            }
        } else if (tab == Tab.PROFILE) {
            if (inside(mouseX, mouseY, 42, 382, 258, 421)) { openProfileEditor(); return true; }
            if (inside(mouseX, mouseY, 42, 431, 258, 470)) { openPreferences(); return true; }
            // Flips discovery by resending the current bio and photo path with the inverted flag.
            // A missing own profile is ignored.
            if (inside(mouseX, mouseY, 194, 476, 266, 525)) {
                PhoneSocialStateData.ProfileEntry self = PhoneSocialClientData.profile(PhoneClientData.selfUuid());
                if (self != null) {
                    PhoneSocialClientData.updateTinderProfile(safeBio(self),
                            PhoneSocialClientData.socialPath(self.tinderPhotoRef),
                            !self.tinderEnabled);
                }
                return true;
            }
        }

        return true;
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (draggingCard && cardAnimation == CardAnimation.NONE && button == 0
                && !editingProfile && !galleryOpen && matchPopup == null) {
            float designOffset = (float) ((mouseX - dragStartX) / Math.max(0.001F, phone().scale()));
            cardOffsetX = Math.max(-92F, Math.min(92F, designOffset));
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (draggingCard) {
            draggingCard = false;
            if (cardOffsetX <= -43) {
                startSwipeAnimation(false);
            } else if (cardOffsetX >= 43) {
                startSwipeAnimation(true);
            } else {
                startSnapBackAnimation();
            }
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (galleryOpen && delta != 0) {
            int max = Math.max(0, PhoneGalleryStore.photos(f_96541_).size() - 12);
            galleryOffset = delta < 0 ? Math.min(max, galleryOffset + 3) : Math.max(0, galleryOffset - 3);
            return true;
        }
        if (!editingProfile && !preferencesOpen && matchPopup == null) {
            if (tab == Tab.MATCHES && inside(mouseX, mouseY, 14, 218, 286, 520) && delta != 0) {
                int max = Math.max(0, activeConversations().size() - 4);
                conversationScroll = delta < 0 ? Math.min(max, conversationScroll + 1) : Math.max(0, conversationScroll - 1);
                return true;
            }
            return super.m_6050_(mouseX, mouseY, delta);
        }
        return true;
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (matchPopup != null || preferencesOpen || galleryOpen) return true;
        if (editingProfile) {
            if (bioFocused && SharedConstants.m_136188_(codePoint) && bioDraft.length() < 180) {
                bioDraft.append(codePoint);
            }
            return true;
        }
        return super.m_5534_(codePoint, modifiers);
    }

    /**
     * Key 256 closes the topmost layer, checked in the order popup, preferences, gallery, editor.
     * With no layer open, it goes back through PhoneNavigationState. Open layers swallow all other
     * keys.
     */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (matchPopup != null) {
            if (keyCode == 256) matchPopup = null;
            return true;
        }
        if (preferencesOpen) {
            if (keyCode == 256) preferencesOpen = false;
            return true;
        }
        if (galleryOpen) {
            if (keyCode == 256) galleryOpen = false;
            return true;
        }
        if (editingProfile) {
            // Key 259 removes the last bio character only while the bio has focus, and does
            // nothing on an empty draft.
            if (bioFocused && keyCode == 259) {
                if (!bioDraft.isEmpty()) bioDraft.deleteCharAt(bioDraft.length() - 1);
                return true;
            }
            // Closing the editor this way drops the drafts without sending them. Only the Done
            // area saves.
            if (keyCode == 256) { editingProfile = false; galleryOpen = false; bioFocused = false; }
            return true;
        }
        if (keyCode == 256) {
            PhoneNavigationState.backOrHome(f_96541_);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * Maps zero and negatives to 18, then clamps to 18–99. Examples: −5 → 18, 0 → 18, 40 → 40, 120
     * → 99.
     */
    private static int clampAge(int age) {
        return Math.max(18, Math.min(99, age <= 0 ? 18 : age));
    }

    /**
     * A null profile reads as 18. Otherwise the stored age is clamped like any draft.
     */
    private static int safeAge(PhoneSocialStateData.ProfileEntry profile) {
        return profile == null ? 18 : clampAge(profile.tinderAge);
    }

    /**
     * Trims and upper-cases with Locale.ROOT, so " female " becomes FEMALE. Null or any other
     * value becomes UNSPECIFIED.
     */
    private static String normalizeGender(String value) {
        String safe = value == null ? "" : value.trim().toUpperCase(Locale.ROOT);
        return switch (safe) {
            case "MALE", "FEMALE", "OTHER" -> safe;
            default -> "UNSPECIFIED";
        };
    }

    /**
     * Only MALE and FEMALE survive. OTHER, null and unknown values become EVERYONE, so there is no
     * chip for showing OTHER.
     */
    private static String normalizeShowGender(String value) {
        String safe = value == null ? "" : value.trim().toUpperCase(Locale.ROOT);
        return switch (safe) {
            case "MALE", "FEMALE" -> safe;
            default -> "EVERYONE";
        };
    }

    /**
     * Labels the normalized gender, so raw or unexpected values still map to one of four labels.
     */
    private static String genderLabel(String gender) {
        return switch (normalizeGender(gender)) {
            case "MALE" -> PhoneSettingsStore.text("Erkek", "Male");
            case "FEMALE" -> PhoneSettingsStore.text("Kadın", "Female");
            case "OTHER" -> PhoneSettingsStore.text("Diğer", "Other");
            default -> PhoneSettingsStore.text("Cinsiyet belirtilmedi", "Gender not specified");
        };
    }

    /**
     * Labels the normalized show-me value. Used only by preferenceSummary.
     */
    private static String showGenderLabel(String showGender) {
        return switch (normalizeShowGender(showGender)) {
            case "MALE" -> PhoneSettingsStore.text("Erkek", "Male");
            case "FEMALE" -> PhoneSettingsStore.text("Kadın", "Female");
            default -> PhoneSettingsStore.text("Herkes", "Everyone");
        };
    }

    /**
     * Unlike openPreferences, which raises the max, this swaps inverted bounds for display. A
     * stored min of 40 and max of 25 shows as 25-40. A null profile shows the default label with
     * 18-99.
     */
    private static String preferenceSummary(PhoneSocialStateData.ProfileEntry profile) {
        if (profile == null) return PhoneSettingsStore.text("Herkes • 18-99", "Everyone • 18-99");
        int min = clampAge(profile.tinderMinAge);
        int max = clampAge(profile.tinderMaxAge);
        if (min > max) {
            int swap = min;
            min = max;
            max = swap;
        }
        return showGenderLabel(profile.tinderShowGender) + " • " + min + "-" + max;
    }

    /**
     * Null profiles and null or blank names fall back to a generic localized player label.
     */
    private static String safeName(PhoneSocialStateData.ProfileEntry profile) {
        return profile == null || profile.playerName == null || profile.playerName.isBlank()
                ? PhoneSettingsStore.text("Oyuncu", "Player") : profile.playerName;
    }

    /**
     * Null profiles and null or blank bios fall back to a default localized bio. openProfileEditor
     * copies that text into the draft.
     */
    private static String safeBio(PhoneSocialStateData.ProfileEntry profile) {
        if (profile == null || profile.tinderBio == null || profile.tinderBio.isBlank()) {
            return PhoneSettingsStore.text(
                    "Minecraft oyuncusu • Yeni insanlarla tanışmaya açık.",
                    "Minecraft player • Open to meeting new people.");
        }
        return profile.tinderBio;
    }

    /**
     * Turns newlines into spaces, trims, and cuts longer text to max − 1 characters plus "…".
     * Example: "Alexandrina" with max 9 becomes "Alexandr…". With max 1 at least one character is
     * kept before the ellipsis.
     */
    private static String trim(String value, int max) {
        String safe = value == null ? "" : value.replace('\n', ' ').trim();
        return safe.length() <= max ? safe : safe.substring(0, Math.max(1, max - 1)) + "…";
    }

    /**
     * SNAP_BACK uses CARD_SNAP_MS. Both swipe directions use CARD_SWIPE_MS in updateCardAnimation.
     */
    private enum CardAnimation { NONE, SNAP_BACK, SWIPE_LEFT, SWIPE_RIGHT }
    private static final long CARD_SWIPE_MS = 235L;
    private static final long CARD_SNAP_MS = 165L;
}
