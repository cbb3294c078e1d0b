// Stand-in for Minecraft's AbstractSelectionList: a vertically scrolled list of entries between a top and a bottom
// edge, with an optional header strip; clicks go to the entry under the mouse. Nothing is drawn.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.narration.NarrationElementOutput;

public abstract class AbstractSelectionList<E extends AbstractSelectionList.Entry<E>> extends AbstractContainerEventHandler
        implements Renderable, NarratableEntry {
    /** itemHeight */
    protected final int f_93387_;
    private final List<E> children = new ArrayList<>();
    /** width */
    protected int f_93388_;
    /** height */
    protected int f_93389_;
    /** y0 */
    protected int f_93390_;
    /** y1 */
    protected int f_93391_;
    /** x1 */
    protected int f_93392_;
    /** x0 */
    protected int f_93393_;
    /** headerHeight */
    protected int f_93395_;
    private double scrollAmount;

    public AbstractSelectionList(Minecraft minecraft, int width, int height, int y0, int y1, int itemHeight) {
        this.f_93388_ = width;
        this.f_93389_ = height;
        this.f_93390_ = y0;
        this.f_93391_ = y1;
        this.f_93387_ = itemHeight;
        this.f_93393_ = 0;
        this.f_93392_ = width;
    }

    /** setRenderHeader(boolean, int) */
    protected void m_93473_(boolean renderHeader, int headerHeight) {
        this.f_93395_ = renderHeader ? headerHeight : 0;
    }

    @Override
    public List<E> m_6702_() {
        return children;
    }

    /** addEntry(E) */
    protected int m_7085_(E entry) {
        children.add(entry);
        entry.list = this;
        return children.size() - 1;
    }


    /** getRowWidth() */
    public int m_5759_() {
        return 220;
    }

    /** getRowLeft() */
    public int m_5747_() {
        return f_93393_ + f_93388_ / 2 - m_5759_() / 2 + 2;
    }

    /** getRowTop(int) */
    protected int m_7610_(int index) {
        return f_93390_ + 4 - (int) scrollAmount + index * f_93387_ + f_93395_;
    }

    /** getEntryAtPosition(double, double) */
    protected final E m_93412_(double mouseX, double mouseY) {
        int half = m_5759_() / 2;
        int center = f_93393_ + f_93388_ / 2;
        int offset = (int) Math.floor(mouseY - f_93390_) - f_93395_ + (int) scrollAmount - 4;
        int index = offset / f_93387_;
        return mouseX >= center - half && mouseX <= center + half && offset >= 0 && index < children.size()
                && mouseY >= f_93390_ && mouseY <= f_93391_ ? children.get(index) : null;
    }

    /** getScrollAmount() */
    public double m_93517_() {
        return scrollAmount;
    }

    /** setScrollAmount(double) */
    public void m_93410_(double amount) {
        scrollAmount = Math.max(0, Math.min(amount, m_93518_()));
    }

    /** getMaxScroll() */
    public int m_93518_() {
        return Math.max(0, children.size() * f_93387_ + f_93395_ + 4 - (f_93391_ - f_93390_ - 4));
    }

    @Override
    public boolean m_5953_(double mouseX, double mouseY) {
        return mouseY >= f_93390_ && mouseY <= f_93391_ && mouseX >= f_93393_ && mouseX <= f_93392_;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (!m_5953_(mouseX, mouseY)) return false;
        E entry = m_93412_(mouseX, mouseY);
        if (entry != null && entry.m_6375_(mouseX, mouseY, button)) {
            m_7522_(entry);
            m_7897_(true);
            return true;
        }
        // A click on no entry gives false in this stub; Minecraft also handles scrollbar drags and
        // header clicks there.
        return false;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        m_93410_(scrollAmount - delta * f_93387_ / 2.0);
        return true;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Every entry is rendered, including rows scrolled outside the top and bottom edges, which
        // Minecraft skips; no background, header or scrollbar is drawn.
        for (int i = 0; i < children.size(); i++) {
            children.get(i).m_6311_(graphics, i, m_7610_(i), m_5747_(), m_5759_(), f_93387_ - 4, mouseX, mouseY,
                    children.get(i) == m_93412_(mouseX, mouseY), partialTick);
        }
    }

    @Override
    public NarrationPriority m_142684_() {
        // Never HOVERED in this stub; Minecraft answers HOVERED while an entry lies under the
        // mouse.
        return m_93696_() ? NarrationPriority.FOCUSED : NarrationPriority.NONE;
    }

    /**
     * Adds no narration in this stub; Minecraft narrates the hovered or selected entry.
     */
    @Override
    public void m_142291_(NarrationElementOutput output) {
    }

    public int getWidth() {
        return f_93388_;
    }

    public int getHeight() {
        return f_93389_;
    }

    public int getTop() {
        return f_93390_;
    }

    public int getBottom() {
        return f_93391_;
    }

    public int getLeft() {
        return f_93393_;
    }

    public int getRight() {
        return f_93392_;
    }

    public abstract static class Entry<E extends Entry<E>> implements GuiEventListener {
        /** list */
        AbstractSelectionList<E> list;
        private boolean focused;

        /** render(GuiGraphics, int, int, int, int, int, int, int, boolean, float) */
        public abstract void m_6311_(GuiGraphics graphics, int index, int top, int left, int width, int height,
                int mouseX, int mouseY, boolean hovering, float partialTick);

        @Override
        public boolean m_5953_(double mouseX, double mouseY) {
            return list != null && list.m_93412_(mouseX, mouseY) == this;
        }

        @Override
        public void m_93692_(boolean focused) {
            this.focused = focused;
        }

        @Override
        public boolean m_93696_() {
            return focused;
        }
    }
}
