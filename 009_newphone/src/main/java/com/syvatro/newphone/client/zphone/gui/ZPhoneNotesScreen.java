/*
 * Shows the phone's notes list. Each frame it filters every stored note by a case-insensitive
 * search on title and body, clamps the scroll offset to the filtered count, and draws up to six
 * rows plus a round add button. Clicks and the scroll wheel reuse the drawing's row geometry, so a
 * click opens the editor for the note under the pointer, or for a new note via the add button.
 * Typed text goes into the search only while the search bar has focus, and each edit resets
 * scrolling to the top.
 */
package com.syvatro.newphone.client.zphone.gui;

import com.syvatro.newphone.client.gui.PhoneModernText;
import com.syvatro.newphone.client.notes.PhoneNotesStore;
import com.syvatro.newphone.client.notes.PhoneNotesStore.NoteEntry;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.zphone.PhoneNavigationState;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class ZPhoneNotesScreen extends AbstractZPhoneScreen {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");
    /**
     * Search query, capped at 36 characters by the typed-character handler below.
     */
    private final StringBuilder search = new StringBuilder();
    private boolean searchFocused;
    /**
     * Index in the filtered list of the first visible row; it must be re-clamped whenever the
     * filtered list can shrink.
     */
    private int scroll;

    public ZPhoneNotesScreen() { super(Component.m_237113_(PhoneSettingsStore.text("Notlar", "Notes"))); }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g); drawWallpaper(g); drawRoundedRect(g, x(3), y(40), x(297), y(606), size(22), -653652718);
        drawStatusBar(g); PhoneModernText.drawColored(g, PhoneSettingsStore.text("Notlar", "Notes"), x(22), y(57), size(23), -1);
        drawRoundedRect(g, x(22), y(91), x(278), y(124), size(12), searchFocused ? -534301626 : -1072028364);
        PhoneModernText.drawColored(g, "⌕", x(34), y(99), size(13), -6378567);
        String shown = search.length() == 0 ? PhoneSettingsStore.text("Notlarda ara", "Search notes") : search.toString();
        PhoneModernText.drawColored(g, shown, x(57), y(101), size(9), search.length() == 0 ? -7563098 : -1);
        // With 10 matching notes maxScroll is 4, so rows show notes 4 to 9; clamping here covers a
        // search that just narrowed the list.
        List<NoteEntry> notes = filtered(); int maxScroll = Math.max(0, notes.size() - 6); this.scroll = Math.min(this.scroll, maxScroll);
        for (int row = 0; row < 6; row++) {
            // Rows are 58 tall on a 67 step, so row 2 spans 271 to 329; the click handler uses the
            // same formula and must stay in step.
            int note = scroll + row; if (note >= notes.size()) break; NoteEntry entry = notes.get(note); int top = 137 + row * 67;
            boolean hover = inside(mouseX, mouseY, 20, top, 280, top + 58); drawRoundedRect(g, x(20), y(top), x(280), y(top + 58), size(13), hover ? -450677944 : -921296078);
            drawRoundedRect(g, x(30), y(top + 10), x(66), y(top + 46), size(9), -14006); PhoneModernText.drawCenteredColored(g, "N", x(48), y(top + 20), size(13), -12965376);
            // Newlines become spaces so the preview stays on one line; a whitespace-only body
            // shows the placeholder instead.
            PhoneModernText.drawColored(g, fit(entry.title(), 27), x(77), y(top + 9), size(10), -1); String preview = entry.body().replace('\n', ' ').strip(); if (preview.isBlank()) preview = PhoneSettingsStore.text("Boş not", "Empty note");
            // Only hour and minute in the system zone are shown, so notes from different days can
            // look alike.
            PhoneModernText.drawColored(g, fit(preview, 34), x(77), y(top + 29), size(7), -5589566); String time = TIME.format(Instant.ofEpochMilli(entry.updatedAt()).atZone(ZoneId.systemDefault())); PhoneModernText.drawColored(g, time, x(239), y(top + 10), size(6), -8220512);
        }
        if (notes.isEmpty()) { PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("Henüz not yok", "No notes yet"), x(150), y(270), size(13), -6576202); PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("Oluşturmak için + düğmesine dokun", "Tap + to create one"), x(150), y(294), size(7), -9865852); }
        fillCircle(g, x(255), y(551), size(22), -14275); PhoneModernText.drawCenteredColored(g, "+", x(255), y(537), size(24), -13293312); drawHomeIndicator(g); drawFrame(g);
    }
    /**
     * A blank query returns the store's list as is; otherwise a new list keeps notes whose title
     * or body contains the trimmed, lower-cased query.
     */
    private List<NoteEntry> filtered() { String q = search.toString().trim().toLowerCase(Locale.ROOT); if (q.isEmpty()) return PhoneNotesStore.all(); List<NoteEntry> result = new ArrayList<>(); for (NoteEntry n : PhoneNotesStore.all()) if (n.title().toLowerCase(Locale.ROOT).contains(q) || n.body().toLowerCase(Locale.ROOT).contains(q)) result.add(n); return result; }
    /**
     * Null becomes empty; a 30-character title with max 27 keeps 26 characters plus the ellipsis,
     * giving exactly 27.
     */
    private String fit(String text, int max) { String s = text == null ? "" : text.replace('\n', ' ').trim(); return s.length() <= max ? s : s.substring(0, Math.max(1, max - 1)) + "…"; }
    /**
     * The search bar is tested first, then the add button, which passes a null id for a new note,
     * then the visible rows; a left click anywhere else drops search focus.
     */
    @Override public boolean m_6375_(double mouseX, double mouseY, int button) { if (button != 0) return super.m_6375_(mouseX, mouseY, button); if (inside(mouseX, mouseY, 22, 91, 278, 124)) { searchFocused = true; return true; } if (inside(mouseX, mouseY, 230, 525, 282, 579)) { PhoneNavigationState.open(this.f_96541_, this, new ZPhoneNoteEditorScreen(null)); return true; } List<NoteEntry> notes = filtered(); for (int row = 0; row < 6; row++) { int index = scroll + row; if (index >= notes.size()) break; int top = 137 + row * 67; if (inside(mouseX, mouseY, 20, top, 280, top + 58)) { PhoneNavigationState.open(this.f_96541_, this, new ZPhoneNoteEditorScreen(notes.get(index).id())); return true; } } searchFocused = false; return super.m_6375_(mouseX, mouseY, button); }
    /**
     * A negative delta moves down one row, clamped to the current filtered size minus six.
     */
    @Override public boolean m_6050_(double mouseX, double mouseY, double delta) { if (inside(mouseX, mouseY, 14, 130, 286, 530) && delta != 0) { int max = Math.max(0, filtered().size() - 6); this.scroll = delta < 0 ? Math.min(max, this.scroll + 1) : Math.max(0, this.scroll - 1); return true; } return super.m_6050_(mouseX, mouseY, delta); }
    /**
     * Characters below 32 and DEL are rejected so control input never reaches the query.
     */
    @Override public boolean m_5534_(char c, int modifiers) { if (searchFocused && c >= 32 && c != 127 && search.length() < 36) { search.append(c); this.scroll = 0; return true; } return super.m_5534_(c, modifiers); }
    /**
     * GLFW codes: Escape (256) always navigates back, while Backspace (259) and Enter (257) act
     * only with search focus, Enter just releasing it.
     */
    @Override public boolean m_7933_(int keyCode, int scanCode, int modifiers) { if (keyCode == 256) { PhoneNavigationState.backOrHome(this.f_96541_); return true; } if (searchFocused && keyCode == 259) { if (search.length() > 0) search.deleteCharAt(search.length() - 1); this.scroll = 0; return true; } if (searchFocused && keyCode == 257) { searchFocused = false; return true; } return super.m_7933_(keyCode, scanCode, modifiers); }
}
