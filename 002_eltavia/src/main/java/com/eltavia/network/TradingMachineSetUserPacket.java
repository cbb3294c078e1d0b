/*
 * Carries a client-to-server request that sets or clears a trading machine's command user or
 * dependency user by player name. The handler looks up the block entity at the sent position. If
 * the machine has an owner, only that owner or a player on its whitelist may go further; a machine
 * with no owner accepts anyone. An empty name clears the slot chosen by the kind byte. Any other
 * name is looked up among online players, and that player's UUID and display name are stored.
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

public class TradingMachineSetUserPacket {

    public static final byte KIND_COMMAND  = 0;
    public static final byte KIND_DEPENDENCY = 1;

    public final BlockPos pos;
    public final byte kind;         // KIND_COMMAND or KIND_DEPENDENCY
    public final String username;   // "" означає «зняти»

    public TradingMachineSetUserPacket(BlockPos pos, byte kind, String username) {
        this.pos      = pos;
        this.kind     = kind;
        // Null is turned into an empty string, so encode always has a string to write and the rule
        // that an empty name means clear covers both cases.
        this.username = username == null ? "" : username;
    }

    // ── Codec ─────────────────────────────────────────────────────────────────

    public static void encode(TradingMachineSetUserPacket pkt, FriendlyByteBuf buf) {
        // The write order here must match the read order in decode: position, kind byte, then the
        // name. Both sides pass 64 as the bound for the name.
        buf.m_130064_(pkt.pos);
        buf.writeByte(pkt.kind);
        buf.m_130072_(pkt.username, 64);
    }

    public static TradingMachineSetUserPacket decode(FriendlyByteBuf buf) {
        return new TradingMachineSetUserPacket(
                buf.m_130135_(),
                buf.readByte(),
                buf.m_130136_(64)
        );
    }

    // ── Handler ───────────────────────────────────────────────────────────────

    public static void handle(TradingMachineSetUserPacket pkt,
                              Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sender = ctx.getSender();
            if (sender == null) return;

            // If the block entity at the sent position is anything other than a trading machine,
            // the request does nothing.
            BlockEntity be = sender.m_284548_().m_7702_(pkt.pos);
            if (!(be instanceof TradingMachineBlockEntity tm)) return;

            UUID owner = tm.getOwnerUUID();
            // A null owner skips the check. Otherwise the sender's UUID must equal the owner's or
            // appear in the whitelist copy.
            if (owner != null && !owner.equals(sender.m_20148_()) &&
                !tm.getWhitelistCopy().contains(sender.m_20148_())) return;

            String name = pkt.username;
            if (name.isEmpty()) {
                // Знімаємо користувача
                if (pkt.kind == KIND_COMMAND)    tm.setCommandUser(null, null);
                else if (pkt.kind == KIND_DEPENDENCY) tm.setDependencyUser(null, null);
                return;
            }

            // Шукаємо онлайн-гравця
            ServerPlayer target = sender.f_8924_.m_6846_().m_11255_(name);
            // A name that matches no online player is dropped without any reply, and the current
            // user stays as it was.
            if (target == null) return;

            UUID tid = target.m_20148_();
            String tname = target.m_7755_().getString();

            // A kind byte other than 0 or 1 matches neither branch, so it changes nothing, both
            // here and in the clearing branch above.
            if (pkt.kind == KIND_COMMAND)         tm.setCommandUser(tid, tname);
            else if (pkt.kind == KIND_DEPENDENCY) tm.setDependencyUser(tid, tname);
        });
        ctx.setPacketHandled(true);
    }
}
