/*
 * Runs a photo-sharing app inside the phone screen, with a home feed and stories row, player
 * search and follow requests, a direct-message list, an activity list and the player's own profile
 * grid. It also has modal layers for a post, story or profile editor, a story viewer and a
 * fullscreen image. The draw method shows one modal layer, checked in the order fullscreen image,
 * editor, story viewer. If none is open it draws the header, the active tab, the scroll bar and
 * the bottom bar, and the input handlers test the same layers in the same order. Hit boxes repeat
 * the draw layout's design coordinates, so row heights must change in both places together.
 */
package com.syvatro.newphone.client.zphone.gui;

import com.syvatro.newphone.client.blockgram.PhoneBlockGramStore;
import com.syvatro.newphone.client.data.PhoneClientData;
import com.syvatro.newphone.client.data.PhoneSocialClientData;
import com.syvatro.newphone.client.gui.PhoneGalleryStore;
import com.syvatro.newphone.client.gui.PhoneModernText;
import com.syvatro.newphone.client.gui.PhoneRoleBadgeRenderer;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.zphone.PhoneNavigationState;
import com.syvatro.newphone.client.zphone.ZPhoneClient;
import com.syvatro.newphone.network.PhoneSocialStateData;
import com.syvatro.newphone.network.PhoneStateData;

import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import net.minecraft.SharedConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public final class ZPhoneBlockGramScreen extends AbstractZPhoneScreen {

    /**
     * Design-space geometry of one home feed card. The list starts at y 161, each card is 400
     * units tall, the image band runs 43..307 below the card top and the action row 313..344.
     * drawPostCard and the home branch of the click handler both use these offsets. maxHomeScroll
     * multiplies by a literal 400, which has to stay equal to HOME_POST_HEIGHT.
     */
    private static final int HOME_LIST_TOP = 161;
    private static final int HOME_POST_HEIGHT = 400;
    private static final int HOME_IMAGE_TOP = 43;
    private static final int HOME_IMAGE_BOTTOM = 307;
    private static final int HOME_ACTION_TOP = 313;
    private static final int HOME_ACTION_BOTTOM = 344;
    /**
     * Tab picks the content drawn under the header. Editor NONE means no editor overlay is open,
     * so tab content and bottom bar are drawn.
     */
    private enum Tab { HOME, EXPLORE, DMS, ALERTS, PROFILE }
    private enum Editor { NONE, POST, STORY, PROFILE }
    /**
     * ExploreSection chooses between the player search list and the two follow-request lists.
     * HomeFeed chooses between the whole feed and authors whose follow state is ACCEPTED.
     */
    private enum ExploreSection { PEOPLE, INCOMING, OUTGOING }
    private enum HomeFeed { FOR_YOU, FOLLOWING }

    /**
     * Static so they outlive this screen instance while the camera screen is open.
     * handleEditorClick sets them before switching to the camera, and finishPendingCameraCapture
     * or cancelPendingCameraCapture read them and reset them to NONE and "".
     */
    private static Editor pendingCameraEditor = Editor.NONE;
    private static String pendingCameraDraft = "";

    /**
     * Shared by every tab; switchTab and switchHomeFeed reset it to 0, and drawScrollBar and the
     * wheel handler keep it within 0..currentMaxScroll().
     */
    private Tab tab = Tab.HOME;
    private Editor editor = Editor.NONE;
    private int scroll;
    /**
     * Starts at 0, so the first frame's syncOccasionally call finds more than 4000 ms elapsed and
     * requests a sync straight away, on top of the one sent by the constructor.
     */
    private long lastSyncAt;
    /**
     * draft holds the post caption and bioDraft the profile bio; textFocused decides whether typed
     * characters reach either of them.
     */
    private final StringBuilder draft = new StringBuilder();
    private final StringBuilder bioDraft = new StringBuilder();
    private boolean textFocused;
    /**
     * searchQuery filters the player search list and is capped at 40 characters by the char
     * handler; searchFocused routes typing to it while the search tab is active.
     */
    private final StringBuilder searchQuery = new StringBuilder();
    private boolean searchFocused;
    private ExploreSection exploreSection = ExploreSection.PEOPLE;
    private HomeFeed homeFeed = HomeFeed.FOR_YOU;
    /**
     * false shows the player's own posts in the profile grid, true shows saved posts; drawing,
     * clicking and maxProfileScroll all switch on it.
     */
    private boolean profileSavedTab;
    /**
     * Gallery photo chosen in an editor, or null. With no photo, the share button in the post and
     * story editors only closes the editor.
     */
    private Path selectedPhoto;
    /**
     * Non-null while the story viewer is open. storySequence holds the author's stories being
     * stepped through, storyIndex the current position and storyStartedAt the start time of the
     * current five-second slot.
     */
    private PhoneBlockGramStore.StoryEntry storyViewer;
    /**
     * Index of the first other-player story shown in the four-slot stories row; the wheel handler
     * moves it by one.
     */
    private int storyOffset;
    private List<PhoneBlockGramStore.StoryEntry> storySequence = List.of();
    private int storyIndex;
    private long storyStartedAt;
    /**
     * A non-blank path means the fullscreen image layer is open; blank means it is closed.
     */
    private String fullscreenImagePath = "";
    /**
     * Post id whose double-tap heart is animating and the time it started; drawHeartAnimation
     * clears the id once 720 ms have passed.
     */
    private String heartPostId = "";
    private long heartAnimationStartedAt;
    /**
     * A first tap on a post image is held here. Once 300 ms pass, resolvePendingImageClick opens
     * it fullscreen on the next frame and clears these fields. A second tap on the same post only
     * counts as a double-tap if it arrives before that.
     */
    private String pendingImagePostId = "";
    private String pendingImagePath = "";
    private long pendingImageClickAt;
    /**
     * scrollBarDragging is set when a press lands in the scroll bar zone and cleared on release.
     * scrollBarGrabOffset is the press point's distance from the thumb top, in design units.
     */
    private boolean scrollBarDragging;
    private double scrollBarGrabOffset;
    /**
     * Thumb bounds in design units, cached by drawScrollBar on each frame so that click and drag
     * handling can tell whether a press hit the thumb.
     */
    private int scrollThumbTop = 151;
    private int scrollThumbBottom = 540;
    /**
     * lastServerNotice is the notice text last seen from PhoneClientData; a change to a non-blank
     * value becomes socialToast until the socialToastUntil time.
     */
    private String lastServerNotice = "";
    private String socialToast = "";
    private long socialToastUntil;

    /**
     * Clears the static camera hand-off. After this, finishPendingCameraCapture and
     * cancelPendingCameraCapture return false until the camera button sets the fields again.
     */
    public static void resetTransientState() {
        pendingCameraEditor = Editor.NONE;
        pendingCameraDraft = "";
    }

    /**
     * The current notice is recorded first so that a notice already present when the screen opens
     * is not shown again as a toast.
     */
    public ZPhoneBlockGramScreen() {
        super(Component.m_237113_("Lumi"));
        lastServerNotice = PhoneClientData.notice();
        PhoneSocialClientData.requestSync();
        PhoneClientData.requestSync();
    }

    /**
     * Draws one frame. Pending taps, sync timing and notices are handled before any drawing, so a
     * fullscreen image or toast they trigger shows in that same frame.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        // Runs before the layer checks below, so a single image tap that has just passed its 300
        // ms wait switches to the fullscreen layer in this frame.
        resolvePendingImageClick();
        syncOccasionally();
        captureSocialNotice();
        drawFrame(graphics);
        drawWallpaper(graphics);
        // Dark app panel filling the phone's content area; all later layers are drawn on top of
        // it.
        drawRoundedRect(graphics, x(3), y(40), x(297), y(606), size(22), -16447992);
        drawStatusBar(graphics);

        // The modal layers are checked in the same priority order the input handlers use. Each
        // branch finishes with the home indicator and frame and returns early, so tab content,
        // scroll bar and bottom bar are not drawn under it.
        if (!fullscreenImagePath.isBlank()) {
            drawFullscreenImage(graphics);
            drawHomeIndicator(graphics);
            drawFrame(graphics);
            return;
        }

        if (editor != Editor.NONE) {
            drawEditor(graphics, mouseX, mouseY);
            drawHomeIndicator(graphics);
            drawFrame(graphics);
            return;
        }

        // advanceStoryIfNeeded can close the viewer when the last story's five seconds have run
        // out. The second null check then lets the normal tab view draw in this same frame.
        if (storyViewer != null) {
            advanceStoryIfNeeded();
            if (storyViewer != null) {
                drawStoryViewer(graphics);
                drawHomeIndicator(graphics);
                drawFrame(graphics);
                return;
            }
        }

        // The header, which includes the search box on the search tab, is drawn for every tab
        // before the tab content.
        drawHeader(graphics);

        if (tab == Tab.HOME) {
            drawHome(graphics, mouseX, mouseY);
        } else if (tab == Tab.EXPLORE) {
            drawExplore(graphics);
        } else if (tab == Tab.DMS) {
            drawDms(graphics, mouseX, mouseY);
        } else if (tab == Tab.ALERTS) {
            drawAlerts(graphics, mouseX, mouseY);
        } else {
            drawProfile(graphics, mouseX, mouseY);
        }
        // Must come after the tab content and before any input. It clamps scroll and refreshes the
        // cached thumb bounds that the click handler tests.
        drawScrollBar(graphics);

        drawBottomNav(graphics);
        drawSocialToast(graphics);
        drawHomeIndicator(graphics);
        drawFrame(graphics);
    }

    /**
     * Throttles sync requests to at most one per 4000 ms. Rendering calls this every frame, so
     * without the check each frame would send both requests.
     */
    private void syncOccasionally() {
        long now = System.currentTimeMillis();
        if (now - lastSyncAt > 4000L) {
            lastSyncAt = now;
            PhoneSocialClientData.requestSync();
            PhoneClientData.requestSync();
        }
    }

    /**
     * Turns a changed server notice into a toast that stays for 3.2 s. A null notice counts as "".
     * A blank or unchanged notice only updates lastServerNotice, so a notice is shown once even
     * while it remains set.
     */
    private void captureSocialNotice() {
        String current = PhoneClientData.notice();
        if (current == null) {
            current = "";
        }
        if (current.equals(lastServerNotice)) {
            return;
        }
        lastServerNotice = current;
        if (current.isBlank()) {
            return;
        }
        socialToast = PhoneSettingsStore.localizeNetworkText(current);
        socialToastUntil = System.currentTimeMillis() + 3200L;
    }

    /**
     * Drawn after the bottom bar so the toast sits above it. Nothing is drawn once the time passes
     * socialToastUntil.
     */
    private void drawSocialToast(GuiGraphics g) {
        if (socialToast.isBlank() || System.currentTimeMillis() >= socialToastUntil) {
            return;
        }
        // Texts longer than 54 characters are cut to 53 and given an ellipsis. A 60-character
        // notice shows its first 53 characters plus "…", while one of exactly 54 is shown whole.
        String shown = socialToast.length() > 54 ? socialToast.substring(0, 53) + "…" : socialToast;
        drawRoundedRect(g, x(22), y(505), x(278), y(536), size(8), -182838497);
        g.m_280509_(x(30), y(505), x(270), y(506), -13355461);
        PhoneModernText.drawCenteredColoredFitted(g, shown, x(150), y(515), size(7), size(236), 0xFFFFFFFF);
    }

    private void drawHeader(GuiGraphics g) {
        // The unread count only decides whether a red dot appears beside the heart; the number
        // itself is not drawn.
        int unread = PhoneSocialClientData.unreadNotificationCount("BLOCKGRAM", PhoneClientData.selfUuid());
        PhoneModernText.drawCenteredColored(g, "+", x(34), y(53), size(22), 0xFFFFFFFF);

        if (tab == Tab.HOME) {
            drawHomeFeedTabs(g);
        } else {
            PhoneModernText.drawCenteredColoredFitted(g, tabName(), x(150), y(59), size(13), size(174), 0xFFFFFFFF);
        }

        PhoneModernText.drawCenteredColored(g, "♡", x(266), y(54), size(19), 0xFFFFFFFF);
        if (unread > 0) {
            fillCircle(g, x(276), y(54), size(5), -53169);
        }
        g.m_280509_(x(17), y(86), x(283), y(87), 620756991);
        // The search box is drawn in the header on the search tab only, and its hit box in the
        // click handler is the same rectangle 20..280 by 94..125.
        if (tab == Tab.EXPLORE) {
            drawRoundedRect(g, x(20), y(94), x(280), y(125), size(9), -15263716);
            PhoneModernText.drawColoredFitted(g, searchQuery.isEmpty() ? PhoneSettingsStore.text("Nick yaz ve oyuncu ara", "Search players by nickname") : searchQuery.toString(), x(38), y(103), size(8), size(204), searchQuery.isEmpty() ? -9274231 : 0xFFFFFFFF);
            PhoneModernText.drawColored(g, "⌕", x(255), y(99), size(12), -6642511);
            // The caret moves 5 design units per character from x 38 and stops after 26
            // characters. With 10 characters it sits at x 88, and with 30 it stays at x 168.
            if (searchFocused && isCaretVisible()) {
                int caretX = x(38 + Math.min(26, searchQuery.length()) * 5);
                g.m_280509_(caretX, y(101), caretX + Math.max(1,size(1)), y(114), 0xFFFFFFFF);
            }
        }
    }

    /**
     * The white underline sits under the active feed label, spanning x 69..141 for the whole feed
     * or 158..232 for the following feed. The label hit boxes in the click handler split at x 150.
     */
    private void drawHomeFeedTabs(GuiGraphics g) {
        boolean forYou = homeFeed == HomeFeed.FOR_YOU;
        PhoneModernText.drawCenteredColored(g, "Lumi", x(150), y(48), size(5), -8946297);
        PhoneModernText.drawCenteredColoredFitted(g, PhoneSettingsStore.text("Sana Özel", "For You"), x(105), y(62), size(8), size(78), forYou ? 0xFFFFFFFF : -8946297);
        PhoneModernText.drawCenteredColoredFitted(g, PhoneSettingsStore.text("Takip", "Following"), x(195), y(62), size(8), size(82), forYou ? -8946297 : 0xFFFFFFFF);
        int left = forYou ? 69 : 158;
        int right = forYou ? 141 : 232;
        drawRoundedRect(g, x(left), y(82), x(right), y(84), size(1), 0xFFFFFFFF);
    }

    /**
     * Appends the role badge from PhoneSocialClientData after two spaces, e.g. name "Alex" gives
     * "Alex  " followed by the badge text.
     */
    private String socialName(String uuid, String name) {
        return name + "  " + PhoneSocialClientData.roleBadge(uuid);
    }

    /**
     * The header title for every tab except home, which shows the two feed labels instead.
     */
    private String tabName() {
        return switch (tab) {
            case HOME -> PhoneSettingsStore.text("Ana Sayfa", "Home");
            case EXPLORE -> PhoneSettingsStore.text("Ara", "Search");
            case DMS -> PhoneSettingsStore.text("Mesajlar", "Messages");
            case ALERTS -> PhoneSettingsStore.text("Hareketler", "Activity");
            case PROFILE -> PhoneSettingsStore.text("Profil", "Profile");
        };
    }

    /**
     * Cards are laid out from HOME_LIST_TOP minus scroll, one every HOME_POST_HEIGHT. With scroll
     * 500 the first card's top is -339 and the second's is 61, so only the second and third cards
     * can reach the visible band.
     */
    private void drawHome(GuiGraphics g, int mouseX, int mouseY) {
        drawStories(g);
        List<PhoneBlockGramStore.PostEntry> posts = homeFeedPosts();
        int top = HOME_LIST_TOP - scroll;
        g.m_280588_(x(12), y(151), x(288), y(540));
        // The empty-state text depends on the selected feed, so an empty following feed tells the
        // player to follow people rather than to post.
        if (posts.isEmpty()) {
            String title = homeFeed == HomeFeed.FOLLOWING
                    ? PhoneSettingsStore.text("Takip akışın henüz boş", "Your following feed is empty")
                    : PhoneSettingsStore.text("Akışın henüz sessiz", "Your feed is quiet");
            String hint = homeFeed == HomeFeed.FOLLOWING
                    ? PhoneSettingsStore.text("Takip ettiğin kişilerin gönderileri burada görünür", "Posts from people you follow appear here")
                    : PhoneSettingsStore.text("Oyuncuları takip et veya ilk fotoğrafını paylaş", "Follow players or share your first photo");
            PhoneModernText.drawCenteredColoredFitted(g, title, x(150), y(286), size(12), size(250), 0xFFFFFFFF);
            PhoneModernText.drawCenteredColoredFitted(g, hint, x(150), y(309), size(7), size(250), -8418922);
        }
        for (PhoneBlockGramStore.PostEntry post : posts) {
            drawPostCard(g, post, top, mouseX, mouseY);
            top += HOME_POST_HEIGHT;
        }
        g.m_280618_();
    }

    /**
     * The player's own bubble gets a red outer ring only when they have stories of their own. The
     * small "+" badge at (57,128) matches the story editor hit box in the click handler.
     */
    private void drawStories(GuiGraphics g) {
        String selfPhoto = PhoneBlockGramStore.profilePhotoPath();
        List<PhoneBlockGramStore.StoryEntry> ownStories = PhoneBlockGramStore.storiesByAuthor(PhoneClientData.selfUuid());
        boolean hasOwnStory = !ownStories.isEmpty();
        fillCircle(g, x(42), y(112), size(hasOwnStory ? 22 : 20), hasOwnStory ? -53169 : -12960960);
        if (hasOwnStory) {
            fillCircle(g, x(42), y(112), size(20), -16447992);
        }
        ZPhoneSocialRenderUtil.drawAvatar(g, f_96541_, PhoneClientData.selfUuid(), selfPhoto, x(24), y(94), size(36));
        fillCircle(g, x(57), y(128), size(7), -15299841);
        PhoneModernText.drawCenteredColored(g, "+", x(57), y(123), size(9), 0xFFFFFFFF);
        PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("Hikayen", "Your story"), x(42), y(137), size(6), -3156773);

        // Other players' stories, with the player's own filtered out, are shown four at a time
        // from storyOffset. Their centers are at x 93, 144, 195 and 246, and the click handler
        // rebuilds the same filtered list and centers.
        List<PhoneBlockGramStore.StoryEntry> stories = PhoneBlockGramStore.stories().stream()
                .filter(story -> !story.authorUuid().equals(PhoneClientData.selfUuid())).toList();
        for (int i = storyOffset, visible = 0; i < stories.size() && visible < 4; visible++, i++) {
            PhoneBlockGramStore.StoryEntry story = stories.get(i);
            int center = 93 + visible * 51;
            // The two-ring look is used while hasUnseenStories reports unseen stories for that
            // author; otherwise a single dim ring is drawn.
            boolean unseen = PhoneBlockGramStore.hasUnseenStories(story.authorUuid());
            if (unseen) {
                fillCircle(g, x(center), y(112), size(22), -20480);
                fillCircle(g, x(center), y(112), size(20), -53169);
            } else {
                fillCircle(g, x(center), y(112), size(21), -11776686);
            }
            fillCircle(g, x(center), y(112), size(18), -16447992);
            ZPhoneSocialRenderUtil.drawAvatar(g, f_96541_, story.authorUuid(), PhoneSocialClientData.blockGramPhoto(story.authorUuid()), x(center - 16), y(96), size(32));
            String name = story.authorName();
            // Names longer than 8 characters become their first 7 plus an ellipsis, e.g.
            // "Alexander" becomes "Alexand…".
            if (name.length() > 8) {
                name = name.substring(0, 7) + "…";
            }
            PhoneModernText.drawCenteredColored(g, name, x(center), y(137), size(6), -3156773);
        }
        // The arrows show only when more stories exist in that direction. With 6 other stories and
        // storyOffset 2, the left arrow shows and the right one does not, since 2+4 is not below
        // 6.
        if (storyOffset > 0) {
            PhoneModernText.drawCenteredColored(g, "‹", x(70), y(105), size(12), -4866617);
        }
        if (storyOffset + 4 < stories.size()) {
            PhoneModernText.drawCenteredColored(g, "›", x(283), y(105), size(12), -4866617);
        }
        g.m_280509_(x(10), y(150), x(290), y(151), 687865855);
    }

    /**
     * Cards entirely outside the 151..540 list band are skipped. A card with top 541, or with top
     * -250 (bottom 150), draws nothing.
     */
    private void drawPostCard(GuiGraphics g, PhoneBlockGramStore.PostEntry post, int top, int mouseX, int mouseY) {
        if (top > 540 || top + HOME_POST_HEIGHT < 151) return;
        // The player's own posts use the local profile photo path, and other authors use the
        // synced photo.
        String avatar = post.authorUuid().equals(PhoneClientData.selfUuid()) ? PhoneBlockGramStore.profilePhotoPath() : PhoneSocialClientData.blockGramPhoto(post.authorUuid());
        ZPhoneSocialRenderUtil.drawAvatar(g, f_96541_, post.authorUuid(), avatar, x(21), y(top + 8), size(29));
        PhoneRoleBadgeRenderer.drawNameAndBadge(g, post.authorName(), PhoneSocialClientData.roleBadge(post.authorUuid()), x(58), y(top + 8), size(9), 0xFFFFFFFF);
        PhoneModernText.drawColored(g, "@" + safeHandle(post.authorName()), x(58), y(top + 24), size(6), -8024164);
        PhoneModernText.drawColored(g, "•••", x(255), y(top + 12), size(8), -2762789);
        g.m_280509_(x(18), y(top + HOME_IMAGE_TOP), x(282), y(top + HOME_IMAGE_BOTTOM), -15658474);
        // When drawImage reports it could not draw the image, a "Photo" placeholder is drawn over
        // the dark image background instead.
        if (!ZPhoneSocialRenderUtil.drawImage(g, f_96541_, post.imagePath(), x(18), y(top + HOME_IMAGE_TOP), size(264), size(264))) {
            PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("Fotoğraf", "Photo"), x(150), y(top + 166), size(13), -9144450);
        }
        // Drawn after the image so the growing heart sits on top of the photo.
        drawHeartAnimation(g, post.id(), top);
        PhoneModernText.drawColored(g, post.liked() ? "♥" : "♡", x(22), y(top + 316), size(18), post.liked() ? -53169 : 0xFFFFFFFF);
        PhoneModernText.drawColored(g, "◇", x(61), y(top + 316), size(18), 0xFFFFFFFF);
        PhoneModernText.drawColored(g, "↗", x(101), y(top + 317), size(15), 0xFFFFFFFF);
        PhoneModernText.drawColored(g, post.saved() ? "◆" : "◇", x(257), y(top + 317), size(15), 0xFFFFFFFF);
        PhoneModernText.drawColored(g, post.likes() + PhoneSettingsStore.text(" beğeni", " likes"), x(22), y(top + 343), size(7), 0xFFFFFFFF);
        PhoneRoleBadgeRenderer.drawNameAndBadge(g, post.authorName(), PhoneSocialClientData.roleBadge(post.authorUuid()), x(22), y(top + 357), size(7), 0xFFFFFFFF);
        String cap = post.caption() == null ? "" : post.caption();
        // Captions longer than 37 characters are cut to 36 plus an ellipsis; a null caption is
        // shown as empty.
        if (cap.length() > 37) cap = cap.substring(0, 36) + "…";
        PhoneModernText.drawColored(g, cap, x(78), y(top + 357), size(7), -2564636);
        PhoneModernText.drawColored(g, PhoneSettingsStore.text("Tüm ", "View all ") + PhoneBlockGramStore.commentCount(post.id()) + PhoneSettingsStore.text(" yorumu gör", " comments"), x(22), y(top + 372), size(6), -7960434);
        PhoneModernText.drawColored(g, relativeTime(post.createdAt()), x(22), y(top + 385), size(5), -10065552);
        g.m_280509_(x(10), y(top + HOME_POST_HEIGHT - 3), x(290), y(top + HOME_POST_HEIGHT - 2), 687865855);
    }

    /**
     * Draws one of the three explore sections under a two-button bar; both request counts are
     * fetched on each frame for the button labels.
     */
    private void drawExplore(GuiGraphics g) {
        String self = PhoneClientData.selfUuid();
        List<PhoneSocialStateData.FollowEntry> incoming = PhoneSocialClientData.incomingFollowRequests("BLOCKGRAM", self);
        List<PhoneSocialStateData.FollowEntry> outgoing = PhoneSocialClientData.outgoingFollowRequests("BLOCKGRAM", self);

        // The selected request button gets the lighter fill and a red underline; with the people
        // section selected, neither button is highlighted.
        int incomingColor = exploreSection == ExploreSection.INCOMING ? -14013648 : -15592681;
        int outgoingColor = exploreSection == ExploreSection.OUTGOING ? -14013648 : -15592681;
        drawRoundedRect(g, x(18), y(130), x(140), y(158), size(7), incomingColor);
        PhoneModernText.drawCenteredColoredFitted(g, PhoneSettingsStore.text("Gelen ", "Incoming ") + incoming.size(), x(79), y(138), size(7), size(106), 0xFFFFFFFF);
        drawRoundedRect(g, x(146), y(130), x(282), y(158), size(7), outgoingColor);
        PhoneModernText.drawCenteredColoredFitted(g, PhoneSettingsStore.text("Gönderilen ", "Sent ") + outgoing.size(), x(214), y(138), size(7), size(120), 0xFFFFFFFF);
        if (exploreSection == ExploreSection.INCOMING) g.m_280509_(x(43), y(156), x(115), y(158), -53169);
        if (exploreSection == ExploreSection.OUTGOING) g.m_280509_(x(176), y(156), x(252), y(158), -53169);

        // Rows start at 170 minus scroll. Incoming rows are 86 apart, outgoing 72 and people 58,
        // and the click handler and maxExploreScroll use the same spacing.
        int top = 170 - scroll;
        g.m_280588_(x(14), y(164), x(286), y(540));
        if (exploreSection == ExploreSection.INCOMING) {
            if (incoming.isEmpty()) PhoneModernText.drawCenteredColoredFitted(g, PhoneSettingsStore.text("Gelen takip isteği yok", "No incoming follow requests"), x(150), y(286), size(9), size(238), -8418922);
            for (PhoneSocialStateData.FollowEntry request : incoming) {
                // A row is drawn only if some of it overlaps the clipped 164..540 band, but top
                // still advances for every row so later rows keep their positions.
                if (top + 80 >= 164 && top <= 540) {
                    g.m_280509_(x(18), y(top + 77), x(282), y(top + 78), 687865855);
                    ZPhoneSocialRenderUtil.drawAvatar(g, f_96541_, request.fromUuid, PhoneSocialClientData.blockGramPhoto(request.fromUuid), x(27), y(top + 10), size(34));
                    PhoneRoleBadgeRenderer.drawNameAndBadge(g, request.fromName, PhoneSocialClientData.roleBadge(request.fromUuid), x(70), y(top + 10), size(9), 0xFFFFFFFF);
                    PhoneModernText.drawColored(g, PhoneSettingsStore.text("seni takip etmek istiyor", "wants to follow you"), x(70), y(top + 28), size(6), -7629407);
                    drawRoundedRect(g, x(58), y(top + 48), x(116), y(top + 71), size(6), -13853864);
                    PhoneModernText.drawCenteredColoredFitted(g, PhoneSettingsStore.text("Kabul et", "Accept"), x(87), y(top + 54), size(6), size(48), 0xFFFFFFFF);
                    drawRoundedRect(g, x(121), y(top + 48), x(204), y(top + 71), size(6), -15299841);
                    PhoneModernText.drawCenteredColoredFitted(g, PhoneSettingsStore.text("Geri takip et", "Follow back"), x(162), y(top + 54), size(6), size(73), 0xFFFFFFFF);
                    drawRoundedRect(g, x(209), y(top + 48), x(270), y(top + 71), size(6), -14013648);
                    PhoneModernText.drawCenteredColoredFitted(g, PhoneSettingsStore.text("Reddet", "Decline"), x(239), y(top + 54), size(6), size(51), -3419945);
                }
                top += 86;
            }
        } else if (exploreSection == ExploreSection.OUTGOING) {
            if (outgoing.isEmpty()) PhoneModernText.drawCenteredColoredFitted(g, PhoneSettingsStore.text("Gönderilen takip isteği yok", "No sent follow requests"), x(150), y(286), size(9), size(238), -8418922);
            for (PhoneSocialStateData.FollowEntry request : outgoing) {
                if (top + 66 >= 164 && top <= 540) {
                    g.m_280509_(x(18), y(top + 63), x(282), y(top + 64), 687865855);
                    ZPhoneSocialRenderUtil.drawAvatar(g, f_96541_, request.toUuid, PhoneSocialClientData.blockGramPhoto(request.toUuid), x(27), y(top + 12), size(38));
                    PhoneRoleBadgeRenderer.drawNameAndBadge(g, request.toName, PhoneSocialClientData.roleBadge(request.toUuid), x(75), y(top + 12), size(9), 0xFFFFFFFF);
                    PhoneModernText.drawColored(g, PhoneSettingsStore.text("Takip isteği bekliyor", "Follow request pending"), x(75), y(top + 31), size(6), -7629407);
                    drawRoundedRect(g, x(207), y(top + 18), x(271), y(top + 46), size(7), -14013648);
                    PhoneModernText.drawCenteredColoredFitted(g, PhoneSettingsStore.text("Bekliyor", "Pending"), x(239), y(top + 26), size(6), size(54), 0xFFFFFFFF);
                    PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("İptal etmek için dokun", "Tap to cancel"), x(150), y(top + 53), size(5), -9866110);
                }
                top += 72;
            }
        } else {
            // Entries with a missing or blank id, or the player's own id, are skipped without
            // taking a row. shown counts kept entries even when they are scrolled out of view, so
            // "Player not found" appears only when none match.
            String query = searchQuery.toString();
            List<PhoneSocialStateData.ProfileEntry> profiles = PhoneSocialClientData.profilesMatching(query);
            int shown = 0;
            for (PhoneSocialStateData.ProfileEntry profile : profiles) {
                if (profile.playerUuid == null || profile.playerUuid.isBlank() || profile.playerUuid.equals(self)) continue;
                if (top + 56 >= 164 && top <= 540) {
                    ZPhoneSocialRenderUtil.drawAvatar(g, f_96541_, profile.playerUuid, PhoneSocialClientData.blockGramPhoto(profile.playerUuid), x(22), y(top + 6), size(39));
                    PhoneRoleBadgeRenderer.drawNameAndBadge(g, profile.playerName, PhoneSocialClientData.roleBadge(profile.playerUuid), x(70), y(top + 8), size(9), 0xFFFFFFFF);
                    PhoneModernText.drawColored(g, "@" + safeHandle(profile.playerName), x(70), y(top + 25), size(6), -8418922);
                    String state = PhoneSocialClientData.followState("BLOCKGRAM", self, profile.playerUuid);
                    // ACCEPTED and PENDING share the muted button fill, and any other state,
                    // including null, gets the accent fill and the "Follow" label.
                    int color = "ACCEPTED".equals(state) ? -14013648 : ("PENDING".equals(state) ? -14013648 : -15299841);
                    drawRoundedRect(g, x(205), y(top + 12), x(274), y(top + 40), size(7), color);
                    PhoneModernText.drawCenteredColoredFitted(g, "ACCEPTED".equals(state) ? PhoneSettingsStore.text("Takip ediliyor", "Following") : "PENDING".equals(state) ? PhoneSettingsStore.text("Bekliyor", "Pending") : PhoneSettingsStore.text("Takip et", "Follow"), x(239), y(top + 20), size(6), size(59), 0xFFFFFFFF);
                    g.m_280509_(x(22), y(top + 55), x(278), y(top + 56), 553648127);
                }
                top += 58;
                shown++;
            }
            if (shown == 0) PhoneModernText.drawCenteredColoredFitted(g, PhoneSettingsStore.text("Oyuncu bulunamadı", "Player not found"), x(150), y(286), size(9), size(238), -8418922);
        }
        g.m_280618_();
    }

    /**
     * Conversations are listed 64 units apart from y 108 minus scroll. The hover highlight uses
     * the same 18..282 by top..top+56 box that opens the thread in the click handler.
     */
    private void drawDms(GuiGraphics g, int mouseX, int mouseY) {
        List<PhoneStateData.PlayerEntry> contacts = PhoneClientData.sortedGramContacts();
        int top = 108 - scroll;
        g.m_280588_(x(15), y(100), x(285), y(536));
        if (contacts.isEmpty()) {
            PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("Konuşma yok", "No conversations"), x(150), y(268), size(12), 0xFFFFFFFF);
            PhoneModernText.drawCenteredColoredFitted(g, PhoneSettingsStore.text("Sohbet başlatmak için birbirinizi takip edin", "Follow each other to start a chat"), x(150), y(293), size(8), size(244), -8550508);
        }
        for (PhoneStateData.PlayerEntry contact : contacts) {
            if (top + 62 >= 100 && top <= 536) {
                if (inside(mouseX, mouseY, 18, top, 282, top + 56)) g.m_280509_(x(18), y(top), x(282), y(top + 56), -15592681);
                g.m_280509_(x(28), y(top + 55), x(282), y(top + 56), 620756991);
                ZPhoneSocialRenderUtil.drawAvatar(g, f_96541_, contact.uuid, PhoneSocialClientData.blockGramPhoto(contact.uuid), x(28), y(top + 10), size(36));
                PhoneModernText.drawColoredFitted(g, contact.name, x(75), y(top + 11), size(10), size(158), 0xFFFFFFFF);
                PhoneStateData.MessageEntry last = PhoneClientData.lastGramMessage(contact.uuid);
                PhoneModernText.drawColoredFitted(g, PhoneClientData.messagePreview(last), x(75), y(top + 31), size(8), size(158), -8484458);
                int unread = PhoneClientData.unreadGramCount(contact.uuid);
                if (unread > 0) {
                    fillCircle(g, x(260), y(top + 28), size(9), -53169);
                    // Counts above 9 show as "9+" so the text fits the small badge.
                    PhoneModernText.drawCenteredColored(g, unread > 9 ? "9+" : Integer.toString(unread), x(260), y(top + 23), size(7), 0xFFFFFFFF);
                }
            }
            top += 64;
        }
        g.m_280618_();
    }

    /**
     * Incoming follow requests come first at 84 units each, then notifications at 59 each, sharing
     * one running top. The click handler walks the lists in the same order with the same spacing.
     */
    private void drawAlerts(GuiGraphics g, int mouseX, int mouseY) {
        String self = PhoneClientData.selfUuid();
        List<PhoneSocialStateData.FollowEntry> requests = PhoneSocialClientData.incomingFollowRequests("BLOCKGRAM", self);
        List<PhoneSocialStateData.NotificationEntry> notifications = PhoneSocialClientData.notifications("BLOCKGRAM", self);
        int top = 106 - scroll;
        g.m_280588_(x(15), y(99), x(285), y(536));
        for (PhoneSocialStateData.FollowEntry request : requests) {
            if (top + 82 >= 99 && top <= 536) {
                g.m_280509_(x(18), y(top + 75), x(282), y(top + 76), 687865855);
                ZPhoneSocialRenderUtil.drawAvatar(g, f_96541_, request.fromUuid, PhoneSocialClientData.blockGramPhoto(request.fromUuid), x(27), y(top + 11), size(29));
                PhoneModernText.drawColored(g, request.fromName, x(65), y(top + 10), size(9), 0xFFFFFFFF);
                PhoneModernText.drawColored(g, PhoneSettingsStore.text("seni takip etmek istiyor", "wants to follow you"), x(65), y(top + 27), size(7), -7629407);
                drawRoundedRect(g, x(65), y(top + 44), x(122), y(top + 66), size(9), -13853864);
                PhoneModernText.drawCenteredColoredFitted(g, PhoneSettingsStore.text("Kabul et", "Accept"), x(93), y(top + 50), size(6), size(47), 0xFFFFFFFF);
                drawRoundedRect(g, x(127), y(top + 44), x(205), y(top + 66), size(6), -15299841);
                PhoneModernText.drawCenteredColoredFitted(g, PhoneSettingsStore.text("Geri takip et", "Follow back"), x(166), y(top + 50), size(6), size(68), 0xFFFFFFFF);
                drawRoundedRect(g, x(210), y(top + 44), x(268), y(top + 66), size(9), -13354171);
                PhoneModernText.drawCenteredColoredFitted(g, PhoneSettingsStore.text("Reddet", "Decline"), x(239), y(top + 50), size(6), size(48), -3419945);
            }
            top += 84;
        }
        for (PhoneSocialStateData.NotificationEntry n : notifications) {
            if (top + 58 >= 99 && top <= 536) {
                if (inside(mouseX, mouseY, 18, top, 282, top + 52)) g.m_280509_(x(18), y(top), x(282), y(top + 52), -15592681);
                // Unread notifications get a thin red bar on the left edge and a red icon circle;
                // read ones get a dark circle.
                if (!n.read) g.m_280509_(x(18), y(top + 5), x(20), y(top + 47), -53169);
                g.m_280509_(x(28), y(top + 51), x(282), y(top + 52), 553648127);
                fillCircle(g, x(37), y(top + 26), size(12), n.read ? -14013648 : -53169);
                PhoneModernText.drawCenteredColored(g, alertIcon(n.type), x(37), y(top + 20), size(9), 0xFFFFFFFF);
                // Notifications with a null or blank actor name are shown under the app's own
                // name.
                PhoneModernText.drawColored(g, n.actorName != null && !n.actorName.isBlank() ? n.actorName : "Lumi", x(57), y(top + 9), size(8), 0xFFFFFFFF);
                // Wrapped to at most 2 lines of about 38 characters each, after the text is passed
                // through localizeNetworkText.
                ZPhoneSocialRenderUtil.drawWrapped(g, PhoneSettingsStore.localizeNetworkText(n.text), x(57), y(top + 25), size(7), -7563614, 38, 2, size(9));
            }
            top += 59;
        }
        if (requests.isEmpty() && notifications.isEmpty()) PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("Hepsini gördün", "You're all caught up"), x(150), y(270), size(12), 0xFFFFFFFF);
        g.m_280618_();
    }

    /**
     * Maps notification types to icons regardless of letter case, so "like" and "LIKE" both give a
     * heart; null or unknown types give a bullet.
     */
    private String alertIcon(String type) {
        if (type == null) return "•";
        return switch (type.toUpperCase()) { case "LIKE" -> "♥"; case "COMMENT" -> "◇"; case "SHARE" -> "↗"; case "FOLLOW" -> "+"; default -> "•"; };
    }

    /**
     * The stats row uses centers 103, 168 and 239. The follower and following labels line up with
     * the hit boxes 136..199 and 204..278 in the click handler.
     */
    private void drawProfile(GuiGraphics g, int mouseX, int mouseY) {
        String self = PhoneClientData.selfUuid();
        ZPhoneSocialRenderUtil.drawAvatar(g, f_96541_, self, PhoneBlockGramStore.profilePhotoPath(), x(22), y(91), size(58));
        PhoneModernText.drawColored(g, PhoneClientData.selfName(), x(91), y(94), size(12), 0xFFFFFFFF);
        PhoneModernText.drawColored(g, "@" + safeHandle(PhoneClientData.selfName()), x(91), y(114), size(7), -8024164);
        int posts = PhoneBlockGramStore.byAuthor(self).size();
        int followers = PhoneSocialClientData.followerCount("BLOCKGRAM", self);
        int following = PhoneSocialClientData.followingCount("BLOCKGRAM", self);
        drawStat(g, 103, 143, posts, PhoneSettingsStore.text("gönderi", "posts"));
        drawStat(g, 168, 143, followers, PhoneSettingsStore.text("takipçi", "followers"));
        drawStat(g, 239, 143, following, PhoneSettingsStore.text("takip", "following"));
        ZPhoneSocialRenderUtil.drawWrapped(g, PhoneSettingsStore.localizeNetworkText(PhoneBlockGramStore.profileBio()), x(23), y(181), size(7), -1775378, 48, 3, size(10));
        drawRoundedRect(g, x(21), y(220), x(278), y(250), size(7), -14408407);
        PhoneModernText.drawCenteredColoredFitted(g, PhoneSettingsStore.text("Profili düzenle", "Edit profile"), x(149), y(229), size(7), size(238), 0xFFFFFFFF);
        PhoneModernText.drawCenteredColoredFitted(g, PhoneSettingsStore.text("Gönderiler", "Posts"), x(82), y(268), size(7), size(96), profileSavedTab ? -8945782 : 0xFFFFFFFF);
        PhoneModernText.drawCenteredColoredFitted(g, PhoneSettingsStore.text("Kaydedilenler", "Saved"), x(218), y(268), size(7), size(96), profileSavedTab ? 0xFFFFFFFF : -8945782);
        g.m_280509_(x(16), y(284), x(284), y(285), 687865855);
        g.m_280509_(x(profileSavedTab ? 171 : 32), y(284), x(profileSavedTab ? 267 : 132), y(286), 0xFFFFFFFF);

        // The grid has three columns of 88-unit cells with a 2-unit gap, starting at (16, 296
        // minus scroll). Item 4 lands in column 1, row 1, at left 106 and top 386 minus scroll.
        List<PhoneBlockGramStore.PostEntry> postList = profileSavedTab ? PhoneBlockGramStore.savedPosts() : PhoneBlockGramStore.byAuthor(self);
        int cell = 88; int gap = 2; int startX = 16; int startY = 296 - scroll;
        g.m_280588_(x(16), y(291), x(284), y(540));
        for (int i = 0; i < postList.size(); i++) {
            int col = i % 3, row = i / 3;
            int left = startX + col * (cell + gap);
            int top = startY + row * (cell + gap);
            g.m_280509_(x(left), y(top), x(left + cell), y(top + cell), -15658474);
            ZPhoneSocialRenderUtil.drawImage(g, f_96541_, postList.get(i).imagePath(), x(left), y(top), size(cell), size(cell));
        }
        g.m_280618_();
        // The empty message is drawn after the clip region is closed and does not depend on
        // scroll.
        if (postList.isEmpty()) PhoneModernText.drawCenteredColoredFitted(g, profileSavedTab ? PhoneSettingsStore.text("Kaydedilmiş gönderi yok", "No saved posts") : PhoneSettingsStore.text("Henüz gönderi yok", "No posts yet"), x(150), y(362), size(9), size(238), -8550508);
    }

    /**
     * Draws a number centred over its label, with the label fitted to 60 units.
     */
    private void drawStat(GuiGraphics g, int centerX, int top, int value, String label) {
        PhoneModernText.drawCenteredColored(g, Integer.toString(value), x(centerX), y(top), size(9), 0xFFFFFFFF);
        PhoneModernText.drawCenteredColoredFitted(g, label, x(centerX), y(top + 15), size(6), size(60), -8024164);
    }

    /**
     * Item centers are at x 36, 93, 150, 207 and 264. The click handler's tab boxes split the
     * 15..285 strip between them, and the messages and profile items have their own drawing
     * methods for the badge and avatar.
     */
    private void drawBottomNav(GuiGraphics g) {
        g.m_280509_(x(8), y(541), x(292), y(582), -16447992);
        g.m_280509_(x(10), y(541), x(290), y(542), 905969663);
        drawNavItem(g, Tab.HOME, 36, "⌂");
        drawNavItem(g, Tab.EXPLORE, 93, "⌕");
        drawDmNavItem(g);
        drawNavItem(g, Tab.ALERTS, 207, "♡");
        drawProfileNavItem(g);
    }

    private void drawDmNavItem(GuiGraphics g) {
        boolean active = tab == Tab.DMS;
        int color = active ? 0xFFFFFFFF : -7434090;
        PhoneModernText.drawCenteredColored(g, "↗", x(150), y(551), size(15), color);
        // The badge uses the capped total from totalDmUnread and shows "9+" above 9.
        int unread = totalDmUnread();
        if (unread > 0) {
            fillCircle(g, x(162), y(549), size(8), -53169);
            PhoneModernText.drawCenteredColored(g, unread > 9 ? "9+" : Integer.toString(unread), x(162), y(544), size(6), 0xFFFFFFFF);
        }
        if (active) {
            fillCircle(g, x(150), y(577), size(2), 0xFFFFFFFF);
        }
    }

    private void drawProfileNavItem(GuiGraphics g) {
        boolean active = tab == Tab.PROFILE;
        if (active) {
            fillCircle(g, x(264), y(559), size(14), 0xFFFFFFFF);
        } else {
            fillCircle(g, x(264), y(559), size(13), -12960960);
        }
        // The active avatar is drawn one unit larger and shifted up and left by one, so it stays
        // centred on the white ring.
        ZPhoneSocialRenderUtil.drawAvatar(g, f_96541_, PhoneClientData.selfUuid(), PhoneBlockGramStore.profilePhotoPath(), x(active ? 252 : 253), y(active ? 547 : 548), size(active ? 24 : 22));
        if (active) {
            fillCircle(g, x(264), y(577), size(2), 0xFFFFFFFF);
        }
    }

    /**
     * Sums unread counts over all contacts, stopping once the total reaches 99. The result never
     * exceeds 99, e.g. counts 60 and 70 give 99.
     */
    private int totalDmUnread() {
        int total = 0;
        for (PhoneStateData.PlayerEntry contact : PhoneClientData.sortedGramContacts()) {
            total += PhoneClientData.unreadGramCount(contact.uuid);
            if (total >= 99) break;
        }
        return Math.min(99, total);
    }

    private void drawNavItem(GuiGraphics g, Tab item, int centerX, String icon) {
        boolean active = tab == item;
        PhoneModernText.drawCenteredColored(g, icon, x(centerX), y(551), size(14), active ? 0xFFFFFFFF : -7434090);
        if (active) fillCircle(g, x(centerX), y(577), size(2), 0xFFFFFFFF);
    }

    /**
     * Draws one progress segment per story in the sequence across 236 units with 3-unit gaps.
     * Three stories give (236-6)/3 = 76 units each, starting at x 32, 111 and 190. Segments are
     * never narrower than 8.
     */
    private void drawStoryViewer(GuiGraphics g) {
        drawOpaqueModalBackdrop(g, x(3), y(40), x(297), y(606), -16316146);
        drawRoundedRect(g, x(18), y(56), x(282), y(559), size(18), -15986666);
        int count = Math.max(1, storySequence.size());
        int gap = 3;
        int totalWidth = 236;
        int segmentWidth = Math.max(8, (totalWidth - gap * (count - 1)) / count);
        for (int i = 0; i < count; i++) {
            int left = 32 + (i * (segmentWidth + gap));
            drawRoundedRect(g, x(left), y(64), x(left + segmentWidth), y(67), size(1), 1430144594);
            float progress;
            if (i < storyIndex) {
                progress = 1.0f;
            } else if (i == storyIndex) {
                // Finished stories are full, later ones are empty and the current one fills over
                // 5000 ms. 2500 ms into a 76-unit segment gives progress 0.5 and a bar 38 wide.
                progress = Math.min(1.0f, (System.currentTimeMillis() - storyStartedAt) / 5000.0f);
            } else {
                progress = 0.0f;
            }
            if (progress > 0.0f) {
                drawRoundedRect(g, x(left), y(64), x(left + Math.max(1, Math.round(segmentWidth * progress))), y(67), size(1), 0xFFFFFFFF);
            }
        }

        String avatar = PhoneSocialClientData.blockGramPhoto(storyViewer.authorUuid());
        ZPhoneSocialRenderUtil.drawAvatar(g, f_96541_, storyViewer.authorUuid(), avatar, x(29), y(75), size(27));
        PhoneModernText.drawColored(g, storyViewer.authorName(), x(65), y(79), size(9), 0xFFFFFFFF);
        PhoneModernText.drawColored(g, PhoneSettingsStore.text("sola / sağa dokun", "tap left / right"), x(65), y(96), size(6), -7694942);
        PhoneModernText.drawColored(g, "×", x(254), y(77), size(14), -3682859);
        drawRoundedRect(g, x(29), y(116), x(271), y(530), size(15), -15328220);
        ZPhoneSocialRenderUtil.drawImage(g, f_96541_, storyViewer.imagePath(), x(29), y(116), size(242), size(414));

        // Only the player's own stories show who has seen them, with at most three names. Five
        // viewers show the first three names plus " +2".
        if (PhoneClientData.selfUuid().equals(storyViewer.authorUuid())) {
            List<String> viewers = storyViewer.seenByNames();
            String text;
            if (viewers.isEmpty()) {
                text = PhoneSettingsStore.text("Henüz görüntüleyen yok", "No views yet");
            } else {
                int shown = Math.min(3, viewers.size());
                text = PhoneSettingsStore.text("Görenler: ", "Seen by ") + String.join(", ", viewers.subList(0, shown));
                if (viewers.size() > shown) text += " +" + (viewers.size() - shown);
            }
            drawRoundedRect(g, x(38), y(487), x(262), y(521), size(10), -1258291200);
            PhoneModernText.drawCenteredColored(g, text, x(150), y(498), size(6), 0xFFFFFFFF);
        }
    }

    /**
     * Promotes a waiting single image tap to the fullscreen view once 300 ms have passed with no
     * second tap. It does nothing when no tap is waiting.
     */
    private void resolvePendingImageClick() {
        if (pendingImageClickAt <= 0L || pendingImagePath.isBlank()) return;
        if (System.currentTimeMillis() - pendingImageClickAt < 300L) return;
        fullscreenImagePath = pendingImagePath;
        pendingImagePostId = "";
        pendingImagePath = "";
        pendingImageClickAt = 0L;
    }

    /**
     * Draws the double-tap heart only on the matching post, for 720 ms. Its size follows 38 +
     * 15·sin(π·p), peaking at 53 at 360 ms and returning to 38 at the end, and then heartPostId is
     * cleared.
     */
    private void drawHeartAnimation(GuiGraphics g, String postId, int top) {
        if (!postId.equals(heartPostId)) return;
        long elapsed = System.currentTimeMillis() - heartAnimationStartedAt;
        if (elapsed >= 720L) { heartPostId = ""; return; }
        double p = elapsed / 720.0;
        int textSize = size((float)(38 + Math.sin(Math.PI * p) * 15));
        PhoneModernText.drawCenteredColored(g, "♥", x(150), y(top + 145), textSize, -167772161);
    }
    /**
     * The fullscreen image layer drawn by the render method. Any left click or Escape clears
     * fullscreenImagePath and closes it.
     */
    private void drawFullscreenImage(GuiGraphics g) {
        drawOpaqueModalBackdrop(g, x(3), y(40), x(297), y(606), 0xFF000000);
        drawRoundedRect(g, x(18), y(72), x(282), y(548), size(18), -16250096);
        ZPhoneSocialRenderUtil.drawImage(g, f_96541_, fullscreenImagePath, x(24), y(100), size(252), size(410));
        PhoneModernText.drawColored(g, "×", x(258), y(62), size(18), 0xFFFFFFFF);
        PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("Kapatmak için dokun", "Tap to close"), x(150), y(526), size(7), -4800308);
    }


    /**
     * Steps through all of that author's stories, starting at the tapped one. If the author list
     * is empty the tapped story alone is used. If the story is not in it, indexOf gives -1, which
     * Math.max turns into 0.
     */
    private void openStory(PhoneBlockGramStore.StoryEntry story) {
        if (story == null) return;
        List<PhoneBlockGramStore.StoryEntry> authorStories = PhoneBlockGramStore.storiesByAuthor(story.authorUuid());
        storySequence = authorStories.isEmpty() ? List.of(story) : authorStories;
        storyIndex = Math.max(0, storySequence.indexOf(story));
        storyViewer = storySequence.get(storyIndex);
        storyStartedAt = System.currentTimeMillis();
    }

    /**
     * The current story is marked viewed before moving. Going back from the first story stays at
     * index 0 and restarts its timer, and going forward past the last one closes the viewer.
     */
    private void moveStory(int direction) {
        if (storyViewer == null || storySequence.isEmpty()) return;
        PhoneBlockGramStore.markStoryViewed(storyViewer.id());
        int next = storyIndex + direction;
        if (next < 0) next = 0;
        if (next >= storySequence.size()) { closeStoryViewer(); return; }
        storyIndex = next;
        storyViewer = storySequence.get(storyIndex);
        storyStartedAt = System.currentTimeMillis();
    }

    /**
     * Called from rendering, so a story moves on by itself once five seconds pass with no tap,
     * through the same path as a tap on the right half.
     */
    private void advanceStoryIfNeeded() {
        if (storyViewer == null) return;
        if (System.currentTimeMillis() - storyStartedAt >= 5000L) moveStory(1);
    }

    /**
     * The story on screen is marked viewed here as well, so closing with × or Escape counts it the
     * same way as moving past it.
     */
    private void closeStoryViewer() {
        if (storyViewer != null) PhoneBlockGramStore.markStoryViewed(storyViewer.id());
        storyViewer = null;
        storySequence = List.of();
        storyIndex = 0;
        storyStartedAt = 0L;
    }

    /**
     * The profile editor panel starts higher (160) than the post and story panel (184) because it
     * has the avatar and bio rows.
     */
    private void drawEditor(GuiGraphics g, int mouseX, int mouseY) {
        drawOpaqueModalBackdrop(g, x(3), y(40), x(297), y(606), -16447992);
        drawRoundedRect(g, x(18), y(editor == Editor.PROFILE ? 160 : 184), x(282), y(566), size(10), -15658474);
        if (editor == Editor.PROFILE) drawProfileEditor(g); else drawPostEditor(g);
    }

    /**
     * Layout is anchored at top 199, which handleEditorClick also uses. The camera button is at
     * top+22..56 and the photo picker starts at top+62. The caption box at top+205..251 exists
     * only for posts, which moves the share button from top+218 to top+270.
     */
    private void drawPostEditor(GuiGraphics g) {
        int top = 199;
        PhoneModernText.drawColoredFitted(g, editor == Editor.STORY ? PhoneSettingsStore.text("Yeni Hikaye", "New Story") : PhoneSettingsStore.text("Yeni Lumi Gönderisi", "New Lumi Post"), x(33), y(top), size(15), size(234), 0xFFFFFFFF);
        PhoneModernText.drawColored(g, PhoneSettingsStore.text("Galeriden seç", "Choose from gallery"), x(34), y(top + 32), size(8), -7563356);
        drawRoundedRect(g, x(176), y(top + 22), x(269), y(top + 56), size(7), -14408407);
        PhoneModernText.drawCenteredColoredFitted(g, PhoneSettingsStore.text("◉  Kamera", "◉  Camera"), x(222), y(top + 32), size(8), size(88), 0xFFFFFFFF);
        drawPhotoPicker(g, top + 62);
        if (editor == Editor.POST) {
            drawRoundedRect(g, x(31), y(top + 205), x(269), y(top + 251), size(8), -15066337);
            String shown = draft.isEmpty() ? PhoneSettingsStore.text("Bir açıklama yaz…", "Write a caption…") : draft.toString();
            // Once the caption is over 44 characters only its last 44 are shown, so the end being
            // typed stays in view.
            PhoneModernText.drawColored(g, shown.length() > 44 ? shown.substring(shown.length() - 44) : shown, x(43), y(top + 220), size(8), draft.isEmpty() ? -9142130 : 0xFFFFFFFF);
        }
        int buttonTop = editor == Editor.POST ? top + 270 : top + 218;
        drawRoundedRect(g, x(31), y(buttonTop), x(269), y(buttonTop + 38), size(8), selectedPhoto == null ? -13355718 : -15299841);
        PhoneModernText.drawCenteredColoredFitted(g, editor == Editor.STORY ? PhoneSettingsStore.text("Hikayeyi Paylaş", "Share Story") : PhoneSettingsStore.text("Gönderiyi Paylaş", "Share Post"), x(150), y(buttonTop + 12), size(9), size(218), 0xFFFFFFFF);
        PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("İptal", "Cancel"), x(150), y(buttonTop + 54), size(8), -7432027);
    }

    /**
     * Anchored at top 176, matching handleEditorClick. The picker is at top+92, the bio box at
     * top+245..303, save at top+319 and cancel below it.
     */
    private void drawProfileEditor(GuiGraphics g) {
        int top = 176;
        PhoneModernText.drawColoredFitted(g, PhoneSettingsStore.text("Profili Düzenle", "Edit Profile"), x(33), y(top), size(15), size(234), 0xFFFFFFFF);
        // The preview path is built the same way as the path saved by handleEditorClick, as an
        // absolute normalized path, so the preview shows what will be stored.
        String photoPath = selectedPhoto == null ? PhoneBlockGramStore.profilePhotoPath() : selectedPhoto.toAbsolutePath().normalize().toString();
        ZPhoneSocialRenderUtil.drawAvatar(g, f_96541_, PhoneClientData.selfUuid(), photoPath, x(33), y(top + 31), size(54));
        PhoneModernText.drawColoredFitted(g, PhoneSettingsStore.text("Aşağıdan yeni bir fotoğraf seç", "Choose a new photo below"), x(100), y(top + 45), size(8), size(166), -7563356);
        drawPhotoPicker(g, top + 92);
        drawRoundedRect(g, x(31), y(top + 245), x(269), y(top + 303), size(8), -15066337);
        String shown = bioDraft.isEmpty() ? PhoneSettingsStore.text("Biyografi", "Bio") : bioDraft.toString();
        ZPhoneSocialRenderUtil.drawWrapped(g, shown, x(43), y(top + 258), size(8), bioDraft.isEmpty() ? -9142130 : 0xFFFFFFFF, 43, 2, size(11));
        drawRoundedRect(g, x(31), y(top + 319), x(269), y(top + 356), size(8), -15299841);
        PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("Kaydet", "Save"), x(150), y(top + 330), size(9), 0xFFFFFFFF);
        PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("İptal", "Cancel"), x(150), y(top + 371), size(8), -7432027);
    }

    /**
     * Shows at most the first six gallery photos in a 3×2 grid, 78 units apart across and 72 down.
     * Each has a 64-unit frame around a 58-unit thumbnail, and the frame is accent-coloured when
     * it is the selected photo.
     */
    private void drawPhotoPicker(GuiGraphics g, int top) {
        List<Path> photos = PhoneGalleryStore.photos(f_96541_);
        for (int i = 0; i < Math.min(6, photos.size()); i++) {
            int col = i % 3, row = i / 3;
            int left = 33 + col * 78, py = top + row * 72;
            Path photo = photos.get(i);
            boolean selected = photo.equals(selectedPhoto);
            drawRoundedRect(g, x(left - 2), y(py - 2), x(left + 62), y(py + 62), size(7), selected ? -15299841 : -14211027);
            PhoneGalleryStore.GalleryTexture texture = PhoneGalleryStore.textureFor(f_96541_, photo);
            // Photos without a loaded texture keep only their frame but stay selectable, because
            // the click handler tests the frame box.
            if (texture != null) g.m_280411_(texture.location(), x(left), y(py), size(58), size(58), 0, 0, texture.width(), texture.height(), texture.width(), texture.height());
        }
    }

    /**
     * Takes design-space coordinates and converts them with x and y before the draw call.
     */
    private void graphicsLine(GuiGraphics g, int left, int top, int right, int bottom, int color) { g.m_280509_(x(left), y(top), x(right), y(bottom), color); }
    /**
     * Lowercases with Locale.ROOT and removes spaces, so "Steve Smith" becomes "stevesmith"; a
     * null name becomes "player".
     */
    private String safeHandle(String name) { return name == null ? "player" : name.toLowerCase(Locale.ROOT).replace(" ", ""); }
    /**
     * Elapsed time is floored to whole units, and future timestamps clamp to "now". 90 minutes
     * gives "1h" and 50 hours gives "2d".
     */
    private String relativeTime(long createdAt) { long seconds = Math.max(0, (System.currentTimeMillis() - createdAt) / 1000); if (seconds < 60) return PhoneSettingsStore.text("şimdi", "now"); long minutes = seconds / 60; if (minutes < 60) return minutes + PhoneSettingsStore.text("dk", "m"); long hours = minutes / 60; if (hours < 24) return hours + PhoneSettingsStore.text("sa", "h"); return hours / 24 + PhoneSettingsStore.text("g", "d"); }
    /**
     * Grid rows are ceil(n/3), each 90 units tall, against a 244-unit view. Ten posts give 4 rows
     * and 360-244 = 116 units of scroll.
     */
    private int maxProfileScroll() { String self = PhoneClientData.selfUuid(); List<PhoneBlockGramStore.PostEntry> list = profileSavedTab ? PhoneBlockGramStore.savedPosts() : PhoneBlockGramStore.byAuthor(self); int rows = (list.size() + 2) / 3; return Math.max(0, rows * 90 - 244); }
    /**
     * The following feed keeps only posts whose author's follow state in PhoneBlockGramStore is
     * ACCEPTED; pending follows are left out.
     */
    private List<PhoneBlockGramStore.PostEntry> homeFeedPosts() {
        List<PhoneBlockGramStore.PostEntry> posts = PhoneBlockGramStore.feedPosts();
        if (homeFeed == HomeFeed.FOR_YOU) {
            return posts;
        }
        String self = PhoneClientData.selfUuid();
        return posts.stream()
                .filter(post -> "ACCEPTED".equals(PhoneBlockGramStore.followState(self, post.authorUuid())))
                .toList();
    }

    /**
     * The view is 540-161 = 379 units tall. Two posts give 800-379 = 421 units of scroll, and one
     * post still gives 21.
     */
    private int maxHomeScroll() {
        return Math.max(0, homeFeedPosts().size() * 400 - (540 - HOME_LIST_TOP));
    }
    /**
     * Each section uses its own row height against a 370-unit view. The people count applies the
     * same skip rule as drawing, so blank ids and the player's own id add no height.
     */
    private int maxExploreScroll() {
        String self = PhoneClientData.selfUuid();
        if (exploreSection == ExploreSection.INCOMING) return Math.max(0, PhoneSocialClientData.incomingFollowRequests("BLOCKGRAM", self).size() * 86 - 370);
        if (exploreSection == ExploreSection.OUTGOING) return Math.max(0, PhoneSocialClientData.outgoingFollowRequests("BLOCKGRAM", self).size() * 72 - 370);
        int profileCount = 0;
        for (PhoneSocialStateData.ProfileEntry profile : PhoneSocialClientData.profilesMatching(searchQuery.toString())) {
            if (profile.playerUuid != null && !profile.playerUuid.isBlank() && !profile.playerUuid.equals(self)) profileCount++;
        }
        return Math.max(0, profileCount * 58 - 370);
    }
    /**
     * DMs allow rows·64 minus 426 units of scroll. Alerts use 84 per request plus 59 per
     * notification minus 428, so 3 requests and 4 notifications give 488-428 = 60.
     */
    private int maxDmScroll() { return Math.max(0, PhoneClientData.sortedGramContacts().size() * 64 - 426); }
    private int maxAlertScroll() { String self = PhoneClientData.selfUuid(); int h = PhoneSocialClientData.incomingFollowRequests("BLOCKGRAM", self).size() * 84 + PhoneSocialClientData.notifications("BLOCKGRAM", self).size() * 59; return Math.max(0, h - 428); }



    /**
     * Dispatches to the tab's own limit. Drawing, the wheel handler, the scroll bar grab test and
     * setScrollFromMouse all use it, so every scroll path shares one range.
     */
    private int currentMaxScroll() {
        return switch (tab) {
            case HOME -> maxHomeScroll();
            case EXPLORE -> maxExploreScroll();
            case DMS -> maxDmScroll();
            case ALERTS -> maxAlertScroll();
            case PROFILE -> maxProfileScroll();
        };
    }

    /**
     * These bounds match the clip regions each tab's drawing code uses and define the scroll bar
     * track and its grab zone.
     */
    private int scrollViewportTop() {
        return switch (tab) {
            case HOME -> 151;
            case EXPLORE -> 164;
            case DMS -> 100;
            case ALERTS -> 99;
            case PROFILE -> 291;
        };
    }

    private int scrollViewportBottom() {
        return (tab == Tab.DMS || tab == Tab.ALERTS) ? 536 : 540;
    }

    /**
     * Not drawn under any modal layer. With nothing to scroll, the cached thumb becomes the whole
     * track so no press can start a drag.
     */
    private void drawScrollBar(GuiGraphics g) {
        if (editor != Editor.NONE || storyViewer != null || !fullscreenImagePath.isBlank()) return;
        int max = currentMaxScroll();
        int top = scrollViewportTop();
        int bottom = scrollViewportBottom();
        if (max <= 0) {
            scrollThumbTop = top;
            scrollThumbBottom = bottom;
            return;
        }
        int viewport = Math.max(1, bottom - top);
        int contentHeight = viewport + max;
        // The thumb height is proportional to the visible share, with a minimum of 36. On home
        // with max 421 the view is 389, the content 810 and the thumb round(389·389/810) = 187,
        // leaving a travel of 202.
        int thumbHeight = Math.max(36, Math.round(viewport * ((float) viewport / (float) contentHeight)));
        int travel = Math.max(1, viewport - thumbHeight);
        scroll = Math.max(0, Math.min(max, scroll));
        // Continuing that example, scroll 210 gives 210/421 ≈ 0.499 of 202, which rounds to 101,
        // so the thumb top is 151+101 = 252.
        int thumbTop = top + Math.round(travel * ((float) scroll / (float) max));
        scrollThumbTop = thumbTop;
        scrollThumbBottom = thumbTop + thumbHeight;
        drawRoundedRect(g, x(282), y(top), x(287), y(bottom), size(2), 808203328);
        drawRoundedRect(g, x(281), y(thumbTop), x(288), y(thumbTop + thumbHeight), size(3), -794645577);
    }

    /**
     * Converts the screen y to design units using phone() y and scale, with the scale held at
     * 0.001 or more. It then maps the thumb's wanted top within the travel back to a scroll value.
     */
    private void setScrollFromMouse(double mouseY, boolean keepGrabOffset) {
        int max = currentMaxScroll();
        if (max <= 0) {
            scroll = 0;
            return;
        }
        int top = scrollViewportTop();
        int bottom = scrollViewportBottom();
        int thumbHeight = Math.max(1, scrollThumbBottom - scrollThumbTop);
        int travel = Math.max(1, (bottom - top) - thumbHeight);
        double designMouseY = (mouseY - phone().y()) / Math.max(0.001F, phone().scale());
        // With keepGrabOffset the thumb stays under the point where it was grabbed; otherwise it
        // is centred on the pointer. The result is clamped to 0..1 of the travel before scaling to
        // max.
        double desiredTop = keepGrabOffset ? (designMouseY - scrollBarGrabOffset) : (designMouseY - thumbHeight / 2.0D);
        double progress = Math.max(0.0D, Math.min(1.0D, (desiredTop - top) / (double) travel));
        scroll = Math.max(0, Math.min(max, (int) Math.round(progress * max)));
    }

    /**
     * Consumes the camera hand-off. A fresh screen reopens the same editor, gets the saved caption
     * back for posts only and preselects the gallery's latest photo, then replaces the current
     * screen. It returns false when nothing is pending.
     */
    public static boolean finishPendingCameraCapture(Minecraft minecraft) {
        if (minecraft == null || pendingCameraEditor == Editor.NONE) return false;
        Editor target = pendingCameraEditor;
        String savedDraft = pendingCameraDraft;
        pendingCameraEditor = Editor.NONE;
        pendingCameraDraft = "";
        ZPhoneBlockGramScreen screen = new ZPhoneBlockGramScreen();
        screen.openEditor(target);
        if (target == Editor.POST && !savedDraft.isBlank()) screen.draft.append(savedDraft);
        Path latest = PhoneGalleryStore.latestPhoto(minecraft);
        if (latest != null) screen.selectedPhoto = latest;
        PhoneNavigationState.replaceCurrent(minecraft, screen);
        return true;
    }
    /**
     * Same hand-off as finishPendingCameraCapture, but no photo is preselected, so the reopened
     * editor starts with none selected.
     */
    public static boolean cancelPendingCameraCapture(Minecraft minecraft) {
        if (minecraft == null || pendingCameraEditor == Editor.NONE) return false;
        Editor target = pendingCameraEditor;
        String savedDraft = pendingCameraDraft;
        pendingCameraEditor = Editor.NONE;
        pendingCameraDraft = "";
        ZPhoneBlockGramScreen screen = new ZPhoneBlockGramScreen();
        screen.openEditor(target);
        if (target == Editor.POST && !savedDraft.isBlank()) screen.draft.append(savedDraft);
        PhoneNavigationState.replaceCurrent(minecraft, screen);
        return true;
    }

    /**
     * Opening any editor clears the photo and both text buffers. The profile editor then preloads
     * the stored bio, which is why the camera hand-off appends the saved caption after this call.
     */
    private void openEditor(Editor next) { editor = next; textFocused = false; selectedPhoto = null; draft.setLength(0); bioDraft.setLength(0); if (next == Editor.PROFILE) bioDraft.append(PhoneBlockGramStore.profileBio()); }
    /**
     * Leaves draft and bioDraft as they are; the next openEditor clears them.
     */
    private void closeEditor() { editor = Editor.NONE; textFocused = false; selectedPhoto = null; }

    /**
     * Handles mouse presses. Modal layers take every press, and left clicks on the normal view are
     * all consumed by the final return true.
     */
    @Override public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (handleSharedHomeClick(mouseX, mouseY, button)) return true;
        if (!fullscreenImagePath.isBlank()) {
            if (button == 0) fullscreenImagePath = "";
            return true;
        }

        // While a story is open, × closes it and any other left click moves back on the left half
        // of the phone or forward on the right half.
        if (storyViewer != null) {
            if (button != 0) return true;
            if (inside(mouseX, mouseY, 236, 68, 276, 108)) { closeStoryViewer(); return true; }
            if (mouseX < x(150)) moveStory(-1); else moveStory(1);
            return true;
        }

        if (editor != Editor.NONE) {
            if (button != 0) return true;
            return handleEditorClick(mouseX, mouseY);
        }
        // Non-left buttons fall through as unhandled only on the normal view; the modal layers
        // above consume them.
        if (button != 0) return false;
        if (handleDynamicIslandClick(mouseX, mouseY)) return true;
        // The grab zone is x 278..292 along the track, extended 5 units past each end. A press on
        // the thumb keeps its grab offset, and a press elsewhere on the track centres the thumb on
        // the pointer.
        if (currentMaxScroll() > 0 && inside(mouseX, mouseY, 278, scrollViewportTop() - 5, 292, scrollViewportBottom() + 5)) {
            scrollBarDragging = true;
            double designMouseY = (mouseY - phone().y()) / Math.max(0.001F, phone().scale());
            if (designMouseY >= scrollThumbTop && designMouseY <= scrollThumbBottom) {
                scrollBarGrabOffset = designMouseY - scrollThumbTop;
                setScrollFromMouse(mouseY, true);
            } else {
                scrollBarGrabOffset = (scrollThumbBottom - scrollThumbTop) / 2.0D;
                setScrollFromMouse(mouseY, false);
            }
            return true;
        }

        // Bottom bar zones from left to right for the five tabs. switchTab returns true, so these
        // return directly.
        if (inside(mouseX, mouseY, 15, 538, 65, 582)) return switchTab(Tab.HOME);
        if (inside(mouseX, mouseY, 66, 538, 122, 582)) return switchTab(Tab.EXPLORE);
        if (inside(mouseX, mouseY, 124, 538, 178, 582)) return switchTab(Tab.DMS);
        if (inside(mouseX, mouseY, 180, 538, 235, 582)) return switchTab(Tab.ALERTS);
        if (inside(mouseX, mouseY, 236, 538, 285, 582)) return switchTab(Tab.PROFILE);

        // The header heart and the "+" are tested on every tab, before the home feed labels that
        // sit between them.
        if (inside(mouseX, mouseY, 245, 48, 288, 87)) { switchTab(Tab.ALERTS); return true; }
        if (inside(mouseX, mouseY, 12, 48, 56, 87)) { openEditor(Editor.POST); return true; }

        if (tab == Tab.HOME) {
            if (inside(mouseX, mouseY, 57, 48, 150, 87)) return switchHomeFeed(HomeFeed.FOR_YOU);
            if (inside(mouseX, mouseY, 150, 48, 244, 87)) return switchHomeFeed(HomeFeed.FOLLOWING);
            // The small "+" badge is tested before the larger own bubble box that contains it, so
            // it always opens the story editor. The bubble opens the player's latest own story, or
            // the editor when there is none.
            if (inside(mouseX, mouseY, 51, 119, 68, 143)) { openEditor(Editor.STORY); return true; }
            if (inside(mouseX, mouseY, 20, 91, 66, 148)) {
                List<PhoneBlockGramStore.StoryEntry> own = PhoneBlockGramStore.storiesByAuthor(PhoneClientData.selfUuid());
                if (own.isEmpty()) openEditor(Editor.STORY); else openStory(own.get(own.size() - 1));
                return true;
            }
            // Rebuilds the same filtered list and slot centers as drawStories, so a tap opens the
            // story drawn under it.
            List<PhoneBlockGramStore.StoryEntry> stories = PhoneBlockGramStore.stories().stream().filter(story -> !story.authorUuid().equals(PhoneClientData.selfUuid())).toList();
            for (int i = storyOffset, visible = 0; i < stories.size() && visible < 4; visible++, i++) {
                PhoneBlockGramStore.StoryEntry story = stories.get(i);
                int center = 93 + visible * 51;
                if (inside(mouseX, mouseY, center - 22, 91, center + 22, 148)) { openStory(story); return true; }
            }
            int top = HOME_LIST_TOP - scroll;
            for (PhoneBlockGramStore.PostEntry post : homeFeedPosts()) {
                // Post hit tests are skipped when the press is outside the list band, so a card
                // scrolled under the header or stories row cannot be hit there.
                if (!inside(mouseX, mouseY, 12, 151, 288, 540)) break;
                // Tapping a post's author row opens that author's profile. On the player's own
                // posts it still consumes the click without opening anything.
                if (inside(mouseX, mouseY, 18, top + 4, 184, top + 40)) {
                    if (!post.authorUuid().equals(PhoneClientData.selfUuid())) {
                        f_96541_.m_91152_(new ZPhoneLumiProfileScreen(post.authorUuid()));
                    }
                    return true;
                }
                if (inside(mouseX, mouseY, 18, top + HOME_ACTION_TOP, 55, top + HOME_ACTION_BOTTOM)) { PhoneBlockGramStore.toggleLike(post.id(), PhoneClientData.selfUuid(), PhoneClientData.selfName()); return true; }
                if (inside(mouseX, mouseY, 18, top + HOME_IMAGE_TOP, 282, top + HOME_IMAGE_BOTTOM)) {
                    long now = System.currentTimeMillis();
                    // A second tap on the same post image within 360 ms likes the post if it is
                    // not liked yet, starts the heart and drops the pending tap. Otherwise a first
                    // tap on an image with a path is held for resolvePendingImageClick.
                    boolean secondTap = post.id().equals(pendingImagePostId) && now - pendingImageClickAt <= 360L;
                    if (secondTap) {
                        if (!post.liked()) PhoneBlockGramStore.toggleLike(post.id(), PhoneClientData.selfUuid(), PhoneClientData.selfName());
                        heartPostId = post.id();
                        heartAnimationStartedAt = now;
                        pendingImagePostId = "";
                        pendingImagePath = "";
                        pendingImageClickAt = 0L;
                    } else if (post.imagePath() != null && !post.imagePath().isBlank()) {
                        pendingImagePostId = post.id();
                        pendingImagePath = post.imagePath();
                        pendingImageClickAt = now;
                    }
                    return true;
                }
                // The comment, share and save zones split the action row at x 55, 94, 137 and
                // 244..282. Both comment and share open the post screen, and share passes an extra
                // true.
                if (inside(mouseX, mouseY, 55, top + HOME_ACTION_TOP, 94, top + HOME_ACTION_BOTTOM)) { f_96541_.m_91152_(new ZPhoneBlockGramPostScreen(post.id())); return true; }
                if (inside(mouseX, mouseY, 94, top + HOME_ACTION_TOP, 137, top + HOME_ACTION_BOTTOM)) { f_96541_.m_91152_(new ZPhoneBlockGramPostScreen(post.id(), true)); return true; }
                if (inside(mouseX, mouseY, 244, top + HOME_ACTION_TOP, 282, top + HOME_ACTION_BOTTOM)) { PhoneBlockGramStore.toggleSaved(post.id()); return true; }
                top += HOME_POST_HEIGHT;
            }
        } else if (tab == Tab.EXPLORE) {
            // Tapping the search box returns to the people section with search focused. Picking a
            // request list unfocuses search, and each choice resets scroll.
            if (inside(mouseX, mouseY, 20, 94, 280, 125)) { exploreSection = ExploreSection.PEOPLE; searchFocused = true; scroll = 0; return true; }
            if (inside(mouseX, mouseY, 18, 128, 140, 158)) { exploreSection = ExploreSection.INCOMING; searchFocused = false; scroll = 0; return true; }
            if (inside(mouseX, mouseY, 146, 128, 282, 158)) { exploreSection = ExploreSection.OUTGOING; searchFocused = false; scroll = 0; return true; }
            String self = PhoneClientData.selfUuid();
            int top = 170 - scroll;
            if (exploreSection == ExploreSection.INCOMING) {
                for (PhoneSocialStateData.FollowEntry request : PhoneSocialClientData.incomingFollowRequests("BLOCKGRAM", self)) {
                    if (!inside(mouseX, mouseY, 14, 164, 286, 540)) break;
                    if (inside(mouseX, mouseY, 18, top, 176, top + 45)) { f_96541_.m_91152_(new ZPhoneLumiProfileScreen(request.fromUuid)); return true; }
                    if (inside(mouseX, mouseY, 58, top + 48, 116, top + 71)) { PhoneSocialClientData.acceptFollowRequest("BLOCKGRAM", request.id); return true; }
                    if (inside(mouseX, mouseY, 121, top + 48, 204, top + 71)) { PhoneSocialClientData.acceptAndFollowBack("BLOCKGRAM", request.id); return true; }
                    if (inside(mouseX, mouseY, 209, top + 48, 270, top + 71)) { PhoneSocialClientData.declineFollowRequest("BLOCKGRAM", request.id); return true; }
                    top += 86;
                }
            } else if (exploreSection == ExploreSection.OUTGOING) {
                for (PhoneSocialStateData.FollowEntry request : PhoneSocialClientData.outgoingFollowRequests("BLOCKGRAM", self)) {
                    if (!inside(mouseX, mouseY, 14, 164, 286, 540)) break;
                    if (inside(mouseX, mouseY, 18, top, 198, top + 64)) { f_96541_.m_91152_(new ZPhoneLumiProfileScreen(request.toUuid)); return true; }
                    if (inside(mouseX, mouseY, 202, top + 10, 278, top + 54)) { PhoneSocialClientData.removeFollow("BLOCKGRAM", request.toUuid); return true; }
                    top += 72;
                }
            } else {
                String query = searchQuery.toString();
                for (PhoneSocialStateData.ProfileEntry profile : PhoneSocialClientData.profilesMatching(query)) {
                    if (!inside(mouseX, mouseY, 14, 164, 286, 540)) break;
                    // The skip comes before top advances, so skipped entries take no row, matching
                    // drawExplore.
                    if (profile.playerUuid == null || profile.playerUuid.isBlank() || profile.playerUuid.equals(self)) continue;
                    if (inside(mouseX, mouseY, 18, top, 195, top + 54)) { f_96541_.m_91152_(new ZPhoneLumiProfileScreen(profile.playerUuid)); return true; }
                    if (inside(mouseX, mouseY, 198, top + 5, 278, top + 48)) {
                        String state = PhoneSocialClientData.followState("BLOCKGRAM", self, profile.playerUuid);
                        // NONE, DECLINED and REMOVED send a request, while ACCEPTED and PENDING
                        // remove the follow. Any other state does nothing but still consumes the
                        // click.
                        if ("NONE".equals(state) || "DECLINED".equals(state) || "REMOVED".equals(state)) PhoneSocialClientData.sendFollowRequest("BLOCKGRAM", profile.playerUuid);
                        else if ("ACCEPTED".equals(state) || "PENDING".equals(state)) PhoneSocialClientData.removeFollow("BLOCKGRAM", profile.playerUuid);
                        return true;
                    }
                    top += 58;
                }
            }
        } else if (tab == Tab.DMS) {
            int top = 108 - scroll;
            for (PhoneStateData.PlayerEntry contact : PhoneClientData.sortedGramContacts()) {
                if (!inside(mouseX, mouseY, 15, 100, 285, 536)) break;
                // Opening a thread passes both the contact's id and display name to the thread
                // screen.
                if (inside(mouseX, mouseY, 18, top, 282, top + 56)) { f_96541_.m_91152_(new ZPhoneBlockGramThreadScreen(contact.uuid, contact.name)); return true; }
                top += 64;
            }
        } else if (tab == Tab.ALERTS) {
            String self = PhoneClientData.selfUuid();
            int top = 106 - scroll;
            for (PhoneSocialStateData.FollowEntry request : PhoneSocialClientData.incomingFollowRequests("BLOCKGRAM", self)) {
                if (!inside(mouseX, mouseY, 15, 99, 285, 536)) break;
                if (inside(mouseX, mouseY, 65, top + 44, 122, top + 66)) { PhoneSocialClientData.acceptFollowRequest("BLOCKGRAM", request.id); return true; }
                if (inside(mouseX, mouseY, 127, top + 44, 205, top + 66)) { PhoneSocialClientData.acceptAndFollowBack("BLOCKGRAM", request.id); return true; }
                if (inside(mouseX, mouseY, 210, top + 44, 268, top + 66)) { PhoneSocialClientData.declineFollowRequest("BLOCKGRAM", request.id); return true; }
                top += 84;
            }
            for (PhoneSocialStateData.NotificationEntry notification : PhoneSocialClientData.notifications("BLOCKGRAM", self)) {
                if (!inside(mouseX, mouseY, 15, 99, 285, 536)) break;
                // Tapping a notification marks all notifications read. It opens the post if its id
                // is still found, otherwise the actor's profile when that is another player.
                if (inside(mouseX, mouseY, 18, top, 282, top + 52)) {
                    PhoneSocialClientData.markNotificationsRead("BLOCKGRAM");
                    if (notification.postId != null && !notification.postId.isBlank() && PhoneBlockGramStore.findPost(notification.postId) != null) { f_96541_.m_91152_(new ZPhoneBlockGramPostScreen(notification.postId)); }
                    else if (notification.actorUuid != null && !notification.actorUuid.isBlank() && !notification.actorUuid.equals(self)) { f_96541_.m_91152_(new ZPhoneLumiProfileScreen(notification.actorUuid)); }
                    return true;
                }
                top += 59;
            }
            // Any alerts-tab click that hits no row also marks notifications read.
            PhoneSocialClientData.markNotificationsRead("BLOCKGRAM");
        } else if (tab == Tab.PROFILE) {
            String self = PhoneClientData.selfUuid();
            if (inside(mouseX, mouseY, 21, 216, 278, 254)) { openEditor(Editor.PROFILE); return true; }
            // The stats boxes open the people screen for the player, with true for the followers
            // box and false for the following box.
            if (inside(mouseX, mouseY, 136, 135, 199, 174)) { f_96541_.m_91152_(new ZPhoneLumiPeopleScreen(self, true)); return true; }
            if (inside(mouseX, mouseY, 204, 135, 278, 174)) { f_96541_.m_91152_(new ZPhoneLumiPeopleScreen(self, false)); return true; }
            if (inside(mouseX, mouseY, 25, 255, 139, 289)) { profileSavedTab = false; return true; }
            if (inside(mouseX, mouseY, 160, 255, 278, 289)) { profileSavedTab = true; return true; }
            // Walks the same 88+2 grid as drawProfile; presses outside the clipped 291..540 band
            // are ignored.
            List<PhoneBlockGramStore.PostEntry> list = profileSavedTab ? PhoneBlockGramStore.savedPosts() : PhoneBlockGramStore.byAuthor(self);
            int cell = 88; int gap = 2; int startX = 16; int startY = 296 - scroll;
            for (int i = 0; i < list.size(); i++) {
                if (!inside(mouseX, mouseY, 16, 291, 284, 540)) break;
                int col = i % 3, row = i / 3;
                int left = startX + col * (cell + gap), top = startY + row * (cell + gap);
                if (inside(mouseX, mouseY, left, top, left + cell, top + cell)) { f_96541_.m_91152_(new ZPhoneBlockGramPostScreen(list.get(i).id())); return true; }
            }
        }
        // Checked last so that tab controls take priority; the home indicator tap leaves the app
        // for the phone home screen.
        if (isHomeIndicatorTap(mouseX, mouseY)) { ZPhoneClient.openHomeScreen(); return true; }
        return true;
    }

    /**
     * Resets scroll on every switch. Search focus survives only when the target is the search tab,
     * and opening the activity tab marks notifications read.
     */
    private boolean switchTab(Tab next) { tab = next; scroll = 0; searchFocused = next == Tab.EXPLORE && searchFocused; if (next == Tab.ALERTS) PhoneSocialClientData.markNotificationsRead("BLOCKGRAM"); return true; }
    /**
     * A repeat or null choice does nothing. A real switch resets scroll and drops any waiting
     * image tap, so it cannot open fullscreen from the other feed.
     */
    private boolean switchHomeFeed(HomeFeed next) { if (next == null || homeFeed == next) return true; homeFeed = next; scroll = 0; pendingImagePostId = ""; pendingImagePath = ""; pendingImageClickAt = 0L; return true; }
    /**
     * Editor hit boxes reuse the anchors from drawPostEditor and drawProfileEditor: 199 for posts
     * and stories, 176 for the profile editor. The photo grid, text box and buttons are tested in
     * that order.
     */
    private boolean handleEditorClick(double mouseX, double mouseY) {
        int top = editor == Editor.PROFILE ? 176 : 199;
        int photoTop = editor == Editor.PROFILE ? top + 92 : top + 62;
        if (editor == Editor.POST || editor == Editor.STORY) {
            if (inside(mouseX, mouseY, 176, top + 22, 269, top + 56)) {
                // The editor type and caption go into the static fields before the camera screen
                // replaces this one. The camera hand-off methods then rebuild the editor on a new
                // instance.
                pendingCameraEditor = editor; pendingCameraDraft = draft.toString(); textFocused = false; f_96541_.m_91152_(new ZPhoneCameraScreen()); return true;
            }
        }
        List<Path> photos = PhoneGalleryStore.photos(f_96541_);
        for (int i = 0; i < Math.min(6, photos.size()); i++) {
            int col = i % 3, row = i / 3; int left = 33 + col * 78, py = photoTop + row * 72;
            if (inside(mouseX, mouseY, left - 2, py - 2, left + 62, py + 62)) { selectedPhoto = photos.get(i); return true; }
        }
        if (editor == Editor.POST && inside(mouseX, mouseY, 31, top + 205, 269, top + 251)) { textFocused = true; return true; }
        if (editor == Editor.PROFILE && inside(mouseX, mouseY, 31, top + 245, 269, top + 303)) { textFocused = true; return true; }
        // The primary button's top is 469 for posts, 417 for stories and 495 for the profile,
        // matching the drawn layout.
        int buttonTop = editor == Editor.POST ? top + 270 : editor == Editor.STORY ? top + 218 : top + 319;
        if (inside(mouseX, mouseY, 31, buttonTop, 269, buttonTop + 38)) {
            // When publishBlockGram returns false the post editor stays open with its draft. The
            // story and profile paths close the editor after sending, and a press with no photo in
            // the post or story editor just closes it.
            if (editor == Editor.POST && selectedPhoto != null) {
                if (!PhoneSocialClientData.publishBlockGram(draft.toString().trim(), selectedPhoto)) return true;
            } else if (editor == Editor.STORY && selectedPhoto != null) {
                PhoneSocialClientData.publishBlockGramStory(selectedPhoto);
            } else if (editor == Editor.PROFILE) {
                String path = selectedPhoto == null ? PhoneBlockGramStore.profilePhotoPath() : selectedPhoto.toAbsolutePath().normalize().toString();
                PhoneSocialClientData.updateBlockGramProfile(bioDraft.toString().trim(), path);
            }
            closeEditor(); return true;
        }
        // The cancel text's hit box is 140 units wide and sits 43..78 below the primary button's
        // top.
        if (inside(mouseX, mouseY, 80, buttonTop + 43, 220, buttonTop + 78)) { closeEditor(); return true; }
        // Any other press in the editor removes text focus and is consumed.
        textFocused = false; return true;
    }

    /**
     * Dragging only moves the scroll bar, with the grab offset kept. Under a modal layer the drag
     * flag is cleared so a drag cannot carry over when the layer closes.
     */
    @Override public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (editor != Editor.NONE || storyViewer != null || !fullscreenImagePath.isBlank()) {
            scrollBarDragging = false;
            return true;
        }
        if (scrollBarDragging && button == 0) {
            setScrollFromMouse(mouseY, true);
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * Releasing ends a scroll bar drag, and modal layers consume the release.
     */
    @Override public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (editor != Editor.NONE || storyViewer != null || !fullscreenImagePath.isBlank()) {
            scrollBarDragging = false;
            return true;
        }
        if (scrollBarDragging) {
            scrollBarDragging = false;
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    /**
     * Over the stories row on home, a wheel step moves storyOffset by one within 0..count-4; 7
     * other stories allow offsets 0 to 3. Elsewhere each step scrolls 64 units within the current
     * tab's range.
     */
    @Override public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (editor != Editor.NONE || storyViewer != null || !fullscreenImagePath.isBlank()) return true;
        if (delta == 0) return true;
        if (tab == Tab.HOME && inside(mouseX, mouseY, 18, 90, 286, 151)) {
            int storyCount = (int) PhoneBlockGramStore.stories().stream().filter(story -> !story.authorUuid().equals(PhoneClientData.selfUuid())).count();
            int maxStoryOffset = Math.max(0, storyCount - 4);
            if (delta < 0) storyOffset = Math.min(maxStoryOffset, storyOffset + 1);
            else storyOffset = Math.max(0, storyOffset - 1);
            return true;
        }
        int max = currentMaxScroll();
        if (delta < 0) scroll = Math.min(max, scroll + 64);
        else scroll = Math.max(0, scroll - 64);
        return true;
    }
    /**
     * Typed characters go to the focused editor buffer, up to 160 for the bio and 300 for the
     * caption. In the search box they are capped at 40, and each change resets the list scroll.
     */
    @Override public boolean m_5534_(char codePoint, int modifiers) {
        if (!fullscreenImagePath.isBlank() || storyViewer != null) return true;
        if (editor != Editor.NONE) {
            if (textFocused && SharedConstants.m_136188_(codePoint)) { String typed = Character.toString(codePoint); StringBuilder target = editor == Editor.PROFILE ? bioDraft : draft; int limit = editor == Editor.PROFILE ? 160 : 300; if (target.length() < limit) target.append(typed, 0, Math.min(typed.length(), limit - target.length())); }
            return true;
        }
        if (searchFocused && tab == Tab.EXPLORE && SharedConstants.m_136188_(codePoint) && searchQuery.length() < 40) { String typed = Character.toString(codePoint); searchQuery.append(typed, 0, Math.min(typed.length(), 40 - searchQuery.length())); scroll = 0; return true; }
        return super.m_5534_(codePoint, modifiers);
    }
    /**
     * Escape closes the top layer first: the fullscreen image, then the story viewer, the editor,
     * the focused search box, and finally the screen through backOrHome. Backspace removes the
     * last character of whichever buffer has focus.
     */
    @Override public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!fullscreenImagePath.isBlank()) { if (keyCode == GLFW.GLFW_KEY_ESCAPE) fullscreenImagePath = ""; return true; }
        if (storyViewer != null) { if (keyCode == GLFW.GLFW_KEY_ESCAPE) closeStoryViewer(); return true; }
        if (editor != Editor.NONE) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) { closeEditor(); return true; }
            if (textFocused && keyCode == GLFW.GLFW_KEY_BACKSPACE) { StringBuilder target = editor == Editor.PROFILE ? bioDraft : draft; if (!target.isEmpty()) target.deleteCharAt(target.length() - 1); }
            return true;
        }
        if (searchFocused && tab == Tab.EXPLORE) {
            if (keyCode == GLFW.GLFW_KEY_BACKSPACE) { if (!searchQuery.isEmpty()) searchQuery.deleteCharAt(searchQuery.length() - 1); scroll = 0; return true; }
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) { searchFocused = false; return true; }
        }
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            PhoneNavigationState.backOrHome(f_96541_);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }
}
