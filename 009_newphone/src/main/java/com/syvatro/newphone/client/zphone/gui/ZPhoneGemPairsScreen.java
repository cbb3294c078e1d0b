/*
 * Runs a memory game of sixteen face-down cards holding eight letters twice each, laid out four by
 * four. A click picks a card through choose, which reveals it and, on the second pick, counts a
 * move and either locks in the pair or sets hideAt. The periodic override after choose turns a
 * mismatched pair face down once hideAt has passed, and until then further picks are ignored.
 * restart reshuffles and clears the per-game state but keeps bestMoves, so the best score lasts as
 * long as this screen instance.
 */
package com.syvatro.newphone.client.zphone.gui;

import com.syvatro.newphone.client.gui.PhoneModernText;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.zphone.PhoneNavigationState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class ZPhoneGemPairsScreen extends AbstractZPhoneScreen {
    private static final int GRID_LEFT = 31;
    private static final int GRID_TOP = 130;
    private static final int CARD = 52;
    private static final int GAP = 10;
    /**
     * One colour per card value; values run 0 to 7, matching the eight entries.
     */
    private static final int[] COLORS = {0xFF4C9DFF, 0xFF31D17C, 0xFFFF8A4C, 0xFF9C6CFF, 0xFFFF5F87, 0xFF38D2D2, 0xFFFFD45C, 0xFF7FC95A};

    /**
     * Card value per slot; after restart each value sits in exactly two slots.
     */
    private final int[] values = new int[16];
    private final boolean[] revealed = new boolean[16];
    private final boolean[] matched = new boolean[16];
    /**
     * Slot indices of the current turn's first and second pick, or -1 when unset.
     */
    private int first = -1;
    private int second = -1;
    private int moves;
    private int pairs;
    private int bestMoves;
    /**
     * Wall-clock millisecond time after which a mismatched pair is hidden; 0 means nothing is
     * pending.
     */
    private long hideAt;

    public ZPhoneGemPairsScreen() {
        super(Component.m_237113_("Gem Pairs"));
        restart();
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        g.m_280509_(x(3), y(8), x(297), y(606), 0xFF17100B);
        fillCircle(g, x(246), y(88), size(94), 0x29FF9B44);
        fillCircle(g, x(43), y(485), size(120), 0x1CFF5E8B);
        drawStatusBar(g);
        drawBackButton(g, PhoneSettingsStore.text("Geri", "Back"));
        PhoneModernText.drawColored(g, "Gem Pairs", x(61), y(52), size(18), 0xFFFFFFFF);
        PhoneModernText.drawColored(g, PhoneSettingsStore.text("Hamle ", "Moves ") + moves, x(25), y(92), size(9), 0xFFFFE6D4);
        PhoneModernText.drawColored(g, PhoneSettingsStore.text("Çift ", "Pairs ") + pairs + "/8", x(215), y(92), size(9), 0xFFFFC79E);

        drawRoundedRect(g, x(21), y(116), x(279), y(392), size(24), 0xFF2A1B14);
        for (int i = 0; i < 16; i++) drawCard(g, i, mouseX, mouseY);

        drawRoundedRect(g, x(45), y(418), x(255), y(476), size(22), 0xFF2B201B);
        String status = pairs == 8 ? PhoneSettingsStore.text("Tüm eşleşmeleri buldun!", "You found every pair!") : PhoneSettingsStore.text("Aynı taşları eşleştir", "Match the same gems");
        PhoneModernText.drawCenteredColored(g, status, x(150), y(434), size(10), 0xFFFFFFFF);
        if (bestMoves > 0) {
            PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("En iyi: ", "Best: ") + bestMoves + PhoneSettingsStore.text(" hamle", " moves"), x(150), y(457), size(7), 0xFFB9A797);
        }

        drawRoundedRect(g, x(75), y(500), x(225), y(548), size(24), 0xFFF08335);
        PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("Yeni Oyun", "New Game"), x(150), y(514), size(11), 0xFFFFFFFF);
        drawHomeIndicator(g);
        drawFrame(g);
    }

    /**
     * Card i sits at column i % 4 and row i / 4, 62 units apart. For card 5 that is column 1, row
     * 1, so left = 31 + 62 = 93 and top = 130 + 62 = 192. Matched cards get an off-white face,
     * unlike a pair still being checked.
     */
    private void drawCard(GuiGraphics g, int i, int mx, int my) {
        int col = i % 4;
        int row = i / 4;
        int left = GRID_LEFT + col * (CARD + GAP);
        int top = GRID_TOP + row * (CARD + GAP);
        boolean open = revealed[i] || matched[i];
        boolean hover = inside(mx, my, left, top, left + CARD, top + CARD);

        if (!open) {
            drawRoundedRect(g, x(left), y(top), x(left + CARD), y(top + CARD), size(14), hover ? 0xFF594035 : 0xFF463229);
            drawRoundedRect(g, x(left + 4), y(top + 4), x(left + CARD - 4), y(top + CARD - 4), size(11), 0xFF2F241F);
            PhoneModernText.drawCenteredColored(g, "?", x(left + 26), y(top + 14), size(18), 0xFFD8C1B1);
            return;
        }

        int c = COLORS[values[i]];
        drawRoundedRect(g, x(left), y(top), x(left + CARD), y(top + CARD), size(14), matched[i] ? 0xFFF4E8DF : 0xFFFFFFFF);
        int cx = left + 26, cy = top + 26;
        fillCircle(g, x(cx), y(cy), size(17), c);
        g.m_280509_(x(cx - 8), y(cy - 2), x(cx + 8), y(cy + 3), 0x55FFFFFF);
        // Shows values 0 to 7 as the letters A to H.
        PhoneModernText.drawCenteredColored(g, String.valueOf((char) ('A' + values[i])), x(cx), y(cy - 8), size(12), 0xFFFFFFFF);
    }

    /**
     * Puts two copies of each value 0 to 7 into a list and shuffles them into the 16 slots;
     * bestMoves is left as it was.
     */
    private void restart() {
        List<Integer> s = new ArrayList<>();
        for (int i = 0; i < 8; i++) { s.add(i); s.add(i); }
        Collections.shuffle(s);
        for (int i = 0; i < 16; i++) {
            values[i] = s.get(i);
            revealed[i] = false;
            matched[i] = false;
        }
        first = second = -1;
        hideAt = 0L;
        pairs = moves = 0;
    }

    private void choose(int i) {
        // Ignores out-of-range slots, open cards, any pick while a mismatched pair is still
        // showing, and picks after all eight pairs are found.
        if (i < 0 || i >= 16 || matched[i] || revealed[i] || second >= 0 || pairs == 8) return;
        revealed[i] = true;
        if (first < 0) { first = i; return; }
        second = i; moves++;
        // A match counts the pair and frees both pick slots at once, and a full clear records the
        // move count as best when none exists yet or it is lower; a mismatch leaves both cards
        // open for 720 ms.
        if (values[first] == values[second]) { matched[first] = matched[second] = true; pairs++; first = second = -1; if (pairs == 8 && (bestMoves == 0 || moves < bestMoves)) bestMoves = moves; }
        else hideAt = System.currentTimeMillis() + 720L;
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // second being set with a non-zero hideAt means a mismatch is waiting, since a match
        // resets second to -1.
        if (second >= 0 && hideAt > 0L && System.currentTimeMillis() >= hideAt) {
            revealed[first] = revealed[second] = false;
            first = second = -1;
            hideAt = 0L;
        }
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        if (button != 0) return super.m_6375_(mx, my, button);
        if (handleBackButton(mx, my)) return true;
        // New Game is tested before the grid so its box restarts the game.
        if (inside(mx, my, 75, 500, 225, 548)) { restart(); return true; }
        for (int i = 0; i < 16; i++) {
            int col = i % 4;
            int row = i / 4;
            int left = GRID_LEFT + col * (CARD + GAP);
            int top = GRID_TOP + row * (CARD + GAP);
            // Same layout as drawCard, so each clickable square matches a drawn card.
            if (inside(mx, my, left, top, left + CARD, top + CARD)) { choose(i); return true; }
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Key code 82 restarts the game and key code 256 goes back or home.
        if (keyCode == 82) { restart(); return true; }
        if (keyCode == 256) { PhoneNavigationState.backOrHome(f_96541_); return true; }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }
}
