// Stand-in for Bountiful's BountyInfo (Kotlin; Companion is a static field): when a bounty expires, read from the
// stack's NBT "bounty_info" {tsExpire: game time}; a bounty without it does not expire.
package io.ejekta.bountiful.bounty;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class BountyInfo {
    public static final Companion Companion = new Companion();

    private final long tsExpire;

    private BountyInfo(long tsExpire) {
        this.tsExpire = tsExpire;
    }

    /** Game ticks until the bounty expires (zero or less once expired). */
    public long timeLeft(Level level) {
        return tsExpire == Long.MAX_VALUE ? Long.MAX_VALUE : tsExpire - level.m_46467_();
    }

    public static final class Companion {
        private Companion() {
        }

        public BountyInfo get(ItemStack stack) {
            CompoundTag tag = stack.m_41783_();
            CompoundTag info = tag == null ? new CompoundTag() : tag.m_128469_("bounty_info");
            return new BountyInfo(info.m_128441_("tsExpire") ? info.m_128454_("tsExpire") : Long.MAX_VALUE);
        }
    }
}
