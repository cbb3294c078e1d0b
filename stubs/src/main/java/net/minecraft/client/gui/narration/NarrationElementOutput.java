// Stand-in for Minecraft's NarrationElementOutput: a sink of narration text.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

public interface NarrationElementOutput {
    /** add(NarratedElementType, Component) */
    void m_169146_(NarratedElementType type, Component text);
}
