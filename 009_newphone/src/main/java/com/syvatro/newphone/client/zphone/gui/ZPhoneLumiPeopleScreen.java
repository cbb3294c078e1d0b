/*
 * Shows a scrollable list of the people who follow a given profile, or whom it follows, on the
 * BLOCKGRAM social network, with a follow button on every row except the viewer's own. Drawing and
 * clicking each walk the same list from people() with the same 61-unit row stride, starting at 92
 * minus the scroll offset, so click areas line up with the drawn rows. The scroll field is changed
 * only by the wheel handler, which clamps it, and the other two handlers read it. Clicking a row
 * opens that player's profile, and Escape or the back button go back through the navigation state.
 */
package com.syvatro.newphone.client.zphone.gui;

import com.syvatro.newphone.client.data.PhoneClientData;
import com.syvatro.newphone.client.data.PhoneSocialClientData;
import com.syvatro.newphone.client.gui.PhoneModernText;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.zphone.PhoneNavigationState;
import com.syvatro.newphone.network.PhoneSocialStateData;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class ZPhoneLumiPeopleScreen extends AbstractZPhoneScreen {
    private final String profileUuid;
    /**
     * Set once in the constructor; it picks both the title strings and whether people() asks for
     * followers or for followed accounts.
     */
    private final boolean followersMode;
    /**
     * Vertical offset in layout units, kept between 0 and the row total minus 465 by the wheel
     * handler.
     */
    private int scroll;

    public ZPhoneLumiPeopleScreen(String profileUuid, boolean followersMode) {
        super(Component.m_237113_(followersMode
                ? PhoneSettingsStore.text("Takipçiler", "Followers")
                : PhoneSettingsStore.text("Takip edilenler", "Following")));
        // A null UUID becomes an empty string so the later lookups are never given null.
        this.profileUuid = profileUuid == null ? "" : profileUuid;
        this.followersMode = followersMode;
        // Asks for fresh social data when the screen opens; each frame calls people() again, so
        // the rows follow whatever data the client holds.
        PhoneSocialClientData.requestSync();
    }

    private List<PhoneSocialStateData.ProfileEntry> people() {
        return this.followersMode
                ? PhoneSocialClientData.followers("BLOCKGRAM", this.profileUuid)
                : PhoneSocialClientData.following("BLOCKGRAM", this.profileUuid);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        drawFrame(g);
        drawWallpaper(g);
        drawRoundedRect(g, x(3), y(40), x(297), y(606), size(22), 0xFF050608);
        drawStatusBar(g);
        drawBackButton(g);
        PhoneModernText.drawCenteredColoredFitted(g, this.followersMode
                ? PhoneSettingsStore.text("Takipçiler", "Followers")
                : PhoneSettingsStore.text("Takip edilenler", "Following"), x(150), y(58), size(13), size(210), 0xFFFFFFFF);
        g.m_280509_(x(17), y(86), x(283), y(87), 0x28FFFFFF);

        List<PhoneSocialStateData.ProfileEntry> list = people();
        // Rows sit 61 units apart: 57 units of row plus a divider and spacing. With scroll 0 the
        // third row starts at 92 + 2 * 61 = 214.
        int top = 92 - scroll;
        g.m_280588_(x(16), y(88), x(284), y(562));
        for (PhoneSocialStateData.ProfileEntry profile : list) {
            // Rows wholly above 88 or below 562 are skipped, but top still advances so the rows
            // after them keep their positions.
            if (top + 58 < 88 || top > 562) {
                top += 61;
                continue;
            }
            if (inside(mouseX, mouseY, 18, top, 282, top + 57)) {
                g.m_280509_(x(18), y(top), x(282), y(top + 57), 0xFF121317);
            }
            g.m_280509_(x(33), y(top + 57), x(282), y(top + 58), 0x24FFFFFF);
            ZPhoneSocialRenderUtil.drawAvatar(g, this.f_96541_,
                    profile.playerUuid, PhoneSocialClientData.blockGramPhoto(profile.playerUuid),
                    x(24), y(top + 7), size(38));
            PhoneModernText.drawColoredFitted(g, profile.playerName, x(72), y(top + 9), size(9), size(125), 0xFFFFFFFF);
            PhoneModernText.drawColored(g, "@" + profile.playerName.toLowerCase(Locale.ROOT).replace(" ", ""),
                    x(72), y(top + 26), size(6), 0xFF7F8996);
            // The viewer's own entry gets no button; any state other than ACCEPTED, including
            // PENDING, shows the blue Follow label here.
            if (!profile.playerUuid.equals(PhoneClientData.selfUuid())) {
                String state = PhoneSocialClientData.followState("BLOCKGRAM",
                        PhoneClientData.selfUuid(), profile.playerUuid);
                drawRoundedRect(g, x(205), y(top + 13), x(274), y(top + 41), size(7),
                        "ACCEPTED".equals(state) ? 0xFF242529 : 0xFF168AFF);
                PhoneModernText.drawCenteredColoredFitted(g,
                        "ACCEPTED".equals(state)
                                ? PhoneSettingsStore.text("Takip ediliyor", "Following")
                                : PhoneSettingsStore.text("Takip et", "Follow"),
                        x(239), y(top + 21), size(6), size(59), 0xFFFFFFFF);
            }
            top += 61;
        }
        if (list.isEmpty()) {
            PhoneModernText.drawCenteredColoredFitted(g, this.followersMode
                    ? PhoneSettingsStore.text("Henüz takipçi yok", "No followers yet")
                    : PhoneSettingsStore.text("Henüz kimseyi takip etmiyorsun", "Not following anyone yet"),
                    x(150), y(280), size(9), size(238), 0xFF7F8996);
        }
        g.m_280618_();
        drawHomeIndicator(g);
        drawFrame(g);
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
        // Clicks outside the list area are consumed rather than passed on.
        if (!inside(mouseX, mouseY, 16, 88, 284, 562)) return true;
        int top = 92 - scroll;
        for (PhoneSocialStateData.ProfileEntry profile : people()) {
            // The left part of a row opens the profile; the follow button's click box (198 to 280,
            // top+7 to top+48) is a little larger than its drawn box (205 to 274, top+13 to
            // top+41).
            if (inside(mouseX, mouseY, 18, top, 194, top + 55)) {
                this.f_96541_.m_91152_(new ZPhoneLumiProfileScreen(profile.playerUuid));
                return true;
            }
            if (!profile.playerUuid.equals(PhoneClientData.selfUuid())
                    && inside(mouseX, mouseY, 198, top + 7, 280, top + 48)) {
                String state = PhoneSocialClientData.followState("BLOCKGRAM",
                        PhoneClientData.selfUuid(), profile.playerUuid);
                // ACCEPTED unfollows, PENDING is left unchanged, and any other state sends a new
                // follow request.
                if ("ACCEPTED".equals(state)) {
                    PhoneSocialClientData.removeFollow("BLOCKGRAM", profile.playerUuid);
                } else if (!"PENDING".equals(state)) {
                    PhoneSocialClientData.sendFollowRequest("BLOCKGRAM", profile.playerUuid);
                }
                return true;
            }
            top += 61;
        }
        return true;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // The content height is the row count times 61, minus a 465-unit view; 10 people give a
        // max of 610 − 465 = 145, and 7 or fewer give 0. Each wheel notch moves 55 units.
        int max = Math.max(0, people().size() * 61 - 465);
        if (delta < 0.0) scroll = Math.min(max, scroll + 55);
        else if (delta > 0.0) scroll = Math.max(0, scroll - 55);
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
