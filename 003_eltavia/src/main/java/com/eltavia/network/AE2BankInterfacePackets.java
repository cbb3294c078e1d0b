/*
 * Carries a client's settings change for one AE2 bank interface block to the server and applies it
 * there. Action bundles a block position, a small action code and a long argument. encode and
 * decode move those three in the same order, and handle queues the lookup and the matching bank
 * call onto the main thread.
 */
package com.eltavia.network;

import com.eltavia.blockentity.AE2BankInterfaceBlockEntity;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

public final class AE2BankInterfacePackets {
    private AE2BankInterfacePackets() {}

    public static final class Action {
        public static final int PERSONAL = 0;
        public static final int TEAM = 1;
        public static final int CURRENCY = 2;
        public static final int DEPOSIT = 3;
        public static final int WITHDRAW = 4;

        public final BlockPos pos;
        /**
         * encode writes this as a single byte and decode reads it back as a signed byte, so codes
         * 0 to 4 survive the trip. A code such as 200 would arrive as -56 and fall to the default
         * branch.
         */
        public final int action;
        /**
         * The meaning depends on action. TEAM receives it as is, and CURRENCY casts it to int,
         * keeping only the low 32 bits. The deposit and withdrawal toggles treat any non-zero
         * value as enabled, and PERSONAL ignores it.
         */
        public final long value;

        public Action(BlockPos pos, int action, long value) {
            this.pos = pos;
            this.action = action;
            this.value = value;
        }

        public static void encode(Action packet, FriendlyByteBuf buf) {
            buf.m_130064_(packet.pos);
            buf.writeByte(packet.action);
            buf.writeLong(packet.value);
        }

        public static Action decode(FriendlyByteBuf buf) {
            return new Action(buf.m_130135_(), buf.readByte(), buf.readLong());
        }

        public static void handle(Action packet, Supplier<NetworkEvent.Context> contextSupplier) {
            // setPacketHandled runs right after the work is queued, not after the queued work has
            // finished.
            contextSupplier.get().enqueueWork(() -> {
                ServerPlayer sp = contextSupplier.get().getSender();
                // The sender is null when the packet is received on a client, so only actions that
                // reach the server take effect.
                if (sp == null) return;
                // Only accept actions from players within 8 blocks (squared distance 64)
                if (sp.m_20275_(packet.pos.m_123341_() + 0.5, packet.pos.m_123342_() + 0.5, packet.pos.m_123343_() + 0.5) > 64) return;
                BlockEntity be = sp.m_9236_().m_7702_(packet.pos);
                // A position with no bank interface block entity, whether stale or wrong, is
                // dropped without a reply.
                if (!(be instanceof AE2BankInterfaceBlockEntity bank)) return;
                switch (packet.action) {
                    case PERSONAL -> bank.bindPersonal(sp);
                    case TEAM -> bank.bindTeam(sp, packet.value);
                    case CURRENCY -> bank.setCurrency((int) packet.value);
                    case DEPOSIT -> bank.setDepositEnabled(packet.value != 0);
                    case WITHDRAW -> bank.setWithdrawalEnabled(packet.value != 0);
                    default -> {}
                }
                sp.f_36096_.m_38946_();
            });
            contextSupplier.get().setPacketHandled(true);
        }
    }
}
