// Stand-in for Minecraft's CommandSource: something that receives the output of commands it runs.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public interface CommandSource {
    /** sendSystemMessage(Component) */
    void m_213846_(Component message);

    /** acceptsSuccess() */
    default boolean m_6999_() {
        return true;
    }

    /** acceptsFailure() */
    default boolean m_7028_() {
        return true;
    }

    /** shouldInformAdmins() */
    default boolean m_6102_() {
        return true;
    }
}
