/*
 * Runs a snake game on a 13 by 18 grid. The snake is a deque with the head first, and the tick
 * handler moves it once every few ticks. Pad clicks and direction keys only queue a turn, which
 * the next step applies. Food goes on a random free cell; eating grows the snake and adds to the
 * score, and a higher score shortens the interval between moves. Restart resets the snake, score
 * and flags but keeps the high score held in this screen.
 */
package com.syvatro.newphone.client.zphone.gui;

import com.syvatro.newphone.client.gui.PhoneModernText;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.zphone.PhoneNavigationState;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Random;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public final class ZPhoneBlockSnakeScreen extends AbstractZPhoneScreen {
    /**
     * Board geometry in layout units: column c starts at 33 + 18c, so the 13 by 18 board spans 33
     * to 267 across and 112 to 436 down.
     */
    private static final int COLS = 13;
    private static final int ROWS = 18;
    private static final int BOARD_LEFT = 33;
    private static final int BOARD_TOP = 112;
    private static final int CELL = 18;

    /**
     * Head is the first element and tail the last; step adds at the front and drops the back
     * unless the snake is eating.
     */
    private final Deque<CellPos> snake = new ArrayDeque<>();
    private final Random random = new Random();
    private Direction direction = Direction.RIGHT;
    /**
     * Turn requested since the last step. step copies it into direction, so several inputs between
     * two steps collapse into the last one accepted by queue.
     */
    private Direction queuedDirection = Direction.RIGHT;
    private CellPos food;
    /**
     * Ticks since the last move, reset whenever a step runs.
     */
    private int moveTicks;
    private int score;
    private int highScore;
    private boolean gameOver;
    private boolean paused;
    private boolean won;

    public ZPhoneBlockSnakeScreen() {
        super(Component.m_237113_("Block Snake"));
        this.restart();
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
        g.m_280509_(this.x(3.0F), this.y(8.0F), this.x(297.0F), this.y(606.0F), 0xFF07150E);
        fillCircle(g, this.x(247.0F), this.y(76.0F), size(88.0F), 0x252FCF78);
        this.drawStatusBar(g);
        this.drawBackButton(g, PhoneSettingsStore.text("Geri", "Back"));
        PhoneModernText.drawColored(g, "Block Snake", x(61.0F), y(52.0F), size(18.0F), -1);
        PhoneModernText.drawColored(g, PhoneSettingsStore.text("Skor ", "Score ") + score, x(25.0F), y(88.0F), size(9.0F), 0xFFDDF8E8);
        PhoneModernText.drawColored(g, PhoneSettingsStore.text("En İyi ", "Best ") + highScore, x(212.0F), y(88.0F), size(9.0F), 0xFF9CCDB1);

        drawRoundedRect(g, x(25.0F), y(104.0F), x(275.0F), y(446.0F), size(18.0F), 0xFF10281B);
        drawRoundedRect(g, x(31.0F), y(110.0F), x(269.0F), y(440.0F), size(14.0F), 0xFF091A12);
        // Inclusive loop bounds draw 14 vertical and 19 horizontal lines, closing the outer edges
        // of the board.
        for (int col = 0; col <= COLS; col++) {
            int gx = BOARD_LEFT + col * CELL;
            g.m_280509_(this.x(gx), this.y(BOARD_TOP), this.x(gx) + this.size(1.0F), this.y(BOARD_TOP + ROWS * CELL), 0x1629A866);
        }
        for (int row = 0; row <= ROWS; row++) {
            int gy = BOARD_TOP + row * CELL;
            g.m_280509_(this.x(BOARD_LEFT), this.y(gy), this.x(BOARD_LEFT + COLS * CELL), this.y(gy) + this.size(1.0F), 0x1629A866);
        }

        if (this.food != null) {
            // Offset 4 plus radius offset 5 puts the food circle's centre 9 units into its 18-unit
            // cell.
            int fx = BOARD_LEFT + food.x * CELL + 4;
            int fy = BOARD_TOP + food.y * CELL + 4;
            fillCircle(g, this.x(fx + 5), this.y(fy + 5), size(5.0F), 0xFFFFD45C);
            fillCircle(g, this.x(fx + 7), this.y(fy + 3), size(2.0F), 0xFFFFFFFF);
        }

        int idx = 0;
        for (CellPos p : snake) {
            int px = BOARD_LEFT + p.x * CELL + 2;
            int py = BOARD_TOP + p.y * CELL + 2;
            // The head is the lightest segment and gets two eye marks; body segments alternate
            // between two greens. Each segment is a 14-unit square inset 2 into its cell.
            int c = idx == 0 ? 0xFF70F0A7 : idx % 2 == 0 ? 0xFF27C874 : 0xFF31D982;
            this.drawRoundedRect(g, this.x(px), this.y(py), this.x(px + 14), this.y(py + 14), this.size(4.0F), c);
            if (idx == 0) {
                g.m_280509_(this.x(px + 4), this.y(py + 4), this.x(px + 6), this.y(py + 6), 0xFF092014);
                g.m_280509_(this.x(px + 9), this.y(py + 4), this.x(px + 11), this.y(py + 6), 0xFF092014);
            }
            idx++;
        }

        this.drawPad(g, 124, 458, 176, 493, "▲", mouseX, mouseY);
        this.drawPad(g, 66, 500, 118, 540, "◀", mouseX, mouseY);
        this.drawPad(g, 124, 500, 176, 540, paused ? "▶" : "Ⅱ", mouseX, mouseY);
        this.drawPad(g, 182, 500, 234, 540, "▶", mouseX, mouseY);
        this.drawPad(g, 124, 547, 176, 579, "▼", mouseX, mouseY);

        if (paused || gameOver) {
            drawRoundedRect(g, x(55.0F), y(220.0F), x(245.0F), y(332.0F), size(22.0F), 0xEB07110B);
            // A win also sets gameOver, so won must be checked first.
            PhoneModernText.drawCenteredColored(g,
                    won ? PhoneSettingsStore.text("Kazandın", "You won") :
                            gameOver ? PhoneSettingsStore.text("Oyun Bitti", "Game Over") : PhoneSettingsStore.text("Duraklatıldı", "Paused"),
                    x(150.0F), y(245.0F), size(18.0F), -1);
            PhoneModernText.drawCenteredColored(g,
                    gameOver ? PhoneSettingsStore.text("Ortaya dokun ve yeniden başla", "Tap the center to restart") :
                            PhoneSettingsStore.text("Devam etmek için ortaya dokun", "Tap the center to continue"),
                    x(150.0F), y(283.0F), size(7.0F), 0xFF9FB6A8);
        }
        this.drawHomeIndicator(g);
        this.drawFrame(g);
    }

    /**
     * Highlights the pad under the mouse. These rectangles are the same ones the click handler
     * tests, so the two must stay in step.
     */
    private void drawPad(GuiGraphics g, int l, int t, int r, int b, String s, int mx, int my) {
        this.drawRoundedRect(g, this.x(l), this.y(t), this.x(r), this.y(b), this.size(14.0F),
                this.inside(mx, my, l, t, r, b) ? 0xFF2D6D49 : 0xFF1C4931);
        PhoneModernText.drawCenteredColored(g, s, this.x((l + r) / 2), this.y(t + 9), this.size(13.0F), -1);
    }

    /**
     * Starts a three-segment snake on row 9 with the head at column 6 moving right; highScore is
     * deliberately left unchanged.
     */
    private void restart() {
        this.snake.clear();
        this.snake.addFirst(new CellPos(6, 9));
        this.snake.addLast(new CellPos(5, 9));
        this.snake.addLast(new CellPos(4, 9));
        this.direction = Direction.RIGHT;
        this.queuedDirection = Direction.RIGHT;
        this.moveTicks = 0;
        this.score = 0;
        this.won = false;
        this.paused = false;
        this.gameOver = false;
        this.placeFood();
    }

    /**
     * Collects every cell not covered by the snake and picks one at random. When none are left,
     * the snake fills the board and the game ends as a win.
     */
    private void placeFood() {
        ArrayList<CellPos> free = new ArrayList<>();
        for (int y = 0; y < ROWS; y++) {
            for (int x = 0; x < COLS; x++) {
                CellPos cell = new CellPos(x, y);
                if (!this.snake.contains(cell)) {
                    free.add(cell);
                }
            }
        }
        if (free.isEmpty()) {
            this.food = null;
            this.gameOver = true;
            this.won = true;
            return;
        }
        this.food = free.get(this.random.nextInt(free.size()));
    }

    /**
     * The queued turn takes effect here, before the new head is computed, so a turn applies to
     * this move.
     */
    private void step() {
        this.direction = this.queuedDirection;
        CellPos h = this.snake.peekFirst();
        // An empty snake makes no move.
        if (h == null) {
            return;
        }
        CellPos n = new CellPos(h.x + this.direction.dx, h.y + this.direction.dy);
        boolean eating = n.equals(this.food);
        // Entering the current tail cell is allowed when not eating, because the tail is removed
        // in this same step; eating keeps the tail, so that cell then counts as a hit.
        boolean collision = this.snake.contains(n) && (eating || !n.equals(this.snake.peekLast()));
        // Leaving the grid or hitting the body ends the game, and the high score is updated first.
        if (n.x < 0 || n.x >= COLS || n.y < 0 || n.y >= ROWS || collision) {
            this.gameOver = true;
            this.highScore = Math.max(this.highScore, this.score);
            return;
        }

        this.snake.addFirst(n);
        if (eating) {
            this.score++;
            this.highScore = Math.max(this.highScore, this.score);
            this.placeFood();
        } else {
            this.snake.removeLast();
        }
    }

    /**
     * Rejects a turn straight back onto the current direction: while moving RIGHT, LEFT gives 1 +
     * -1 = 0 and 0 + 0 = 0, so it is ignored.
     */
    private void queue(Direction n) {
        if (!this.direction.opposite(n)) {
            this.queuedDirection = n;
        }
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        if (paused || gameOver) {
            return;
        }
        this.moveTicks++;
        if (this.moveTicks >= Math.max(2, 6 - score / 5)) {
            this.moveTicks = 0;
            this.step();
        }
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        if (button != 0) return super.m_6375_(mx, my, button);
        if (this.handleBackButton(mx, my)) return true;
        if (this.gameOver && this.inside(mx, my, 55.0F, 220.0F, 245.0F, 332.0F)) {
            this.restart();
            return true;
        }
        if (this.paused && this.inside(mx, my, 55.0F, 220.0F, 245.0F, 332.0F)) {
            this.paused = false;
            return true;
        }
        if (this.inside(mx, my, 124.0F, 458.0F, 176.0F, 493.0F)) queue(Direction.UP);
        else if (this.inside(mx, my, 66.0F, 500.0F, 118.0F, 540.0F)) queue(Direction.LEFT);
        else if (this.inside(mx, my, 124.0F, 500.0F, 176.0F, 540.0F)) this.paused = !this.paused;
        else if (this.inside(mx, my, 182.0F, 500.0F, 234.0F, 540.0F)) queue(Direction.RIGHT);
        else if (this.inside(mx, my, 124.0F, 547.0F, 176.0F, 579.0F)) queue(Direction.DOWN);
        else return super.m_6375_(mx, my, button);
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        switch (keyCode) {
            case GLFW.GLFW_KEY_UP, GLFW.GLFW_KEY_W -> queue(Direction.UP);
            case GLFW.GLFW_KEY_DOWN, GLFW.GLFW_KEY_S -> queue(Direction.DOWN);
            case GLFW.GLFW_KEY_LEFT, GLFW.GLFW_KEY_A -> queue(Direction.LEFT);
            case GLFW.GLFW_KEY_RIGHT, GLFW.GLFW_KEY_D -> queue(Direction.RIGHT);
            case GLFW.GLFW_KEY_SPACE -> {
                if (gameOver) this.restart();
                else paused = !paused;
            }
            case GLFW.GLFW_KEY_ESCAPE -> {
                PhoneNavigationState.backOrHome(this.f_96541_);
                return true;
            }
            default -> {
                return super.m_7933_(keyCode, scanCode, modifiers);
            }
        }
        return true;
    }

    /**
     * Grid steps where y grows downward, so UP has dy -1.
     */
    private enum Direction {
        UP(0, -1), DOWN(0, 1), LEFT(-1, 0), RIGHT(1, 0);

        final int dx;
        final int dy;

        Direction(int dx, int dy) {
            this.dx = dx;
            this.dy = dy;
        }

        boolean opposite(Direction o) {
            return dx + o.dx == 0 && dy + o.dy == 0;
        }
    }

    /**
     * Value equality on x and y is what lets snake.contains and the food comparison match cells
     * created separately.
     */
    private record CellPos(int x, int y) {
    }
}
