/*
 * Fixed design-space geometry for the 620 by 610 Duo canvas and the mapping from that space to
 * screen pixels. fit picks a scale and origin for a window size, Surface converts design values
 * and hit-tests regions, and the region constants and factories hold the shared positions.
 */
package com.syvatro.newphone.client.duo;

/** Fixed logical coordinates for the iPhone Duo canvas. */
public final class DuoLayout {
    public static final int WIDTH = 620;
    public static final int HEIGHT = 610;
    public static final int RIGHT = 320;
    public static final int APP_WIDTH = 300;
    public static final int APPS_PER_PAGE = 18;

    private DuoLayout() {
    }

    public record Region(int x, int y, int width, int height) {
    }

    public record Surface(int x, int y, float scale) {
        // Design coordinates are scaled and offset from the surface origin.
        public int x(float design) { return x + Math.round(design * scale); }
        public int y(float design) { return y + Math.round(design * scale); }
        /**
         * Sizes never round to zero, so thin lines and tiny text stay at least one pixel.
         */
        public int size(float design) { return Math.max(1, Math.round(design * scale)); }
        /**
         * Hit tests are half-open: the left and top edges count as inside, the right and bottom
         * edges do not.
         */
        public boolean inside(double px, double py, Region r) {
            return px >= x(r.x()) && px < x(r.x() + r.width()) && py >= y(r.y()) && py < y(r.y() + r.height());
        }
    }

    /**
     * Fits the canvas into the screen, applying the user's scale preference and keeping a margin around it.
     */
    public static Surface fit(int width, int height, float preference) {
        // At 1280 by 720 with preference 1: arms = min(1.272, 0.863) = 0.863, and the margin cap
        // min(1.963, 1.035) leaves it, so x = round((1280 - 535.1) / 2) = 372 and y = round(79.2)
        // = 79. The preference is clamped to 0.7..1.12 and the final scale to at least 0.01.
        float arms = Math.min(width * .64f / 644f, height * .76f / 634f);
        float scale = arms * Math.max(.7f, Math.min(1.12f, preference));
        // Never exceed the viewport minus a small margin.
        scale = Math.max(.01f, Math.min(scale, Math.min((width - 16) / 644f, (height - 16) / 680f)));
        return new Surface(Math.round((width - WIDTH * scale) / 2f), Math.round(height * .11f), scale);
    }

    public static Region appIcon(int index) {
        // Six columns 96 apart and rows 91 apart; index 7 lands at (131, 284).
        return new Region(35 + (index % 6) * 96, 193 + (index / 6) * 91, 58, 58);
    }

    public static Region dockIcon(int index) {
        return new Region(129 + index * 104, 510, 58, 58);
    }

    public static Region quickSwitch(int index) {
        // Two columns 128 apart and rows 66 apart.
        return new Region(342 + (index % 2) * 128, 437 + (index / 2) * 66, 118, 52);
    }

    public static final Region HOME = new Region(262, 594, 96, 16);
    public static final Region FOLD = new Region(560, 16, 44, 28);
    public static final Region NOTIFICATIONS = new Region(340, 55, 260, 46);
    public static final Region HOME_NOTIFICATIONS = new Region(366, 65, 219, 70);
    public static final Region UNLOCK = new Region(42, 493, 237, 63);
}
