/*
 * Wraps one block position and the block expected there as a camera target. Focus is the centre
 * computed once in the constructor, base is rebuilt from the stored position on every call, and
 * size is fixed at one block. The target stays valid only while the client world exists, passes
 * the world's check on the position, and still holds the same block there.
 */
package de.calvalor.absoluteafkcinema.client.target;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

public final class BlockTarget implements CinemaTarget {
    private final BlockPos pos;
    private final Block block;
    private final Vec3 center;

    public BlockTarget(BlockPos pos, Block block) {
        this.pos = pos.m_7949_();
        this.block = block;
        this.center = Vec3.m_82512_(pos);
    }

    public BlockPos pos() {
        return this.pos;
    }

    @Override
    public Vec3 focus(float partialTick) {
        return this.center;
    }

    @Override
    public Vec3 base(float partialTick) {
        return Vec3.m_82539_(this.pos);
    }

    @Override
    public double size() {
        return 1.0;
    }

    @Override
    public boolean isValid() {
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91073_ != null && mc.f_91073_.m_46749_(this.pos) && mc.f_91073_.m_8055_(this.pos).m_60713_(this.block);
    }

    @Override
    public Object key() {
        return this.pos;
    }

    @Override
    public String describe() {
        return "block " + this.block.m_7705_() + " @ " + this.pos.m_123344_();
    }
}
