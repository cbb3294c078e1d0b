/*
 * Draws and drives the client-side control panel of a weapons core: a left column of toggle rows,
 * manual-target coordinate boxes, an energy bar and a turret count, and a right column listing
 * cached nearby ships and entities with per-row targeting, whitelist and attack buttons. Every
 * control reads its displayed state from fields cached on the WeaponsCoreMenu held in f_97732_,
 * and reports a change by packing only the changed keys into a CompoundTag that sendUpdate sends
 * to the server with the core position. Most setters write the cache first so the highlight
 * changes at once; the power toggle instead waits for isEnabled to change. The list rows are not
 * widgets: the render pass draws them and m_6375_ and m_6050_ hit-test the same coordinates, so
 * both must keep matching geometry.
 */
package com.eltavia.gui;

import com.eltavia.blockentity.WeaponsCoreBlockEntity;
import com.eltavia.network.EltaViaNetwork;
import com.eltavia.network.WeaponsCoreEntityWhitelistPacket;
import com.eltavia.network.WeaponsCoreUpdatePacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Weapons Core GUI — right column shows scrollable lists of nearby ships and entities.
 * Each ship row has per-subsystem [AUTO][ENGINE][WEAPON][HULL] buttons for one-click targeting.
 */
@OnlyIn(Dist.CLIENT)
public class WeaponsCoreScreen extends AbstractContainerScreen<WeaponsCoreMenu> {

    /**
     * Panel size in pixels; the background, borders and header are drawn from these, and the
     * constructor hands them to the inherited size fields.
     */
    private static final int GUI_W = 520;
    private static final int GUI_H = 360;
    /**
     * Left panel width; every control row splits LP_W minus 8 px left margin and 4 px right
     * padding among its label and buttons.
     */
    private static final int LP_W  = 256;

    // GUI structure X coordinates
    private static final int RP_X    = 268;  // Right panel left X
    /**
     * Rows span RP_CONTENT pixels from RP_X; the scroll arrows sit just past it at RP_X + 230 =
     * 498, which is why the headers are drawn 14 px wider.
     */
    private static final int RP_CONTENT = 230; // entity row width

    // Colors
    private static final int C_BG      = 0xFF1A1A2E;
    /**
     * Several of these colours are also hard-coded as literals in the row and button drawing
     * below, so changing a constant here does not recolour those spots.
     */
    private static final int C_BORDER  = 0xFF4466AA;
    private static final int C_HEADER  = 0xFF16213E;
    private static final int C_DIVIDER = 0xFF333355;
    private static final int C_LABEL   = 0xFFCCCCCC;
    private static final int C_VALUE   = 0xFFFFFFFF;
    private static final int C_EU      = 0xFF88CCFF;
    private static final int C_ON      = 0xFF00FF88;
    private static final int C_OFF     = 0xFFFF4444;
    private static final int C_BAR_BG  = 0xFF0A0A18;
    private static final int C_BAR_FG  = 0xFF00AAFF;
    /**
     * Background for the ship row whose UUID equals selectedShipUUID.
     */
    private static final int C_SEL     = 0xFF224488;
    /**
     * Odd and even stripes are picked from the entry's absolute list index, so a row keeps its
     * stripe colour while the list scrolls.
     */
    private static final int C_ROW_ODD = 0xFF1E1E32;
    private static final int C_ROW_EVN = 0xFF16162A;

    // Faction display names for tag mapping
    private static final Map<String, String> FACTION_TAGS = Map.of(
        "scav",      "Scavenger",
        "luna",      "Lunarian",
        "auto",      "Automata",
        "imax",      "iMAX",
        "pirate",    "Pirate",
        "republic",  "Republic",
        "collective","Collective"
    );

    // Scroll offsets
    private int shipScrollOffset = 0;
    /**
     * Index of the first visible entity row; it is clamped back into range on every render, so a
     * shrinking list cannot leave it past the end.
     */
    private int entityScrollOffset = 0;
    /**
     * Six ship rows of 12 px occupy y+30 to y+102; the entity header position is derived from this
     * product in the render, click and scroll code, so all three move together.
     */
    private static final int SHIP_ROWS_VISIBLE = 6;
    private static final int ROW_H = 12;
    /**
     * Nineteen entity rows starting at y+121 end at y+349, inside the 360 px panel.
     */
    private static final int ENTITY_ROWS_VISIBLE = 19;

    // Subsystem button labels in the right panel
    private static final String[] SUBSYSTEMS = {"AUTO", "ENGINE", "WEAPON", "HULL"};

    // Buttons
    private Button btnPower;
    /**
     * These toggle groups behave like radio buttons: each button's lit state compares its own
     * value with one cached menu string, so exactly one lights only if the cache holds one of the
     * listed values.
     */
    private Button btnFmAuto, btnFmManual, btnFmHold;
    private Button btnFpAlways, btnFpDefensive, btnFpManual, btnFpAggressive;
    private Button btnTtShip, btnTtEntity;
    private Button btnCaCore, btnCaCc;
    /**
     * A plain button, unlike the toggles, whose label is rewritten by updateFactionButtonLabel.
     */
    private Button btnFactionCycle;
    /**
     * Label flips between STOP and MANUAL FIRE according to cachedManualFiring, both in
     * toggleManualFire and on every frame.
     */
    private Button btnManualFire;
    // Manual target
    private EditBox editX, editY, editZ;

    // Faction cycle state
    private List<String> knownFactions = new ArrayList<>();
    /**
     * Index 0 means no filter ("ANY"); index k selects knownFactions[k-1], so valid values run
     * from 0 to knownFactions.size().
     */
    private int factionIndex = 0;

    // Selected ship UUID for display highlighting
    private String selectedShipUUID = "";

    /**
     * The menu, inventory and title go straight to the superclass; only the panel size is set
     * here.
     */
    public WeaponsCoreScreen(WeaponsCoreMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // Stores the 520 by 360 size in the inherited fields; the drawing and hit-testing code
        // uses GUI_W, GUI_H and fixed offsets directly.
        this.f_97726_ = GUI_W;
        this.f_97727_ = GUI_H;
    }

    /**
     * Builds every widget at offsets from f_97735_ and f_97736_, so the method must run again
     * whenever those change; the label calls at the end need btnPower, btnFactionCycle and
     * btnManualFire to exist already.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();
        int x = f_97735_, y = f_97736_;

        // ============================================================
        // LEFT PANEL — controls
        // ============================================================

        // Row 2: Power toggle (y+18)
        btnPower = makeToggleButton(
            ((WeaponsCoreMenu)f_97732_).isEnabled() ? "ONLINE" : "OFFLINE",
            b -> togglePower(), x+8, y+18, 60, 14,
            () -> ((WeaponsCoreMenu)f_97732_).isEnabled());
        m_142416_(btnPower);

        // Row 3: Fire mode (y+40) — buttons start after the label text
        final int fmY = y + 40;
        // Button columns start after the measured label text plus 4 px, so the buttons shift with
        // the font's width for that label.
        final int fmLW = f_96547_.m_92895_("Fire Mode:") + 4;
        final int fmAvail = LP_W - 8 - fmLW - 4; // 4px right padding
        // Three buttons share the space minus two 2 px gaps; if fmLW were 54, fmAvail = 256-8-54-4
        // = 190 and fmW = 62, and the third button ends at 8+54+2*64+62 = 252, exactly LP_W - 4.
        final int fmW = (fmAvail - 4) / 3;
        btnFmAuto   = makeToggleButton("AUTO",   b -> setFireMode("auto_attack"), x+8+fmLW,          fmY, fmW, 12, () -> "auto_attack".equals(((WeaponsCoreMenu)f_97732_).cachedFireMode));
        btnFmManual = makeToggleButton("MANUAL", b -> setFireMode("manual"),      x+8+fmLW+(fmW+2),   fmY, fmW, 12, () -> "manual".equals(((WeaponsCoreMenu)f_97732_).cachedFireMode));
        btnFmHold   = makeToggleButton("HOLD",   b -> setFireMode("hold_fire"),   x+8+fmLW+2*(fmW+2), fmY, fmW, 12, () -> "hold_fire".equals(((WeaponsCoreMenu)f_97732_).cachedFireMode));
        m_142416_(btnFmAuto);
        m_142416_(btnFmManual);
        m_142416_(btnFmHold);

        // Row 4: Fire policy (y+62)
        final int fpY = y + 62;
        final int fpLW = f_96547_.m_92895_("Fire Policy:") + 4;
        final int fpAvail = LP_W - 8 - fpLW - 4;
        // Four buttons with three 2 px gaps, hence the 6 subtracted before dividing; integer
        // division may leave a few spare pixels at the right.
        final int fpW = (fpAvail - 6) / 4;
        btnFpAlways     = makeToggleButton("ALWAYS",  b -> setFirePolicy("always"),      x+8+fpLW,          fpY, fpW, 12, () -> "always".equals(((WeaponsCoreMenu)f_97732_).cachedFirePolicy));
        btnFpDefensive  = makeToggleButton("DEF",     b -> setFirePolicy("defensive"),   x+8+fpLW+(fpW+2),  fpY, fpW, 12, () -> "defensive".equals(((WeaponsCoreMenu)f_97732_).cachedFirePolicy));
        btnFpManual     = makeToggleButton("MAN",     b -> setFirePolicy("manual"),      x+8+fpLW+2*(fpW+2),fpY, fpW, 12, () -> "manual".equals(((WeaponsCoreMenu)f_97732_).cachedFirePolicy));
        btnFpAggressive = makeToggleButton("AGG",     b -> setFirePolicy("aggressive"),  x+8+fpLW+3*(fpW+2),fpY, fpW, 12, () -> "aggressive".equals(((WeaponsCoreMenu)f_97732_).cachedFirePolicy));
        m_142416_(btnFpAlways);
        m_142416_(btnFpDefensive);
        m_142416_(btnFpManual);
        m_142416_(btnFpAggressive);

        // Row 5: Target type (y+84)
        final int ttY = y + 84;
        final int ttLW = f_96547_.m_92895_("Target Type:") + 4;
        final int ttAvail = LP_W - 8 - ttLW - 4;
        // Two buttons with one 2 px gap; the same split is used for the control authority row.
        final int ttW = (ttAvail - 2) / 2;
        btnTtShip   = makeToggleButton("SHIP",   b -> setTargetType("ship"),   x+8+ttLW,         ttY, ttW, 12, () -> "ship".equals(((WeaponsCoreMenu)f_97732_).cachedTargetType));
        btnTtEntity = makeToggleButton("ENTITY", b -> setTargetType("entity"), x+8+ttLW+ttW+2, ttY, ttW, 12, () -> "entity".equals(((WeaponsCoreMenu)f_97732_).cachedTargetType));
        m_142416_(btnTtShip);
        m_142416_(btnTtEntity);

        // Row 6: Control authority (y+106)
        final int caY = y + 106;
        final int caLW = f_96547_.m_92895_("Ctrl Auth:") + 4;
        final int caAvail = LP_W - 8 - caLW - 4;
        final int caW = (caAvail - 2) / 2;
        btnCaCore = makeToggleButton("CORE", b -> setControlAuthority("core"), x+8+caLW,         caY, caW, 12, () -> "core".equals(((WeaponsCoreMenu)f_97732_).cachedControlAuthority));
        btnCaCc   = makeToggleButton("CC",   b -> setControlAuthority("cc"),   x+8+caLW+caW+2, caY, caW, 12, () -> "cc".equals(((WeaponsCoreMenu)f_97732_).cachedControlAuthority));
        m_142416_(btnCaCore);
        m_142416_(btnCaCc);

        // Row 7: Ship faction filter (y+128)
        final int fcY = y + 128;
        final int fcLW = f_96547_.m_92895_("Faction:") + 4;
        // The initial "ANY" text is replaced by refreshButtonLabels at the end of this method and
        // on every frame.
        btnFactionCycle = Button.m_253074_(Component.m_237113_("ANY"), b -> cycleFaction())
            .m_252987_(x+8+fcLW, fcY, LP_W - 8 - fcLW - 4, 12).m_253136_();
        m_142416_(btnFactionCycle);

        // Manual target X/Y/Z
        int ebY = y + 154;
        editX = new EditBox(f_96547_, x + 28, ebY,    56, 12, Component.m_237113_("X"));
        editY = new EditBox(f_96547_, x + 28, ebY+16, 56, 12, Component.m_237113_("Y"));
        editZ = new EditBox(f_96547_, x + 28, ebY+32, 56, 12, Component.m_237113_("Z"));
        // Each box accepts at most 12 characters.
        editX.m_94199_(12); editY.m_94199_(12); editZ.m_94199_(12);
        // The filter admits an optional leading minus, digits and one optional dot, so partial
        // input such as "", "-" or "." is accepted here but fails Double.parseDouble later.
        editX.m_94153_(s -> s.matches("-?\\d*\\.?\\d*"));
        editY.m_94153_(s -> s.matches("-?\\d*\\.?\\d*"));
        editZ.m_94153_(s -> s.matches("-?\\d*\\.?\\d*"));
        // Pre-fills the boxes only when the core already has a manual target; the cast to int
        // truncates toward zero, so a cached -12.7 shows as "-12".
        if (((WeaponsCoreMenu)f_97732_).cachedHasManualTarget) {
            editX.m_94144_(String.valueOf((int)((WeaponsCoreMenu)f_97732_).cachedManualX));
            editY.m_94144_(String.valueOf((int)((WeaponsCoreMenu)f_97732_).cachedManualY));
            editZ.m_94144_(String.valueOf((int)((WeaponsCoreMenu)f_97732_).cachedManualZ));
        }
        m_142416_(editX);
        m_142416_(editY);
        m_142416_(editZ);

        // Manual Fire button
        int mfY = y + 206;
        btnManualFire = makeToggleButton(
            ((WeaponsCoreMenu)f_97732_).cachedManualFiring ? "STOP" : "MANUAL FIRE",
            b -> toggleManualFire(), x+8, mfY, 80, 14,
            () -> ((WeaponsCoreMenu)f_97732_).cachedManualFiring);
        m_142416_(btnManualFire);

        // Scroll buttons for ship list
        Button btnShipUp = Button.m_253074_(Component.m_237113_("\u25B2"), b -> {
            if (shipScrollOffset > 0) shipScrollOffset--;
        }).m_252987_(x + RP_X + RP_CONTENT, y + 30, 12, 10).m_253136_();
        Button btnShipDown = Button.m_253074_(Component.m_237113_("\u25BC"), b -> {
            if (shipScrollOffset < maxShipScroll()) shipScrollOffset++;
        }).m_252987_(x + RP_X + RP_CONTENT, y + 30 + ROW_H, 12, 10).m_253136_();
        m_142416_(btnShipUp);
        m_142416_(btnShipDown);

        // Scroll buttons for entity list
        final int ENT_PANEL_TOP = y + 30 + ROW_H * SHIP_ROWS_VISIBLE + 28;
        Button btnEntUp = Button.m_253074_(Component.m_237113_("\u25B2"), b -> {
            if (entityScrollOffset > 0) entityScrollOffset--;
        }).m_252987_(x + RP_X + RP_CONTENT, ENT_PANEL_TOP, 12, 10).m_253136_();
        Button btnEntDown = Button.m_253074_(Component.m_237113_("\u25BC"), b -> {
            if (entityScrollOffset < maxEntityScroll()) entityScrollOffset++;
        }).m_252987_(x + RP_X + RP_CONTENT, ENT_PANEL_TOP + 12, 12, 10).m_253136_();
        m_142416_(btnEntUp);
        m_142416_(btnEntDown);

        // Fills knownFactions from the cached ships so the faction label can resolve factionIndex
        // before the first frame.
        rebuildFactionList();
        refreshButtonLabels();
    }

    /**
     * Returns a button that ignores the vanilla look and paints itself each frame from the
     * isActive supplier, so its colour always follows the menu cache without any explicit refresh.
     */
    private Button makeToggleButton(String text, Button.OnPress action, int x, int y, int w, int h,
                                    BooleanSupplier isActive) {
        return new Button(Button.m_253074_(Component.m_237113_(text), action)
                .m_252794_(x, y).m_253046_(w, h)) {
            @Override
            public void m_87963_(GuiGraphics gfx, int mx, int my, float pt) {
                // Queried on every draw; green frame and fill when true, red when false.
                boolean on = isActive.getAsBoolean();
                // Outer rectangle is the darker shade; the second fill inset by 1 px leaves it as
                // a one-pixel border.
                gfx.m_280509_(m_252754_(), m_252907_(), m_252754_()+f_93618_, m_252907_()+f_93619_, on ? 0xFF007733 : 0xFF770011);
                gfx.m_280509_(m_252754_()+1, m_252907_()+1, m_252754_()+f_93618_-1, m_252907_()+f_93619_-1, on ? 0xFF00AA44 : 0xFFAA1122);
                // Centres the message horizontally using its rendered width.
                int tx = m_252754_() + (f_93618_ - Minecraft.m_91087_().f_91062_.m_92852_(m_6035_())) / 2;
                // Vertical placement: for a 12 px button (12-7)/2 = 2, so text starts 2 px below
                // the top; for 14 px it is 3.
                int ty = m_252907_() + (f_93619_ - 7) / 2;
                gfx.m_280614_(Minecraft.m_91087_().f_91062_, m_6035_(), tx, ty, 0xFFFFFFFF, false);
            }
        };
    }

    // ================================================================
    // Rendering
    // ================================================================

    @Override
    protected void m_7286_(GuiGraphics gfx, float pt, int mx, int my) {
        // Background pass: everything here uses absolute screen coordinates built from f_97735_
        // and f_97736_.
        int x = f_97735_, y = f_97736_;

        // Outer background
        gfx.m_280509_(x, y, x+GUI_W, y+GUI_H, C_BG);
        gfx.m_280509_(x, y, x+GUI_W, y+1, C_BORDER);
        gfx.m_280509_(x, y+GUI_H-1, x+GUI_W, y+GUI_H, C_BORDER);
        gfx.m_280509_(x, y, x+1, y+GUI_H, C_BORDER);
        gfx.m_280509_(x+GUI_W-1, y, x+GUI_W, y+GUI_H, C_BORDER);

        // Header bar
        gfx.m_280509_(x+1, y+1, x+GUI_W-1, y+14, C_HEADER);
        gfx.m_280509_(x+1, y+14, x+GUI_W-1, y+15, C_BORDER);

        // Center divider
        gfx.m_280509_(x+LP_W+6, y+15, x+LP_W+7, y+GUI_H-1, C_DIVIDER);

        // Horizontal dividers in left panel
        gfx.m_280509_(x+1, y+35,  x+LP_W+4, y+36,  C_DIVIDER); // after power
        gfx.m_280509_(x+1, y+57,  x+LP_W+4, y+58,  C_DIVIDER); // after fire mode
        gfx.m_280509_(x+1, y+79,  x+LP_W+4, y+80,  C_DIVIDER); // after fire policy
        gfx.m_280509_(x+1, y+101, x+LP_W+4, y+102, C_DIVIDER); // after target type
        gfx.m_280509_(x+1, y+123, x+LP_W+4, y+124, C_DIVIDER); // after ctrl auth
        gfx.m_280509_(x+1, y+145, x+LP_W+4, y+146, C_DIVIDER); // after faction
        gfx.m_280509_(x+1, y+202, x+LP_W+4, y+203, C_DIVIDER); // after manual target (before fire btn)

        // Label "X:", "Y:", "Z:" next to edit boxes
        gfx.m_280056_(f_96547_, "X:", x+16, y+156, C_LABEL, false);
        gfx.m_280056_(f_96547_, "Y:", x+16, y+172, C_LABEL, false);
        gfx.m_280056_(f_96547_, "Z:", x+16, y+188, C_LABEL, false);

        // Energy bar (bottom of left panel)
        long eu = ((WeaponsCoreMenu)f_97732_).getEnergyBuffer();
        // Fixed capacity of 20 * 128 * 1024 = 2,621,440 EU used only for this bar and its text.
        long cap = 20L * 128 * 1024;
        int barW = LP_W - 16, barX = x + 8, barY = y+230;
        gfx.m_280056_(f_96547_, "Energy:", barX, barY-10, C_LABEL, false);
        gfx.m_280509_(barX-1, barY-1, barX+barW+1, barY+7, C_BORDER);
        gfx.m_280509_(barX, barY, barX+barW, barY+6, C_BAR_BG);
        // Skipping zero or negative values avoids drawing a fill; eu above cap is clamped so the
        // bar is full rather than overflowing.
        if (cap > 0 && eu > 0) {
            // Long arithmetic before the cast: with barW 240 and eu 1,310,720, 240*1310720/2621440
            // = 120 px, half the bar.
            int fill = (int)(barW * Math.min(eu, cap) / cap);
            gfx.m_280509_(barX, barY, barX+fill, barY+6, C_BAR_FG);
        }
        // Grouped thousands follow the default locale, e.g. "1,310,720 / 2,621,440 EU".
        String euStr = String.format("%,d / %,d EU", eu, cap);
        gfx.m_280056_(f_96547_, euStr, barX, barY+10, C_EU, false);

        // Linked turrets count
        gfx.m_280056_(f_96547_, "Turrets: " + ((WeaponsCoreMenu)f_97732_).getLinkedCount(), x+8, y+GUI_H-18, C_LABEL, false);

        // --- Right panel ---
        int rpX = x + RP_X;
        // 230 px of rows plus the 12 px arrow column and a 2 px margin.
        int rpTotal = RP_CONTENT + 14; // content + scroll buttons column

        // Ship panel header
        gfx.m_280509_(rpX, y+15, rpX+rpTotal, y+29, C_HEADER);
        gfx.m_280056_(f_96547_, "Nearby Ships", rpX+2, y+18, C_LABEL, false);
        gfx.m_280509_(rpX, y+29, rpX+rpTotal, y+30, C_BORDER);

        // Ship rows
        int rowStartY = y+30;
        renderShipRows(gfx, rpX, rowStartY, mx, my);

        // Entity panel header
        int entHeaderY = y+30 + ROW_H*SHIP_ROWS_VISIBLE + 4;
        gfx.m_280509_(rpX, entHeaderY, rpX+rpTotal, entHeaderY+14, C_HEADER);
        gfx.m_280056_(f_96547_, "Nearby Entities", rpX+2, entHeaderY+3, C_LABEL, false);
        gfx.m_280509_(rpX, entHeaderY+14, rpX+rpTotal, entHeaderY+15, C_BORDER);

        // Entity rows start below the 14 px header and its 1 px border, at y+121.
        int entRowStartY = entHeaderY+15;
        renderEntityRows(gfx, rpX, entRowStartY, mx, my);
    }

    /**
     * Draws the visible slice of the cached ship list, one 12 px row each, with a name/distance
     * label and four subsystem buttons whose colour shows whether that ship and subsystem are the
     * current target.
     */
    private void renderShipRows(GuiGraphics gfx, int rpX, int rowStartY, int mx, int my) {
        List<WeaponsCoreBlockEntity.GuiShipEntry> ships = ((WeaponsCoreMenu)f_97732_).cachedShips;
        // Clamping here repairs the offset after the list shrinks; with 10 ships the max is 4 and
        // rows 4..9 are shown.
        shipScrollOffset = clamp(shipScrollOffset, 0, maxShipScroll());
        int end = Math.min(shipScrollOffset + SHIP_ROWS_VISIBLE, ships.size());

        for (int i = shipScrollOffset; i < end; i++) {
            WeaponsCoreBlockEntity.GuiShipEntry s = ships.get(i);
            // Screen row is relative to the scroll offset, so the first visible entry is always
            // drawn at rowStartY.
            int ry = rowStartY + (i - shipScrollOffset) * ROW_H;

            // Row background, highlighted when selected
            int rowBg = (i % 2 == 0) ? C_ROW_EVN : C_ROW_ODD;
            // A ship without a UUID gets "", which never highlights and never matches a cached
            // target in practice because of the isEmpty check.
            String sUUID = s.shipUUID() != null ? s.shipUUID().toString() : "";
            if (sUUID.equals(selectedShipUUID) && !sUUID.isEmpty()) {
                rowBg = C_SEL;
            }
            gfx.m_280509_(rpX, ry, rpX+RP_CONTENT, ry+ROW_H, rowBg);

            // Ship name + distance (left portion, ~70px)
            String label = truncate(s.shipName(), 10) + " " + String.format("%.0fm", s.distanceBlocks());
            gfx.m_280056_(f_96547_, label, rpX+2, ry+2, C_VALUE, false);

            // Subsystem buttons, 40px apart, starting at rpX+72
            int bx = rpX + 72;
            for (String sub : SUBSYSTEMS) {
                // Lit only when this row's UUID is the cached target and subMatches accepts the
                // button for the cached subsystem.
                boolean active = sUUID.equals(((WeaponsCoreMenu)f_97732_).cachedTargetShipUUID) &&
                                 subMatches(sub, ((WeaponsCoreMenu)f_97732_).cachedTargetSubsystem);
                int col = active ? 0xFF00FF88 : 0xFFFF4444;
                drawSmallButton(gfx, bx, ry+1, 38, 10, sub, col, mx, my);
                bx += 40;
            }
        }

        // The placeholder overlaps nothing because with an empty list the loop draws no rows.
        if (ships.isEmpty()) {
            gfx.m_280056_(f_96547_, "No ships in range", rpX+4, rowStartY+2, C_LABEL, false);
        }
    }

    /**
     * Draws the visible slice of cached entities with a faction/type/distance label plus WHITELIST
     * and ATTACK buttons whose colours reflect the cached whitelist and manual entity target.
     */
    private void renderEntityRows(GuiGraphics gfx, int rpX, int rowStartY, int mx, int my) {
        List<WeaponsCoreBlockEntity.GuiEntityEntry> entities = ((WeaponsCoreMenu)f_97732_).cachedEntities;
        entityScrollOffset = clamp(entityScrollOffset, 0, maxEntityScroll());
        int end = Math.min(entityScrollOffset + ENTITY_ROWS_VISIBLE, entities.size());

        for (int i = entityScrollOffset; i < end; i++) {
            WeaponsCoreBlockEntity.GuiEntityEntry e = entities.get(i);
            int ry = rowStartY + (i - entityScrollOffset) * ROW_H;

            int rowBg = (i % 2 == 0) ? C_ROW_EVN : C_ROW_ODD;
            gfx.m_280509_(rpX, ry, rpX+RP_CONTENT, ry+ROW_H, rowBg);

            // Format: [Faction] Type 123m
            String rawType = e.entityType().contains(":")
                ? e.entityType().substring(e.entityType().indexOf(':') + 1)
                : e.entityType();
            String typeName = toTitleCase(rawType);

            // Check tags for faction
            String factionPrefix = "";
            // The first tag found in FACTION_TAGS wins; later faction tags are ignored, and
            // entities with none get no prefix.
            for (String tag : e.tags()) {
                String display = FACTION_TAGS.get(tag);
                if (display != null) { factionPrefix = "[" + display + "] "; break; }
            }
            String dist = String.format("%.0fm", e.distanceBlocks());
            String label = factionPrefix + typeName + " " + dist;
            // Truncate to fit before buttons
            gfx.m_280056_(f_96547_, truncateToWidth(label, 120), rpX+2, ry+2, C_VALUE, false);

            // Whitelist button
            boolean whitelisted = e.entityUUID() != null &&
                ((WeaponsCoreMenu)f_97732_).cachedWhitelistedEntityUUIDs.contains(e.entityUUID());
            // Spans rpX+124 to rpX+182; the click test in m_6375_ uses the same bounds.
            drawSmallButton(gfx, rpX+124, ry+1, 58, 10, "WHITELIST", whitelisted ? 0xFF00FF88 : 0xFFFF4444, mx, my);

            // Attack button
            boolean attacking = ((WeaponsCoreMenu)f_97732_).cachedManualFiring &&
                                ((WeaponsCoreMenu)f_97732_).cachedManualEntityTargetId == e.entityId();
            drawSmallButton(gfx, rpX+186, ry+1, 40, 10, "ATTACK", attacking ? 0xFF00FF88 : 0xFFFF4444, mx, my);
        }

        if (entities.isEmpty()) {
            gfx.m_280056_(f_96547_, "No entities in range", rpX+4, rowStartY+2, C_LABEL, false);
        }
    }

    /**
     * Coordinates here carry no f_97735_/f_97736_ offset, and each label is placed 2 px below the
     * matching button row offset listed beside it.
     */
    @Override
    protected void m_280003_(GuiGraphics gfx, int mx, int my) {
        // Title text in a light blue at 8,4, inside the 14 px header bar.
        gfx.m_280614_(f_96547_, f_96539_, 8, 4, 0xFFD0E0FF, false);
        gfx.m_280056_(f_96547_, "Fire Mode:",   8,  42, C_LABEL, false);  // row at y=40
        gfx.m_280056_(f_96547_, "Fire Policy:", 8,  64, C_LABEL, false);  // row at y=62
        gfx.m_280056_(f_96547_, "Target Type:", 8,  86, C_LABEL, false);  // row at y=84
        gfx.m_280056_(f_96547_, "Ctrl Auth:",   8, 108, C_LABEL, false);  // row at y=106
        gfx.m_280056_(f_96547_, "Faction:",     8, 130, C_LABEL, false);  // row at y=128
    }

    /**
     * Per-frame draw order: backdrop, superclass rendering, then hover tooltips; labels are then
     * re-synced so state arriving in the menu cache shows on the next frame.
     */
    @Override
    public void m_88315_(GuiGraphics gfx, int mx, int my, float pt) {
        m_280273_(gfx);
        super.m_88315_(gfx, mx, my, pt);
        m_280072_(gfx, mx, my);
        refreshButtonLabels();
    }

    // ================================================================
    // Mouse handling
    // ================================================================

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Hit-tests the drawn rows before the superclass, regardless of which mouse button was
        // pressed; a hit returns true so the click never reaches the widgets.
        int rpX = f_97735_ + RP_X;
        int rowStartY = f_97736_ + 30;

        // Ship rows
        List<WeaponsCoreBlockEntity.GuiShipEntry> ships = ((WeaponsCoreMenu)f_97732_).cachedShips;
        // Uses the same visible window as renderShipRows; the offset was already clamped during
        // the last render.
        int shipEnd = Math.min(shipScrollOffset + SHIP_ROWS_VISIBLE, ships.size());
        for (int i = shipScrollOffset; i < shipEnd; i++) {
            WeaponsCoreBlockEntity.GuiShipEntry s = ships.get(i);
            int ry = rowStartY + (i - shipScrollOffset) * ROW_H;
            // Only the row under the cursor is examined further; others are skipped.
            if (mouseY < ry || mouseY >= ry + ROW_H) continue;

            String sUUID = s.shipUUID() != null ? s.shipUUID().toString() : "";

            // Check subsystem button clicks
            int bx = rpX + 72;
            for (String sub : SUBSYSTEMS) {
                // 38 px wide buttons 40 px apart leave 2 px gaps; a click in a gap matches neither
                // a button nor the row body and falls through to the entity and superclass
                // handling.
                if (mouseX >= bx && mouseX < bx + 38) {
                    boolean alreadyActive = sUUID.equals(((WeaponsCoreMenu)f_97732_).cachedTargetShipUUID) &&
                                           subMatches(sub, ((WeaponsCoreMenu)f_97732_).cachedTargetSubsystem);
                    // Clicking the lit button clears the target: both cache fields reset and only
                    // an empty TargetShipUUID is sent, without a TargetSubsystem key.
                    if (alreadyActive) {
                        // Toggle off
                        selectedShipUUID = "";
                        ((WeaponsCoreMenu)f_97732_).cachedTargetShipUUID = "";
                        ((WeaponsCoreMenu)f_97732_).cachedTargetSubsystem = "";
                        sendUpdate(t -> t.m_128359_("TargetShipUUID", ""));
                    } else {
                        selectedShipUUID = sUUID;
                        // AUTO is stored and sent as "" and other subsystems in lower case, e.g.
                        // "ENGINE" becomes "engine"; subMatches compares case-insensitively so the
                        // button lights again.
                        String targetSub = sub.equals("AUTO") ? "" : sub.toLowerCase();
                        ((WeaponsCoreMenu)f_97732_).cachedTargetShipUUID = sUUID;
                        ((WeaponsCoreMenu)f_97732_).cachedTargetSubsystem = targetSub;
                        String finalSub = targetSub;
                        sendUpdate(t -> {
                            // A ship without a UUID still sends the subsystem but no
                            // TargetShipUUID key.
                            if (!sUUID.isEmpty()) t.m_128359_("TargetShipUUID", sUUID);
                            t.m_128359_("TargetSubsystem", finalSub);
                        });
                    }
                    return true;
                }
                bx += 40;
            }

            // Click on row body — select the ship and send it as target
            if (mouseX >= rpX && mouseX < rpX + 72) {
                selectedShipUUID = sUUID;
                if (!sUUID.isEmpty()) {
                    sendUpdate(t -> t.m_128359_("TargetShipUUID", sUUID));
                }
                return true;
            }
        }

        // Entity rows
        int entHeaderY = f_97736_ + 30 + ROW_H*SHIP_ROWS_VISIBLE + 4;
        int entRowStartY = entHeaderY + 15;
        List<WeaponsCoreBlockEntity.GuiEntityEntry> entities = ((WeaponsCoreMenu)f_97732_).cachedEntities;
        int entEnd = Math.min(entityScrollOffset + ENTITY_ROWS_VISIBLE, entities.size());
        for (int i = entityScrollOffset; i < entEnd; i++) {
            WeaponsCoreBlockEntity.GuiEntityEntry e = entities.get(i);
            int ry = entRowStartY + (i - entityScrollOffset) * ROW_H;
            if (mouseY < ry || mouseY >= ry + ROW_H) continue;

            // Whitelist button at rpX+124, w=58
            if (mouseX >= rpX+124 && mouseX < rpX+182) {
                UUID entityUUID = e.entityUUID();
                if (entityUUID != null) {
                    // Toggle locally + send packet to tile
                    if (((WeaponsCoreMenu)f_97732_).cachedWhitelistedEntityUUIDs.contains(entityUUID)) {
                        ((WeaponsCoreMenu)f_97732_).cachedWhitelistedEntityUUIDs.remove(entityUUID);
                    } else {
                        ((WeaponsCoreMenu)f_97732_).cachedWhitelistedEntityUUIDs.add(entityUUID);
                    }
                    EltaViaNetwork.CHANNEL.sendToServer(
                        new WeaponsCoreEntityWhitelistPacket(((WeaponsCoreMenu)f_97732_).corePos, entityUUID));
                }
                // Returns true even when the entity has no UUID, so the click is consumed without
                // effect.
                return true;
            }

            // Attack button at rpX+186, w=40
            if (mouseX >= rpX+186 && mouseX < rpX+226) {
                int eid = e.entityId();
                // Pressing ATTACK on the entity already under manual fire turns firing off; any
                // other case retargets to this id and turns firing on in one packet.
                if (((WeaponsCoreMenu)f_97732_).cachedManualFiring &&
                    ((WeaponsCoreMenu)f_97732_).cachedManualEntityTargetId == eid) {
                    ((WeaponsCoreMenu)f_97732_).cachedManualFiring = false;
                    sendUpdate(t -> t.m_128379_("ManualFire", false));
                } else {
                    ((WeaponsCoreMenu)f_97732_).cachedManualEntityTargetId = eid;
                    ((WeaponsCoreMenu)f_97732_).cachedManualFiring = true;
                    sendUpdate(t -> { t.m_128405_("ManualEntityTarget", eid); t.m_128379_("ManualFire", true); });
                }
                return true;
            }
        }

        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Wheel over either list scrolls it by one row per event; elsewhere the event goes to the
     * superclass.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        int rpX = f_97735_ + RP_X;
        int shipAreaEndY = f_97736_ + 30 + ROW_H * SHIP_ROWS_VISIBLE;
        int entHeaderY   = shipAreaEndY + 4;
        int entAreaEndY  = entHeaderY + 15 + ENTITY_ROWS_VISIBLE * ROW_H;

        // Covers the rows plus the arrow column, 244 px in total.
        if (mouseX >= rpX && mouseX < rpX + RP_CONTENT + 14) {
            if (mouseY >= f_97736_ + 30 && mouseY < shipAreaEndY) {
                // Math.signum reduces any wheel delta to one step; a positive delta moves the
                // offset up the list, e.g. from 3 to 2.
                shipScrollOffset = clamp(shipScrollOffset - (int)Math.signum(delta), 0, maxShipScroll());
                return true;
            }
            // The entity range starts at the header (y+106), so wheeling over the header also
            // scrolls the entity list; it ends at y+349.
            if (mouseY >= entHeaderY && mouseY < entHeaderY + 15 + ENTITY_ROWS_VISIBLE * ROW_H) {
                entityScrollOffset = clamp(entityScrollOffset - (int)Math.signum(delta), 0, maxEntityScroll());
                return true;
            }
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    // ================================================================
    // Actions
    // ================================================================

    private void togglePower() {
        // Does not touch the cache; the label and colour change only once isEnabled reflects the
        // server's new state.
        boolean next = !((WeaponsCoreMenu)f_97732_).isEnabled();
        sendUpdate(tag -> tag.m_128379_("Enabled", next));
    }

    /**
     * These four setters share one pattern: write the cached string, then send that single key.
     */
    private void setFireMode(String mode) {
        ((WeaponsCoreMenu)f_97732_).cachedFireMode = mode;
        sendUpdate(tag -> tag.m_128359_("FireMode", mode));
    }

    private void setFirePolicy(String policy) {
        ((WeaponsCoreMenu)f_97732_).cachedFirePolicy = policy;
        sendUpdate(tag -> tag.m_128359_("FirePolicy", policy));
    }

    private void setTargetType(String type) {
        ((WeaponsCoreMenu)f_97732_).cachedTargetType = type;
        sendUpdate(tag -> tag.m_128359_("TargetType", type));
    }

    private void setControlAuthority(String auth) {
        ((WeaponsCoreMenu)f_97732_).cachedControlAuthority = auth;
        sendUpdate(tag -> tag.m_128359_("ControlAuthority", auth));
    }

    /**
     * Rebuilds the list first so the cycle reflects the ships currently cached; with no known
     * factions nothing is sent and the index stays put.
     */
    private void cycleFaction() {
        rebuildFactionList();
        if (knownFactions.isEmpty()) return;
        // Cycles through size+1 states; with factions [a, b] the index goes 0→1 (a)→2 (b)→0 (none,
        // sent as ""). If the list shrank, the modulo brings an old index back into range.
        factionIndex = (factionIndex + 1) % (knownFactions.size() + 1);
        String faction = factionIndex == 0 ? "" : knownFactions.get(factionIndex - 1);
        sendUpdate(tag -> tag.m_128359_("TargetShipFaction", faction));
        updateFactionButtonLabel();
    }

    /**
     * Turning on requires all three boxes to parse; if any fails, for example an empty box or a
     * lone "-", the method returns before changing the cache or label, so nothing is sent.
     */
    private void toggleManualFire() {
        boolean next = !((WeaponsCoreMenu)f_97732_).cachedManualFiring;
        if (next) {
            try {
                double px = Double.parseDouble(editX.m_94155_());
                double py = Double.parseDouble(editY.m_94155_());
                double pz = Double.parseDouble(editZ.m_94155_());
                // Coordinates and the fire flag travel in one packet, so the server receives the
                // target and the start together.
                sendUpdate(tag -> {
                    tag.m_128347_("ManualTargetX", px);
                    tag.m_128347_("ManualTargetY", py);
                    tag.m_128347_("ManualTargetZ", pz);
                    tag.m_128379_("ManualFire", true);
                });
            } catch (NumberFormatException ignored) { return; }
        } else {
            // Turning off sends only the flag and leaves the stored coordinates alone.
            sendUpdate(tag -> tag.m_128379_("ManualFire", false));
        }
        ((WeaponsCoreMenu)f_97732_).cachedManualFiring = next;
        btnManualFire.m_93666_(Component.m_237113_(next ? "STOP" : "MANUAL FIRE"));
    }

    /**
     * Before delegating to the superclass, pushes any typed coordinates to the server without
     * touching the fire flag.
     */
    @Override
    public void m_7379_() {
        String sx = editX.m_94155_(), sy = editY.m_94155_(), sz = editZ.m_94155_();
        // Skips sending when all three boxes are empty; partly filled input sends 0 for empty
        // boxes, e.g. "5", "", "7" sends (5, 0, 7).
        if (!sx.isEmpty() || !sy.isEmpty() || !sz.isEmpty()) {
            try {
                double px = sx.isEmpty() ? 0 : Double.parseDouble(sx);
                double py = sy.isEmpty() ? 0 : Double.parseDouble(sy);
                double pz = sz.isEmpty() ? 0 : Double.parseDouble(sz);
                sendUpdate(tag -> {
                    tag.m_128347_("ManualTargetX", px);
                    tag.m_128347_("ManualTargetY", py);
                    tag.m_128347_("ManualTargetZ", pz);
                });
            } catch (NumberFormatException ignored) {}
        }
        super.m_7379_();
    }

    // ================================================================
    // Helpers
    // ================================================================

    private void drawSmallButton(GuiGraphics gfx, int bx, int by, int bw, int bh, String label, int color, int mx, int my) {
        // Hover state is computed from the mouse position passed to render, since these buttons
        // are not widgets; a hovered button gets a lighter background.
        boolean hovered = mx >= bx && mx < bx+bw && my >= by && my < by+bh;
        int bg = hovered ? 0xFF334466 : 0xFF222233;
        gfx.m_280509_(bx, by, bx+bw, by+bh, bg);
        // The state colour is a 1 px strip along the bottom edge, not a fill.
        gfx.m_280509_(bx, by+bh-1, bx+bw, by+bh, color);
        // Label is centred horizontally and placed 1 px below the top of the 10 px button.
        int tx = bx + (bw - f_96547_.m_92895_(label)) / 2;
        int ty = by + 1;
        gfx.m_280056_(f_96547_, label, tx, ty, 0xFFFFFFFF, false);
    }

    /**
     * Each call builds a fresh tag holding only the keys the filler sets, so every packet is a
     * partial update for the core at corePos.
     */
    private void sendUpdate(Consumer<CompoundTag> filler) {
        CompoundTag tag = new CompoundTag();
        filler.accept(tag);
        EltaViaNetwork.CHANNEL.sendToServer(
            new WeaponsCoreUpdatePacket(((WeaponsCoreMenu)f_97732_).corePos, tag));
    }

    /**
     * Runs on every frame; btnManualFire and btnPower labels follow the cache even when the change
     * came from the server.
     */
    private void refreshButtonLabels() {
        btnPower.m_93666_(Component.m_237113_(((WeaponsCoreMenu)f_97732_).isEnabled() ? "ONLINE" : "OFFLINE"));
        updateFactionButtonLabel();
        btnManualFire.m_93666_(Component.m_237113_(((WeaponsCoreMenu)f_97732_).cachedManualFiring ? "STOP" : "MANUAL FIRE"));
    }

    /**
     * Collects distinct non-empty faction names in the order ships appear in the cache, so the
     * cycle order can change as ships come and go.
     */
    private void rebuildFactionList() {
        knownFactions.clear();
        for (WeaponsCoreBlockEntity.GuiShipEntry s : ((WeaponsCoreMenu)f_97732_).cachedShips)
            if (!s.faction().isEmpty() && !knownFactions.contains(s.faction()))
                knownFactions.add(s.faction());
    }

    /**
     * Falls back to "ANY" both for index 0 and for an index left beyond a shrunk list, e.g. index
     * 3 with two known factions.
     */
    private void updateFactionButtonLabel() {
        String label = knownFactions.isEmpty() || factionIndex == 0 ? "ANY"
            : (factionIndex-1 < knownFactions.size() ? knownFactions.get(factionIndex-1) : "ANY");
        btnFactionCycle.m_93666_(Component.m_237113_(label));
    }

    /**
     * AUTO stands for "no specific subsystem" and matches a null or empty cached value; the others
     * compare case-insensitively against the lower-case stored name.
     */
    private boolean subMatches(String btnLabel, String cachedSubsystem) {
        if (btnLabel.equals("AUTO")) return cachedSubsystem == null || cachedSubsystem.isEmpty();
        return btnLabel.equalsIgnoreCase(cachedSubsystem);
    }

    /** Reloads the manual target boxes and button labels from the menu's cached state. */
    public void refreshEditBoxesFromCache() {
        // Returns early when the widgets have not been built yet, since editX is only assigned in
        // the layout method.
        if (editX == null) return;
        // Overwrites whatever the user typed whenever a cached manual target exists; otherwise the
        // boxes are left as they are.
        if (((WeaponsCoreMenu)f_97732_).cachedHasManualTarget) {
            editX.m_94144_(String.valueOf((int)((WeaponsCoreMenu)f_97732_).cachedManualX));
            editY.m_94144_(String.valueOf((int)((WeaponsCoreMenu)f_97732_).cachedManualY));
            editZ.m_94144_(String.valueOf((int)((WeaponsCoreMenu)f_97732_).cachedManualZ));
        }
        rebuildFactionList();
        refreshButtonLabels();
    }

    /**
     * Highest first-row index that still fills the window; 0 when six or fewer ships are cached.
     */
    private int maxShipScroll() {
        return Math.max(0, ((WeaponsCoreMenu)f_97732_).cachedShips.size() - SHIP_ROWS_VISIBLE);
    }

    /**
     * Same rule for entities: 25 entities give 25 - 19 = 6.
     */
    private int maxEntityScroll() {
        return Math.max(0, ((WeaponsCoreMenu)f_97732_).cachedEntities.size() - ENTITY_ROWS_VISIBLE);
    }

    /**
     * Max of lo and min of hi, so a value below lo returns lo even when hi < lo.
     */
    private static int clamp(int v, int lo, int hi) { return Math.max(lo, Math.min(hi, v)); }

    /**
     * Keeps maxLen-1 characters plus an ellipsis, so the result is exactly maxLen characters;
     * strings already short enough pass through unchanged.
     */
    private static String truncate(String s, int maxLen) {
        return s.length() <= maxLen ? s : s.substring(0, maxLen-1) + "\u2026";
    }

    /** Converts an underscore-separated string to Title Case (e.g. "iron_golem" → "Iron Golem"). */
    private static String toTitleCase(String s) {
        // Only the first letter of each word is upper-cased; runs of underscores yield empty words
        // that are skipped, so "a__b" becomes "A B".
        if (s == null || s.isEmpty()) return s;
        String[] words = s.split("_");
        StringBuilder sb = new StringBuilder();
        for (String word : words) {
            if (!word.isEmpty()) {
                if (sb.length() > 0) sb.append(' ');
                sb.append(Character.toUpperCase(word.charAt(0)));
                if (word.length() > 1) sb.append(word.substring(1));
            }
        }
        return sb.toString();
    }

    /**
     * Shrinks the text one character at a time until the prefix plus an ellipsis fits within
     * maxWidth pixels, measured with the screen font.
     */
    private String truncateToWidth(String s, int maxWidth) {
        if (f_96547_.m_92895_(s) <= maxWidth) return s;
        int len = s.length();
        while (len > 1 && f_96547_.m_92895_(s.substring(0, len-1) + "\u2026") > maxWidth) len--;
        // If not even one character plus the ellipsis fits, only the ellipsis is returned.
        return len > 1 ? s.substring(0, len-1) + "\u2026" : "\u2026";
    }
}
