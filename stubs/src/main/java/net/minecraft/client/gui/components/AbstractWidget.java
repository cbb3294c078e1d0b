// Stand-in for Minecraft's AbstractWidget: a widget with bounds, message, tooltip, visibility, activity and focus.
// A left click inside an active, visible widget plays the click sound and calls onClick; render marks it hovered and
// calls renderWidget (which draws nothing here).
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

public abstract class AbstractWidget implements Renderable, GuiEventListener, NarratableEntry {
    /** width */
    protected int f_93618_;
    /** height */
    protected int f_93619_;
    private int x;
    private int y;
    private Component message;
    /** isHovered */
    protected boolean f_93622_;
    /** active */
    public boolean f_93623_ = true;
    /** visible */
    public boolean f_93624_ = true;
    private boolean focused;
    private Tooltip tooltip;
    private int fgColor = -1;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.f_93618_ = width;
        this.f_93619_ = height;
        this.message = message;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!f_93624_) return;
        f_93622_ = mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
        // The tooltip given to setTooltip is never shown in this stub; Minecraft updates it after
        // renderWidget.
        m_87963_(graphics, mouseX, mouseY, partialTick);
    }

    /** renderWidget(GuiGraphics, int, int, float) */
    protected abstract void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

    /** renderScrollingString(GuiGraphics, Font, Component, int, int, int, int, int): draws nothing. */
    protected static void m_280138_(GuiGraphics graphics, Font font, Component text, int minX, int minY, int maxX,
            int maxY, int color) {
    }

    /** onClick(double, double) */
    public void m_5716_(double mouseX, double mouseY) {
    }

    /** onRelease(double, double) */
    public void m_7691_(double mouseX, double mouseY) {
    }

    /** onDrag(double, double, double, double) */
    protected void m_7212_(double mouseX, double mouseY, double dragX, double dragY) {
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (!f_93623_ || !f_93624_ || !m_7972_(button) || !m_93680_(mouseX, mouseY)) return false;
        Minecraft mc = Minecraft.m_91087_();
        // Without a Minecraft instance the click sound is skipped here; Minecraft always plays it.
        if (mc != null) m_7435_(mc.m_91106_());
        m_5716_(mouseX, mouseY);
        return true;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (!m_7972_(button)) return false;
        m_7691_(mouseX, mouseY);
        return true;
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (!m_7972_(button)) return false;
        m_7212_(mouseX, mouseY, dragX, dragY);
        return true;
    }

    /** isValidClickButton(int) */
    protected boolean m_7972_(int button) {
        return button == 0;
    }

    /** clicked(double, double) */
    protected boolean m_93680_(double mouseX, double mouseY) {
        return f_93623_ && f_93624_ && mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
    }

    @Override
    public boolean m_5953_(double mouseX, double mouseY) {
        return m_93680_(mouseX, mouseY);
    }

    /** playDownSound(SoundManager) */
    public void m_7435_(SoundManager sounds) {
        sounds.m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0F));
    }

    /** isHoveredOrFocused() */
    public boolean m_198029_() {
        return f_93622_ || focused;
    }

    @Override
    public void m_93692_(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean m_93696_() {
        return focused;
    }

    /** getMessage() */
    public Component m_6035_() {
        return message;
    }

    /** setMessage(Component) */
    public void m_93666_(Component message) {
        this.message = message;
    }

    /** setTooltip(Tooltip) */
    public void m_257544_(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    /** getX() */
    public int m_252754_() {
        return x;
    }

    /** getY() */
    public int m_252907_() {
        return y;
    }

    /** setX(int) */
    public void m_252865_(int x) {
        this.x = x;
    }

    /** setY(int) */
    public void m_253211_(int y) {
        this.y = y;
    }

    /** setPosition(int, int) */
    public void m_264152_(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /** getWidth() */
    public int m_5711_() {
        return f_93618_;
    }

    /** getHeight() */
    public int m_93694_() {
        return f_93619_;
    }

    /** setWidth(int) */
    public void m_93674_(int width) {
        this.f_93618_ = width;
    }

    @Override
    public NarrationPriority m_142684_() {
        return focused ? NarrationPriority.FOCUSED : f_93622_ ? NarrationPriority.HOVERED : NarrationPriority.NONE;
    }

    @Override
    public final void m_142291_(NarrationElementOutput output) {
        m_168802_(output);
    }

    /** updateWidgetNarration(NarrationElementOutput) */
    protected void m_168802_(NarrationElementOutput output) {
        // Narrates the message as the title in this stub; in Minecraft this method is abstract and
        // each widget supplies its own narration.
        output.m_169146_(NarratedElementType.TITLE, message);
    }
}
