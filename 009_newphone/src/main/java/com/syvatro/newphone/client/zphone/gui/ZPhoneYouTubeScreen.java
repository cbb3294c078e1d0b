/*
 * Embeds an MCEF browser showing YouTube inside the phone frame. It draws the browser's texture
 * into a page rectangle and forwards mouse, wheel and keyboard events to it in physical pixel
 * coordinates. The browser is either reused from PhoneYouTubeState or created once MCEF is ready,
 * possibly through a deferred callback that a generation counter can cancel; each new handle is
 * registered with that shared state. Ownership moves between this screen and the shared state: the
 * model button hands the handle over, closing stops it there, and removal closes whatever this
 * screen still owns. PhoneBrowserInput records pressed buttons and keys so they can all be
 * released before any hand-off or teardown.
 */
package com.syvatro.newphone.client.zphone.gui;

import com.elnonia.mcef.MCEF;
import com.elnonia.mcef.MCEFBrowser;
import com.syvatro.newphone.client.gui.PhoneModernText;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.zphone.PhoneBrowserInput;
import com.syvatro.newphone.client.zphone.PhoneYouTubeState;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.logging.LogUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;

import org.cef.misc.CefCursorType;
import org.lwjgl.glfw.GLFW;

public final class ZPhoneYouTubeScreen extends AbstractZPhoneScreen {
    private static final String YOUTUBE_URL = "https://www.youtube.com/";

    /**
     * Null while MCEF is loading, after a failed start, and after the browser was handed to model
     * mode or released on close.
     */
    private MCEFBrowser browser;
    /**
     * Compared by identity with PhoneYouTubeState.browser() to tell whether the shared state still
     * points at this screen's browser.
     */
    private McefBrowserHandle browserHandle;
    /**
     * Prevents a second MCEF callback from being scheduled when setup runs again before the first
     * one fires.
     */
    private boolean waitingForMcef;
    private boolean initializationFailed;
    private boolean closed;
    /**
     * Captured by each scheduled callback and incremented on removal, so stale callbacks can
     * detect that they no longer apply.
     */
    private int initializationGeneration;
    private final PhoneBrowserInput input = new PhoneBrowserInput();
    /**
     * True only while the pointer is over the page and outside the model button; it gates both
     * cursor shapes and pointer coordinates.
     */
    private boolean webHovered;

    /**
     * Page rectangle in GUI units; the browser's physical size and mouse coordinates are derived
     * from it.
     */
    private int browserLeft;
    private int browserTop;
    private int browserWidth;
    private int browserHeight;
    /**
     * Centre and radius of the round model button, which sits over the page area.
     */
    private int modelCenterX;
    private int modelCenterY;
    private int modelRadius;

    public ZPhoneYouTubeScreen() {
        super(Component.m_237113_("YouTube"));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        closed = false;
        resetCursor();
        updateLayout();
        // A browser left in PhoneYouTubeState, for example after model mode, is reused instead of
        // creating a new one, so the same page instance is shown again.
        if (browser == null && PhoneYouTubeState.browser() instanceof McefBrowserHandle existing) {
            browserHandle = existing;
            browser = existing.browser();
            browser.setFocus(true);
        }
        // An existing browser only needs its size synced to the current layout; creation is
        // skipped.
        if (browser != null) {
            resizeBrowser();
            return;
        }
        initializeBrowserWhenReady();
    }

    /**
     * Creates the browser at once if MCEF is ready. Otherwise it schedules a single callback that
     * runs on the client thread. That callback creates the browser only if this screen is still
     * the one shown and has not been removed. A false success flag switches the placeholder to the
     * failure message.
     */
    private void initializeBrowserWhenReady() {
        if (MCEF.isInitialized()) {
            createBrowser();
            return;
        }
        if (waitingForMcef) {
            return;
        }
        waitingForMcef = true;
        int generation = initializationGeneration;
        MCEF.scheduleForInit(success -> Minecraft.m_91087_().execute(() -> {
            // Ignore callbacks that arrive after this screen was removed
            if (generation != initializationGeneration) {
                return;
            }
            waitingForMcef = false;
            // The callback may fire after another screen has replaced this one, in which case
            // nothing is created.
            if (closed || Minecraft.m_91087_().f_91080_ != this) {
                return;
            }
            if (!success) {
                initializationFailed = true;
                return;
            }
            createBrowser();
        }));
    }

    /**
     * Does nothing after removal, when a browser already exists, or before MCEF is ready. On any
     * runtime or linkage failure it closes what was half built, preferring the handle so its
     * cursor listener is detached. It then clears both fields and records the failure for the
     * placeholder.
     */
    private void createBrowser() {
        if (closed || browser != null || !MCEF.isInitialized()) {
            return;
        }
        initializationFailed = false;
        try {
            // Created at physical pixel size so the page texture matches the window resolution
            // rather than GUI units.
            browser = MCEF.createBrowser(YOUTUBE_URL, false, physicalWidth(), physicalHeight());
            if (browser == null) {
                // A null result is turned into an exception so the same catch block cleans up and
                // logs it.
                throw new IllegalStateException("MCEF returned no browser");
            }
            browserHandle = new McefBrowserHandle(browser);
            browser.setFocus(true);
            // Registering with the shared state lets a later screen or the held model find and
            // reuse this browser.
            PhoneYouTubeState.attach(browserHandle);
        } catch (RuntimeException | LinkageError failure) {
            initializationFailed = true;
            if (browserHandle != null) {
                browserHandle.close();
            } else if (browser != null) {
                browser.close();
            }
            browser = null;
            browserHandle = null;
            resetCursor();
            LogUtils.getLogger().warn("YouTube browser initialization failed", failure);
        }
    }

    @Override
    public void m_6574_(Minecraft minecraft, int width, int height) {
        // The layout must be recomputed before resizing, because the browser's physical size is
        // derived from the page rectangle.
        super.m_6574_(minecraft, width, height);
        updateLayout();
        resizeBrowser();
    }

    private void updateLayout() {
        browserLeft = x(3.0F);
        browserTop = y(40.0F);
        // Clamped to at least 1 so a very small window cannot yield a zero or negative page size.
        browserWidth = Math.max(1, x(297.0F) - browserLeft);
        browserHeight = Math.max(1, y(590.0F) - browserTop);
        modelCenterX = x(280.0F);
        modelCenterY = y(305.0F);
        modelRadius = size(17.0F);
    }

    private void resizeBrowser() {
        if (browser != null && browserWidth > 0 && browserHeight > 0) {
            browser.resize(physicalWidth(), physicalHeight());
        }
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        if (this.f_96541_ != null && !this.f_96541_.m_91302_()) {
            resetCursor();
        }
    }

    /**
     * Example: a page 200 units wide at scale 2 becomes 400 pixels, and the result is never below
     * 1.
     */
    private int physicalWidth() {
        return Math.max(1, (int) Math.round(browserWidth * guiScale()));
    }

    private int physicalHeight() {
        return Math.max(1, (int) Math.round(browserHeight * guiScale()));
    }

    /**
     * Falls back to 1 when the client or window is absent and never returns less than 1, so
     * physical sizes are never smaller than GUI sizes.
     */
    private double guiScale() {
        return f_96541_ == null || f_96541_.m_91268_() == null
                ? 1.0
                : Math.max(1.0, f_96541_.m_91268_().m_85449_());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        graphics.m_280262_();
        graphics.m_280588_(browserLeft, browserTop, browserLeft + browserWidth, browserTop + browserHeight);

        // Texture id 0 means no GL texture yet, so the placeholder is drawn instead. It shows the
        // failure text only once initializationFailed is set.
        if (browser != null && browser.getRenderer().getTextureID() != 0) {
            renderBrowserTexture();
        } else {
            graphics.m_280509_(browserLeft, browserTop, browserLeft + browserWidth, browserTop + browserHeight, 0xFF0F0F0F);
            String message = initializationFailed
                    ? PhoneSettingsStore.text("YouTube tarayıcısı başlatılamadı", "YouTube browser could not start")
                    : PhoneSettingsStore.text("YouTube hazırlanıyor...", "Preparing YouTube...");
            PhoneModernText.drawCenteredColoredFitted(graphics, message, x(150.0F), y(298.0F),
                    size(9.0F), size(266.0F), 0xFFF1F1F1);
        }

        graphics.m_280618_();
        // Status bar, model button, home indicator and frame are drawn after the page so they stay
        // on top of it.
        drawStatusBar(graphics);
        drawModelButton(graphics, mouseX, mouseY);
        drawHomeIndicator(graphics);
        drawFrame(graphics);
    }

    private void drawModelButton(GuiGraphics graphics, int mouseX, int mouseY) {
        // The hover area is 2 units larger than the drawn radius, while clicks use 3 units.
        boolean hovered = insideCircle(mouseX, mouseY, modelCenterX, modelCenterY, modelRadius + size(2.0F));
        // Translucent shadow offset down and to the right of the button.
        fillCircle(graphics, modelCenterX + size(1.0F), modelCenterY + size(2.0F), modelRadius, 0x78000000);
        fillCircle(graphics, modelCenterX, modelCenterY, modelRadius, hovered ? 0xFF2D8CFF : 0xE51970D3);
        graphics.m_280509_(modelCenterX - size(7.0F), modelCenterY - size(4.0F),
                modelCenterX + size(7.0F), modelCenterY + size(4.0F), 0xFFFFFFFF);
        graphics.m_280509_(modelCenterX + size(5.0F), modelCenterY - size(2.0F),
                modelCenterX + size(7.0F), modelCenterY + size(3.0F), 0xFF2D8CFF);
    }

    /**
     * Draws one textured quad over the page rectangle with v = 0 at the top so the page appears
     * upright. Depth testing is off while drawing so the quad is not hidden, and texture unit 0 is
     * cleared afterwards.
     */
    private void renderBrowserTexture() {
        RenderSystem.disableDepthTest();
        RenderSystem.setShader(GameRenderer::m_172820_);
        RenderSystem.setShaderTexture(0, browser.getRenderer().getTextureID());

        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder builder = tesselator.m_85915_();
        builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
        builder.m_5483_(browserLeft, browserTop + browserHeight, 0.0)
                .m_7421_(0.0f, 1.0f).m_6122_(255, 255, 255, 255).m_5752_();
        builder.m_5483_(browserLeft + browserWidth, browserTop + browserHeight, 0.0)
                .m_7421_(1.0f, 1.0f).m_6122_(255, 255, 255, 255).m_5752_();
        builder.m_5483_(browserLeft + browserWidth, browserTop, 0.0)
                .m_7421_(1.0f, 0.0f).m_6122_(255, 255, 255, 255).m_5752_();
        builder.m_5483_(browserLeft, browserTop, 0.0)
                .m_7421_(0.0f, 0.0f).m_6122_(255, 255, 255, 255).m_5752_();
        tesselator.m_85914_();

        RenderSystem.setShaderTexture(0, 0);
        RenderSystem.enableDepthTest();
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // The model button is tested before the parent and the page because it overlaps the page
        // area.
        if (button == 0 && insideCircle(mouseX, mouseY, modelCenterX, modelCenterY, modelRadius + size(3.0F))) {
            enterHeldModelMode();
            return true;
        }
        if (super.m_6375_(mouseX, mouseY, button)) {
            return true;
        }
        if (browser != null && insideBrowser(mouseX, mouseY)) {
            // A press the tracker refuses is still consumed, so it does not fall through to other
            // handlers.
            if (!input.pressButton(button)) {
                return true;
            }
            browser.sendMousePress(browserMouseX(mouseX), browserMouseY(mouseY), button);
            browser.setFocus(true);
            return true;
        }
        return false;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (super.m_6348_(mouseX, mouseY, button)) {
            return true;
        }
        // Releases are forwarded for any button the tracker recorded, even outside the page, so a
        // drag that ends off the page still releases inside it.
        if (browser != null && input.releaseButton(button)) {
            browser.sendMouseRelease(browserMouseX(mouseX), browserMouseY(mouseY), button);
            return true;
        }
        return false;
    }

    @Override
    public void m_94757_(double mouseX, double mouseY) {
        webHovered = insideBrowser(mouseX, mouseY)
                && !insideCircle(mouseX, mouseY, modelCenterX, modelCenterY, modelRadius + size(3.0F));
        // While dragging, real coordinates keep flowing even when the pointer is off the page, so
        // drags are not cut short.
        if (browser != null) {
            // -1 tells the page the pointer has left it
            browser.sendMouseMove(webHovered || input.dragging() ? browserMouseX(mouseX) : -1,
                    webHovered || input.dragging() ? browserMouseY(mouseY) : -1);
        }
        // The page cursor applies only over the page; elsewhere, including over the model button,
        // the default cursor returns.
        if (webHovered && browserHandle != null) {
            browserHandle.applyCursor();
        } else {
            resetCursor();
        }
        super.m_94757_(mouseX, mouseY);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (super.m_7979_(mouseX, mouseY, button, dragX, dragY)) {
            return true;
        }
        // Only drags that began with a recorded press on the page are forwarded.
        if (browser != null && input.dragging()) {
            browser.sendMouseMove(browserMouseX(mouseX), browserMouseY(mouseY));
            return true;
        }
        return false;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Wheel events over the model button go to the parent rather than scrolling the page.
        if (browser != null && insideBrowser(mouseX, mouseY)
                && !insideCircle(mouseX, mouseY, modelCenterX, modelCenterY, modelRadius + size(3.0F))) {
            browser.sendMouseWheel(browserMouseX(mouseX), browserMouseY(mouseY), delta, 0);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Escape always closes the screen and is never sent to the page.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            m_7379_();
            return true;
        }
        if (browser != null) {
            // Every other key is consumed while a browser exists; it is recorded so it can be
            // released later.
            input.pressKey(keyCode);
            browser.sendKeyPress(keyCode, scanCode, modifiers);
            browser.setFocus(true);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_7920_(int keyCode, int scanCode, int modifiers) {
        // Only keys recorded by a press are released to the page; any other release goes to the
        // parent.
        if (browser != null && input.releaseKey(keyCode)) {
            browser.sendKeyRelease(keyCode, scanCode, modifiers);
            browser.setFocus(true);
            return true;
        }
        return super.m_7920_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(char character, int modifiers) {
        // Null characters are not forwarded as typed text.
        if (browser != null && character != '\0') {
            browser.sendKeyTyped(character, modifiers);
            browser.setFocus(true);
            return true;
        }
        return super.m_5534_(character, modifiers);
    }

    private boolean insideBrowser(double mouseX, double mouseY) {
        return mouseX >= browserLeft && mouseX < browserLeft + browserWidth
                && mouseY >= browserTop && mouseY < browserTop + browserHeight;
    }

    /**
     * Clamped into the page, then scaled. Example: a pointer 250 units right of browserLeft on a
     * 200-unit page at scale 2 clamps to 199 and gives 398.
     */
    private int browserMouseX(double mouseX) {
        return (int) Math.round(Math.max(0.0, Math.min(browserWidth - 1.0, mouseX - browserLeft)) * guiScale());
    }

    private int browserMouseY(double mouseY) {
        return (int) Math.round(Math.max(0.0, Math.min(browserHeight - 1.0, mouseY - browserTop)) * guiScale());
    }

    @Override
    public void m_7379_() {
        // Stops the shared browser through PhoneYouTubeState, then clears both fields so the
        // removal step finds no browser and does not close it a second time.
        releaseInput();
        PhoneYouTubeState.stop();
        browser = null;
        browserHandle = null;
        resetCursor();
        super.m_7379_();
    }

    /**
     * Input is released before the hand-off, which happens only if PhoneYouTubeState accepts the
     * handle. On success the references are dropped before the screen is replaced, so removal
     * leaves the model's browser open.
     */
    private void enterHeldModelMode() {
        if (browser == null || browserHandle == null || f_96541_ == null) {
            return;
        }
        releaseInput();
        if (!PhoneYouTubeState.enterModelMode(browserHandle)) {
            return;
        }
        // The browser now belongs to the held model, so this screen lets go of it
        browser = null;
        browserHandle = null;
        f_96541_.m_91152_(null);
        resetCursor();
    }

    @Override
    public void m_7861_() {
        // Marking closed and bumping the generation makes any pending MCEF callback a no-op.
        closed = true;
        initializationGeneration++;
        waitingForMcef = false;
        releaseInput();
        if (browser != null) {
            // If the shared state still holds this handle, stopping it there closes it; otherwise
            // this screen alone owns the browser and closes it directly.
            if (PhoneYouTubeState.browser() == browserHandle) {
                PhoneYouTubeState.stop();
            } else if (browserHandle != null) {
                browserHandle.close();
            } else {
                browser.close();
            }
            browser = null;
            browserHandle = null;
        }
        resetCursor();
        super.m_7861_();
    }

    /**
     * Sends a release at (0,0) for every tracked button and every tracked key, then drops focus.
     * Failures are only logged so closing can go on. Without a browser the tracker is still
     * cleared.
     */
    private void releaseInput() {
        if (browser != null) {
            try {
                input.releaseAll(
                        button -> browser.sendMouseRelease(0, 0, button),
                        key -> browser.sendKeyRelease(key, 0L, 0)
                );
                browser.setFocus(false);
            } catch (RuntimeException | LinkageError failure) {
                LogUtils.getLogger().warn("Could not release YouTube input", failure);
            }
        } else {
            input.releaseAll(button -> {}, key -> {});
        }
        webHovered = false;
    }

    /**
     * Restores the default system cursor and makes the pointer visible while any screen is open.
     * With no screen open it disables the cursor again only when f_91067_.m_91600_() returns true.
     */
    private static void resetCursor() {
        var mc = Minecraft.m_91087_();
        if (mc == null || mc.m_91268_() == null) {
            return;
        }
        long window = mc.m_91268_().m_85439_();
        GLFW.glfwSetCursor(window, 0L);
        if (mc.f_91080_ != null) {
            GLFW.glfwSetInputMode(window, GLFW.GLFW_CURSOR, GLFW.GLFW_CURSOR_NORMAL);
        } else if (mc.f_91067_.m_91600_()) {
            GLFW.glfwSetInputMode(window, GLFW.GLFW_CURSOR, GLFW.GLFW_CURSOR_DISABLED);
        }
    }

    /**
     * Handle shared with PhoneYouTubeState. Once closed it ignores focus and resize calls, reports
     * texture 0 and creates no screen.
     */
    private static final class McefBrowserHandle implements PhoneYouTubeState.BrowserHandle {
        private final MCEFBrowser browser;
        private boolean closed;
        private CefCursorType cursor = CefCursorType.POINTER;

        private McefBrowserHandle(MCEFBrowser browser) {
            this.browser = browser;
            // Cursor changes are queued onto the client thread and dropped if the handle has
            // closed by the time they run.
            browser.setCursorChangeListener(type -> {
                var mc = Minecraft.m_91087_();
                mc.execute(() -> {
                    if (!closed) {
                        cursor = CefCursorType.fromId(type);
                        applyCursor();
                    }
                });
            });
        }

        /**
         * Applies the page cursor only when a YouTube screen holding this exact handle is shown
         * and PhoneBrowserInput.cursorAllowed agrees, using that screen's hover flag.
         */
        private void applyCursor() {
            Minecraft mc = Minecraft.m_91087_();
            if (!(mc.f_91080_ instanceof ZPhoneYouTubeScreen screen) || screen.browserHandle != this
                    || !PhoneBrowserInput.cursorAllowed(closed, true, screen.webHovered, mc.m_91302_())) {
                return;
            }
            browser.setCursor(cursor == null ? CefCursorType.POINTER : cursor);
        }

        private MCEFBrowser browser() { return browser; }
        @Override public int textureId() { return closed ? 0 : browser.getRenderer().getTextureID(); }
        @Override public void setFocus(boolean focused) { if (!closed) browser.setFocus(focused); }
        @Override public void resize(int width, int height) {
            if (!closed) browser.resize(Math.max(1, width), Math.max(1, height));
        }

        @Override
        public void close() {
            // A second call returns immediately. The listener is replaced first so a late cursor
            // change cannot reach a closed browser.
            if (closed) return;
            closed = true;
            browser.setCursorChangeListener(type -> {});
            try {
                browser.setFocus(false);
                browser.close();
            } catch (RuntimeException | LinkageError failure) {
                LogUtils.getLogger().warn("Could not close YouTube browser", failure);
            }
            resetCursor();
        }

        @Override
        public Screen createScreen() {
            // A closed handle yields null so no screen is built around a closed browser.
            return closed ? null : new ZPhoneYouTubeScreen();
        }
    }

    /**
     * Compares squared distances to avoid a square root. Example: dx 3 and dy 4 give 25, which is
     * inside a radius of 5.
     */
    private static boolean insideCircle(double x, double y, int centerX, int centerY, int radius) {
        double dx = x - centerX;
        double dy = y - centerY;
        return dx * dx + dy * dy <= (double) radius * radius;
    }
}
