/*
 * Draws a phone dialer with three tabs (recent calls, contacts and a keypad for four-digit
 * numbers) from the lists held in PhoneClientData, and turns clicks into call attempts. Each frame
 * rebuilds the visible rows from the current lists. The click handler recomputes the same row
 * geometry (first row at 103, rows 59 apart, at most seven shown), so its hit boxes fall on the
 * drawn call buttons. One scroll offset serves both list tabs and is reset on every tab switch.
 * All call attempts go through call(), which reports refusals through a short-lived toast.
 */
package com.syvatro.newphone.client.zphone.gui;

import com.syvatro.newphone.client.data.PhoneClientData;
import com.syvatro.newphone.client.gui.PhoneModernText;
import com.syvatro.newphone.client.gui.PhonePlayerHeadRenderer;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.zphone.PhoneNavigationState;
import com.syvatro.newphone.network.PhoneStateData;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public final class ZPhonePhoneScreen extends AbstractZPhoneScreen {
    private enum Tab { RECENTS, CONTACTS, KEYPAD }
    /**
     * Formats call timestamps as 24-hour hour:minute in the system zone, with no date, so calls
     * from different days look alike.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");
    private Tab tab = Tab.RECENTS;
    /**
     * Holds at most four characters, and only digits, because '*' and '#' presses are swallowed;
     * keypad clicks, the on-screen back key and Backspace edit it.
     */
    private final StringBuilder digits = new StringBuilder();
    /**
     * Index of the first visible row. It is shared by the recents and contacts tabs and clamped
     * against whichever list is active.
     */
    private int scroll;
    /**
     * The toast text and the epoch-millis time it expires; a blank status means no toast.
     */
    private String status = "";
    private long statusUntil;

    /**
     * Requests a sync as soon as the screen opens; until it arrives, the tabs show whatever
     * PhoneClientData already holds.
     */
    public ZPhonePhoneScreen() { super(Component.m_237113_(PhoneSettingsStore.text("Telefon", "Phone"))); PhoneClientData.requestSync(); }

    /**
     * Layers are painted back to front: the tab content first, then the tab bar, then the toast
     * over the list, and the frame last so it covers every edge.
     */
    @Override public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        drawWallpaper(g);
        drawRoundedRect(g, x(3), y(40), x(297), y(606), size(22), -184087792);
        drawStatusBar(g);
        drawHeader(g);
        if (tab == Tab.RECENTS) drawRecents(g, mouseX, mouseY);
        else if (tab == Tab.CONTACTS) drawContacts(g, mouseX, mouseY);
        else drawKeypad(g);
        drawTabs(g);
        drawToast(g);
        drawHomeIndicator(g);
        drawFrame(g);
    }

    private void drawHeader(GuiGraphics g) {
        String title = tab == Tab.RECENTS ? PhoneSettingsStore.text("Son Aramalar", "Recents") :
            tab == Tab.CONTACTS ? PhoneSettingsStore.text("Kişiler", "Contacts") : PhoneSettingsStore.text("Tuş Takımı", "Keypad");
        PhoneModernText.drawColored(g, title, x(18), y(55), size(23), -1);
        // The dot next to the provider label shows whether voice calling is available; a blank
        // provider name falls back to the localized word for voice.
        boolean available = PhoneClientData.voiceCallingAvailable();
        fillCircle(g, x(270), y(69), size(4), available ? -13512360 : -24822);
        String provider = PhoneClientData.voiceProvider();
        PhoneModernText.drawColored(g, provider.isBlank() ? PhoneSettingsStore.text("Ses", "Voice") : provider, x(202), y(63), size(6), -8418666);
    }

    private void drawRecents(GuiGraphics g, int mouseX, int mouseY) {
        List<PhoneStateData.CallEntry> history = PhoneClientData.callHistory();
        // Clamps scroll in case the list shrank since the last frame. For example, 10 entries
        // allow at most 3 and an empty list allows 0, so get(scroll + i) stays in range.
        scroll = Math.min(scroll, Math.max(0, history.size() - 7));
        if (history.isEmpty()) {
            PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("Son arama yok", "No recent calls"), x(150), y(280), size(12), -8484458);
            return;
        }
        // With 10 entries and scroll 3 this gives 7 rows, showing indices 3 to 9.
        int count = Math.min(7, history.size() - scroll);
        for (int i = 0; i < count; i++) {
            PhoneStateData.CallEntry entry = history.get(scroll + i);
            // Row 0 starts at 103 and row 6 at 457, ending at 511, inside the 95 to 530 band that
            // the wheel handler accepts.
            int top = 103 + i * 59;
            // The hover highlight covers the whole row, but only the 245 to 288 strip on the right
            // starts a call when clicked.
            if (inside(mouseX, mouseY, 12, top, 288, top + 54)) {
                drawRoundedRect(g, x(12), y(top), x(288), y(top + 54), size(11), -15393755);
            }
            PhonePlayerHeadRenderer.draw(g, entry.peerUuid, x(22), y(top + 11), size(32));
            PhoneModernText.drawColored(g, entry.peerName, x(65), y(top + 7), size(10), -1);
            PhoneModernText.drawColored(g, directionSymbol(entry.direction) + " " + resultLabel(entry.result), x(65), y(top + 27), size(6), resultColor(entry.result));
            PhoneModernText.drawColored(g, TIME.format(Instant.ofEpochMilli(entry.timestamp).atZone(ZoneId.systemDefault())), x(228), y(top + 8), size(6), -9076596);
            fillCircle(g, x(266), y(top + 31), size(13), -15256794);
            drawHandset(g, x(266), y(top + 31), -13512360);
            // A thin separator along the bottom edge of each row, starting after the head image.
            g.m_280509_(x(65), y(top + 53), x(282), y(top + 54), 607008064);
        }
    }

    private void drawContacts(GuiGraphics g, int mouseX, int mouseY) {
        List<PhoneStateData.PlayerEntry> contacts = PhoneClientData.sortedContacts();
        // The same clamp as in the recents tab, applied to the sorted contact list.
        scroll = Math.min(scroll, Math.max(0, contacts.size() - 7));
        if (contacts.isEmpty()) {
            PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("Mesajlar uygulamasından kişi ekle", "Add contacts from Messages"), x(150), y(280), size(10), -8484458);
            return;
        }
        int count = Math.min(7, contacts.size() - scroll);
        for (int i = 0; i < count; i++) {
            PhoneStateData.PlayerEntry entry = contacts.get(scroll + i);
            int top = 103 + i * 59;
            if (inside(mouseX, mouseY, 12, top, 288, top + 54)) {
                drawRoundedRect(g, x(12), y(top), x(288), y(top + 54), size(11), -15393755);
            }
            PhonePlayerHeadRenderer.draw(g, entry.uuid, x(22), y(top + 11), size(32));
            PhoneModernText.drawColored(g, entry.name, x(65), y(top + 7), size(10), -1);
            // The formatted number is followed by the online state, and the line's colour also
            // follows that state.
            PhoneModernText.drawColored(g, "#" + PhoneClientData.formatPhoneNumber(entry.phoneNumber) +
                (entry.online ? PhoneSettingsStore.text(" · Çevrimiçi", " · Online") : PhoneSettingsStore.text(" · Çevrimdışı", " · Offline")), x(65), y(top + 27), size(6), entry.online ? -9053546 : -8484458);
            fillCircle(g, x(266), y(top + 31), size(13), -15256794);
            drawHandset(g, x(266), y(top + 31), -13512360);
            g.m_280509_(x(65), y(top + 53), x(282), y(top + 54), 607008064);
        }
    }

    private void drawKeypad(GuiGraphics g) {
        // Shows a placeholder in smaller, dimmer text while nothing has been typed.
        String shown = digits.length() == 0 ? PhoneSettingsStore.text("4 haneli numara", "4-digit number") : digits.toString();
        PhoneModernText.drawCenteredColored(g, shown, x(150), y(106), size(digits.length() == 0 ? 11.0F : 26.0F), digits.length() == 0 ? -9405561 : -1);
        // Looked up every frame; the contact name or a not-in-contacts note appears only once all
        // four digits are entered.
        PhoneStateData.PlayerEntry match = PhoneClientData.contactByNumber(digits.toString());
        if (digits.length() == 4) {
            PhoneModernText.drawCenteredColored(g, match == null ? PhoneSettingsStore.text("Kişilerde değil", "Not in contacts") : match.name, x(150), y(145), size(8), match == null ? -29813 : -10112769);
        }
        // Key i sits in column i % 3 and row i / 3. For example, "0" is i = 10, giving column 1
        // and row 3, so its centre is (150, 416).
        String[] keys = {"1","2","3","4","5","6","7","8","9","*","0","#"};
        for (int i = 0; i < keys.length; i++) {
            int col = i % 3;
            int row = i / 3;
            int cx = 79 + col * 71;
            int cy = 206 + row * 70;
            // Circles are drawn with radius 26, while the click handler accepts radius 29, so
            // clicks just outside the edge still count.
            fillCircle(g, x(cx), y(cy), size(26), -14341067);
            PhoneModernText.drawCenteredColored(g, keys[i], x(cx), y(cy - 12), size(18), -1);
        }
        // The call button is always drawn. The back key at 220 appears only when digits exist,
        // which matches the condition in the click handler.
        fillCircle(g, x(150), y(486), size(28), -13512360);
        drawHandset(g, x(150), y(486), -1);
        if (digits.length() > 0) {
            fillCircle(g, x(220), y(486), size(19), -14341067);
            PhoneModernText.drawCenteredColored(g, "⌫", x(220), y(477), size(14), -1);
        }
    }

    private void drawTabs(GuiGraphics g) {
        drawRoundedRect(g, x(26), y(540), x(274), y(578), size(17), -15459548);
        // The highlight pill starts at 30, 111 or 193 and is 77 wide. The click bands 26–108,
        // 108–192 and 192–274 split the bar into thirds.
        int left = tab == Tab.RECENTS ? 30 : tab == Tab.CONTACTS ? 111 : 193;
        drawRoundedRect(g, x(left), y(544), x(left + 77), y(574), size(13), -14273726);
        PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("Son Aramalar", "Recents"), x(68), y(554), size(6), tab == Tab.RECENTS ? -1 : -8616044);
        PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("Kişiler", "Contacts"), x(150), y(554), size(6), tab == Tab.CONTACTS ? -1 : -8616044);
        PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("Tuş Takımı", "Keypad"), x(232), y(554), size(6), tab == Tab.KEYPAD ? -1 : -8616044);
    }

    private void drawToast(GuiGraphics g) {
        // Hides the toast once it is blank or its time has passed; no timer is needed because the
        // check runs on every draw.
        if (status.isBlank() || System.currentTimeMillis() > statusUntil) return;
        drawRoundedRect(g, x(48), y(88), x(252), y(117), size(12), -299486657);
        PhoneModernText.drawCenteredColored(g, status, x(150), y(97), size(7), -1);
    }

    /**
     * The checks run in a fixed order (contact, then blocked, then voice availability), so only
     * the first failing reason is shown. A null or blank uuid is treated as not a contact.
     */
    private void call(String uuid) {
        if (uuid == null || uuid.isBlank() || !PhoneClientData.isContact(uuid)) {
            toast(PhoneSettingsStore.text("Önce bu oyuncuyu ekle", "Add this player first")); return;
        }
        if (PhoneClientData.isBlocked(uuid)) { toast(PhoneSettingsStore.text("Bu oyuncu engelli", "This player is blocked")); return; }
        if (!PhoneClientData.voiceCallingAvailable()) { toast(PhoneSettingsStore.text("Simple Voice Chat kullanılamıyor", "Simple Voice Chat unavailable")); return; }
        PhoneClientData.startCall(uuid);
    }

    /**
     * Each toast replaces any earlier one and stays visible for 2.2 seconds.
     */
    private void toast(String value) { status = value; statusUntil = System.currentTimeMillis() + 2200; }
    /**
     * Any direction other than "OUTGOING", including null, gets the incoming arrow.
     */
    private String directionSymbol(String direction) { return "OUTGOING".equals(direction) ? "↗" : "↙"; }
    /**
     * A null result is mapped to the empty string before the switch, so null and unknown values
     * both show as completed.
     */
    private String resultLabel(String result) { return switch (result == null ? "" : result) {
        case "MISSED" -> PhoneSettingsStore.text("Cevapsız", "Missed");
        case "DECLINED" -> PhoneSettingsStore.text("Reddedildi", "Declined");
        case "NO_ANSWER" -> PhoneSettingsStore.text("Yanıt yok", "No answer");
        case "BUSY" -> PhoneSettingsStore.text("Meşgul", "Busy");
        case "OFFLINE" -> PhoneSettingsStore.text("Çevrimdışı", "Offline");
        case "CANCELLED" -> PhoneSettingsStore.text("İptal edildi", "Cancelled");
        case "INTERRUPTED" -> PhoneSettingsStore.text("Kesildi", "Interrupted");
        default -> PhoneSettingsStore.text("Tamamlandı", "Completed");
    }; }
    /**
     * Missed, declined and unanswered calls are drawn in red. Calling equals on the constant keeps
     * a null result safe.
     */
    private int resultColor(String result) { return "MISSED".equals(result) || "DECLINED".equals(result) || "NO_ANSWER".equals(result) ? 0xFFFF6B6B : -8484458; }
    /**
     * Builds a handset shape from four rectangles scaled by s; s is kept at least 1, so the shape
     * never collapses to nothing.
     */
    private void drawHandset(GuiGraphics g, int cx, int cy, int color) { int s = Math.max(1, size(1.2f)); g.m_280509_(cx - 7*s, cy - 2*s, cx - 3*s, cy + 3*s, color); g.m_280509_(cx - 4*s, cy - 5*s, cx, cy, color); g.m_280509_(cx, cy - 5*s, cx + 4*s, cy, color); g.m_280509_(cx + 3*s, cy - 2*s, cx + 7*s, cy + 3*s, color); }
    /**
     * The centre and radius pass through x, y and size like the drawn circles do. The squared
     * distance is compared with the squared radius, which avoids a square root.
     */
    private boolean insideCircle(double mx, double my, int cx, int cy, int radius) { double dx = mx - x(cx); double dy = my - y(cy); int r = size(radius); return dx*dx + dy*dy <= (double)r*r; }

    @Override public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only the primary button is handled here. The tab bar is checked first, so it wins over
        // any list or keypad area behind it.
        if (button != 0) return super.m_6375_(mouseX, mouseY, button);
        if (inside(mouseX, mouseY, 26, 540, 108, 578)) { tab = Tab.RECENTS; scroll = 0; return true; }
        if (inside(mouseX, mouseY, 108, 540, 192, 578)) { tab = Tab.CONTACTS; scroll = 0; return true; }
        if (inside(mouseX, mouseY, 192, 540, 274, 578)) { tab = Tab.KEYPAD; scroll = 0; return true; }
        if (tab == Tab.RECENTS) {
            List<PhoneStateData.CallEntry> list = PhoneClientData.callHistory();
            // The Math.max guard covers a list that shrank below scroll since the last frame,
            // because the drawing clamp has not run yet.
            int count = Math.min(7, Math.max(0, list.size() - scroll));
            for (int i = 0; i < count; i++) { int top = 103+i*59; if (inside(mouseX, mouseY, 245, top+5, 288, top+52)) { call(list.get(scroll+i).peerUuid); return true; } }
        } else if (tab == Tab.CONTACTS) {
            List<PhoneStateData.PlayerEntry> list = PhoneClientData.sortedContacts();
            int count = Math.min(7, Math.max(0, list.size() - scroll));
            for (int i = 0; i < count; i++) { int top = 103+i*59; if (inside(mouseX, mouseY, 245, top+5, 288, top+52)) { call(list.get(scroll+i).uuid); return true; } }
        } else {
            for (int i = 0; i < 12; i++) {
                int col = i % 3; int row = i / 3; int cx = 79 + col*71; int cy = 206 + row*70;
                // Every key click is consumed, but '*' and '#' fail the digit check and a fifth
                // digit is dropped, so digits never grows past four.
                if (insideCircle(mouseX, mouseY, cx, cy, 29)) { String v = switch(i){case 0->"1";case 1->"2";case 2->"3";case 3->"4";case 4->"5";case 5->"6";case 6->"7";case 7->"8";case 8->"9";case 9->"*";case 10->"0";default->"#";}; if (Character.isDigit(v.charAt(0)) && digits.length() < 4) digits.append(v); return true; }
            }
            // With fewer than four digits, the partial string is passed to contactByNumber. A
            // missing match shows a toast instead of calling.
            if (insideCircle(mouseX, mouseY, 150, 486, 31)) { var match = PhoneClientData.contactByNumber(digits.toString()); if (match == null) toast("Number is not in contacts"); else call(match.uuid); return true; }
            // The back key reacts only while digits exist, the same condition under which it is
            // drawn.
            if (digits.length() > 0 && insideCircle(mouseX, mouseY, 220, 486, 22)) { digits.deleteCharAt(digits.length()-1); return true; }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // The wheel scrolls only the list tabs, and only inside the list band. A zero delta passes
        // through to the parent handler.
        if ((tab == Tab.RECENTS || tab == Tab.CONTACTS) && inside(mouseX, mouseY, 10, 95, 290, 530) && delta != 0.0) {
            int total = tab == Tab.RECENTS ? PhoneClientData.callHistory().size() : PhoneClientData.sortedContacts().size();
            int max = Math.max(0, total - 7);
            // Moves one row per wheel step, with negative delta moving down. For example, with 9
            // contacts the maximum is 2, so scroll stays between 0 and 2.
            scroll = delta < 0 ? Math.min(max, scroll + 1) : Math.max(0, scroll - 1); return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Escape is always consumed and handed to PhoneNavigationState to go back.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { PhoneNavigationState.backOrHome(f_96541_); return true; }
        // Backspace deletes only on the keypad tab with digits present; in every other case the
        // key falls through to the parent handler.
        if (tab == Tab.KEYPAD && keyCode == GLFW.GLFW_KEY_BACKSPACE && digits.length() > 0) { digits.deleteCharAt(digits.length()-1); return true; }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }
}
