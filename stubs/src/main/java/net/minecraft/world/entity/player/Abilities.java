// Stand-in for Minecraft's Abilities: what a player may do (set from the game mode).
package net.minecraft.world.entity.player;

import net.minecraft.nbt.CompoundTag;

/**
 * Unlike Minecraft's Abilities, this stub has no flying or walking speed, so neither is saved or
 * loaded.
 */
public class Abilities {
    /** invulnerable */
    public boolean f_35934_;
    /** flying */
    public boolean f_35935_;
    /** mayfly */
    public boolean f_35936_;
    /** instabuild */
    public boolean f_35937_;
    /** mayBuild */
    public boolean f_35938_ = true;

    /** addSaveData(CompoundTag) */
    public void m_35945_(CompoundTag tag) {
        CompoundTag abilities = new CompoundTag();
        abilities.m_128379_("invulnerable", f_35934_);
        abilities.m_128379_("flying", f_35935_);
        abilities.m_128379_("mayfly", f_35936_);
        abilities.m_128379_("instabuild", f_35937_);
        abilities.m_128379_("mayBuild", f_35938_);
        tag.m_128365_("abilities", abilities);
    }

    /** loadSaveData(CompoundTag) */
    public void m_35950_(CompoundTag tag) {
        if (!tag.m_128425_("abilities", 10)) return;
        CompoundTag abilities = tag.m_128469_("abilities");
        f_35934_ = abilities.m_128471_("invulnerable");
        f_35935_ = abilities.m_128471_("flying");
        f_35936_ = abilities.m_128471_("mayfly");
        f_35937_ = abilities.m_128471_("instabuild");
        if (abilities.m_128425_("mayBuild", 1)) f_35938_ = abilities.m_128471_("mayBuild");
    }
}
