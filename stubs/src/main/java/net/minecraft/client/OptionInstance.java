// Stand-in for Minecraft's OptionInstance: one named option holding its value.
package net.minecraft.client;

import net.minecraft.client.gui.components.Tooltip;

public final class OptionInstance<T> {
    private final String key;
    private T value;

    public OptionInstance(String key, T initial) {
        this.key = key;
        this.value = initial;
    }

    public String key() {
        return key;
    }

    /** get() */
    public T m_231551_() {
        return value;
    }

    /** set(T) */
    public void m_231514_(T value) {
        // Unvalidated, unlike the game's set, which checks and notifies.
        this.value = value;
    }

    @FunctionalInterface
    public interface TooltipSupplier<T> {
        Tooltip apply(T value);
    }
}
