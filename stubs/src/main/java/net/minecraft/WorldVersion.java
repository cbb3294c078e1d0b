// Stand-in for Minecraft's WorldVersion: the version of the running game.
package net.minecraft;

import net.minecraft.world.level.storage.DataVersion;

public interface WorldVersion {
    /** getDataVersion() */
    DataVersion m_183476_();
}
