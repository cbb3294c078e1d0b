/*
 * Renders and drives the phone's settings list: a header with back button, search field and
 * profile card, then rows grouped into four sections on rounded cards inside a scrollable
 * viewport. ROWS is the single table of rows; filteredRows applies the current search to it, and
 * drawing, hit testing and content height all walk the sections in enum order with the same
 * header, row and gap sizes. Clicks, drags, wheel and key input change searchQuery, scroll state
 * and slider drag state, or call the settings and security stores, and the next frame reads those
 * stores back. The scrollbar thumb bounds are saved while drawing and reused by the next click.
 */
package com.syvatro.newphone.client.zphone.gui;

import com.syvatro.newphone.client.data.PhoneClientData;
import com.syvatro.newphone.client.device.PhoneDeviceSession;
import com.syvatro.newphone.client.gui.PhoneModernText;
import com.syvatro.newphone.client.gui.PhonePlayerHeadRenderer;
import com.syvatro.newphone.client.phone.model.ClientPhoneModels;
import com.syvatro.newphone.client.security.PhoneSecurityStore;
import com.syvatro.newphone.client.settings.PhonePrivacyStore;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.zphone.PhoneNavigationState;
import com.syvatro.newphone.client.zphone.ZPhoneClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.SharedConstants;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class ZPhoneSettingsScreen extends AbstractZPhoneScreen {
    private static final ResourceLocation STEVE_HEAD = new ResourceLocation("newphone", "textures/gui/phone/steve_head.png");
    private static final int PAGE_BG = 0xFF08090C;
    private static final int CARD_BG = 0xFF24252B;
    private static final int SEARCH_BG = 0xFF1C1D22;
    private static final int PRIMARY_TEXT = 0xFFF7F7FA;
    private static final int SECONDARY_TEXT = 0xFFB4B5BD;
    private static final int TERTIARY_TEXT = 0xFF85868F;
    private static final int DIVIDER = 0xFF3B3C43;
    private static final int CONTROL_KNOB = 0xFFFFFFFF;

    /**
     * Row order here sets display order within a section, and the Section enum order sets the
     * order of the cards. Each row's Kind decides both its control (slider, toggle or value text
     * with chevron) and what a click does.
     */
    private static final List<Row> ROWS = List.of(
            new Row(Icon.DEVICE, "Phone Model", "Telefon modeli", "Choose your phone design", "Telefon tasarımını seç", Section.APPEARANCE, Kind.MODEL),
            new Row(Icon.SUN, "Brightness", "Parlaklık", "Visual brightness", "Ekran parlaklığı", Section.APPEARANCE, Kind.BRIGHTNESS),
            new Row(Icon.SWATCH, "Accent color", "Vurgu rengi", "Change highlight color", "Vurgu rengini değiştir", Section.APPEARANCE, Kind.ACCENT),
            new Row(Icon.PHOTO, "Wallpaper", "Duvar kağıdı", "Change background", "Arka planı değiştir", Section.APPEARANCE, Kind.WALLPAPER),
            new Row(Icon.GRID, "Home layout", "Ana ekran görünümü", "Classic or all apps", "Klasik veya tüm uygulamalar", Section.APPEARANCE, Kind.HOME_LAYOUT),
            new Row(Icon.DEVICE, "Phone size", "Telefon boyutu", "Scale the device", "Telefonu ölçeklendir", Section.APPEARANCE, Kind.SIZE),
            new Row(Icon.MOTION, "App animations", "Uygulama animasyonları", "Motion and transitions", "Geçiş ve hareketler", Section.APPEARANCE, Kind.ANIMATIONS),
            new Row(Icon.SPEAKER, "Volume", "Ses", "Alert volume", "Uyarı ses seviyesi", Section.SOUND, Kind.VOLUME),
            new Row(Icon.VIBRATE, "Vibration", "Titreşim", "Vibration feedback", "Titreşim geri bildirimi", Section.SOUND, Kind.VIBRATION),
            new Row(Icon.CALL, "Incoming call animation", "Arama animasyonu", "Fullscreen incoming calls", "Tam ekran gelen aramalar", Section.SOUND, Kind.CALL_ANIMATION),
            new Row(Icon.BELL, "Notifications", "Bildirimler", "Messages and alerts", "Mesaj ve uyarılar", Section.SOUND, Kind.NOTIFICATIONS),
            new Row(Icon.BELL, "Do not disturb", "Rahatsız etme", "Silence alerts and calls", "Bildirim ve aramaları sessize al", Section.SOUND, Kind.DND),
            new Row(Icon.CLOCK, "Time source", "Saat kaynağı", "Real time or Minecraft day/time", "Gerçek saat veya Minecraft günü/saati", Section.SOUND, Kind.TIME_SOURCE),
            new Row(Icon.CLOCK, "24-hour time", "24 saat biçimi", "Use 24h clock", "24 saat kullan", Section.SOUND, Kind.TIME_FORMAT),
            new Row(Icon.LOCK, "Lock Screen", "Kilit ekranı", "Turn lock screen on or off", "Kilit ekranını aç veya kapat", Section.PRIVACY, Kind.LOCK),
            new Row(Icon.EYE, "Lock screen previews", "Kilit ekranı önizlemesi", "Show notification content", "Bildirim içeriğini göster", Section.PRIVACY, Kind.LOCK_PREVIEWS),
            new Row(Icon.PHOTO, "My posts", "Gönderilerim", "Archive, restore and delete", "Arşivle, geri yükle ve sil", Section.PRIVACY, Kind.MY_POSTS),
            new Row(Icon.TIMER, "Auto Lock", "Otomatik kilit", "Time before locking", "Kilitleme öncesi süre", Section.PRIVACY, Kind.AUTO_LOCK),
            new Row(Icon.EYE, "Show phone number", "Telefon numarasını göster", "Show your number on profile", "Numaranı profilde göster", Section.PRIVACY, Kind.SHOW_NUMBER),
            new Row(Icon.KEY, "PIN & Security", "PIN ve Güvenlik", "Protect with a PIN", "PIN ile koru", Section.PRIVACY, Kind.PIN),
            new Row(Icon.GLOBE, "Language", "Dil", "Phone language", "Telefon dili", Section.SYSTEM, Kind.LANGUAGE),
            new Row(Icon.SETUP, "Set up MPhone again", "MPhone'u yeniden ayarla", "Run first-time setup", "İlk kurulum sihirbazını başlat", Section.SYSTEM, Kind.SETUP),
            new Row(Icon.RESET, "Reset settings", "Ayarları sıfırla", "Restore defaults", "Varsayılanları geri yükle", Section.SYSTEM, Kind.RESET));

    /**
     * Vertical bounds, in layout units, of the search field and the list viewport. The viewport is
     * 582 - 220 = 362 units tall, which is also the scroll track length.
     */
    private static final int SEARCH_TOP = 91;
    private static final int SEARCH_BOTTOM = 128;
    private static final int SCROLL_TOP = 220;
    private static final int SCROLL_BOTTOM = 582;
    /**
     * The three sizes below must match in drawSettingsContent, rowAt and contentHeightPixels, or
     * clicks land on a different row than the one drawn.
     */
    private static final int SECTION_HEADER_HEIGHT = 17;
    private static final int ROW_HEIGHT = 46;
    private static final int GROUP_GAP = 13;
    /**
     * Content height reported when no row matches the search. It is below the 362-unit viewport,
     * so the empty state can never scroll.
     */
    private static final int EMPTY_CONTENT_HEIGHT = 96;
    /**
     * Fraction of the remaining distance that currentScroll covers toward targetScroll on each
     * updateSmoothScroll call.
     */
    private static final float SCROLL_SMOOTHING = 0.22f;
    private static final float WHEEL_SCROLL_STEP = 52f;

    /**
     * Search text typed by the user, capped at 28 code points by the character handler.
     */
    private String searchQuery = "";
    private boolean searchFocused;
    /**
     * currentScroll is the offset used for drawing and hit testing; targetScroll is where the
     * wheel wants to go. Drags and resets set both together so the list jumps without easing.
     */
    private float currentScroll;
    private float targetScroll;
    private boolean scrollBarDragging;
    /**
     * Distance in layout units from the thumb top to the grab point, kept so the thumb does not
     * jump under the cursor while dragging.
     */
    private double scrollBarGrabOffset;
    /**
     * Thumb bounds written by drawScrollBar and read by the click and drag handlers, so they
     * reflect the last drawn frame.
     */
    private int scrollThumbTop = SCROLL_TOP;
    private int scrollThumbBottom = SCROLL_BOTTOM;
    /**
     * Slider row currently being dragged, or null; set on press, used by drag and cleared on
     * release.
     */
    private Kind sliderDragging;
    /**
     * Epoch milliseconds until which a second click on the setup row restarts setup; 0 means no
     * confirmation is pending.
     */
    private long setupConfirmUntil;

    public ZPhoneSettingsScreen() { super(Component.m_237115_("screen.newphone.app.settings")); }

    /**
     * Advances the eased scroll first so content and scrollbar in this frame use the same offset,
     * then paints the page, header, list, scrollbar and frame. The small bar near the bottom is
     * drawn only when the session is not duo.
     */
    @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        updateSmoothScroll();
        m_280273_(graphics);
        graphics.m_280509_(x(0), y(0), x(300), y(610), PAGE_BG);
        drawStatusBar(graphics, PRIMARY_TEXT, PAGE_BG);
        drawHeader(graphics);
        drawSettingsContent(graphics, mouseX, mouseY);
        drawScrollBar(graphics);
        drawHomeIndicator(graphics);
        if (!PhoneDeviceSession.isDuo()) {
            drawRoundedRect(graphics, x(113), y(594), x(187), y(598), size(2), 0xE6FFFFFF);
        }
        drawFrame(graphics);
    }

    /**
     * Re-clamps the target every frame because the maximum changes as the search filter shrinks or
     * grows the list. Example: target 100 from current 0 gives 22, then 22 + 78 * 0.22 = 39.16,
     * and so on; once the gap is below 0.45 the value snaps so easing ends exactly on target.
     */
    private void updateSmoothScroll() {
        float maximum = maxScrollPixels();
        targetScroll = clamp(targetScroll, 0.0f, maximum);
        currentScroll += (targetScroll - currentScroll) * SCROLL_SMOOTHING;
        if (Math.abs(targetScroll - currentScroll) < 0.45f) currentScroll = targetScroll;
    }

    private void drawHeader(GuiGraphics g) {
        drawLightBackButton(g);
        PhoneModernText.drawColoredFitted(g, PhoneSettingsStore.text("Ayarlar", "Settings"), x(49), y(52), size(23), size(215), PRIMARY_TEXT);
        drawSearchField(g);
        drawProfileCard(g);
    }

    private void drawLightBackButton(GuiGraphics g) {
        fillCircle(g, x(27), y(64), size(13), 0xFF292A30);
        int accent = PhoneSettingsStore.accentColor();
        // Two strokes meeting at (23, 64) form a left-pointing chevron in the accent color.
        drawDesignLine(g, 30, 57, 23, 64, accent);
        drawDesignLine(g, 23, 64, 30, 71, accent);
    }

    private void drawSearchField(GuiGraphics g) {
        int accent = PhoneSettingsStore.accentColor();
        // When focused, an accent rounded rect is drawn first and a search-colored one inset by
        // two units on top, which leaves a two-unit accent border.
        if (searchFocused) {
            drawRoundedRect(g, x(20), y(91), x(280), y(128), size(18), accent);
            drawRoundedRect(g, x(22), y(93), x(278), y(126), size(16), SEARCH_BG);
        } else {
            drawRoundedRect(g, x(21), y(91), x(279), y(128), size(18), SEARCH_BG);
        }
        // Ring plus a short diagonal line form the magnifier glyph.
        strokeCircle(g, 39, 108, 6, 2, 0xFF9A9BA4, SEARCH_BG);
        drawDesignLine(g, 43, 113, 48, 118, 0xFF9A9BA4);
        String text = searchQuery.isEmpty() ? PhoneSettingsStore.text("Ara", "Search") : searchQuery;
        int textColor = searchQuery.isEmpty() ? 0xFF9A9BA4 : PRIMARY_TEXT;
        // A non-empty query gets 12 fewer units of width so its text stays clear of the clear
        // button.
        int textHeight = size(9), maxSearchWidth = size(searchQuery.isEmpty() ? 188 : 176);
        PhoneModernText.drawColoredFitted(g, text, x(55), y(101), textHeight, maxSearchWidth, textColor);
        // The clear button (a circle with an X) appears only when there is text; with no text a
        // caret is drawn at the start position instead.
        if (!searchQuery.isEmpty()) {
            fillCircle(g, x(263), y(109), size(9), 0xFF5C5D65);
            drawDesignLine(g, 260, 106, 266, 112, 0xFFFFFFFF);
            drawDesignLine(g, 266, 106, 260, 112, 0xFFFFFFFF);
        } else if (searchFocused && isCaretVisible()) {
            g.m_280509_(x(55), y(101), x(56), y(116), accent);
        }
        // The caret follows the text end, measured at the fitted height the text was actually
        // drawn with, and is clamped to x(242) so it never overlaps the clear button.
        if (searchFocused && !searchQuery.isEmpty() && isCaretVisible()) {
            int fittedHeight = PhoneModernText.fittedHeight(searchQuery, textHeight, maxSearchWidth);
            int textWidth = PhoneModernText.width(searchQuery, fittedHeight);
            int caretX = Math.min(x(242), x(55) + textWidth + size(1));
            g.m_280509_(caretX, y(101), caretX + Math.max(1, size(1)), y(116), accent);
        }
    }

    private void drawProfileCard(GuiGraphics g) {
        // A translucent black copy two units lower acts as a drop shadow under the card.
        drawRoundedRect(g, x(21), y(141), x(279), y(207), size(11), 0x52000000);
        drawRoundedRect(g, x(21), y(139), x(279), y(205), size(11), CARD_BG);

        int accent = PhoneSettingsStore.accentColor();
        // withAlpha keeps the accent's RGB and sets alpha 38, giving a faint tinted square behind
        // the avatar.
        drawRoundedRect(g, x(31), y(149), x(79), y(197), size(12), withAlpha(accent, 38));
        // The bundled head texture is drawn first at the same position and size that
        // PhonePlayerHeadRenderer then draws to.
        g.m_280411_(STEVE_HEAD, x(39), y(157), size(32), size(32), 0.0F, 0.0F, 32, 32, 32, 32);
        PhonePlayerHeadRenderer.draw(g, PhoneClientData.selfUuid(), x(39), y(157), size(32));
        PhoneModernText.drawColoredFitted(g, profileName(), x(91), y(150), size(12), size(163), PRIMARY_TEXT);
        PhoneModernText.drawColoredFitted(g, profilePrimaryDetail(), x(91), y(171), size(7), size(166), SECONDARY_TEXT);
        PhoneModernText.drawColoredFitted(g, PhoneSettingsStore.text("Minecraft hesabı ve cihaz tercihleri", "Minecraft account and device preferences"), x(91), y(184), size(6), size(168), TERTIARY_TEXT);
    }

    /**
     * Falls back from the stored self name to the client player's name, then to a fixed default,
     * treating null and blank as missing at each step.
     */
    private String profileName() {
        String name = PhoneClientData.selfName();
        if ((name == null || name.isBlank()) && f_96541_ != null && f_96541_.f_91074_ != null) name = f_96541_.f_91074_.m_7755_().getString();
        return name == null || name.isBlank() ? "Steve" : name;
    }

    /**
     * Shows the formatted number only when the show-number setting is on and a non-blank number
     * exists; otherwise a generic account label.
     */
    private String profilePrimaryDetail() {
        String number = PhoneClientData.formattedSelfPhoneNumber();
        if (PhoneSettingsStore.showPhoneNumber() && number != null && !number.isBlank()) return number;
        return PhoneSettingsStore.text("MPhone hesabı", "MPhone account");
    }

    /**
     * Lays out sections top to bottom starting at SCROLL_TOP minus the rounded scroll offset.
     * Sections with no matching rows are skipped, and the gap is added only between drawn groups,
     * never before the first. Example with no search: 4 headers * 17 + 23 rows * 46 + 3 gaps * 13
     * = 1165 units.
     */
    private void drawSettingsContent(GuiGraphics g, int mouseX, int mouseY) {
        g.m_280588_(x(13), y(SCROLL_TOP), x(287), y(SCROLL_BOTTOM));
        int y = SCROLL_TOP - Math.round(currentScroll);
        boolean drewGroup = false;
        for (Section section : Section.values()) {
            List<Row> rows = filteredRows(section);
            if (rows.isEmpty()) continue;
            if (drewGroup) y += GROUP_GAP;
            PhoneModernText.drawColoredFitted(g, section.label().toUpperCase(PhoneSettingsStore.locale()), x(27), y(y + 2), size(6), size(240), TERTIARY_TEXT);
            y += SECTION_HEADER_HEIGHT;
            int cardTop = y, cardBottom = cardTop + rows.size() * ROW_HEIGHT;
            drawRoundedRect(g, x(21), y(cardTop + 2), x(279), y(cardBottom + 3), size(10), 0x66000000);
            drawRoundedRect(g, x(21), y(cardTop), x(279), y(cardBottom), size(10), CARD_BG);
            for (int index = 0; index < rows.size(); index++) {
                Row row = rows.get(index); int rowY = cardTop + index * ROW_HEIGHT;
                // A row counts as hovered only if it overlaps the viewport, and the hover test
                // uses the row clipped to the viewport so rows scrolled past the edges do not
                // react to the mouse outside it.
                boolean hovered = rowY < SCROLL_BOTTOM && rowY + ROW_HEIGHT > SCROLL_TOP && inside(mouseX, mouseY, 21, Math.max(rowY, SCROLL_TOP), 279, Math.min(rowY + ROW_HEIGHT, SCROLL_BOTTOM));
                if (hovered) drawRoundedRect(g, x(24), y(rowY + 2), x(276), y(rowY + ROW_HEIGHT - 2), size(6), 0x242F8FFF);
                drawRow(g, row, rowY);
                // Dividers go under every row but the last in a card, starting at x 68 so they
                // line up with the titles, not the icons.
                if (index + 1 < rows.size()) g.m_280509_(x(68), y(rowY + ROW_HEIGHT - 1), x(279), y(rowY + ROW_HEIGHT), DIVIDER);
            }
            y = cardBottom; drewGroup = true;
        }
        // Only reached when every section was filtered out; y is then still the scrolled start.
        if (!drewGroup) drawEmptySearchState(g, y);
        g.m_280618_();
    }

    private void drawEmptySearchState(GuiGraphics g, int y) {
        drawRoundedRect(g, x(21), y(y + 17), x(279), y(y + 83), size(10), CARD_BG);
        strokeCircle(g, 150, y + 42, 8, 2, TERTIARY_TEXT, CARD_BG);
        drawDesignLine(g, 155, y + 48, 161, y + 54, TERTIARY_TEXT);
        PhoneModernText.drawCenteredColoredFitted(g, PhoneSettingsStore.text("Eşleşen ayar bulunamadı", "No matching settings"), x(150), y(y + 63), size(7), size(220), SECONDARY_TEXT);
    }

    /**
     * Title width depends on the control: 112 beside a slider, 151 beside a toggle, while value
     * rows let the title run to 190 but keep the subtitle to 114 so it stays clear of the value
     * text.
     */
    private void drawRow(GuiGraphics g, Row row, int y) {
        drawSettingIcon(g, row.icon, 43, y + 23);
        int titleColor = row.kind == Kind.RESET ? 0xFFFF3B4F : PRIMARY_TEXT;
        boolean slider = row.kind == Kind.BRIGHTNESS || row.kind == Kind.VOLUME, valueControl = !slider && !isToggle(row.kind);
        int titleMaxWidth = slider ? 112 : (valueControl ? 114 : 151);
        PhoneModernText.drawColoredFitted(g, row.title(), x(68), y(y + 8), size(8), size(valueControl ? 190 : titleMaxWidth), titleColor);
        // Chinese text gets a lighter subtitle color than the usual secondary gray.
        int subtitleColor = PhoneSettingsStore.isChinese() ? 0xFFD6D8E0 : SECONDARY_TEXT;
        PhoneModernText.drawColoredFitted(g, row.subtitle(), x(68), y(y + 25), size(5), size(titleMaxWidth), subtitleColor);
        int accent = PhoneSettingsStore.accentColor();
        if (row.kind == Kind.BRIGHTNESS || row.kind == Kind.VOLUME) {
            float value = row.kind == Kind.BRIGHTNESS ? PhoneSettingsStore.brightness() : PhoneSettingsStore.phoneVolume();
            drawSlider(g, y, value, accent);
        } else if (isToggle(row.kind)) drawToggle(g, y, toggleValue(row.kind), accent);
        else {
            int valueColor = row.kind == Kind.RESET ? 0xFFFF3B4F : subtitleColor;
            // Value text is centered at x 224 within 65 units; RESET shows it in red and gets no
            // chevron.
            PhoneModernText.drawCenteredColoredFitted(g, rowValue(row.kind), x(224), y(y + 25), size(7), size(65), valueColor);
            if (row.kind != Kind.RESET) drawChevron(g, 269, y + 23, TERTIARY_TEXT);
        }
    }

    /**
     * The value is clamped before use so stored values outside 0..1 still draw inside the track.
     * Example: 0.5 gives "50%" and a knob at 187 + round(70 * 0.5) = 222; the fill is at least 5
     * units wide so 0 still shows a stub.
     */
    private void drawSlider(GuiGraphics g, int y, float value, int accent) {
        value = clamp(value, 0f, 1f);
        PhoneModernText.drawCenteredColoredFitted(g, Math.round(value * 100) + "%", x(222), y(y + 7), size(6), size(43), SECONDARY_TEXT);
        int left = 187, right = 257, knob = left + Math.round((right - left) * value);
        drawRoundedRect(g, x(left), y(y + 29), x(right), y(y + 34), size(3), 0xFF55565E);
        drawRoundedRect(g, x(left), y(y + 29), x(Math.max(left + 5, knob)), y(y + 34), size(3), accent);
        fillCircle(g, x(knob), y(y + 31), size(6), 0x26000000);
        fillCircle(g, x(knob), y(y + 30), size(5), CONTROL_KNOB);
    }

    /**
     * The knob sits 10 units in from the right end (x 254) when enabled and from the left end (x
     * 239) when disabled, with a shadow circle one unit lower.
     */
    private void drawToggle(GuiGraphics g, int y, boolean enabled, int accent) {
        int left = 229, right = 264, top = y + 14, bottom = y + 33;
        drawRoundedRect(g, x(left), y(top), x(right), y(bottom), size(10), enabled ? accent : 0xFF55565E);
        int knobX = enabled ? right - 10 : left + 10; fillCircle(g, x(knobX), y(y + 23), size(8), 0x26000000); fillCircle(g, x(knobX), y(y + 22), size(7), CONTROL_KNOB);
    }

    private void drawChevron(GuiGraphics g, int centerX, int centerY, int color) { drawDesignLine(g, centerX - 2, centerY - 6, centerX + 3, centerY, color); drawDesignLine(g, centerX + 3, centerY, centerX - 2, centerY + 6, color); }

    /**
     * Each icon is a colored 28-unit rounded tile centered on (cx, cy) with a white glyph built
     * from rects, circles and design lines; glyph parts that need cut-outs are redrawn in the tile
     * color.
     */
    private void drawSettingIcon(GuiGraphics g, Icon icon, int cx, int cy) {
        drawRoundedRect(g, x(cx - 14), y(cy - 14), x(cx + 14), y(cy + 14), size(7), icon.color);
        int stroke = 0xFFFFFFFF;
        switch (icon) {
            // Eight rays at 45-degree steps run from radius 7 to 10 around a filled center of
            // radius 4.
            case SUN -> { fillCircle(g, x(cx), y(cy), size(4), stroke); for (int i = 0; i < 8; i++) { double a = Math.PI * i / 4.0; int x1 = cx + (int) Math.round(Math.cos(a) * 7), y1 = cy + (int) Math.round(Math.sin(a) * 7), x2 = cx + (int) Math.round(Math.cos(a) * 10), y2 = cy + (int) Math.round(Math.sin(a) * 10); drawDesignLine(g, x1, y1, x2, y2, stroke); } }
            case SWATCH -> { fillCircle(g, x(cx - 5), y(cy + 2), size(4), stroke); fillCircle(g, x(cx), y(cy - 4), size(4), 0xFFE8F0FF); fillCircle(g, x(cx + 6), y(cy + 3), size(4), 0xFFFFD7EB); }
            case PHOTO -> { drawRoundedRect(g, x(cx - 9), y(cy - 7), x(cx + 9), y(cy + 8), size(2), 0xFFFFFFFF); drawRoundedRect(g, x(cx - 7), y(cy - 5), x(cx + 7), y(cy + 6), size(1), icon.color); fillCircle(g, x(cx + 3), y(cy - 2), size(2), 0xFFFFFFFF); drawDesignLine(g, cx - 6, cy + 5, cx - 1, cy, 0xFFFFFFFF); drawDesignLine(g, cx - 1, cy, cx + 6, cy + 6, 0xFFFFFFFF); }
            case GRID -> { iconSquare(g, cx - 7, cy - 7, stroke); iconSquare(g, cx + 2, cy - 7, stroke); iconSquare(g, cx - 7, cy + 2, stroke); iconSquare(g, cx + 2, cy + 2, stroke); }
            case DEVICE -> { drawRoundedRect(g, x(cx - 6), y(cy - 10), x(cx + 6), y(cy + 10), size(3), stroke); drawRoundedRect(g, x(cx - 4), y(cy - 8), x(cx + 4), y(cy + 7), size(1), icon.color); fillCircle(g, x(cx), y(cy + 8), size(1), icon.color); }
            case MOTION -> { drawDesignLine(g, cx - 8, cy - 7, cx - 2, cy, stroke); drawDesignLine(g, cx - 2, cy, cx - 8, cy + 7, stroke); drawDesignLine(g, cx + 1, cy - 7, cx + 7, cy, stroke); drawDesignLine(g, cx + 7, cy, cx + 1, cy + 7, stroke); }
            case SPEAKER -> { g.m_280509_(x(cx - 9), y(cy - 4), x(cx - 4), y(cy + 5), stroke); drawDesignLine(g, cx - 4, cy - 4, cx + 1, cy - 8, stroke); drawDesignLine(g, cx + 1, cy - 8, cx + 1, cy + 8, stroke); drawDesignLine(g, cx + 1, cy + 8, cx - 4, cy + 4, stroke); drawDesignLine(g, cx + 5, cy - 5, cx + 8, cy, stroke); drawDesignLine(g, cx + 8, cy, cx + 5, cy + 5, stroke); }
            case VIBRATE -> { drawRoundedRect(g, x(cx - 5), y(cy - 9), x(cx + 5), y(cy + 9), size(2), stroke); drawRoundedRect(g, x(cx - 3), y(cy - 7), x(cx + 3), y(cy + 6), size(1), icon.color); drawDesignLine(g, cx - 9, cy - 6, cx - 9, cy + 6, stroke); drawDesignLine(g, cx + 9, cy - 6, cx + 9, cy + 6, stroke); }
            case CALL -> { drawDesignLine(g, cx - 8, cy - 7, cx - 4, cy + 4, stroke); drawDesignLine(g, cx - 4, cy + 4, cx + 6, cy + 8, stroke); drawDesignLine(g, cx - 8, cy - 7, cx - 3, cy - 9, stroke); drawDesignLine(g, cx - 3, cy - 9, cx, cy - 4, stroke); drawDesignLine(g, cx + 6, cy + 8, cx + 9, cy + 3, stroke); }
            case BELL -> { fillCircle(g, x(cx), y(cy - 1), size(7), stroke); g.m_280509_(x(cx - 7), y(cy), x(cx + 8), y(cy + 7), stroke); g.m_280509_(x(cx - 9), y(cy + 6), x(cx + 10), y(cy + 9), stroke); fillCircle(g, x(cx), y(cy + 10), size(2), stroke); }
            case CLOCK -> { strokeCircle(g, cx, cy, 9, 2, stroke, icon.color); drawDesignLine(g, cx, cy, cx, cy - 6, stroke); drawDesignLine(g, cx, cy, cx + 5, cy + 3, stroke); }
            // The shackle is a ring whose lower half is covered by the body rect; the keyhole is
            // cut back out in the tile color.
            case LOCK -> { strokeCircle(g, cx, cy - 5, 6, 2, stroke, icon.color); g.m_280509_(x(cx - 8), y(cy - 3), x(cx + 9), y(cy + 9), stroke); fillCircle(g, x(cx), y(cy + 2), size(2), icon.color); g.m_280509_(x(cx - 1), y(cy + 3), x(cx + 2), y(cy + 7), icon.color); }
            case TIMER -> { strokeCircle(g, cx, cy + 1, 8, 2, stroke, icon.color); g.m_280509_(x(cx - 3), y(cy - 11), x(cx + 4), y(cy - 8), stroke); drawDesignLine(g, cx, cy + 1, cx + 4, cy - 4, stroke); }
            case EYE -> { drawDesignLine(g, cx - 10, cy, cx - 4, cy - 6, stroke); drawDesignLine(g, cx - 4, cy - 6, cx + 4, cy - 6, stroke); drawDesignLine(g, cx + 4, cy - 6, cx + 10, cy, stroke); drawDesignLine(g, cx - 10, cy, cx - 4, cy + 6, stroke); drawDesignLine(g, cx - 4, cy + 6, cx + 4, cy + 6, stroke); drawDesignLine(g, cx + 4, cy + 6, cx + 10, cy, stroke); fillCircle(g, x(cx), y(cy), size(3), stroke); }
            case KEY -> { strokeCircle(g, cx - 4, cy - 3, 5, 2, stroke, icon.color); drawDesignLine(g, cx, cy + 1, cx + 9, cy + 10, stroke); g.m_280509_(x(cx + 5), y(cy + 5), x(cx + 9), y(cy + 8), stroke); }
            case GLOBE -> { strokeCircle(g, cx, cy, 9, 2, stroke, icon.color); drawDesignLine(g, cx - 8, cy, cx + 8, cy, stroke); drawDesignLine(g, cx, cy - 8, cx, cy + 8, stroke); }
            case SETUP -> drawCircularArrow(g, cx, cy, stroke, icon.color);
            case RESET -> { drawCircularArrow(g, cx, cy, stroke, icon.color); g.m_280509_(x(cx - 1), y(cy - 4), x(cx + 2), y(cy + 4), stroke); g.m_280509_(x(cx - 1), y(cy + 6), x(cx + 2), y(cy + 9), stroke); }
        }
    }

    private void iconSquare(GuiGraphics g, int left, int top, int color) { drawRoundedRect(g, x(left), y(top), x(left + 6), y(top + 6), size(2), color); }

    /**
     * Draws a ring, masks its top-left quarter with the back color to open a gap, then adds two
     * strokes meeting at (cx - 8, cy - 8) as the arrow head.
     */
    private void drawCircularArrow(GuiGraphics g, int cx, int cy, int color, int back) { strokeCircle(g, cx, cy, 8, 2, color, back); g.m_280509_(x(cx - 10), y(cy - 10), x(cx), y(cy - 3), back); drawDesignLine(g, cx - 8, cy - 8, cx - 2, cy - 8, color); drawDesignLine(g, cx - 8, cy - 8, cx - 8, cy - 2, color); }

    /**
     * Makes a ring by filling the outer circle and then an inner circle of radius - stroke in the
     * back color; the inner radius is at least 1, so a stroke equal to the radius still leaves a
     * small dot.
     */
    private void strokeCircle(GuiGraphics g, int cx, int cy, int radius, int stroke, int color, int back) { fillCircle(g, x(cx), y(cy), size(radius), color); fillCircle(g, x(cx), y(cy), size(Math.max(1, radius - stroke)), back); }

    /**
     * Approximates a line by stamping a square brush at steps + 1 evenly spaced points, where
     * steps is the larger of the x and y span in layout units. Example: (30, 57) to (23, 64) has
     * steps 7 and stamps 8 squares. Brush size is size(2) but at least one pixel.
     */
    private void drawDesignLine(GuiGraphics g, int x1, int y1, int x2, int y2, int color) {
        int steps = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
        int thickness = Math.max(1, size(2));
        // Zero-length lines would divide by zero in the loop, so a single brush square is drawn
        // instead.
        if (steps == 0) {
            g.m_280509_(x(x1), y(y1), x(x1) + thickness, y(y1) + thickness, color);
            return;
        }
        for (int i = 0; i <= steps; i++) {
            float progress = i / (float) steps;
            int px = x(x1 + (x2 - x1) * progress), py = y(y1 + (y2 - y1) * progress);
            g.m_280509_(px - thickness / 2, py - thickness / 2, px + (thickness + 1) / 2, py + (thickness + 1) / 2, color);
        }
    }

    /**
     * Keeps ROWS order, so rows appear within a section in the order of the table.
     */
    private List<Row> filteredRows(Section section) { List<Row> rows = new ArrayList<>(); for (Row row : ROWS) if (row.section == section && matchesSearch(row)) rows.add(row); return rows; }

    /**
     * A blank query matches everything. Otherwise the query may match the section label or the
     * combined title, subtitle and shown value; toggles count as the localized On/Off word, so
     * searching "off" lists every disabled toggle.
     */
    private boolean matchesSearch(Row row) {
        String query = normalized(searchQuery);
        if (query.isBlank()) return true;
        if (normalized(row.section.label()).contains(query)) return true;
        String value = isToggle(row.kind) ? (toggleValue(row.kind) ? PhoneSettingsStore.text("Açık", "On") : PhoneSettingsStore.text("Kapalı", "Off")) : rowValue(row.kind);
        return normalized(row.title() + " " + row.subtitle() + " " + value).contains(query);
    }

    private String normalized(String value) { return (value == null ? "" : value).toLowerCase(Locale.ROOT).replace('\u0131', 'i').replace("\u0307", ""); }

    /**
     * Text shown in the value column of non-toggle, non-slider rows. SETUP reads setupConfirmUntil
     * so the label switches to Confirm for the three seconds after the first click. Kinds without
     * a case, such as MY_POSTS, show an empty string.
     */
    private String rowValue(Kind kind) {
        return switch (kind) {
            case TIME_SOURCE -> PhoneSettingsStore.timeSourceLabel();
            case MODEL -> ClientPhoneModels.label(ClientPhoneModels.local().name());
            case ACCENT -> PhoneSettingsStore.accentName();
            case WALLPAPER -> PhoneSettingsStore.wallpaperName();
            case HOME_LAYOUT -> PhoneSettingsStore.homeLayoutModeLabel();
            case SIZE -> PhoneSettingsStore.phoneScaleName();
            case AUTO_LOCK -> PhoneSettingsStore.autoLockLabel();
            case LANGUAGE -> PhoneSettingsStore.languageLabel();
            case PIN -> PhoneSecurityStore.hasPin() ? PhoneSettingsStore.text("Etkin", "Enabled") : PhoneSettingsStore.text("Ayarlanmadı", "Not set");
            case SETUP -> System.currentTimeMillis() < setupConfirmUntil ? PhoneSettingsStore.text("Onayla", "Confirm") : PhoneSettingsStore.text("Başlat", "Start");
            case RESET -> PhoneSettingsStore.text("Sıfırla", "Reset");
            default -> "";
        };
    }

    /**
     * Kinds drawn as switches; PIN shows whether a PIN exists rather than a stored flag.
     */
    private boolean isToggle(Kind kind) { return switch (kind) { case PIN, DND, LOCK_PREVIEWS, NOTIFICATIONS, VIBRATION, CALL_ANIMATION, LOCK, TIME_FORMAT, ANIMATIONS, SHOW_NUMBER -> true; default -> false; }; }

    private boolean toggleValue(Kind kind) { return switch (kind) { case PIN -> PhoneSecurityStore.hasPin(); case DND -> PhoneSettingsStore.doNotDisturb(); case LOCK_PREVIEWS -> PhonePrivacyStore.previews(); case NOTIFICATIONS -> PhoneSettingsStore.messageNotifications(); case VIBRATION -> PhoneSettingsStore.vibration(); case CALL_ANIMATION -> PhoneSettingsStore.incomingCallAnimationEnabled(); case LOCK -> PhoneSettingsStore.lockScreenEnabled(); case TIME_FORMAT -> PhoneSettingsStore.use24HourClock(); case ANIMATIONS -> PhoneSettingsStore.animationsEnabled(); case SHOW_NUMBER -> PhoneSettingsStore.showPhoneNumber(); default -> false; }; }

    /**
     * With nothing to scroll, the thumb bounds are reset to the full track and nothing is drawn.
     * Otherwise the thumb length is the visible share of the content, at least 42 units. Example:
     * 362 / 1165 of 362 is about 112, leaving 250 units of travel; at half of the 803 maximum the
     * thumb top is 220 + 125 = 345.
     */
    private void drawScrollBar(GuiGraphics g) { float maximum = maxScrollPixels(); if (maximum <= 0) { scrollThumbTop = SCROLL_TOP; scrollThumbBottom = SCROLL_BOTTOM; return; } drawRoundedRect(g, x(283), y(SCROLL_TOP), x(286), y(SCROLL_BOTTOM), size(2), 0x554E4F57); float ratio = visibleHeightPixels() / Math.max(1f, contentHeightPixels()); int track = SCROLL_BOTTOM - SCROLL_TOP, height = Math.max(42, Math.round(track * ratio)), travel = track - height; float progress = currentScroll / maximum; scrollThumbTop = SCROLL_TOP + Math.round(travel * progress); scrollThumbBottom = scrollThumbTop + height; drawRoundedRect(g, x(282), y(scrollThumbTop), x(287), y(scrollThumbBottom), size(3), 0xC4777881); }

    /**
     * Uses the same header, row and gap arithmetic as drawSettingsContent and rowAt, so the
     * maximum scroll matches what is drawn.
     */
    private float contentHeightPixels() { int height = 0; boolean drew = false; for (Section section : Section.values()) { int rows = filteredRows(section).size(); if (rows == 0) continue; if (drew) height += GROUP_GAP; height += SECTION_HEADER_HEIGHT + rows * ROW_HEIGHT; drew = true; } return drew ? height : EMPTY_CONTENT_HEIGHT; }

    private float visibleHeightPixels() { return SCROLL_BOTTOM - SCROLL_TOP; }

    /**
     * Never negative; zero means the filtered list fits the viewport.
     */
    private float maxScrollPixels() { return Math.max(0f, contentHeightPixels() - visibleHeightPixels()); }

    /**
     * Converts the screen mouse Y to layout units using the phone's origin and scale, with the
     * scale floored at 0.001 to avoid dividing by zero. The thumb top is placed at the grab offset
     * or centered on the cursor, its travel fraction is clamped to 0..1, and both scroll values
     * are set so the list follows without easing. Example: cursor at 400 with offset 10, track 250
     * gives (390 - 220) / 250 = 0.68, so 0.68 * 803 = about 546.
     */
    private void setScrollFromMouse(double mouseY, boolean keepGrabOffset) {
        float maximum = maxScrollPixels();
        if (maximum <= 0) { currentScroll = 0; targetScroll = 0; return; }
        int thumbHeight = Math.max(1, scrollThumbBottom - scrollThumbTop), track = Math.max(1, SCROLL_BOTTOM - SCROLL_TOP - thumbHeight);
        double designMouseY = (mouseY - phone().y()) / Math.max(0.001f, phone().scale());
        double desiredTop = keepGrabOffset ? designMouseY - scrollBarGrabOffset : designMouseY - thumbHeight / 2.0;
        double progress = Math.max(0, Math.min(1, (desiredTop - SCROLL_TOP) / track));
        targetScroll = (float) (progress * maximum); currentScroll = targetScroll;
    }

    /**
     * Left-click checks go from most specific to general: back button, the search clear button
     * (inside the field, so tested first), the search field, then the scrollbar and rows. Any
     * click that misses the field removes search focus.
     */
    @Override public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0 && handleBackButton(mouseX, mouseY)) return true;
        if (button == 0) {
            if (inside(mouseX, mouseY, 248, 91, 279, 128) && !searchQuery.isEmpty()) { searchQuery = ""; resetScroll(); searchFocused = true; return true; }
            if (inside(mouseX, mouseY, 21, SEARCH_TOP, 279, SEARCH_BOTTOM)) { searchFocused = true; return true; }
            searchFocused = false;
            // The scrollbar hit zone is wider than the drawn bar and extends four units past each
            // end. Pressing on the thumb keeps the grab point; pressing on the track centers the
            // thumb on the cursor.
            if (maxScrollPixels() > 0 && inside(mouseX, mouseY, 279, SCROLL_TOP - 4, 292, SCROLL_BOTTOM + 4)) {
                scrollBarDragging = true; double designMouseY = (mouseY - phone().y()) / Math.max(0.001f, phone().scale());
                if (designMouseY >= scrollThumbTop && designMouseY <= scrollThumbBottom) { scrollBarGrabOffset = designMouseY - scrollThumbTop; setScrollFromMouse(mouseY, true); }
                else { scrollBarGrabOffset = (scrollThumbBottom - scrollThumbTop) / 2.0; setScrollFromMouse(mouseY, false); }
                return true;
            }
            Row row = rowAt(mouseX, mouseY);
            if (row != null) {
                // Slider drags start only when the press is right of x(178), near the track; a
                // press on the title part of a slider row is still consumed but changes nothing.
                if (row.kind == Kind.BRIGHTNESS || row.kind == Kind.VOLUME) { if (mouseX >= x(178)) { sliderDragging = row.kind; setSliderValue(row.kind, mouseX); } }
                else activate(row.kind, mouseX);
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Repeats the drawSettingsContent layout to find the row under the cursor; points outside the
     * viewport return null so rows scrolled out of view cannot be clicked.
     */
    private Row rowAt(double mouseX, double mouseY) {
        if (!inside(mouseX, mouseY, 21, SCROLL_TOP, 279, SCROLL_BOTTOM)) return null;
        int y = SCROLL_TOP - Math.round(currentScroll); boolean drew = false;
        for (Section section : Section.values()) {
            List<Row> rows = filteredRows(section); if (rows.isEmpty()) continue;
            if (drew) y += GROUP_GAP;
            y += SECTION_HEADER_HEIGHT;
            for (Row row : rows) { if (inside(mouseX, mouseY, 21, y, 279, y + ROW_HEIGHT)) return row; y += ROW_HEIGHT; }
            drew = true;
        }
        return null;
    }

    /**
     * Slider drags take priority over scrollbar drags; both ignore the drag deltas and recompute
     * from the absolute mouse position.
     */
    @Override public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) { if (button == 0 && sliderDragging != null) { setSliderValue(sliderDragging, mouseX); return true; } if (button == 0 && scrollBarDragging) { setScrollFromMouse(mouseY, true); return true; } return super.m_7979_(mouseX, mouseY, button, dragX, dragY); }

    /**
     * Ends whichever drag is active for any button release and consumes the event.
     */
    @Override public boolean m_6348_(double mouseX, double mouseY, int button) { if (sliderDragging != null) { sliderDragging = null; return true; } if (scrollBarDragging) { scrollBarDragging = false; return true; } return super.m_6348_(mouseX, mouseY, button); }

    /**
     * Negative delta moves down by 52 units, positive moves up; only the target changes, so
     * updateSmoothScroll eases toward it.
     */
    @Override public boolean m_6050_(double mouseX, double mouseY, double delta) { if (delta != 0) { targetScroll = clamp(targetScroll + (delta < 0 ? WHEEL_SCROLL_STEP : -WHEEL_SCROLL_STEP), 0f, maxScrollPixels()); return true; } return super.m_6050_(mouseX, mouseY, delta); }

    /**
     * Accepts only characters SharedConstants approves, and only while search is focused. At 28
     * code points further input is swallowed. Each edit resets scroll because the filtered list
     * changes height.
     */
    @Override public boolean m_5534_(char codePoint, int modifiers) { if (searchFocused && SharedConstants.m_136188_(codePoint)) { if (searchQuery.codePointCount(0, searchQuery.length()) >= 28) return true; searchQuery += codePoint; resetScroll(); return true; } return super.m_5534_(codePoint, modifiers); }
    /**
     * While search is focused every key is consumed. Escape and both Enter keys only drop focus;
     * Backspace removes one whole code point, so a surrogate pair goes away together; Delete
     * clears the whole query.
     */
    @Override public boolean m_7933_(int keyCode, int scanCode, int modifiers) { if (!searchFocused) return super.m_7933_(keyCode, scanCode, modifiers); if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE || keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_ENTER || keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_KP_ENTER) { searchFocused = false; return true; } if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_BACKSPACE && !searchQuery.isEmpty()) { int codePointIndex = searchQuery.offsetByCodePoints(searchQuery.length(), -1); searchQuery = searchQuery.substring(0, codePointIndex); resetScroll(); return true; } if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_DELETE && !searchQuery.isEmpty()) { searchQuery = ""; resetScroll(); return true; } return true; }

    private void resetScroll() { currentScroll = 0; targetScroll = 0; }

    /**
     * Maps mouse X linearly onto the track from x(187) to x(257), clamped to 0..1; a cursor
     * halfway between the two ends gives 0.5. The divisor is at least 1 to avoid division by zero.
     */
    private void setSliderValue(Kind kind, double mouseX) { float value = (float) ((mouseX - x(187)) / Math.max(1, x(257) - x(187))); value = clamp(value, 0f, 1f); if (kind == Kind.BRIGHTNESS) PhoneSettingsStore.setBrightness(value); if (kind == Kind.VOLUME) PhoneSettingsStore.setPhoneVolume(value); }

    /**
     * Runs the row's action. Toggles read the current store value and write its inverse, cycling
     * rows advance a store value, and MODEL, WALLPAPER and MY_POSTS open child screens with this
     * screen passed as the previous one.
     */
    private void activate(Kind kind, double mouseX) {
        switch (kind) {
            case MODEL -> PhoneNavigationState.open(f_96541_, this, new ZPhoneModelScreen());
            case ACCENT -> PhoneSettingsStore.cycleAccent();
            case WALLPAPER -> PhoneNavigationState.open(f_96541_, this, new ZPhoneWallpaperScreen());
            case HOME_LAYOUT -> PhoneSettingsStore.cycleHomeLayoutMode();
            case SIZE -> PhoneSettingsStore.cyclePhoneScale();
            case DND -> PhoneSettingsStore.setDoNotDisturb(!PhoneSettingsStore.doNotDisturb());
            case LOCK_PREVIEWS -> PhonePrivacyStore.togglePreviews();
            case NOTIFICATIONS -> PhoneSettingsStore.setMessageNotifications(!PhoneSettingsStore.messageNotifications());
            case VIBRATION -> PhoneSettingsStore.setVibration(!PhoneSettingsStore.vibration());
            case CALL_ANIMATION -> PhoneSettingsStore.setIncomingCallAnimationEnabled(!PhoneSettingsStore.incomingCallAnimationEnabled());
            case LOCK -> PhoneSettingsStore.setLockScreenEnabled(!PhoneSettingsStore.lockScreenEnabled());
            case AUTO_LOCK -> PhoneSettingsStore.cycleAutoLock();
            case LANGUAGE -> PhoneSettingsStore.cycleLanguage();
            case TIME_SOURCE -> PhoneSettingsStore.setUseMinecraftTime(!PhoneSettingsStore.useMinecraftTime());
            case TIME_FORMAT -> PhoneSettingsStore.setUse24HourClock(!PhoneSettingsStore.use24HourClock());
            case ANIMATIONS -> PhoneSettingsStore.setAnimationsEnabled(!PhoneSettingsStore.animationsEnabled());
            case SHOW_NUMBER -> PhoneSettingsStore.setShowPhoneNumber(!PhoneSettingsStore.showPhoneNumber());
            // On the right part of the row, with a PIN set, the PIN is deleted and pinless unlock
            // mode is turned on only if deletion succeeds; every other click opens PIN setup.
            case PIN -> { if (mouseX >= x(220)) { if (PhoneSecurityStore.hasPin()) { if (PhoneSecurityStore.deletePin()) { PhoneSettingsStore.setPinlessUnlockMode(true); } } else ZPhoneClient.openPinSetup(this); } else ZPhoneClient.openPinSetup(this); }
            // Two clicks within 3000 ms are needed: the first only starts the confirmation window.
            case SETUP -> { long now = System.currentTimeMillis(); if (now < setupConfirmUntil) ZPhoneClient.restartSetup(); else setupConfirmUntil = now + 3000L; }
            // Scroll is reset after restoring defaults, since the restored settings can change
            // which rows match the search.
            case RESET -> { PhoneSettingsStore.resetDefaults(); resetScroll(); }
            case BRIGHTNESS, VOLUME -> setSliderValue(kind, mouseX);
            case MY_POSTS -> PhoneNavigationState.open(f_96541_, this, new PhonePostManagerScreen());
        }
    }

    /**
     * Replaces the top byte with alpha, e.g. 0xFF0A84FF with alpha 38 gives 0x260A84FF.
     */
    private static int withAlpha(int color, int alpha) { return ((alpha & 0xFF) << 24) | (color & 0x00FFFFFF); }

    private static float clamp(float value, float min, float max) { return Math.max(min, Math.min(max, value)); }

    /**
     * Card headers; each label picks the Turkish or English string through the settings store.
     */
    private enum Section {
        APPEARANCE("Appearance", "Görünüm"), SOUND("Sound", "Ses"), PRIVACY("Privacy", "Gizlilik"), SYSTEM("System", "Sistem");
        final String english, turkish; Section(String english, String turkish) { this.english = english; this.turkish = turkish; } String label() { return PhoneSettingsStore.text(turkish, english); }
    }

    /**
     * Tile background color for each glyph; several rows share an icon and so share a color.
     */
    private enum Icon {
        SUN(0xFFFFB000), SWATCH(0xFF5E5CE6), PHOTO(0xFF0A84FF), GRID(0xFF14A9B8), DEVICE(0xFF8E8E93), MOTION(0xFF30B85A), SPEAKER(0xFFFF375F), VIBRATE(0xFFAF52DE),
        CALL(0xFF34C759), BELL(0xFFFF453A), CLOCK(0xFF636366), LOCK(0xFFFF3B30), TIMER(0xFFFF9F0A), EYE(0xFF007AFF), KEY(0xFF8E8E93), GLOBE(0xFF0A84FF),
        SETUP(0xFF34C759), RESET(0xFFFF3B30); final int color; Icon(int color) { this.color = color; }
    }

    private enum Kind {
        MODEL, DND, LOCK_PREVIEWS, MY_POSTS, BRIGHTNESS, VOLUME, ACCENT, WALLPAPER, HOME_LAYOUT, SIZE, NOTIFICATIONS, VIBRATION, CALL_ANIMATION, LOCK, AUTO_LOCK, LANGUAGE, TIME_SOURCE, TIME_FORMAT, ANIMATIONS, SHOW_NUMBER, PIN, SETUP, RESET
    }

    /**
     * Holds both language variants of the title and subtitle; title and subtitle choose between
     * them at call time, so a language change shows on the next frame.
     */
    private record Row(Icon icon, String english, String turkish, String englishSubtitle, String turkishSubtitle, Section section, Kind kind) {
        String title() { return PhoneSettingsStore.text(turkish, english); } String subtitle() { return PhoneSettingsStore.text(turkishSubtitle, englishSubtitle); }
    }
}
