// Stand-in for Bountiful's BoardBlockEntity: a bounty board; it counts the bounties each player completed at it.
package io.ejekta.bountiful.content.board;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class BoardBlockEntity extends BlockEntity {
    private final Map<UUID, Integer> completed = new HashMap<>();

    public BoardBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Counts one more bounty completed by the player here. */
    public void updateCompletedBounties(Player player) {
        completed.merge(player.m_20148_(), 1, Integer::sum);
        m_6596_();
    }

    public int getCompletedBounties(Player player) {
        return completed.getOrDefault(player.m_20148_(), 0);
    }
}
