/*
 * Shows the player's contact list and blocked list as one screen with two tabs, a live search
 * field and five scrollable rows. Both drawing and click handling rebuild the visible list through
 * entries(), which filters and sorts the current tab's data, so hit-testing matches what is drawn
 * only while tab, search and scroll stay unchanged between the two. The scroll, tab and search
 * fields are shared state: switching tabs or editing the query resets scroll to 0, and drawRows
 * clamps scroll whenever the list shrinks. Actions on a row are delegated to PhoneClientData or
 * open another screen through PhoneNavigationState.
 */
package com.syvatro.newphone.client.zphone.gui;

import com.syvatro.newphone.client.data.PhoneClientData;
import com.syvatro.newphone.client.gui.PhoneModernText;
import com.syvatro.newphone.client.gui.PhonePlayerHeadRenderer;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.zphone.PhoneNavigationState;
import com.syvatro.newphone.network.PhoneStateData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class ZPhoneContactsScreen extends AbstractZPhoneScreen {
    private enum Tab { CONTACTS, BLOCKED }

    private Tab tab = Tab.CONTACTS;
    private final StringBuilder search = new StringBuilder();
    private boolean focused;
    private int scroll;

    public ZPhoneContactsScreen() {
        // Asks for a fresh data sync each time the screen is built, so the lists drawn here come
        // from the client cache and may update after opening.
        super(Component.m_237113_(PhoneSettingsStore.text("Kişiler", "Contacts")));
        PhoneClientData.requestSync();
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        drawWallpaper(g);
        drawRoundedRect(g, x(3), y(40), x(297), y(606), size(22), 0xF5070B10);
        drawStatusBar(g);
        PhoneModernText.drawColored(g, PhoneSettingsStore.text("Kişiler", "Contacts"), x(18), y(55), size(23), 0xFFFFFFFF);
        drawRoundedRect(g, x(224), y(55), x(282), y(84), size(13), 0xFF18212B);
        PhoneModernText.drawCenteredColoredFitted(g, PhoneSettingsStore.text("+ Ekle", "+ Add"), x(253), y(63), size(7), size(50), 0xFF59A9FF);

        // My card
        drawMyCard(g);
        // Drawing order matters for overlap: the tabs, search field and rows go on top of the dark
        // panel, and the frame is drawn last.
        drawTabs(g);
        drawSearch(g);
        drawRows(g, mouseX, mouseY);
        drawHomeIndicator(g);
        drawFrame(g);
    }

    private void drawMyCard(GuiGraphics g) {
        drawRoundedRect(g, x(18), y(96), x(282), y(147), size(14), 0xFF141C25);
        PhonePlayerHeadRenderer.draw(g, PhoneClientData.selfUuid(), x(29), y(106), size(31));
        String self = PhoneClientData.selfName().isBlank() ? PhoneSettingsStore.text("Sen", "You") : PhoneClientData.selfName();
        PhoneModernText.drawColored(g, self, x(70), y(105), size(10), 0xFFFFFFFF);
        PhoneModernText.drawColored(g, PhoneSettingsStore.text("Numaram  #", "My number  #") + PhoneClientData.formattedSelfPhoneNumber(), x(70), y(126), size(7), 0xFF7E8996);
    }

    private void drawTabs(GuiGraphics g) {
        drawRoundedRect(g, x(18), y(158), x(282), y(190), size(13), 0xFF141B24);
        // The highlight pill covers the left half for CONTACTS and the right half for BLOCKED; the
        // same two rectangles are the tab hit boxes in the click handler.
        drawRoundedRect(g, tab == Tab.CONTACTS ? x(21) : x(151), y(161), tab == Tab.CONTACTS ? x(149) : x(279), y(187), size(11), 0xFF253142);
        PhoneModernText.drawCenteredColoredFitted(g, PhoneSettingsStore.text("Kişiler", "Contacts"), x(85), y(169), size(8), size(112), tab == Tab.CONTACTS ? 0xFFFFFFFF : 0xFF7E8996);
        PhoneModernText.drawCenteredColoredFitted(g, PhoneSettingsStore.text("Engellenen ", "Blocked ") + PhoneClientData.blockedPlayers().size(), x(215), y(169), size(8), size(112), tab == Tab.BLOCKED ? 0xFFFFFFFF : 0xFF7E8996);
    }

    private void drawSearch(GuiGraphics g) {
        drawRoundedRect(g, x(18), y(201), x(282), y(232), size(12), 0xFF171F29);
        PhoneModernText.drawColored(g, "⌕", x(29), y(208), size(13), 0xFF87919D);
        // Shows the tab-specific placeholder only while the query is empty and the field is
        // unfocused; when focused with an empty query it shows the empty string so the caret
        // appears at the start.
        String shown = search.length() == 0 && !focused ? (tab == Tab.CONTACTS ? PhoneSettingsStore.text("Kişilerde ara", "Search contacts") : PhoneSettingsStore.text("Engellenenlerde ara", "Search blocked")) : search.toString();
        PhoneModernText.drawColored(g, shown, x(51), y(210), size(8), search.length() == 0 ? 0xFF79838F : 0xFFFFFFFF);
        if (focused && isCaretVisible()) {
            // The caret sits just after the measured text width, for example at x(51)+size(2) when
            // the query is empty.
            int w = search.length() == 0 ? 0 : PhoneModernText.width(search.toString(), size(8));
            g.m_280509_(x(51) + w + size(2), y(209), x(51) + w + size(3), y(221), 0xFFFFFFFF);
        }
    }

    /**
     * Builds a sorted, filtered copy of the current tab's list; the copy is sorted, so the cached
     * lists themselves are left in their own order.
     */
    private List<PhoneStateData.PlayerEntry> entries() {
        List<PhoneStateData.PlayerEntry> list = new ArrayList<>(tab == Tab.CONTACTS ? PhoneClientData.contacts() : PhoneClientData.blockedPlayers());
        String q = search.toString().trim().toLowerCase(Locale.ROOT);
        String digits = PhoneClientData.normalizePhoneNumber(q);
        // An entry is kept when its lowercased name contains the trimmed query, or when the
        // normalized query is non-empty and is contained in the entry's normalized phone number.
        if (!q.isEmpty()) list.removeIf(entry -> !entry.name.toLowerCase(Locale.ROOT).contains(q) && (digits.isEmpty() || !PhoneClientData.normalizePhoneNumber(entry.phoneNumber).contains(digits)));
        // Sorting ignores case, so "alex" and "Bob" order as alex, Bob.
        list.sort((first, second) -> first.name.compareToIgnoreCase(second.name));
        return list;
    }

    private void drawRows(GuiGraphics g, int mouseX, int mouseY) {
        List<PhoneStateData.PlayerEntry> list = entries();
        // Clamps scroll so the last page is full; with 8 entries the maximum scroll is 3, and with
        // 5 or fewer it is 0.
        scroll = Math.min(scroll, Math.max(0, list.size() - 5));
        // Five rows fit; with 8 entries and scroll 3 this gives min(5, 5) = 5 rows showing entries
        // 3 to 7.
        int count = Math.min(5, Math.max(0, list.size() - scroll));
        if (count == 0) {
            PhoneModernText.drawCenteredColored(g, tab == Tab.CONTACTS ? PhoneSettingsStore.text("Henüz kişi yok", "No contacts yet") : PhoneSettingsStore.text("Engellenmiş oyuncu yok", "No blocked players"), x(150), y(315), size(11), 0xFF7F8A97);
            return;
        }
        // Rows are 65 units apart starting at 246, so the fifth row spans 506 to 565, inside the
        // 240 to 570 scroll region.
        for (int i = 0; i < count; i++) drawRow(g, list.get(scroll + i), 246 + i * 65, mouseX, mouseY);
    }

    private void drawRow(GuiGraphics g, PhoneStateData.PlayerEntry entry, int top, int mouseX, int mouseY) {
        if (inside(mouseX, mouseY, 13, top, 287, top + 59)) drawRoundedRect(g, x(13), y(top), x(287), y(top + 59), size(12), 0xFF151C25);
        PhonePlayerHeadRenderer.draw(g, entry.uuid, x(25), y(top + 14), size(31));
        PhoneModernText.drawColored(g, entry.name, x(66), y(top + 9), size(10), 0xFFFFFFFF);
        PhoneModernText.drawColored(g, "#" + PhoneClientData.formatPhoneNumber(entry.phoneNumber) + (entry.online ? PhoneSettingsStore.text("  · Çevrimiçi", "  · Online") : PhoneSettingsStore.text("  · Çevrimdışı", "  · Offline")), x(66), y(top + 29), size(6), entry.online ? 0xFF7EDC9B : 0xFF7E8996);
        if (tab == Tab.CONTACTS) {
            fillCircle(g, x(231), y(top + 29), size(14), 0xFF192D3D);
            PhoneModernText.drawCenteredColored(g, "✉", x(231), y(top + 21), size(11), 0xFF6AB3FF);
            fillCircle(g, x(266), y(top + 29), size(14), 0xFF173326);
            drawHandset(g, x(266), y(top + 29), 0xFF31D158);
        } else {
            drawRoundedRect(g, x(220), y(top + 15), x(276), y(top + 44), size(10), 0xFF26313D);
            PhoneModernText.drawCenteredColoredFitted(g, PhoneSettingsStore.text("Engeli kaldır", "Unblock"), x(248), y(top + 23), size(5), size(48), 0xFF9AD7FF);
        }
        g.m_280509_(x(66), y(top + 58), x(282), y(top + 59), 0x242E3540);
    }

    private void drawHandset(GuiGraphics g, int cx, int cy, int color) {
        // Scale unit for the handset icon, never below one pixel so the four bars stay visible at
        // small sizes.
        int s = Math.max(1, size(1.2f));
        g.m_280509_(cx - 7 * s, cy - 2 * s, cx - 3 * s, cy + 3 * s, color);
        g.m_280509_(cx - 4 * s, cy - 5 * s, cx, cy, color);
        g.m_280509_(cx, cy - 5 * s, cx + 4 * s, cy, color);
        g.m_280509_(cx + 3 * s, cy - 2 * s, cx + 7 * s, cy + 3 * s, color);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button != 0) return super.m_6375_(mouseX, mouseY, button);
        // The "+ Add" button opens the messages screen with its constructor flag set to true.
        if (inside(mouseX, mouseY, 224, 55, 282, 84)) { PhoneNavigationState.open(f_96541_, this, new ZPhoneMessagesScreen(true)); return true; }
        // Switching tabs clears the query and scroll so the new list starts at its top.
        if (inside(mouseX, mouseY, 21, 161, 149, 187)) { tab = Tab.CONTACTS; scroll = 0; search.setLength(0); return true; }
        if (inside(mouseX, mouseY, 151, 161, 279, 187)) { tab = Tab.BLOCKED; scroll = 0; search.setLength(0); return true; }
        if (inside(mouseX, mouseY, 18, 201, 282, 232)) { focused = true; return true; }
        // Any left click outside the search box drops focus before rows are tested, even if no row
        // is hit.
        focused = false;
        List<PhoneStateData.PlayerEntry> list = entries();
        // Recomputes the same visible slice as drawRows; scroll was already clamped there during
        // the last render.
        int count = Math.min(5, Math.max(0, list.size() - scroll));
        for (int i = 0; i < count; i++) {
            PhoneStateData.PlayerEntry entry = list.get(scroll + i);
            int top = 246 + i * 65;
            if (tab == Tab.BLOCKED && inside(mouseX, mouseY, 216, top + 10, 280, top + 49)) { PhoneClientData.unblockPlayer(entry.uuid); return true; }
            if (tab == Tab.CONTACTS) {
                // The contact row is split left to right: 13 to 212 opens details, 213 to 248
                // opens the message thread after marking it opened, and 248 to 284 starts a call;
                // the narrower zones are checked first.
                if (inside(mouseX, mouseY, 213, top + 8, 248, top + 50)) { PhoneClientData.markConversationOpened(entry.uuid); PhoneNavigationState.open(f_96541_, this, new ZPhoneMessageThreadScreen(entry.uuid, entry.name)); return true; }
                if (inside(mouseX, mouseY, 248, top + 8, 284, top + 50)) { PhoneClientData.startCall(entry.uuid); return true; }
                if (inside(mouseX, mouseY, 13, top, 212, top + 59)) { PhoneNavigationState.open(f_96541_, this, new ZPhoneContactDetailsScreen(entry.uuid, entry.name)); return true; }
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Scrolling down (negative delta) moves one entry at a time up to size minus 5; scrolling
        // up stops at 0.
        if (inside(mouseX, mouseY, 10, 240, 290, 570) && delta != 0) { int max = Math.max(0, entries().size() - 5); scroll = delta < 0 ? Math.min(max, scroll + 1) : Math.max(0, scroll - 1); return true; }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_5534_(char character, int modifiers) {
        // Accepts only printable characters (code 32 and above, excluding 127) while focused, caps
        // the query at 24 characters, and resets scroll because the filtered list changes.
        if (focused && character >= 32 && character != 127 && search.length() < 24) { search.append(character); scroll = 0; return true; }
        return super.m_5534_(character, modifiers);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Key code 256 (GLFW Escape) goes back or home regardless of search focus.
        if (keyCode == 256) { PhoneNavigationState.backOrHome(f_96541_); return true; }
        // Key code 259 (GLFW Backspace) removes the last query character when focused and always
        // consumes the key, even on an empty query.
        if (focused && keyCode == 259) { if (search.length() > 0) search.deleteCharAt(search.length() - 1); scroll = 0; return true; }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }
}
