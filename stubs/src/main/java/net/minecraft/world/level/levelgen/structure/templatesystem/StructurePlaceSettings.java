// Stand-in for Minecraft's StructurePlaceSettings: how a template is placed (no rotation or mirroring here).
package net.minecraft.world.level.levelgen.structure.templatesystem;

public class StructurePlaceSettings {
    private boolean ignoreEntities;

    /** setIgnoreEntities(boolean) */
    public StructurePlaceSettings m_74392_(boolean ignoreEntities) {
        this.ignoreEntities = ignoreEntities;
        return this;
    }

    /** isIgnoreEntities() */
    public boolean m_74408_() {
        return ignoreEntities;
    }
}
