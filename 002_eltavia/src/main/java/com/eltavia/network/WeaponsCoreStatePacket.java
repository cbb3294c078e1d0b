/*
 * Sends a weapons core's enabled flag and fire mode from the server to clients, together with a
 * target UUID string and a linked turret count that also go on the wire. decode rebuilds the
 * packet in the order encode writes it, and handle sets enabled and fire mode on the block entity
 * at the given position on the client thread.
 */
package com.eltavia.network;

import com.eltavia.blockentity.WeaponsCoreBlockEntity;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

public class WeaponsCoreStatePacket {
    private final BlockPos pos;
    private final boolean enabled;
    private final String targetUUID;
    private final int linkedTurretCount;
    private final String fireMode;

    public WeaponsCoreStatePacket(BlockPos pos, boolean enabled, String targetUUID,
                                   int linkedTurretCount, String fireMode) {
        this.pos = pos;
        this.enabled = enabled;
        this.targetUUID = targetUUID;
        this.linkedTurretCount = linkedTurretCount;
        this.fireMode = fireMode;
    }

    public static void encode(WeaponsCoreStatePacket pkt, FriendlyByteBuf buf) {
        buf.m_130064_(pkt.pos);
        buf.writeBoolean(pkt.enabled);
        buf.m_130072_(pkt.targetUUID, 40);
        buf.m_130130_(pkt.linkedTurretCount);
        buf.m_130072_(pkt.fireMode, 32);
    }

    public static WeaponsCoreStatePacket decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so this single expression reads the buffer in
        // the same order encode wrote it.
        return new WeaponsCoreStatePacket(buf.m_130135_(), buf.readBoolean(),
                buf.m_130136_(40), buf.m_130242_(), buf.m_130136_(32));
    }

    public static void handle(WeaponsCoreStatePacket pkt, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // Receipt on the server side is marked handled and otherwise ignored.
        if (!ctx.getDirection().getReceptionSide().isClient()) {
            ctx.setPacketHandled(true);
            return;
        }
        ctx.enqueueWork(() -> {
            ClientLevel level = Minecraft.m_91087_().f_91073_;
            // Skipped when no client level is loaded; a position that holds no
            // WeaponsCoreBlockEntity is also ignored.
            if (level == null) return;
            BlockEntity be = level.m_7702_(pkt.pos);
            if (be instanceof WeaponsCoreBlockEntity core) {
                core.setEnabled(pkt.enabled);
                core.setFireMode(pkt.fireMode);
            }
        });
        ctx.setPacketHandled(true);
    }
}
