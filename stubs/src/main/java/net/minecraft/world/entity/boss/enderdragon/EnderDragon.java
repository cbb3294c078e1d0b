// Stand-in for Minecraft's EnderDragon: the boss mob made of parts, which follow it each tick; it flies, not pulled
// down by gravity.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.EnderDragonPart;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

public class EnderDragon extends Mob implements Enemy {
    private final EnderDragonPart[] subEntities;

    public EnderDragon(EntityType<? extends EnderDragon> type, Level level) {
        super(type, level);
        subEntities = new EnderDragonPart[] {new EnderDragonPart(this, "head", 1.0F, 1.0F),
                new EnderDragonPart(this, "neck", 3.0F, 3.0F), new EnderDragonPart(this, "body", 5.0F, 3.0F),
                new EnderDragonPart(this, "tail", 2.0F, 2.0F), new EnderDragonPart(this, "tail", 2.0F, 2.0F),
                new EnderDragonPart(this, "tail", 2.0F, 2.0F), new EnderDragonPart(this, "wing", 4.0F, 2.0F),
                new EnderDragonPart(this, "wing", 4.0F, 2.0F)};
        m_20242_(true);
    }

    /** getSubEntities() */
    public EnderDragonPart[] m_31156_() {
        return subEntities;
    }

    /** aiStep(): the parts are placed at the dragon (no flight phases or part offsets here) */
    @Override
    public void m_8107_() {
        super.m_8107_();
        for (EnderDragonPart part : subEntities) part.m_6034_(m_20185_(), m_20186_(), m_20189_());
    }
}
