// Stand-in for Minecraft's NarratableEntry: a GUI element that can be narrated, with its priority.
package net.minecraft.client.gui.narration;

public interface NarratableEntry extends NarrationSupplier {
    /** narrationPriority() */
    NarrationPriority m_142684_();

    enum NarrationPriority {
        NONE, HOVERED, FOCUSED
    }
}
