/*
 * Client screen that lists a terminal's rows six at a time. Each row gets a Manage button, left
 * out for status 3, that switches to ShahedRouteScreen, and a ✕ button that sends an unbind action
 * for that row's uuid. Rows come in through the constructor and updateData, and every 40th tick
 * call asks the server for a refresh. scrollOffset is the shared state: the wheel, a track click
 * and thumb dragging all change it. Each change rebuilds the widgets, so m_7856_ makes buttons for
 * the visible slice while m_88315_ draws the matching labels and scrollbar.
 */
package dev.weltedor.skyfront.client.gui;

import dev.weltedor.skyfront.network.NetworkHandler;
import dev.weltedor.skyfront.network.TerminalActionPacket;
import dev.weltedor.skyfront.network.TerminalDataPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * The terminal console: one panel listing every bound Shahed, each with a "Manage" button that
 * opens its route screen and a button that unbinds it. Rows scroll when the list outgrows the
 * panel; a drag-able scrollbar appears once it does.
 */
@OnlyIn(Dist.CLIENT)
public class ShahedTerminalScreen extends Screen
{
    /**
     * Row pitch in pixels; buttons sit at the row top and text 6 px lower, so six rows span 144
     * px.
     */
    private static final int ROW_HEIGHT = 24;
    /**
     * Window size of the list; the scroll range is rows.size() minus this, floored at zero.
     */
    private static final int VISIBLE_ROWS = 6;
    private static final int PANEL_W = 340;

    private final BlockPos terminalPos;
    /**
     * Private copy of the rows, replaced whole by updateData and never edited in place here.
     */
    private List<TerminalDataPacket.Row> rows;
    /**
     * Index of the first visible row, kept within 0..maxScroll().
     */
    private int scrollOffset = 0;
    /**
     * Counts tick calls toward the next refresh request.
     */
    private int refreshTimer = 0;
    /**
     * Set by a left press on the scrollbar track and cleared on left release; while set, drags
     * keep moving the list even after the pointer leaves the track.
     */
    private boolean draggingScroll = false;

    // ── Scrollbar geometry ────────────────────────────────────────────────────
    private static final int SCROLLBAR_W = 5;

    public ShahedTerminalScreen(BlockPos terminalPos, List<TerminalDataPacket.Row> rows)
    {
        super(Component.m_237115_("gui.sfw.terminal.title"));
        this.terminalPos = terminalPos;
        // Copying detaches the screen from the caller's list.
        this.rows = new ArrayList<>(rows);
    }

    /** The terminal this GUI is bound to. */
    public BlockPos getTerminalPos()
    {
        return terminalPos;
    }

    /** Replaces the row set, clamps the scroll position and rebuilds the widgets. */
    public void updateData(List<TerminalDataPacket.Row> rows)
    {
        this.rows = new ArrayList<>(rows);
        // A shorter list can leave the offset past the new end: offset 4 with 10 rows, then 7 rows
        // arrive, the limit becomes 1 and the offset drops to 1.
        if (scrollOffset > Math.max(0, this.rows.size() - VISIBLE_ROWS))
            scrollOffset = Math.max(0, this.rows.size() - VISIBLE_ROWS);
        // Buttons capture row data when they are built, so they must be rebuilt to match the new
        // rows.
        this.m_232761_();
    }

    // ── Geometry ──────────────────────────────────────────────────────────────

    private int panelLeft()
    {
        return this.f_96543_ / 2 - PANEL_W / 2;
    }

    private int listTop()
    {
        // The list starts 62 px above the vertical centre; the panel drawn in m_88315_ reaches 30
        // px above this.
        return this.f_96544_ / 2 - 62;
    }

    private int maxScroll()
    {
        // With 10 rows this is 4, so offsets 0 to 4 show rows 1–6 through 5–10; six or fewer rows
        // give 0.
        return Math.max(0, this.rows.size() - VISIBLE_ROWS);
    }

    private boolean needsScrollbar()
    {
        return maxScroll() > 0;
    }

    private int trackLeft()
    {
        return panelLeft() + PANEL_W - SCROLLBAR_W;
    }

    private int trackHeight()
    {
        // Fixed height, slightly shorter than the 144 px that six rows take.
        return 140;
    }

    private int thumbHeight()
    {
        // Proportional thumb: 10 rows give 140*6/10 = 84 px, while 50 rows would give 16, raised
        // to the 20 px minimum; Math.max(1, …) keeps an empty list from dividing by zero.
        return Math.max(20, trackHeight() * VISIBLE_ROWS / Math.max(1, rows.size()));
    }

    private int thumbY()
    {
        int travel = trackHeight() - thumbHeight();
        // Maps the offset linearly onto the free travel: with 10 rows the travel is 56, so offset
        // 2 of 4 puts the thumb 28 px below listTop.
        return listTop() + (maxScroll() == 0 ? 0 : travel * scrollOffset / maxScroll());
    }

    /** Centres the thumb on the given mouse Y and clamps scrollOffset — drag & track-click behaviour. */
    private void scrollToMouse(double mouseY)
    {
        int travel = trackHeight() - thumbHeight();
        // Guards the division below when the thumb fills the whole track.
        if (travel <= 0) return;
        // Measured from the thumb's centre, the inverse of thumbY: with 10 rows (thumb 84, travel
        // 56, max 4), a mouse at listTop+70 gives rel 28 and target round(28/56*4) = 2.
        double rel = mouseY - listTop() - thumbHeight() / 2.0;
        int target = (int) Math.round(rel / travel * maxScroll());
        // A pointer above or below the track clamps to the first or last offset.
        int clamped = Mth.m_14045_(target, 0, maxScroll());
        // Rebuilds only on a real change, so small drag movements within one step don't recreate
        // the buttons.
        if (clamped != scrollOffset)
        {
            scrollOffset = clamped;
            this.m_232761_();
        }
    }

    // ── Widgets ───────────────────────────────────────────────────────────────

    @Override
    protected void m_7856_()
    {
        int listTop = listTop();
        // Right edge for row buttons, 4 px left of the track; the ✕ button ends exactly here and
        // Manage ends 6 px before it.
        int right = panelLeft() + PANEL_W - SCROLLBAR_W - 4;
        // Fewer than six rows may remain below the offset, and an empty list gives no buttons.
        int shown = Math.min(VISIBLE_ROWS, rows.size() - scrollOffset);
        for (int i = 0; i < shown; i++)
        {
            final TerminalDataPacket.Row row = rows.get(scrollOffset + i);
            int y = listTop + i * ROW_HEIGHT;
            // Status 3 falls to the default label in statusText and gets no Manage button, leaving
            // only unbind.
            if (row.status() != 3)
            {
                // The route screen receives this screen as its parent, the captured row and the
                // full current row list.
                this.m_142416_(new TerminalButton(right - 122, y, 96, 20,
                        Component.m_237115_("gui.sfw.terminal.manage"),
                        btn -> this.f_96541_.m_91152_(new ShahedRouteScreen(this, terminalPos, row, rows))));
            }
            // Unbind only sends an action with the row's uuid; nothing changes in this screen's
            // rows here.
            this.m_142416_(new TerminalButton(right - 20, y, 20, 20,
                    Component.m_237113_("✕"),
                    btn -> NetworkHandler.sendToServer(TerminalActionPacket.unbind(terminalPos, row.uuid()))));
        }
    }

    // ── Scroll + drag input ──

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button)
    {
        // Buttons get the click first, so a track click counts only when no widget took it.
        if (super.m_6375_(mouseX, mouseY, button))
            return true;
        // Left button only, only when there is something to scroll, and with the track's edges
        // included.
        if (button == 0 && needsScrollbar() &&
                mouseX >= trackLeft() && mouseX <= trackLeft() + SCROLLBAR_W &&
                mouseY >= listTop() && mouseY <= listTop() + trackHeight())
        {
            draggingScroll = true;
            scrollToMouse(mouseY);
            return true;
        }
        return false;
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY)
    {
        // While the flag is set, the drag follows mouse Y whatever the X position.
        if (draggingScroll && button == 0)
        {
            scrollToMouse(mouseY);
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button)
    {
        // Releasing the left button ends a scrollbar drag wherever the pointer is.
        if (button == 0)
            draggingScroll = false;
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double scrollY)
    {
        if (needsScrollbar())
        {
            // Exactly one row per wheel event whatever the delta: a positive scrollY lowers the
            // offset toward the first row.
            int next = Mth.m_14045_(scrollOffset - (int) Math.signum(scrollY), 0, maxScroll());
            if (next != scrollOffset)
            {
                scrollOffset = next;
                this.m_232761_();
            }
            // Consumed even at either end, so while the list can scroll the event never reaches
            // super.
            return true;
        }
        return super.m_6050_(mouseX, mouseY, scrollY);
    }

    // ── Live refresh ──────────────────────────────────────────────────────────

    @Override
    public void m_86600_()
    {
        super.m_86600_();
        // On the 40th call the counter resets and a refresh request for this terminal's position
        // is sent.
        if (++refreshTimer >= 40)
        {
            refreshTimer = 0;
            NetworkHandler.sendToServer(TerminalActionPacket.refresh(terminalPos));
        }
    }

    // ── Rendering ─────────────────────────────────────────────────────────────

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick)
    {
        this.m_280273_(graphics);

        int left = panelLeft();
        int listTop = listTop();
        // Vertical layout from listTop: the panel starts 30 above, the CRT runs from 6 above to
        // 146 below (six rows plus 2), and the panel ends 21 below the CRT.
        int top = listTop - 30;
        int screenTop = listTop - 6;
        int screenBottom = listTop + VISIBLE_ROWS * ROW_HEIGHT + 2;
        int bottom = screenBottom + 21;

        // Panel body and the title plate.
        ConsoleStyle.panel(graphics, left - 10, top, left + PANEL_W + 10, bottom);
        ConsoleStyle.plate(graphics, this.f_96547_, this.f_96543_ / 2, top + 6, this.f_96539_);

        // CRT area holding the list.
        ConsoleStyle.crt(graphics, left - 2, screenTop, left + PANEL_W + 2, screenBottom);

        // Empty state: a wrapped, centred message on the CRT.
        if (rows.isEmpty())
        {
            List<FormattedCharSequence> lines = this.f_96547_.m_92923_(
                    Component.m_237115_("gui.sfw.terminal.empty"), PANEL_W - 24);
            // Centres the wrapped block at 11 px per line; three lines start 16 px above the CRT
            // midpoint (3*11/2 = 16 by integer division).
            int y = (screenTop + screenBottom) / 2 - lines.size() * 11 / 2;
            for (FormattedCharSequence line : lines)
            {
                graphics.m_280364_(this.f_96547_, line, this.f_96543_ / 2, y, 0xFF40A048);
                y += 11;
            }
        }

        // ── Visible rows ──
        int shown = Math.min(VISIBLE_ROWS, rows.size() - scrollOffset);
        for (int i = 0; i < shown; i++)
        {
            TerminalDataPacket.Row row = rows.get(scrollOffset + i);
            // Text sits 6 px into the row, level with the middle of the 20 px buttons.
            int y = listTop + i * ROW_HEIGHT + 6;

            graphics.m_280488_(this.f_96547_,
                    Component.m_237110_("gui.sfw.terminal.entry", row.number()).getString(),
                    left + 4, y, 0xFFE0E0E0);

            graphics.m_280488_(this.f_96547_, statusText(row).getString(), left + 78, y, statusColor(row.status()));

            // Divider 17 px below the text, drawn only between rows and never after the last
            // visible one.
            if (i < shown - 1)
                graphics.m_280509_(left + 2, y + 17, left + PANEL_W - SCROLLBAR_W - 4, y + 18, 0xFF16421C);
        }

        ConsoleStyle.lamps(graphics, left - 2, bottom - 13, 0xFF3CDC46, 0xFF3CDC46, 0xFFF0AA28);
        graphics.m_280430_(this.f_96547_, Component.m_237115_("gui.sfw.terminal.lamps"), left + 22, bottom - 15, 0xFFBEC4A0);
        Component post = Component.m_237113_("ПУ-136");
        ConsoleStyle.plate(graphics, this.f_96547_, left + PANEL_W - this.f_96547_.m_92852_(post) / 2 - 4, bottom - 16, post);

        // ── Scrollbar ──
        renderScrollbar(graphics, mouseX, mouseY);

        // super goes last so buttons paint over the panel and list text.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    private void renderScrollbar(GuiGraphics graphics, int mouseX, int mouseY)
    {
        // No track at all when every row fits.
        if (!needsScrollbar()) return;

        int x0 = trackLeft(), x1 = x0 + SCROLLBAR_W;
        int top = listTop(), bottom = top + trackHeight();

        graphics.m_280509_(x0, top, x1, bottom, 0xFF050F07);
        graphics.m_280509_(x0, top, x1, top + 1, 0xFF16421C);
        graphics.m_280509_(x0, bottom - 1, x1, bottom, 0xFF16421C);

        int thumbTop = thumbY(), thumbBottom = thumbTop + thumbHeight();
        // The thumb stays highlighted during a drag even when the pointer is off it.
        boolean hovered = draggingScroll || (mouseX >= x0 && mouseX <= x1 && mouseY >= thumbTop && mouseY <= thumbBottom);
        graphics.m_280509_(x0, thumbTop, x1, thumbBottom, hovered ? 0xFF40A048 : 0xFF16421C);
        graphics.m_280509_(x0, thumbTop, x0 + 1, thumbBottom, 0xFF78E682);
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    static void drawPanel(GuiGraphics graphics, int x0, int y0, int x1, int y1)
    {
        // Shared entry point so the waypoint editor draws the same panel.
        ConsoleStyle.panel(graphics, x0, y0, x1, y1);
    }

    static Component statusText(TerminalDataPacket.Row row)
    {
        // Codes 0, 1 and 2 pick the ready, flight and down keys; any other code, including 3, gets
        // no_signal.
        return switch (row.status())
        {
            case 0 -> Component.m_237115_("gui.sfw.terminal.status.ready");
            case 1 -> Component.m_237115_("gui.sfw.terminal.status.flight");
            case 2 -> Component.m_237115_("gui.sfw.terminal.status.down");
            default -> Component.m_237115_("gui.sfw.terminal.status.no_signal");
        };
    }

    /**
     * Follows the same cases as statusText, with grey for any other code.
     */
    static int statusColor(int status)
    {
        return switch (status)
        {
            case 0 -> 0xFF55FF55;
            case 1 -> 0xFF55FFFF;
            case 2 -> 0xFFFF5555;
            default -> 0xFF8A8A8A;
        };
    }

    @Override
    public boolean m_7043_()
    {
        return false;
    }
}
