/*
 * Shows a scrollable list of the accounts following, or followed by, one player on the BLOCKPOST
 * social network, with a follow button on each row. The constructor fills in missing arguments and
 * requests a social sync. Drawing re-reads the list from PhoneSocialClientData every frame, so
 * entries that arrive later appear without rebuilding the screen. The click handler rebuilds the
 * same 68-unit row layout from the shared scroll offset to map a press to opening a profile or
 * toggling a follow. The wheel handler keeps that offset within the list height.
 */
package com.syvatro.newphone.client.zphone.gui;

import com.syvatro.newphone.client.data.PhoneClientData;
import com.syvatro.newphone.client.data.PhoneSocialClientData;
import com.syvatro.newphone.client.gui.PhoneBlockPostUserProfileScreen;
import com.syvatro.newphone.client.gui.PhoneModernText;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.zphone.PhoneNavigationState;
import com.syvatro.newphone.client.zphone.ZPhoneClient;
import com.syvatro.newphone.network.PhoneSocialStateData;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class ZPhoneXPeopleScreen extends AbstractZPhoneScreen {
    public enum Mode { FOLLOWERS, FOLLOWING }

    private final String playerUuid;
    private final String playerName;
    private final Mode mode;
    /**
     * Offset in unscaled layout units, subtracted from the first row position 104 by both drawing
     * and hit testing. The wheel handler keeps it between 0 and the list's maximum.
     */
    private int scroll;

    public ZPhoneXPeopleScreen(String playerUuid, String playerName, Mode mode) {
        super(Component.m_237113_(mode == Mode.FOLLOWERS
                ? PhoneSettingsStore.text("Takipçiler", "Followers")
                : PhoneSettingsStore.text("Takip edilenler", "Following")));
        // Null arguments are replaced, so later code always has a non-null uuid, a display name
        // and a mode; a null mode becomes FOLLOWERS.
        this.playerUuid = playerUuid == null ? "" : playerUuid;
        this.playerName = playerName == null || playerName.isBlank()
                ? PhoneSettingsStore.text("Oyuncu", "Player")
                : playerName;
        this.mode = mode == null ? Mode.FOLLOWERS : mode;
        PhoneSocialClientData.requestSync();
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The frame is drawn again as the last step, so it sits above the black panel and the list
        // content.
        m_280273_(g);
        drawFrame(g);
        drawWallpaper(g);
        drawRoundedRect(g, x(8), y(40), x(292), y(602), size(22), 0xFF000000);
        drawStatusBar(g);

        drawBackButton(g);
        PhoneModernText.drawCenteredColoredFitted(g, mode == Mode.FOLLOWERS
                ? PhoneSettingsStore.text("Takipçiler", "Followers")
                : PhoneSettingsStore.text("Takip edilenler", "Following"),
                x(150), y(56), size(13), size(210), 0xFFFFFFFF);
        // The handle is the name in lowercase with spaces removed, so "Steve Alex" shows as
        // "@stevealex".
        PhoneModernText.drawCenteredColored(g, "@" + safeHandle(playerName), x(150), y(76), size(7), 0xFF7F8B99);

        drawList(g);
        drawHomeIndicator(g);
        drawFrame(g);
    }

    private void drawList(GuiGraphics g) {
        List<PhoneSocialStateData.ProfileEntry> people = mode == Mode.FOLLOWERS
                ? PhoneSocialClientData.followers("BLOCKPOST", playerUuid)
                : PhoneSocialClientData.following("BLOCKPOST", playerUuid);

        // With scroll 55 the first row starts at 49, and 49 + 68 = 117 reaches past 96, so it is
        // drawn and cut at the top edge. The second row then starts at 117.
        int top = 104 - scroll;
        String self = PhoneClientData.selfUuid();

        // Clipping starts here and ends after the loop, so rows that are partly visible are cut at
        // the list edges.
        g.m_280588_(x(15), y(96), x(285), y(564));
        if (people.isEmpty()) {
            PhoneModernText.drawCenteredColoredFitted(g, mode == Mode.FOLLOWERS
                            ? PhoneSettingsStore.text("Henüz takipçi yok", "No followers yet")
                            : PhoneSettingsStore.text("Henüz kimseyi takip etmiyorsun", "Not following anyone yet"),
                    x(150), y(270), size(9), size(238), 0xFF7E8997);
        }

        for (PhoneSocialStateData.ProfileEntry profile : people) {
            // Only draw rows that overlap the visible list area
            if (top + 68 >= 96 && top <= 564) {
                ZPhoneSocialRenderUtil.drawAvatar(g, f_96541_, profile.playerUuid,
                        PhoneSocialClientData.blockPostAvatar(profile.playerUuid), x(24), y(top + 8), size(42));
                PhoneModernText.drawColoredFitted(g, profile.playerName, x(76), y(top + 10), size(10), size(116), 0xFFFFFFFF);
                PhoneModernText.drawColored(g, "@" + safeHandle(profile.playerName), x(76), y(top + 30), size(7), 0xFF7E8997);

                // The viewer's own entry gets no follow button, and the click handler skips the
                // same case.
                if (!profile.playerUuid.equals(self)) {
                    String state = PhoneSocialClientData.followState("BLOCKPOST", self, profile.playerUuid);
                    // ACCEPTED and PENDING each get their own colours. Any other state, including
                    // null, gets a light button with dark text and the "Follow" label.
                    int background = "ACCEPTED".equals(state) ? 0xFF232A32
                            : "PENDING".equals(state) ? 0xFF263C54
                            : 0xFFF0F3F5;
                    int color = "ACCEPTED".equals(state) ? 0xFFFFFFFF
                            : "PENDING".equals(state) ? 0xFFD7E8FF
                            : 0xFF070A0E;
                    drawRoundedRect(g, x(204), y(top + 17), x(274), y(top + 45), size(13), background);
                    PhoneModernText.drawCenteredColoredFitted(g, "ACCEPTED".equals(state)
                            ? PhoneSettingsStore.text("Takip ediliyor", "Following")
                            : "PENDING".equals(state) ? PhoneSettingsStore.text("Bekliyor", "Pending")
                            : PhoneSettingsStore.text("Takip et", "Follow"), x(239), y(top + 25), size(6), size(66), color);
                }

                // The separator sits in the last unit of the 68-unit row.
                g.m_280509_(x(20), y(top + 64), x(280), y(top + 65), 0xFF2F3336);
            }
            // The position advances for every entry, including skipped ones, so rows stay aligned
            // with the click handler's layout.
            top += 68;
        }
        g.m_280618_();
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Shared home handling sees every button. Only the left button goes on to the checks
        // below.
        if (handleSharedHomeClick(mouseX, mouseY, button)) {
            return true;
        }
        if (button != 0) {
            return false;
        }
        if (handleDynamicIslandClick(mouseX, mouseY)) {
            return true;
        }
        if (inside(mouseX, mouseY, 18, 48, 48, 78)) {
            PhoneNavigationState.backOrHome(f_96541_);
            return true;
        }

        // The hit rows are rebuilt from the same start, step and list as drawList. Clicks outside
        // the visible band test no row.
        List<PhoneSocialStateData.ProfileEntry> people = mode == Mode.FOLLOWERS
                ? PhoneSocialClientData.followers("BLOCKPOST", playerUuid)
                : PhoneSocialClientData.following("BLOCKPOST", playerUuid);
        int top = 104 - scroll;
        String self = PhoneClientData.selfUuid();

        for (PhoneSocialStateData.ProfileEntry profile : people) {
            if (!inside(mouseX, mouseY, 15, 96, 285, 564)) {
                break;
            }
            // The row area spans 62 of the 68 units, so a click in the gap between rows hits no
            // row.
            if (inside(mouseX, mouseY, 18, top, 194, top + 62)) {
                f_96541_.m_91152_(new PhoneBlockPostUserProfileScreen(profile.playerUuid));
                return true;
            }
            // The hit box, 198..280 by top+10..top+52, is somewhat larger than the drawn button,
            // 204..274 by top+17..top+45.
            if (!profile.playerUuid.equals(self) && inside(mouseX, mouseY, 198, top + 10, 280, top + 52)) {
                String state = PhoneSocialClientData.followState("BLOCKPOST", self, profile.playerUuid);
                // An accepted or pending follow is removed, which unfollows or withdraws the
                // request. Any other state sends a new request.
                if ("ACCEPTED".equals(state) || "PENDING".equals(state)) {
                    PhoneSocialClientData.removeFollow("BLOCKPOST", profile.playerUuid);
                } else {
                    PhoneSocialClientData.sendFollowRequest("BLOCKPOST", profile.playerUuid);
                }
                return true;
            }
            top += 68;
        }
        // The home indicator is reached only when no row took the click.
        if (isHomeIndicatorTap(mouseX, mouseY)) {
            ZPhoneClient.openHomeScreen();
            return true;
        }
        // Every left click is reported as handled, even one that hits nothing.
        return true;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // A zero delta is consumed without changing the offset.
        if (delta == 0.0D) {
            return true;
        }
        int count = mode == Mode.FOLLOWERS
                ? PhoneSocialClientData.followers("BLOCKPOST", playerUuid).size()
                : PhoneSocialClientData.following("BLOCKPOST", playerUuid).size();
        // With 10 entries the maximum is 680 - 462 = 218. With 6 entries 408 - 462 is negative, so
        // the maximum is 0 and the list does not scroll.
        int max = Math.max(0, count * 68 - 462);
        // A negative delta moves down the list by 55 and a positive one moves up, clamped to
        // 0..max.
        if (delta < 0.0D) {
            scroll = Math.min(max, scroll + 55);
        } else {
            scroll = Math.max(0, scroll - 55);
        }
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Escape
        if (keyCode == 256) {
            // Escape goes back just as the back button does.
            PhoneNavigationState.backOrHome(f_96541_);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    private String safeHandle(String name) {
        // A null name yields "player".
        return name == null ? "player" : name.toLowerCase(Locale.ROOT).replace(" ", "");
    }
}
