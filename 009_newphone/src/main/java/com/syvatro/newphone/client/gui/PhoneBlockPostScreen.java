/*
 * Renders and drives a four-tab social feed app inside the phone shell: a home feed with a post
 * composer, explore with hashtag trends and people search, notifications, and the user's own
 * profile. Two modal overlays sit on top: one confirms a post deletion and one attaches a gallery
 * or camera photo. Each frame draws the active tab, and drawing a list also rebuilds postHitBoxes
 * and the scroll bounds (feedTop, feedBottom, feedMaxOffset, thumb range) that the mouse, wheel
 * and drag handlers read afterwards, so input follows the layout of the last rendered frame. Posts
 * come from PhoneBlockPostStore, and follow, profile and notification state comes from
 * PhoneSocialClientData. Layout numbers live in one coordinate space and pass through screenX,
 * screenY and screenSize before drawing or hit testing.
 */
package com.syvatro.newphone.client.gui;

import com.syvatro.newphone.client.blockpost.PhoneBlockPostStore;
import com.syvatro.newphone.client.data.PhoneClientData;
import com.syvatro.newphone.client.data.PhonePhotoStore;
import com.syvatro.newphone.client.data.PhoneSocialClientData;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.zphone.PhoneNavigationState;
import com.syvatro.newphone.client.zphone.ZPhoneClient;
import com.syvatro.newphone.client.zphone.gui.AbstractZPhoneLegacyAppScreen;
import com.syvatro.newphone.client.zphone.gui.ZPhoneCameraScreen;
import com.syvatro.newphone.client.zphone.gui.ZPhoneXPeopleScreen;
import com.syvatro.newphone.network.PhoneSocialStateData;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.SharedConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import org.lwjgl.glfw.GLFW;

/**
 * Per-screen state sits in instance fields and is reset piecemeal by switchTab, switchProfileTab
 * and publishPost. Only the camera hand-off is static, so it outlives this instance when the
 * camera screen replaces it.
 */
public final class PhoneBlockPostScreen extends AbstractZPhoneLegacyAppScreen {
    private static final ResourceLocation LOGO =
            ResourceLocation.fromNamespaceAndPath("newphone", "textures/gui/phone/blockpost_logo.png");
    /**
     * A hashtag needs this many distinct authors to become a trend. Every counter gets at least
     * one author key when it is created, so with 1 every hashtag found in a feed post qualifies.
     */
    private static final int MIN_TREND_AUTHORS = 1;
    /**
     * Trend cards are laid out two per row, 78 units apart. Four cards fill two rows from y 378 to
     * 524, which stays above the people heading at 552.
     */
    private static final int MAX_TRENDS = 4;
    /**
     * The formatter is built on each call, so month names follow whatever locale
     * PhoneSettingsStore reports at draw time.
     */
    private static DateTimeFormatter joinedFormat() {
        return DateTimeFormatter.ofPattern("MMMM yyyy", PhoneSettingsStore.locale());
    }
    /**
     * Group 1 is the tag text after '#': 1 to 32 letters, digits or underscores. The lookbehind
     * rejects a '#' that directly follows one of those characters, so 'abc#tag' yields nothing
     * while 'hi #tag!' yields 'tag'.
     */
    private static final Pattern HASHTAG_PATTERN =
            Pattern.compile("(?<![\\p{L}\\p{N}_])#([\\p{L}\\p{N}_]{1,32})");
    /**
     * Composer text. The typing handler caps it at 300 chars, and drawComposer shows 300 minus its
     * length.
     */
    private final StringBuilder draft = new StringBuilder();
    /**
     * Explore query, capped at 32 chars. It is passed to PhoneSocialClientData.profilesMatching on
     * every draw and on every explore click.
     */
    private final StringBuilder exploreSearch = new StringBuilder();
    private boolean exploreSearchFocused;
    /**
     * Screen-space click regions of the posts drawn in the last frame. drawFeed and
     * drawNotifications both clear it first, so boxes from another tab or an older scroll position
     * do not linger.
     */
    private final List<PostHitBox> postHitBoxes = new ArrayList<>();
    private boolean composerFocused;
    /**
     * Normalized absolute path of the photo attached to the draft, or empty when there is none.
     * publishPost sends it along with the text.
     */
    private String attachedPhoto = "";
    private boolean photoPickerOpen;
    /**
     * Gallery photo highlighted in the picker. It stays null until a tile is clicked, and while it
     * is null the add button has no effect.
     */
    private Path selectedComposerPhoto;
    /**
     * Static because opening the camera replaces this screen. finishPendingCameraCapture and
     * cancelPendingCameraCapture check it to know they must build a new screen with the saved
     * draft.
     */
    private static boolean pendingComposerCameraCapture;
    /**
     * Draft text copied just before the camera opens, then appended into the replacement screen.
     */
    private static String pendingComposerDraft = "";
    /**
     * Distance in layout units scrolled into the current list. drawFeed and drawNotifications
     * clamp it to 0..feedMaxOffset.
     */
    private int scrollOffset;
    private Tab activeTab = Tab.HOME;
    private HomeFeed homeFeed = HomeFeed.FOR_YOU;
    private ProfileTab profileTab = ProfileTab.POSTS;
    /**
     * Hashtag filter including its '#', or empty for no filter. Clicking a trend card sets it, and
     * filteredPosts applies it.
     */
    private String activeTag = "";
    private String statusText = "";
    /**
     * Wall-clock millis after which drawStatus stops showing statusText.
     */
    private long statusUntil;
    /**
     * Id of a post awaiting delete confirmation. While it is non-empty, the confirmation modal
     * replaces all other drawing and takes every key, click, wheel and drag.
     */
    private String pendingDeletePostId = "";
    /**
     * Vertical bounds of the list drawn last frame, in layout units. drawFeed or drawNotifications
     * write them, and the wheel, scrollbar and notification click code read them.
     */
    private int feedTop;
    private int feedBottom;
    /**
     * Largest allowed scrollOffset: content height minus viewport height, or 0 when the content
     * fits.
     */
    private int feedMaxOffset;
    /**
     * Thumb extent written by the last drawFeedScrollbar, in layout units. The click handler uses
     * it to tell a thumb grab from a track click.
     */
    private int feedThumbTop;
    private int feedThumbBottom;
    /**
     * Set by a press in the scrollbar strip and cleared on release. While it is true, drags move
     * the list.
     */
    private boolean draggingFeedScrollbar;
    /**
     * Distance in layout units from the thumb top to the point that was grabbed. Keeping it lets
     * the thumb stay under the cursor during a drag instead of snapping its center to it.
     */
    private int feedScrollbarGrabOffset;

    /**
     * Drops any camera hand-off in progress. After this, finishPendingCameraCapture and
     * cancelPendingCameraCapture return false and build no screen.
     */
    public static void resetTransientState() {
        pendingComposerCameraCapture = false;
        pendingComposerDraft = "";
    }

    public PhoneBlockPostScreen() { this(false); }

    /**
     * Every new instance asks both client data stores to resync, so opening the app or coming back
     * from the camera refreshes posts and social state. The flag chooses whether the first tab
     * shown is Profile or Home.
     */
    public PhoneBlockPostScreen(boolean openProfile) {
        super(Component.m_237115_("screen.newphone.app.blockpost"));
        activeTab = openProfile ? Tab.PROFILE : Tab.HOME;
        PhoneClientData.requestSync();
        PhoneSocialClientData.requestSync();
    }

    /**
     * Draws in layers: m_280273_, then the shared phone shell, then the app content; drawBlockPost
     * closes the shell itself with finishLegacyAppShell.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        drawLegacyAppShell(graphics);
        drawBlockPost(graphics, mouseX, mouseY);
    }

    /**
     * Modals short-circuit in priority order: a pending delete hides everything, then the photo
     * picker. Otherwise it draws the header, the tab body and its list, the bottom navigation and
     * the status toast. Each tab passes its own list top (472, 806 or 842) and a shared bottom of
     * 1382, just above the navigation bar at 1384.
     */
    private void drawBlockPost(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.m_280509_(screenX(104), screenY(136), screenX(796), screenY(1490), 0xFF000000);

        // Returns before drawFeed, so postHitBoxes still holds last frame's boxes. The click
        // handler never reaches them, because its delete-modal branch always returns first.
        if (!pendingDeletePostId.isBlank()) {
            drawDeleteConfirmation(graphics);
            finishLegacyAppShell(graphics);
            return;
        }

        if (photoPickerOpen) {
            drawComposerPhotoPicker(graphics);
            finishLegacyAppShell(graphics);
            return;
        }

        drawHeader(graphics);
        if (activeTab == Tab.HOME) {
            drawHomeTabs(graphics);
            drawComposer(graphics, mouseX, mouseY);
            drawFeed(graphics, 472, 1382, false);
        } else if (activeTab == Tab.EXPLORE) {
            drawExplore(graphics, mouseX, mouseY);
            drawFeed(graphics, 806, 1382, false);
        } else if (activeTab == Tab.NOTIFICATIONS) {
            drawNotifications(graphics);
        } else {
            drawProfile(graphics, mouseX, mouseY);
            drawFeed(graphics, 842, 1382, true);
        }
        drawBottomNavigation(graphics, mouseX, mouseY);
        drawStatus(graphics);
        finishLegacyAppShell(graphics);
    }

    /**
     * On Home the header shows the user's avatar, the logo in the middle and a '+' button, which
     * the click handler maps to focusing the composer. Other tabs show a localized title with a
     * smaller logo at the right.
     */
    private void drawHeader(GuiGraphics graphics) {
        graphics.m_280509_(screenX(104), screenY(136), screenX(796), screenY(232), 0xFF000000);
        if (activeTab == Tab.HOME) {
            drawAuthorAvatar(graphics, selfUuid(), selfName(), 128, 158, 52);
            int logoSize = screenSize(52);
            graphics.m_280411_(LOGO, screenX(424), screenY(154), logoSize, logoSize, 0, 0, 256, 256, 256, 256);
            drawRoundedRect(graphics, screenX(716), screenY(158), screenX(772), screenY(214), screenSize(20), 0xFF1D9BF0);
            PhoneModernText.drawCenteredColored(graphics, "+", screenX(744), screenY(165), screenSize(32), 0xFFFFFFFF);
        } else {
            // HOME is handled by the branch above, so the default arm is never reached.
            String title = switch (activeTab) {
                case EXPLORE -> PhoneSettingsStore.text("Keşfet", "Explore");
                case NOTIFICATIONS -> PhoneSettingsStore.text("Bildirimler", "Notifications");
                case PROFILE -> PhoneSettingsStore.text("Profil", "Profile");
                default -> "X";
            };
            PhoneModernText.draw(graphics, title, screenX(132), screenY(168), screenSize(34));
            int logoSize = screenSize(42);
            graphics.m_280411_(LOGO, screenX(726), screenY(160), logoSize, logoSize, 0, 0, 256, 256, 256, 256);
        }
        graphics.m_280509_(screenX(104), screenY(230), screenX(796), screenY(232), 0xFF2F3336);
    }

    private void drawHomeTabs(GuiGraphics graphics) {
        // One X-style row: two tabs, both perfectly centered in their halves.
        graphics.m_280509_(screenX(104), screenY(232), screenX(796), screenY(298), 0xFF000000);
        drawHomeFeedTab(graphics, HomeFeed.FOR_YOU, 277, PhoneSettingsStore.text("Sana özel", "For you"));
        drawHomeFeedTab(graphics, HomeFeed.FOLLOWING, 623, PhoneSettingsStore.text("Takip", "Following"));
        graphics.m_280509_(screenX(104), screenY(296), screenX(796), screenY(298), 0xFF2F3336);
    }

    /**
     * The label dims when inactive, and only the active feed gets the 88-unit underline. The
     * centers 277 and 623 are the midpoints of 104..450 and 450..796, the two halves the click
     * handler tests.
     */
    private void drawHomeFeedTab(GuiGraphics graphics, HomeFeed feed, int centerX, String label) {
        boolean active = homeFeed == feed;
        PhoneModernText.drawCenteredColoredFitted(graphics, label, screenX(centerX), screenY(250), screenSize(19),
                screenSize(270), active ? 0xFFF2F2F2 : 0xFF71767B);
        if (active) {
            drawRoundedRect(graphics, screenX(centerX - 44), screenY(290), screenX(centerX + 44), screenY(296),
                    screenSize(3), 0xFF1D9BF0);
        }
    }

    /**
     * Draws, top to bottom: the search field, up to four trend cards in two columns, up to two
     * profile rows with follow buttons, and a heading for the feed below. The explore branch of
     * m_6375_ repeats the same grid and row math to hit-test, so positions changed here must
     * change there too.
     */
    private void drawExplore(GuiGraphics graphics, int mouseX, int mouseY) {
        drawRoundedRect(graphics, screenX(126), screenY(252), screenX(774), screenY(314), screenSize(22),
                exploreSearchFocused ? 0xFF202327 : 0xFF16181C);
        PhoneModernText.drawColored(graphics, "⌕", screenX(150), screenY(267), screenSize(26), 0xFF71767B);
        String query = exploreSearch.toString();
        PhoneModernText.drawColoredFitted(
                graphics,
                query.isBlank() ? PhoneSettingsStore.text("X'te ara", "Search X") : query,
                screenX(198),
                screenY(271),
                screenSize(18),
                screenSize(500),
                query.isBlank() ? 0xFF71767B : 0xFFF2F2F2
        );
        // The '×' is drawn only when there is a query. The click handler treats x 712..774 of the
        // field as the clear zone under the same condition.
        if (!query.isBlank()) {
            PhoneModernText.drawCenteredColored(graphics, "×", screenX(744), screenY(266), screenSize(24), 0xFFB7BABD);
        }

        PhoneModernText.draw(graphics, PhoneSettingsStore.text("Gündemdekiler", "Trends for you"),
                screenX(132), screenY(338), screenSize(25));
        int top = 378;
        int left = 126;
        // Recomputed from the store on every frame, so new posts change the trends without any
        // refresh step.
        List<TrendEntry> trends = currentTrends();
        if (trends.isEmpty()) {
            graphics.m_280509_(screenX(126), screenY(top), screenX(774), screenY(top + 94), 0xFF080808);
            PhoneModernText.drawColored(graphics,
                    PhoneSettingsStore.text("Gündem, paylaşılan etiketlerle oluşur.", "Trends appear as people post hashtags."),
                    screenX(148), screenY(top + 31), screenSize(17), 0xFF71767B);
        } else {
        int index = 0;
        for (TrendEntry trend : trends) {
            // Worked example: index 3 gives column 1 and row 1, so cardLeft is 126 + 330 = 456 and
            // cardTop is 378 + 78 = 456.
            int column = index % 2;
            int row = index / 2;
            int cardLeft = left + column * 330;
            int cardTop = top + row * 78;
            // Case-insensitive, so the highlight matches activeTag whichever casing the trend
            // kept.
            boolean selected = trend.tag().equalsIgnoreCase(activeTag);
            boolean hover = inside(mouseX, mouseY, cardLeft, cardTop, cardLeft + 318, cardTop + 68);
            int color = selected ? 0xFF10293D : hover ? 0xFF111315 : 0xFF080808;
            drawRoundedRect(graphics, screenX(cardLeft), screenY(cardTop), screenX(cardLeft + 318),
                    screenY(cardTop + 68), screenSize(8), color);
            PhoneModernText.drawColoredFitted(graphics, trimTrendLabel(trend.tag()), screenX(cardLeft + 18),
                    screenY(cardTop + 11), screenSize(18), screenSize(278), 0xFFF2F2F2);
            PhoneModernText.drawColored(graphics,
                    PhoneSettingsStore.text(trend.authorCount() + " kişi konuşuyor", trend.authorCount() + " people talking"),
                    screenX(cardLeft + 18), screenY(cardTop + 40), screenSize(13), 0xFF71767B);
            index++;
        }
        }

        PhoneModernText.draw(graphics, query.isBlank() ? PhoneSettingsStore.text("Kimi takip etmeli", "Who to follow") : PhoneSettingsStore.text("Arama sonuçları", "Search results"),
                screenX(132), screenY(552), screenSize(25));
        List<PhoneSocialStateData.ProfileEntry> profiles = exploreProfiles();
        int profileTop = 590;
        if (profiles.isEmpty()) {
            PhoneModernText.drawColored(graphics, PhoneSettingsStore.text("Oyuncu bulunamadı", "No players found"),
                    screenX(148), screenY(profileTop + 24), screenSize(17), 0xFF71767B);
        }
        for (int index = 0; index < profiles.size(); index++) {
            PhoneSocialStateData.ProfileEntry profile = profiles.get(index);
            int rowTop = profileTop + index * 76;
            drawAuthorAvatar(graphics, profile.playerUuid, profile.playerName, 140, rowTop + 8, 52);
            PhoneRoleBadgeRenderer.drawNameAndBadge(graphics, profile.playerName, PhoneSocialClientData.roleBadge(profile.playerUuid), screenX(208), screenY(rowTop + 6), screenSize(19), 0xFFF2F2F2);
            PhoneModernText.drawColoredFitted(graphics, handleFor(profile.playerName), screenX(208),
                    screenY(rowTop + 34), screenSize(14), screenSize(270), 0xFF71767B);
            // 'ACCEPTED' and 'PENDING' both show the dark outlined button. Any other state,
            // including null, leaves canFollow true and shows the Follow label.
            String state = PhoneSocialClientData.followState("BLOCKPOST", selfUuid(), profile.playerUuid);
            boolean canFollow = !"ACCEPTED".equals(state) && !"PENDING".equals(state);
            drawRoundedRect(graphics, screenX(606), screenY(rowTop + 10), screenX(756), screenY(rowTop + 54),
                    screenSize(18), canFollow ? 0xFFF2F2F2 : 0xFF000000);
            if (!canFollow) {
                drawRoundedRect(graphics, screenX(606), screenY(rowTop + 10), screenX(756), screenY(rowTop + 54),
                        screenSize(18), 0xFF2F3336);
            }
            String label = "ACCEPTED".equals(state) ? PhoneSettingsStore.text("Takiptesin", "Following")
                    : "PENDING".equals(state) ? PhoneSettingsStore.text("İstek gitti", "Requested")
                    : PhoneSettingsStore.text("Takip et", "Follow");
            PhoneModernText.drawCenteredColoredFitted(graphics, label, screenX(681), screenY(rowTop + 22), screenSize(15), screenSize(126), canFollow ? 0xFF0F1419 : 0xFFF2F2F2);
            graphics.m_280509_(screenX(126), screenY(rowTop + 72), screenX(774), screenY(rowTop + 74), 0xFF2F3336);
        }

        // With a tag filter active, the heading above the feed shows the tag itself.
        PhoneModernText.draw(graphics, activeTag.isBlank() ? PhoneSettingsStore.text("Popüler gönderiler", "Popular posts") : activeTag,
                screenX(132), screenY(770), screenSize(22));
    }

    /**
     * Counts hashtags across PhoneBlockPostStore.feedPosts(). Keys are the lowercased tags, and
     * each counter keeps the casing it first saw, the distinct authors and the newest createdAt.
     * The result is sorted by author count descending, then by most recent use, and cut to
     * MAX_TRENDS. Example: #Mine posted by A twice and by B once ranks above #craft posted only by
     * C, since it has 2 authors against 1.
     */
    private List<TrendEntry> currentTrends() {
    // Insertion order matters: the stream sort is stable, so counters tied on both author count
    // and time keep the order in which they were first seen.
    Map<String, TrendCounter> counters = new LinkedHashMap<>();

    for (PhoneBlockPostStore.PostEntry post : PhoneBlockPostStore.feedPosts()) {
        String body = post.body() == null ? "" : post.body();
        Matcher matcher = HASHTAG_PATTERN.matcher(body);

        // Dedupes tags within one post, so '#a #A' is processed once for that post.
        Set<String> seenInPost = new HashSet<>();

        while (matcher.find()) {
            String tag = "#" + matcher.group(1);
            String key = tag.toLowerCase(Locale.ROOT);

            if (!seenInPost.add(key)) {
                continue;
            }

            TrendCounter counter = counters.computeIfAbsent(key, ignored -> new TrendCounter(tag));

            // A set of author keys, so several posts by the same author still count as one person
            // talking.
            counter.authors.add(trendAuthorKey(post));
            counter.lastUsedAt = Math.max(counter.lastUsedAt, post.createdAt());
        }
    }

    return counters.values().stream()
            .filter(counter -> counter.authors.size() >= MIN_TREND_AUTHORS)
            .sorted(Comparator
                    .comparingInt((TrendCounter counter) -> counter.authors.size())
                    .reversed()
                    .thenComparing(
                            Comparator.comparingLong((TrendCounter counter) -> counter.lastUsedAt)
                                    .reversed()
                    )
            )
            .limit(MAX_TRENDS)
            .map(counter -> new TrendEntry(
                    counter.tag,
                    counter.authors.size(),
                    counter.lastUsedAt
            ))
            .toList();
}

    /**
     * Author identity for trend counting: the uuid if present, else the lowercased handle, else
     * the lowercased name, else empty. Posts that lack all three share the empty key and count
     * together as one author.
     */
    private String trendAuthorKey(PhoneBlockPostStore.PostEntry post) {
    if (post.authorUuid() != null && !post.authorUuid().isBlank()) {
        return post.authorUuid();
    }

    if (post.handle() != null && !post.handle().isBlank()) {
        return post.handle().toLowerCase(Locale.ROOT);
    }

    return post.authorName() == null ? "" : post.authorName().toLowerCase(Locale.ROOT);
}

    /**
     * A blank wanted tag matches every post. Otherwise each hashtag found by HASHTAG_PATTERN is
     * compared case-insensitively with wanted, which must include the '#'. Example: '#Build'
     * matches a body containing '#build', but not 'build' or '#builder'.
     */
    private boolean containsHashtag(String body, String wantedTag) {
    if (wantedTag == null || wantedTag.isBlank()) {
        return true;
    }

    String wanted = wantedTag.toLowerCase(Locale.ROOT);
    Matcher matcher = HASHTAG_PATTERN.matcher(body == null ? "" : body);

    while (matcher.find()) {
        String tag = "#" + matcher.group(1);
        if (tag.toLowerCase(Locale.ROOT).equals(wanted)) {
            return true;
        }
    }

    return false;
}

    /**
     * Tags up to 17 chars pass through unchanged. Longer ones keep their first 16 chars plus an
     * ellipsis, so a 20-char tag becomes 17 characters.
     */
    private String trimTrendLabel(String tag) {
        if (tag == null) {
            return "#";
        }
        return tag.length() <= 17 ? tag : tag.substring(0, 16) + "…";
    }

    /**
     * Matches profiles against the query, then drops entries without a uuid, the user and blocked
     * players, and keeps at most two. The click handler calls this again and expects the same two
     * rows at y 590 and 666.
     */
    private List<PhoneSocialStateData.ProfileEntry> exploreProfiles() {
        String self = selfUuid();
        return PhoneSocialClientData.profilesMatching(exploreSearch.toString()).stream()
                .filter(profile -> profile.playerUuid != null && !profile.playerUuid.isBlank())
                .filter(profile -> !profile.playerUuid.equals(self))
                .filter(profile -> !PhoneClientData.isBlocked(profile.playerUuid))
                .limit(2)
                .toList();
    }

    /**
     * Sits between the home tabs (bottom 298) and the feed top (472). The post button is enabled
     * when the draft has non-blank text or a photo is attached, the same condition publishPost
     * checks.
     */
    private void drawComposer(GuiGraphics graphics, int mouseX, int mouseY) {
        int left = 122;
        int top = 308;
        int right = 778;
        int bottom = 462;
        graphics.m_280509_(screenX(left), screenY(top), screenX(right), screenY(bottom), 0xFF000000);
        graphics.m_280509_(screenX(left), screenY(bottom - 2), screenX(right), screenY(bottom), 0xFF2F3336);

        drawAuthorAvatar(graphics, selfUuid(), selfName(), 140, 326, 54);
        drawRoundedRect(graphics, screenX(210), screenY(320), screenX(756), screenY(388), screenSize(10),
                composerFocused ? 0xFF0D1115 : 0xFF07090B);
        drawDraft(graphics);
        // Example: 270 typed chars leave 30, which is at or below 32 and switches the counter to
        // its warning color.
        int remaining = 300 - draft.length();
        int counterColor = remaining <= 32 ? 0xFFFF6B6B : 0xFF7F93A9;
        PhoneModernText.drawColored(graphics, remaining + "/300", screenX(486), screenY(410), screenSize(13), counterColor);

        boolean imageHover = inside(mouseX, mouseY, 210, 398, 402, 448);
        drawRoundedRect(graphics, screenX(210), screenY(398), screenX(402), screenY(448), screenSize(18), imageHover ? 0xFF102A3D : 0xFF07151F);
        PhoneModernText.drawCenteredColoredFitted(graphics,
                attachedPhoto.isBlank() ? PhoneSettingsStore.text("▣  Fotoğraf", "▣  Photo") : PhoneSettingsStore.text("▣  Fotoğraf eklendi", "▣  Photo added"), screenX(306), screenY(413), screenSize(16), screenSize(168),
                attachedPhoto.isBlank() ? 0xFF1D9BF0 : 0xFF00BA7C);

        boolean sendEnabled = !draft.toString().isBlank() || !attachedPhoto.isBlank();
        boolean sendHover = inside(mouseX, mouseY, 608, 398, 756, 448);
        int sendColor = sendEnabled ? (sendHover ? 0xFF35A7F5 : 0xFF1D9BF0) : 0xFF202327;
        drawRoundedRect(graphics, screenX(608), screenY(398), screenX(756), screenY(448), screenSize(20), sendColor);
        PhoneModernText.drawCenteredColored(graphics, PhoneSettingsStore.text("Gönder", "Post"), screenX(682), screenY(412), screenSize(18), sendEnabled ? 0xFFFFFFFF : 0xFF71767B);
    }

    /**
     * Shows a placeholder when the draft is empty. Otherwise it wraps the draft to 482 units and
     * draws only the last two lines, so the newest text stays visible as the draft grows.
     */
    private void drawDraft(GuiGraphics graphics) {
        int textX = screenX(228);
        int textY = screenY(336);
        int textHeight = 18;
        if (draft.isEmpty()) {
            PhoneModernText.drawColored(graphics, PhoneSettingsStore.text("Neler oluyor?", "What is happening?"), textX, textY, screenSize(textHeight), 0xFF70839A);
        } else {
            List<String> lines = wrapToWidth(draft.toString(), 482, textHeight);
            int lineY = textY;
            int start = Math.max(0, lines.size() - 2);
            for (int i = start; i < lines.size(); i++) {
                PhoneModernText.draw(graphics, lines.get(i), textX, lineY, screenSize(textHeight));
                lineY += screenSize(22);
            }
        }

        // Wraps again to measure the last line. The caret sits 3 units to its right, on row 2 once
        // there are two or more lines; five wrapped lines still put it on row 2, matching the two
        // lines drawn.
        if (composerFocused && isCaretVisible()) {
            List<String> lines = wrapToWidth(draft.toString(), 482, textHeight);
            String last = lines.isEmpty() ? "" : lines.get(lines.size() - 1);
            int visibleLineCount = Math.min(2, Math.max(1, lines.size()));
            int caretX = textX + PhoneModernText.width(last, screenSize(textHeight)) + screenSize(3);
            int caretY = textY + (visibleLineCount - 1) * screenSize(22);
            drawCaret(graphics, caretX, caretY, screenSize(20), 0xFFFFFFFF);
        }
    }

    /**
     * Lists incoming follow requests first (110 units each), then notifications (98 each), in the
     * band from 296 to 1382, using the shared scroll state. Content height adds 10 for the top
     * padding, matching the first row at 306. Example: 3 requests and 10 notifications give 330 +
     * 980 + 10 = 1320 against a 1086 band, so the list can scroll 234.
     */
    private void drawNotifications(GuiGraphics graphics) {
        String self = selfUuid();
        List<PhoneSocialStateData.FollowEntry> requests = PhoneSocialClientData.incomingFollowRequests("BLOCKPOST", self);
        List<PhoneSocialStateData.NotificationEntry> notifications = PhoneSocialClientData.notifications("BLOCKPOST", self);
        int unread = PhoneSocialClientData.unreadNotificationCount("BLOCKPOST", self);
        graphics.m_280509_(screenX(104), screenY(232), screenX(796), screenY(296), 0xFF000000);
        PhoneModernText.drawColored(graphics, PhoneSettingsStore.text("Tümü", "All"), screenX(142), screenY(250), screenSize(19), 0xFFF2F2F2);
        if (unread > 0) {
            drawRoundedRect(graphics, screenX(684), screenY(246), screenX(766), screenY(282), screenSize(15), 0xFF102A3D);
            PhoneModernText.drawCenteredColoredFitted(graphics, unread + PhoneSettingsStore.text(" yeni", " new"), screenX(725), screenY(256), screenSize(14), screenSize(68), 0xFF1D9BF0);
        }
        graphics.m_280509_(screenX(104), screenY(294), screenX(796), screenY(296), 0xFF2F3336);

        // No posts are drawn here, so clearing stops post boxes from the previous tab from
        // catching clicks on this tab.
        postHitBoxes.clear();
        feedTop = 296;
        feedBottom = 1382;
        int contentHeight = requests.size() * 110 + notifications.size() * 98 + 10;
        feedMaxOffset = Math.max(0, contentHeight - (feedBottom - feedTop));
        scrollOffset = Math.max(0, Math.min(scrollOffset, feedMaxOffset));
        graphics.m_280588_(screenX(104), screenY(feedTop), screenX(796), screenY(feedBottom));
        // This start (306 minus scroll, then 110 and 98 per row) must stay in step with the
        // notification branch of m_6375_, which recomputes it to find the buttons.
        int top = 306 - scrollOffset;
        for (PhoneSocialStateData.FollowEntry request : requests) {
            // Rows starting below the band are skipped. Rows scrolled above the top are still
            // drawn.
            if (top >= feedBottom) break;
            drawAuthorAvatar(graphics, request.fromUuid, request.fromName, 134, top + 16, 54);
            PhoneModernText.drawColoredFitted(graphics, request.fromName + PhoneSettingsStore.text(" seni takip etmek istiyor", " wants to follow you"), screenX(204), screenY(top + 12), screenSize(18), screenSize(540), 0xFFF2F2F2);
            drawRoundedRect(graphics, screenX(474), screenY(top + 54), screenX(606), screenY(top + 96), screenSize(16), 0xFFF2F2F2);
            PhoneModernText.drawCenteredColored(graphics, PhoneSettingsStore.text("Kabul et", "Accept"), screenX(540), screenY(top + 65), screenSize(15), 0xFF0F1419);
            drawRoundedRect(graphics, screenX(620), screenY(top + 54), screenX(752), screenY(top + 96), screenSize(16), 0xFF202327);
            PhoneModernText.drawCenteredColored(graphics, PhoneSettingsStore.text("Reddet", "Decline"), screenX(686), screenY(top + 65), screenSize(15), 0xFFF2F2F2);
            graphics.m_280509_(screenX(104), screenY(top + 108), screenX(796), screenY(top + 110), 0xFF2F3336);
            top += 110;
        }
        for (PhoneSocialStateData.NotificationEntry notification : notifications) {
            if (top >= feedBottom) break;
            drawNotificationCard(graphics, top, notification.actorUuid, notification.actorName, PhoneSettingsStore.localizeNetworkText(notification.text), notification.type, notification.read);
            top += 98;
        }
        if (requests.isEmpty() && notifications.isEmpty()) {
            fillCircle(graphics, screenX(450), screenY(520), screenSize(54), 0xFF0F1419);
            PhoneModernText.drawCenteredColored(graphics, "◌", screenX(450), screenY(488), screenSize(48), 0xFF71767B);
            PhoneModernText.drawCenteredColored(graphics, PhoneSettingsStore.text("Henüz bildirim yok", "No notifications yet"), screenX(450), screenY(598), screenSize(25), 0xFFF2F2F2);
            PhoneModernText.drawCenteredColoredFitted(graphics, PhoneSettingsStore.text("X etkileşimlerin burada görünecek.", "Your X activity will appear here."), screenX(450), screenY(640), screenSize(17), screenSize(520), 0xFF71767B);
        }
        graphics.m_280618_();
        drawFeedScrollbar(graphics, feedTop, feedBottom, contentHeight);
    }

    /**
     * Picks the accent dot by notification type: likes, reposts, and comments or replies each have
     * their own color, and any other type, including null, gets the default. Unread cards get a
     * tinted background.
     */
    private void drawNotificationCard(GuiGraphics graphics, int top, String actorUuid, String actorName, String body, String type, boolean read) {
        int accent = switch (type == null ? "" : type) {
            case "LIKE" -> 0xFFF91880;
            case "REPOST" -> 0xFF00BA7C;
            case "COMMENT", "REPLY" -> 0xFF1D9BF0;
            default -> 0xFF7856FF;
        };
        graphics.m_280509_(screenX(104), screenY(top), screenX(796), screenY(top + 96), read ? 0xFF000000 : 0xFF07131C);
        fillCircle(graphics, screenX(148), screenY(top + 32), screenSize(16), accent);
        drawAuthorAvatar(graphics, actorUuid, actorName, 180, top + 14, 48);
        PhoneModernText.drawColoredFitted(graphics, actorName == null ? "X" : actorName, screenX(244), screenY(top + 12), screenSize(18), screenSize(500), 0xFFF2F2F2);
        PhoneModernText.drawColoredFitted(graphics, body, screenX(244), screenY(top + 43), screenSize(15), screenSize(500), 0xFFB0B3B8);
        graphics.m_280509_(screenX(104), screenY(top + 94), screenX(796), screenY(top + 96), 0xFF2F3336);
    }

    /**
     * Draws the cover, the avatar, the edit button, the name with badge, the handle, up to two bio
     * lines, the joined line, the follow counts and the four profile tabs. These regions match the
     * profile branch of m_6375_; for example the counts at x 124..304 and 312..492 open the
     * following and followers lists.
     */
    private void drawProfile(GuiGraphics graphics, int mouseX, int mouseY) {
        int bannerTop = 232;
        int bannerBottom = 462;
        drawProfileCover(graphics, 104, bannerTop, 692, bannerBottom - bannerTop);
        graphics.m_280509_(screenX(104), screenY(bannerBottom - 3), screenX(796), screenY(bannerBottom), 0xFF2F3336);

        drawProfileAvatarSquare(graphics, 132, 388, 132);

        boolean editHover = inside(mouseX, mouseY, 548, 478, 764, 532);
        drawRoundedRect(graphics, screenX(548), screenY(478), screenX(764), screenY(532), screenSize(20), editHover ? 0xFF202327 : 0xFF000000);
        drawRoundedRect(graphics, screenX(550), screenY(480), screenX(762), screenY(530), screenSize(18), 0xFF000000);
        PhoneModernText.drawCenteredColoredFitted(graphics, PhoneSettingsStore.text("Profili düzenle", "Edit profile"), screenX(656), screenY(494), screenSize(17), screenSize(184), 0xFFF2F2F2);

        PhoneRoleBadgeRenderer.drawNameAndBadge(graphics, selfName(), PhoneSocialClientData.roleBadge(selfUuid()), screenX(132), screenY(540), screenSize(31), 0xFFF2F2F2);
        PhoneModernText.drawColored(graphics, handleFor(selfName()), screenX(132), screenY(580), screenSize(18), 0xFF71767B);
        // The bio is localized before wrapping to 610 units. Only the first two lines are drawn,
        // and the rest is hidden.
        List<String> bioLines = wrapToWidth(PhoneSettingsStore.localizeNetworkText(PhoneBlockPostStore.profileBio()), 610, 18);
        for (int index = 0; index < Math.min(2, bioLines.size()); index++) {
            PhoneModernText.drawColored(graphics, bioLines.get(index), screenX(132), screenY(616 + index * 24), screenSize(18), 0xFFE7E9EA);
        }
        // Formatted in the system time zone with the locale from joinedFormat.
        String joined = joinedFormat().format(Instant.ofEpochMilli(1_720_000_000_000L).atZone(ZoneId.systemDefault()));
        PhoneModernText.drawColoredFitted(graphics, PhoneSettingsStore.text("▣  ", "▣  Joined ") + joined + PhoneSettingsStore.text(" tarihinde katıldı", ""), screenX(132), screenY(674), screenSize(15), screenSize(620), 0xFF71767B);

        int following = PhoneSocialClientData.followingCount("BLOCKPOST", selfUuid());
        int followers = PhoneSocialClientData.followerCount("BLOCKPOST", selfUuid());
        PhoneModernText.draw(graphics, Integer.toString(following), screenX(132), screenY(712), screenSize(19));
        PhoneModernText.drawColoredFitted(graphics, PhoneSettingsStore.text("Takip edilen", "Following"), screenX(168), screenY(715), screenSize(15), screenSize(134), 0xFF71767B);
        PhoneModernText.draw(graphics, Integer.toString(followers), screenX(326), screenY(712), screenSize(19));
        PhoneModernText.drawColoredFitted(graphics, PhoneSettingsStore.text("Takipçi", "Followers"), screenX(364), screenY(715), screenSize(15), screenSize(130), 0xFF71767B);

        drawProfileTab(graphics, mouseX, mouseY, ProfileTab.POSTS, 190, PhoneSettingsStore.text("Gönderiler", "Posts"));
        drawProfileTab(graphics, mouseX, mouseY, ProfileTab.REPLIES, 360, PhoneSettingsStore.text("Yanıtlar", "Replies"));
        drawProfileTab(graphics, mouseX, mouseY, ProfileTab.MEDIA, 530, PhoneSettingsStore.text("Medya", "Media"));
        drawProfileTab(graphics, mouseX, mouseY, ProfileTab.LIKES, 700, PhoneSettingsStore.text("Beğeniler", "Likes"));
    }

    /**
     * A tab label is bright when active, lighter when hovered and dim otherwise. Hover and click
     * boxes are 164 units wide around the centers 190, 360, 530 and 700; for example 190 gives
     * 108..272, the same box the click handler uses.
     */
    private void drawProfileTab(GuiGraphics graphics, int mouseX, int mouseY, ProfileTab tab, int centerX, String label) {
        boolean active = profileTab == tab;
        boolean hover = inside(mouseX, mouseY, centerX - 82, 770, centerX + 82, 838);
        int color = active ? 0xFFF2F2F2 : hover ? 0xFFD6D9DB : 0xFF71767B;
        PhoneModernText.drawCenteredColoredFitted(graphics, label, screenX(centerX), screenY(790), screenSize(15), screenSize(144), color);
        if (active) drawRoundedRect(graphics, screenX(centerX - 45), screenY(832), screenX(centerX + 45), screenY(838), screenSize(3), 0xFF1D9BF0);
        // Each of the four tab calls paints this divider, always in the same place.
        graphics.m_280509_(screenX(104), screenY(838), screenX(796), screenY(840), 0xFF2F3336);
    }

    /**
     * Filters posts for the current tab, records feedTop, feedBottom and feedMaxOffset, and clamps
     * scrollOffset. It then draws only the posts that overlap the viewport, advancing y by each
     * post's height plus a 6-unit gap. drawPost registers the hit boxes, so only posts drawn in
     * this frame can be clicked.
     */
    private void drawFeed(GuiGraphics graphics, int top, int bottom, boolean profileMode) {
    postHitBoxes.clear();

    List<PhoneBlockPostStore.PostEntry> posts = filteredPosts(profileMode);
    feedTop = top;
    feedBottom = bottom;

    // An empty list sets the max offset to 0 and skips the scrollbar. The stale thumb bounds are
    // harmless, because the click handler ignores the strip when feedMaxOffset is 0.
    if (posts.isEmpty()) {
        feedMaxOffset = 0;

        String emptyText;

        // The empty message depends on the tab: the home Following feed and the non-Posts profile
        // tabs get their own wording.
        if (activeTab == Tab.HOME && homeFeed == HomeFeed.FOLLOWING) {
            emptyText = PhoneSettingsStore.text(
                    "Takip akışında henüz gönderi yok",
                    "No posts in your following feed yet"
            );
        } else if (activeTab == Tab.PROFILE && profileTab != ProfileTab.POSTS) {
            emptyText = PhoneSettingsStore.text(
                    "Bu sekmede henüz içerik yok",
                    "No content in this tab yet"
            );
        } else {
            emptyText = PhoneSettingsStore.text(
                    "Henüz gönderi yok",
                    "No posts yet"
            );
        }

        PhoneModernText.drawCenteredColored(
                graphics,
                emptyText,
                screenX(450),
                screenY(top + 90),
                screenSize(24),
                0xFF71767B
        );

        return;
    }

    int viewportHeight = bottom - top;
    int totalHeight = totalFeedHeight(posts);

    feedMaxOffset = Math.max(0, totalHeight - viewportHeight);
    // This clamp also pulls back offsets pushed past the end by Page Down, or left over from a
    // longer list on another tab.
    scrollOffset = Math.max(0, Math.min(scrollOffset, feedMaxOffset));

    graphics.m_280588_(screenX(106), screenY(top), screenX(790), screenY(bottom));

    int y = top - scrollOffset;

    for (PhoneBlockPostStore.PostEntry post : posts) {
        int height = calculatePostHeight(post);

        // Overlap test, for example: a post spanning 400..622 with viewport 472..1382 is drawn,
        // because 622 >= 472 and 400 <= 1382.
        if (y + height >= top && y <= bottom) {
            drawPost(graphics, post, y, height, top, bottom);
        }

        y += height + 6;
    }

    graphics.m_280618_();
    drawFeedScrollbar(graphics, top, bottom, totalHeight);
}

    /**
     * Sums the post heights plus 6-unit gaps and then removes the trailing gap. Two 222-unit posts
     * give 228 + 228 - 6 = 450; no posts give 0 through the max.
     */
    private int totalFeedHeight(List<PhoneBlockPostStore.PostEntry> posts) {
    int total = 0;

    for (PhoneBlockPostStore.PostEntry post : posts) {
        total += calculatePostHeight(post) + 6;
    }

    return Math.max(0, total - 6);
}

    /**
     * Always draws the track. When the content overflows, it adds a thumb sized by the visible
     * fraction (at least 70 units) and placed at scrollOffset / feedMaxOffset along the free
     * travel. Example: a 910 viewport and 2000 of content give a thumb of round(910 × 0.455) = 414
     * and travel of 496, so at half scroll the thumb top sits 248 below the track top. The thumb
     * bounds are stored for the next click.
     */
    private void drawFeedScrollbar(GuiGraphics graphics, int top, int bottom, int totalHeight) {
    int trackLeft = 776;
    int trackRight = 786;

    graphics.m_280509_(screenX(trackLeft), screenY(top), screenX(trackRight), screenY(bottom), 0xA6151515);

    int viewportHeight = bottom - top;

    // Without overflow, the whole track counts as the thumb and nothing is drawn over it.
    if (totalHeight <= viewportHeight || feedMaxOffset <= 0) {
        feedThumbTop = top;
        feedThumbBottom = bottom;
        return;
    }

    int thumbHeight = Math.max(
            70,
            Math.round(viewportHeight * ((float) viewportHeight / (float) totalHeight))
    );

    int travel = Math.max(1, viewportHeight - thumbHeight);
    int thumbTop = top + Math.round(travel * ((float) scrollOffset / (float) feedMaxOffset));

    feedThumbTop = thumbTop;
    feedThumbBottom = thumbTop + thumbHeight;

    graphics.m_280509_(
            screenX(trackLeft + 2),
            screenY(thumbTop),
            screenX(trackRight - 2),
            screenY(thumbTop + thumbHeight),
            0xFF71767B
    );
}

    /**
     * Turns a screen y into scrollOffset. It converts y to layout units with the phone draw scale,
     * then subtracts either the stored grab offset (during a drag) or half the thumb (a track
     * click, which centers the thumb on the cursor). Finally it maps the thumb top's position
     * along the travel onto 0..feedMaxOffset. Example: travel 496, max offset 1090 and a desired
     * top 124 below feedTop give progress 0.25 and an offset of 273.
     */
    private void setFeedScrollFromMouse(double mouseY, boolean keepGrabOffset) {
    if (feedMaxOffset <= 0 || feedBottom <= feedTop) {
        scrollOffset = 0;
        return;
    }

    int viewportHeight = feedBottom - feedTop;
    int thumbHeight = Math.max(1, feedThumbBottom - feedThumbTop);
    int travel = Math.max(1, viewportHeight - thumbHeight);

    // Undoes the screen scaling relative to feedTop. The 0.0001 floor keeps the division finite if
    // the scale is zero.
    double textureMouseY = (mouseY - screenY(feedTop)) / Math.max(0.0001F, getPhoneDrawData().scale()) + feedTop;
    double desiredTop = keepGrabOffset
            ? textureMouseY - feedScrollbarGrabOffset
            : textureMouseY - thumbHeight / 2.0D;

    double progress = Math.max(0.0D, Math.min(1.0D, (desiredTop - feedTop) / travel));
    scrollOffset = (int) Math.round(progress * feedMaxOffset);
}

    /**
     * Applies the filters in turn. Blocked authors are hidden, while posts with no author uuid and
     * the user's own posts are kept. Profile mode keeps only what the chosen profile tab wants.
     * The home Following feed keeps the user's posts and those from accepted follows. Last comes
     * the activeTag filter. Profile mode starts from all() instead of feedPosts().
     */
    private List<PhoneBlockPostStore.PostEntry> filteredPosts(boolean profileMode) {
        String self = selfUuid();
        List<PhoneBlockPostStore.PostEntry> source = profileMode ? PhoneBlockPostStore.all() : PhoneBlockPostStore.feedPosts();
        return source.stream()
                .filter(post -> post.authorUuid() == null
                        || post.authorUuid().isBlank()
                        || self.equals(post.authorUuid())
                        || !PhoneClientData.isBlocked(post.authorUuid()))
                .filter(post -> !profileMode || visibleInProfile(post, self))
                .filter(post -> activeTab != Tab.HOME
                        || homeFeed != HomeFeed.FOLLOWING
                        || self.equals(post.authorUuid())
                        || PhoneSocialClientData.isAcceptedFollow("BLOCKPOST", self, post.authorUuid()))
                .filter(post -> activeTag.isBlank() || (containsHashtag(post.body(), activeTag)))
                .toList();
    }

    /**
     * POSTS and MEDIA are the user's own posts, and MEDIA also needs an image. REPLIES are posts
     * that carry a comment by the user, and LIKES are posts with liked set.
     */
    private boolean visibleInProfile(PhoneBlockPostStore.PostEntry post, String self) {
        return switch (profileTab) {
            case POSTS -> self.equals(post.authorUuid());
            case REPLIES -> PhoneBlockPostStore.comments(post.id()).stream().anyMatch(comment -> self.equals(comment.authorUuid()));
            case MEDIA -> self.equals(post.authorUuid()) && hasImage(post);
            case LIKES -> post.liked();
        };
    }

    /**
     * Height used for both drawing and scrolling: 104 for the header, 29 per body line up to 7, 58
     * for the action row, 238 more for an image, and never below 222. One line gives 191, which is
     * lifted to 222. Seven lines give 365, and seven lines plus an image give 603.
     */
    private int calculatePostHeight(PhoneBlockPostStore.PostEntry post) {

        int textHeight = 21;

        int lines = Math.min(7, wrapToWidth(post.body(), 500, textHeight).size());
        int height = 104 + lines * 29 + 58;

        if (hasImage(post)) {
            height += 238;
        }

        return Math.max(222, height);
    }

    /**
     * Draws one post card at top with the given height. It draws the header, up to seven wrapped
     * lines (a line containing '#' is colored as a whole), a Show more hint past seven, the image
     * and four action buttons. Then it records a PostHitBox in screen space, with the card clipped
     * to the viewport so the hidden part of a partly scrolled card does not react.
     */
    private void drawPost(GuiGraphics graphics, PhoneBlockPostStore.PostEntry post, int top, int height, int viewportTop, int viewportBottom) {
        int left = 116;
        int right = 770;
        int bottom = top + height;

        graphics.m_280509_(screenX(left), screenY(top), screenX(right), screenY(bottom), 0xFF000000);

        graphics.m_280509_(screenX(left), screenY(bottom - 2), screenX(right), screenY(bottom), 0xFF2F3336);

        drawAuthorAvatar(graphics, post.authorUuid(), post.authorName(), 136, top + 18, 62);
        PhoneRoleBadgeRenderer.drawNameAndBadge(graphics, post.authorName(), PhoneSocialClientData.roleBadge(post.authorUuid()), screenX(214), screenY(top + 14), screenSize(23), 0xFFF4F4F4);
        PhoneModernText.drawColored(
                graphics,
                post.handle() + " · " + relativeTime(post.createdAt()),
                screenX(214),
                screenY(top + 46),
                screenSize(16),
                0xFF71767B
        );

        // Delete appears only on the Profile tab, and only on the user's own posts. Elsewhere a
        // '•••' is drawn that has no hit region.
        boolean canDelete = activeTab == Tab.PROFILE && selfUuid().equals(post.authorUuid());

        if (canDelete) {

            drawRoundedRect(graphics, screenX(688), screenY(top + 12), screenX(754), screenY(top + 48), screenSize(14), 0xFF2A1117);
            PhoneModernText.drawCenteredColored(graphics, PhoneSettingsStore.text("Sil", "Delete"), screenX(721), screenY(top + 20), screenSize(15), 0xFFF4212E);
        } else {

            PhoneModernText.drawColored(graphics, "•••", screenX(724), screenY(top + 17), screenSize(18), 0xFF71767B);
        }

        List<String> lines = wrapToWidth(post.body(), 520, 21);

        int textY = top + 78;

        int shown = Math.min(7, lines.size());

        for (int index = 0; index < shown; index++) {
            String line = lines.get(index);
            PhoneModernText.drawColored(
                    graphics,
                    line,
                    screenX(214),
                    screenY(textY),
                    screenSize(21),
                    line.contains("#")
                            ? 0xFF1D9BF0
                            : 0xFFE7E9EA
            );

            textY += 29;
        }

        if (lines.size() > shown) {
            PhoneModernText.drawColored(
                    graphics,
                    PhoneSettingsStore.text("Devamını göster", "Show more"),
                    screenX(214),
                    screenY(textY),
                    screenSize(17),
                    0xFF1D9BF0
            );
            textY += 24;
        }

        int actionsTop;
        if (hasImage(post)) {
            // The image starts 7 units below the text, is 220 tall, and the actions follow 8 units
            // below it.
            int imageTop = textY + 7;
            drawPostImage(graphics, post, 214, imageTop, 536, 220);
            actionsTop = imageTop + 228;
        } else {
            actionsTop = textY + 6;
        }

        int commentCount = PhoneBlockPostStore.commentCount(post.id());

        drawActionButton(graphics, 202, actionsTop, 326, "○  " + commentCount, 0xFF71767B);

        drawActionButton(
                graphics,
                332,
                actionsTop,
                456,
                "↻  " + post.reposts(),
                post.reposted()
                        ? 0xFF00BA7C
                        : 0xFF71767B
        );

        drawActionButton(
                graphics,
                462,
                actionsTop,
                586,
                "♥  " + post.likes(),
                post.liked()
                        ? 0xFFF91880
                        : 0xFF71767B
        );

        drawActionButton(
                graphics,
                592,
                actionsTop,
                748,
                post.bookmarked()
                        ? "◆"
                        : "◇",
                post.bookmarked()
                        ? 0xFF1D9BF0
                        : 0xFF71767B
        );

        // A card that only touches a viewport edge gives an empty clipped range and registers no
        // box.
        int clippedTop = Math.max(top, viewportTop);
        int clippedBottom = Math.min(bottom, viewportBottom);

        if (clippedBottom > clippedTop) {
            int authorNameLeft = screenX(214);
            // The name hit area spans the rendered name plus 8 units but stops at x 680, keeping
            // it left of the delete box that starts at 684.
            int authorNameRight = Math.min(
                    screenX(680),
                    authorNameLeft + PhoneModernText.width(post.authorName(), screenSize(23)) + screenSize(8)
            );

            // Action boxes reach a few units past the drawn buttons, and neighbors overlap by 4;
            // for example the comment box ends at 330 and the repost box starts at 326. m_6375_
            // checks comment, repost, like and bookmark in that order, so the earlier box wins the
            // overlap. Delete coordinates are all 0 for posts that cannot be deleted.
            postHitBoxes.add(new PostHitBox(
                    post.id(),
                    screenX(left),
                    screenY(clippedTop),
                    screenX(right),
                    screenY(clippedBottom),
                    screenX(136),
                    screenY(top + 18),
                    screenX(198),
                    screenY(top + 80),
                    authorNameLeft,
                    screenY(top + 10),
                    authorNameRight,
                    screenY(top + 40),
                    canDelete ? screenX(684) : 0,
                    canDelete ? screenY(top + 8) : 0,
                    canDelete ? screenX(758) : 0,
                    canDelete ? screenY(top + 52) : 0,
                    screenX(196),
                    screenY(actionsTop - 8),
                    screenX(330),
                    screenY(actionsTop + 56),
                    screenX(326),
                    screenY(actionsTop - 8),
                    screenX(460),
                    screenY(actionsTop + 56),
                    screenX(456),
                    screenY(actionsTop - 8),
                    screenX(590),
                    screenY(actionsTop + 56),
                    screenX(586),
                    screenY(actionsTop - 8),
                    screenX(754),
                    screenY(actionsTop + 56),
                    screenY(viewportTop),
                    screenY(viewportBottom)
            ));
        }
    }
    /**
     * Centers the label over left..right and shrinks it to fit the width minus 14 units of
     * padding.
     */
    private void drawActionButton(
            GuiGraphics graphics,
            int left,
            int top,
            int right,
            String label,
            int color
    ) {
        PhoneModernText.drawCenteredColoredFitted(
                graphics,
                label,
                screenX((left + right) / 2),
                screenY(top + 9),
                screenSize(22),
                screenSize(right - left - 14),
                color
        );
    }

    /**
     * A 'social:' path goes to PhonePhotoStore with the prefix removed. If that yields no texture,
     * or for any other path, the value must match a photo in the gallery listing, or a 'not found'
     * placeholder is drawn. Runtime errors from path parsing or texture loading are swallowed,
     * leaving the area empty.
     */
    private void drawPostImage(GuiGraphics graphics, PhoneBlockPostStore.PostEntry post, int left, int top, int width, int height) {
        String pathValue = post.imagePath();
        if (pathValue == null || pathValue.isBlank()) return;
        if (pathValue.startsWith("social:")) {
            PhonePhotoStore.PhotoTexture texture = PhonePhotoStore.textureFor(f_96541_, pathValue.substring("social:".length()));
            if (texture != null) {
                graphics.m_280411_(texture.location(), screenX(left), screenY(top), screenSize(width), screenSize(height), 0, 0, texture.width(), texture.height(), texture.width(), texture.height());
                return;
            }
        }
        try {
            Path path = galleryPhoto(pathValue);
            if (path == null || !Files.exists(path)) {
                graphics.m_280509_(screenX(left), screenY(top), screenX(left + width), screenY(top + height), 0xFF16181C);
                PhoneModernText.drawCenteredColored(graphics, PhoneSettingsStore.text("Fotoğraf bulunamadı", "Photo not found"), screenX(left + width / 2), screenY(top + height / 2 - 10), screenSize(16), 0xFF8196AD);
                return;
            }
            PhoneGalleryStore.GalleryTexture texture = PhoneGalleryStore.textureFor(f_96541_, path);
            // A listed gallery photo that has no texture draws nothing, not the placeholder.
            if (texture == null) return;
            graphics.m_280411_(texture.location(), screenX(left), screenY(top), screenSize(width), screenSize(height), 0, 0, texture.width(), texture.height(), texture.width(), texture.height());
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Same lookup as drawPostImage, but square and reporting success, so drawAuthorAvatar can fall
     * back when it returns false.
     */
    private boolean drawSocialOrLocalAvatar(GuiGraphics graphics, String pathValue, int left, int top, int size) {
        if (pathValue == null || pathValue.isBlank()) return false;
        if (pathValue.startsWith("social:")) {
            PhonePhotoStore.PhotoTexture texture = PhonePhotoStore.textureFor(f_96541_, pathValue.substring("social:".length()));
            if (texture == null) return false;
            graphics.m_280411_(texture.location(), screenX(left), screenY(top), screenSize(size), screenSize(size), 0, 0, texture.width(), texture.height(), texture.width(), texture.height());
            return true;
        }
        try {
            Path path = galleryPhoto(pathValue);
            if (path == null || !Files.exists(path)) return false;
            PhoneGalleryStore.GalleryTexture texture = PhoneGalleryStore.textureFor(f_96541_, path);
            if (texture == null) return false;
            graphics.m_280411_(texture.location(), screenX(left), screenY(top), screenSize(size), screenSize(size), 0, 0, texture.width(), texture.height(), texture.width(), texture.height());
            return true;
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    /**
     * The user's own avatar path comes from PhoneBlockPostStore, and anyone else's from
     * PhoneSocialClientData. The head branch also needs the id to be the user's or to contain '-',
     * so a dashless id goes straight to the initial square.
     */
    private void drawAuthorAvatar(GuiGraphics graphics, String uuid, String name, int left, int top, int size) {
        // Custom avatar first, then the player head, then a colored initial.
        String socialAvatar = uuid != null && uuid.equals(selfUuid())
                ? PhoneBlockPostStore.profileAvatarPath()
                : PhoneSocialClientData.blockPostAvatar(uuid);
        if (drawSocialOrLocalAvatar(graphics, socialAvatar, left, top, size)) return;
        if (uuid != null && !uuid.isBlank() && (uuid.equals(selfUuid()) || uuid.contains("-"))) {
            PhonePlayerHeadRenderer.draw(graphics, uuid, screenX(left), screenY(top), screenSize(size));
            return;
        }
        // The fallback square is colored from the name hash, with the name's first letter in
        // uppercase, or '?' when the name is null or blank.
        int color = avatarColor(name);
        graphics.m_280509_(screenX(left), screenY(top), screenX(left + size), screenY(top + size), color);
        String initial = name == null || name.isBlank() ? "?" : name.substring(0, 1).toUpperCase(Locale.ROOT);
        PhoneModernText.drawCentered(graphics, initial, screenX(left + size / 2), screenY(top + 14), screenSize(size / 2));
    }

    /**
     * When no cover image loads, three flat bands stand in for it.
     */
    private void drawProfileCover(GuiGraphics graphics, int left, int top, int width, int height) {
        if (!drawGalleryTexture(graphics, PhoneBlockPostStore.profileCoverPath(), left, top, width, height)) {
            graphics.m_280509_(screenX(left), screenY(top), screenX(left + width), screenY(top + height), 0xFF242424);
            graphics.m_280509_(screenX(left), screenY(top), screenX(left + width), screenY(top + 46), 0xFF333333);
            graphics.m_280509_(screenX(left), screenY(top + height - 36), screenX(left + width), screenY(top + height), 0xFF1A1A1A);
        }
    }

    /**
     * Paints a frame 8 units wider on each side. If no gallery image loads, drawAuthorAvatar is
     * drawn inside it, inset by 6 units.
     */
    private void drawProfileAvatarSquare(GuiGraphics graphics, int left, int top, int size) {
        graphics.m_280509_(screenX(left - 8), screenY(top - 8), screenX(left + size + 8), screenY(top + size + 8), 0xFF000000);
        if (!drawGalleryTexture(graphics, PhoneBlockPostStore.profileAvatarPath(), left, top, size, size)) {
            drawAuthorAvatar(graphics, selfUuid(), selfName(), left + 6, top + 6, size - 12);
        }
    }

    /**
     * Stretches the image to width × height. It returns false on any failure, so callers can draw
     * their fallback.
     */
    private boolean drawGalleryTexture(GuiGraphics graphics, String pathValue, int left, int top, int width, int height) {
        if (pathValue == null || pathValue.isBlank()) return false;
        if (pathValue.startsWith("social:")) {
            PhonePhotoStore.PhotoTexture texture = PhonePhotoStore.textureFor(f_96541_, pathValue.substring("social:".length()));
            if (texture == null) return false;
            graphics.m_280411_(texture.location(), screenX(left), screenY(top), screenSize(width), screenSize(height), 0, 0, texture.width(), texture.height(), texture.width(), texture.height());
            return true;
        }
        try {
            Path path = galleryPhoto(pathValue);
            if (path == null || !Files.exists(path)) return false;
            PhoneGalleryStore.GalleryTexture texture = PhoneGalleryStore.textureFor(f_96541_, path);
            if (texture == null) return false;
            graphics.m_280411_(texture.location(), screenX(left), screenY(top), screenSize(width), screenSize(height), 0, 0, texture.width(), texture.height(), texture.width(), texture.height());
            return true;
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    /**
     * Resolves a stored path string to the matching gallery entry by comparing absolute normalized
     * forms, so 'a/../b.png' matches a listed photo whose absolute path is that of 'b.png'. It
     * returns null when the path is not listed. Path.of throws on malformed strings, and every
     * caller catches RuntimeException.
     */
    private Path galleryPhoto(String pathValue) {
        Path wanted = Path.of(pathValue).toAbsolutePath().normalize();
        for (Path photo : PhoneGalleryStore.photos(f_96541_)) {
            if (photo != null && photo.toAbsolutePath().normalize().equals(wanted)) {
                return photo;
            }
        }
        return null;
    }

    /**
     * Four tabs centered at 184, 360, 540 and 716. Their click boxes in m_6375_ are fixed 144-unit
     * boxes (112..256, 288..432, 468..612, 644..788), narrower than the 152-unit hover boxes drawn
     * here.
     */
    private void drawBottomNavigation(GuiGraphics graphics, int mouseX, int mouseY) {

        graphics.m_280509_(
                screenX(104),
                screenY(1384),
                screenX(796),
                screenY(1490),
                0xFF000000
        );

        graphics.m_280509_(
                screenX(104),
                screenY(1384),
                screenX(796),
                screenY(1386),
                0xFF2F3336
        );

        drawTab(
                graphics,
                mouseX,
                mouseY,
                Tab.HOME,
                184,
                "⌂",
                PhoneSettingsStore.text("Ana Akış", "Home")
        );

        drawTab(
                graphics,
                mouseX,
                mouseY,
                Tab.EXPLORE,
                360,
                "⌕",
                PhoneSettingsStore.text("Keşfet", "Explore")
        );

        drawTab(
                graphics,
                mouseX,
                mouseY,
                Tab.NOTIFICATIONS,
                540,
                "◌",
                PhoneSettingsStore.text("Bildirimler", "Notifications")
        );

        drawTab(
                graphics,
                mouseX,
                mouseY,
                Tab.PROFILE,
                716,
                "●",
                PhoneSettingsStore.text("Profil", "Profile")
        );

        // The badge sits over the notifications icon and shows '9+' for any count above nine.
        int unread = PhoneSocialClientData.unreadNotificationCount(
                "BLOCKPOST",
                selfUuid()
        );

        if (unread > 0) {

            fillCircle(
                    graphics,
                    screenX(565),
                    screenY(1408),
                    screenSize(12),
                    0xFF1D9BF0
            );

            PhoneModernText.drawCenteredColored(
                    graphics,
                    unread > 9
                            ? "9+"
                            : Integer.toString(unread),
                    screenX(565),
                    screenY(1402),
                    screenSize(10),
                    0xFFFFFFFF
            );
        }
    }

    /**
     * Only inactive tabs get the hover background; the active tab gets the underline instead.
     */
    private void drawTab(
            GuiGraphics graphics,
            int mouseX,
            int mouseY,
            Tab tab,
            int centerX,
            String icon,
            String label
    ) {

        boolean active = activeTab == tab;

        boolean hover = inside(
                mouseX,
                mouseY,
                centerX - 76,
                1394,
                centerX + 76,
                1478
        );

        if (hover && !active) {

            drawRoundedRect(
                    graphics,
                    screenX(centerX - 58),
                    screenY(1396),
                    screenX(centerX + 58),
                    screenY(1474),
                    screenSize(18),
                    0xFF0A0A0A
            );
        }

        int color = active
                ? 0xFFF2F2F2
                : 0xFF71767B;

        PhoneModernText.drawCenteredColored(
                graphics,
                icon,
                screenX(centerX),
                screenY(1408),
                screenSize(31),
                color
        );

        PhoneModernText.drawCenteredColoredFitted(
                graphics,
                label,
                screenX(centerX),
                screenY(1450),
                screenSize(15),
                screenSize(128),
                color
        );

        if (active) {

            drawRoundedRect(
                    graphics,
                    screenX(centerX - 24),
                    screenY(1473),
                    screenX(centerX + 24),
                    screenY(1478),
                    screenSize(2),
                    0xFF1D9BF0
            );
        }
    }

    /**
     * The toast is shown until statusUntil passes; showStatus sets that 2200 ms ahead.
     */
    private void drawStatus(GuiGraphics graphics) {
        if (statusText.isBlank() || System.currentTimeMillis() > statusUntil) {
            return;
        }

        drawRoundedRect(graphics, screenX(236), screenY(1328), screenX(664), screenY(1376), screenSize(16), 0xEE1D9BF0);
        PhoneModernText.drawCenteredFitted(graphics, statusText, screenX(450), screenY(1341), screenSize(17), screenSize(400));
    }

    /**
     * Strips whitespace, requires text or a photo, and sends the post through
     * PhoneSocialClientData.publishBlockPost. Only when that returns true is the composer cleared,
     * the feed scrolled to the top and the tag filter dropped. On false, the draft and photo stay
     * for another try.
     */
    private void publishPost() {
        String body = draft.toString().strip();
        if (body.isBlank() && attachedPhoto.isBlank()) {
            showStatus(PhoneSettingsStore.text("Önce bir şey yaz veya fotoğraf ekle", "Write something or add a photo first"));
            return;
        }
        if (!PhoneSocialClientData.publishBlockPost(body, attachedPhoto)) {
            return;
        }
        draft.setLength(0);
        attachedPhoto = "";
        composerFocused = false;
        scrollOffset = 0;
        activeTag = "";
        showStatus(PhoneSettingsStore.text("Gönderi paylaşıldı", "Post published"));
    }

    /**
     * Opening the picker unfocuses the composer. The typing handler also ignores input while the
     * picker is open.
     */
    private void openComposerPhotoPicker() {
        photoPickerOpen = true;
        selectedComposerPhoto = null;
        composerFocused = false;
    }

    /**
     * Grid of up to six gallery photos, three per row at x 174, 370 and 566 and y 536 + row × 184,
     * plus camera, add and cancel buttons. handleComposerPhotoPickerClick repeats these
     * coordinates.
     */
    private void drawComposerPhotoPicker(GuiGraphics graphics) {
        drawOpaqueModalBackdrop(graphics, screenX(104), screenY(136), screenX(796), screenY(1490), 0xFF000000);
        drawRoundedRect(graphics, screenX(142), screenY(404), screenX(758), screenY(1148), screenSize(24), 0xFF101214);
        PhoneModernText.draw(graphics, PhoneSettingsStore.text("Gönderiye fotoğraf ekle", "Add a photo to the post"), screenX(174), screenY(438), screenSize(28));
        PhoneModernText.drawColored(graphics, PhoneSettingsStore.text("Galeriden seç veya şimdi fotoğraf çek", "Choose from gallery or take a photo now"), screenX(174), screenY(482), screenSize(16), 0xFF71767B);

        List<Path> photos = PhoneGalleryStore.photos(f_96541_);
        int[] lefts = {174, 370, 566};
        for (int i = 0; i < Math.min(6, photos.size()); i++) {
            int col = i % 3;
            int row = i / 3;
            int left = lefts[col];
            int top = 536 + row * 184;
            Path photo = photos.get(i);
            boolean selected = photo.equals(selectedComposerPhoto);
            drawRoundedRect(graphics, screenX(left - 7), screenY(top - 7), screenX(left + 157), screenY(top + 157), screenSize(10), selected ? 0xFF1D9BF0 : 0xFF2F3336);
            PhoneGalleryStore.GalleryTexture texture = PhoneGalleryStore.textureFor(f_96541_, photo);
            if (texture != null) {
                graphics.m_280411_(texture.location(), screenX(left), screenY(top), screenSize(150), screenSize(150), 0, 0, texture.width(), texture.height(), texture.width(), texture.height());
            }
        }
        if (photos.isEmpty()) {
            PhoneModernText.drawCenteredColored(graphics, PhoneSettingsStore.text("Galeride fotoğraf yok", "No photos in gallery"), screenX(450), screenY(660), screenSize(20), 0xFF7E91A6);
        }

        drawRoundedRect(graphics, screenX(170), screenY(930), screenX(430), screenY(1002), screenSize(22), 0xFF202327);
        PhoneModernText.drawCenteredColored(graphics, PhoneSettingsStore.text("◉  Kamerayı aç", "◉  Open camera"), screenX(300), screenY(951), screenSize(20), 0xFFFFFFFF);
        drawRoundedRect(graphics, screenX(470), screenY(930), screenX(730), screenY(1002), screenSize(22), selectedComposerPhoto == null ? 0xFF202327 : 0xFF1D9BF0);
        PhoneModernText.drawCenteredColored(graphics, PhoneSettingsStore.text("▣  Seçileni ekle", "▣  Add selected"), screenX(600), screenY(951), screenSize(20), 0xFFFFFFFF);
        PhoneModernText.drawCenteredColored(graphics, PhoneSettingsStore.text("İptal", "Cancel"), screenX(450), screenY(1052), screenSize(18), 0xFF9AABBD);
    }

    /**
     * Clicking a tile only marks it; Add copies its normalized absolute path into attachedPhoto.
     * The camera button saves the draft in the static fields and switches to ZPhoneCameraScreen.
     * Clicks anywhere else still return true, so nothing behind the modal reacts.
     */
    private boolean handleComposerPhotoPickerClick(double mouseX, double mouseY) {
        List<Path> photos = PhoneGalleryStore.photos(f_96541_);
        int[] lefts = {174, 370, 566};
        for (int i = 0; i < Math.min(6, photos.size()); i++) {
            int col = i % 3;
            int row = i / 3;
            int left = lefts[col];
            int top = 536 + row * 184;
            // The tile hit box is one unit wider on each side than its drawn border.
            if (inside(mouseX, mouseY, left - 8, top - 8, left + 158, top + 158)) {
                selectedComposerPhoto = photos.get(i);
                return true;
            }
        }
        if (inside(mouseX, mouseY, 170, 930, 430, 1002)) {
            // Set before leaving, so the camera flow can rebuild this screen with the draft.
            pendingComposerCameraCapture = true;
            pendingComposerDraft = draft.toString();
            photoPickerOpen = false;
            selectedComposerPhoto = null;
            f_96541_.m_91152_(new ZPhoneCameraScreen());
            return true;
        }
        if (inside(mouseX, mouseY, 470, 930, 730, 1002) && selectedComposerPhoto != null) {
            attachedPhoto = selectedComposerPhoto.toAbsolutePath().normalize().toString();
            photoPickerOpen = false;
            selectedComposerPhoto = null;
            showStatus(PhoneSettingsStore.text("Fotoğraf gönderiye eklendi", "Photo added to post"));
            return true;
        }
        if (inside(mouseX, mouseY, 330, 1025, 570, 1095)) {
            photoPickerOpen = false;
            selectedComposerPhoto = null;
            return true;
        }
        return true;
    }

    /**
     * Called after a camera capture. It builds a fresh screen with the saved draft, attaches the
     * newest gallery photo if there is one, shows a toast either way and replaces the current
     * screen. It returns false when no capture is pending, so the caller can carry on with its
     * normal navigation.
     */
    public static boolean finishPendingCameraCapture(Minecraft minecraft) {
        if (minecraft == null || !pendingComposerCameraCapture) return false;
        // The flag and draft are cleared before building, so a second call returns false.
        pendingComposerCameraCapture = false;
        String savedDraft = pendingComposerDraft;
        pendingComposerDraft = "";
        PhoneBlockPostScreen screen = new PhoneBlockPostScreen();
        if (!savedDraft.isBlank()) {
            screen.draft.append(savedDraft);
        }
        Path latest = PhoneGalleryStore.latestPhoto(minecraft);
        if (latest != null) {
            screen.attachedPhoto = latest.toAbsolutePath().normalize().toString();
            screen.showStatus(PhoneSettingsStore.text("Yeni fotoğraf gönderiye eklendi", "New photo added to post"));
        } else {
            screen.showStatus(PhoneSettingsStore.text("Fotoğraf kaydedilemedi", "Photo could not be saved"));
        }
        PhoneNavigationState.replaceCurrent(minecraft, screen);
        return true;
    }

    /**
     * Same hand-off as finishPendingCameraCapture, but it restores only the draft, with no photo
     * and no toast.
     */
    public static boolean cancelPendingCameraCapture(Minecraft minecraft) {
        if (minecraft == null || !pendingComposerCameraCapture) return false;
        pendingComposerCameraCapture = false;
        String savedDraft = pendingComposerDraft;
        pendingComposerDraft = "";
        PhoneBlockPostScreen screen = new PhoneBlockPostScreen();
        if (!savedDraft.isBlank()) {
            screen.draft.append(savedDraft);
        }
        PhoneNavigationState.replaceCurrent(minecraft, screen);
        return true;
    }

    /**
     * The Cancel and Delete rectangles here match the two hit tests at the top of m_6375_.
     */
    private void drawDeleteConfirmation(GuiGraphics graphics) {
        drawOpaqueModalBackdrop(graphics, screenX(104), screenY(136), screenX(796), screenY(1490), 0xFF000000);
        drawRoundedRect(graphics, screenX(230), screenY(610), screenX(670), screenY(856), screenSize(24), 0xFF16181C);
        PhoneModernText.drawCenteredColored(graphics, PhoneSettingsStore.text("Gönderiyi sil?", "Delete post?"), screenX(450), screenY(652), screenSize(30), 0xFFFFFFFF);
        PhoneModernText.drawCenteredColored(graphics, PhoneSettingsStore.text("Bu işlem geri alınamaz.", "This action cannot be undone."), screenX(450), screenY(708), screenSize(17), 0xFF71767B);
        drawRoundedRect(graphics, screenX(274), screenY(770), screenX(430), screenY(826), screenSize(18), 0xFF2F3336);
        PhoneModernText.drawCenteredColored(graphics, PhoneSettingsStore.text("Vazgeç", "Cancel"), screenX(352), screenY(786), screenSize(18), 0xFFE7E9EA);
        drawRoundedRect(graphics, screenX(470), screenY(770), screenX(626), screenY(826), screenSize(18), 0xFFF4212E);
        PhoneModernText.drawCenteredColored(graphics, PhoneSettingsStore.text("Sil", "Delete"), screenX(548), screenY(786), screenSize(18), 0xFFFFFFFF);
    }

    /**
     * Null becomes empty, which drawStatus treats as no toast.
     */
    private void showStatus(String text) {
        statusText = text == null ? "" : text;
        statusUntil = System.currentTimeMillis() + 2200L;
    }

    private boolean hasImage(PhoneBlockPostStore.PostEntry post) {
        return post.imagePath() != null && !post.imagePath().isBlank();
    }

    /**
     * Prefers the id from PhoneClientData, then the id from f_96541_.f_91074_, then
     * 'local-player'. None of these paths returns null, which is why the filters call self.equals
     * without a check.
     */
    private String selfUuid() {
        String value = PhoneClientData.selfUuid();
        if (!value.isBlank()) return value;
        if (f_96541_ != null && f_96541_.f_91074_ != null) return f_96541_.f_91074_.m_20148_().toString();
        return "local-player";
    }

    private String selfName() {
        String value = PhoneClientData.selfName();
        if (!value.isBlank()) return value;
        if (f_96541_ != null && f_96541_.f_91074_ != null) return f_96541_.f_91074_.m_7755_().getString();
        return PhoneSettingsStore.text("Oyuncu", "Player");
    }

    private String handleFor(String name) {
        String normalized = name == null ? "player" : name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_]", "");
        return "@" + (normalized.isBlank() ? "player" : normalized);
    }

    /**
     * Example: 3,700,000 ms ago is 3700 s, which is 61 minutes, so it shows 1 hour. Timestamps in
     * the future clamp to 0 and read as now.
     */
    private String relativeTime(long timestamp) {
        long seconds = Math.max(0L, Duration.ofMillis(System.currentTimeMillis() - timestamp).toSeconds());
        if (seconds < 60L) return PhoneSettingsStore.text("şimdi", "now");
        long minutes = seconds / 60L;
        if (minutes < 60L) return minutes + PhoneSettingsStore.text("dk", "m");
        long hours = minutes / 60L;
        if (hours < 24L) return hours + PhoneSettingsStore.text("sa", "h");
        return (hours / 24L) + PhoneSettingsStore.text("g", "d");
    }

    /**
     * Width and text height are layout units, scaled to screen size before PhoneModernText wraps.
     */
    private List<String> wrapToWidth(String text, int maxTextureWidth, int textHeight) {
        return PhoneModernText.wrap(text, screenSize(textHeight), screenSize(maxTextureWidth));
    }

    /**
     * Each channel is kept inside its own range (red 45..134, green 70..169, blue 100..219), so
     * none spills into another byte. A null name hashes to 0 and gives 0xFF2D4664.
     */
    private int avatarColor(String name) {
        int hash = name == null ? 0 : name.hashCode();
        int red = 45 + Math.floorMod(hash, 90);
        int green = 70 + Math.floorMod(hash / 7, 100);
        int blue = 100 + Math.floorMod(hash / 17, 120);
        return 0xFF000000 | (red << 16) | (green << 8) | blue;
    }

    /**
     * Compares raw screen mouse coordinates with a layout rectangle converted through screenX and
     * screenY, inclusive on every edge.
     */
    private boolean inside(double mouseX, double mouseY, int left, int top, int right, int bottom) {
        return mouseX >= screenX(left) && mouseX <= screenX(right) && mouseY >= screenY(top) && mouseY <= screenY(bottom);
    }

    /**
     * Typed characters are ignored while a modal is open. Otherwise a focused search field takes
     * the character first, up to 32 chars, then a focused composer, up to 300. Characters that
     * fail SharedConstants.m_136188_, or that arrive at a full field, go to the superclass.
     */
    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (photoPickerOpen || !pendingDeletePostId.isBlank()) {
            return true;
        }
        if (exploreSearchFocused && SharedConstants.m_136188_(codePoint) && exploreSearch.length() < 32) {
            String typed = Character.toString(codePoint);
            int remaining = 32 - exploreSearch.length();
            exploreSearch.append(typed, 0, Math.min(typed.length(), remaining));
            return true;
        }
        if (composerFocused && SharedConstants.m_136188_(codePoint) && draft.length() < 300) {
            String typed = Character.toString(codePoint);
            int remaining = 300 - draft.length();
            draft.append(typed, 0, Math.min(typed.length(), remaining));
            return true;
        }
        return super.m_5534_(codePoint, modifiers);
    }

    /**
     * Click order matters: delete modal, photo picker, shared phone controls, bottom tabs,
     * scrollbar, tab-specific controls, post hit boxes, and finally clearing composer focus before
     * the superclass. Earlier branches return, so a click on the tab bar never reaches a post box
     * behind it.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // While confirming, only left clicks on Cancel or Delete do anything, and every click is
        // consumed.
        if (!pendingDeletePostId.isBlank()) {
            if (button == 0) {
                if (inside(mouseX, mouseY, 274, 770, 430, 826)) {
                    pendingDeletePostId = "";
                    return true;
                }
                if (inside(mouseX, mouseY, 470, 770, 626, 826)) {
                    String postId = pendingDeletePostId;
                    pendingDeletePostId = "";
                    // The id is cleared before the store call, so the modal closes whatever the
                    // delete does.
                    PhoneBlockPostStore.delete(postId, selfUuid());
                    return true;
                }
            }
            return true;
        }
        if (photoPickerOpen) {
            return handleComposerPhotoPickerClick(mouseX, mouseY);
        }
        if (handleSharedHomeClick(mouseX, mouseY, button)) return true;
        if (button == 0 && handleBridgeIslandClick(mouseX, mouseY)) return true;
        if (isInsideHomeIndicator(mouseX, mouseY)) {
            ZPhoneClient.openHomeScreen();
            return true;
        }
        if (handleHomeIndicatorClick(mouseX, mouseY, button)) return true;
        if (inside(mouseX, mouseY, 112, 1396, 256, 1478)) {
            switchTab(Tab.HOME);
            return true;
        }
        if (inside(mouseX, mouseY, 288, 1396, 432, 1478)) {
            switchTab(Tab.EXPLORE);
            return true;
        }
        if (inside(mouseX, mouseY, 468, 1396, 612, 1478)) {
            switchTab(Tab.NOTIFICATIONS);
            return true;
        }
        if (inside(mouseX, mouseY, 644, 1396, 788, 1478)) {
            switchTab(Tab.PROFILE);
            return true;
        }

        // The strip 770..792 is wider than the drawn track (776..786). A press on the thumb keeps
        // the grab point; a press elsewhere jumps so the thumb centers on the cursor, and then a
        // drag begins.
        if (inside(mouseX, mouseY, 770, feedTop, 792, feedBottom) && feedMaxOffset > 0) {
            double textureY = (mouseY - screenY(feedTop)) / Math.max(0.0001F, getPhoneDrawData().scale()) + feedTop;
            if (textureY >= feedThumbTop && textureY <= feedThumbBottom) {
                draggingFeedScrollbar = true;
                feedScrollbarGrabOffset = (int) Math.round(textureY - feedThumbTop);
            } else {
                // Half the thumb, so the drag that follows keeps the thumb centered on the cursor,
                // as the jump placed it.
                feedScrollbarGrabOffset = Math.max(1, (feedThumbBottom - feedThumbTop) / 2);
                setFeedScrollFromMouse(mouseY, false);
                draggingFeedScrollbar = true;
            }
            return true;
        }

        if (activeTab == Tab.EXPLORE) {
            // Inside the search field, the right end clears a non-empty query and anywhere else
            // focuses the field; the composer loses focus either way.
            if (inside(mouseX, mouseY, 126, 252, 774, 314)) {
                if (!exploreSearch.isEmpty() && inside(mouseX, mouseY, 712, 252, 774, 314)) {
                    exploreSearch.setLength(0);
                } else {
                    exploreSearchFocused = true;
                }
                composerFocused = false;
                return true;
            }
            // Same grid math as drawExplore; the trend list is recomputed here, so it matches what
            // was just drawn.
            int trendIndex = 0;
            for (TrendEntry trend : currentTrends()) {
                int column = trendIndex % 2;
                int row = trendIndex / 2;
                int left = 126 + column * 330;
                int top = 378 + row * 78;
                if (inside(mouseX, mouseY, left, top, left + 318, top + 68)) {
                    // Clicking the active trend again clears the filter, and the feed restarts at
                    // the top.
                    activeTag = activeTag.equalsIgnoreCase(trend.tag()) ? "" : trend.tag();
                    scrollOffset = 0;
                    exploreSearchFocused = false;
                    return true;
                }
                trendIndex++;
            }
            List<PhoneSocialStateData.ProfileEntry> profiles = exploreProfiles();
            for (int index = 0; index < profiles.size(); index++) {
                PhoneSocialStateData.ProfileEntry profile = profiles.get(index);
                int rowTop = 590 + index * 76;
                // The left part of a row opens that player's profile. The follow button removes an
                // accepted or pending follow, or otherwise sends a request.
                if (inside(mouseX, mouseY, 126, rowTop, 590, rowTop + 72)) {
                    f_96541_.m_91152_(new PhoneBlockPostUserProfileScreen(profile.playerUuid));
                    return true;
                }
                if (inside(mouseX, mouseY, 606, rowTop + 8, 756, rowTop + 58)) {
                    String state = PhoneSocialClientData.followState("BLOCKPOST", selfUuid(), profile.playerUuid);
                    if ("ACCEPTED".equals(state) || "PENDING".equals(state)) PhoneSocialClientData.removeFollow("BLOCKPOST", profile.playerUuid);
                    else PhoneSocialClientData.sendFollowRequest("BLOCKPOST", profile.playerUuid);
                    return true;
                }
            }
            // A click anywhere else on Explore blurs the search field and then continues to the
            // post boxes below.
            exploreSearchFocused = false;
        }

        if (activeTab == Tab.HOME) {
            // The two halves split at x 450, matching the tab centers 277 and 623.
            if (inside(mouseX, mouseY, 104, 232, 450, 298)) {
                homeFeed = HomeFeed.FOR_YOU;
                scrollOffset = 0;
                return true;
            }
            if (inside(mouseX, mouseY, 450, 232, 796, 298)) {
                homeFeed = HomeFeed.FOLLOWING;
                scrollOffset = 0;
                return true;
            }
            // The '+' in the header only focuses the composer.
            if (inside(mouseX, mouseY, 716, 158, 772, 214)) {
                composerFocused = true;
                return true;
            }
            if (inside(mouseX, mouseY, 210, 320, 756, 388)) {
                composerFocused = true;
                return true;
            }
            if (inside(mouseX, mouseY, 210, 398, 402, 448)) {
                openComposerPhotoPicker();
                return true;
            }
            if (inside(mouseX, mouseY, 608, 398, 756, 448)) {
                publishPost();
                return true;
            }
        }

        if (activeTab == Tab.NOTIFICATIONS) {
            // Repeats the positions used by drawNotifications: start at 306 minus the scroll, then
            // 110 per request and 98 per notification. inBand ignores clicks above or below the
            // list viewport.
            int requestTop = 306 - scrollOffset;
            boolean inBand = mouseY >= screenY(feedTop) && mouseY <= screenY(feedBottom);
            for (PhoneSocialStateData.FollowEntry request : PhoneSocialClientData.incomingFollowRequests("BLOCKPOST", selfUuid())) {
                if (inBand && inside(mouseX, mouseY, 474, requestTop + 52, 606, requestTop + 98)) {
                    PhoneSocialClientData.acceptFollowRequest("BLOCKPOST", request.id);
                    return true;
                }
                if (inBand && inside(mouseX, mouseY, 620, requestTop + 52, 752, requestTop + 98)) {
                    PhoneSocialClientData.declineFollowRequest("BLOCKPOST", request.id);
                    return true;
                }
                requestTop += 110;
            }
            int notificationTop = requestTop;
            for (PhoneSocialStateData.NotificationEntry notification : PhoneSocialClientData.notifications("BLOCKPOST", selfUuid())) {
                if (notificationTop >= feedBottom) break;
                // Opens the detail screen only when the notification names a post that the local
                // store can still find.
                if (inBand && inside(mouseX, mouseY, 104, notificationTop, 796, notificationTop + 96)
                        && notification.postId != null && !notification.postId.isBlank()
                        && PhoneBlockPostStore.find(notification.postId) != null) {
                    f_96541_.m_91152_(new PhoneBlockPostDetailScreen(notification.postId));
                    return true;
                }
                notificationTop += 98;
            }
            // Any click on this tab that no control handled marks the notifications read.
            PhoneSocialClientData.markNotificationsRead("BLOCKPOST");
        }

        if (activeTab == Tab.PROFILE) {

    // Following count region. Followers, Edit profile and the four profile tabs follow, all
    // matching drawProfile.
    if (inside(mouseX, mouseY, 124, 696, 304, 752)) {

        f_96541_.m_91152_(
                new ZPhoneXPeopleScreen(
                        selfUuid(),
                        selfName(),
                        ZPhoneXPeopleScreen.Mode.FOLLOWING
                )
        );
        return true;
    }

    if (inside(mouseX, mouseY, 312, 696, 492, 752)) {

        f_96541_.m_91152_(
                new ZPhoneXPeopleScreen(
                        selfUuid(),
                        selfName(),
                        ZPhoneXPeopleScreen.Mode.FOLLOWERS
                )
        );
        return true;
    }

    if (inside(mouseX, mouseY, 548, 478, 764, 532)) {

        f_96541_.m_91152_(
                new PhoneBlockPostProfileEditScreen()
        );
        return true;
    }

    if (inside(mouseX, mouseY, 108, 770, 272, 838)) {
        switchProfileTab(ProfileTab.POSTS);
        return true;
    }

    if (inside(mouseX, mouseY, 278, 770, 442, 838)) {
        switchProfileTab(ProfileTab.REPLIES);
        return true;
    }

    if (inside(mouseX, mouseY, 448, 770, 612, 838)) {
        switchProfileTab(ProfileTab.MEDIA);
        return true;
    }

    if (inside(mouseX, mouseY, 618, 770, 782, 838)) {
        switchProfileTab(ProfileTab.LIKES);
        return true;
    }
}
        // Checked in the order delete, author, comment, repost, like, bookmark and then the whole
        // card. The card box contains the smaller controls, so it must come last. An author click
        // on a post without an author uuid falls through to the later checks.
        for (PostHitBox hitBox : postHitBoxes) {
            if (hitBox.insideDelete(mouseX, mouseY)) {
                pendingDeletePostId = hitBox.postId();
                composerFocused = false;
                exploreSearchFocused = false;
                return true;
            }
            if (hitBox.insideAuthor(mouseX, mouseY)) {
                PhoneBlockPostStore.PostEntry post = PhoneBlockPostStore.find(hitBox.postId());
                if (post != null && post.authorUuid() != null && !post.authorUuid().isBlank()) {
                    f_96541_.m_91152_(new PhoneBlockPostUserProfileScreen(post.authorUuid()));
                    return true;
                }
            }
            if (hitBox.insideComment(mouseX, mouseY)) {
                f_96541_.m_91152_(new PhoneBlockPostDetailScreen(hitBox.postId()));
                return true;
            }
            if (hitBox.insideRepost(mouseX, mouseY)) {
                PhoneBlockPostStore.toggleRepost(hitBox.postId());
                return true;
            }
            if (hitBox.insideLike(mouseX, mouseY)) {
                PhoneBlockPostStore.toggleLike(hitBox.postId());
                return true;
            }
            if (hitBox.insideBookmark(mouseX, mouseY)) {
                PhoneBlockPostStore.toggleBookmark(hitBox.postId());
                return true;
            }
            if (hitBox.insideCard(mouseX, mouseY)) {
                f_96541_.m_91152_(new PhoneBlockPostDetailScreen(hitBox.postId()));
                return true;
            }
        }

        // A click on empty space drops composer focus.
        composerFocused = false;
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Resets the scroll and composer focus, and the search keeps focus only when staying on
     * Explore. HOME and PROFILE drop the tag filter while EXPLORE and NOTIFICATIONS keep it.
     * Opening Notifications marks them read.
     */
    private void switchTab(Tab tab) {
        activeTab = tab;
        scrollOffset = 0;
        composerFocused = false;
        if (tab != Tab.EXPLORE) {
            exploreSearchFocused = false;
        }
        if (tab == Tab.HOME || tab == Tab.PROFILE) {
            activeTag = "";
        }
        if (tab == Tab.NOTIFICATIONS) {
            PhoneSocialClientData.markNotificationsRead("BLOCKPOST");
        }
    }

    /**
     * Resets the scroll, since each profile tab lists different posts.
     */
    private void switchProfileTab(ProfileTab tab) {
        profileTab = tab;
        scrollOffset = 0;
    }

    /**
     * Within the list band, the wheel moves a fixed 62 units per event whatever the delta's size,
     * clamped to 0..feedMaxOffset. The wheel is swallowed while a modal is open.
     */
    @Override
    public boolean m_6050_(double x, double y, double delta) {
        if (photoPickerOpen || !pendingDeletePostId.isBlank()) {
            return true;
        }
        if (y >= screenY(feedTop) && y <= screenY(feedBottom) && delta != 0.0D) {
            int step = 62;
            if (delta < 0.0D) {
                scrollOffset = Math.min(feedMaxOffset, scrollOffset + step);
            } else {
                scrollOffset = Math.max(0, scrollOffset - step);
            }
            return true;
        }
        return super.m_6050_(x, y, delta);
    }

    /**
     * A drag scrolls only after a press in the scrollbar strip; an open modal cancels any drag.
     */
    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (photoPickerOpen || !pendingDeletePostId.isBlank()) {
            draggingFeedScrollbar = false;
            return true;
        }
        if (draggingFeedScrollbar) {
            setFeedScrollFromMouse(mouseY, true);
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (photoPickerOpen || !pendingDeletePostId.isBlank()) {
            draggingFeedScrollbar = false;
            return true;
        }
        if (draggingFeedScrollbar) {
            draggingFeedScrollbar = false;
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    /**
     * Escape works from the top layer down: it closes the delete modal, then the picker, then
     * blurs the search, then the composer, and only after that navigates back. While a modal is
     * open, every other key is swallowed.
     */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!pendingDeletePostId.isBlank()) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) pendingDeletePostId = "";
            return true;
        }
        if (photoPickerOpen) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                photoPickerOpen = false;
                selectedComposerPhoto = null;
            }
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            if (exploreSearchFocused) {
                exploreSearchFocused = false;
                return true;
            }
            if (composerFocused) {
                composerFocused = false;
                return true;
            }
            PhoneNavigationState.backOrHome(f_96541_);
            return true;
        }
        // Backspace removes the last char; on an empty field it does nothing but is still
        // consumed.
        if (exploreSearchFocused && keyCode == GLFW.GLFW_KEY_BACKSPACE) {
            if (!exploreSearch.isEmpty()) exploreSearch.deleteCharAt(exploreSearch.length() - 1);
            return true;
        }
        if (composerFocused) {
            if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
                if (!draft.isEmpty()) draft.deleteCharAt(draft.length() - 1);
                return true;
            }
            // Enter publishes instead of inserting a newline, so drafts are always a single
            // paragraph.
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                publishPost();
                return true;
            }
        }
        // Page Down adds 240 with no upper clamp here; the next drawFeed or drawNotifications
        // clamps it. Page Up floors at 0.
        if (keyCode == GLFW.GLFW_KEY_PAGE_DOWN) {
            scrollOffset += 240;
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_PAGE_UP) {
            scrollOffset = Math.max(0, scrollOffset - 240);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * Click rectangles for one drawn post, in screen coordinates. Each test also requires the
     * point to be inside the viewport band, so parts scrolled out of view do not react.
     */
    private record PostHitBox(
    String postId,
    int cardLeft,
    int cardTop,
    int cardRight,
    int cardBottom,
    int authorHeadLeft,
    int authorHeadTop,
    int authorHeadRight,
    int authorHeadBottom,
    int authorNameLeft,
    int authorNameTop,
    int authorNameRight,
    int authorNameBottom,
    int deleteLeft,
    int deleteTop,
    int deleteRight,
    int deleteBottom,
    int commentLeft,
    int commentTop,
    int commentRight,
    int commentBottom,
    int repostLeft,
    int repostTop,
    int repostRight,
    int repostBottom,
    int likeLeft,
    int likeTop,
    int likeRight,
    int likeBottom,
    int bookmarkLeft,
    int bookmarkTop,
    int bookmarkRight,
    int bookmarkBottom,
    int viewportTop,
    int viewportBottom
) {

    /**
     * The card bounds were already clipped in drawPost; the band test repeats that limit.
     */
    boolean insideCard(double x, double y) {
        return y >= viewportTop && y <= viewportBottom
                && x >= cardLeft && x <= cardRight
                && y >= cardTop && y <= cardBottom;
    }

    /**
     * True on either the avatar or the name, tested only inside the viewport band.
     */
    boolean insideAuthor(double x, double y) {

        if (y < viewportTop || y > viewportBottom)
            return false;

        boolean head =
                x >= authorHeadLeft
                        && x <= authorHeadRight
                        && y >= authorHeadTop
                        && y <= authorHeadBottom;

        boolean name =
                x >= authorNameLeft
                        && x <= authorNameRight
                        && y >= authorNameTop
                        && y <= authorNameBottom;

        return head || name;
    }

    /**
     * deleteRight > deleteLeft rules out the zeroed box stored for posts that cannot be deleted.
     */
    boolean insideDelete(double x, double y) {
        return deleteRight > deleteLeft
                && y >= viewportTop
                && y <= viewportBottom
                && x >= deleteLeft
                && x <= deleteRight
                && y >= deleteTop
                && y <= deleteBottom;
    }

    /**
     * Action boxes span from 8 above to 56 below the action row top, wider than the drawn labels.
     */
    boolean insideComment(double x, double y) {
        return y >= viewportTop
                && y <= viewportBottom
                && x >= commentLeft
                && x <= commentRight
                && y >= commentTop
                && y <= commentBottom;
    }

    boolean insideRepost(double x, double y) {
        return y >= viewportTop
                && y <= viewportBottom
                && x >= repostLeft
                && x <= repostRight
                && y >= repostTop
                && y <= repostBottom;
    }

    boolean insideLike(double x, double y) {
        return y >= viewportTop
                && y <= viewportBottom
                && x >= likeLeft
                && x <= likeRight
                && y >= likeTop
                && y <= likeBottom;
    }

    boolean insideBookmark(double x, double y) {
        return y >= viewportTop
                && y <= viewportBottom
                && x >= bookmarkLeft
                && x <= bookmarkRight
                && y >= bookmarkTop
                && y <= bookmarkBottom;
    }
}
    /**
     * Bottom navigation destinations. The constructor starts on HOME or PROFILE.
     */
    private enum Tab { HOME, EXPLORE, NOTIFICATIONS, PROFILE }
    /**
     * Home feed mode. FOLLOWING restricts posts in filteredPosts to the user's own and accepted
     * follows.
     */
    private enum HomeFeed { FOR_YOU, FOLLOWING }
    /**
     * Profile tabs, each a different rule in visibleInProfile.
     */
    private enum ProfileTab { POSTS, REPLIES, MEDIA, LIKES }

    /**
     * One ranked trend: the display tag, its distinct author count and the latest createdAt among
     * the posts that used it.
     */
    private record TrendEntry(String tag, int authorCount, long lastUsedAt) {}

    /**
     * Mutable accumulator for one lowercased tag key while currentTrends scans posts.
     */
    private static final class TrendCounter {
    private final String tag;
    /**
     * Distinct trendAuthorKey values; its size is the number shown as people talking.
     */
    private final Set<String> authors = new HashSet<>();
    /**
     * Newest createdAt seen, starting from 0. It breaks ties between trends with equal author
     * counts.
     */
    private long lastUsedAt;

    private TrendCounter(String tag) {
        this.tag = tag;
    }
}
}
