/*
 * Keeps one YouTube browser session and a model-mode flag in static fields, so the browser can
 * leave its screen, keep running and be drawn on the 3D phone model, then reopen. attach installs
 * a session, closing any different earlier one, and registers a texture wrapper once under a fixed
 * location. enterModelMode attaches, unfocuses and resizes the session before raising the flag;
 * reopen lowers the flag and asks the session for a fresh screen; stop drops and closes it. The
 * wrapper reports the attached session's texture id on each call, so the single shared render type
 * draws whichever session is current, or id 0 when none is.
 */
package com.syvatro.newphone.client.zphone;

import java.io.IOException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Держит сессию браузера YouTube между обычным экраном телефона и режимом 3D-модели.
 * Здесь хранятся только ссылка на сессию и общий тип рендера для её текстуры.
 */
public final class PhoneYouTubeState {
    /**
     * Fixed size the session is resized to on entering model mode, whatever the window size is.
     */
    private static final int HELD_BROWSER_WIDTH = 1280;
    private static final int HELD_BROWSER_HEIGHT = 720;
    /**
     * Location the wrapper texture is registered under and the render type draws from.
     */
    private static final ResourceLocation BROWSER_TEXTURE = new ResourceLocation("newphone", "dynamic/youtube_browser");

    private static BrowserHandle browser;
    private static boolean modelMode;
    /**
     * Set only after registration succeeds, so a call made while Minecraft is unavailable retries
     * on the next attach.
     */
    private static boolean textureRegistered;

    private PhoneYouTubeState() {
    }

    public static BrowserHandle browser() {
        return browser;
    }

    public static boolean isModelMode() {
        // The flag alone is not enough: without an attached session this reports false.
        return modelMode && browser != null;
    }

    public static int textureId() {
        return browser == null ? 0 : browser.textureId();
    }

    public static RenderType renderType() {
        return BrowserRenderType.TYPE;
    }

    public interface BrowserHandle {
        int textureId();
        void setFocus(boolean focused);
        void resize(int width, int height);
        void close();
        /** Создаёт экран для уже существующей сессии браузера. */
        Screen createScreen();
    }

    private static final class BrowserRenderType {
        /**
         * Held in a nested class so the render type is built on the first renderType() call, not
         * when PhoneYouTubeState loads.
         */
        private static final RenderType TYPE = RenderType.m_110443_(BROWSER_TEXTURE, false);
    }

    public static void attach(BrowserHandle newBrowser) {
        if (newBrowser == null) return;
        // Attaching the handle that is already held does not close it; a different one replaces
        // and closes the old session.
        if (browser != null && browser != newBrowser) browser.close();
        browser = newBrowser;
        modelMode = false;
        ensureTextureRegistered();
    }

    public static boolean enterModelMode(BrowserHandle activeBrowser) {
        if (activeBrowser == null) return false;
        // attach resets the flag to false, so the flag is raised only after the session is
        // unfocused and resized.
        attach(activeBrowser);
        activeBrowser.setFocus(false);
        activeBrowser.resize(HELD_BROWSER_WIDTH, HELD_BROWSER_HEIGHT);
        modelMode = true;
        return true;
    }

    /** Выходит из режима модели и снова открывает экран браузера для той же сессии. */
    public static void reopen(Minecraft minecraft) {
        if (!isModelMode() || minecraft == null) return;
        modelMode = false;
        Screen screen = browser.createScreen();
        // A handle that cannot build a screen is stopped and closed rather than left attached
        // outside model mode.
        if (screen == null) {
            stop();
            return;
        }
        minecraft.m_91152_(screen);
    }

    public static void stop() {
        modelMode = false;
        BrowserHandle old = browser;
        // The field is cleared before close runs, so the static state is already empty while the
        // old session shuts down.
        browser = null;
        if (old != null) old.close();
    }

    private static void ensureTextureRegistered() {
        if (textureRegistered) return;
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null) return;
        minecraft.m_91097_().m_118495_(BROWSER_TEXTURE, new BrowserTexture());
        textureRegistered = true;
    }

    /** Обёртка чужой OpenGL-текстуры браузера; сама её не освобождает и не закрывает. */
    private static final class BrowserTexture extends AbstractTexture {
        /**
         * No GL id is stored here; the other overrides are empty so the session keeps ownership of
         * its texture.
         */
        @Override public int m_117963_() { return textureId(); }
        @Override public void m_6704_(ResourceManager manager) throws IOException { }
        @Override public void m_117964_() { }
        @Override public void close() { }
    }
}
