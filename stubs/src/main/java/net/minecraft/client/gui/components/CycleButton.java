// Stand-in for Minecraft's CycleButton: a button that steps through its values on press and reports each change.
package net.minecraft.client.gui.components;

import java.util.List;
import java.util.function.Function;

import net.minecraft.client.OptionInstance;
import net.minecraft.network.chat.Component;

public class CycleButton<T> extends AbstractButton {
    private final Component name;
    private final List<T> values;
    private final Function<T, Component> toString;
    private final OnValueChange<T> onValueChange;
    private final OptionInstance.TooltipSupplier<T> tooltip;
    private int index;
    private T value;

    CycleButton(int x, int y, int width, int height, Component name, List<T> values, int index,
            Function<T, Component> toString, OnValueChange<T> onValueChange, OptionInstance.TooltipSupplier<T> tooltip) {
        super(x, y, width, height, label(name, toString.apply(values.get(index))));
        this.name = name;
        this.values = values;
        this.index = index;
        this.value = values.get(index);
        this.toString = toString;
        this.onValueChange = onValueChange;
        this.tooltip = tooltip;
        m_257544_(tooltip.apply(value));
    }

    /** onOffBuilder(boolean) */
    public static Builder<Boolean> m_168916_(boolean initial) {
        return new Builder<Boolean>(b -> Component.m_237115_(b ? "options.on" : "options.off"))
                .values(List.of(Boolean.TRUE, Boolean.FALSE)).initial(initial);
    }

    @Override
    public void m_5691_() {
        // Each press steps forward one value and wraps from the last to the first; Minecraft's
        // CycleButton steps backward instead while Shift is held.
        index = (index + 1) % values.size();
        value = values.get(index);
        m_93666_(label(name, toString.apply(value)));
        m_257544_(tooltip.apply(value));
        onValueChange.m_168965_(this, value);
    }

    private static Component label(Component name, Component value) {
        return Component.m_237110_("options.generic_value", name, value);
    }


    public interface OnValueChange<T> {
        /** onValueChange(CycleButton, T) */
        void m_168965_(CycleButton<T> button, T value);
    }

    public static class Builder<T> {
        private final Function<T, Component> toString;
        private List<T> values = List.of();
        private T initial;
        private OptionInstance.TooltipSupplier<T> tooltip = v -> null;

        public Builder(Function<T, Component> toString) {
            this.toString = toString;
        }

        Builder<T> values(List<T> values) {
            this.values = values;
            return this;
        }

        Builder<T> initial(T initial) {
            this.initial = initial;
            return this;
        }

        /** withTooltip(TooltipSupplier) */
        public Builder<T> m_232498_(OptionInstance.TooltipSupplier<T> tooltip) {
            this.tooltip = tooltip;
            return this;
        }

        /** create(int, int, int, int, Component, OnValueChange) */
        public CycleButton<T> m_168936_(int x, int y, int width, int height, Component name, OnValueChange<T> onChange) {
            int i = Math.max(0, values.indexOf(initial));
            return new CycleButton<>(x, y, width, height, name, values, i, toString, onChange, tooltip);
        }
    }
}
