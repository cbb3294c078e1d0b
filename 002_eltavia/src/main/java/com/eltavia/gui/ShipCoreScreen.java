/*
 * Draws a client-only 220x300 status panel for a ship core from values read through the menu
 * f_97732_: a warp-state badge, the ship name, tier/mass/lift/plan stats, optional CWU and
 * stability bars, crew status and a faction row. Setup in m_7856_ creates two buttons that send
 * "wd status" or "wd cancel" through sendCmd, plus a faction button whose starting index comes
 * from the menu's saved owner faction. Each frame m_88315_ enables the cancel button only away
 * from IDLE and the faction button only for owners, while m_7286_ paints everything through
 * drawPanel in absolute coordinates. Cycling the faction advances ownerFactionIdx, relabels the
 * button and sends a FactionSelectionPacket to the server.
 */
package com.eltavia.gui;

import com.eltavia.EltaViaMod;
import com.eltavia.blockentity.ShipCoreBlockEntity;
import com.eltavia.network.FactionSelectionPacket;
import com.eltavia.network.EltaViaNetwork;
import com.eltavia.ship.WarpState;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class ShipCoreScreen extends AbstractContainerScreen<ShipCoreMenu> {

    // ── GUI dimensions ─────────────────────────────────────────────────────
    private static final int GUI_W = 220;
    /**
     * Every vertical position is an offset from the panel top, so changing GUI_H also moves the
     * button row (GUI_H - 44) and the bottom divider (GUI_H - 50).
     */
    private static final int GUI_H = 300;

    // ── Faction list ────────────────────────────────────────────────────────────
    private static final java.util.List<String> FACTION_NAMES =
            List.of("scav", "luna", "auto", "imax", "pirate", "republic", "collective");
    private static final java.util.List<String> FACTION_DISPLAY =
            List.of("Scavenger", "Lunarian", "Automata", "iMAX", "Pirate", "Republic", "Collective");

    // Faction panel – starts right below existing content
    private static final int FACTION_PANEL_TOP = 210;
    /**
     * The button top and the "Faction:" label (drawn 2 px lower) share this offset, which sits 14
     * px below the divider at FACTION_PANEL_TOP.
     */
    private static final int FACTION_ROW_Y     = 224;   // faction assignment row

    // ── Colour palette ─────────────────────────────────────────────────────
    private static final int COL_BG         = 0xFF1A1A2E;
    private static final int COL_HEADER     = 0xFF16213E;
    private static final int COL_BORDER     = 0xFF4444AA;
    private static final int COL_DIVIDER    = 0xFF444455;
    private static final int COL_LABEL      = 0xFFCCCCCC;
    private static final int COL_VALUE      = 0xFFFFFFFF;
    private static final int COL_OK         = 0xFF55FF55;
    private static final int COL_BAD        = 0xFFFF5555;
    private static final int COL_WARM       = 0xFFFFAA00;
    private static final int COL_WARP_C     = 0xFFFF4444;
    private static final int COL_PLAN       = 0xFFFFEE55;
    private static final int COL_IDLE       = 0xFFAAAAAA;
    private static final int COL_HEADER_TEXT = 0xFFE0E0FF;
    private static final int COL_TEAL       = 0xFF55FFDD;  // commit ready
    private static final int COL_BAR_BG     = 0xFF222233;

    private static final int COL_AQUA    = 0xFF55FFFF;
    private static final int COL_CREW_RED = 0xFFFF5555;
    private static final int COL_CREW_YELLOW = 0xFFFFFF55;
    private static final int COL_CREW_GREEN = 0xFF55FF55;

    // ── Buttons ────────────────────────────────────────────────────────────
    @Nullable private Button statusBtn;
    @Nullable private Button cancelBtn;

    // ── Faction display ─────────────────────────────────────────────────────────
    private int ownerFactionIdx = 0;               // 0 = Neutral, 1-7 = factions
    @Nullable private Button ownerFactionBtn;

    public ShipCoreScreen(ShipCoreMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // Copies the fixed panel size into the inherited fields f_97726_ and f_97727_. Elsewhere,
        // f_97735_ and f_97736_ act as the panel's top-left origin.
        this.f_97726_  = GUI_W;
        this.f_97727_ = GUI_H;
    }

    // ── Init ───────────────────────────────────────────────────────────────
    @Override
    protected void m_7856_() {
        super.m_7856_();

        // The two 97-px buttons share a row 44 px above the bottom with a 6 px gap: 10 + 97 + 6 +
        // 97 = 210, which leaves a 10 px right margin in the 220 px panel.
        int bx   = f_97735_ + 10;
        int bw   = 97;
        int bh   = 18;
        int btnY = f_97736_ + GUI_H - 44;

        // Each button only hands a command string to sendCmd, so the click does nothing when
        // sendCmd's null checks fail.
        statusBtn = Button.m_253074_(Component.m_237113_("* Status"),
                btn -> sendCmd("wd status"))
                .m_252987_(bx, btnY, bw, bh).m_253136_();
        cancelBtn = Button.m_253074_(Component.m_237113_("X Cancel Warp"),
                btn -> sendCmd("wd cancel"))
                .m_252987_(bx + bw + 6, btnY, bw, bh).m_253136_();

        m_142416_(statusBtn);
        m_142416_(cancelBtn);
        
        // Initialize faction display
        String savedOwnerFaction = f_97732_.getOwnerFaction();
        // Resets to Neutral before the scan, so a saved faction missing from FACTION_NAMES stays
        // Neutral. A null value also stays Neutral, because String.equals returns false for null.
        this.ownerFactionIdx = 0;
        for (int i = 0; i < FACTION_NAMES.size(); i++) {
            if (FACTION_NAMES.get(i).equals(savedOwnerFaction)) {
                // The index is shifted by one because slot 0 is reserved for Neutral. A saved
                // "luna" at list position 1 becomes index 2.
                this.ownerFactionIdx = i + 1;
                break;
            }
        }
        
        // Faction owner button – pinned to the right edge of the faction row
        int factionBtnX = f_97735_ + GUI_W - 90;
        ownerFactionBtn = Button.m_253074_(
                Component.m_237113_(ownerFactionLabel()), btn -> onOwnerFactionCycle())
                .m_252987_(factionBtnX, f_97736_ + FACTION_ROW_Y, 84, 14)
                .m_253136_();
        m_142416_(ownerFactionBtn);
    }

    // ── Rendering ──────────────────────────────────────────────────────────
    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        m_280273_(gfx);
        super.m_88315_(gfx, mouseX, mouseY, partialTick);
        m_280072_(gfx, mouseX, mouseY);

        // Enable/disable cancel button based on warp state
        if (cancelBtn != null) {
            // This is rewritten every frame, so it follows state changes from the menu. It is
            // enabled for PLANNING, WARMING_UP, WARPING and ABORTED alike.
            cancelBtn.f_93623_ = f_97732_.getWarpState() != WarpState.IDLE;
        }
        
        // Update owner faction button availability based on ownership
        boolean canEdit = f_97732_.isOwner();
        if (ownerFactionBtn != null) {
            // Non-owners get a disabled button. onOwnerFactionCycle repeats the isOwner check as
            // well.
            ownerFactionBtn.f_93623_ = canEdit;
        }
    }

    @Override
    protected void m_7286_(GuiGraphics gfx, float partialTick, int mouseX, int mouseY) {
        drawPanel(gfx);
    }

    @Override
    protected void m_280003_(GuiGraphics gfx, int mouseX, int mouseY) {
        // All labels are rendered in drawPanel() using absolute coordinates.
    }

    // ── Panel ───────────────────────────────────────────────────────────────
    private void drawPanel(GuiGraphics gfx) {
        int x = f_97735_, y = f_97736_;

        // Background + border
        gfx.m_280509_(x, y, x + GUI_W, y + GUI_H, COL_BG);
        gfx.m_280509_(x, y, x + GUI_W, y + 1, COL_BORDER);
        gfx.m_280509_(x, y + GUI_H - 1, x + GUI_W, y + GUI_H, COL_BORDER);
        gfx.m_280509_(x, y, x + 1, y + GUI_H, COL_BORDER);
        gfx.m_280509_(x + GUI_W - 1, y, x + GUI_W, y + GUI_H, COL_BORDER);

        // ── Header: Ship Name + State badge ───────────────────────────────
        gfx.m_280509_(x + 1, y + 1, x + GUI_W - 1, y + 22, COL_HEADER);
        gfx.m_280509_(x + 1, y + 22, x + GUI_W - 1, y + 23, COL_BORDER);

        // State badge
        WarpState state = f_97732_.getWarpState();
        // This switch expression has no default, so every WarpState constant needs a case here.
        int stateColor = switch (state) {
            case WARPING     -> COL_WARP_C;
            case WARMING_UP  -> COL_WARM;
            case PLANNING    -> COL_PLAN;
            case ABORTED     -> COL_BAD;
            case IDLE        -> COL_IDLE;
        };
        String stateLabel = state.name();
        // The badge is the label width plus 12 px, right-aligned 6 px from the edge. Its left edge
        // also bounds the room left for the ship name.
        int badgeW = f_96547_.m_92895_(stateLabel) + 12;
        int badgeX = x + GUI_W - badgeW - 6;
        // Masking keeps the RGB bits and caps alpha at 0x44, giving a translucent fill behind text
        // drawn in the full colour; 0xFFFF4444 becomes 0x44FF4444.
        gfx.m_280509_(badgeX, y + 5, badgeX + badgeW, y + 17, stateColor & 0x44FFFFFF);
        gfx.m_280056_(f_96547_, "* " + stateLabel, badgeX + 3, y + 7, stateColor, false);

        // Ship name (truncate to fit)
        int nameX = x + 8;
        int maxNameWidth = badgeX - nameX - 4;
        String displayName = f_97732_.getShipName();
        // Only over-wide names are cut. Characters are dropped one at a time until the name plus
        // "…" fits. If even "…" alone is too wide, the loop empties the name and only "…" is
        // shown.
        if (f_96547_.m_92895_(displayName) > maxNameWidth) {
            while (!displayName.isEmpty() && f_96547_.m_92895_(displayName + "\u2026") > maxNameWidth) {
                displayName = displayName.substring(0, displayName.length() - 1);
            }
            displayName = displayName + "\u2026";
        }
        gfx.m_280056_(f_96547_, displayName, nameX, y + 7, COL_HEADER_TEXT, false);

        // ── Ship Stats (compact 2-column) ─────────────────────────────────
        int rowY = y + 28;
        int col1x = x + 8;
        int col2x = x + 110 + 4;  // mid-panel divider

        int tier = f_97732_.getShipTier();
        int mass = f_97732_.getShipMass();
        int lift = f_97732_.getShipLift();
        boolean hasPlan = f_97732_.hasPendingPlan();
        // Mass must be positive, so a ship with mass 0 shows Lift in red even when lift is
        // positive.
        boolean thrustOk = lift >= mass && mass > 0;

        // A positive tier shows as "T3" in green; zero or less shows "--" in red.
        drawRow(gfx, col1x, rowY, "Tier", tier > 0 ? "T" + tier : "--",
                tier > 0 ? 0xFF55FF55 : 0xFFFF5555);
        drawRow(gfx, col2x, rowY, "Mass", mass > 0 ? mass + " blk" : "--", COL_VALUE);
        rowY += 14;

        drawRow(gfx, col1x, rowY, "Lift", lift > 0 ? String.valueOf(lift) : "--",
                thrustOk ? 0xFF55FF55 : 0xFFFF5555);
        drawRow(gfx, col2x, rowY, "Plan", hasPlan ? "READY" : "NONE",
                hasPlan ? 0xFF55FF55 : 0xFFAAAAAA);
        rowY += 14;

        drawRow(gfx, col1x, rowY, "State", state.name(), stateColor);
        drawRow(gfx, col2x, rowY, "Owner", f_97732_.getOwnerDisplay(), COL_VALUE);
        // The larger step after the third row leaves a gap before the divider.
        rowY += 18;

        // ── Divider ───────────────────────────────────────────────────────
        gfx.m_280509_(x + 4, rowY, x + GUI_W - 4, rowY + 1, COL_DIVIDER);
        rowY += 6;

        // ── CWU (Computational Work Unit) – only when GTCEU loaded ───────
        if (EltaViaMod.GTCEU_LOADED && mass > 0) {
            int reqCWU = f_97732_.getRequiredCWU();
            int availCWU = f_97732_.getAvailCWU();
            int commitPct = f_97732_.getCWUCommitPct();

            // This guard also protects the division in the fill width below. With available 1500
            // and required 3000, the bar fills 0.5 × 200 = 100 px. A surplus is capped at the full
            // 200 px.
            if (reqCWU > 0) {
                boolean cwuOk = availCWU >= reqCWU;
                String cwuLabel = String.format("CWU: %d / %d", availCWU, reqCWU);
                gfx.m_280056_(f_96547_, cwuLabel, col1x, rowY, cwuOk ? 0xFF55FF55 : 0xFFFF5555, false);
                rowY += 12;

                // CWU availability progress bar
                int barX = col1x;
                // The bar spans from x + 8 to x + 208 inside the 220 px panel.
                int barW = 200;
                int barH = 6;
                gfx.m_280509_(barX, rowY, barX + barW, rowY + barH, 0xFF222233);
                int fillW = (int)(barW * Math.min(1.0f, (float)availCWU / reqCWU));
                if (fillW > 0) {
                    gfx.m_280509_(barX, rowY, barX + fillW, rowY + barH, cwuOk ? 0xFF55FF55 : 0xFFFF5555);
                }
                rowY += barH + 4;

                // Stability / commit bar (visible during warmup or once committing has started)
                if (state == WarpState.WARMING_UP || commitPct > 0) {
                    boolean committed = commitPct >= 100;
                    String commitLabel = committed ? "COMMITTED"
                            : String.format("Stability: %d%%", commitPct);
                    gfx.m_280056_(f_96547_, commitLabel, col1x, rowY,
                            committed ? 0xFF55FFDD : 0xFFFFAA00, false);
                    rowY += 12;

                    gfx.m_280509_(barX, rowY, barX + barW, rowY + barH, 0xFF222233);
                    // The fill is proportional to the percentage: 37 gives (int)(200 × 0.37) = 74
                    // px.
                    int commitFillW = (int)(barW * commitPct / 100.0);
                    if (commitFillW > 0) {
                        gfx.m_280509_(barX, rowY, barX + commitFillW, rowY + barH,
                                committed ? 0xFF55FFDD : 0xFFFFAA00);
                    }
                    rowY += barH + 4;
                }
            } else {
                // CWU not required for this ship
                gfx.m_280056_(f_96547_, "CWU: Not required (<2500 blocks)", col1x, rowY, 0xFFAAAAAA, false);
                rowY += 14;
            }

            // ── Divider ───────────────────────────────────────────────────────
            gfx.m_280509_(x + 4, rowY, x + GUI_W - 4, rowY + 1, COL_DIVIDER);
            rowY += 6;
        }

        // ── Crew Section ───────────────────────────────────────────────────
        int crewCount = f_97732_.getCrewCount();
        int crewPercent = f_97732_.getCrewPercent();
        
        gfx.m_280056_(f_96547_, "Crew: " + crewCount, col1x, rowY, COL_AQUA, false);
        rowY += 12;
        
        // Crew status
        String crewStatus;
        int crewStatusColor;
        // The thresholds are below 150 red Undercrewed, 150–299 yellow Operational, and 300 and up
        // green Optimized. For example, 200 renders "Total Ship Crew: 200% (Operational)".
        if (crewPercent < 150) {
            crewStatus = "Undercrewed";
            crewStatusColor = COL_CREW_RED;
        } else if (crewPercent < 300) {
            crewStatus = "Operational";
            crewStatusColor = COL_CREW_YELLOW;
        } else {
            crewStatus = "Optimized";
            crewStatusColor = COL_CREW_GREEN;
        }
        gfx.m_280056_(f_96547_, "Total Ship Crew: " + crewPercent + "% (" + crewStatus + ")", col1x, rowY, crewStatusColor, false);
        rowY += 12;
        
        // Warning if undercrewed (blink effect)
        if (crewPercent < 150) {
            // The warning draws while the value from m_46467_ mod 20 is below 10: 10 ticks on,
            // then 10 off. The row space is reserved even when the text is hidden, so the layout
            // does not jump.
            if (f_96541_ != null && f_96541_.f_91073_ != null) {
                long gameTime = f_96541_.f_91073_.m_46467_();
                boolean blinkOn = (gameTime % 20) < 10;
                if (blinkOn) {
                    gfx.m_280056_(f_96547_, "\u26A0\uFE0F Undercrewed ship!", col1x, rowY, COL_CREW_RED, false);
                }
            }
            rowY += 12;
        }
        
        // ── Divider ───────────────────────────────────────────────────────
        gfx.m_280509_(x + 4, rowY, x + GUI_W - 4, rowY + 1, COL_DIVIDER);
        rowY += 6;
        gfx.m_280056_(f_96547_, "Use /wd plan <planet> to plan a warp", col1x, rowY, 0xFFCCCCCC, false);
        rowY += 10;
        // A pending plan takes priority over the state messages. IDLE, PLANNING or ABORTED without
        // a plan leaves this line blank.
        if (hasPlan) {
            gfx.m_280056_(f_96547_, "Plan ready! Run /wd warp <planet>", col1x, rowY, 0xFF55FF55, false);
        } else if (state == WarpState.WARMING_UP) {
            gfx.m_280056_(f_96547_, "Warming up - thrusters firing...", col1x, rowY, 0xFFFFAA00, false);
        } else if (state == WarpState.WARPING) {
            gfx.m_280056_(f_96547_, "Warping...", col1x, rowY, 0xFFFF4444, false);
        }

        // ── Faction Section ─────────────────────────────────────────────────────────
        // Only the divider and labels here; the owner cycle button
        // is a real Button widget positioned by init.
        int fp = FACTION_PANEL_TOP;

        // Divider
        gfx.m_280509_(x + 4, y + fp, x + GUI_W - 4, y + fp + 1, COL_DIVIDER);
        // "Faction:" label on the same row as the button
        gfx.m_280056_(f_96547_, "Faction:", col1x, y + FACTION_ROW_Y + 2, COL_LABEL, false);
        // View-only hint for non-owners
        if (!f_97732_.isOwner()) {
            // The hint starts 50 px right of the label, on the same baseline.
            gfx.m_280056_(f_96547_, "(view only)", col1x + 50, y + FACTION_ROW_Y + 2,
                    COL_IDLE, false);
        }
        // Divider after faction section
        gfx.m_280509_(x + 4, y + GUI_H - 50, x + GUI_W - 4, y + GUI_H - 49, COL_DIVIDER);
    }

    /** Draw a compact "Label: Value" pair at the given left-column x. */
    private void drawRow(GuiGraphics gfx, int x, int y,
                         String label, String value, int valCol) {
        // The colon is drawn but not measured, so the 6 px added to the label width covers the
        // colon plus a gap.
        gfx.m_280056_(f_96547_, label + ":", x, y, COL_LABEL, false);
        gfx.m_280056_(f_96547_, value, x + f_96547_.m_92895_(label) + 6, y, valCol, false);
    }

    // ── Faction cycle helpers ────────────────────────────────────────────────────────────

    private void onOwnerFactionCycle() {
        // Returns before touching the index, so a non-owner neither relabels the button nor sends
        // a packet.
        if (!f_97732_.isOwner()) return;
        // This wraps modulo size + 1 (8): from 7 (Collective) the next click gives 0 (Neutral).
        ownerFactionIdx = (ownerFactionIdx + 1) % (FACTION_NAMES.size() + 1);
        if (ownerFactionBtn != null)
            ownerFactionBtn.m_93666_(Component.m_237113_(ownerFactionLabel()));
        sendFactionPacket();
    }

    private String ownerFactionLabel() {
        // Index 0 shows "Neutral"; any other index reads FACTION_DISPLAY at index - 1.
        return ownerFactionIdx == 0 ? "Neutral" : FACTION_DISPLAY.get(ownerFactionIdx - 1);
    }

    private void sendFactionPacket() {
        // Without a block entity nothing is sent, although the button label has already changed
        // locally.
        ShipCoreBlockEntity be = f_97732_.getBlockEntity();
        if (be == null) return;
        // Neutral is sent as lowercase "neutral". The two trailing arguments are always empty
        // lists.
        String ownerFaction = ownerFactionIdx == 0 ? "neutral" : FACTION_NAMES.get(ownerFactionIdx - 1);
        EltaViaNetwork.CHANNEL.sendToServer(
                new FactionSelectionPacket(be.m_58899_(), ownerFaction,
                        java.util.List.of(), java.util.List.of()));
    }

    // ── Helpers ────────────────────────────────────────────────────────────
    private void sendCmd(String cmd) {
        // Only when f_96541_ and its f_91074_ exist is the text, with no leading slash, passed to
        // m_246623_, followed by m_7379_. Otherwise the click has no effect.
        if (f_96541_ != null && f_96541_.f_91074_ != null) {
            f_96541_.f_91074_.f_108617_.m_246623_(cmd);
            m_7379_();
        }
    }
}
