/*
 * Shows one coach's destinations as a scrollable, searchable list and sends a travel request for
 * the chosen one. Each layout pass turns the packet entries into Row records (buildRows), refilter
 * narrows them into shown by the search text, and the mouse, wheel, drag and key handlers update
 * the scroll, selected and lastClickTime state that rendering reads. Only entries with status 0
 * can be selected or sent through ClientNet.travel, and refilter and the click handler keep the
 * Travel button's active flag in step with the selection.
 */
package net.milelor.stagecoach.client.screen;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.milelor.stagecoach.Stagecoach;
import net.milelor.stagecoach.client.ClientNet;
import net.milelor.stagecoach.client.ui.WoodUi;
import net.milelor.stagecoach.net.Packets;
import net.milelor.stagecoach.travel.TravelMath;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** The destination carousel for one coach: a searchable list plus a Travel button. */
public class DestinationScreen extends Screen {
    private static final ItemStack MAP = new ItemStack(Items.f_42573_);
    private static final ItemStack BOTTLE = new ItemStack(Items.f_42612_);
    private static final ItemStack CLOCK = new ItemStack(Items.f_42524_);
    private static final ItemStack SADDLE = new ItemStack(Items.f_42450_);
    private static final ItemStack COMPASS = new ItemStack(Items.f_42522_);
    private static final ItemStack NAME_TAG = new ItemStack(Items.f_42656_);
    private static final ItemStack SPYGLASS = new ItemStack(Items.f_151059_);
    private static final int ROW_H = 24;

    private final Packets.DestinationList data;
    private final ItemStack fareIcon;
    private final Component balance;

    /**
     * Display strings formatted once per layout, with the 0.75-scaled widths of distance and cost
     * kept so drawRow can place the next icon without measuring again.
     */
    private record Row(Packets.Entry entry, String name, String distance, String cost, String time, int distanceW, int costW, List<Component> tooltip) {}
    private final List<Row> rows = new ArrayList<>();
    /**
     * Rows matching the search, in packet order; hit tests, scroll limits and selection lookup all
     * use this list.
     */
    private final List<Row> shown = new ArrayList<>();

    private EditBox search;
    private Button travel;
    private Button rename;
    /**
     * Entry id of the selection, -1 for none; it is stored as an id so it survives rows being
     * rebuilt or refiltered.
     */
    private long selected = -1;
    private double scroll;
    private boolean draggingBar;
    private long lastClickTime;

    private int px, py, pw, ph;
    private int listX, listY, listW, listH, barX;
    private List<FormattedCharSequence> emptyHint = List.of();

    public DestinationScreen(Packets.DestinationList data) {
        super(Component.m_237113_(data.name()));
        this.data = data;
        // With an item fare the icon is the registry item for fareItem(); otherwise BOTTLE is
        // used.
        this.fareIcon = data.itemFare()
                ? new ItemStack(BuiltInRegistries.f_257033_.m_7745_(data.fareItem())) : BOTTLE;
        // free() is checked first, so a free coach shows the free label even when itemFare() is
        // set.
        this.balance = data.free() ? Stagecoach.text("screen.free")
                : data.itemFare() ? Stagecoach.text("screen.items", data.balance())
                : Stagecoach.text("screen.levels", data.balance());
    }

    @Override
    protected void m_7856_() {
        // The panel is at most 220 by 200, shrinks to leave 4 on each side when space is short,
        // and is centred; at f_96543_ 427 this gives pw 220 and px 103.
        pw = Math.min(220, f_96543_ - 8);
        ph = Math.min(200, f_96544_ - 8);
        px = (f_96543_ - pw) / 2;
        py = (f_96544_ - ph) / 2;
        // The list spans from 54 below the panel top to 36 above its bottom and ends 3 left of the
        // scrollbar; with pw 220 and ph 200 that is listW 183 and listH 110.
        listX = px + 10;
        listY = py + 54;
        barX = px + pw - 24;
        listW = barX - 3 - listX;
        listH = ph - 54 - 36;

        // Rows are rebuilt on every layout pass because name truncation depends on listW.
        buildRows();
        emptyHint = f_96547_.m_92923_(Stagecoach.text("screen.empty.hint"), listW - 12);
        // The EditBox is recreated each pass; copying the old text keeps the search, and the first
        // pass starts empty.
        String query = search == null ? "" : search.m_94155_();
        search = new EditBox(f_96547_, px + 28, py + 35, pw - 38, 14, Stagecoach.text("screen.search"));
        search.m_257771_(Stagecoach.text("screen.search").m_130940_(ChatFormatting.GRAY));
        search.m_94144_(query);
        // refilter writes travel's active flag, so the first explicit refilter runs only after
        // travel is assigned.
        search.m_94151_(s -> refilter());
        m_142416_(search);

        if (data.canRename()) {
            // The naming screen gets this screen as parent and rename set to true, so leaving it
            // comes back here.
            rename = m_142416_(Button.m_253074_(Component.m_237119_(), b -> f_96541_.m_91152_(
                            new NamingScreen(new Packets.OpenNaming(data.coachId(), data.name(), true, data.maxNameLength()),
                                    this)))
                    .m_252987_(px + pw - 32, py + 9, 20, 20)
                    .m_257505_(Tooltip.m_257550_(Stagecoach.text("tooltip.rename")))
                    .m_253136_());
        }

        m_142416_(Button.m_253074_(Stagecoach.text("screen.close"), b -> m_7379_())
                .m_252987_(px + pw - 136, py + ph - 29, 56, 20).m_253136_());
        travel = m_142416_(Button.m_253074_(Stagecoach.text("screen.travel"), b -> travelSelected())
                .m_252987_(px + pw - 76, py + ph - 29, 66, 20).m_253136_());
        refilter();
    }

    private void buildRows() {
        rows.clear();
        String free = Stagecoach.text("screen.free").getString();
        for (Packets.Entry e : data.entries()) {
            String distance = compact(e.distance());
            String cost = data.free() ? free : String.valueOf(e.cost());
            // Names are cut to listW - 26 to fit beside the icon; seconds times 20L is computed as
            // a long before TravelMath.clock formats it.
            rows.add(new Row(e, f_96547_.m_92834_(e.name(), listW - 26), distance, cost,
                    TravelMath.clock(e.seconds() * 20L), small(distance), small(cost), tooltip(e)));
        }
    }

    /** Recompute the visible rows from the current search text. */
    private void refilter() {
        // Matching is a case-insensitive substring test on the full entry name, not the shortened
        // row name; a blank or whitespace-only query keeps every row.
        String q = search.m_94155_().trim().toLowerCase(Locale.ROOT);
        shown.clear();
        for (Row r : rows) {
            if (!q.isEmpty() && !r.entry().name().toLowerCase(Locale.ROOT).contains(q)) continue;
            shown.add(r);
        }
        scroll = Mth.m_14008_(scroll, 0, maxScroll());
        var sel = selectedEntry();
        // A selection that the filter hides is dropped, and the row reappearing later does not
        // restore it.
        if (sel == null) selected = -1;
        travel.f_93623_ = sel != null && sel.status() == 0;
    }

    private Packets.Entry selectedEntry() {
        for (Row r : shown) if (r.entry().id() == selected) return r.entry();
        return null;
    }

    /**
     * Example: 10 shown rows fill 240, so with listH 110 the list scrolls up to 130; fewer rows
     * than fit give 0.
     */
    private double maxScroll() {
        return Math.max(0, shown.size() * ROW_H - listH);
    }

    private void travelSelected() {
        var e = selectedEntry();
        // The status is checked again so every caller, including the key handler, sends only
        // reachable entries.
        if (e != null && e.status() == 0) ClientNet.travel(data.coachId(), e.id());
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // The 12-wide strip at barX starts a drag only when there is something to scroll, and the
        // thumb jumps to the pointer at once.
        if (button == 0 && mx >= barX && mx < barX + 12 && my >= listY && my < listY + listH && maxScroll() > 0) {
            draggingBar = true;
            dragTo(my);
            return true;
        }
        if (button == 0 && mx >= listX && mx < listX + listW && my >= listY && my < listY + listH) {
            // Scroll is added to the offset inside the list: at scroll 20, a click 30 below listY
            // hits row (30 + 20) / 24 = 2.
            int i = (int) ((my - listY + scroll) / ROW_H);
            // Rows with a non-zero status cannot be selected; such clicks fall through to the
            // default handling.
            if (i >= 0 && i < shown.size() && shown.get(i).entry().status() == 0) {
                long now = System.currentTimeMillis();
                long id = shown.get(i).entry().id();
                // A second press on the same row within 300 ms counts as a double click and
                // travels immediately.
                boolean doubleClick = selected == id && now - lastClickTime < 300;
                selected = id;
                lastClickTime = now;
                travel.f_93623_ = true;
                if (doubleClick) travelSelected();
                return true;
            }
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        if (draggingBar) {
            dragTo(my);
            return true;
        }
        return super.m_7979_(mx, my, button, dx, dy);
    }

    @Override
    public boolean m_6348_(double mx, double my, int button) {
        draggingBar = false;
        return super.m_6348_(mx, my, button);
    }

    /** Map the pointer's centre over the scrollbar track to a scroll position. */
    private void dragTo(double my) {
        // The 15-tall thumb is centred on the pointer: with listH 110, listY + 7.5 maps to 0 and
        // listY + 102.5 to maxScroll(), with anything beyond clamped.
        double thumbH = 15;
        double track = (my - listY - thumbH / 2) / (listH - thumbH);
        scroll = Mth.m_14008_(track, 0, 1) * maxScroll();
    }

    @Override
    public boolean m_6050_(double mx, double my, double amount) {
        // Each unit of wheel amount moves one row, and positive amounts move toward the top.
        scroll = Mth.m_14008_(scroll - amount * ROW_H, 0, maxScroll());
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if ((keyCode == 257 || keyCode == 335) && travel.f_93623_) {
            travelSelected();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_88315_(GuiGraphics ctx, int mouseX, int mouseY, float delta) {
        m_280273_(ctx);
        WoodUi.panel(ctx, px, py, pw, ph);

        // Title plaque.
        int plaqueW = Math.min(pw - 60, Math.max(110, f_96547_.m_92852_(f_96539_) + 34));
        int plaqueX = px + (pw - plaqueW) / 2;
        WoodUi.plaque(ctx, plaqueX, py + 10, plaqueW, 19, true);
        WoodUi.icon(ctx, SADDLE, plaqueX + 5, py + 13, 12);
        String name = f_96547_.m_92834_(f_96539_.getString(), plaqueW - 26);
        ctx.m_280056_(f_96547_, name, plaqueX + 20 + (plaqueW - 24 - f_96547_.m_92895_(name)) / 2, py + 16, 0xFF3B2716, false);

        // Search row.
        WoodUi.icon(ctx, SPYGLASS, px + 10, py + 34, 14);

        // List.
        WoodUi.inset(ctx, listX - 1, listY - 1, listW + 2, listH + 2);
        Row hovered = null;
        // Row drawing is bracketed by these calls with the list rectangle's corners, since a
        // partly scrolled row can start above listY.
        ctx.m_280588_(listX, listY, listX + listW, listY + listH);
        // Drawing starts at the first row whose top may be visible and stops once a row's top
        // reaches the list bottom; scroll 50 starts at row 2.
        int first = (int) (scroll / ROW_H);
        for (int i = first; i < shown.size() && i * ROW_H - scroll < listH; i++) {
            Row r = shown.get(i);
            int y = listY + i * ROW_H - (int) scroll;
            // Hover counts only the part of a row inside the list, so a row cut off by scrolling
            // cannot be hovered outside it.
            boolean hover = mouseX >= listX && mouseX < listX + listW
                    && mouseY >= Math.max(y, listY) && mouseY < Math.min(y + ROW_H, listY + listH);
            if (hover) hovered = r;
            drawRow(ctx, r, listX, y, hover);
        }
        ctx.m_280618_();

        if (shown.isEmpty()) {
            // No entries at all shows the empty message plus the pre-wrapped hint, while entries
            // that match nothing show only the no-match line.
            Component line = rows.isEmpty() ? Stagecoach.text("screen.empty") : Stagecoach.text("screen.no_match");
            ctx.m_280653_(f_96547_, line, listX + listW / 2, listY + listH / 2 - 10, 0xFF9A8F80);
            if (rows.isEmpty()) {
                int ly = listY + listH / 2 + 2;
                for (var l : emptyHint) {
                    ctx.m_280364_(f_96547_, l, listX + listW / 2, ly, 0xFF9A8F80);
                    ly += 10;
                }
            }
        }

        // The fraction scroll / maxScroll() is used only when scrolling is possible, so it never
        // divides by zero.
        WoodUi.scrollbar(ctx, barX, listY, listH, maxScroll() > 0 ? (float) (scroll / maxScroll()) : 0f, maxScroll() > 0);

        // Balance line and the rename icon.
        WoodUi.icon(ctx, fareIcon, px + 10, py + ph - 26, 12);
        ctx.m_280430_(f_96547_, balance, px + 24, py + ph - 23, 0xFFE8C97A);

        super.m_88315_(ctx, mouseX, mouseY, delta);
        if (rename != null) WoodUi.icon(ctx, NAME_TAG, rename.m_252754_() + 2, rename.m_252907_() + 2, 16);
        if (hovered != null) ctx.m_280666_(f_96547_, hovered.tooltip(), mouseX, mouseY);
    }

    private void drawRow(GuiGraphics ctx, Row r, int x, int y, boolean hover) {
        Packets.Entry e = r.entry();
        boolean ok = e.status() == 0;
        // The selection gets a fill and an outline; the hover fill applies only to ok rows that
        // are not selected.
        if (e.id() == selected) {
            ctx.m_280509_(x, y, x + listW, y + ROW_H, 0x50E8C97A);
            ctx.m_280637_(x, y, listW, ROW_H, 0xC0E8C97A);
        } else if (hover && ok) {
            ctx.m_280509_(x, y, x + listW, y + ROW_H, 0x22FFF0D0);
        }
        ctx.m_280509_(x + 2, y + ROW_H - 1, x + listW - 2, y + ROW_H, 0x30000000);

        WoodUi.icon(ctx, e.owned() ? SADDLE : COMPASS, x + 3, y + 4, 16);
        ctx.m_280488_(f_96547_, r.name(), x + 22, y + 3, ok ? 0xFFF4E8C1 : 0xFF9A8F80);

        int lx = x + 22;
        int ly = y + 13;
        WoodUi.icon(ctx, MAP, lx, ly, 9);
        // Distance turns red for status 3, the status whose tooltip reports too far.
        drawSmall(ctx, r.distance(), lx + 10, ly + 1,
                e.status() == 3 ? 0xFFE07A62 : ok ? 0xFFF4E8C1 : 0xFF9A8F80);
        // Each group is a 9-wide icon with text from 10, so the next starts after 12 plus the
        // scaled text width plus a 5 gap.
        lx += 12 + r.distanceW() + 5;
        WoodUi.icon(ctx, fareIcon, lx, ly, 9);
        // Cost turns red for status 1, the status whose tooltip reports that the fare can't be
        // afforded.
        drawSmall(ctx, r.cost(), lx + 10, ly + 1,
                e.status() == 1 ? 0xFFE07A62 : ok ? 0xFFE8C97A : 0xFF9A8F80);
        lx += 12 + r.costW() + 5;
        WoodUi.icon(ctx, CLOCK, lx, ly, 9);
        drawSmall(ctx, r.time(), lx + 10, ly + 1, ok ? 0xFFF4E8C1 : 0xFF9A8F80);

        // Unreachable entries read as dimmed instead of disappearing from the carousel.
        if (!ok) ctx.m_280509_(x, y, x + listW, y + ROW_H, 0x38000000);
    }

    private void drawSmall(GuiGraphics ctx, String s, int x, int y, int color) {
        ctx.m_280168_().m_85836_();
        // The offset to (x, y) comes before the 0.75 scale, so the position stays in unscaled
        // units and the text is drawn at the origin.
        ctx.m_280168_().m_252880_(x, y, 0);
        ctx.m_280168_().m_85841_(0.75f, 0.75f, 1f);
        ctx.m_280488_(f_96547_, s, 0, 0, color);
        ctx.m_280168_().m_85849_();
    }

    private int small(String s) {
        // Matches drawSmall's 0.75 scale and rounds up, so 30 wide becomes 23.
        return (int) Math.ceil(f_96547_.m_92895_(s) * 0.75f);
    }

    /** Integer blocks up to 9999, then one decimal of thousands ("9700", "14.5k"). */
    private static String compact(int blocks) {
        // 9999 stays "9999", 10000 gives "10.0k" and 14500 gives "14.5k"; Locale.ROOT keeps the
        // decimal point a dot.
        return blocks < 10_000 ? String.valueOf(blocks) : String.format(Locale.ROOT, "%.1fk", blocks / 1000.0);
    }

    private List<Component> tooltip(Packets.Entry e) {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.m_237113_(e.name()).m_130940_(ChatFormatting.GOLD));
        lines.add(Stagecoach.text("tooltip.coords", e.pos().m_123341_(), e.pos().m_123342_(), e.pos().m_123343_())
                .m_130940_(ChatFormatting.GRAY));
        lines.add(Stagecoach.text("tooltip.distance", e.distance()).m_130940_(ChatFormatting.GRAY));
        lines.add(Stagecoach.text(e.owned() ? "tooltip.yours" : "tooltip.discovered")
                .m_130940_(ChatFormatting.DARK_GRAY));
        // Each check below tests a different status, so at most one reason line is added, and
        // status 0 adds none.
        if (e.status() == 1) {
            Component price = data.itemFare()
                    ? Stagecoach.text("tooltip.price_items", e.cost(), fareIcon.m_41786_())
                    : Stagecoach.text("tooltip.price_levels", e.cost());
            lines.add(Stagecoach.text("tooltip.cant_afford", price).m_130940_(ChatFormatting.RED));
        }
        if (e.status() == 3) {
            lines.add(Stagecoach.text("tooltip.too_far", data.maxDistance()).m_130940_(ChatFormatting.RED));
        }
        if (e.status() == 2) {
            lines.add(Stagecoach.text("tooltip.other_dimension", e.dimension().toString())
                    .m_130940_(ChatFormatting.RED));
        }
        return lines;
    }
}
