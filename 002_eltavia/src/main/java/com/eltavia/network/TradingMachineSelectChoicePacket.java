/*
 * Handled as a player's request to record which choice of a reward group is selected for a quest
 * on a trading machine. encode writes the quest id, group index, choice index and position in that
 * fixed order, and decode must read them back the same way. handle queues work on the main thread,
 * finds the trading machine at the position through the sender, checks access, and passes all
 * three values to setSelectedChoice.
 */
package com.eltavia.network;

import com.eltavia.blockentity.TradingMachineBlockEntity;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client→Server packet that selects a choice within a reward group of a trade.
 *
 * questId      the quest the choice belongs to
 * groupIndex   which reward group index had the choice
 * choiceIndex  which choice the player picked
 * pos          position of the TradingMachineBlockEntity
 */
public class TradingMachineSelectChoicePacket {

    public final long questId;
    public final int  groupIndex;
    public final int  choiceIndex;
    public final BlockPos pos;

    public TradingMachineSelectChoicePacket(long questId, int groupIndex, int choiceIndex, BlockPos pos) {
        this.questId     = questId;
        this.groupIndex  = groupIndex;
        this.choiceIndex = choiceIndex;
        this.pos         = pos;
    }

    public static void encode(TradingMachineSelectChoicePacket pkt, FriendlyByteBuf buf) {
        buf.writeLong(pkt.questId);
        buf.m_130130_(pkt.groupIndex);
        buf.m_130130_(pkt.choiceIndex);
        buf.m_130064_(pkt.pos);
    }

    public static TradingMachineSelectChoicePacket decode(FriendlyByteBuf buf) {
        long questId     = buf.readLong();
        int  groupIndex  = buf.m_130242_();
        int  choiceIndex = buf.m_130242_();
        BlockPos pos     = buf.m_130135_();
        return new TradingMachineSelectChoicePacket(questId, groupIndex, choiceIndex, pos);
    }

    public static void handle(TradingMachineSelectChoicePacket pkt, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sender = ctx.getSender();
            if (sender == null) return;

            BlockEntity be = sender.m_284548_().m_7702_(pkt.pos);
            if (be instanceof TradingMachineBlockEntity tm) {
                UUID owner = tm.getOwnerUUID();
                // Access rule: an unowned machine accepts any player. An owned one accepts only
                // its owner or a player on its whitelist, and any other request is dropped before
                // anything changes.
                if (owner != null && !owner.equals(sender.m_20148_()) &&
                    !tm.getWhitelistCopy().contains(sender.m_20148_())) return;
                // The indices arrive exactly as the client sent them, and this method passes them
                // on without checking their range.
                tm.setSelectedChoice(pkt.questId, pkt.groupIndex, pkt.choiceIndex);
            }
        });
        // The packet is marked handled at once, while the queued work runs later.
        ctx.setPacketHandled(true);
    }
}
