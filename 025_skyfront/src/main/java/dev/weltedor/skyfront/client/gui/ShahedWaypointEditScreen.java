/*
 * Modal editor for one waypoint of a ShahedRouteScreen. m_7856_ fills three filtered text boxes
 * from parent.waypoint(editIndex), or with defaults for a new entry. confirm() parses them, asks
 * the parent whether the position is allowed, then writes, moves or inserts through the parent and
 * switches back to it. farDive is copied from the parent at construction and written back on
 * confirm only when editing the last waypoint, while cancel and close return without touching the
 * parent.
 */
package dev.weltedor.skyfront.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Add/edit one waypoint. Two coordinate inputs, a number field that doubles as "where in the
 * list" — rewriting it re-orders the waypoint — and, on the final waypoint only, the dive-profile
 * toggle (applied on confirm).
 */
@OnlyIn(Dist.CLIENT)
public class ShahedWaypointEditScreen extends Screen
{
    private static final int PANEL_W = 200;

    private final ShahedRouteScreen parent;
    /** Index of the waypoint being edited, or negative when adding a new one. */
    private final int editIndex;

    /**
     * Local copy of the parent's dive setting; toggling it changes nothing until confirm.
     */
    private boolean farDive;
    private EditBox xInput;
    private EditBox zInput;
    private EditBox numberInput;

    /**
     * Once set, the forbidden-position message stays until the screen is left, since a valid
     * confirm switches away.
     */
    private boolean rejected;

    public ShahedWaypointEditScreen(ShahedRouteScreen parent, int editIndex)
    {
        super(Component.m_237115_(editIndex >= 0 ? "gui.sfw.waypoint.edit" : "gui.sfw.waypoint.add"));
        this.parent = parent;
        this.editIndex = editIndex;
        this.farDive = parent.isFarDive();
    }

    private boolean editingFinal()
    {
        // Only an existing waypoint can be final, so adding never shows the dive toggle, even when
        // inserting at the end.
        return editIndex >= 0 && editIndex == parent.waypointCount() - 1;
    }

    private int panelLeft()
    {
        return this.f_96543_ / 2 - PANEL_W / 2;
    }

    private int panelTop()
    {
        return this.f_96544_ / 2 - 64;
    }

    @Override
    protected void m_7856_()
    {
        int left = panelLeft(), top = panelTop();
        int[] existing = editIndex >= 0 ? parent.waypoint(editIndex) : null;
        // Adding defaults the number to one past the end, so an untouched number field appends.
        int defaultNumber = editIndex >= 0 ? editIndex + 1 : parent.waypointCount() + 1;

        xInput = makeInput(left + 70, top + 24, existing != null ? String.valueOf(existing[0]) : "0", true);
        zInput = makeInput(left + 70, top + 44, existing != null ? String.valueOf(existing[1]) : "0", true);
        // The number box is unsigned, while X and Z accept a leading minus.
        numberInput = makeInput(left + 70, top + 64, String.valueOf(defaultNumber), false);
        this.m_142416_(xInput);
        this.m_142416_(zInput);
        this.m_142416_(numberInput);

        int y = top + 84;
        // The extra toggle row pushes OK/Cancel down 20 px, matching the taller panel in m_88315_.
        if (editingFinal())
        {
            this.m_142416_(new TerminalButton(left + 8, y, PANEL_W - 16, 16, diveLabel(), btn -> {
                farDive = !farDive;
                // Relabels in place; the value is read from farDive only on confirm.
                btn.m_93666_(diveLabel());
            }));
            y += 20;
        }
        this.m_142416_(new TerminalButton(left + 8, y, (PANEL_W - 20) / 2, 18,
                Component.m_237115_("gui.sfw.waypoint.ok"), btn -> confirm()));
        this.m_142416_(new TerminalButton(left + 8 + (PANEL_W - 20) / 2 + 4, y, (PANEL_W - 20) / 2, 18,
                Component.m_237115_("gui.sfw.waypoint.cancel"), btn -> m_7379_()));
    }

    private Component diveLabel()
    {
        return Component.m_237110_("gui.sfw.control.dive",
                Component.m_237115_(farDive ? "gui.sfw.control.dive.far" : "gui.sfw.control.dive.near"));
    }

    private EditBox makeInput(int x, int y, String value, boolean signed)
    {
        EditBox box = new EditBox(this.f_96547_, x + 3, y + 3, 118, 12, Component.m_237119_());
        box.m_94182_(false);
        box.m_94199_(8);
        box.m_94202_(0xFFB8FFCB);
        box.m_94144_(value);
        // Accepts empty text, digits and, for signed boxes, one leading minus; a lone "-" passes
        // here but parseOr later turns it into the fallback.
        box.m_94153_(s -> s.isEmpty() || (signed ? s.matches("-?\\d*") : s.matches("\\d*")));
        return box;
    }

    private void confirm()
    {
        // Empty or "-" fields become 0.
        int x = parseOr(xInput.m_94155_(), 0);
        int z = parseOr(zInput.m_94155_(), 0);
        int count = parent.waypointCount();

        // Checked before any change, so a forbidden spot leaves the route untouched and the editor
        // open.
        if (!parent.isAllowedPosition(x, z))
        {
            rejected = true;
            return;
        }

        if (editIndex >= 0)
        {
            // The number is 1-based and clamped to the existing count: with 5 waypoints, typing 9
            // moves the edited one to index 4, and a blank field keeps its place.
            int number = Mth.m_14045_(parseOr(numberInput.m_94155_(), editIndex + 1), 1, count);
            // Coordinates are written at the old index before the move, so the new values travel
            // with the entry.
            parent.setWaypoint(editIndex, x, z);
            if (number - 1 != editIndex)
                parent.moveWaypoint(editIndex, number - 1);
            // Still tested against the original editIndex, so the toggle applies when the waypoint
            // was last at opening time.
            if (editingFinal())
                parent.setFarDive(farDive);
        }
        else
        {
            // Insertion allows one slot past the end: with 5 waypoints, 6 or blank appends, 1
            // prepends and 0 clamps to 1.
            int number = Mth.m_14045_(parseOr(numberInput.m_94155_(), count + 1), 1, count + 1);
            parent.addWaypoint(x, z, number - 1);
        }
        // Returns to the parent only after every change is applied.
        this.f_96541_.m_91152_(parent);
    }

    @Override
    public void m_86600_()
    {
        super.m_86600_();
        xInput.m_94120_();
        zInput.m_94120_();
        numberInput.m_94120_();
    }

    private static int parseOr(String s, int fallback)
    {
        try
        {
            return Integer.parseInt(s.trim());
        }
        catch (NumberFormatException e)
        {
            return fallback;
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick)
    {
        this.m_280273_(graphics);

        int left = panelLeft(), top = panelTop();
        // 20 px taller when the dive toggle row is present.
        int bottom = top + (editingFinal() ? 126 : 106);
        ShahedTerminalScreen.drawPanel(graphics, left, top, left + PANEL_W, bottom);
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, top + 6, 0xFF43FF6B);
        graphics.m_280509_(left + 8, top + 18, left + PANEL_W - 8, top + 19, 0xFF1E7A34);

        graphics.m_280430_(this.f_96547_, Component.m_237115_("gui.sfw.control.x"), left + 10, top + 27, 0xFF43FF6B);
        graphics.m_280430_(this.f_96547_, Component.m_237115_("gui.sfw.control.z"), left + 10, top + 47, 0xFF43FF6B);
        graphics.m_280430_(this.f_96547_, Component.m_237115_("gui.sfw.waypoint.number"), left + 10, top + 67, 0xFF43FF6B);
        drawInputFrame(graphics, left + 70, top + 24, left + PANEL_W - 10, top + 40);
        drawInputFrame(graphics, left + 70, top + 44, left + PANEL_W - 10, top + 60);
        drawInputFrame(graphics, left + 70, top + 64, left + PANEL_W - 10, top + 80);

        if (rejected)
            graphics.m_280653_(this.f_96547_, Component.m_237115_("gui.sfw.waypoint.forbidden"),
                    this.f_96543_ / 2, top + 84 + (editingFinal() ? 20 : 0) - 12, 0xFFFF5555);

        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    private static void drawInputFrame(GuiGraphics graphics, int x0, int y0, int x1, int y1)
    {
        graphics.m_280509_(x0, y0, x1, y1, 0xFF03140A);
        graphics.m_280509_(x0, y0, x1, y0 + 1, 0xFF1E7A34);
        graphics.m_280509_(x0, y1 - 1, x1, y1, 0xFF1E7A34);
        graphics.m_280509_(x0, y0, x0 + 1, y1, 0xFF1E7A34);
        graphics.m_280509_(x1 - 1, y0, x1, y1, 0xFF1E7A34);
    }

    @Override
    public void m_7379_()
    {
        // Cancel calls this as well; both return to the parent without applying anything.
        this.f_96541_.m_91152_(parent);
    }

    @Override
    public boolean m_7043_()
    {
        return false;
    }
}
