/*
 * Draws a scrollable contact list from a ShipScannerMenu, seven rows at a time, each with a type
 * marker, name, optional owner, faction tag, distance and a WARP button. The background pass draws
 * the frame and the rows starting at scrollOffset, and the label pass draws the title and footer.
 * Mouse-wheel input moves scrollOffset, which the background pass clamps again every frame.
 * Clicking a row's WARP button sends a WarpRequestPacket with the menu's dimension and that
 * entry's coordinates, then closes the screen. Hit tests rebuild row positions from LIST_TOP and
 * ENTRY_H exactly as rendering does, so layout changes must keep both in step.
 */
package com.torlerel.blocks;

import com.torlerel.network.DSNetwork;
import com.torlerel.network.WarpRequestPacket;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Client-side GUI for the Ship Scanner.
 *
 * Features:
 *  - Scrollable list of contacts (ships / players / structures)
 *  - Per-entry WARP button that sends a WarpRequestPacket
 *  - Scrollbar drawn with pure pixel fills
 */
public class ShipScannerScreen extends AbstractContainerScreen<ShipScannerMenu> {

    private static final int GUI_W = 260;
    private static final int GUI_H = 188;

    // Layout constants
    private static final int HEADER_H = 22;
    private static final int FOOTER_H = 14;
    /**
     * The list starts one pixel below the header, at 23, just under the 1 px separator drawn at
     * HEADER_H.
     */
    private static final int LIST_TOP = HEADER_H + 1;
    /**
     * 188 - 14 - 1 = 173; the footer separator is drawn on this line.
     */
    private static final int LIST_BOTTOM = GUI_H - FOOTER_H - 1;
    private static final int ENTRY_H  = 19;

    /**
     * (173 - 23) / 19 = 150 / 19 = 7 rows; the leftover 17 px stays as plain panel below the last
     * row.
     */
    private static final int VISIBLE_ROWS = (LIST_BOTTOM - LIST_TOP) / ENTRY_H;

    // x offsets relative to GUI origin
    private static final int COL_DOT_X   =  5;
    private static final int COL_TYPE_X  = 12;
    private static final int COL_NAME_X  = 42;
    private static final int COL_DIST_X  = 202;  // right edge of the right-aligned distance
    private static final int COL_WARP_X  = 206;
    private static final int WARP_W      = 48;
    private static final int WARP_H      = 12;

    private static final int SCROLL_X   = 254;
    private static final int SCROLL_W   = 4;

    // Layout for the name column: starts at COL_NAME_X with this max pixel width.
    private static final int NAME_W_WITH_OWNER = 82;   // leaves room for owner text on the same row
    /**
     * 42 + 152 = 194, leaving 8 px before the distance column's right edge at 202.
     */
    private static final int NAME_W_NO_OWNER   = 152;  // full column when no owner is shown

    // Colors
    private static final int C_BG           = 0xFF090912;
    /**
     * Every colour here has 0xFF in its top byte, so all fills and text are fully opaque.
     */
    private static final int C_PANEL        = 0xFF0F0F20;
    private static final int C_HEADER_BG    = 0xFF0B0B1C;
    private static final int C_BORDER       = 0xFF2B2B7A;
    private static final int C_SEP          = 0xFF242460;
    private static final int C_ENTRY_EVN    = 0xFF0C0C1E;   // even row
    private static final int C_ENTRY_ODD    = 0xFF101028;   // odd row
    private static final int C_ENTRY_HOV    = 0xFF16163A;   // hover highlight
    // Type dot colors
    private static final int C_DOT_SHIP     = 0xFF4488FF;
    private static final int C_DOT_PLYR     = 0xFF44CC77;
    private static final int C_DOT_STRC     = 0xFFFFAA22;
    // Text
    private static final int C_TEXT         = 0xFFDDDDFF;
    private static final int C_OWNER        = 0xFF7788AA;
    private static final int C_DIST         = 0xFF6699CC;
    private static final int C_BADGE_SHIP   = 0xFF4488FF;
    private static final int C_BADGE_PLYR   = 0xFF44CC77;
    private static final int C_BADGE_STRC   = 0xFFFFAA22;
    // WARP button
    private static final int C_WARP_BG      = 0xFF0F2248;
    private static final int C_WARP_HOV     = 0xFF1A3A72;   // hover
    private static final int C_WARP_TXT     = 0xFF88BBFF;   // warp button text
    private static final int C_WARP_BDR     = 0xFF2E55AA;   // warp button border
    // Footer / status
    private static final int C_FOOTER_BG    = 0xFF0B0B1C;
    private static final int C_FOOTER_TXT   = 0xFF445577;
    private static final int C_SCAN_WARN    = 0xFFFFCC44;   // scanning indicator
    private static final int C_EMPTY_MSG    = 0xFF3A3A66;
    // Scrollbar
    private static final int C_SCROLL_TR    = 0xFF101030;
    private static final int C_SCROLL_TH    = 0xFF3A3A8A;   // scroll thumb

    // Faction text colors
    private static final int C_FACTION_SCAV      = 0xFFFF8800;
    private static final int C_FACTION_LUNA      = 0xFFCCCCDD;
    private static final int C_FACTION_AUTO      = 0xFF00DDDD;
    private static final int C_FACTION_IMAX      = 0xFF44BB44;
    private static final int C_FACTION_PIRATE    = 0xFFDD3333;
    private static final int C_FACTION_REPUBLIC  = 0xFF4488FF;
    private static final int C_FACTION_COLLECTIVE= 0xFFAA44CC;
    private static final int C_FACTION_NEUTRAL   = 0xFF556677;

    /**
     * Index of the entry shown in the first visible row; kept within 0 to max(0, total -
     * VISIBLE_ROWS) by both the scroll handler and the render clamp.
     */
    private int scrollOffset = 0;

    public ShipScannerScreen(ShipScannerMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.f_97726_ = GUI_W;
        this.f_97727_ = GUI_H;
        this.f_97728_ = -9999;  // hide default label — we draw our own
        this.f_97731_ = -9999;
    }

    @Override
    protected void m_7856_() { super.m_7856_(); }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        // Order matters: the dimmed backdrop first, then the panel, then tooltips last so they sit
        // on top.
        this.m_280273_(g);           // dim background
        super.m_88315_(g, mx, my, pt);
        this.m_280072_(g, mx, my);   // default tooltips
    }

    @Override
    protected void m_7286_(GuiGraphics g, float pt, int mx, int my) {
        // Every coordinate in this pass is offset by the panel's screen origin held in left and
        // top.
        int left = this.f_97735_;
        int top  = this.f_97736_;

        // ── Outer frame ───────────────────────────────────────────────────────
        g.m_280509_(left, top, left + GUI_W, top + GUI_H, C_BG);
        g.m_280509_(left + 1, top + 1, left + GUI_W - 1, top + GUI_H - 1, C_PANEL);
        // Outer border (1px all sides)
        drawRect(g, left, top, GUI_W, GUI_H, C_BORDER);

        // ── Header ───────────────────────────────────────────────────────────
        g.m_280509_(left + 1, top + 1, left + GUI_W - 1, top + HEADER_H, C_HEADER_BG);

        // Header icon: three blocks of increasing size and brightness
        g.m_280509_(left + 7,  top + 9,  left + 9,  top + 11, 0xFF1A2255);
        g.m_280509_(left + 10, top + 8,  left + 13, top + 12, 0xFF2233AA);
        g.m_280509_(left + 14, top + 7,  left + 18, top + 13, 0xFF4488FF);

        // Separator below header
        g.m_280509_(left + 1, top + HEADER_H, left + GUI_W - 1, top + HEADER_H + 1, C_SEP);
        // Footer background
        g.m_280509_(left + 1, top + LIST_BOTTOM + 1, left + GUI_W - 1, top + GUI_H - 1, C_FOOTER_BG);
        // Separator above footer
        g.m_280509_(left + 1, top + LIST_BOTTOM, left + GUI_W - 1, top + LIST_BOTTOM + 1, C_SEP);

        // ── Entry rows ────────────────────────────────────────────────────────
        List<ShipScannerMenu.ScanEntry> entries = this.f_97732_.getEntries();
        int total = entries.size();
        // With fewer entries than rows, total - VISIBLE_ROWS is negative and the offset becomes 0;
        // with 10 entries the largest offset is 3.
        scrollOffset = Math.max(0, Math.min(scrollOffset, total - VISIBLE_ROWS));

        for (int row = 0; row < VISIBLE_ROWS; row++) {
            int idx = row + scrollOffset;
            // Screen y of the row; row 2 sits at top + 23 + 38 = top + 61.
            int ey = top + LIST_TOP + row * ENTRY_H;

            // Rows past the end of the list still get the even stripe, so the list area keeps its
            // look with few or no entries.
            if (idx >= total) {
                // Empty row — just draw background stripe
                g.m_280509_(left + 2, ey, left + SCROLL_X - 1, ey + ENTRY_H - 1, C_ENTRY_EVN);
                continue;
            }

            ShipScannerMenu.ScanEntry e = entries.get(idx);
            boolean hovered   = isOverEntry(mx, my, ey);
            boolean overWarp  = isOverWarpBtn(mx, my, ey);

            // Row background
            int bg = hovered ? C_ENTRY_HOV : (row % 2 == 0 ? C_ENTRY_EVN : C_ENTRY_ODD);
            g.m_280509_(left + 2, ey, left + SCROLL_X - 1, ey + ENTRY_H - 1, bg);

            // Row content — text rendered directly at each column X position
            // so the name never overlaps the distance or warp columns.
            int textY    = ey + 5;

            // 1. Type dot  (5px wide × 5px tall square)
            int dotColor = typeDotColor(e.type());
            g.m_280509_(left + COL_DOT_X, ey + 7, left + COL_DOT_X + 5, ey + 7 + 5, dotColor);

            // 2. Type badge text  (SHIP / PLYR / STRC)
            String badge = typeBadge(e.type());
            int bdgColor = typeDotColor(e.type());
            g.m_280056_(this.f_96547_, badge, left + COL_TYPE_X, textY, bdgColor, false);

            // 3. Entity name  — drawn with explicit max pixel width so it cannot
            //    reach COL_DIST_X (160 px from COL_NAME_X).
            //    When an owner will be shown on the row, cap the name at
            //    NAME_W_WITH_OWNER so the owner text has space to its right.
            boolean showOwner = e.type() == ShipScannerMenu.TYPE_SHIP && !e.owner().isEmpty();
            int nameMaxW = showOwner ? NAME_W_WITH_OWNER : NAME_W_NO_OWNER;
            String nameStr = truncate(e.name(), nameMaxW);
            g.m_280056_(this.f_96547_, nameStr, left + COL_NAME_X, textY, C_TEXT, false);

            // 4. Owner  (only for ships) — starts right after the name.
            if (showOwner) {
                // The owner follows the truncated name's measured width plus a 2 px gap, so it
                // sits right after the name; with a full 82 px name and a 74 px owner it ends at
                // offset 42 + 82 + 2 + 74 = 200.
                int afterNameX = left + COL_NAME_X + this.f_96547_.m_92895_(nameStr) + 2;
                String ownerStr = truncate("(" + e.owner() + ")", 74);
                g.m_280056_(this.f_96547_, ownerStr, afterNameX, textY, C_OWNER, false);
            }

            // 5. Faction line — second row under the entity name, ships/structures only.
            if (e.type() == ShipScannerMenu.TYPE_SHIP || e.type() == ShipScannerMenu.TYPE_STRUCTURE) {
                String faction = e.faction();
                // A missing, empty or "neutral" faction draws nothing, so such rows show just one
                // text line.
                if (faction != null && !faction.isEmpty() && !faction.equals("neutral")) {
                    // The second line sits 8 px lower, still inside the 19 px row.
                    int factionY = textY + 8;
                    String factionStr = "[" + faction.toUpperCase() + "]";
                    g.m_280056_(this.f_96547_, factionStr, left + COL_NAME_X, factionY, factionColor(faction), false);
                }
            }

            // 6. Distance  — right-aligned so it ends just left of the WARP button.
            String distStr = formatDist(e.distance());
            // Right-aligns by subtracting the text width from the column's right edge, so any
            // length ends at offset 202, 4 px before the button.
            int distX = left + COL_DIST_X - this.f_96547_.m_92895_(distStr);
            g.m_280056_(this.f_96547_, distStr, distX, textY, C_DIST, false);

            // WARP button
            int wbx = left + COL_WARP_X;
            // 3 px above and 4 px below within the 19 px row, counting the 1 px gap the row fill
            // leaves at its bottom.
            int wby = ey + 3;  // vertically centred in 19px row; button is 12px
            int wBg = overWarp ? C_WARP_HOV : C_WARP_BG;
            g.m_280509_(wbx, wby, wbx + WARP_W, wby + WARP_H, wBg);
            drawRect(g, wbx, wby, WARP_W, WARP_H, C_WARP_BDR);
            String warpLabel = "► WARP";
            int wlW = this.f_96547_.m_92895_(warpLabel);
            // Centred horizontally: the offset is half the spare width, (48 - label width) / 2.
            g.m_280056_(this.f_96547_, warpLabel, wbx + (WARP_W - wlW) / 2, wby + 2, C_WARP_TXT, false);

        }

        // ── Scrollbar ─────────────────────────────────────────────────────────
        if (total > VISIBLE_ROWS) {
            int trackTop = top + LIST_TOP;
            int trackH = LIST_BOTTOM - LIST_TOP;
            // The thumb scales with the visible fraction but never drops below 14 px; with 20
            // entries, 150 * 7 / 20 = 52.
            int thumbH = Math.max(14, trackH * VISIBLE_ROWS / total);
            int maxScroll = total - VISIBLE_ROWS;
            // Maps the offset linearly onto the free track; with 20 entries maxScroll is 13, so at
            // offset 13 the thumb sits at (150 - 52) * 13 / 13 = 98 and its bottom meets the
            // track's end at 150.
            int thumbOffset = (trackH - thumbH) * scrollOffset / maxScroll;

            g.m_280509_(left + SCROLL_X, trackTop, left + SCROLL_X + SCROLL_W, trackTop + trackH, C_SCROLL_TR);
            g.m_280509_(left + SCROLL_X, trackTop + thumbOffset,
                        left + SCROLL_X + SCROLL_W, trackTop + thumbOffset + thumbH, C_SCROLL_TH);
        }

        // ── Empty state ───────────────────────────────────────────────────────
        if (total == 0) {
            // Drawn over the empty stripes, centred in the list area and raised 4 px so the text's
            // middle lands near the centre.
            String msg = "No contacts within range";
            int mw = this.f_96547_.m_92895_(msg);
            g.m_280056_(this.f_96547_, msg,
                        left + (GUI_W - mw) / 2,
                        top + LIST_TOP + (LIST_BOTTOM - LIST_TOP) / 2 - 4,
                        C_EMPTY_MSG, false);
        }
    }

    /**
     * Positions here omit left and top, so they are panel-relative and match the frame drawn in
     * the background pass.
     */
    @Override
    protected void m_280003_(GuiGraphics g, int mx, int my) {
        // Title centered in header
        String title = "SHIP SCANNER";
        int tw = this.f_96547_.m_92895_(title);
        g.m_280056_(this.f_96547_, title, (this.f_97726_ - tw) / 2, 7, 0xFF7799EE, false);

        // Footer: dimension + scan status
        String dim = "Range: 3,000m  |  " + shortDim(this.f_97732_.getDimension());
        g.m_280056_(this.f_96547_, dim, 4, this.f_97727_ - FOOTER_H + 3, C_FOOTER_TXT, false);

        // While structures are still being scanned, the right side shows the warning instead of
        // the contact count.
        if (this.f_97732_.isStructuresScanning()) {
            String scanning = "Scanning structures…";
            int sw = this.f_96547_.m_92895_(scanning);
            g.m_280056_(this.f_96547_, scanning, this.f_97726_ - sw - 4, this.f_97727_ - FOOTER_H + 3, C_SCAN_WARN, false);
        } else {
            int total = this.f_97732_.getEntries().size();
            // Singular only for exactly one, so it reads "1 contact" but "0 contacts".
            String count = total + " contact" + (total == 1 ? "" : "s");
            int cw = this.f_96547_.m_92895_(count);
            g.m_280056_(this.f_96547_, count, this.f_97726_ - cw - 4, this.f_97727_ - FOOTER_H + 3, C_FOOTER_TXT, false);
        }
    }

    // ── Interaction ───────────────────────────────────────────────────────────

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        int total = this.f_97732_.getEntries().size();
        int maxScroll = Math.max(0, total - VISIBLE_ROWS);
        // Subtracting delta makes positive wheel input scroll up by one row per unit; the result
        // is clamped before the int cast, which drops any fraction of a row. Returning true
        // consumes every wheel event.
        scrollOffset = (int) Math.max(0, Math.min(maxScroll, scrollOffset - delta));
        return true;
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Only button 0 triggers a warp; other buttons and misses fall through to the default
        // handling.
        if (button == 0) {
            List<ShipScannerMenu.ScanEntry> entries = this.f_97732_.getEntries();
            for (int row = 0; row < VISIBLE_ROWS; row++) {
                int idx = row + scrollOffset;
                // Entries are contiguous from scrollOffset, so the first row past the end means no
                // later row can hold a button.
                if (idx >= entries.size()) break;
                int ey = this.f_97736_ + LIST_TOP + row * ENTRY_H;
                if (isOverWarpBtn((int) mx, (int) my, ey)) {
                    ShipScannerMenu.ScanEntry e = entries.get(idx);
                    // Sends the menu's dimension with the entry's stored coordinates; distance,
                    // name and type are not sent.
                    DSNetwork.CHANNEL.sendToServer(new WarpRequestPacket(
                        this.f_97732_.getDimension(), e.x(), e.y(), e.z()));
                    this.m_7379_();  // close GUI
                    return true;
                }
            }
        }
        return super.m_6375_(mx, my, button);
    }

    /**
     * Same box as the row fill: from left + 2 up to, not including, left + 253, and the row height
     * minus its 1 px gap.
     */
    private boolean isOverEntry(int mx, int my, int ey) {
        return mx >= this.f_97735_ + 2 && mx < this.f_97735_ + SCROLL_X - 1
            && my >= ey && my < ey + ENTRY_H - 1;
    }

    /**
     * Same 48 by 12 box as the drawn button, with half-open bounds so the right and bottom edges
     * are outside.
     */
    private boolean isOverWarpBtn(int mx, int my, int ey) {
        int wbx = this.f_97735_ + COL_WARP_X;
        int wby = ey + 3;
        return mx >= wbx && mx < wbx + WARP_W
            && my >= wby && my < wby + WARP_H;
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private int typeDotColor(byte type) {
        // Any type byte other than ship or player gets the structure colour.
        return switch (type) {
            case ShipScannerMenu.TYPE_SHIP   -> C_DOT_SHIP;
            case ShipScannerMenu.TYPE_PLAYER -> C_DOT_PLYR;
            default                          -> C_DOT_STRC;
        };
    }

    /**
     * Falls back to "STRC" for any unrecognised type, matching typeDotColor.
     */
    private static String typeBadge(byte type) {
        return switch (type) {
            case ShipScannerMenu.TYPE_SHIP   -> "SHIP";
            case ShipScannerMenu.TYPE_PLAYER -> "PLYR";
            default                          -> "STRC";
        };
    }

    /**
     * Text that already fits is returned unchanged; otherwise characters are dropped from the end
     * until the text plus ".." fits. It stops at one character, so a very narrow limit can still
     * be exceeded.
     */
    private String truncate(String s, int maxPx) {
        if (this.f_96547_.m_92895_(s) <= maxPx) return s;
        while (s.length() > 1 && this.f_96547_.m_92895_(s + "..") > maxPx)
            s = s.substring(0, s.length() - 1);
        return s + "..";
    }

    private static String formatDist(int d) {
        // 10000 and above uses thousands with integer division, so 12345 shows as "12k"; below
        // that the full metres are shown with grouped thousands, so 3500 shows as "3,500m".
        return d >= 10000 ? String.format("%dk", d / 1000) : String.format("%,dm", d);
    }

    private static String shortDim(String dim) {
        // No colon returns the string unchanged; only the first colon counts.
        int c = dim.indexOf(':');
        return c >= 0 ? dim.substring(c + 1) : dim;
    }

    /** Draw a 1-pixel rectangle outline. */
    private static void drawRect(GuiGraphics g, int x, int y, int w, int h, int color) {
        g.m_280509_(x,         y,         x + w, y + 1,     color); // top
        g.m_280509_(x,         y + h - 1, x + w, y + h,     color); // bottom
        g.m_280509_(x,         y + 1,     x + 1, y + h - 1, color); // left
        g.m_280509_(x + w - 1, y + 1,     x + w, y + h - 1, color); // right
    }

    /** Map a faction tag to its display text color. */
    private static int factionColor(String faction) {
        // A null faction is swapped for "" because a string switch on null would throw; "" and any
        // unknown tag get the neutral colour.
        return switch (faction == null ? "" : faction) {
            case "scav"       -> C_FACTION_SCAV;
            case "luna"       -> C_FACTION_LUNA;
            case "auto"       -> C_FACTION_AUTO;
            case "imax"       -> C_FACTION_IMAX;
            case "pirate"     -> C_FACTION_PIRATE;
            case "republic"   -> C_FACTION_REPUBLIC;
            case "collective" -> C_FACTION_COLLECTIVE;
            default           -> C_FACTION_NEUTRAL;
        };
    }
}
