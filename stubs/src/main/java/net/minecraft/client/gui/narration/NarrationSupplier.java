// Stand-in for Minecraft's NarrationSupplier: a source of narration text.
package net.minecraft.client.gui.narration;

public interface NarrationSupplier {
    /** updateNarration(NarrationElementOutput) */
    void m_142291_(NarrationElementOutput output);
}
