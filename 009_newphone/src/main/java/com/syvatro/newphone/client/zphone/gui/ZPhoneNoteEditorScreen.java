/*
 * Edits one note: the constructor loads its title and body into two buffers, typed characters and
 * keys change whichever buffer has focus, and clicks move focus, save, delete or leave. A null id
 * is treated as a new note, which changes the heading and hides the delete button. Saving passes
 * the id, possibly null, with both buffers to PhoneNotesStore and then goes back.
 */
package com.syvatro.newphone.client.zphone.gui;

import com.syvatro.newphone.client.gui.PhoneModernText;
import com.syvatro.newphone.client.notes.PhoneNotesStore;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.zphone.PhoneNavigationState;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class ZPhoneNoteEditorScreen extends AbstractZPhoneScreen {
    /**
     * This is null for a new note, and it also decides whether the delete button is drawn and
     * clickable.
     */
    private final String noteId;
    private final StringBuilder title = new StringBuilder();
    private final StringBuilder body = new StringBuilder();
    private Field focus = Field.BODY;

    public ZPhoneNoteEditorScreen(String noteId) {
        super(Component.m_237113_(PhoneSettingsStore.text("Not", "Note")));
        this.noteId = noteId;
        // If the store has no note for this id, both buffers stay empty while the screen still
        // acts as an edit of that id, with the delete button shown.
        PhoneNotesStore.NoteEntry note = PhoneNotesStore.find(noteId);
        if (note != null) {
            title.append(note.title());
            body.append(note.body());
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        drawWallpaper(g);
        drawRoundedRect(g, x(3), y(40), x(297), y(606), size(22), 0xF00B0E13);
        drawStatusBar(g);

        PhoneModernText.drawColored(g, PhoneSettingsStore.text("‹ Notlar", "‹ Notes"), x(18), y(57), size(10), 0xFF71B7FF);
        PhoneModernText.drawCenteredColored(g, noteId == null ? PhoneSettingsStore.text("Yeni Not", "New Note") : PhoneSettingsStore.text("Notu Düzenle", "Edit Note"), x(150), y(58), size(10), 0xFFFFFFFF);
        drawRoundedRect(g, x(219), y(51), x(281), y(83), size(13), 0xFFFFC83D);
        PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("Kaydet", "Save"), x(250), y(62), size(8), 0xFF3B2D00);

        drawRoundedRect(g, x(20), y(103), x(280), y(149), size(12), focus == Field.TITLE ? 0xFF24354A : 0xFF182330);
        // An empty title shows a grey placeholder instead, and a longer title is cut by fit to 34
        // characters.
        PhoneModernText.drawColored(g, title.length() == 0 ? PhoneSettingsStore.text("Başlık", "Title") : fit(title.toString(), 34), x(33), y(117), size(11), title.length() == 0 ? 0xFF778493 : 0xFFFFFFFF);

        drawRoundedRect(g, x(20), y(164), x(280), y(493), size(14), focus == Field.BODY ? 0xFF182635 : 0xFF141D27);
        drawBody(g);

        if (noteId != null) {
            drawRoundedRect(g, x(79), y(515), x(221), y(553), size(13), 0xFF49252A);
            PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("Notu Sil", "Delete Note"), x(150), y(528), size(8), 0xFFFF8B91);
        }
        drawHomeIndicator(g);
        drawFrame(g);
    }

    private void drawBody(GuiGraphics g) {
        String text = body.toString();
        if (text.isEmpty()) {
            PhoneModernText.drawColored(g, PhoneSettingsStore.text("Bir şeyler yaz…", "Write something…"), x(34), y(180), size(8), 0xFF778493);
            return;
        }
        int top = 180;
        // Lines step 17 units down from 180, and the loop stops once the next top would pass 465,
        // so at most 17 lines show, the last at 452. The rest of a long body is kept but not
        // drawn.
        for (String line : PhoneModernText.wrap(text, size(8), size(232))) {
            PhoneModernText.drawColored(g, line, x(34), y(top), size(8), 0xFFFFFFFF);
            top += 17;
            if (top > 465) break;
        }
    }

    private String fit(String value, int max) {
        // fit keeps max minus one characters and adds an ellipsis, so a 40-character title with
        // max 34 becomes 33 characters plus "…", 34 in all.
        return value.length() <= max ? value : value.substring(0, max - 1) + "…";
    }

    private void save() {
        PhoneNotesStore.save(noteId, title.toString(), body.toString());
        PhoneNavigationState.backOrHome(f_96541_);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button != 0) return super.m_6375_(mouseX, mouseY, button);
        if (inside(mouseX, mouseY, 13, 48, 92, 88)) { PhoneNavigationState.backOrHome(f_96541_); return true; }
        if (inside(mouseX, mouseY, 219, 51, 281, 83)) { save(); return true; }
        if (inside(mouseX, mouseY, 20, 103, 280, 149)) { focus = Field.TITLE; return true; }
        if (inside(mouseX, mouseY, 20, 164, 280, 493)) { focus = Field.BODY; return true; }
        // Delete removes the stored note without saving any pending edits and leaves at once.
        if (noteId != null && inside(mouseX, mouseY, 79, 515, 221, 553)) {
            PhoneNotesStore.delete(noteId);
            PhoneNavigationState.backOrHome(f_96541_);
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        // Only printable characters are added, which skips control codes below 32 and DEL. At the
        // cap the key is still consumed, so it is dropped rather than passed on.
        if (c >= 32 && c != 127) {
            StringBuilder target = focus == Field.TITLE ? title : body;
            int max = focus == Field.TITLE ? 80 : 1800;
            if (target.length() < max) target.append(c);
            return true;
        }
        return super.m_5534_(c, modifiers);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // 256 = Escape, 259 = Backspace, 257 = Enter
        if (keyCode == 256) { PhoneNavigationState.backOrHome(f_96541_); return true; }
        // Backspace and Enter act on the focused buffer. There is no cursor, so backspace only
        // ever removes the last character.
        StringBuilder target = focus == Field.TITLE ? title : body;
        if (keyCode == 259) { if (target.length() > 0) target.deleteCharAt(target.length() - 1); return true; }
        if (keyCode == 257) {
            // Enter in the title moves focus to the body instead of adding a newline, which keeps
            // titles on one line. In the body, the newline counts against the same 1800 cap.
            if (focus == Field.TITLE) focus = Field.BODY;
            else if (body.length() < 1800) body.append('\n');
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * This marks which buffer receives typing, and the body has focus when the screen opens.
     */
    private enum Field { TITLE, BODY }
}
