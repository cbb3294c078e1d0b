package com.eltavia.network;

import com.eltavia.blockentity.ShipLaserBlockEntity;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → client packet that syncs laser beam state to clients.
 * Each client stores the state in static maps keyed by BlockPos.
 *
 * Fields:
 *   laserPos    – position of the ShipLaserBlockEntity
 *   beamActive  – whether a beam is currently being fired
 *   isSalvage   – true = salvage beam, false = damage beam
 *   beamTarget  – world position of the block at end of beam
 */
public class LaserBeamSyncPacket {

    private final BlockPos laserPos;
    private final boolean beamActive;
    private final boolean isSalvage;
    private final BlockPos beamTarget;

    public LaserBeamSyncPacket(BlockPos laserPos, boolean beamActive,
                               boolean isSalvage, BlockPos beamTarget) {
        this.laserPos    = laserPos;
        this.beamActive  = beamActive;
        this.isSalvage   = isSalvage;
        this.beamTarget  = beamTarget;
    }

    // ── Codec ─────────────────────────────────────────────────────────────

    public static void encode(LaserBeamSyncPacket pkt, FriendlyByteBuf buf) {
        buf.m_130064_(pkt.laserPos);
        buf.writeBoolean(pkt.beamActive);
        buf.writeBoolean(pkt.isSalvage);
        buf.writeBoolean(pkt.beamTarget != null);  // nullable marker
        if (pkt.beamTarget != null) {
            buf.m_130064_(pkt.beamTarget);
        }
    }

    public static LaserBeamSyncPacket decode(FriendlyByteBuf buf) {
        BlockPos laserPos   = buf.m_130135_();
        boolean  beamActive = buf.readBoolean();
        boolean  isSalvage  = buf.readBoolean();
        boolean  hasTarget  = buf.readBoolean();
        BlockPos beamTarget = hasTarget ? buf.m_130135_() : null;
        return new LaserBeamSyncPacket(laserPos, beamActive, isSalvage, beamTarget);
    }

    // ── Client handler ────────────────────────────────────────────────────

    public static void handle(LaserBeamSyncPacket pkt,
                              Supplier<NetworkEvent.Context> ctx) {
        if (!ctx.get().getDirection().getReceptionSide().isClient()) {
            ctx.get().setPacketHandled(true);
            return;
        }
        ctx.get().enqueueWork(() -> {
            ShipLaserBlockEntity.CLIENT_IS_SALVAGE.put(pkt.laserPos, pkt.isSalvage);
            ShipLaserBlockEntity.CLIENT_IS_ACTIVE.put(pkt.laserPos, pkt.beamActive);
            if (pkt.beamActive && pkt.beamTarget != null) {
                ShipLaserBlockEntity.CLIENT_BEAM_TARGET.put(pkt.laserPos, pkt.beamTarget);
            } else {
                ShipLaserBlockEntity.CLIENT_BEAM_TARGET.remove(pkt.laserPos);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
