/*
 * Shows one player's BlockGram profile: avatar, name with role badge, handle, counts of posts,
 * followers and following, and bio. Other players' profiles also get follow, message and block
 * buttons. Below them is a three-column grid of posts from the local post store: the target's own
 * posts, or the saved posts when viewing your own profile with the Saved tab chosen. Drawing,
 * clicking and scrolling each rebuild that list and use the same grid layout and profileScroll
 * offset, so cell click tests match what was drawn. Clicking the counts opens the people list, a
 * cell opens that post, and Message opens a direct thread.
 */
package com.syvatro.newphone.client.zphone.gui;

import com.syvatro.newphone.client.blockgram.PhoneBlockGramStore;
import com.syvatro.newphone.client.data.PhoneClientData;
import com.syvatro.newphone.client.data.PhoneSocialClientData;
import com.syvatro.newphone.client.gui.PhoneModernText;
import com.syvatro.newphone.client.gui.PhoneRoleBadgeRenderer;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.zphone.PhoneNavigationState;
import com.syvatro.newphone.network.PhoneSocialStateData;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class ZPhoneLumiProfileScreen extends AbstractZPhoneScreen {
    private final String targetUuid;
    /**
     * True when the Saved tab is chosen. Only your own profile can set it, and every list choice
     * also checks self, so it changes nothing elsewhere.
     */
    private boolean savedTab;
    /**
     * Grid scroll offset in layout units; each tab switch resets it to 0 and the wheel handler
     * clamps it.
     */
    private int profileScroll;

    public ZPhoneLumiProfileScreen(String targetUuid) {
        super(Component.m_237113_(PhoneSettingsStore.text("Lumi Profili", "Lumi Profile")));
        // Null becomes an empty string so equals calls and lookups are never given null.
        this.targetUuid = targetUuid == null ? "" : targetUuid;
        PhoneSocialClientData.requestSync();
        // Three requests when the screen opens: social state, the target's profile assets, and
        // general client data.
        PhoneSocialClientData.requestProfileAssets(this.targetUuid);
        PhoneClientData.requestSync();
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        drawFrame(g);
        drawWallpaper(g);

        drawRoundedRect(g, x(8), y(40), x(292), y(602), size(22), 0xFF050608);
        drawStatusBar(g);
        drawBackButton(g);
        PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("Profil", "Profile"),
                x(150), y(58), size(13), 0xFFFFFFFF);
        g.m_280509_(x(17), y(86), x(283), y(87), 0x28FFFFFF);
        drawProfile(g);
        drawHomeIndicator(g);
        drawFrame(g);
    }

    private void drawProfile(GuiGraphics g) {
        PhoneSocialStateData.ProfileEntry profile = PhoneSocialClientData.profile(this.targetUuid);
        // A missing profile and a null or blank name all fall back to the localized word for
        // Player.
        String name = profile == null || profile.playerName == null || profile.playerName.isBlank()
                ? PhoneSettingsStore.text("Oyuncu", "Player") : profile.playerName;
        // On your own profile the photo path comes from the local BlockGram store, not from the
        // synced social data.
        String photo = this.targetUuid.equals(PhoneClientData.selfUuid())
                ? PhoneBlockGramStore.profilePhotoPath()
                : PhoneSocialClientData.blockGramPhoto(this.targetUuid);
        String bio = profile == null ? "" : profile.blockGramBio;

        ZPhoneSocialRenderUtil.drawAvatar(g, this.f_96541_, this.targetUuid, photo, x(20), y(91), size(64));
        PhoneRoleBadgeRenderer.drawNameAndBadge(g, name,
                PhoneSocialClientData.roleBadge(this.targetUuid),
                x(94), y(95), size(13), 0xFFFFFFFF);
        PhoneModernText.drawColored(g, "@" + handle(name), x(94), y(116), size(7), 0xFF858F9C);

        // The post count is the size of the locally stored author list, which is the same list the
        // grid draws on the Posts tab.
        int posts = PhoneBlockGramStore.byAuthor(this.targetUuid).size();
        int followers = PhoneSocialClientData.followerCount("BLOCKGRAM", this.targetUuid);
        int following = PhoneSocialClientData.followingCount("BLOCKGRAM", this.targetUuid);
        stat(g, 106, 146, posts, PhoneSettingsStore.text("gönderi", "posts"));
        stat(g, 173, 146, followers, PhoneSettingsStore.text("takipçi", "followers"));
        stat(g, 241, 146, following, PhoneSettingsStore.text("takip", "following"));

        // A null or blank bio shows a default line; any other bio first goes through
        // localizeNetworkText.
        ZPhoneSocialRenderUtil.drawWrapped(g,
                bio == null || bio.isBlank()
                    ? PhoneSettingsStore.text("Lumi kullanıcısı", "Lumi user")
                    :
                        PhoneSettingsStore.localizeNetworkText(bio),
                x(23), y(184), size(7), 0xFFE5E9EF, 48, 3, size(10));

        boolean self = this.targetUuid.equals(PhoneClientData.selfUuid());
        if (!self) {
            boolean blocked = PhoneSocialClientData.isSocialBlocked(this.targetUuid);
            String state = PhoneSocialClientData.followState("BLOCKGRAM",
                    PhoneClientData.selfUuid(), this.targetUuid);
            // Blocked takes priority over follow state. ACCEPTED and PENDING share the dark color
            // and differ only in their label, and any other state shows the blue Follow button.
            int followColor = blocked ? 0xFF17181C
                    : "ACCEPTED".equals(state) ? 0xFF242529 : "PENDING".equals(state)
                            ? 0xFF242529 : 0xFF168AFF;
            drawRoundedRect(g, x(22), y(224), x(134), y(256), size(7), followColor);
            PhoneModernText.drawCenteredColoredFitted(g,
                    blocked ? PhoneSettingsStore.text("Engellendi", "Blocked")
                    : "ACCEPTED".equals(state) ? PhoneSettingsStore.text("Takip ediliyor", "Following")
                    : "PENDING".equals(state) ? PhoneSettingsStore.text("İstek gönderildi", "Requested")
                    : PhoneSettingsStore.text("Takip et", "Follow"),
                    x(78), y(234), size(6), size(102), blocked ? 0xFF788390 : 0xFFFFFFFF);

            // Messaging needs the user to be unblocked and canMessageBlockGram to be true;
            // otherwise the button shows a greyed DM.
            boolean canMessage = !blocked && PhoneSocialClientData.canMessageBlockGram(this.targetUuid);
            drawRoundedRect(g, x(140), y(224), x(215), y(256), size(7),
                    canMessage ? 0xFF242529 : 0xFF17181C);
            PhoneModernText.drawCenteredColoredFitted(g, canMessage ? PhoneSettingsStore.text("Mesaj", "Message") : "DM",
                    x(177), y(234), size(6), size(65), canMessage ? 0xFFFFFFFF : 0xFF788390);
            drawRoundedRect(g, x(221), y(224), x(278), y(256), size(7), blocked ? 0xFF202A39 : 0xFF35171D);
            PhoneModernText.drawCenteredColoredFitted(g, blocked ? PhoneSettingsStore.text("Engeli kaldır", "Unblock") : PhoneSettingsStore.text("Engelle", "Block"),
                    x(249), y(234), size(5), size(47), blocked ? 0xFFB9D4FF : 0xFFFF8793);
        }

        PhoneModernText.drawCenteredColoredFitted(g, PhoneSettingsStore.text("Gönderiler", "Posts"),
                x(82), y(278), size(7), size(92), savedTab ? 0xFF737D89 : 0xFFFFFFFF);
        // The Saved label is drawn only on your own profile.
        if (self) {
            PhoneModernText.drawCenteredColoredFitted(g, PhoneSettingsStore.text("Kaydedilenler", "Saved"), x(218), y(278), size(7), size(92), savedTab ? 0xFFFFFFFF : 0xFF737D89);
        }
        g.m_280509_(x(16), y(293), x(284), y(294), 0x28FFFFFF);
        // The highlight bar sits under the active tab: 170 to 268 for Saved, 31 to 133 for Posts.
        g.m_280509_(x(savedTab ? 170 : 31), y(293), x(savedTab ? 268 : 133), y(295), 0xFFFFFFFF);

        List<PhoneBlockGramStore.PostEntry> postsList = savedTab && self
                ? PhoneBlockGramStore.savedPosts()
                : PhoneBlockGramStore.byAuthor(this.targetUuid);
        // Cells are 88 wide with a gap of 2, so the stride is 90 in both directions.
        int cell = 88, gap = 2, startX = 16, startY = 304 - profileScroll;
        g.m_280588_(x(14), y(301), x(286), y(579));
        for (int i = 0; i < postsList.size(); i++) {
            // Index 4 gives column 1 and row 1, so left = 16 + 90 = 106 and top = 304 + 90 −
            // profileScroll. The click handler repeats this math, so both places must change
            // together.
            int col = i % 3, row = i / 3, left = startX + col * (cell + gap), top = startY + row * (cell + gap);
            g.m_280509_(x(left), y(top), x(left + cell), y(top + cell), 0xFF111216);
            ZPhoneSocialRenderUtil.drawImage(g, this.f_96541_, postsList.get(i).imagePath(),
                    x(left), y(top), size(cell), size(cell));
        }
        g.m_280618_();
        if (postsList.isEmpty()) {
            PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("Henüz gönderi yok", "No posts yet"),
                    x(150), y(380), size(9), 0xFF7E8895);
        }
    }

    /**
     * Draws the number centred at cx, with its label 15 units below.
     */
    private void stat(GuiGraphics g, int cx, int top, int value, String label) {
        PhoneModernText.drawCenteredColored(g, Integer.toString(value), x(cx), y(top), size(9), 0xFFFFFFFF);
        PhoneModernText.drawCenteredColoredFitted(g, label, x(cx), y(top + 15), size(6), size(60), 0xFF858F9C);
    }

    private String handle(String name) {
        // Lowercases the name and removes spaces; null gives "player", though drawProfile always
        // passes a non-null name.
        return name == null ? "player" : name.toLowerCase(Locale.ROOT).replace(" ", "");
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (handleSharedHomeClick(mouseX, mouseY, button)) return true;
        if (button != 0) return false;
        if (handleDynamicIslandClick(mouseX, mouseY)) return true;
        if (inside(mouseX, mouseY, 18, 48, 48, 78)) {
            PhoneNavigationState.backOrHome(this.f_96541_);
            return true;
        }
        // These click boxes cover the follower count (centred at 173) and the following count
        // (centred at 241); each opens the people list for this profile in followers or following
        // mode.
        if (inside(mouseX, mouseY, 135, 138, 199, 179)) {
            this.f_96541_.m_91152_(new ZPhoneLumiPeopleScreen(this.targetUuid, true));
            return true;
        }
        if (inside(mouseX, mouseY, 201, 138, 280, 179)) {
            this.f_96541_.m_91152_(new ZPhoneLumiPeopleScreen(this.targetUuid, false));
            return true;
        }
        boolean self = this.targetUuid.equals(PhoneClientData.selfUuid());
        if (!self) {
            // The block button switches between blocking and unblocking.
            if (inside(mouseX, mouseY, 221, 220, 280, 260)) {
                if (PhoneSocialClientData.isSocialBlocked(this.targetUuid)) PhoneSocialClientData.unblockSocialUser(this.targetUuid);
                else PhoneSocialClientData.blockSocialUser(this.targetUuid);
                return true;
            }
            if (inside(mouseX, mouseY, 22, 220, 134, 260)) {
                // The follow button does nothing while the profile is blocked.
                if (PhoneSocialClientData.isSocialBlocked(this.targetUuid)) return true;
                String state = PhoneSocialClientData.followState("BLOCKGRAM",
                        PhoneClientData.selfUuid(), this.targetUuid);
                // Unlike the people list, PENDING here also calls removeFollow, which matches its
                // Requested label; any other state sends a follow request.
                if ("ACCEPTED".equals(state) || "PENDING".equals(state))
                    PhoneSocialClientData.removeFollow("BLOCKGRAM", this.targetUuid);
                else PhoneSocialClientData.sendFollowRequest("BLOCKGRAM", this.targetUuid);
                return true;
            }
            if (inside(mouseX, mouseY, 138, 220, 218, 260)) {
                if (!PhoneSocialClientData.isSocialBlocked(this.targetUuid)
                        && PhoneSocialClientData.canMessageBlockGram(this.targetUuid)) {
                    PhoneSocialStateData.ProfileEntry p = PhoneSocialClientData.profile(this.targetUuid);
                    // Falls back to the word Player when no profile is loaded.
                    this.f_96541_.m_91152_(new ZPhoneBlockGramThreadScreen(
                            this.targetUuid,
                            p == null ? PhoneSettingsStore.text("Oyuncu", "Player") : p.playerName));
                }
                return true;
            }
        }
        // The Saved tab click area exists only on your own profile; both tab clicks reset scroll
        // to 0 so the new list starts at its top.
        if (self && inside(mouseX, mouseY, 159, 264, 280, 298)) {
            savedTab = true;
            profileScroll = 0;
            return true;
        }
        if (inside(mouseX, mouseY, 20, 264, 144, 298)) {
            savedTab = false;
            profileScroll = 0;
            return true;
        }
        List<PhoneBlockGramStore.PostEntry> list = savedTab && self
                ? PhoneBlockGramStore.savedPosts() : PhoneBlockGramStore.byAuthor(this.targetUuid);
        int cell = 88, gap = 2, startX = 16, startY = 304 - profileScroll;
        // Clicks outside the grid's clip area stop here, so cells scrolled out of view can't be
        // hit.
        if (!inside(mouseX, mouseY, 14, 301, 286, 579)) return true;
        for (int i = 0; i < list.size(); i++) {
            int col = i % 3, row = i / 3, left = startX + col * (cell + gap), top = startY + row * (cell + gap);
            if (inside(mouseX, mouseY, left, top, left + cell, top + cell)) {
                this.f_96541_.m_91152_(new ZPhoneBlockGramPostScreen(list.get(i).id()));
                return true;
            }
        }
        return true;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // A zero delta is consumed without moving the grid.
        if (delta == 0.0) return true;
        // Scrolling works only with the pointer over the grid; this area is one unit larger on
        // each side than the clip used when drawing.
        if (inside(mouseX, mouseY, 14, 300, 286, 580)) {
            boolean self = this.targetUuid.equals(PhoneClientData.selfUuid());
            List<PhoneBlockGramStore.PostEntry> list = savedTab && self
                    ? PhoneBlockGramStore.savedPosts() : PhoneBlockGramStore.byAuthor(this.targetUuid);
            // Rows round up, so 10 posts give 4 rows, 360 units of content and a max of 360 − 275
            // = 85; each notch moves 64 units.
            int rows = (list.size() + 2) / 3;
            int contentHeight = rows * 90;
            int max = Math.max(0, contentHeight - 275);
            if (delta < 0.0) profileScroll = Math.min(max, profileScroll + 64);
            else profileScroll = Math.max(0, profileScroll - 64);
            return true;
        }
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Key code 256 is Escape in GLFW, and it acts like the back button.
        if (keyCode == 256) {
            PhoneNavigationState.backOrHome(this.f_96541_);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }
}
