// Stand-in for Minecraft's LevelResource: a named file or folder inside the world folder.
package net.minecraft.world.level.storage;

public class LevelResource {
    /** PLAYER_DATA_DIR */
    public static final LevelResource f_78176_ = new LevelResource("playerdata");
    /** DATAPACK_DIR */
    public static final LevelResource f_78180_ = new LevelResource("datapacks");
    /** ROOT */
    public static final LevelResource f_78182_ = new LevelResource(".");

    private final String id;

    private LevelResource(String id) {
        this.id = id;
    }

    /** getId() */
    public String m_78187_() {
        return id;
    }

    @Override
    public String toString() {
        return "/" + id;
    }
}
