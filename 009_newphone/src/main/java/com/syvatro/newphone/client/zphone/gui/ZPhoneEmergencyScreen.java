/*
 * Runs the phone's emergency app as a three-page flow: pick police or EMS, pick a category for
 * that service, then type an optional description and send it through EmergencyClientData.create.
 * Whenever EmergencyClientData.ownDispatch returns an entry, both drawing and clicks switch to a
 * status view of that dispatch, with a cancel button while it is active. The step, selected
 * service, selected category, description buffer and focus flag are shared between the drawing
 * methods and the mouse and key handlers. Each hit rectangle in the click handler repeats the
 * coordinates used to draw that element, so the two must be changed together.
 */
package com.syvatro.newphone.client.zphone.gui;

import com.syvatro.newphone.client.emergency.EmergencyClientData;
import com.syvatro.newphone.client.gui.PhoneModernText;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.zphone.PhoneNavigationState;
import com.syvatro.newphone.emergency.EmergencyCategory;
import com.syvatro.newphone.emergency.EmergencyRisk;
import com.syvatro.newphone.emergency.EmergencyService;
import com.syvatro.newphone.network.EmergencyStateData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class ZPhoneEmergencyScreen extends AbstractZPhoneScreen {
    /**
     * Enforced only in the character handler; the counter on the description page prints the
     * literal 160, so changing this value means changing that text as well.
     */
    private static final int DESCRIPTION_LIMIT = 160;

    /**
     * Pages in forward order; goBack moves one step toward HOME.
     */
    private enum Step { HOME, CATEGORIES, DESCRIPTION }
    private final StringBuilder description = new StringBuilder();
    private Step step = Step.HOME;
    /**
     * Set by a service button on HOME and cleared only when going back from CATEGORIES to HOME.
     */
    private EmergencyService selectedService;
    /**
     * Set when a category row is clicked; going back does not clear it, but the next category
     * click replaces it.
     */
    private EmergencyCategory selectedCategory;
    /**
     * Gates both typing and deletion, so keys reach the description only after the text box or a
     * category has been clicked.
     */
    private boolean descriptionFocused;
    public ZPhoneEmergencyScreen() {
        super(Component.m_237113_(PhoneSettingsStore.translation("screen.newphone.app.emergency")));
        // Asks for fresh emergency state when the screen opens, so the owned-dispatch check in
        // drawing and clicks reflects the current dispatch.
        EmergencyClientData.requestSync();
    }

    /**
     * Later draws cover earlier ones: background, wallpaper, dark panel, status bar, page content,
     * notice banner, home indicator, then frame.
     */
    @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        drawWallpaper(graphics);
        drawRoundedRect(graphics, x(3), y(40), x(297), y(606), size(22), 0xF20A0D12);
        drawStatusBar(graphics);
        EmergencyStateData.DispatchEntry own = EmergencyClientData.ownDispatch();
        // An owned dispatch takes priority over every page; step is left untouched, so the wizard
        // reappears where it was once the dispatch is gone.
        if (own != null) {
            drawOwnedDispatch(graphics, own);
        } else if (step == Step.HOME) {
            drawHome(graphics, mouseX, mouseY);
        } else if (step == Step.CATEGORIES) {
            drawCategories(graphics, mouseX, mouseY);
        } else {
            drawDescription(graphics, mouseX, mouseY);
        }
        drawNotice(graphics);
        drawHomeIndicator(graphics);
        drawFrame(graphics);
    }

    private void drawHome(GuiGraphics graphics, int mouseX, int mouseY) {
        drawHeader(graphics, false, t("screen.newphone.app.emergency"));
        fillCircle(graphics, x(150), y(145), size(31), 0xFFD73545);
        drawCross(graphics, 150, 145, 0xFFFFFFFF);
        PhoneModernText.drawCenteredColored(graphics, t("emergency.newphone.select_service.question"), x(150), y(202), size(11), 0xFFFFFFFF);
        PhoneModernText.drawCenteredColored(graphics, t("emergency.newphone.select_service.subtitle"), x(150), y(225), size(7), 0xFF929DA9);
        // These bounds, 265 to 369 and 391 to 495, are the same rectangles the click handler tests
        // for POLICE and EMS.
        drawServiceButton(graphics, mouseX, mouseY, EmergencyService.POLICE, 265, 369, 0xFF245E9B);
        drawServiceButton(graphics, mouseX, mouseY, EmergencyService.EMS, 391, 495, 0xFFB63A45);
    }

    private void drawServiceButton(GuiGraphics graphics, int mouseX, int mouseY, EmergencyService service, int top, int bottom, int color) {
        boolean hover = inside(mouseX, mouseY, 22, top, 278, bottom);
        drawRoundedRect(graphics, x(22), y(top), x(278), y(bottom), size(16), hover ? lighten(color) : color);
        // The icon is centered vertically in the button; for POLICE, (265 + 369) / 2 = 317.
        fillCircle(graphics, x(60), y((top + bottom) / 2), size(21), 0x2FFFFFFF);
        if (service == EmergencyService.POLICE) drawShield(graphics, 60, (top + bottom) / 2);
        else drawCross(graphics, 60, (top + bottom) / 2, 0xFFFFFFFF);
        PhoneModernText.drawColored(graphics, t(service.translationKey()), x(94), y(top + 27), size(13), 0xFFFFFFFF);
        PhoneModernText.drawColored(graphics, t(service == EmergencyService.POLICE ? "emergency.newphone.service.police.subtitle" : "emergency.newphone.service.ems.subtitle"), x(94), y(top + 56), size(7), 0xFFDCE5EE);
        PhoneModernText.drawColored(graphics, ">", x(250), y(top + 38), size(13), 0xFFFFFFFF);
    }

    private void drawCategories(GuiGraphics graphics, int mouseX, int mouseY) {
        drawHeader(graphics, true, t("emergency.newphone.select_type"));
        List<EmergencyCategory> categories = EmergencyCategory.forService(selectedService);
        for (int index = 0; index < categories.size(); index++) {
            EmergencyCategory category = categories.get(index);
            // Rows are 64 tall with a 9-unit gap, so index 2 spans 247 to 311; the click handler
            // uses the same formula to map a click to a row.
            int top = 101 + index * 73;
            boolean hover = inside(mouseX, mouseY, 18, top, 282, top + 64);
            drawRoundedRect(graphics, x(18), y(top), x(282), y(top + 64), size(12), hover ? 0xFF252D38 : 0xFF171D25);
            // A 4-unit stripe on the row's left edge, colored by risk, with the risk label drawn
            // below in the same color.
            int riskColor = riskColor(category.risk()); graphics.m_280509_(x(18), y(top+12), x(22), y(top+52), riskColor);
            PhoneModernText.drawColoredFitted(graphics, t(category.translationKey()), x(33), y(top+11), size(9), size(166), 0xFFFFFFFF);
            PhoneModernText.drawColored(graphics, t(category.risk().translationKey()), x(33), y(top+36), size(6), riskColor);
            PhoneModernText.drawCenteredColored(graphics, t("emergency.newphone.units_short", category.maximumResponders()), x(240), y(top+23), size(7), 0xFFB8C5D2);
        }
    }

    private void drawDescription(GuiGraphics graphics, int mouseX, int mouseY) {
        drawHeader(graphics, true, t("emergency.newphone.description.title"));
        // Without a category this page cannot be shown, so it falls back to HOME on the next
        // frame; the header is already drawn for this one.
        if (selectedCategory == null) { step = Step.HOME; return; }
        drawRoundedRect(graphics, x(20), y(104), x(280), y(164), size(12), 0xFF171E27);
        PhoneModernText.drawColoredFitted(graphics, t(selectedCategory.translationKey()), x(34), y(116), size(10), size(180), 0xFFFFFFFF);
        PhoneModernText.drawColored(graphics, t(selectedCategory.risk().translationKey()), x(34), y(141), size(6), riskColor(selectedCategory.risk()));
        PhoneModernText.drawColored(graphics, t("emergency.newphone.units_short", selectedCategory.maximumResponders()), x(216), y(128), size(6), 0xFFA8B5C2);
        PhoneModernText.drawColored(graphics, t("emergency.newphone.description.optional"), x(23), y(185), size(8), 0xFFD7DEE6);
        drawRoundedRect(graphics, x(20), y(207), x(280), y(367), size(13), descriptionFocused ? 0xFF202B38 : 0xFF171E27);
        // The placeholder gets at most 5 lines, typed text at most 7; drawWrapped ends the last
        // line with an ellipsis when more lines exist.
        if (description.isEmpty()) drawWrapped(graphics, t("emergency.newphone.description.placeholder"), 34, 226, 230, 8, 0xFF717E8C, 5);
        else drawWrapped(graphics, description.toString(), 34, 226, 230, 8, 0xFFFFFFFF, 7);
        PhoneModernText.drawColored(graphics, (description.length()) + " / 160", x(226), y(345), size(6), 0xFF7E8996);
        boolean hover = inside(mouseX, mouseY, 28, 400, 272, 450);
        drawRoundedRect(graphics, x(28), y(400), x(272), y(450), size(15), hover ? 0xFFE24957 : 0xFFD73545);
        PhoneModernText.drawCenteredColored(graphics, t("emergency.newphone.send"), x(150), y(416), size(10), 0xFFFFFFFF);
        PhoneModernText.drawCenteredColored(graphics, t("emergency.newphone.location_notice"), x(150), y(473), size(7), 0xFF8995A2);
    }

    private void drawOwnedDispatch(GuiGraphics graphics, EmergencyStateData.DispatchEntry own) {
        drawHeader(graphics, false, t("emergency.newphone.your_emergency"));
        EmergencyCategory category = EmergencyClientData.category(own);
        // Uses the string overload, which falls back to the LOW color for a risk name that is
        // missing or does not match an EmergencyRisk constant.
        int color = riskColor(own.risk);
        drawRoundedRect(graphics, x(20), y(103), x(280), y(200), size(16), 0xFF171D25);
        graphics.m_280509_(x(20), y(122), x(25), y(181), color);
        // When the category id cannot be resolved, the raw id is shown instead of a translated
        // name.
        PhoneModernText.drawColoredFitted(graphics, category == null ? own.categoryId : t(category.translationKey()), x(39), y(120), size(13), size(215), 0xFFFFFFFF);
        PhoneModernText.drawColored(graphics, "#" + own.id, x(39), y(153), size(7), 0xFF8C98A5);
        PhoneModernText.drawColored(graphics, t(riskKey(own.risk)), x(201), y(153), size(7), color);

        drawRoundedRect(graphics, x(20), y(220), x(280), y(278), size(13), 0xFF121820);
        PhoneModernText.drawColored(graphics, t("emergency.newphone.status.label"), x(34), y(235), size(7), 0xFF83909D);
        PhoneModernText.drawColoredFitted(graphics, callerStatus(own), x(113), y(233), size(9), size(150), statusColor(own.status));

        drawRoundedRect(graphics, x(20), y(294), x(280), y(390), size(13), 0xFF121820);
        PhoneModernText.drawColored(graphics, t("emergency.newphone.responders"), x(34), y(311), size(7), 0xFF83909D);
        PhoneModernText.drawColored(graphics, own.responderCount + " / " + own.maximumResponders, x(220), y(307), size(10), 0xFFFFFFFF);
        PhoneModernText.drawColored(graphics, t("emergency.newphone.nearest_responder"), x(34), y(348), size(7), 0xFF83909D);
        PhoneModernText.drawColoredFitted(graphics, nearestLabel(own), x(151), y(345), size(8), size(112), 0xFFDCE6F0);
        // The description panel appears only for a non-blank description.
        if (own.description != null && !own.description.isBlank()) drawWrapped(graphics, own.description, 31, 414, 238, 7, 0xFFB7C1CC, 3);
        // The cancel button is drawn only for an active dispatch; the click handler checks the
        // same condition before cancelling.
        if (EmergencyClientData.isActive(own)) {
            drawRoundedRect(graphics, x(35), y(507), x(265), y(552), size(14), 0xFF4C2028);
            PhoneModernText.drawCenteredColored(graphics, t("emergency.newphone.cancel"), x(150), y(521), size(9), 0xFFFFB4BA);
        }
    }

    private void drawHeader(GuiGraphics graphics, boolean back, String title) {
        if (back) drawBackButton(graphics, t("emergency.newphone.back"));
        // With a back button the title gets a 130-unit width instead of 240, so it stays clear of
        // that button.
        PhoneModernText.drawCenteredColoredFitted(graphics, title, x(150), y(58), size(12), size(back ? 130 : 240), 0xFFFFFFFF);
    }

    private void drawNotice(GuiGraphics graphics) {
        // A blank notice draws nothing; otherwise the banner sits above the page content because
        // it is drawn after it.
        String message = EmergencyClientData.phoneNoticeText(); if (message.isBlank()) return;
        drawRoundedRect(graphics, x(35), y(91), x(265), y(124), size(12), 0xF02B3541);
        PhoneModernText.drawCenteredColoredFitted(graphics, message, x(150), y(101), size(7), size(210), 0xFFFFFFFF);
    }

    @Override public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only the primary button is handled here; any other button goes straight to the parent
        // class.
        if (button != 0) return super.m_6375_(mouseX, mouseY, button);
        EmergencyStateData.DispatchEntry own = EmergencyClientData.ownDispatch();
        if (own != null) {
            // Same rectangle as the cancel button drawn in drawOwnedDispatch.
            if (EmergencyClientData.isActive(own) && inside(mouseX, mouseY, 35, 507, 265, 552)) {
                EmergencyClientData.cancel(own.id);
                return true;
            }
            // While a dispatch exists, the wizard regions below are never tested, so stale pages
            // cannot be clicked through.
            return super.m_6375_(mouseX, mouseY, button);
        }
        // Each page except HOME treats this top-left region as back.
        if (step != Step.HOME && inside(mouseX, mouseY, 15, 45, 96, 83)) { goBack(); return true; }
        if (step == Step.HOME) {
            if (inside(mouseX, mouseY, 22, 265, 278, 369)) { selectedService = EmergencyService.POLICE; step = Step.CATEGORIES; return true; }
            if (inside(mouseX, mouseY, 22, 391, 278, 495)) { selectedService = EmergencyService.EMS; step = Step.CATEGORIES; return true; }
        } else if (step == Step.CATEGORIES) {
            List<EmergencyCategory> categories = EmergencyCategory.forService(selectedService);
            for (int index = 0; index < categories.size(); index++) {
                int top = 101 + index * 73;
                if (inside(mouseX, mouseY, 18, top, 282, top + 64)) {
                    // Choosing a category always starts with an empty description and focuses the
                    // text box, so typing can begin at once.
                    selectedCategory = categories.get(index); description.setLength(0); step = Step.DESCRIPTION; descriptionFocused = true; return true;
                }
            }
        } else {
            // Clicking the text box gives it focus; clicking elsewhere on this page does not
            // remove it.
            if (inside(mouseX, mouseY, 20, 207, 280, 367)) { descriptionFocused = true; return true; }
            if (inside(mouseX, mouseY, 28, 400, 272, 450)) {
                // The step is not changed here; once ownDispatch returns an entry, drawing and
                // clicks switch to the dispatch view by themselves.
                EmergencyClientData.create(selectedCategory, description.toString());
                descriptionFocused = false;
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override public boolean m_5534_(char character, int modifiers) {
        // Only printable characters are accepted: codes below 32 and 127 are rejected and go to
        // the parent class.
        if (step == Step.DESCRIPTION && descriptionFocused && character >= 32 && character != 127) {
            // The return is outside the if, so a character typed at the 160 limit is consumed and
            // dropped rather than passed on.
            if (description.length() < DESCRIPTION_LIMIT) description.append(character); return true;
        }
        return super.m_5534_(character, modifiers);
    }

    @Override public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Key 256 leaves the app through PhoneNavigationState when a dispatch is shown or on HOME;
        // on the other pages it steps back one page.
        if (keyCode == 256) { if (EmergencyClientData.ownDispatch() != null || step == Step.HOME) PhoneNavigationState.backOrHome(f_96541_); else goBack(); return true; }
        // Key 259 deletes the last character of the focused description and is consumed even when
        // the text is already empty.
        if (step == Step.DESCRIPTION && descriptionFocused && keyCode == 259) { if (!description.isEmpty()) description.deleteCharAt(description.length()-1); return true; }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    private void goBack() {
        descriptionFocused = false;
        // From DESCRIPTION only the page changes; category and text remain until a new category is
        // picked.
        if (step == Step.DESCRIPTION) step = Step.CATEGORIES;
        else if (step == Step.CATEGORIES) { step = Step.HOME; selectedService = null; }
    }

    private void drawWrapped(GuiGraphics graphics, String value, int left, int top, int maximumWidth, int textSize, int color, int maximumLines) {
        // Width and text size are scaled before wrapping, since wrap measures in the same units
        // PhoneModernText.width returns.
        List<String> lines = wrap(value, size(maximumWidth), size(textSize));
        for (int index = 0; index < Math.min(maximumLines, lines.size()); index++) {
            String line = lines.get(index);
            // When text overflows, the last allowed line gets "..." and is trimmed back to width;
            // with 7 allowed and 9 produced, line index 6 ends in the ellipsis.
            if (index == maximumLines - 1 && lines.size() > maximumLines) line = trimToWidth(line + "...", maximumWidth, textSize);
            PhoneModernText.drawColored(graphics, line, x(left), y(top + index * (textSize + 6)), size(textSize), color);
        }
    }

    // Word wrap; words wider than a line are split across lines.
    private List<String> wrap(String value, int maximumWidth, int textSize) {
        // A null or blank value splits into one empty word, which is skipped, so the result is an
        // empty list.
        List<String> lines = new ArrayList<>(); StringBuilder line = new StringBuilder();
        for (String rawWord : (value == null ? "" : value).trim().split("\\s+")) {
            String word = rawWord;
            // Any pending line is flushed first, so a split word never shares a line with earlier
            // words.
            while (PhoneModernText.width(word, textSize) > maximumWidth) {
                if (!line.isEmpty()) { lines.add(line.toString()); line.setLength(0); }
                // The cut shrinks one character at a time but never below 1, so each pass emits at
                // least one character and the loop always ends.
                int cut = word.length();
                while (cut > 1 && PhoneModernText.width(word.substring(0, cut), textSize) > maximumWidth) cut--;
                lines.add(word.substring(0, cut)); word = word.substring(cut);
            }
            // A word split into exact full-width pieces leaves nothing to place on the current
            // line.
            if (word.isEmpty()) continue;
            String candidate = line.isEmpty() ? word : line + " " + word;
            // A word that would overflow starts a new line; a word on an empty line is always
            // placed, even if it only just fits.
            if (!line.isEmpty() && PhoneModernText.width(candidate, textSize) > maximumWidth) { lines.add(line.toString()); line.setLength(0); line.append(word); }
            else { line.setLength(0); line.append(candidate); }
        }
        if (!line.isEmpty()) lines.add(line.toString());
        return lines;
    }
    /**
     * Removes one character from the end per check, so the added "..." can itself be trimmed away
     * on a narrow width.
     */
    private String trimToWidth(String value, int maximumWidth, int textSize) { String result = value; while (!result.isEmpty() && PhoneModernText.width(result, size(textSize)) > size(maximumWidth)) result = result.substring(0, result.length()-1); return result; }
    private String nearestLabel(EmergencyStateData.DispatchEntry own) {
        // Order matters: no responders first, then a known distance (zero or more), then the
        // other-dimension flag, and otherwise a locating message.
        if (own.responderCount <= 0) return t("emergency.newphone.no_responder");
        if (own.nearestResponderDistance >= 0) return t("emergency.newphone.blocks_away", own.nearestResponderDistance);
        if (own.nearestResponderDifferentDimension) return t("emergency.newphone.different_dimension");
        return t("emergency.newphone.locating");
    }
    private String callerStatus(EmergencyStateData.DispatchEntry own) {
        // A missing entry or status counts as waiting, and matching is case-insensitive by
        // lowercasing.
        String status = own == null || own.status == null ? "waiting" : own.status.toLowerCase(Locale.ROOT);
        return switch (status) {
            // Accepted or responding within 64 blocks reads as nearby, so 40 is nearby while 100
            // or an unknown -1 is responding.
            case "accepted", "responding" -> own.nearestResponderDistance >= 0 && own.nearestResponderDistance <= 64 ? t("emergency.newphone.caller_status.nearby") : t("emergency.newphone.caller_status.responding");
            case "on_scene" -> t("emergency.newphone.caller_status.on_scene");
            case "closed" -> t("emergency.newphone.caller_status.resolved");
            case "cancelled" -> t("emergency.newphone.caller_status.cancelled");
            default -> t("emergency.newphone.caller_status.waiting");
        };
    }
    /**
     * Any other status, null included, uses the amber waiting color.
     */
    private int statusColor(String status) { return "CLOSED".equalsIgnoreCase(status) ? 0xFF65CE91 : "CANCELLED".equalsIgnoreCase(status) ? 0xFFFF7C86 : "ON_SCENE".equalsIgnoreCase(status) ? 0xFF55B9FF : 0xFFFFC862; }
    /**
     * A null risk uses the low key; other values are lowercased into the key as they are.
     */
    private static String riskKey(String risk) { return "emergency.newphone.risk." + (risk == null ? "low" : risk.toLowerCase(Locale.ROOT)); }
    private static int riskColor(EmergencyRisk risk) { return risk == EmergencyRisk.HIGH ? 0xFFFF5361 : risk == EmergencyRisk.MEDIUM ? 0xFFFFB84D : 0xFF5ECF8B; }
    /**
     * EmergencyRisk.valueOf matches names exactly, so a lowercase "high" or a null risk ends in
     * the LOW color.
     */
    private static int riskColor(String risk) { try { return riskColor(EmergencyRisk.valueOf(risk)); } catch (IllegalArgumentException | NullPointerException exception) { return riskColor(EmergencyRisk.LOW); } }
    /**
     * Two 8-unit-thick bars 30 units long, one vertical and one horizontal, crossing at the given
     * center.
     */
    private void drawCross(GuiGraphics graphics, int centerX, int centerY, int color) { graphics.m_280509_(x(centerX-4), y(centerY-15), x(centerX+4), y(centerY+15), color); graphics.m_280509_(x(centerX-15), y(centerY-4), x(centerX+15), y(centerY+4), color); }
    /**
     * A rectangle forms the top of the shield, then one-pixel rows move in by one pixel every two
     * rows to shape the point.
     */
    private void drawShield(GuiGraphics graphics, int centerX, int centerY) { int left = x(centerX-13), right = x(centerX+13), top = y(centerY-14), middle = y(centerY+4); graphics.m_280509_(left, top, right, middle, 0xFFFFFFFF); for (int row = 0; row < size(16); row++) { int inset = row/2; graphics.m_280509_(left+inset, middle+row, right-inset, middle+row+1, 0xFFFFFFFF); } }
    /**
     * Adds 18 to each channel with a cap of 255 and forces full alpha, so 0xFF245E9B becomes
     * 0xFF3670AD.
     */
    private static int lighten(int color) { int red=Math.min(255,((color>>16)&0xFF)+18), green=Math.min(255,((color>>8)&0xFF)+18), blue=Math.min(255,(color&0xFF)+18); return 0xFF000000|red<<16|green<<8|blue; }
    /**
     * Every user-visible text on this screen goes through PhoneSettingsStore.translation, with
     * optional format arguments.
     */
    private static String t(String key, Object... args) { return PhoneSettingsStore.translation(key, args); }
}
