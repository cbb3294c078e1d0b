/*
 * A redstone source whose output grows as the nearest ShahedEntity gets closer. Once placed on the
 * server it re-runs its own tick every 20 ticks. Each tick recomputes the strength from an entity
 * search and stores it in POWER, and only a change triggers block and neighbour updates. A
 * main-hand use sends a packet that opens the radar screen on the client. Weak and strong signal
 * queries both return POWER on every face.
 */
package dev.weltedor.skyfront.block;

import dev.weltedor.skyfront.entity.ShahedEntity;
import dev.weltedor.skyfront.network.NetworkHandler;
import dev.weltedor.skyfront.network.OpenRadarScreenPacket;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class ShahedRadarBlock extends Block {

    /**
     * FACING is only set at placement, as the opposite of the placer's horizontal look; POWER is
     * the standard 0 to 15 power property.
     */
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    public static final IntegerProperty POWER = BlockStateProperties.f_61426_;

    /**
     * Horizontal half-width of the search box in blocks; the vertical half-height is half of this,
     * and the strength table also ends at this distance.
     */
    private static final int RADAR_RANGE = 1000;

    public ShahedRadarBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.m_49959_(this.f_49792_.m_61090_()
                .m_61124_(FACING, Direction.NORTH)
                .m_61124_(POWER, 0));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, POWER);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // POWER stays 0 on placement; the first scheduled tick sets the real value.
        return this.m_49966_()
                .m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                 InteractionHand hand, BlockHitResult hit) {
        // Off-hand use passes so one click is not handled once per hand.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        if (!level.f_46443_ && player instanceof ServerPlayer sp) {
            NetworkHandler.sendToPlayer(sp, new OpenRadarScreenPacket(pos));
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        if (!level.f_46443_) {
            // Starts the polling loop; without this first scheduled tick the power would never be
            // computed.
            level.m_186460_(pos, this, 20);
        }
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        int newPower = calculateSignalStrength(level, pos);
        int oldPower = state.m_61143_(POWER);

        if (newPower != oldPower) {
            level.m_7731_(pos, state.m_61124_(POWER, newPower), 3);
            // Updating the neighbours of the radar and then the neighbours of each adjacent
            // position reaches blocks two steps away, which strong power passing through an
            // adjacent solid block needs.
            level.m_46672_(pos, this);
            for (Direction dir : Direction.values()) {
                level.m_46672_(pos.m_121945_(dir), this);
            }
        }

        // Rescheduled whether or not the power changed, which keeps the 20-tick loop alive.
        level.m_186460_(pos, this, 20);
    }

    // Redstone strength from the distance to the nearest Shahed in range
    private int calculateSignalStrength(ServerLevel level, BlockPos pos) {
        Vec3 radarCenter = Vec3.m_82512_(pos);
        // For a radar at y 64 the centre is 64.5 and the box spans y -435.5 to 564.5 and 1000
        // blocks each way horizontally.
        AABB searchBox = new AABB(
                radarCenter.f_82479_ - RADAR_RANGE, radarCenter.f_82480_ - RADAR_RANGE / 2, radarCenter.f_82481_ - RADAR_RANGE,
                radarCenter.f_82479_ + RADAR_RANGE, radarCenter.f_82480_ + RADAR_RANGE / 2, radarCenter.f_82481_ + RADAR_RANGE
        );

        double closestDistance = Double.MAX_VALUE;

        // A null source entity excludes nothing, so every loaded entity in the box is returned and
        // filtered by type below.
        List<Entity> entities = level.m_45933_((Entity) null, searchBox);
        for (Entity entity : entities) {
            if (entity instanceof ShahedEntity) {
                double dist = entity.m_20182_().m_82554_(radarCenter);
                if (dist < closestDistance) {
                    closestDistance = dist;
                }
            }
        }

        if (closestDistance == Double.MAX_VALUE) return 0;

        // Steps of 50 blocks up to 200, then 100 per level with 11, 9 and 7 skipped; a Shahed 250
        // blocks away gives 10, one at 950 gives 1.
        if (closestDistance < 50) return 15;
        if (closestDistance < 100) return 14;
        if (closestDistance < 150) return 13;
        if (closestDistance < 200) return 12;
        if (closestDistance < 300) return 10;
        if (closestDistance < 400) return 8;
        if (closestDistance < 500) return 6;
        if (closestDistance < 600) return 5;
        if (closestDistance < 700) return 4;
        if (closestDistance < 800) return 3;
        if (closestDistance < 900) return 2;
        if (closestDistance < 1000) return 1;

        return 0;
    }

    @Override
    public boolean m_7899_(BlockState state) {
        // Marks the block as a signal source so redstone dust connects to it.
        return true;
    }

    @Override
    public int m_6378_(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // The direction is ignored, so all six faces emit the same weak signal.
        return state.m_61143_(POWER);
    }

    @Override
    public int m_6376_(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // The strong signal equals the weak one, so a block the radar touches is powered to the
        // same level.
        return state.m_61143_(POWER);
    }
}
