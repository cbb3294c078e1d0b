/*
 * Carries a client-to-server request to toggle one entity UUID in the whitelist of the weapons
 * core at a given position. The handler rejects a sender whose m_20275_ value, measured to the
 * block's centre, is greater than 64. If the core's ship has an owner, only that owner may
 * proceed. After the toggle, the handler sends a WeaponsCoreGuiSyncPacket built from the core to
 * every client that tracks the core's chunk.
 */
package com.eltavia.network;

import com.eltavia.blockentity.ShipCoreBlockEntity;
import com.eltavia.blockentity.WeaponsCoreBlockEntity;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class WeaponsCoreEntityWhitelistPacket {
    public final BlockPos corePos;
    public final UUID entityUUID;

    public WeaponsCoreEntityWhitelistPacket(BlockPos corePos, UUID entityUUID) {
        this.corePos = corePos;
        this.entityUUID = entityUUID;
    }

    public static void encode(WeaponsCoreEntityWhitelistPacket pkt, FriendlyByteBuf buf) {
        buf.m_130064_(pkt.corePos);
        buf.m_130077_(pkt.entityUUID);
    }

    public static WeaponsCoreEntityWhitelistPacket decode(FriendlyByteBuf buf) {
        return new WeaponsCoreEntityWhitelistPacket(buf.m_130135_(), buf.m_130259_());
    }

    public static void handle(WeaponsCoreEntityWhitelistPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender == null) return;
            ServerLevel level = sender.m_284548_();
            // The block's centre is its position plus 0.5 on each axis. A value of exactly 64
            // still passes, because only values greater than 64 are rejected.
            if (sender.m_20275_(pkt.corePos.m_123341_() + 0.5D, pkt.corePos.m_123342_() + 0.5D,
                    pkt.corePos.m_123343_() + 0.5D) > 64.0D) return;
            BlockEntity be = level.m_7702_(pkt.corePos);
            if (be instanceof WeaponsCoreBlockEntity core) {
                // Only the owner may change the weapons of an owned ship
                ShipCoreBlockEntity ship = core.getShipUUID() == null ? null
                        : ShipCoreBlockEntity.findByShipUUID(level, core.getShipUUID());
                UUID ownerUUID = ship == null ? null : ship.getOwnerUUID();
                if (ownerUUID != null && !ownerUUID.equals(sender.m_20148_())) return;
                // The sync packet is built only after the toggle, so it carries the updated state
                // to every client tracking the chunk.
                core.toggleEntityWhitelist(pkt.entityUUID);
                // Sync updated state back to all clients tracking the chunk
                EltaViaNetwork.CHANNEL.send(PacketDistributor.TRACKING_CHUNK.with(
                    () -> level.m_46745_(pkt.corePos)),
                    new WeaponsCoreGuiSyncPacket(core));
            }
        });
        context.setPacketHandled(true);
    }
}
