// Stand-in for Minecraft's Clearable: something whose contents can be cleared.
package net.minecraft.world;

public interface Clearable {
    /** clearContent() */
    void m_6211_();
}
