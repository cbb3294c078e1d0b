// Stand-in for Minecraft's AbstractContainerScreen: a screen of a container menu with its image position. A left or
// right click on a slot (or outside the image) goes to the game mode as a PICKUP click on the menu, as in the game, or
// with shift held as a QUICK_MOVE click on the slot; the inventory key or Escape closes it and closes the container.
// Nothing is drawn.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T> {
    /** imageWidth */
    protected int f_97726_ = 176;
    /** imageHeight */
    protected int f_97727_ = 166;
    /** titleLabelX */
    protected int f_97728_;
    /** titleLabelY */
    protected int f_97729_;
    /** inventoryLabelY */
    protected int f_97731_;
    /** menu */
    protected final T f_97732_;
    /** playerInventoryTitle */
    protected final Component f_169604_;
    /** leftPos */
    protected int f_97735_;
    /** topPos */
    protected int f_97736_;
    /** hoveredSlot */
    protected Slot f_97734_;

    public AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.f_97732_ = menu;
        this.f_169604_ = Component.m_237115_("container.inventory");
        this.f_97728_ = 8;
        this.f_97729_ = 6;
        this.f_97731_ = f_97727_ - 94;
    }

    @Override
    protected void m_7856_() {
        f_97735_ = (f_96543_ - f_97726_) / 2;
        f_97736_ = (f_96544_ - f_97727_) / 2;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_7286_(graphics, partialTick, mouseX, mouseY);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        m_280003_(graphics, mouseX, mouseY);
    }

    /** renderBg(GuiGraphics, float, int, int) */
    protected abstract void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    /** renderLabels(GuiGraphics, int, int): draws nothing. */
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
    }

    /** renderTooltip(GuiGraphics, int, int): draws nothing. */
    protected void m_280072_(GuiGraphics graphics, int mouseX, int mouseY) {
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        if (f_96541_.f_91074_.m_6084_() && !f_96541_.f_91074_.m_213877_()) m_181908_();
        else f_96541_.f_91074_.m_6915_();
    }

    /** containerTick() */
    protected void m_181908_() {
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (super.m_6375_(mouseX, mouseY, button)) return true;
        if (button != 0 && button != 1) return false;
        Slot slot = findSlot(mouseX, mouseY);
        boolean outside = mouseX < f_97735_ || mouseY < f_97736_ || mouseX >= f_97735_ + f_97726_ || mouseY >= f_97736_ + f_97727_;
        int slotId = slot != null ? slot.f_40219_ : outside ? -999 : -1;
        if (slotId != -1) m_6597_(slot, slotId, button, slot != null && m_96638_() ? ClickType.QUICK_MOVE : ClickType.PICKUP);
        return true;
    }

    /** slotClicked(Slot, int, int, ClickType) */
    protected void m_6597_(Slot slot, int slotId, int button, ClickType type) {
        f_96541_.f_91072_.m_171799_(f_97732_.f_38840_, slotId, button, type, f_96541_.f_91074_);
    }

    /** Forge's getSlotUnderMouse(): the slot under the pointer as last moved (hoveredSlot; nothing renders here). */
    public Slot getSlotUnderMouse() {
        return f_97734_;
    }

    @Override
    public void m_94757_(double mouseX, double mouseY) {
        f_97734_ = findSlot(mouseX, mouseY);
    }

    private Slot findSlot(double mouseX, double mouseY) {
        for (Slot s : f_97732_.f_38839_) {
            double x = mouseX - f_97735_ - s.f_40220_;
            double y = mouseY - f_97736_ - s.f_40221_;
            if (x >= -1 && y >= -1 && x < 17 && y < 17) return s;
        }
        return null;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (super.m_7933_(keyCode, scanCode, modifiers)) return true;
        if (f_96541_.f_91066_.f_92092_.m_90832_(keyCode, scanCode)) {
            m_7379_();
            return true;
        }
        return false;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_7379_() {
        f_96541_.f_91074_.m_6915_();
        super.m_7379_();
    }

    @Override
    public void m_7861_() {
        if (f_96541_.f_91074_ != null) f_97732_.m_6877_(f_96541_.f_91074_);
    }

    @Override
    public T m_6262_() {
        return f_97732_;
    }

    public int getGuiLeft() {
        return f_97735_;
    }

    public int getGuiTop() {
        return f_97736_;
    }
}
