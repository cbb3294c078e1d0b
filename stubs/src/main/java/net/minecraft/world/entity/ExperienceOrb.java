// Stand-in for Minecraft's ExperienceOrb: a ball of experience points in the world; it ages out after 6000 ticks.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public class ExperienceOrb extends Entity {
    /** value */
    public int f_20770_;
    private int age;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) {
        super(type, level);
    }

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        this(EntityType.f_20570_, level);
        m_6034_(x, y, z);
        this.f_20770_ = value;
    }

    /** getValue() */
    public int m_20801_() {
        return f_20770_;
    }

    @Override
    public void m_8119_() {
        // Unlike Minecraft's orb, this one neither moves toward nearby players nor merges with
        // other orbs; it only falls, slows and ages.
        super.m_8119_();
        if (!m_20068_()) m_20256_(m_20184_().m_82520_(0.0D, -0.03D, 0.0D));
        m_6478_(MoverType.SELF, m_20184_());
        m_20256_(m_20184_().m_82490_(0.98D));
        if (++age >= 6000) m_146870_();
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Age", age);
        tag.m_128405_("Value", f_20770_);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        age = tag.m_128451_("Age");
        f_20770_ = tag.m_128451_("Value");
    }
}
