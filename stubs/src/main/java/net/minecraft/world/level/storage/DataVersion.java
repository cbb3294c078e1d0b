// Stand-in for Minecraft's DataVersion: the numbered data version of saved game data.
package net.minecraft.world.level.storage;

public class DataVersion {
    private final int version;

    public DataVersion(int version) {
        this.version = version;
    }

    /** getVersion() */
    public int m_193006_() {
        return version;
    }
}
