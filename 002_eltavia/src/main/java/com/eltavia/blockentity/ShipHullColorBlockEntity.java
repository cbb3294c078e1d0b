package com.eltavia.blockentity;

import com.eltavia.client.ShipHullRenderHelper;
import com.eltavia.registry.EltaViaBlockEntities;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

/**
 * Block entity for hull blocks — stores a per-block ARGB tint and a hit
 * counter, both saved to NBT. The tint is synced to clients via the update
 * tag. Defaults to white (0xFFFFFFFF).
 */
public class ShipHullColorBlockEntity extends BlockEntity {

    private static final String NBT_COLOR = "HullColor";
    private static final String NBT_HITS  = "HullHits";

    /** Packed ARGB tint. */
    private int color = 0xFFFFFFFF;

    /** Cumulative hull-hit counter; only written to NBT when non-zero. */
    private int hits = 0;

    public ShipHullColorBlockEntity(BlockPos pos, BlockState state) {
        super(EltaViaBlockEntities.SHIP_HULL_COLOR.get(), pos, state);
    }

    protected ShipHullColorBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public int getHits() { return hits; }
    /**
     * Unlike setColor, this sends no block update. Hits are also not in the update tag, so clients
     * never see them.
     */
    public void setHits(int hits) { this.hits = hits; m_6596_(); }

    public int getColor() { return color; }

    /**
     * There is no equality check, so setting the same color still marks dirty and sends an update.
     */
    public void setColor(int argb) {
        this.color = argb;
        m_6596_();
        if (f_58857_ != null && !f_58857_.m_5776_()) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    @Override
    public void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_(NBT_COLOR, color);
        // A zero count is left out. On load, a missing key keeps the field's current value, which
        // starts at 0.
        if (hits != 0) tag.m_128405_(NBT_HITS, hits);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Missing keys leave the current values, which default to white and 0 hits.
        if (tag.m_128441_(NBT_COLOR)) this.color = tag.m_128451_(NBT_COLOR);
        if (tag.m_128441_(NBT_HITS))  this.hits = tag.m_128451_(NBT_HITS);
    }

    @Override
    public void handleUpdateTag(CompoundTag tag) {
        // This is virtual, so subclasses such as the receiver also read their own fields from the
        // sync tag.
        m_142466_(tag);
        // Mark the block dirty on the client so it re-renders with the new tint.
        if (f_58857_ != null && f_58857_.m_5776_()) {
            final BlockPos pos = f_58858_;
            final BlockState bs = m_58900_();
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ShipHullRenderHelper.markBlockDirty(f_58857_, pos, bs));
        }
    }

    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = super.m_5995_();
        // Only color goes into the sync tag. Subclasses append their own fields after this.
        tag.m_128405_(NBT_COLOR, color);
        return tag;
    }

    @Override
    @Nullable
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }
}
