// Stand-in for ModularUI's ButtonWidget: a button with its size, overlay, tooltip and press handler (press() runs the handler).
package brachy.modularui.widgets;

import brachy.modularui.drawable.UITexture;
import brachy.modularui.screen.RichTooltip;

public class ButtonWidget<W extends ButtonWidget<W>> {
    /** Handles a press of the button with the mouse button number; true when handled. */
    @FunctionalInterface
    public interface MousePressed {
        boolean press(Object context, int mouseButton);
    }

    private int width, height;
    private UITexture overlay;
    private RichTooltip tooltip;
    private MousePressed onMousePressed = (c, b) -> false;

    @SuppressWarnings("unchecked")
    private W self() {
        return (W) this;
    }

    public W size(int size) {
        this.width = size;
        this.height = size;
        return self();
    }

    public W overlay(UITexture overlay) {
        this.overlay = overlay;
        return self();
    }

    public W tooltip(RichTooltip tooltip) {
        this.tooltip = tooltip;
        return self();
    }

    public W onMousePressed(MousePressed handler) {
        this.onMousePressed = handler;
        return self();
    }

    /** A press of the mouse button on this button. */
    public boolean press(int mouseButton) {
        return onMousePressed.press(this, mouseButton);
    }
}
