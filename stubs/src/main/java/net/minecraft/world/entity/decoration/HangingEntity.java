// Stand-in for Minecraft's HangingEntity: an entity hung on a block (knots, frames), which keeps that block's position.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * It never checks that its block still holds it, so it stays when the block goes, unlike the
 * game's, which drops it.
 */
public abstract class HangingEntity extends Entity {
    private BlockPos pos = BlockPos.f_121853_;

    protected HangingEntity(EntityType<? extends HangingEntity> type, Level level) {
        super(type, level);
    }

    protected HangingEntity(EntityType<? extends HangingEntity> type, Level level, BlockPos pos) {
        this(type, level);
        this.pos = pos;
    }

    /** getPos() */
    public BlockPos m_31748_() {
        return pos;
    }

    /** isPickable() */
    @Override
    public boolean m_6087_() {
        return true;
    }

    /** playPlacementSound(): sounds are not played here */
    public void m_7084_() {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("TileX", pos.m_123341_());
        tag.m_128405_("TileY", pos.m_123342_());
        tag.m_128405_("TileZ", pos.m_123343_());
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        pos = new BlockPos(tag.m_128451_("TileX"), tag.m_128451_("TileY"), tag.m_128451_("TileZ"));
    }
}
