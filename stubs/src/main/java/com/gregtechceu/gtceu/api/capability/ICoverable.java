// Stand-in for GTCEu's ICoverable: a block (entity) that holds a cover on each side and ticks them through its subscriptions.
package com.gregtechceu.gtceu.api.capability;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import com.gregtechceu.gtceu.api.blockentity.IGregtechBlockEntity;
import com.gregtechceu.gtceu.api.cover.CoverBehavior;
import com.gregtechceu.gtceu.api.cover.CoverDefinition;
import com.gregtechceu.gtceu.api.machine.TickableSubscription;
import com.gregtechceu.gtceu.api.sync_system.managed.ISyncManaged;
import com.gregtechceu.gtceu.api.transfer.fluid.IFluidHandlerModifiable;
import com.gregtechceu.gtceu.utils.GTUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.items.IItemHandlerModifiable;

public interface ICoverable extends ISyncManaged {
    IGregtechBlockEntity getHolder();

    Level getLevel();

    BlockPos getPos();

    default BlockPos getBlockPos() {
        return getPos();
    }

    long getOffsetTimer();

    void markDirty();

    boolean isInValid();

    void notifyBlockUpdate();

    void scheduleRenderUpdate();

    void scheduleNeighborShapeUpdate();

    boolean canPlaceCoverOnSide(CoverDefinition definition, Direction side);

    boolean placeCoverOnSide(Direction side, ItemStack itemStack, CoverDefinition coverDefinition, @Nullable ServerPlayer player);

    double getCoverPlateThickness();

    Direction getFrontFacing();

    boolean shouldRenderBackSide();

    IItemHandlerModifiable getItemHandlerCap(@Nullable Direction side, boolean useCoverCapability);

    IFluidHandlerModifiable getFluidHandlerCap(@Nullable Direction side, boolean useCoverCapability);

    void setCoverAtSide(@Nullable CoverBehavior coverBehavior, Direction side);

    @Nullable
    CoverBehavior getCoverAtSide(Direction side);

    @Nullable
    TickableSubscription subscribeServerTick(Runnable runnable);

    void unsubscribe(@Nullable TickableSubscription current);

    default boolean hasCover(Direction side) {
        return getCoverAtSide(side) != null;
    }

    default List<CoverBehavior> getCovers() {
        List<CoverBehavior> covers = new ArrayList<>();
        for (Direction side : GTUtil.DIRECTIONS) {
            CoverBehavior cover = getCoverAtSide(side);
            if (cover != null) covers.add(cover);
        }
        return covers;
    }

    /** Takes the cover off the side: it is told, its item goes to the player (or drops), the block updates. */
    default boolean removeCover(Direction side, @Nullable Player player) {
        // Only the cover's attach item is returned, unlike GTCEu, which also hands back the
        // cover's additional drops.
        CoverBehavior cover = getCoverAtSide(side);
        if (cover == null) return false;
        cover.onRemoved();
        setCoverAtSide(null, side);
        ItemStack drop = cover.getAttachItem().m_41777_();
        if (!drop.m_41619_() && (player == null || !player.m_150109_().m_36054_(drop)) && getLevel() != null) {
            Block.m_49840_(getLevel(), getBlockPos(), drop);
        }
        notifyBlockUpdate();
        markDirty();
        scheduleNeighborShapeUpdate();
        return true;
    }

    /** Drops every cover's item at the block and empties all sides. */
    default void dropAllCovers() {
        for (Direction side : GTUtil.DIRECTIONS) {
            CoverBehavior cover = getCoverAtSide(side);
            if (cover == null) continue;
            cover.onRemoved();
            setCoverAtSide(null, side);
            ItemStack drop = cover.getAttachItem().m_41777_();
            if (!drop.m_41619_() && getLevel() != null) Block.m_49840_(getLevel(), getBlockPos(), drop);
        }
    }

    /** The face of the coverable's block that the player's line of sight enters first, or null when it misses. */
    @Nullable
    static Direction rayTraceCoverableSide(ICoverable coverable, Player player) {
        BlockPos pos = coverable.getBlockPos();
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20252_(1.0F);
        double[] from = {eye.f_82479_ - pos.m_123341_(), eye.f_82480_ - pos.m_123342_(), eye.f_82481_ - pos.m_123343_()};
        double[] dir = {look.f_82479_, look.f_82480_, look.f_82481_};
        // The line has no length limit and passes through other blocks, unlike GTCEu, which picks
        // the side from a world ray trace within the player's reach.
        double enter = Double.NEGATIVE_INFINITY, exit = Double.POSITIVE_INFINITY;
        Direction face = null;
        Direction[][] faces = {{Direction.WEST, Direction.EAST}, {Direction.DOWN, Direction.UP}, {Direction.NORTH, Direction.SOUTH}};
        for (int axis = 0; axis < 3; axis++) {
            if (dir[axis] == 0) {
                if (from[axis] < 0 || from[axis] > 1) return null;
                continue;
            }
            double t0 = (0 - from[axis]) / dir[axis], t1 = (1 - from[axis]) / dir[axis];
            Direction near = dir[axis] > 0 ? faces[axis][0] : faces[axis][1];
            if (t0 > t1) {
                double t = t0;
                t0 = t1;
                t1 = t;
            }
            if (t0 > enter) {
                enter = t0;
                face = near;
            }
            exit = Math.min(exit, t1);
        }
        return enter <= exit && exit >= 0 ? face : null;
    }
}
