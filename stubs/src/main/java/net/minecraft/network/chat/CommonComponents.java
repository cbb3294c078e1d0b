// Stand-in for Minecraft's CommonComponents: shared translated texts.
package net.minecraft.network.chat;

public class CommonComponents {
    /** GUI_DONE */
    public static final Component f_130655_ = Component.m_237115_("gui.done");
}
