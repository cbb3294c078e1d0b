// Stand-in for Minecraft's ClickEvent: what clicking a piece of chat text does (an action and its value).
package net.minecraft.network.chat;

import java.util.Objects;

public class ClickEvent {
    private final Action action;
    private final String value;

    public ClickEvent(Action action, String value) {
        this.action = action;
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ClickEvent e && e.action == action && Objects.equals(e.value, value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(action, value);
    }

    public enum Action {
        RUN_COMMAND,
        SUGGEST_COMMAND
    }
}
