/*
 * Handled as a message from a player: it sets a ship core's owner faction and its allied and
 * hostile faction lists. encode writes the core position, the owner string, then each list as a
 * count followed by its strings, and decode reads them back in exactly that order. Changing either
 * method requires the same change in the other. handle queues work on the main thread, finds the
 * block entity at the position in the sender's level, and applies all three values together only
 * if the access check passes.
 */
package com.eltavia.network;

import com.eltavia.blockentity.ShipCoreBlockEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

public class FactionSelectionPacket {
    
    private final BlockPos corePos;
    private final String ownerFaction;
    private final List<String> alliedFactions;
    private final List<String> hostileFactions;
    
    public FactionSelectionPacket(BlockPos corePos, String ownerFaction, List<String> alliedFactions, List<String> hostileFactions) {
        this.corePos = corePos;
        this.ownerFaction = ownerFaction;
        this.alliedFactions = alliedFactions;
        this.hostileFactions = hostileFactions;
    }
    
    public static void encode(FactionSelectionPacket pkt, FriendlyByteBuf buf) {
        buf.m_130064_(pkt.corePos);
        // Every faction string uses the limit 32 both here and in decode, and the two limits must
        // stay matched.
        buf.m_130072_(pkt.ownerFaction, 32);
        
        // Each list is sent as its size and then its entries. An empty list writes only a zero
        // count.
        buf.m_130130_(pkt.alliedFactions.size());
        for (String f : pkt.alliedFactions) buf.m_130072_(f, 32);
        
        buf.m_130130_(pkt.hostileFactions.size());
        for (String f : pkt.hostileFactions) buf.m_130072_(f, 32);
    }
    
    public static FactionSelectionPacket decode(FriendlyByteBuf buf) {
        BlockPos pos = buf.m_130135_();
        String ownerFaction = buf.m_130136_(32);
        
        // The counts are taken from the buffer as sent. The allied list must be read before the
        // hostile one to mirror encode.
        int aSize = buf.m_130242_();
        List<String> allied = new ArrayList<>();
        for (int i = 0; i < aSize; i++) allied.add(buf.m_130136_(32));
        
        int hSize = buf.m_130242_();
        List<String> hostile = new ArrayList<>();
        for (int i = 0; i < hSize; i++) hostile.add(buf.m_130136_(32));
        
        return new FactionSelectionPacket(pos, ownerFaction, allied, hostile);
    }
    
    public static void handle(FactionSelectionPacket pkt, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // The work is queued onto the main thread because it reads the level and changes a block
        // entity.
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            // Without a sender there is no player to check ownership against, so nothing changes.
            if (player == null) return;
            
            Level level = player.m_9236_();
            if (level instanceof ServerLevel sl) {
                BlockEntity blockEntity = sl.m_7702_(pkt.corePos);
                if (blockEntity instanceof ShipCoreBlockEntity core) {
                    // Only the owner may change factions of an owned ship
                    UUID ownerUUID = core.getOwnerUUID();
                    // An unowned core accepts changes from any player. An owned one accepts them
                    // only from the player whose UUID matches, and any other request is dropped
                    // without a reply.
                    if (ownerUUID == null || ownerUUID.equals(player.m_20148_())) {
                        core.setOwnerFaction(pkt.ownerFaction);
                        core.setAlliedFactions(pkt.alliedFactions);
                        core.setHostileFactions(pkt.hostileFactions);
                    }
                }
            }
        });
        // The packet is marked handled at once, while the queued work runs later.
        ctx.setPacketHandled(true);
    }
}
