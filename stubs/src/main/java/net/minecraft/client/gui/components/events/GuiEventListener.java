// Stand-in for Minecraft's GuiEventListener: the mouse, key and focus hooks of a GUI element; by default it takes
// no event.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    /** mouseMoved(double, double) */
    default void m_94757_(double mouseX, double mouseY) {
    }

    /** mouseClicked(double, double, int) */
    default boolean m_6375_(double mouseX, double mouseY, int button) {
        return false;
    }

    /** mouseReleased(double, double, int) */
    default boolean m_6348_(double mouseX, double mouseY, int button) {
        return false;
    }

    /** mouseDragged(double, double, int, double, double) */
    default boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return false;
    }

    /** mouseScrolled(double, double, double) */
    default boolean m_6050_(double mouseX, double mouseY, double delta) {
        return false;
    }

    /** keyPressed(int, int, int) */
    default boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    /** keyReleased(int, int, int) */
    default boolean m_7920_(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    /** charTyped(char, int) */
    default boolean m_5534_(char codePoint, int modifiers) {
        return false;
    }

    /** isMouseOver(double, double) */
    default boolean m_5953_(double mouseX, double mouseY) {
        return false;
    }

    /** setFocused(boolean) */
    void m_93692_(boolean focused);

    /** isFocused() */
    boolean m_93696_();

    /** getTabOrderGroup() */
    default int m_267579_() {
        return 0;
    }
}
