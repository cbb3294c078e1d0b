/*
 * Handled as a player's request to set which quest id is selected on the trading machine at a
 * position. encode writes the id and then the position, and decode reads them in the same order.
 * handle queues the change on the main thread and applies it only after the same ownership and
 * whitelist check used for choice selection.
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
 * Client→Server packet that updates which trade is selected
 * in a Trading Machine.
 */
public class TradingMachineSelectTradePacket {

    public final long questId;
    public final BlockPos pos;

    public TradingMachineSelectTradePacket(long questId, BlockPos pos) {
        this.questId = questId;
        this.pos = pos;
    }

    public static void encode(TradingMachineSelectTradePacket pkt, FriendlyByteBuf buf) {
        buf.writeLong(pkt.questId);
        buf.m_130064_(pkt.pos);
    }

    public static TradingMachineSelectTradePacket decode(FriendlyByteBuf buf) {
        long questId = buf.readLong();
        BlockPos pos = buf.m_130135_();
        return new TradingMachineSelectTradePacket(questId, pos);
    }

    public static void handle(TradingMachineSelectTradePacket pkt, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sender = ctx.getSender();
            if (sender == null) return;
            BlockEntity be = sender.m_284548_().m_7702_(pkt.pos);
            if (be instanceof TradingMachineBlockEntity tm) {
                // An unowned machine accepts any player, while an owned one accepts only its owner
                // or a whitelisted player. Any other request returns without changing the
                // selection.
                UUID owner = tm.getOwnerUUID();
                if (owner != null && !owner.equals(sender.m_20148_()) &&
                    !tm.getWhitelistCopy().contains(sender.m_20148_())) return;
                // The quest id is stored as sent, and this method doesn't check it against the
                // machine's trades.
                tm.setSelectedQuestId(pkt.questId);
            }
        });
        ctx.setPacketHandled(true);
    }
}
