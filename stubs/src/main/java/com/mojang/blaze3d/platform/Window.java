// Stand-in for Minecraft's Window: the game window's size and GUI scale as fields (854x480 unless the client start
// sets another); there is no real window.
package com.mojang.blaze3d.platform;

public final class Window {
    private final long handle = 1L;
    private int width;
    private int height;
    private double guiScale = 1.0;
    private int guiScaledWidth;
    private int guiScaledHeight;

    public Window(int width, int height) {
        this.width = width;
        this.height = height;
        m_85378_(1.0);
    }

    /** getWindow(): the window handle. */
    public long m_85439_() {
        return handle;
    }

    /** getWidth() */
    public int m_85441_() {
        return width;
    }

    /** getHeight() */
    public int m_85442_() {
        return height;
    }

    /** getGuiScaledWidth() */
    public int m_85445_() {
        return guiScaledWidth;
    }

    /** getGuiScaledHeight() */
    public int m_85446_() {
        return guiScaledHeight;
    }

    /** getGuiScale() */
    public double m_85449_() {
        return guiScale;
    }

    /** calculateScale(int, boolean): the largest scale up to the wanted one (0 = as large as fits) at which the GUI is at
     * least 320x240. */
    public int m_85385_(int wanted, boolean forceUnicode) {
        int scale = 1;
        while (scale != wanted && scale < width && scale < height && width / (scale + 1) >= 320 && height / (scale + 1) >= 240) {
            scale++;
        }
        return forceUnicode && scale % 2 != 0 ? scale + 1 : scale;
    }

    /** setGuiScale(double) */
    public void m_85378_(double scale) {
        guiScale = scale;
        guiScaledWidth = (int) Math.ceil(width / scale);
        guiScaledHeight = (int) Math.ceil(height / scale);
    }

    /** The window is resized (the client start's stand-in for the user resizing it). */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        m_85378_(guiScale);
    }
}
