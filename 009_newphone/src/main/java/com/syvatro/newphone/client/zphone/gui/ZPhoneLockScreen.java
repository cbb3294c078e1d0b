/*
 * Draws the phone lock screen (clock, date, weather pill, an optional music card, up to three
 * notifications, flashlight and camera buttons, a PIN button and a swipe hint) and turns a swipe,
 * a key press or a tap into a timed unlock. Every frame reads one progress value from
 * unlockProgress, which follows the drag while swiping and elapsed time once unlocking. lockShift
 * and drawUnlockTransition both derive from it, so the content slides up as a dark panel rises.
 * beginUnlock starts the animation, and the m_86600_ override finishes it after 280 ms by opening
 * PIN entry or going home. Click handling repeats the drawing's notice layout so hit areas line up
 * with what is shown.
 */
package com.syvatro.newphone.client.zphone.gui;

import com.syvatro.newphone.client.data.PhoneClientData;
import com.syvatro.newphone.client.data.PhoneSocialClientData;
import com.syvatro.newphone.client.gui.PhoneApp;
import com.syvatro.newphone.client.gui.PhoneModernText;
import com.syvatro.newphone.client.gui.PhoneMusicPlayerState;
import com.syvatro.newphone.client.gui.PhoneNotificationFeed;
import com.syvatro.newphone.client.gui.PhoneTimeDisplay;
import com.syvatro.newphone.client.security.PhoneSecurityStore;
import com.syvatro.newphone.client.settings.PhonePrivacyStore;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.zphone.ZPhoneClient;
import com.syvatro.newphone.client.zphone.ZPhoneTransitionState;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class ZPhoneLockScreen extends AbstractZPhoneScreen {
    /**
     * Sprite sheet of weather icons; the blit in drawWeatherPill treats it as 256x64, so it holds
     * four 64-pixel cells in a row, and WEATHER_CELL is the width and height of each cell.
     */
    private static final ResourceLocation WEATHER_ICONS =
            new ResourceLocation("newphone", "textures/gui/phone/weather_icons.png");
    private static final int WEATHER_CELL = 64;
    /**
     * Length of the unlock animation; both unlockProgress and the completion check in m_86600_
     * measure against it, so changing it keeps the slide and the screen switch in step.
     */
    private static final long UNLOCK_DURATION_MS = 280L;
    /**
     * True only between a drag that started in the lower region and its release; swipeStartY holds
     * that drag's starting screen y, and swipeProgress holds the dragged fraction from 0 to 1.
     */
    private boolean swipeTracking;
    private double swipeStartY;
    private float swipeProgress;
    /**
     * Set only by beginUnlock and cleared by m_86600_ once the duration has passed; while it is
     * set, left clicks and drags are ignored.
     */
    private boolean unlocking;
    private long unlockStartedAt;

    public ZPhoneLockScreen() {
        super(Component.m_237115_("screen.newphone.z_phone.lock.title"));
        PhoneClientData.requestSync();
        PhoneSocialClientData.requestSync();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Later calls paint over earlier ones, so the unlock panel covers the lock content, and
        // the frame is painted once more at the end on top of everything.
        m_280273_(graphics);
        drawFrame(graphics);
        drawWallpaper(graphics);
        drawStatusBar(graphics);
        drawLockContent(graphics);
        drawUnlockTransition(graphics);
        drawHomeIndicator(graphics);
        drawFrame(graphics);
    }

    private void drawLockContent(GuiGraphics g) {
        // With in-game time enabled the label comes from PhoneTimeDisplay; otherwise the real date
        // is formatted as full weekday, day number and full month name in the settings locale.
        LocalDate today = LocalDate.now();
        Locale locale = PhoneSettingsStore.locale();
        String time = PhoneTimeDisplay.time(false);
        String date = PhoneSettingsStore.useMinecraftTime()
                ? PhoneTimeDisplay.dayLabel()
                : today.format(DateTimeFormatter.ofPattern("EEEE, d MMMM", locale));
        // Every vertical position below subtracts this shift, so all lock content slides up
        // together as the unlock progresses.
        int shift = lockShift();
        // Padlock glyph: a translucent backing, a white body, and a shackle cut out by a dark
        // inner rectangle.
        drawRoundedRect(g, x(140), y(50 - shift), x(160), y(69 - shift), size(9), 0x3a000000);
        drawRoundedRect(g, x(145), y(57 - shift), x(155), y(66 - shift), size(4), 0xe8ffffff);
        g.m_280509_(x(148), y(53 - shift), x(153), y(60 - shift), 0xe8ffffff);
        g.m_280509_(x(150), y(55 - shift), x(155), y(60 - shift), 0xff17334f);

        PhoneModernText.drawCenteredLight(g, time, x(150), y(76 - shift), size(48));
        PhoneModernText.drawCenteredColored(g, date, x(150), y(137 - shift), size(9), 0xfff2f5f9);

        drawWeatherPill(g, 153 - shift);

        boolean playingMusic = PhoneMusicPlayerState.isPlaying();
        if (playingMusic) {
            drawMusicActivity(g, 211 - shift);
        }

        // The music card occupies 211 to 269, so notices start lower (278 rather than 214) while
        // music plays; the click handler repeats this rule.
        int noticeTop = playingMusic ? 278 : 214;
        List<Notice> notices = notices();
        if (notices.isEmpty()) {
            // Empty state: a single card with a check mark, placed 8 units below where the first
            // notice would start.
            int cardTop = noticeTop + 8;
            drawRoundedRect(g, x(25), y(cardTop - shift), x(275), y(cardTop + 56 - shift), size(17), 0x7a16202b);
            fillCircle(g, x(51), y(cardTop + 28 - shift), size(13), 0x7731d158);
            PhoneModernText.drawCenteredColored(g, "✓", x(51), y(cardTop + 20 - shift), size(12), 0xffffffff);
            PhoneModernText.drawColoredFitted(g, PhoneSettingsStore.text("Yeni bildirim yok", "No new notifications"), x(73), y(cardTop + 14 - shift), size(9), size(188), 0xffffffff);
            PhoneModernText.drawColoredFitted(g, PhoneSettingsStore.text("Tüm bildirimleri gördün", "You're all caught up"), x(73), y(cardTop + 33 - shift), size(7), size(188), 0xffaab5c2);
        } else {
            // Both branches give 3, so at most three notices are drawn, spaced 66 units apart (a
            // 58-unit card plus an 8-unit gap); with five notices the overflow line reads "+2
            // more" at noticeTop + 200.
            int visibleCount = Math.min(playingMusic ? 3 : 3, notices.size());
            for (int i = 0; i < visibleCount; i++) {
                drawNotice(g, notices.get(i), noticeTop + i * 66 - shift);
            }
            if (notices.size() > visibleCount) {
                PhoneModernText.drawCenteredColored(g, "+" + (notices.size() - visibleCount) + PhoneSettingsStore.text(" tane daha", " more"),
                        x(150), y(noticeTop + visibleCount * 66 + 2 - shift), size(7), 0xffd3dbe6);
            }
        }

        // The flashlight and camera buttons are 20-unit circles centred at x 51 and x 249; the
        // click handler only acts on the camera side.
        fillCircle(g, x(51), y(514 - shift), size(20), 0x70070b10);
        drawFlashlightGlyph(g, 51, 514 - shift, 0xffffffff);
        fillCircle(g, x(249), y(514 - shift), size(20), 0x70070b10);
        drawCameraGlyph(g, 249, 514 - shift, 0xffffffff);

        if (PhoneSecurityStore.hasPin()) {
            drawChangePinButton(g, 514 - shift);
        }

        // Idle bob of the swipe hint, frozen while swiping or unlocking
        int bounce = unlocking || swipeTracking ? 0 : Math.round((float) Math.sin(System.currentTimeMillis() / 230.0) * 2.0F);
        // The sine of time/230 times 2, rounded, moves the hint between -2 and +2 units, one full
        // cycle taking about 1.45 seconds.
        PhoneModernText.drawCenteredColored(g, "⌃", x(150), y(535 + bounce - shift), size(20), 0xefffffff);
        PhoneModernText.drawCenteredColoredFitted(g, PhoneSettingsStore.text("Kilidi açmak için yukarı kaydır veya BOŞLUK'a bas", "Swipe up or press SPACE to unlock"),
                x(150), y(559 + bounce - shift), size(8), size(260), 0xdfffffff);
    }

    /**
     * Card for the current track; the filled bar width is the 167-unit span scaled by
     * PhoneMusicPlayerState.progress(), so a value of 0.5 fills half of it.
     */
    private void drawMusicActivity(GuiGraphics g, int y) {
        PhoneMusicPlayerState.Track track = PhoneMusicPlayerState.currentTrack();
        drawRoundedRect(g, x(25), y(y), x(275), y(y + 58), size(17), 0xa816202b);
        drawRoundedRect(g, x(36), y(y + 8), x(78), y(y + 50), size(10), 0xcc293747);
        PhoneModernText.drawCenteredColored(g, "♫", x(57), y(y + 18), size(16), 0xffffffff);
        PhoneModernText.drawColored(g, track.title(), x(91), y(y + 9), size(9), 0xffffffff);
        PhoneModernText.drawColored(g, track.artist(), x(91), y(y + 25), size(6), 0xffb6c1ce);
        int barLeft = x(91);
        int barRight = x(258);
        int barY = y(y + 43);
        g.m_280509_(barLeft, barY, barRight, barY + size(3), 0x556d7885);
        g.m_280509_(barLeft, barY, barLeft + Math.round((barRight - barLeft) * PhoneMusicPlayerState.progress()), barY + size(3), 0xffffffff);
    }

    private void drawWeatherPill(GuiGraphics g, int y) {
        WeatherVisual weather = resolveWeather();
        drawRoundedRect(g, x(79), y(y), x(221), y(y + 50), size(16), 0x72152230);
        // The source u is iconIndex * 64 with v 0, taking one 64x64 cell, which is scaled into a
        // 36x36 box.
        g.m_280411_(WEATHER_ICONS, x(91), y(y + 7), size(36), size(36),
                weather.iconIndex * WEATHER_CELL, 0.0F, WEATHER_CELL, WEATHER_CELL, 256, 64);
        PhoneModernText.drawColored(g, weather.temperature, x(135), y(y + 8), size(15), 0xffffffff);
        PhoneModernText.drawColoredFitted(g, weather.localizedLabel(), x(136), y(y + 29), size(7), size(72), 0xffb9c5d2);
    }

    /**
     * Falls back to CLEAR when there is no client or no level; the thunder check comes first, so
     * when both checks hold the THUNDER visual wins.
     */
    private WeatherVisual resolveWeather() {
        if (f_96541_ == null || f_96541_.f_91073_ == null) {
            return WeatherVisual.CLEAR;
        }
        if (f_96541_.f_91073_.m_46470_()) {
            return WeatherVisual.THUNDER;
        }
        if (f_96541_.f_91073_.m_46471_()) {
            return WeatherVisual.RAIN;
        }
        return WeatherVisual.CLEAR;
    }

    private void drawNotice(GuiGraphics g, Notice notice, int y) {
        // The accent dot colour comes from the notice kind string; any kind not listed uses the
        // accent colour from settings.
        int accent = switch (notice.kind) {
            case "MESSAGES" -> 0xff31d158;
            case "BLOCKGRAM" -> 0xffff4c83;
            case "BLOCKPOST" -> 0xff59a9ff;
            default -> PhoneSettingsStore.accentColor();
        };
        drawRoundedRect(g, x(22), y(y), x(278), y(y + 58), size(16), 0xa817212d);
        fillCircle(g, x(48), y(y + 29), size(14), 0xcc263242);
        fillCircle(g, x(48), y(y + 29), size(5), accent);
        PhoneModernText.drawColoredFitted(g, notice.title, x(70), y(y + 9), size(8), size(158), 0xffffffff);
        // The body is shown only when the privacy previews setting allows it, cut to 32
        // characters; otherwise a generic "New notification" line is shown.
        PhoneModernText.drawColored(g, PhonePrivacyStore.previews() ? trim(notice.body, 32) : PhoneSettingsStore.text("Yeni bildirim", "New notification"), x(70), y(y + 27), size(7), 0xffd1d8e1);
        PhoneModernText.drawColored(g, relativeTime(notice.when), x(239), y(y + 9), size(6), 0xff9aa5b3);
    }

    /**
     * Camera drawn around its centre: an outlined body, a small top bump and a ringed lens, with
     * holes made by painting dark shapes over white ones.
     */
    private void drawCameraGlyph(GuiGraphics g, int cx, int cy, int color) {
        int left = cx - 9;
        int top = cy - 6;
        int right = cx + 9;
        int bottom = cy + 7;
        drawRoundedRect(g, x(left), y(top), x(right), y(bottom), size(3), color);
        drawRoundedRect(g, x(left + 2), y(top + 2), x(right - 2), y(bottom - 2), size(2), 0xff111820);
        g.m_280509_(x(cx - 4), y(cy - 9), x(cx + 3), y(cy - 6), color);
        fillCircle(g, x(cx), y(cy), size(4), color);
        fillCircle(g, x(cx), y(cy), size(2), 0xff111820);
    }

    private void drawFlashlightGlyph(GuiGraphics g, int cx, int cy, int color) {
        g.m_280509_(x(cx - 5), y(cy - 9), x(cx + 5), y(cy - 5), color);
        g.m_280509_(x(cx - 3), y(cy - 5), x(cx + 3), y(cy + 7), color);
        g.m_280509_(x(cx - 5), y(cy + 7), x(cx + 5), y(cy + 10), color);
    }

    /**
     * The pill spans 86 to 214 horizontally and cy±19 vertically; the click handler tests the same
     * box at cy 514.
     */
    private void drawChangePinButton(GuiGraphics g, int cy) {
        drawRoundedRect(g, x(86), y(cy - 19), x(214), y(cy + 19), size(18), 0x7a101722);
        drawRoundedRect(g, x(87), y(cy - 18), x(213), y(cy + 18), size(17), 0x2fffffff);
        drawKeyGlyph(g, 106, cy, 0xfff4f7fb);
        PhoneModernText.drawColoredFitted(g, PhoneSettingsStore.text("PIN'i Değiştir", "Change PIN"), x(122), y(cy - 5), size(7), size(80), 0xfff4f7fb);
    }

    private void drawKeyGlyph(GuiGraphics g, int cx, int cy, int color) {
        fillCircle(g, x(cx - 3), y(cy), size(5), color);
        fillCircle(g, x(cx - 3), y(cy), size(2), 0xff1a2330);
        g.m_280509_(x(cx + 1), y(cy - 1), x(cx + 10), y(cy + 2), color);
        g.m_280509_(x(cx + 6), y(cy + 1), x(cx + 8), y(cy + 5), color);
        g.m_280509_(x(cx + 9), y(cy + 1), x(cx + 11), y(cy + 4), color);
    }

    /**
     * The panel top moves from y 602 up to y 40 as the eased progress goes from 0 to 1; at eased
     * 0.5 it sits halfway, around y 321, and nothing is drawn at progress 0.
     */
    private void drawUnlockTransition(GuiGraphics g) {
        float eased = unlockProgress();
        if (eased <= 0.0F) {
            return;
        }
        eased = easeOutCubic(eased);
        int top = Math.round(y(602) - (y(602) - y(40)) * eased);
        drawRoundedRect(g, x(8), top, x(292), y(602), size(23), 0xc20a1018);
    }

    /**
     * Eased progress times 118: at the swipe cap of 0.78, the ease gives about 0.989, so the shift
     * is 117.
     */
    private int lockShift() {
        return Math.round(118.0F * easeOutCubic(unlockProgress()));
    }

    /**
     * While unlocking, progress is elapsed time over 280 ms clamped to 0..1 (140 ms gives 0.5);
     * otherwise the drag fraction is capped at 0.78, so a drag alone never reaches the fully slid
     * position.
     */
    private float unlockProgress() {
        if (unlocking) {
            float linear = (System.currentTimeMillis() - unlockStartedAt) / (float) UNLOCK_DURATION_MS;
            return Math.max(0.0F, Math.min(1.0F, linear));
        }
        return Math.max(0.0F, Math.min(0.78F, swipeProgress));
    }

    /**
     * Ease-out curve 1 - (1 - v)^3 on a clamped input; 0.5 maps to 0.875, so motion is fast at
     * first and slows near the end.
     */
    private static float easeOutCubic(float value) {
        float clamped = Math.max(0.0F, Math.min(1.0F, value));
        float inverted = 1.0F - clamped;
        return 1.0F - inverted * inverted * inverted;
    }

    /**
     * Rebuilt from the notification feed on every draw and click, copying each entry's kind,
     * title, body and time into a Notice.
     */
    private List<Notice> notices() {
        return PhoneNotificationFeed.entries(false).stream()
                .map(n -> new Notice(n.kind(), n.title(), n.body(), n.when()))
                .toList();
    }

    /**
     * Null becomes empty and newlines become spaces; longer text is cut to max - 1 characters plus
     * an ellipsis, so a 40-character body with max 32 becomes 31 characters followed by "…".
     */
    private String trim(String value, int max) {
        String safe = value == null ? "" : value.replace('\n', ' ').trim();
        return safe.length() <= max ? safe : safe.substring(0, Math.max(1, max - 1)) + "…";
    }

    /**
     * Negative ages from future timestamps clamp to 0 and read as "now"; otherwise units step up,
     * for example 7,500 seconds gives 125 minutes, which shows as "2 hr".
     */
    private String relativeTime(long createdAt) {
        long seconds = Math.max(0L, (System.currentTimeMillis() - createdAt) / 1000L);
        if (seconds < 60L) {
            return PhoneSettingsStore.text("şimdi", "now");
        }
        long minutes = seconds / 60L;
        if (minutes < 60L) {
            return minutes + PhoneSettingsStore.text(" dk", " min");
        }
        long hours = minutes / 60L;
        if (hours < 24L) {
            return hours + PhoneSettingsStore.text(" sa", " hr");
        }
        return (hours / 24L) + PhoneSettingsStore.text(" g", " d");
    }

    /**
     * Does nothing once unlocking has started, so repeated keys or taps do not restart the timer;
     * it also ends any swipe in progress.
     */
    private void beginUnlock() {
        if (unlocking) {
            return;
        }
        unlocking = true;
        unlockStartedAt = System.currentTimeMillis();
        swipeTracking = false;
        swipeProgress = 1.0F;
    }

    private void finishUnlock() {
        // With a PIN set, the animation ends at PIN entry rather than going straight to home.
        if (PhoneSecurityStore.hasPin()) {
            ZPhoneClient.openPinEntryScreen();
        } else {
            ZPhoneClient.unlockToHome();
        }
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // Clearing the flag before finishUnlock keeps it from running a second time on a later
        // call.
        if (unlocking && System.currentTimeMillis() - unlockStartedAt >= UNLOCK_DURATION_MS) {
            unlocking = false;
            finishUnlock();
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Shared home handling runs first, even during an unlock and for any button.
        if (handleSharedHomeClick(mouseX, mouseY, button)) {
            return true;
        }
        if (button != 0 || unlocking) {
            return false;
        }
        if (handleDynamicIslandClick(mouseX, mouseY)) {
            return true;
        }
        // Same layout as drawLockContent: up to three cards from the same top, spacing and current
        // shift.
        List<Notice> notices = notices();
        int noticeTop = PhoneMusicPlayerState.isPlaying() ? 278 : 214;
        int shift = lockShift();
        int visible = Math.min(3, notices.size());
        for (int i = 0; i < visible; i++) {
            int y = noticeTop + i * 66 - shift;
            if (inside(mouseX, mouseY, 22, y, 278, y + 58) && f_96541_ != null) {
                // With a PIN set, tapping a notice starts the unlock, which ends at PIN entry,
                // instead of opening the notification center.
                if (PhoneSecurityStore.hasPin()) {
                    beginUnlock();
                    return true;
                }
                ZPhoneTransitionState.beginAppOpen();
                f_96541_.m_91152_(new ZPhoneNotificationCenterScreen());
                return true;
            }
        }
        // Matches the PIN button drawn with cy = 514 - shift, spanning 495 to 533.
        if (PhoneSecurityStore.hasPin() && inside(mouseX, mouseY, 86, 495 - shift, 214, 533 - shift)) {
            ZPhoneClient.openPinRecovery(this);
            return true;
        }
        // This box covers the camera circle at (249, 514); with a PIN set the tap unlocks instead
        // of opening the camera.
        if (inside(mouseX, mouseY, 226, 488, 274, 542)) {
            if (PhoneSecurityStore.hasPin()) {
                beginUnlock();
                return true;
            }
            ZPhoneClient.openSharedApp(PhoneApp.CAMERA);
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button != 0 || unlocking) {
            return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
        }
        double previousY = mouseY - dragY;
        // A swipe starts only when the drag's previous point is at or below y(430) and between
        // x(15) and x(285); its start is remembered from that previous point.
        if (!swipeTracking && previousY >= y(430) && mouseX >= x(15) && mouseX <= x(285)) {
            swipeTracking = true;
            swipeStartY = previousY;
        }
        if (swipeTracking) {
            double distance = Math.max(0.0D, swipeStartY - mouseY);
            // Dragging 125 scaled units upward reaches 1.0, and downward movement counts as 0; the
            // floor of 1 keeps the divisor above zero.
            swipeProgress = Math.max(0.0F, Math.min(1.0F, (float) (distance / Math.max(1.0D, size(125)))));
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (swipeTracking) {
            // Releasing past 0.34, about 43 of the 125 units, unlocks; a shorter swipe snaps the
            // content back to its rest position.
            boolean unlock = swipeProgress >= 0.34F;
            swipeTracking = false;
            if (unlock) {
                beginUnlock();
            } else {
                swipeProgress = 0.0F;
            }
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Space or Enter starts the unlock
        if (keyCode == 32 || keyCode == 257) {
            beginUnlock();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    private record Notice(String kind, String title, String body, long when) {
    }

    /**
     * Each weather state fixes a sprite column, a shown temperature text and a label;
     * localizedLabel picks the Turkish or English label through the settings store.
     */
    private enum WeatherVisual {
        CLEAR(0, "18°", "Clear"),
        RAIN(2, "14°", "Rain"),
        THUNDER(3, "12°", "Storm");

        private final int iconIndex;
        private final String temperature;
        private final String label;

        WeatherVisual(int iconIndex, String temperature, String label) {
            this.iconIndex = iconIndex;
            this.temperature = temperature;
            this.label = label;
        }

        private String localizedLabel() {
            return switch (this) {
                case CLEAR -> PhoneSettingsStore.text("Açık", "Clear");
                case RAIN -> PhoneSettingsStore.text("Yağmurlu", "Rain");
                case THUNDER -> PhoneSettingsStore.text("Fırtınalı", "Storm");
            };
        }
    }
}
