// Stand-in for MCEF's MCEFBrowser: a headless browser keeping its page, size, focus, cursor and the keys and mouse
// buttons held down; it shows nothing.
package com.elnonia.mcef;

import java.util.HashSet;
import java.util.Set;
import java.util.function.IntConsumer;

import org.cef.misc.CefCursorType;

/**
 * Only tracks state: press and release add and remove codes from the held-down sets, close()
 * clears them, and the stored cursor listener is never called, even by setCursor.
 */
public class MCEFBrowser {
    private final String url;
    private final boolean transparent;
    private final MCEFRenderer renderer = new MCEFRenderer();
    private final Set<Integer> keysDown = new HashSet<>();
    private final Set<Integer> buttonsDown = new HashSet<>();
    private int width;
    private int height;
    private boolean focus;
    private boolean closed;
    private CefCursorType cursor = CefCursorType.POINTER;
    private IntConsumer cursorListener = type -> {};

    MCEFBrowser(String url, boolean transparent, int width, int height) {
        this.url = url;
        this.transparent = transparent;
        this.width = width;
        this.height = height;
    }

    public MCEFRenderer getRenderer() { return renderer; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public boolean isFocused() { return focus; }
    public CefCursorType getCursor() { return cursor; }

    public void setFocus(boolean focus) { this.focus = focus; }
    public void close() { closed = true; keysDown.clear(); buttonsDown.clear(); }

    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void sendMousePress(int x, int y, int button) { buttonsDown.add(button); }
    public void sendMouseRelease(int x, int y, int button) { buttonsDown.remove(button); }
    public void sendMouseMove(int x, int y) {}
    public void sendMouseWheel(int x, int y, double amount, int modifiers) {}
    public void sendKeyPress(int keyCode, long scanCode, int modifiers) { keysDown.add(keyCode); }
    public void sendKeyRelease(int keyCode, long scanCode, int modifiers) { keysDown.remove(keyCode); }
    public void sendKeyTyped(char c, int modifiers) {}

    /** the listener gets the id of each cursor the page asks for */
    public void setCursorChangeListener(IntConsumer listener) {
        cursorListener = listener;
    }

    public void setCursor(CefCursorType cursor) {
        this.cursor = cursor;
    }
}
