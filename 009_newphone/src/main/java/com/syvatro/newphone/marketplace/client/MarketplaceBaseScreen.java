/*
 * Shared base for the Marketplace phone screens, giving a fixed screen shell, a four-tab bottom
 * bar, a timed message banner, photo tiles and editable text fields. A subclass's render starts
 * with begin, which clears the clickable regions. Widgets drawn after that add their own regions.
 * The render ends with finish, which draws the banner on top. Mouse clicks are checked against the
 * regions recorded during the last frame, and then against the bounds of visible fields. The
 * focused field receives typed characters and editing keys through its PhoneChatDraft editor.
 */
package com.syvatro.newphone.marketplace.client;

import com.syvatro.newphone.client.data.PhonePhotoStore;
import com.syvatro.newphone.client.gui.PhoneChatDraft;
import com.syvatro.newphone.client.gui.PhoneModernText;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.zphone.PhoneNavigationState;
import com.syvatro.newphone.client.zphone.gui.AbstractZPhoneScreen;
import com.syvatro.newphone.client.zphone.gui.ZPhoneBankScreen;
import com.syvatro.newphone.marketplace.data.MarketplaceListing;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Drawing, hit-testing and navigation shared by every Marketplace screen.
 */
public abstract class MarketplaceBaseScreen extends AbstractZPhoneScreen {
    protected static final int BG = 0xFF101114;
    protected static final int WHITE = 0xFF1D2026;
    protected static final int INK = 0xFFF8F3E7;
    protected static final int MUTED = 0xFFAFA99C;
    protected static final int GREEN = 0xFFFFD451;
    protected static final int PALE = 0xFF292C33;
    protected static final int LINE = 0xFF3C3B36;
    protected static final int BLUE = 0xFF344256;
    protected static final int RED = 0xFFFF8791;
    protected static final int YELLOW = 0xFFFFD451;
    protected static final int YELLOW_DARK = 0xFFE0AD19;
    protected static final int DARK = 0xFF15171C;
    protected static final int LIGHT = 0xFFFFFBEB;
    protected static final int NAV_MUTED = 0xFF888D97;

    /**
     * Click regions are rebuilt on every frame, and the click handler scans them from last to
     * first, so a region added later wins where two overlap.
     */
    protected final List<Hit> hits = new ArrayList<>();
    /**
     * Fields are added by field() and stay registered, and this class never clears them; each
     * one's bounds come from its most recent draw call.
     */
    protected final List<Field> fields = new ArrayList<>();
    protected Field focused;
    /**
     * A field is clickable only within this vertical band, and a field partly outside it only
     * counts clicks on the part inside.
     */
    protected int fieldViewportTop = 0;
    protected int fieldViewportBottom = 610;
    protected String banner = "";
    /**
     * Time in epoch milliseconds after which finish stops drawing the banner.
     */
    protected long bannerUntil;
    protected boolean bannerSuccess;

    protected MarketplaceBaseScreen(String title) { super(Component.m_237113_(title)); }

    /**
     * Must run before any button or nav call in a frame, because it clears the click regions those
     * calls add. The back button's region is therefore the first one added and loses to any later
     * region it overlaps.
     */
    protected void begin(GuiGraphics g, String title, String subtitle, boolean back) {
        m_280273_(g);
        g.m_280509_(x(3), y(8), x(297), y(606), BG);
        g.m_280024_(x(3), y(35), x(297), y(115), 0xFF29261D, BG);
        drawStatusBar(g, LIGHT, LINE);
        hits.clear();
        if (back) button(g, "‹", 18, 51, 27, 31, PALE, GREEN, () -> PhoneNavigationState.backOrHome(f_96541_));
        // With a back button the title starts 37 units further right and its width shrinks by the
        // same amount, so the right edge stays at 281.
        text(g, title, back ? 55 : 18, 53, 20, back ? 226 : 263, LIGHT);
        text(g, subtitle, back ? 55 : 18, 82, 7, back ? 226 : 263, MUTED);
    }

    protected void finish(GuiGraphics g, String selected, boolean navigation) {
        if (navigation) nav(g, selected);
        // The banner shows only while its message is non-empty and the clock is still before
        // bannerUntil, so an empty message hides it at once.
        if (!banner.isEmpty() && System.currentTimeMillis() < bannerUntil) {
            g.m_280262_();
            g.m_280168_().m_85836_();
            // The banner is pushed 200 units forward in depth so it draws over content rendered
            // earlier, and the matching pop at the end restores the pose stack.
            g.m_280168_().m_252880_(0, 0, 200);
            box(g, 14, 460, 272, 55, LINE);
            box(g, 15, 461, 270, 53, WHITE);
            text(g, bannerSuccess ? "✓" : "!", 25, 476, 15, 19, bannerSuccess ? GREEN : RED);
            wrap(g, banner, 53, 472, 219, 8, 3, bannerSuccess ? INK : RED);
            g.m_280262_();
            g.m_280168_().m_85849_();
        }
        drawHomeIndicator(g);
        drawFrame(g);
    }

    /**
     * Each of the four tabs is 70 units wide, starting at 10, so tab i spans 10+70i to 80+70i. For
     * example, POST (i = 2) covers 150 to 220 and centres its icon and label at 185.
     */
    protected void nav(GuiGraphics g, String selected) {
        g.m_280262_();
        g.m_280509_(x(3), y(556), x(297), y(591), DARK);
        g.m_280509_(x(18), y(555), x(282), y(556), LINE);
        String[] ids = {"MARKET", "MINE", "POST", "PROFILE"};
        String[] labels = {tr("Pazar", "Market"), tr("İlanlarım", "My listings"),
                tr("İlan ver", "Post"), tr("Profil", "Profile")};
        for (int i = 0; i < 4; i++) {
            int left = 10 + i * 70;
            String id = ids[i];
            boolean active = id.equals(selected);
            int color = active ? GREEN : NAV_MUTED;
            // The highlight pill is skipped for POST because its icon is always drawn in GREEN as
            // a filled circle, whether or not it is selected.
            if (active && i != 2) box(g, left + 12, 559, 46, 23, 0x26FFD451);
            drawNavIcon(g, id, left + 35, 569, id.equals("POST") ? GREEN : color);
            PhoneModernText.drawCenteredColoredFitted(g, labels[i], x(left + 35), y(584), size(6), size(62), color);
            hits.add(new Hit(left, 557, left + 70, 591, () -> navigate(id)));
        }
    }

    /**
     * Draws a small shape for each tab. Any id other than POST, MARKET or MINE, which in practice
     * means PROFILE, falls to the last branch and gets a head circle above a rounded body.
     */
    private void drawNavIcon(GuiGraphics g, String id, int center, int cy, int color) {
        if (id.equals("POST")) {
            fillCircle(g, x(center), y(cy), size(14), color);
            // Two DARK bars drawn across the filled circle make a plus sign.
            g.m_280509_(x(center - 1), y(cy - 7), x(center + 2), y(cy + 8), DARK);
            g.m_280509_(x(center - 7), y(cy - 1), x(center + 8), y(cy + 2), DARK);
        } else if (id.equals("MARKET")) {
            drawRoundedRect(g, x(center - 9), y(cy - 5), x(center + 9), y(cy + 9), size(3), color);
            g.m_280509_(x(center - 6), y(cy - 2), x(center + 6), y(cy + 7), DARK);
            g.m_280509_(x(center - 4), y(cy - 9), x(center + 4), y(cy - 7), color);
            g.m_280509_(x(center - 6), y(cy - 8), x(center - 4), y(cy - 3), color);
            g.m_280509_(x(center + 4), y(cy - 8), x(center + 6), y(cy - 3), color);
        } else if (id.equals("MINE")) {
            drawRoundedRect(g, x(center - 9), y(cy - 8), x(center + 9), y(cy + 9), size(2), color);
            for (int row = 0; row < 3; row++) {
                g.m_280509_(x(center - 6), y(cy - 5 + row * 5), x(center - 3), y(cy - 2 + row * 5), DARK);
                g.m_280509_(x(center), y(cy - 5 + row * 5), x(center + 6), y(cy - 3 + row * 5), DARK);
            }
        } else {
            fillCircle(g, x(center), y(cy - 5), size(5), color);
            drawRoundedRect(g, x(center - 9), y(cy + 1), x(center + 9), y(cy + 9), size(5), color);
        }
    }

    /**
     * An id not listed here does nothing. POST opens the create screen with null, which is the
     * value passed when posting from the tab bar.
     */
    private void navigate(String id) {
        switch (id) {
            case "MARKET" -> open(new MarketplaceScreen());
            case "MINE" -> open(new MarketplaceMyListingsScreen());
            case "POST" -> open(new MarketplaceCreateListingScreen(null));
            case "PROFILE" -> open(new MarketplaceProfileScreen());
        }
    }

    protected void open(AbstractZPhoneScreen screen) { PhoneNavigationState.open(f_96541_, this, screen); }
    protected void bank() { open(new ZPhoneBankScreen()); }
    /**
     * Every notice starts in error style with a six-second lifetime. A null message becomes empty,
     * which keeps the banner hidden.
     */
    protected void notice(String message) { banner = message == null ? "" : message; bannerSuccess = false; bannerUntil = System.currentTimeMillis() + 6000; }

    /**
     * The code is translated through MarketplaceClient.message, and an empty result shows nothing.
     * The success flag is set after notice because notice always resets it to false; the four
     * listed codes get the check-mark style and every other code gets "!".
     */
    public void serverNotice(String code) {
        String message = MarketplaceClient.message(code);
        if (!message.isEmpty()) {
            notice(message);
            bannerSuccess = Set.of("CREATED", "UPDATED", "REMOVED", "PURCHASED").contains(code);
        }
    }

    protected void box(GuiGraphics g, int l, int t, int w, int h, int color) { drawRoundedRect(g, x(l), y(t), x(l + w), y(t + h), size(8), color); }
    protected void text(GuiGraphics g, String value, int l, int t, int size, int width, int color) {
        // Text sizes below 6 are raised to 6, and a null value draws as an empty string.
        PhoneModernText.drawColoredFitted(g, value == null ? "" : value, x(l), y(t), size(Math.max(6, size)), size(width), color);
    }
    protected void button(GuiGraphics g, String label, int l, int t, int w, int h, int fill, int labelColor, Runnable action) {
        // A null action draws the button greyed out with a NAV_MUTED label and registers no click
        // region.
        box(g, l, t, w, h, action == null ? PALE : fill);
        // The label is centred on a 9-unit line height. For h = 31 the label top sits (31 - 9) / 2
        // = 11 units below t.
        PhoneModernText.drawCenteredColoredFitted(g, label, x(l + w / 2f), y(t + (h - 9) / 2f), size(9), size(w - 12), action == null ? NAV_MUTED : labelColor);
        if (action != null) hits.add(new Hit(l, t, l + w, t + h, action));
    }

    /**
     * With no texture available, a placeholder icon is drawn instead. Otherwise the texture is
     * centre-cropped to the box's aspect ratio and drawn inset by 1 unit on every side.
     */
    protected void photo(GuiGraphics g, String id, int l, int t, int w, int h) {
        box(g, l, t, w, h, PALE);
        PhonePhotoStore.PhotoTexture texture = PhonePhotoStore.textureFor(f_96541_, id);
        if (texture == null) {
            // Placeholder picture icon while no texture is available.
            int cx = l + w / 2, cy = t + h / 2;
            box(g, cx - 15, cy - 12, 30, 24, LINE);
            box(g, cx - 12, cy - 9, 24, 18, PALE);
            fillCircle(g, x(cx - 5), y(cy - 3), size(3), MUTED);
            g.m_280509_(x(cx - 8), y(cy + 5), x(cx + 8), y(cy + 7), MUTED);
            return;
        }
        float ratio = (float) w / h;
        int sw = texture.width(), sh = texture.height();
        // Only the dimension that is too long is trimmed. For a 100×50 box (ratio 2) and a 64×64
        // texture, 64/64 = 1 is not above 2, so sh becomes round(64 / 2) = 32 and the source
        // rectangle starts at v = (64 - 32) / 2 = 16, keeping the middle band.
        if ((float) sw / sh > ratio) sw = Math.round(sh * ratio); else sh = Math.round(sw / ratio);
        g.m_280411_(texture.location(), x(l + 1), y(t + 1), size(w - 2), size(h - 2),
                (texture.width() - sw) / 2f, (texture.height() - sh) / 2f, sw, sh, texture.width(), texture.height());
    }

    /**
     * PhoneChatDraft is used here only to break the text into lines. The method returns the height
     * used, with rows spaced rendered + 4 apart, so two lines at size 8 return 24 and null or
     * empty text returns 0 when no lines are produced. Sizes below 8 are raised to 8.
     */
    protected int wrap(GuiGraphics g, String value, int l, int t, int width, int size, int maxLines, int color) {
        int rendered = Math.max(8, size); StringBuilder buffer = new StringBuilder(value == null ? "" : value);
        PhoneChatDraft draft = new PhoneChatDraft(buffer, 2000);
        List<PhoneChatDraft.Line> lines = draft.lines(this.size(width), s -> PhoneModernText.width(s, this.size(rendered)));
        int row = 0;
        for (PhoneChatDraft.Line line : lines) {
            if (row >= maxLines) break;
            text(g, buffer.substring(line.start(), line.end()), l, t + row * (rendered + 4), rendered, width, color);
            row++;
        }
        return row * (rendered + 4);
    }

    protected static String tr(String turkish, String english) { return PhoneSettingsStore.text(turkish, english); }
    protected String listingPrice(MarketplaceListing listing) { return listing.category.equals("ITEMS") ? tr("↔ Takas", "↔ Trade") : listing.priceText; }
    protected String category(String value) { return switch (value) { case "CARS" -> tr("Araçlar", "Cars"); case "HOUSES" -> tr("Evler", "Houses"); case "ITEMS" -> tr("Eşyalar", "Items"); case "OTHERS" -> tr("Diğer", "Other"); default -> tr("Tümü", "All"); }; }
    protected String status(String value) { return switch (value) { case "ACTIVE" -> tr("Aktif", "Active"); case "SOLD" -> tr("Satıldı", "Sold"); case "EXPIRED" -> tr("Süresi doldu", "Expired"); case "UNAVAILABLE" -> tr("Kapalı", "Unavailable"); case "REVIEW" -> tr("İncelemede", "Review"); default -> value; }; }

    protected void panel(GuiGraphics g, int l, int t, int w, int h) { box(g, l, t, w, h, LINE); box(g, l + 1, t + 1, w - 2, h - 2, WHITE); }

    protected Field field(String label, String value, int limit) { Field f = new Field(label, value, limit); fields.add(f); return f; }

    /**
     * Non-left buttons go straight to the superclass. A left click that the superclass and every
     * region decline is still consumed and clears focus, so clicking empty space unfocuses the
     * field.
     */
    @Override public boolean m_6375_(double mx, double my, int button) {
        if (button != 0) return super.m_6375_(mx, my, button);
        if (super.m_6375_(mx, my, button)) return true;
        for (int i = hits.size() - 1; i >= 0; i--) { Hit h = hits.get(i); if (inside(mx, my, h.l, h.t, h.r, h.b)) { focused = null; h.action.run(); return true; } }
        focused = null;
        // Focusing a field by click places the cursor at the end of its text without selecting.
        for (Field f : fields) if (f.visible && inside(mx, my, f.l, Math.max(f.t, fieldViewportTop), f.l + f.w, Math.min(f.t + f.h, fieldViewportBottom))) { focused = f; f.editor.moveTo(f.value.length(), false); return true; }
        return true;
    }
    /**
     * Each typed character is inserted at the cursor of the focused field. With no focused field,
     * the event goes to the superclass.
     */
    @Override public boolean m_5534_(char c, int modifiers) { if (focused != null) { focused.editor.insert(String.valueOf(c)); focused.changedAt = System.currentTimeMillis(); return true; } return super.m_5534_(c, modifiers); }
    @Override public boolean m_7933_(int key, int scan, int mods) {
        // Key 256 always navigates back, even while a field has focus.
        if (key == 256) { PhoneNavigationState.backOrHome(f_96541_); return true; }
        if (focused != null) {
            PhoneChatDraft e = focused.editor;
            if (m_96637_() && key == 65) e.selectAll();
            else if (m_96637_() && key == 86) e.insert(f_96541_.f_91068_.m_90876_());
            else if (m_96637_() && key == 67) f_96541_.f_91068_.m_90911_(e.selectedText());
            else if (m_96637_() && key == 88) { f_96541_.f_91068_.m_90911_(e.selectedText()); e.insert(""); }
            else if (key == 259) e.delete(true); else if (key == 261) e.delete(false);
            else if (key == 263) e.move(-1, m_96638_()); else if (key == 262) e.move(1, m_96638_());
            else if (key == 268) e.moveTo(0, m_96638_()); else if (key == 269) e.moveTo(focused.value.length(), m_96638_());
            else if (key == 257 && focused.h > 40) e.insert("\n");
            else if (key == 258) focused = fields.get((fields.indexOf(focused) + 1) % fields.size());
            else return super.m_7933_(key, scan, mods);
            // Reached only for keys handled above. It stamps the edit time on whichever field is
            // focused after the key.
            focused.changedAt = System.currentTimeMillis(); return true;
        }
        return super.m_7933_(key, scan, mods);
    }

    /**
     * Bounds are kept in the same layout units that button and nav receive, with right and bottom
     * exclusive of the width and height offsets added to the left and top.
     */
    public record Hit(int l, int t, int r, int b, Runnable action) {}
    /** Text input box backed by a PhoneChatDraft editor; scrolls to keep the cursor line visible. */
    protected final class Field {
        /**
         * l, t, w, h and visible are written only by draw. A field that has never been drawn keeps
         * visible false and cannot be focused by click.
         */
        final String label; final StringBuilder value; final PhoneChatDraft editor; int l, t, w, h; long changedAt; boolean visible;
        Field(String label, String value, int limit) { this.label = label; this.value = new StringBuilder(value); this.editor = new PhoneChatDraft(this.value, limit); }
        /**
         * Leading and trailing whitespace is removed. The raw buffer keeps it.
         */
        String get() { return value.toString().trim(); }
        /**
         * Clears the text by selecting everything and replacing it with an empty insert, so the
         * editor's limit and cursor handling apply.
         */
        void clear() { editor.selectAll(); editor.insert(""); }
        void draw(GuiGraphics g, int left, int top, int width, int height) {
            // The field counts as visible when any part of it overlaps the viewport band, and the
            // focused field gets a GREEN border.
            l = left; t = top; w = width; h = height; visible = top + height > fieldViewportTop && top < fieldViewportBottom; box(g, left, top, width, height, focused == this ? GREEN : LINE); box(g, left + 1, top + 1, width - 2, height - 2, WHITE);
            int textSize = 8; List<PhoneChatDraft.Line> lines = editor.lines(size(width - 18), s -> PhoneModernText.width(s, size(textSize)));
            // Rows are 12 units high after 14 units of padding, so a 62-high field shows 4 rows.
            // The window ends at the cursor row: with the cursor on row 6, first is 3 and rows 3
            // to 6 are drawn.
            int visibleLines = Math.max(1, (height - 14) / 12); int cursorLine = editor.cursorLine(lines); int first = Math.max(0, cursorLine - visibleLines + 1);
            g.m_280588_(x(left + 5), y(top + 3), x(left + width - 5), y(top + height - 3));
            // The label acts as placeholder text only while the value is empty.
            if (value.isEmpty()) text(g, label, left + 9, top + 9, textSize, width - 18, MUTED);
            for (int row = first; row < Math.min(lines.size(), first + visibleLines); row++) {
                PhoneChatDraft.Line line = lines.get(row); text(g, value.substring(line.start(), line.end()), left + 9, top + 8 + (row - first) * 12, textSize, width - 18, INK);
                // The caret shows for the first 550 ms of every second. Its x position is the
                // width of the line's text up to the cursor, clamped to the line end.
                if (focused == this && row == cursorLine && System.currentTimeMillis() % 1000 < 550) { int cx = x(left + 9) + PhoneModernText.width(value.substring(line.start(), Math.min(line.end(), editor.cursor())), size(textSize)); g.m_280509_(cx, y(top + 7 + (row - first) * 12), cx + 1, y(top + 18 + (row - first) * 12), GREEN); }
            }
            // Closes the region opened at the start of draw, so every draw call leaves the
            // graphics state as it found it.
            g.m_280262_(); g.m_280618_();
        }
    }
}
