/*
 * Runs a side-scrolling jump game inside the phone frame: creepers spawn at the right edge of a
 * play panel, slide left each tick, and end the run when they overlap the runner. A left click on
 * the panel or action button, or certain keys, goes through jumpOrStart, which starts, restarts or
 * jumps. The per-tick override advances physics, spawning and collisions through updateGame only
 * while started and not over. The draw override reads the same fields to paint the scene. Score
 * counts obstacles that fully pass the left edge, and best is kept across restarts.
 */
package com.syvatro.newphone.client.zphone.gui;

import com.syvatro.newphone.client.gui.PhoneModernText;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.zphone.PhoneNavigationState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class ZPhoneCreeperRushScreen extends AbstractZPhoneScreen {
    /**
     * Positions are in panel layout units passed through x(), y() and size(); obstacle bottoms
     * rest on GROUND_Y, and playerY is the runner's top edge, so on the ground it is 451 - 30 =
     * 421.
     */
    private static final float GROUND_Y = 451F;
    private static final float PLAYER_X = 61F;
    private static final float PLAYER_SIZE = 30F;
    private final List<Obstacle> obstacles = new ArrayList<>();
    private final Random random = new Random();
    private float playerY = GROUND_Y - PLAYER_SIZE;
    private float velocityY;
    /**
     * Ticks left until the next obstacle spawns; the first one arrives 28 ticks after a start.
     */
    private int spawnTicks = 28;
    private int score;
    /**
     * Highest score reached on this screen; resetGame leaves it untouched.
     */
    private int best;
    private boolean gameOver;
    private boolean started;

    public ZPhoneCreeperRushScreen() {
        super(Component.m_237113_("Creeper Rush"));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        g.m_280509_(x(3F), y(8F), x(297F), y(606F), 0xFF0B1020);
        fillCircle(g, x(252F), y(96F), size(96F), 0x273D55FF);
        fillCircle(g, x(44F), y(418F), size(115F), 0x1C7F5DFF);
        drawStatusBar(g);
        drawBackButton(g, PhoneSettingsStore.text("Geri", "Back"));
        PhoneModernText.drawColored(g, "Creeper Rush", x(61F), y(52F), size(18F), 0xFFFFFFFF);
        PhoneModernText.drawColored(g, PhoneSettingsStore.text("Skor ", "Score ") + score, x(24F), y(88F), size(9F), 0xFFE7E8FF);
        PhoneModernText.drawColored(g, PhoneSettingsStore.text("En İyi ", "Best ") + best, x(213F), y(88F), size(9F), 0xFFB5A9F8);
        drawRoundedRect(g, x(20F), y(105F), x(280F), y(486F), size(22F), 0xFF151B32);
        // Only the world drawing sits between this call and the one after drawWorld, using the
        // panel's inner rectangle, 2 units inside the rounded panel.
        g.m_280588_(x(22F), y(107F), x(278F), y(484F));
        drawWorld(g);
        g.m_280618_();
        drawRoundedRect(g, x(65F), y(508F), x(235F), y(556F), size(24F), gameOver ? 0xFFE75555 : 0xFF7552DB);
        PhoneModernText.drawCenteredColored(g, gameOver ? PhoneSettingsStore.text("Yeniden Başla", "Restart") : started ? PhoneSettingsStore.text("Zıpla", "Jump") : PhoneSettingsStore.text("Başla", "Start"), x(150F), y(522F), size(12F), 0xFFFFFFFF);
        PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("Boşluk veya ekrana dokun", "Press SPACE or tap the screen"), x(150F), y(566F), size(7F), 0xFF9EA8C4);
        drawHomeIndicator(g);
        drawFrame(g);
    }

    private void drawWorld(GuiGraphics g) {
        int left = 22;
        int top = 107;
        int right = 278;
        int bottom = 484;
        for (int py = top; py < bottom; py += 3) {
            // t runs from 0 at the panel top toward 1 at the bottom, so the colour moves from (25,
            // 34, 67) to near (41, 60, 102); each stripe is 3 units tall and the last one is cut
            // at bottom.
            float t = (py - top) / (float) (bottom - top);
            int r = Math.round(25 + t * 16);
            int gr = Math.round(34 + t * 26);
            int b = Math.round(67 + t * 35);
            g.m_280509_(x(left), y(py), x(right), y(Math.min(bottom, py + 3)), 0xFF000000 | (r << 16) | (gr << 8) | b);
        }
        fillCircle(g, x(230F), y(160F), size(32F), 0x36C5E0FF);
        g.m_280509_(x(22F), y(451F), x(278F), y(484F), 0xFF19251C);
        g.m_280509_(x(22F), y(451F), x(278F), y(458F), 0xFF58B85D);
        for (int i = 0; i < 9; i++) {
            // Dashes are 32 units apart and shift left 3 units per point of score, wrapping every
            // 32, so they move only when the score changes.
            int gx = 28 + i * 32 - (score * 3 % 32);
            g.m_280509_(x(gx), y(466F), x(gx + 18), y(470F), 0xFF243429);
        }
        drawRunner(g, Math.round(PLAYER_X), Math.round(playerY));
        for (Obstacle o : obstacles) {
            // Obstacle bottoms sit on GROUND_Y, so the top is GROUND_Y minus the height.
            drawCreeper(g, Math.round(o.x), Math.round(GROUND_Y - o.height), Math.round(o.width), Math.round(o.height));
        }
        if (!started || gameOver) {
            drawRoundedRect(g, x(54F), y(242F), x(246F), y(340F), size(22F), 0xDC090D18);
            PhoneModernText.drawCenteredColored(g, gameOver ? PhoneSettingsStore.text("Creeper seni yakaladı!", "The Creeper caught you!") : PhoneSettingsStore.text("Creeperlardan kaç", "Run from the Creepers"), x(150F), y(267F), size(14F), 0xFFFFFFFF);
            PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("Zamanlamanı iyi yap", "Time your jumps carefully"), x(150F), y(303F), size(8F), 0xFFB2BED7);
        }
    }

    private void drawRunner(GuiGraphics g, int px, int py) {
        drawRoundedRect(g, x(px), y(py), x(px + 30), y(py + 30), size(7F), 0xFF4C9DFF);
        g.m_280509_(x(px + 5), y(py + 8), x(px + 10), y(py + 13), 0xFFFFFFFF);
        g.m_280509_(x(px + 20), y(py + 8), x(px + 25), y(py + 13), 0xFFFFFFFF);
        g.m_280509_(x(px + 7), y(py + 20), x(px + 23), y(py + 23), 0xFF12243A);
        g.m_280509_(x(px + 4), y(py + 29), x(px + 12), y(py + 35), 0xFF2A66B4);
        g.m_280509_(x(px + 18), y(py + 29), x(px + 26), y(py + 35), 0xFF2A66B4);
    }

    private void drawCreeper(GuiGraphics g, int px, int py, int w, int h) {
        drawRoundedRect(g, x(px), y(py), x(px + w), y(py + h), size(5F), 0xFF69D35C);
        // u scales the face with width, so widths 25 to 36 give u of 3 to 5; with w = 28 and u =
        // 4, the eyes span 4..12 and 16..24, and the mouth spans 12..16 across rows 12..20.
        int u = Math.max(2, w / 7);
        g.m_280509_(x(px + u), y(py + u), x(px + u * 3), y(py + u * 3), 0xFF172117);
        g.m_280509_(x(px + w - u * 3), y(py + u), x(px + w - u), y(py + u * 3), 0xFF172117);
        g.m_280509_(x(px + u * 3), y(py + u * 3), x(px + w - u * 3), y(py + u * 5), 0xFF172117);
    }

    private void jumpOrStart() {
        // After a loss, one press both resets and jumps, so no second press is needed to resume
        // play.
        if (gameOver) {
            resetGame();
            started = true;
            velocityY = -12.5F;
            return;
        }
        if (!started) {
            started = true;
        }
        // Jumps only within 1 unit of the ground, which blocks mid-air jumps; a first start press
        // from the ground also jumps.
        if (playerY >= GROUND_Y - PLAYER_SIZE - 1F) {
            velocityY = -12.5F;
        }
    }

    /**
     * started is not touched here and best is kept, so callers set started themselves.
     */
    private void resetGame() {
        obstacles.clear();
        playerY = GROUND_Y - PLAYER_SIZE;
        velocityY = 0F;
        spawnTicks = 28;
        score = 0;
        gameOver = false;
    }

    private void updateGame() {
        // Gravity adds 1.05 per tick; from a -12.5 jump, 11 rising steps sum to 68.2 units before
        // the velocity turns positive, giving roughly two dozen ticks in the air.
        velocityY += 1.05F;
        playerY += velocityY;
        if (playerY >= GROUND_Y - PLAYER_SIZE) {
            playerY = GROUND_Y - PLAYER_SIZE;
            velocityY = 0F;
        }
        // At score 0 the next gap is 42 to 63 ticks; it shrinks by one tick per 6 points and is
        // floored at 24, which the shortest draw first hits at score 108.
        if (--spawnTicks <= 0) {
            float w = 25F + random.nextInt(12);
            float h = 31F + random.nextInt(18);
            // Spawns at x 282, just past the panel's right edge at 278, with width 25..36 and
            // height 31..48.
            obstacles.add(new Obstacle(282F, w, h));
            spawnTicks = Math.max(24, 42 + random.nextInt(22) - score / 6);
        }
        Iterator<Obstacle> it = obstacles.iterator();
        while (it.hasNext()) {
            Obstacle o = it.next();
            // Speed starts at 5.2, grows 0.045 per point and caps at 9 from score 85 (5.2 + 85 ×
            // 0.045 = 9.025).
            o.x -= Math.min(9.0F, 5.2F + score * 0.045F);
            // An obstacle scores only once its right edge has passed the panel's left side at 22;
            // removal goes through the iterator because the list is being walked.
            if (o.x + o.width < 22F) {
                it.remove();
                score++;
                best = Math.max(best, score);
                continue;
            }
            // Both hitboxes are shrunk so grazing corners don't count: the runner by 3 on left,
            // right and top (x 64..88), and the creeper by 2 on each side and on top. Returning
            // here leaves later obstacles unmoved for this tick.
            if (intersects(PLAYER_X + 3F, playerY + 3F, 24F, 27F, o.x + 2F, GROUND_Y - o.height + 2F, o.width - 4F, o.height - 2F)) {
                gameOver = true;
                best = Math.max(best, score);
                return;
            }
        }
    }

    private boolean intersects(float ax, float ay, float aw, float ah, float bx, float by, float bw, float bh) {
        // Comparisons are strict, so boxes that only touch along an edge don't collide.
        return ax < bx + bw && ax + aw > bx && ay < by + bh && ay + ah > by;
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // The game is frozen before the first press and after a loss, while drawing still shows
        // the last state.
        if (started && !gameOver) updateGame();
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Only button 0 is handled here; the back button takes priority, then taps in the play
        // panel or on the action button.
        if (button != 0) return super.m_6375_(mx, my, button);
        if (handleBackButton(mx, my)) return true;
        if (inside(mx, my, 22F, 107F, 278F, 484F) || inside(mx, my, 65F, 508F, 235F, 556F)) {
            jumpOrStart();
            return true;
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // All three keys share the jump/start action, and key 256 navigates back through
        // PhoneNavigationState.
        if (keyCode == 32 || keyCode == 265 || keyCode == 87) {
            jumpOrStart();
            return true;
        }
        if (keyCode == 256) {
            PhoneNavigationState.backOrHome(f_96541_);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    private static final class Obstacle {
        /**
         * x is the left edge and moves every tick, while width and height are fixed at spawn.
         */
        float x;
        final float width;
        final float height;

        Obstacle(float x, float width, float height) {
            this.x = x;
            this.width = width;
            this.height = height;
        }
    }
}
