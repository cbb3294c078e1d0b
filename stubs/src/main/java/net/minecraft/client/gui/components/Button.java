// Stand-in for Minecraft's Button: a button that runs its press action; built through Button.builder.
package net.minecraft.client.gui.components;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class Button extends AbstractButton {
    /** DEFAULT_NARRATION */
    protected static final CreateNarration f_252438_ = Supplier::get;
    /** onPress */
    protected final OnPress f_93717_;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress, CreateNarration narration) {
        super(x, y, width, height, message);
        // The narration argument is dropped in this stub, unlike Minecraft's Button, which keeps
        // it as the button's narration builder.
        this.f_93717_ = onPress;
    }

    protected Button(Builder builder) {
        this(builder.x, builder.y, builder.width, builder.height, builder.message, builder.onPress, builder.narration);
        m_257544_(builder.tooltip);
    }

    /** builder(Component, OnPress) */
    public static Builder m_253074_(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    @Override
    public void m_5691_() {
        f_93717_.m_93750_(this);
    }

    public interface OnPress {
        /** onPress(Button) */
        void m_93750_(Button button);
    }

    public interface CreateNarration {
        /** createNarrationMessage(Supplier) */
        MutableComponent m_253229_(Supplier<MutableComponent> defaultNarration);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private Tooltip tooltip;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;
        private CreateNarration narration = f_252438_;

        public Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        /** pos(int, int) */
        public Builder m_252794_(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        /** width(int) */

        /** size(int, int) */
        public Builder m_253046_(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /** bounds(int, int, int, int) */
        public Builder m_252987_(int x, int y, int width, int height) {
            return m_252794_(x, y).m_253046_(width, height);
        }

        /** tooltip(Tooltip) */
        public Builder m_257505_(Tooltip tooltip) {
            this.tooltip = tooltip;
            return this;
        }

        /** build() */
        public Button m_253136_() {
            return new Button(this);
        }
    }
}
