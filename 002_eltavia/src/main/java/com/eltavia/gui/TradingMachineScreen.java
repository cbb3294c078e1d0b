/*
 * Draws and drives the client side of a trading-machine container. It shows a searchable,
 * scrollable list of trades on the left, a detail panel for the selected trade below it, two
 * team-member dropdowns, and a machine status pane with an energy bar. New data arrives through
 * the public static pending fields: m_88315_ copies each one into instance state at the start of a
 * frame and then sets it back to null, so each buffered value is applied once. applyFilter builds
 * filteredList from tradeList, and every renderer and click handler finds rows through
 * filteredList and scrollOffset. A player's picks of a trade, a choice option or a user role
 * update local state at once and are also sent to the server as packets carrying machinePos.
 */
package com.eltavia.gui;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.eltavia.blockentity.TradingMachineBlockEntity;
import com.eltavia.network.TradingMachineSelectChoicePacket;
import com.eltavia.network.TradingMachineSelectTradePacket;
import com.eltavia.network.TradingMachineSetUserPacket;
import com.eltavia.network.EltaViaNetwork;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-side screen for the Trading Machine.
 * 310×340 layout:
 *   Left column  (x=7..224): trade list with search.
 *   Right column (x=230..302): requirements grid (4×4) + rewards grid (4×4).
 *   Choice panel (x=7..224, y=154..238): fully visible selector.
 *   Player inventory rows (27 + hotbar).
 */
@OnlyIn(Dist.CLIENT)
public class TradingMachineScreen extends AbstractContainerScreen<TradingMachineMenu> {

    /** Buffered trade list, consumed on the next render. */
    public static volatile List<TradingMachineBlockEntity.TradeEntry> pendingTradeList = null;
    /** Buffered selected choices, consumed on the next render. */
    public static volatile Map<Long, int[]> pendingSelectedChoices = null;
    /** One-shot: the quest id to select initially.
     *  We poll it once on render so the trade is auto-selected only once. */
    public static volatile Long pendingInitialQuestId = null;
    /** Buffer for online team members (usernames). */
    public static volatile List<String> pendingTeamMembers = null;
    /** Buffer for the currently-assigned CommandUser.
     *  Empty string means cleared; null means "not updated". */
    public static volatile String pendingCommandUser = null;
    /** Same one-shot pattern for DependencyUser. */
    public static volatile String pendingDependencyUser = null;
    /**
     * Usernames offered by both dropdown popups. The list is replaced as a whole whenever
     * pendingTeamMembers is consumed, and userDropdownPopupClick indexes into it by the clicked
     * popup row.
     */
    private List<String> onlineTeamMembers = new ArrayList<>();
    /**
     * An empty string means no user is assigned, and renderUserDropdown then shows a dark dash
     * instead of a name. The value is set from pendingCommandUser or directly when a popup row is
     * clicked.
     */
    private String currentCommandUser = "";
    private String currentDependencyUser = "";
    /**
     * Only one popup is open at a time. Clicking either dropdown button toggles its own flag and
     * clears the other, and a click that misses an open popup's rows closes that popup.
     */
    private boolean cmdDropdownOpen = false;
    private boolean depDropdownOpen = false;

    // ── GUI size ───────────────────────────────────────────────────────────────
    private static final int GUI_W = 310;
    /**
     * The bottom buttons end at BOTTOM_BTN_Y + BOTTOM_BTN_H = 336, which leaves a 4 px margin
     * inside this height.
     */
    private static final int GUI_H = 340;

    // ── Colors ─────────────────────────────────────────────────────────────────
    private static final int COL_BG          = 0xFF0D0D1A;
    /**
     * Also used for the scrollbar thumb, the selected row's left stripe, and the frames of the RS
     * button and user dropdowns.
     */
    private static final int COL_BORDER      = 0xFFFF6B00;
    private static final int COL_HEADER      = 0xFF1A0D00;
    private static final int COL_DIVIDER     = 0xFF3D1A00;
    private static final int COL_ROW_BG      = 0xFF141414;
    /**
     * Fill for both the selected trade row and the selected choice cell.
     */
    private static final int COL_ROW_SEL     = 0xFF1A3A8C;
    private static final int COL_ROW_HOVER   = 0xFF1F1000;
    private static final int COL_SLOT_BG     = 0xFF0A0A0A;
    private static final int COL_SLOT_BOR    = 0xFFFF6B00;
    private static final int COL_TEXT        = 0xFFCCCCCC;
    private static final int COL_ORANGE      = 0xFFFF8C00;
    private static final int COL_WHITE       = 0xFFFFFFFF;
    private static final int COL_GOLD        = 0xFFFFD700;
    private static final int COL_CHOICE_SEL  = 0xFFFF6B00;
    private static final int COL_PANEL_BG    = 0xFF100800;
    private static final int COL_GREEN       = 0xFF44FF44;

    // ── Layout coordinates ─────────────────────────────────────────────────────
    private static final int LIST_X     = 7;    // left list left edge
    private static final int LIST_Y     = 24;   // top of first row
    private static final int LIST_W     = 210;  // width of list area (left of right column)
    /**
     * The list shows four rows of ROW_H each. Scrolling stops at size minus four, so once there
     * are at least four trades the last page is always full.
     */
    private static final int ROWS_VISIBLE = 4;
    private static final int ROW_H      = 26;
    private static final int LIST_H     = ROWS_VISIBLE * ROW_H; // 104
    /**
     * This puts the scrollbar 2 px right of the list at 7 + 210 + 2 = 219, so it spans 219..224,
     * just left of the divider at RIGHT_X - 4 = 226.
     */
    private static final int SCROLL_X   = LIST_X + LIST_W + 2; // scrollbar x (219)
    private static final int SCROLL_W   = 5;
    private static final int SCROLL_H   = LIST_H;

    /**
     * The list ends at LIST_Y + LIST_H = 128. The energy pane at 132..150 and the choice panel at
     * 154..238 follow with 4 px gaps, and the panel ends just above the inventory divider drawn at
     * 240.
     */
    private static final int ENERGY_PANE_Y = 132;  // energy pane
    private static final int ENERGY_PANE_H   = 18; // Always reserved for energy pane
    private static final int CHOICE_PANEL_Y   = 154; // choice panel
    private static final int CHOICE_PANEL_H   = 84;
    private static final int CHOICE_CELL_H    = 20;
    private static final int CHOICE_CELL_ROWS = 3;
    private static final int CHOICE_HEADER_Y  = 14;  // header row  (panel-relative)
    private static final int CHOICE_CELLS_Y   = 24;  // cells start + CELL_H*3 = 84 = panel bottom
    /**
     * Regular-trade cost text starts 14 px below the panel top, and each wrapped line moves down
     * COST_LINE_STEP. REWARD_ROW_RESERVE is held back at the bottom for the reward icons, which
     * gives (84 - 14 - 22) / 9 = 5 cost lines.
     */
    private static final int COST_BASELINE_OFFSET = 14;
    private static final int COST_LINE_STEP = 9;
    private static final int REWARD_ROW_RESERVE = 22;

    /**
     * The bottom row spans 322..336 in panel-relative y. isInBottomBtn uses these constants for
     * hover, and m_6375_ adds the panel offset for clicks.
     */
    private static final int BOTTOM_BTN_Y   = 322;
    private static final int BOTTOM_BTN_H   = 14;
    private static final int RS_BTN_X       = 7;
    private static final int RS_BTN_W       = 88;

    // Lottery indicator — right-side twin of RS button
    private static final int LOTTERY_W = 88;
    /**
     * 215 + 88 = 303 leaves a 7 px right margin, matching the RS button's 7 px left margin.
     */
    private static final int LOTTERY_X = 215;

    // User dropdowns — Cmd+Dep stacked vertically in the right column
    private static final int USER_DD_X    = 230;
    /**
     * 230 + 72 = 302, so the dropdown buttons line up with the right edge of the 4×4 grids.
     */
    private static final int USER_DD_W    = 72;
    private static final int USER_DD_H    = 14;
    /**
     * Cmd's button spans 184..198 and Dep's spans 204..218, each with its label 9 px above. An
     * open Cmd popup starts at 198 and so lies over the Dep button.
     */
    private static final int CMD_DD_Y     = 184;
    private static final int DEP_DD_Y     = 204;
    private static final int USER_DD_ROW_H = 12;
    /**
     * Caps both the popup height and the row index that userDropdownPopupClick accepts, so members
     * after the sixth cannot be picked.
     */
    private static final int USER_DD_MAX   = 6;   // popup shows at most 6 users

    // Right column (requirement and reward grids).
    private static final int RIGHT_X = 230;

    // ── State ──────────────────────────────────────────────────────────────────
    private List<TradingMachineBlockEntity.TradeEntry> tradeList     = List.of();
    /**
     * The part of tradeList shown in the list, in display order; screen row i is filteredList[i +
     * scrollOffset]. Only applyFilter replaces it.
     */
    private List<TradingMachineBlockEntity.TradeEntry> filteredList  = List.of();
    private int scrollOffset       = 0;  // first visible row in filtered list
    /**
     * Index into the active choice group's options. It is clamped to 0..options-3 each time the
     * panel is drawn, and reset to 0 when the trade or group changes.
     */
    private int choiceScrollOffset = 0;  // first visible choice option

    /** Locally tracked choice selections.
     *  Keyed by questId → groupIndex → optionIndex (or -1 if nothing selected). */
    private Map<Long, int[]> localSelectedChoices = new HashMap<>();
    /**
     * Position in the selected trade's choiceGroups list, not the group's own groupIndex.
     * renderChoicePanel resets it to 0 when it is out of range.
     */
    private int activeChoiceGroupIdx = 0;
    /**
     * -1 means no trade is selected. Any other value is compared with TradeEntry.questId() by the
     * list, the panel and the click code.
     */
    private long localSelectedQuestId = -1;
    private EditBox searchBox;
    /**
     * Set in m_7856_ and sent with every packet from this screen.
     */
    private BlockPos machinePos;

    /**
     * Stores GUI_W and GUI_H in f_97726_ and f_97727_ right after the super call, before any other
     * method of this screen can run.
     */
    public TradingMachineScreen(TradingMachineMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.f_97726_ = GUI_W;
        this.f_97727_ = GUI_H;
    }

    /**
     * Builds the search box and records the machine position. The EditBox is placed from
     * f_97735_/f_97736_ plus panel offsets, 1 px inside the search outline that m_7286_ draws at
     * LIST_X, y + 7.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();
        // When the menu has no block entity, the position falls back to BlockPos.f_121853_, and
        // every packet from this screen then carries that value.
        this.machinePos = f_97732_.getBlockEntity() != null
                ? f_97732_.getBlockEntity().m_58899_() : BlockPos.f_121853_;

        // A width of LIST_W + SCROLL_W - 2 = 213 keeps the box inside the outline, which spans
        // LIST_W + SCROLL_W = 215 px.
        searchBox = new EditBox(f_96547_, f_97735_ + LIST_X + 1, f_97736_ + 8,
                LIST_W + SCROLL_W - 2, 12, Component.m_237113_("Search..."));
        searchBox.m_94199_(64);
        // Every text change re-runs applyFilter, which also jumps the list back to its first row.
        searchBox.m_94151_(s -> applyFilter());
        searchBox.m_257771_(Component.m_237113_("§7Search..."));
        // m_7787_ and m_264313_ both receive searchBox. Key and character input is also routed to
        // it explicitly in m_7933_ and m_5534_.
        m_7787_(searchBox);
        m_264313_(searchBox);
    }

    // ── Filtering ──────────────────────────────────────────────────────────────

    private void applyFilter() {
        // Lower-casing both sides makes the match case-insensitive. A query of only spaces trims
        // to empty and shows every trade.
        String q = searchBox.m_94155_().toLowerCase().trim();
        if (q.isEmpty()) {
            // Both branches build a fresh ArrayList, so the sort below reorders a private copy and
            // tradeList keeps its own order.
            filteredList = new ArrayList<>(tradeList);
        } else {
            // A trade matches if the query is a substring of any of these: its parsed title, a
            // requirement's currency name, an item reward name, a command reward title, or a
            // choice option name. The first hit returns true.
            filteredList = tradeList.stream().filter(t -> {
                if (parseRawTitle(t.questTitle()).toLowerCase().contains(q)) return true;
                for (var req : t.requirements())
                    if (req.currencyItem().m_41786_().getString().toLowerCase().contains(q)) return true;
                for (var s : t.itemRewards())
                    if (s.m_41786_().getString().toLowerCase().contains(q)) return true;
                for (var cmd : t.commandRewardTitles())
                    if (cmd.toLowerCase().contains(q)) return true;
                for (var grp : t.choiceGroups())
                    for (var ce : grp.options())
                        if (ce.displayName().toLowerCase().contains(q)) return true;
                return false;
            }).collect(Collectors.toCollection(ArrayList::new));
        }
        // Pull the selected quest to the top.
        // Stable sort preserves all other trades' original order.
        long sel = localSelectedQuestId;
        // Example: with order [A, B, C] and B selected, the comparator ranks B ahead of the rest
        // and returns 0 for every other pair, so the result is [B, A, C]. List.sort is stable, so
        // A and C keep their relative order.
        if (sel != -1) {
            filteredList.sort((a, b) -> Boolean.compare(b.questId() == sel, a.questId() == sel));
        }
        // Resetting to 0 after the sort puts the selected trade, now first, in view.
        scrollOffset = 0;
    }

    // ── Render ─────────────────────────────────────────────────────────────────

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partial) {
        // Sync from pending buffer
        Long id = pendingInitialQuestId;
        // Each buffer is read once into a local and then set to null, so a value is applied only
        // on the frame that reads it. The quest id and choices are taken before the trade list, so
        // applyFilter, which runs when a new list arrives, already pins the new selection to the
        // top.
        if (id != null) {
            pendingInitialQuestId = null;
            localSelectedQuestId = id;
        }
        Map<Long, int[]> freshChoices = pendingSelectedChoices;
        // Only the outer map is copied. The int[] arrays are the same objects as in the buffered
        // map, and later option clicks write into them.
        if (freshChoices != null) {
            pendingSelectedChoices = null;
            localSelectedChoices = new HashMap<>(freshChoices);
        }
        List<TradingMachineBlockEntity.TradeEntry> freshTrades = pendingTradeList;
        // Assigning the list alone would leave filteredList out of date. applyFilter rebuilds it
        // and resets scrollOffset.
        if (freshTrades != null) {
            pendingTradeList = null;
            tradeList = freshTrades;
            applyFilter();
        }

        List<String> freshTeam = pendingTeamMembers;
        // The team list is used as given, and an open popup reads it on this same frame.
        if (freshTeam != null) {
            pendingTeamMembers = null;
            onlineTeamMembers = freshTeam;
        }

        // Apply one-shot user updates.
        // Empty Strings here would clear the UI; we only null-check, never treat "" as null.
        String pCmd = pendingCommandUser;
        if (pCmd != null) {
            pendingCommandUser = null;
            currentCommandUser = pCmd;
        }
        String pDep = pendingDependencyUser;
        if (pDep != null) {
            pendingDependencyUser = null;
            currentDependencyUser = pDep;
        }

        // m_280273_ runs before super.m_88315_. The popups, the tooltip method and the search box
        // are drawn after it, so they land over the container contents.
        m_280273_(gfx);
        super.m_88315_(gfx, mouseX, mouseY, partial);

        // Popups drawn after the container contents so they sit on top of it
        if (cmdDropdownOpen) {
            // The popup takes an absolute y (f_97736_ plus the button offset). renderUserDropdown,
            // by contrast, is called from m_280003_ with panel-relative values.
            renderUserDropdownPopup(gfx, mouseX, mouseY, f_97736_ + CMD_DD_Y, true);
        }
        if (depDropdownOpen) {
            renderUserDropdownPopup(gfx, mouseX, mouseY, f_97736_ + DEP_DD_Y, false);
        }

        // m_280072_ is this class's override further down: it shows a trade-row tooltip or defers
        // to super.
        m_280072_(gfx, mouseX, mouseY);
        // Drawn last, so the search box text sits over everything painted before it.
        searchBox.m_88315_(gfx, mouseX, mouseY, partial);
    }

    @Override
    protected void m_7286_(GuiGraphics gfx, float partial, int mouseX, int mouseY) {
        // x and y are the panel's top-left offsets, and every coordinate in this method adds them.
        // m_280003_ does not; it uses panel-relative values.
        int x = f_97735_, y = f_97736_;

        // ── Background ─────────────────────────────────────────────────────
        gfx.m_280509_(x, y, x + GUI_W, y + GUI_H, COL_BG);
        // Four one-pixel strips form the frame: the top, bottom, left and right edges of the
        // 310×340 panel.
        gfx.m_280509_(x, y, x+GUI_W, y+1, COL_BORDER);
        gfx.m_280509_(x, y+GUI_H-1, x+GUI_W, y+GUI_H, COL_BORDER);
        gfx.m_280509_(x, y, x+1, y+GUI_H, COL_BORDER);
        gfx.m_280509_(x+GUI_W-1, y, x+GUI_W, y+GUI_H, COL_BORDER);
        // Header strip
        gfx.m_280509_(x+1, y+1, x+GUI_W-1, y+22, COL_HEADER);
        gfx.m_280509_(x+1, y+22, x+GUI_W-1, y+23, COL_BORDER);

        // Search box outline
        gfx.m_280509_(x+LIST_X, y+7, x+LIST_X+LIST_W+SCROLL_W, y+21, COL_SLOT_BG);
        gfx.m_280509_(x+LIST_X, y+7, x+LIST_X+LIST_W+SCROLL_W, y+8, COL_SLOT_BOR);
        // (search box rendered in m_88315_)

        // Trade list rows
        renderTradeList(gfx, x, y, mouseX, mouseY);
        // Scrollbar
        gfx.m_280509_(x+SCROLL_X, y+LIST_Y, x+SCROLL_X+SCROLL_W, y+LIST_Y+SCROLL_H, 0xFF1A1A1A);
        // Example: 10 trades give maxScroll 6 and thumbH = max(10, 4*104/10) = 41; at scrollOffset
        // 3, thumbY = (104 - 41) * 0.5 = 31. With four or fewer trades no thumb is drawn, and that
        // guard also keeps the division by the list size away from zero.
        int maxScroll = Math.max(0, filteredList.size() - ROWS_VISIBLE);
        if (maxScroll > 0) {
            int thumbH = Math.max(10, ROWS_VISIBLE * SCROLL_H / filteredList.size());
            int thumbY = (int)((SCROLL_H - thumbH) * ((float)scrollOffset / maxScroll));
            gfx.m_280509_(x+SCROLL_X, y+LIST_Y+thumbY, x+SCROLL_X+SCROLL_W, y+LIST_Y+thumbY+thumbH, COL_BORDER);
        }

        // Vertical divider (list | right col)
        gfx.m_280509_(x+RIGHT_X-4, y+24, x+RIGHT_X-3, y+322-4, COL_DIVIDER);
        // Horizontal divider above the right column
        gfx.m_280509_(x+RIGHT_X-2, y+24, x+GUI_W-1, y+25, COL_DIVIDER);

        // ── Grid 1: Trade Requirements (4×4, no label) ─────────────────────
        final int REQ_Y = 28;
        // The grid's left edge is RIGHT_X = 230. Row gr, column gc sits at RIGHT_X + gc*18, REQ_Y
        // + gr*18, so the grid covers x 230..302 and y 28..100, above the divider at 101.
        for (int gr = 0; gr < 4; gr++)
            for (int gc = 0; gc < 4; gc++)
                drawSlotBg(gfx, x + RIGHT_X + gc*18, y + REQ_Y + gr*18);

        // ── Grid 2: Trade Rewards (4×4, no label) ──────────────────────────
        gfx.m_280509_(x+RIGHT_X-2, y+101, x+GUI_W-1, y+102, COL_DIVIDER);
        // The rewards grid uses the same 18 px pitch and covers y 104..176.
        final int REW_Y = 104;
        for (int gr = 0; gr < 4; gr++)
            for (int gc = 0; gc < 4; gc++)
                drawSlotBg(gfx, x + RIGHT_X + gc*18, y + REW_Y + gr*18);

        // ── Choice Panel ───────────────────────────────────────────────────
        renderChoicePanel(gfx, x, y, mouseX, mouseY);

        // ── Player Inventory ───────────────────────────────────────────────
        final int NEW_INV_Y = 244;
        final int NEW_HOT_Y = 302;
        // The divider sits 4 px above the first inventory row at 244. The three rows end at 298,
        // and the hotbar starts at 302.
        gfx.m_280509_(x+1, y+NEW_INV_Y-4, x+GUI_W-1, y+NEW_INV_Y-3, COL_DIVIDER);
        // Slots start at x + 7 with an 18 px pitch, matching the list's left edge.
        for (int row=0; row<3; row++)
            for (int col=0; col<9; col++)
                drawSlotBg(gfx, x+7+col*18, y+NEW_INV_Y+row*18);
        for (int col=0; col<9; col++)
            drawSlotBg(gfx, x+7+col*18, y+NEW_HOT_Y);
    }

    /**
     * Covers px-1..px+17 with COL_SLOT_BOR, then px..px+16 with COL_SLOT_BG, leaving a one-pixel
     * frame around a 16 px interior.
     */
    private void drawSlotBg(GuiGraphics gfx, int px, int py) {
        gfx.m_280509_(px-1, py-1, px+17, py+17, COL_SLOT_BOR);
        gfx.m_280509_(px, py, px+16, py+16, COL_SLOT_BG);
    }

    /**
     * Draws up to ROWS_VISIBLE rows from filteredList, starting at scrollOffset. Each row has the
     * first requirement's item as its icon, a title line, a cost summary on the left, up to three
     * item rewards on the right and, for choice trades, an OK/?? badge.
     */
    private void renderTradeList(GuiGraphics gfx, int x, int y, int mouseX, int mouseY) {
        long activeQ = localSelectedQuestId;

        gfx.m_280509_(x+LIST_X, y+LIST_Y, x+LIST_X+LIST_W, y+LIST_Y+LIST_H, 0xFF0A0A12);
        for (int i=0; i<ROWS_VISIBLE; i++) {
            int idx = i + scrollOffset;
            // Stops early when the filtered list runs out, leaving the remaining rows as plain
            // list background.
            if (idx >= filteredList.size()) break;
            var t = filteredList.get(idx);
            int ry = y+LIST_Y+i*ROW_H;
            int rx = x+LIST_X;
            boolean selected = t.questId() == activeQ;
            boolean hovered  = mouseX>=rx && mouseX<rx+LIST_W && mouseY>=ry && mouseY<ry+ROW_H;

            // Selection wins over hover, so a hovered selected row keeps COL_ROW_SEL.
            gfx.m_280509_(rx, ry, rx+LIST_W, ry+ROW_H, selected ? COL_ROW_SEL : (hovered ? COL_ROW_HOVER : COL_ROW_BG));
            if (selected) gfx.m_280509_(rx, ry, rx+2, ry+ROW_H, COL_BORDER);
            gfx.m_280509_(rx, ry+ROW_H-1, rx+LIST_W, ry+ROW_H, COL_DIVIDER);

            if (!t.requirements().isEmpty())
                gfx.m_280480_(t.requirements().get(0).currencyItem(), rx+2, ry+5);

            // Row 1: title + choice indicator
            String displayTitle = parseRawTitle(t.questTitle());
            int titleColor = parseTitleColor(t.questTitle());
            int titleMaxW = LIST_W - 22;
            int titleTextX = rx + 19;
            int titleTextY = ry + 3;
            // Titles wider than titleMaxW = 188 px pan back and forth on the selected row and get
            // an ellipsis on other rows. Narrower titles are drawn as they are.
            if (this.f_96547_.m_92895_(displayTitle) > titleMaxW) {
                if (selected) {
                    // Selected: pan the title back and forth over time.
                    int scrollRange = this.f_96547_.m_92895_(displayTitle) - titleMaxW + 4;
                    int period = scrollRange * 2 + 40;
                    // phase is f_96541_.f_91073_.m_46467_() modulo period, or 0 when f_91073_ is
                    // null, which keeps the title still at offset 0.
                    int phase = (int)((f_96541_.f_91073_ != null ? f_96541_.f_91073_.m_46467_() : 0) % period);
                    int offset;
                    if (phase < 20) offset = 0;
                    else if (phase < 20 + scrollRange) offset = phase - 20;
                    else if (phase < 20 + scrollRange + 20) offset = scrollRange;
                    else offset = scrollRange - (phase - 20 - scrollRange - 20);
                    // The shifted title is drawn between m_280588_, given the box from titleTextX
                    // to titleTextX + titleMaxW, and m_280618_. The two calls must stay paired.
                    gfx.m_280588_(titleTextX, ry, titleTextX + titleMaxW, ry + 13 + 2);
                    gfx.m_280056_(this.f_96547_, displayTitle, titleTextX - offset, titleTextY, titleColor, false);
                    gfx.m_280618_();
                } else {
                    // Not selected: truncate with an ellipsis.
                    gfx.m_280056_(this.f_96547_, truncate(displayTitle, titleMaxW, this.f_96547_), titleTextX, titleTextY, titleColor, false);
                }
            } else {
                gfx.m_280056_(this.f_96547_, displayTitle, titleTextX, titleTextY, titleColor, false);
            }
            // Choice indicator
            boolean hasChoices = !t.choiceGroups().isEmpty();
            // Twelve pixels are held back at the right for the badge, but only on choice trades.
            // The reward icons end at this edge, and the cost text is measured from it.
            int indicatorRightEdge = rx + LIST_W - 2 - (hasChoices ? 12 : 0);
            // indicatorRightEdge reserves space for indicator

            // Row 2: requirements (left-aligned) + item rewards (right-aligned)
            // Consolidate duplicate currency items.
            List<TradingMachineBlockEntity.TaskRequirement> consolidated = new ArrayList<>();
            // Merges requirements whose currency items match under ItemStack.m_150942_, summing
            // their prices. Example: [5× A, 3× B, 2× A] becomes [7× A, 3× B], keeping the first
            // A's taskId and the order of first appearance.
            for (var req : t.requirements()) {
                boolean found = false;
                for (var c : consolidated) {
                    if (ItemStack.m_150942_(c.currencyItem(), req.currencyItem())) { found = true; break; }
                }
                if (!found) {
                    long totalPrice = 0;
                    for (var r2 : t.requirements()) {
                        if (ItemStack.m_150942_(r2.currencyItem(), req.currencyItem())) totalPrice += r2.price();
                    }
                    consolidated.add(new TradingMachineBlockEntity.TaskRequirement(req.taskId(), req.currencyItem().m_41777_(), totalPrice));
                }
            }
            int reqX = rx + 19, reqY = ry + 14;
            // Cost text is trimmed so it ends by reqRight - 4, which is 8 px left of
            // indicatorRightEdge.
            int reqRight = indicatorRightEdge - 4;
            if (!consolidated.isEmpty()) {
                var first = consolidated.get(0);
                String name = first.currencyItem().m_41786_().getString();
                String disp = "§e" + first.price() + "× §7" + name;
                // w is measured on the text without the § codes that disp carries.
                int w = this.f_96547_.m_92895_(first.price() + "× " + name);
                if (reqX + w > reqRight - 4) {
                    // Only the item name is shortened and the price prefix is kept whole. A
                    // negative budget is raised to 0, so truncate then returns just the ellipsis.
                    String trimmed = truncate(name, Math.max(0, (reqRight - 4) - reqX - this.f_96547_.m_92895_(first.price() + "× ")), this.f_96547_);
                    disp = "§e" + first.price() + "× §7" + trimmed;
                }
                gfx.m_280056_(this.f_96547_, disp, reqX, reqY, COL_TEXT, false);
                // reqX moves past disp plus 4 px, so the '+ N MORE' note follows the first cost. N
                // counts the merged currencies that are not shown.
                reqX += this.f_96547_.m_92895_(disp) + 4;
                int extra = consolidated.size() - 1;
                if (extra > 0) gfx.m_280056_(this.f_96547_, "§7+ " + extra + " MORE", reqX, reqY, COL_TEXT, false);
            }

            // Item rewards — right side: pre-calc total width so they're right-aligned.
            List<ItemStack> rewards = t.itemRewards();
            // At most three rewards are drawn, and totalW is summed first so the group ends at
            // indicatorRightEdge. Each entry needs its quantity text + 2 + 16 px, with 2 px
            // between entries, plus room for a '+' when there are more than three. Example: two
            // rewards whose quantity labels measure 12 px give 30 + 2 + 30 = 62, so drawing starts
            // at indicatorRightEdge - 62.
            int show = Math.min(3, rewards.size());
            int totalW = 0;
            for (int ri = 0; ri < show; ri++) {
                if (ri > 0) totalW += 2;
                totalW += this.f_96547_.m_92895_(rewards.get(ri).m_41613_() + "×") + 2 + 16;
            }
            if (rewards.size() > 3) totalW += this.f_96547_.m_92895_("+") + 2;
            int rx2 = indicatorRightEdge - totalW;
            int shown = 0;
            for (ItemStack s : rewards) {
                // At the fourth reward a '+' is drawn in its place and the loop ends.
                if (shown >= 3) { gfx.m_280056_(this.f_96547_, "§7+", rx2, ry+9, COL_TEXT, false); break; }
                if (shown > 0) rx2 += 2;
                String qtyStr = "§e" + s.m_41613_() + "×";
                int qtyW = this.f_96547_.m_92895_(s.m_41613_()+"×");
                gfx.m_280056_(this.f_96547_, qtyStr, rx2, ry+9, COL_TEXT, false);
                rx2 += qtyW + 2;
                gfx.m_280480_(s, rx2, ry+5); rx2 += 16;
                shown++;
            }

            // Choice indicator at right
            if (hasChoices) {
                // Check if locally-tracked selection exists for all groups.
                int[] csels = localSelectedChoices.get(t.questId());
                // The badge reads OK only when every group has a non-negative entry at its
                // groupIndex. A missing array, or an index past the array's end, counts as
                // unchosen.
                boolean allChosen = true;
                for (var grp : t.choiceGroups()) {
                    int sel = (csels != null && grp.groupIndex() < csels.length) ? csels[grp.groupIndex()] : -1;
                    if (sel < 0) { allChosen = false; break; }
                }
                String badge = allChosen ? "§aOK" : "§c??";
                gfx.m_280056_(this.f_96547_, badge, rx + LIST_W - 12, ry+9, COL_TEXT, false);
            }
        }
    }

    /**
     * Looks up the selected trade in filteredList, not tradeList, so when the search hides it the
     * panel shows 'Select a trade'. Regular trades get a wrapped cost list and a rewards row;
     * choice trades show one group at a time in three option cells.
     */
    private void renderChoicePanel(GuiGraphics gfx, int x, int y, int mouseX, int mouseY) {
        var selected = filteredList.stream().filter(t -> t.questId() == localSelectedQuestId)
                .findFirst().orElse(null);
        // pw = 217 makes the panel span x+7..x+224, the same width as the list plus its scrollbar.
        int px = x+7, py = y+CHOICE_PANEL_Y, pw = 217;
        // Always solid — no transparent overlays
        gfx.m_280509_(px, py, px+pw, py+CHOICE_PANEL_H, COL_PANEL_BG);
        gfx.m_280509_(px, py, px+pw, py+1, COL_DIVIDER);

        if (selected == null) {
            gfx.m_280056_(this.f_96547_, "§7Select a trade", px+4, py+37, COL_TEXT, false);
            return;
        }

        // The title is parsed the same way as in the list and truncated to pw - 8, so it stays
        // inside the 4 px side margins.
        String trimmed = parseRawTitle(selected.questTitle());
        int titleColor = parseTitleColor(selected.questTitle());
        gfx.m_280056_(this.f_96547_, truncate(trimmed, pw-8, this.f_96547_), px+4, py+3, titleColor, false);

        if (selected.choiceGroups().isEmpty()) {
            // Regular trade — cost list followed by the rewards row
            int left = px + 4;
            int right = px + pw - 4;
            int costTop = py + COST_BASELINE_OFFSET;
            int lineStep = COST_LINE_STEP;
            int rewardReserve = REWARD_ROW_RESERVE;
            // With the current constants this is (84 - 14 - 22) / 9 = 5 lines. The floor of 2
            // keeps at least two lines if the panel is made shorter.
            int maxCostLines = Math.max(2, (CHOICE_PANEL_H - COST_BASELINE_OFFSET - rewardReserve) / lineStep);

            // Consolidate duplicate currency entries
            List<TradingMachineBlockEntity.TaskRequirement> raw = selected.requirements();
            // Same merge as in renderTradeList: matching currencies are summed into one entry in
            // order of first appearance.
            List<TradingMachineBlockEntity.TaskRequirement> reqs = new ArrayList<>();
            for (var req : raw) {
                boolean found = false;
                for (var c : reqs) {
                    if (ItemStack.m_150942_(c.currencyItem(), req.currencyItem())) { found = true; break; }
                }
                if (!found) {
                    long totalPrice = 0;
                    for (var r : raw) {
                        if (ItemStack.m_150942_(r.currencyItem(), req.currencyItem())) totalPrice += r.price();
                    }
                    reqs.add(new TradingMachineBlockEntity.TaskRequirement(req.taskId(), req.currencyItem().m_41777_(), totalPrice));
                }
            }

            int nReq = reqs.size();
            int costX = left;
            int costLine = 0;
            int maxLine = 0;
            // Greedy word-wrap by pixel width: append each requirement to the current line
            // as long as it fits; wrap to a new line when it doesn't.
            int r = 0;
            // In this layout loop, costX is the current pen position, costLine is the line index,
            // and maxLine is the highest line written to, which later places the rewards row.
            while (r < nReq) {
                if (costLine >= maxCostLines) {
                    int remaining = nReq - r;
                    if (remaining > 0) {
                        int m = costTop + (maxCostLines - 1) * lineStep;
                        gfx.m_280056_(this.f_96547_, "§7+ " + remaining + " more…", left, m, COL_TEXT, false);
                        maxLine = Math.max(maxLine, maxCostLines - 1);
                    }
                    break;
                }
                var req = reqs.get(r);
                String name = req.currencyItem().m_41786_().getString();
                int prefW = this.f_96547_.m_92895_(req.price() + "× ");
                int nameW = this.f_96547_.m_92895_(name);
                // At the start of a line no '+ ' separator is drawn, and the item is always placed
                // there (truncated if needed), so a wrap never retries the same item twice.
                boolean lineEmpty = costX == left;
                String sep = lineEmpty ? "" : "+ ";
                int sepW = this.f_96547_.m_92895_(sep);
                int yY = costTop + costLine * lineStep;

                // A non-first item that does not fit wraps: costLine advances, costX returns to
                // left, and r-- cancels the r++ below so the same item is tried again on the new
                // line.
                if (!lineEmpty && costX + sepW + prefW + nameW > right) {
                    // When a wrap would pass the last allowed line, the item is squeezed into what
                    // is left of that last line. A '+ N more…' count, with N = the items from r
                    // onward, is then drawn right-aligned on the same line.
                    if (++costLine >= maxCostLines) {
                        // Out of lines: squeeze what fits onto the last line and add an overflow count.
                        int prevY = costTop + (costLine - 1) * lineStep;
                        int budget = right - costX - sepW;
                        if (budget > 0) {
                            if (!sep.isEmpty()) {
                                gfx.m_280056_(this.f_96547_, "§7" + sep, costX, prevY, COL_TEXT, false);
                            }
                            gfx.m_280056_(this.f_96547_, "§e" + req.price() + "× §7"
                                    + truncate(name, Math.max(0, budget - prefW), this.f_96547_), costX + sepW, prevY, COL_TEXT, false);
                        }
                        int notShown = nReq - r;
                        if (notShown > 0) {
                            String more = "§7+ " + notShown + " more…";
                            // The width comes from the text without § codes, so right alignment is
                            // based on visible characters.
                            int moreW = this.f_96547_.m_92895_(stripFormatting(more));
                            int moreX = left + Math.max(0, right - left - moreW);
                            gfx.m_280056_(this.f_96547_, more, moreX, prevY, COL_TEXT, false);
                        }
                        maxLine = Math.max(maxLine, costLine - 1);
                        break;
                    }
                    costX = left;
                    r--;
                } else {
                    yY = costTop + costLine * lineStep;
                    // lineRemaining is the space after the separator. An item too long for it is
                    // truncated and costX jumps to right, so the next item always wraps.
                    int lineRemaining = right - costX - sepW;
                    if (!sep.isEmpty()) {
                        gfx.m_280056_(this.f_96547_, "§7" + sep, costX, yY, COL_TEXT, false);
                        costX += sepW;
                    }
                    if (prefW + nameW <= lineRemaining) {
                        gfx.m_280056_(this.f_96547_, "§e" + req.price() + "× §7" + name, costX, yY, COL_TEXT, false);
                        costX += prefW + nameW;
                    } else {
                        String trimmedName = truncate(name, Math.max(0, lineRemaining - prefW), this.f_96547_);
                        gfx.m_280056_(this.f_96547_, "§e" + req.price() + "× §7" + trimmedName, costX, yY, COL_TEXT, false);
                        costX = right;
                    }
                    maxLine = Math.max(maxLine, costLine);
                }
                r++;
            }

            // Rewards row starts below the last cost line
            int hGapY = costTop + (maxLine + 1) * lineStep + 4;

            // Item rewards, then a gear icon per command reward
            int rX = px + 4;
            for (var s : selected.itemRewards()) {
                String qtyStr = "§e" + s.m_41613_() + "×";
                int qtyW = this.f_96547_.m_92895_(s.m_41613_() + "×");
                // Each reward needs its quantity width + 2 + 16 px. When that would pass the right
                // margin, a '…' marks the rest and the loop stops; otherwise the pen moves 18 px
                // past the icon's left edge, 2 more than the icon.
                if (rX + qtyW + 2 + 16 > px + pw - 4) {
                    gfx.m_280056_(this.f_96547_, "§7…", rX, hGapY + 4, COL_TEXT, false);
                    break;
                }
                gfx.m_280056_(this.f_96547_, qtyStr, rX, hGapY + 4, COL_TEXT, false);
                rX += qtyW + 2;
                gfx.m_280480_(s, rX, hGapY);
                rX += 18;
            }
            // One gear is drawn per command reward title, after the item rewards. Gears that do
            // not fit are dropped without a marker.
            for (String cmd : selected.commandRewardTitles()) {
                if (rX + this.f_96547_.m_92895_("⚙") + 2 > px + pw - 4) break;
                gfx.m_280056_(this.f_96547_, "§a⚙", rX, hGapY + 4, COL_TEXT, false);
                rX += this.f_96547_.m_92895_("⚙") + 2;
            }
        } else {
            // Choice trade — one group at a time
            if (activeChoiceGroupIdx >= selected.choiceGroups().size()) activeChoiceGroupIdx = 0;
            var groups = selected.choiceGroups();
            // groups.get is in range here because an index left over from a trade with more groups
            // has just been reset to 0.
            var grp = groups.get(activeChoiceGroupIdx);
            int headerY = py + CHOICE_HEADER_Y;

            // Header: "Choice i/N" plus the ◄ ► group switcher
            String hdr = "Choice " + (activeChoiceGroupIdx+1) + "/" + groups.size();
            gfx.m_280056_(this.f_96547_, "§e"+hdr, px+4, headerY, COL_ORANGE, false);

            // Prev/Next buttons
            if (groups.size() > 1) {
                gfx.m_280056_(this.f_96547_, "§7◄ ►", px+pw-this.f_96547_.m_92895_("◄ ►")-4, headerY, COL_TEXT, false);
            }

            // Choice slots with scroll for long lists
            int[] csels = localSelectedChoices.get(selected.questId());
            // csels is indexed by the group's position in the list, the same index the click
            // handler writes. -1 means no option is shown as selected.
            int sel = csels != null && activeChoiceGroupIdx < csels.length ? csels[activeChoiceGroupIdx] : -1;
            var opts = grp.options();
            int totalOpts = opts.size();
            int cellH = CHOICE_CELL_H;
            int cellW = pw - 4;
            int cellsStartY = py + CHOICE_CELLS_Y;
            int visibleOpts = CHOICE_CELL_ROWS;
            // Example: 5 options with 3 visible give maxScroll 2, and an offset of 4 left from
            // another group is pulled down to 2 here.
            int maxScroll = Math.max(0, totalOpts - visibleOpts);
            if (choiceScrollOffset > maxScroll) choiceScrollOffset = maxScroll;
            if (choiceScrollOffset < 0) choiceScrollOffset = 0;

            // Scroll indicators on the right of the headerY row
            int upArrowY = py + CHOICE_HEADER_Y;
            String upCh = maxScroll > 0 ? "▲" : "△";
            String dnCh = maxScroll > 0 ? "▼" : "▽";
            int upW = this.f_96547_.m_92895_("▲");
            int indW = this.f_96547_.m_92895_("◄ ►");
            // The scroll arrows sit left of the ◄ ► text: that text's width plus 6 px, then one
            // arrow width and 2 px more, in from the right edge. m_6375_ recomputes indX with the
            // same formula, so both must change together.
            int indX = px + pw - indW - 6 - upW - 2;
            // An arrow is highlighted only when it is hovered and a scroll in its direction is
            // possible. The down arrow's hit box starts upW + 4 px after the up arrow's.
            boolean upHov = maxScroll > 0 && choiceScrollOffset > 0 && mouseX>=indX && mouseX<indX+upW && mouseY>=upArrowY && mouseY<upArrowY+8;
            boolean dnHov = maxScroll > 0 && choiceScrollOffset < maxScroll && mouseX>=indX+upW+4 && mouseX<indX+upW*2+4 && mouseY>=upArrowY && mouseY<upArrowY+8;
            gfx.m_280056_(this.f_96547_, upHov ? "§e▲" : "§8▲", indX, upArrowY, COL_TEXT, false);
            gfx.m_280056_(this.f_96547_, dnHov ? "§e▼" : "§8▼", indX+upW+4, upArrowY, COL_TEXT, false);

            // Shows options choiceScrollOffset to choiceScrollOffset + 2 in three 20 px cells,
            // running from py + 24 to py + 84, the panel's bottom edge.
            for (int ci = 0; ci < visibleOpts; ci++) {
                int oi = ci + choiceScrollOffset;
                if (oi >= totalOpts) break;
                var ce = opts.get(oi);
                int cy = cellsStartY + ci * cellH;
                boolean isSel = oi == sel;
                boolean isHov = mouseX>=px+2 && mouseX<px+2+cellW && mouseY>=cy && mouseY<cy+cellH;
                gfx.m_280509_(px+2, cy, px+2+cellW, cy+cellH, isSel ? COL_ROW_SEL : (isHov ? 0xFF151535 : COL_SLOT_BG));
                // A selected cell gets four one-pixel edges in COL_CHOICE_SEL on top of its fill.
                if (isSel) {
                    gfx.m_280509_(px+2, cy, px+2+cellW, cy+1, COL_CHOICE_SEL);
                    gfx.m_280509_(px+2, cy+cellH-1, px+2+cellW, cy+cellH, COL_CHOICE_SEL);
                    gfx.m_280509_(px+2, cy, px+3, cy+cellH, COL_CHOICE_SEL);
                    gfx.m_280509_(px+cellW+1, cy, px+2+cellW, cy+cellH, COL_CHOICE_SEL);
                }
                // The item and its m_280370_ overlay are drawn only when m_41619_() is false. The
                // name is always drawn, at px + 22, leaving room for the 16 px item.
                if (!ce.itemStack().m_41619_()) {
                    gfx.m_280480_(ce.itemStack(), px+4, cy+2);
                    gfx.m_280370_(this.f_96547_, ce.itemStack(), px+4, cy+2);
                }
                gfx.m_280056_(this.f_96547_, truncate(ce.displayName(), cellW-22, this.f_96547_), px+22, cy+cellH-8, COL_TEXT, false);
            }
        }
    }

    /**
     * Coordinates in this method are panel-relative: nothing adds f_97735_ or f_97736_, while
     * m_7286_ and the popup code do. The method draws the header text, the status pane, the RS
     * button, the lottery box and the two dropdown buttons.
     */
    @Override
    protected void m_280003_(GuiGraphics gfx, int mouseX, int mouseY) {
        gfx.m_280056_(this.f_96547_, "§6⚡ Trading Machine", 8, 7, COL_ORANGE, false);

        // ── Machine status pane (status line + energy bar) ─────────────────
        // Always rendered
        {
            // Background for the pane
            gfx.m_280509_(7, ENERGY_PANE_Y, 7+210, ENERGY_PANE_Y+18, COL_PANEL_BG);
            gfx.m_280509_(7, ENERGY_PANE_Y, 7+210, ENERGY_PANE_Y+1, COL_BORDER);
            gfx.m_280509_(7, ENERGY_PANE_Y+18-1, 7+210, ENERGY_PANE_Y+18, COL_BORDER);
            gfx.m_280509_(7, ENERGY_PANE_Y, 8, ENERGY_PANE_Y+18, COL_BORDER);
            gfx.m_280509_(7+210-1, ENERGY_PANE_Y, 7+210, ENERGY_PANE_Y+18, COL_BORDER);

            // Status line — centered
            String statusLine = f_97732_.getStatusLine();
            if (statusLine != null && !statusLine.isEmpty()) {
                String stripped = stripFormatting(statusLine);
                int sw = this.f_96547_.m_92895_(stripped);
                // Centering uses the width without § codes. Example: a 100 px line gives sx = 7 +
                // (210 - 100) / 2 = 62.
                int sx = 7 + (210 - sw) / 2;
                gfx.m_280056_(this.f_96547_, statusLine, sx, ENERGY_PANE_Y+2, COL_TEXT, false);
            }

            // Energy bar — full width at bottom, percentage color-coded
            int energyPct = f_97732_.getEnergyPercent();
            // The bar sits 3 px inside the pane on each side, making it 204 px wide, and ends 2 px
            // above the pane's bottom edge.
            int barX = 7 + 3, barW = 210 - 6, barY = ENERGY_PANE_Y + 18 - 6, barH = 4;
            gfx.m_280509_(barX-1, barY-1, barX+barW+1, barY+barH+1, COL_SLOT_BOR);
            gfx.m_280509_(barX, barY, barX+barW, barY+barH, COL_SLOT_BG);
            // Example: 37% gives fillW = (int)(204 * 0.37) = 75 and the middle color, because 37
            // is above 20 but not above 50. At 0% no fill is drawn.
            int fillW = (int)(barW * energyPct / 100.0);
            int barCol = energyPct > 50 ? 0xFF00CC44 : (energyPct > 20 ? 0xFFFFAA00 : 0xFFCC2222);
            if (fillW > 0) gfx.m_280509_(barX, barY, barX+fillW, barY+barH, barCol);
        }

        // ── Bottom control row: single button (×1) ────────────────────────
        String rmName = f_97732_.getRedstoneModeName();
        // A null mode name shows 'default'. The label is centered inside the 88 px button.
        String rsDisplay = "RS: " + (rmName != null ? rmName : "default");

        boolean rsHov = isInBottomBtn(mouseX, mouseY, RS_BTN_X, RS_BTN_W);
        int rsBg = rsHov ? COL_ROW_HOVER : COL_PANEL_BG;
        gfx.m_280509_(RS_BTN_X, BOTTOM_BTN_Y, RS_BTN_X + RS_BTN_W, BOTTOM_BTN_Y + BOTTOM_BTN_H, rsBg);
        gfx.m_280509_(RS_BTN_X, BOTTOM_BTN_Y, RS_BTN_X + RS_BTN_W, BOTTOM_BTN_Y + 1, COL_BORDER);
        gfx.m_280509_(RS_BTN_X, BOTTOM_BTN_Y + BOTTOM_BTN_H - 1, RS_BTN_X + RS_BTN_W, BOTTOM_BTN_Y + BOTTOM_BTN_H, COL_BORDER);
        gfx.m_280509_(RS_BTN_X, BOTTOM_BTN_Y, RS_BTN_X + 1, BOTTOM_BTN_Y + BOTTOM_BTN_H, COL_BORDER);
        gfx.m_280509_(RS_BTN_X + RS_BTN_W - 1, BOTTOM_BTN_Y, RS_BTN_X + RS_BTN_W, BOTTOM_BTN_Y + BOTTOM_BTN_H, COL_BORDER);
        int rsTw = this.f_96547_.m_92895_(rsDisplay);
        gfx.m_280056_(this.f_96547_, rsDisplay, RS_BTN_X + (RS_BTN_W - rsTw) / 2, BOTTOM_BTN_Y + 3, 0xFFFF8844, false);

        // Lottery indicator — right twin of RS button
        String lotteryDisplay = "Lottery: 25%";
        // Same 88 px box and centering as the RS button, mirrored at LOTTERY_X, but with
        // COL_DIVIDER edges and no hover fill.
        gfx.m_280509_(LOTTERY_X, BOTTOM_BTN_Y, LOTTERY_X + LOTTERY_W, BOTTOM_BTN_Y + BOTTOM_BTN_H, COL_PANEL_BG);
        gfx.m_280509_(LOTTERY_X, BOTTOM_BTN_Y, LOTTERY_X + LOTTERY_W, BOTTOM_BTN_Y + 1, COL_DIVIDER);
        gfx.m_280509_(LOTTERY_X, BOTTOM_BTN_Y + BOTTOM_BTN_H - 1, LOTTERY_X + LOTTERY_W, BOTTOM_BTN_Y + BOTTOM_BTN_H, COL_DIVIDER);
        gfx.m_280509_(LOTTERY_X, BOTTOM_BTN_Y, LOTTERY_X + 1, BOTTOM_BTN_Y + BOTTOM_BTN_H, COL_DIVIDER);
        gfx.m_280509_(LOTTERY_X + LOTTERY_W - 1, BOTTOM_BTN_Y, LOTTERY_X + LOTTERY_W, BOTTOM_BTN_Y + BOTTOM_BTN_H, COL_DIVIDER);
        int lotW = this.f_96547_.m_92895_(lotteryDisplay);
        gfx.m_280056_(this.f_96547_, lotteryDisplay, LOTTERY_X + (LOTTERY_W - lotW) / 2, BOTTOM_BTN_Y + 3, COL_GOLD, false);

        // ── CommandUser + DependencyUser dropdown selectors ────────────────
        renderUserDropdown(gfx, mouseX, mouseY, "Cmd", CMD_DD_Y, currentCommandUser, cmdDropdownOpen);
        // Like the Cmd selector above, this button is drawn with panel-relative y. Its popup is
        // drawn later from m_88315_ so that it covers other content.
        renderUserDropdown(gfx, mouseX, mouseY, "Dep", DEP_DD_Y, currentDependencyUser, depDropdownOpen);
    }

    /**
     * Draws the label 9 px above the button, then the framed button, then the current name or a
     * dark dash, and finally a ▾ marker near the right edge.
     */
    private void renderUserDropdown(GuiGraphics gfx, int mouseX, int mouseY,
                                    String label, int y, String currentUser, boolean open) {
        // Label (y-9 above the button)
        gfx.m_280056_(this.f_96547_, "§7" + label + " User", USER_DD_X, y - 9, COL_TEXT, false);

        // Button — filled with currently selected user, or "—"
        boolean hov = mouseX >= USER_DD_X && mouseX < USER_DD_X + USER_DD_W
                && mouseY >= y && mouseY < y + USER_DD_H;
        int bg = hov ? COL_ROW_HOVER : COL_PANEL_BG;
        gfx.m_280509_(USER_DD_X, y, USER_DD_X + USER_DD_W, y + USER_DD_H, bg);
        gfx.m_280509_(USER_DD_X, y, USER_DD_X + USER_DD_W, y + 1, COL_BORDER);
        gfx.m_280509_(USER_DD_X, y + USER_DD_H - 1, USER_DD_X + USER_DD_W, y + USER_DD_H, COL_BORDER);
        gfx.m_280509_(USER_DD_X, y, USER_DD_X + 1, y + USER_DD_H, COL_BORDER);
        gfx.m_280509_(USER_DD_X + USER_DD_W - 1, y, USER_DD_X + USER_DD_W, y + USER_DD_H, COL_BORDER);
        String shown = currentUser != null && !currentUser.isEmpty() ? currentUser : "§8—";
        // Truncate to fit
        String trunc = truncate(shown, USER_DD_W - 14, this.f_96547_);
        gfx.m_280056_(this.f_96547_, trunc, USER_DD_X + 3, y + 3, COL_TEXT, false);
        gfx.m_280056_(this.f_96547_, "▾", USER_DD_X + USER_DD_W - 9, y + 3, COL_TEXT, false);
        // Popup is rendered separately at the end of m_88315_
    }

    /**
     * Lists the first min(6, members) team names below the button at buttonY and highlights the
     * hovered row. With no members nothing is drawn, even while the dropdown is open.
     */
    private void renderUserDropdownPopup(GuiGraphics gfx, int mouseX, int mouseY, int buttonY, boolean isCmd) {
        // buttonY is already absolute (f_97736_ added by caller)
        int x = f_97735_ + USER_DD_X;  // absolute x
        int rows = Math.min(USER_DD_MAX, onlineTeamMembers.size());
        if (rows == 0) return;
        // Example: 3 members give popH = 3*12 + 2 = 38, with rows starting 1 px below popY at 12
        // px steps.
        int popH = rows * USER_DD_ROW_H + 2;
        int popY = buttonY + USER_DD_H; // just below the button
        // Box (absolute coords)
        gfx.m_280509_(x, popY, x + USER_DD_W, popY + popH, 0xFF1A1A1F);
        gfx.m_280509_(x, popY, x + USER_DD_W, popY + 1, COL_BORDER);
        gfx.m_280509_(x, popY + popH - 1, x + USER_DD_W, popY + popH, COL_BORDER);
        gfx.m_280509_(x, popY, x + 1, popY + popH, COL_BORDER);
        gfx.m_280509_(x + USER_DD_W - 1, popY, x + USER_DD_W, popY + popH, COL_BORDER);
        // Rows
        final int ITEM_H = USER_DD_ROW_H;
        final int MAX_VISIBLE = 6;
        int visibleItems = Math.min(onlineTeamMembers.size(), MAX_VISIBLE);
        for (int ri = 0; ri < visibleItems; ri++) {
            int ry = popY + 1 + ri * ITEM_H;
            boolean rHov = mouseX >= x && mouseX < x + USER_DD_W && mouseY >= ry && mouseY < ry + ITEM_H;
            if (rHov) gfx.m_280509_(x + 1, ry, x + USER_DD_W - 1, ry + ITEM_H, COL_ROW_HOVER);
            String name = onlineTeamMembers.get(ri);
            gfx.m_280056_(this.f_96547_, truncate(name, USER_DD_W - 6, this.f_96547_),
                    x + 3, ry + 2, 0xFFEEEEEE, false);
        }
    }

    private int userDropdownPopupClick(int mouseX, int mouseY, int buttonY) {
        // Returns the clicked member index (0-based visible slot) or -1.
        // Popup coordinates are absolute: absX = f_97735_ + USER_DD_X.
        int x = f_97735_ + USER_DD_X;
        int popY = buttonY + USER_DD_H;
        if (mouseX >= x && mouseX < x + USER_DD_W) {
            // Example: for the Cmd button at y + 184, popY = y + 198. A click at y + 215 gives
            // relY 16 and index 1, which is returned only if at least two members exist.
            int relY = mouseY - popY - 1;
            if (relY < 0) return -1;
            int idx = relY / USER_DD_ROW_H;
            // Matches the popup, which never draws rows past the sixth, so such rows are never
            // hit.
            if (idx >= USER_DD_MAX) return -1;
            if (idx < onlineTeamMembers.size()) return idx;
        }
        return -1;
    }

    /**
     * Tests btnX..btnX+btnW by BOTTOM_BTN_Y..BOTTOM_BTN_Y+BOTTOM_BTN_H with no panel offset added.
     */
    private boolean isInBottomBtn(int mouseX, int mouseY, int btnX, int btnW) {
        return mouseX >= btnX && mouseX < btnX + btnW && mouseY >= BOTTOM_BTN_Y && mouseY < BOTTOM_BTN_Y + BOTTOM_BTN_H;
    }

    /** Strips §-prefixed color codes for width calculation. */
    private String stripFormatting(String s) {
        // Removes each § together with the character after it; for example, '§eRunning' becomes
        // 'Running'.
        if (s == null) return "";
        return s.replaceAll("§.", "");
    }

    /**
     * Over a filled trade row, shows a tooltip with the title in its parsed color and, if not
     * blank, the subtitle, then returns without calling super. Anywhere else, super.m_280072_
     * runs.
     */
    @Override
    protected void m_280072_(GuiGraphics gfx, int mx, int my) {
        int x = f_97735_, y = f_97736_;
        // Tooltip for trade row — shows title in its own color + subtitle in gray.
        if (mx >= x+LIST_X && mx < x+LIST_X+LIST_W && my >= y+LIST_Y && my < y+LIST_Y+LIST_H) {
            int row = (my - (y+LIST_Y)) / ROW_H;
            int idx = row + scrollOffset;
            if (idx < filteredList.size()) {
                var t = filteredList.get(idx);
                List<Component> lines = new ArrayList<>();
                String titleText = parseRawTitle(t.questTitle());
                // Only the low 24 RGB bits are passed to TextColor.m_131266_.
                int titleColor = parseTitleColor(t.questTitle()) & 0xFFFFFF;
                lines.add(Component.m_237113_(titleText).m_130938_(s -> s.m_131148_(TextColor.m_131266_(titleColor))));
                String subtitleText = t.questSubtitle();
                if (subtitleText != null && !subtitleText.isBlank()) {
                    String subText = parseRawTitle(subtitleText);
                    int subColor = parseTitleColor(subtitleText);
                    // Any subtitle whose parsed color equals COL_ORANGE turns gray, including one
                    // whose JSON explicitly asks for that same color.
                    if (subColor == COL_ORANGE) subColor = 0xFF999999;  // default for subtitle is gray, not orange
                    int rgb = subColor & 0xFFFFFF;
                    lines.add(Component.m_237113_(subText).m_130938_(s -> s.m_131148_(TextColor.m_131266_(rgb))));
                }
                gfx.m_280677_(f_96547_, lines, Optional.empty(), mx, my);
                return;
            }
        }
        super.m_280072_(gfx, mx, my);
    }

    // ── Mouse input ────────────────────────────────────────────────────────────

    private void sendSetUser(byte role, String username) {
        // Role 0 is sent from the Cmd popup and role 1 from the Dep popup.
        EltaViaNetwork.CHANNEL.sendToServer(
                new TradingMachineSetUserPacket(machinePos, role, username));
    }

    /**
     * Click routing runs in a fixed order and stops at the first handler that claims the click:
     * search box, RS button, open popups, dropdown buttons, trade list, choice panel, then super.
     * Popups come before the buttons because an open Cmd popup covers the Dep button.
     */
    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Let search box handle clicks first
        if (searchBox.m_6375_(mx, my, button)) return true;

        int x = f_97735_, y = f_97736_;

        // Bottom bar: single RS mode button (×1)
        if (mx >= x+RS_BTN_X && mx < x+RS_BTN_X+RS_BTN_W && my >= y+BOTTOM_BTN_Y && my < y+BOTTOM_BTN_Y+BOTTOM_BTN_H) {
            // Passes the menu's f_38840_ and button id 1 to f_96541_.f_91072_.m_105208_. This
            // screen never changes the RS label itself; it reads the label from the menu each
            // frame.
            f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, 1);
            return true;
        }

        // ── User dropdown popups (check first — they overlay the button area) ──
        if (cmdDropdownOpen) {
            int itemIdx = userDropdownPopupClick((int) mx, (int) my, y + CMD_DD_Y);
            // A hit sends the pick and updates the shown name at once. A miss only closes the
            // popup and lets the click go on to the handlers below.
            if (itemIdx >= 0) {
                String name = onlineTeamMembers.get(itemIdx);
                sendSetUser((byte) 0, name);
                currentCommandUser = name;
                cmdDropdownOpen = false;
                return true;
            }
            cmdDropdownOpen = false;
        }
        if (depDropdownOpen) {
            int itemIdx = userDropdownPopupClick((int) mx, (int) my, y + DEP_DD_Y);
            if (itemIdx >= 0) {
                String name = onlineTeamMembers.get(itemIdx);
                sendSetUser((byte) 1, name);
                currentDependencyUser = name;
                depDropdownOpen = false;
                return true;
            }
            depDropdownOpen = false;
        }
        // User dropdown buttons
        if (mx >= x + USER_DD_X && mx < x + USER_DD_X + USER_DD_W) {
            // Opening either dropdown always closes the other.
            if (my >= y + CMD_DD_Y && my < y + CMD_DD_Y + USER_DD_H) {
                cmdDropdownOpen = !cmdDropdownOpen;
                depDropdownOpen = false;
                return true;
            }
            if (my >= y + DEP_DD_Y && my < y + DEP_DD_Y + USER_DD_H) {
                depDropdownOpen = !depDropdownOpen;
                cmdDropdownOpen = false;
                return true;
            }
        }

        // Trade list click
        if (mx >= x+LIST_X && mx < x+LIST_X+LIST_W && my >= y+LIST_Y && my < y+LIST_Y+LIST_H) {
            // Rows are found by integer division of the offset into the list. A click below the
            // last trade is still consumed but changes nothing.
            int row = (int)(my - y - LIST_Y) / ROW_H;
            int idx = row + scrollOffset;
            if (idx < filteredList.size()) {
                var t = filteredList.get(idx);
                // The selection is set locally before the packet is sent. The group index and
                // option scroll are then reset, and applyFilter moves the trade to the top and
                // scrolls back to it.
                localSelectedQuestId = t.questId();
                EltaViaNetwork.CHANNEL.sendToServer(
                    new TradingMachineSelectTradePacket(t.questId(), machinePos));
                activeChoiceGroupIdx = 0;
                choiceScrollOffset = 0;
                applyFilter();
            }
            return true;
        }

        // Choice panel interactions
        var selected = filteredList.stream().filter(t -> t.questId() == localSelectedQuestId)
                .findFirst().orElse(null);
        if (selected != null && !selected.choiceGroups().isEmpty()) {
            int px = x+7, py = y+CHOICE_PANEL_Y, pw = 217;
            int arrW = this.f_96547_.m_92895_("▲");
            // Same position formula as indX in renderChoicePanel.
            int arrX = px + pw - this.f_96547_.m_92895_("◄ ►") - 6 - arrW - 2;
            // onArrows checks only x and requires more than three options, so with three or fewer
            // options the whole header row acts as the group switcher.
            boolean onArrows = activeChoiceGroupIdx < selected.choiceGroups().size()
                    && selected.choiceGroups().get(activeChoiceGroupIdx).options().size() > CHOICE_CELL_ROWS
                    && mx >= arrX && mx < arrX + arrW * 2 + 4;
            if (!onArrows && my >= py+CHOICE_HEADER_Y && my < py+CHOICE_CELLS_Y && mx >= px && mx < px+pw) {
                // Prev/Next
                if (selected.choiceGroups().size() > 1) {
                    // The right half of the header goes forward and the left half goes back, both
                    // wrapping around. Example: with 3 groups at index 0, a left-half click gives
                    // (0 - 1 + 3) % 3 = 2.
                    if (mx > px+pw/2) activeChoiceGroupIdx = (activeChoiceGroupIdx+1) % selected.choiceGroups().size();
                    else activeChoiceGroupIdx = (activeChoiceGroupIdx-1+selected.choiceGroups().size()) % selected.choiceGroups().size();
                    choiceScrollOffset = 0;
                    return true;
                }
            }
            // Choice option click
            int cellH = CHOICE_CELL_H;
            int visibleOpts = CHOICE_CELL_ROWS;
            int cellY = py + CHOICE_CELLS_Y;
            // The header row takes arrow clicks; only the three visible cells, y+178 to y+238,
            // accept option clicks.
            if (my >= py + CHOICE_HEADER_Y && my < cellY + cellH * visibleOpts) {
                var groups = selected.choiceGroups();
                if (activeChoiceGroupIdx < groups.size()) {
                    var grp = groups.get(activeChoiceGroupIdx);
                    var opts = grp.options();
                    int totalOpts = opts.size();
                    int maxScroll = Math.max(0, totalOpts - visibleOpts);

                    // Scroll arrow click: toggles choiceScrollOffset only
                    if (maxScroll > 0) {
                        int upW = this.f_96547_.m_92895_("▲");
                        int indW = this.f_96547_.m_92895_("◄ ►");
                        int indX = px + pw - indW - 6 - upW - 2;
                        int upArrowY = py + CHOICE_HEADER_Y;
                        // Arrow clicks count only within the 8 px header line, and only when
                        // scrolling in that direction is possible. Otherwise the click continues
                        // to the cell check.
                        if (my >= upArrowY && my < upArrowY + 8) {
                            if (mx >= indX && mx < indX + upW && choiceScrollOffset > 0) {
                                choiceScrollOffset--;
                                return true;
                            }
                            if (mx >= indX+upW+4 && mx < indX+upW*2+4 && choiceScrollOffset < maxScroll) {
                                choiceScrollOffset++;
                                return true;
                            }
                        }
                    }

                    // Integer division truncates toward zero, so a header click up to 19 px above
                    // cellY yields ci 0. The my >= cellY check below rejects those clicks.
                    int localIdx = (int)my - cellY;
                    int ci = localIdx / cellH;
                    int oi = ci + choiceScrollOffset;
                    if (oi >= 0 && oi < totalOpts) {
                        int cellW = pw - 4;
                        if (mx >= px+2 && mx < px+2+cellW && my >= cellY) {
                            // Store locally and notify the server
                            int[] arr = localSelectedChoices.computeIfAbsent(selected.questId(),
                                    k -> {
                                        // The first pick for a trade creates one slot per group,
                                        // each set to -1, meaning unchosen.
                                        int[] init = new int[groups.size()];
                                        Arrays.fill(init, -1);
                                        return init;
                                    });
                            // If the active index is past the array's end, a larger copy padded
                            // with -1 replaces the array in the map before the write.
                            if (activeChoiceGroupIdx >= arr.length) {
                                int[] nu = new int[activeChoiceGroupIdx+1];
                                Arrays.fill(nu, -1);
                                System.arraycopy(arr, 0, nu, 0, arr.length);
                                arr = nu;
                                localSelectedChoices.put(selected.questId(), arr);
                            }
                            // Stores the option's index in the full list, not its visible row, so
                            // the pick stays correct after scrolling.
                            arr[activeChoiceGroupIdx] = oi;
                            EltaViaNetwork.CHANNEL.sendToServer(
                                new TradingMachineSelectChoicePacket(
                                        selected.questId(), activeChoiceGroupIdx, oi, machinePos));
                            return true;
                        }
                    }
                }
            }
        }

        return super.m_6375_(mx, my, button);
    }

    /**
     * Wheel input goes to the trade list (including its scrollbar strip) or, for a selected choice
     * trade, to the choice panel. Anything else goes to super.
     */
    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        int x = f_97735_, y = f_97736_;
        // Scroll trade list
        if (mx >= x+LIST_X && mx < x+LIST_X+LIST_W+SCROLL_W && my >= y+LIST_Y && my < y+LIST_Y+LIST_H) {
            int maxScroll = Math.max(0, filteredList.size() - ROWS_VISIBLE);
            // Subtracting delta makes a positive delta move toward the top. The result is clamped
            // to 0..maxScroll and then truncated to int, so with offset 2 a delta of 0.5 moves to
            // 1, while a delta of -0.5 leaves it at 2.
            scrollOffset = (int)Math.max(0, Math.min(maxScroll, scrollOffset - delta));
            return true;
        }
        // Scroll choice panel (only when hovering over it)
        int px = x+7, py = y+CHOICE_PANEL_Y, pw = 217;
        if (mx >= px && mx < px+pw && my >= py && my < py+CHOICE_PANEL_H) {
            var selected = filteredList.stream().filter(t -> t.questId() == localSelectedQuestId)
                    .findFirst().orElse(null);
            if (selected != null && !selected.choiceGroups().isEmpty()) {
                var groups = selected.choiceGroups();
                if (activeChoiceGroupIdx < groups.size()) {
                    var grp = groups.get(activeChoiceGroupIdx);
                    int totalOpts = grp.options().size();
                    int maxScroll2 = Math.max(0, totalOpts - CHOICE_CELL_ROWS);
                    // Same rule for options, with the limit set to the active group's option count
                    // minus three.
                    choiceScrollOffset = (int)Math.max(0, Math.min(maxScroll2, choiceScrollOffset - delta));
                    return true;
                }
            }
        }
        return super.m_6050_(mx, my, delta);
    }

    /**
     * Keys go to searchBox first. While searchBox.m_93696_() is true, every key other than 256 is
     * consumed here instead of reaching super.m_7933_.
     */
    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        if (searchBox.m_7933_(key, scan, mods)) return true;
        if (searchBox.m_93696_() && key != 256) return true; // 256 = ESC
        return super.m_7933_(key, scan, mods);
    }

    @Override
    public boolean m_5534_(char c, int mods) {
        // Typed characters also go to searchBox before super.
        if (searchBox.m_5534_(c, mods)) return true;
        return super.m_5534_(c, mods);
    }

    // ── Helpers ────────────────────────────────────────────────────────────────

    /** Extracts text from a JSON quest title; returns the string as-is if not JSON. */
    private static String parseRawTitle(String questTitle) {
        // null and empty strings come back unchanged; anything else is trimmed, and only text
        // starting with '{' is parsed. Example: {"text":"Iron Deal","color":"#55FF55"} gives Iron
        // Deal. Malformed JSON, a non-object, or an object without text returns the trimmed input.
        if (questTitle == null || questTitle.isEmpty()) return questTitle;
        questTitle = questTitle.trim();
        if (!questTitle.startsWith("{")) return questTitle;
        try {
            JsonObject obj = JsonParser.parseString(questTitle).getAsJsonObject();
            return obj.has("text") ? obj.get("text").getAsString() : questTitle;
        } catch (Exception e) { return questTitle; }
    }

    /** Extracts and returns the RGB title color as an AARRGGBB int, defaulting to orange. */
    private static int parseTitleColor(String questTitle) {
        // Only a color string starting with '#' is parsed, as hex, with the alpha byte forced on;
        // names or bad hex fall back to COL_ORANGE. Example: #55FF55 gives 0xFF55FF55.
        if (questTitle == null || questTitle.isEmpty()) return COL_ORANGE;
        questTitle = questTitle.trim();
        if (!questTitle.startsWith("{")) return COL_ORANGE;
        try {
            JsonObject obj = JsonParser.parseString(questTitle).getAsJsonObject();
            if (!obj.has("color")) return COL_ORANGE;
            String c = obj.get("color").getAsString();
            if (!c.startsWith("#")) return COL_ORANGE;
            return 0xFF000000 | Integer.parseUnsignedInt(c.substring(1), 16);
        } catch (Exception e) { return COL_ORANGE; }
    }

    /**
     * Sums stack sizes over menu slots 0..15 whose item matches currency under
     * ItemStack.m_150942_, skipping slots where m_41619_() is true.
     */
    private int countCurrencyClient(ItemStack currency) {
        int count = 0;
        for (int i = 0; i < 16; i++) {
            ItemStack s = f_97732_.m_38853_(i).m_7993_();
            if (!s.m_41619_() && ItemStack.m_150942_(s, currency)) count += s.m_41613_();
        }
        return count;
    }

    /**
     * Returns s unchanged if it fits. Otherwise characters are dropped from the end until s plus
     * '...' fits or s is empty, so the result always ends in '...' and can be just '...', which
     * may be wider than a very small maxW.
     */
    private static String truncate(String s, int maxW, Font font) {
        if (font.m_92895_(s) <= maxW) return s;
        while (!s.isEmpty() && font.m_92895_(s + "...") > maxW) s = s.substring(0, s.length() - 1);
        return s + "...";
    }
}
