/*
 * Carries a server-to-client update of a turret's state for a block position. Encode and decode
 * carry the firing flag, the heat value and the hold-fire flag in that order. On the client, the
 * handler sets the firing and hold-fire flags on the BaseTurretBlockEntity it finds at that
 * position.
 */
package com.eltavia.network;

import com.eltavia.blockentity.BaseTurretBlockEntity;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

public class TurretStatePacket {
    private final BlockPos pos;
    private final boolean firing;
    private final int heat;
    private final boolean holdFire;
    
    public TurretStatePacket(BlockPos pos, boolean firing, int heat, boolean holdFire) {
        this.pos = pos;
        this.firing = firing;
        this.heat = heat;
        this.holdFire = holdFire;
    }
    
    public static void encode(TurretStatePacket msg, FriendlyByteBuf buf) {
        buf.m_130064_(msg.pos);
        buf.writeBoolean(msg.firing);
        buf.m_130130_(msg.heat);
        buf.writeBoolean(msg.holdFire);
    }
    
    public static TurretStatePacket decode(FriendlyByteBuf buf) {
        BlockPos pos = buf.m_130135_();
        boolean firing = buf.readBoolean();
        int heat = buf.m_130242_();
        boolean holdFire = buf.readBoolean();
        return new TurretStatePacket(pos, firing, heat, holdFire);
    }
    
    public static void handle(TurretStatePacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // A copy received on the server is only marked handled, so the client-side level lookup
        // below never runs there.
        if (!context.getDirection().getReceptionSide().isClient()) {
            context.setPacketHandled(true);
            return;
        }
        context.enqueueWork(() -> {
            // When there is no client level, there is nowhere to apply the update, and the work
            // simply ends.
            ClientLevel level = Minecraft.m_91087_().f_91073_;
            if (level == null) return;
            
            BlockEntity be = level.m_7702_(msg.pos);
            // If the block entity at that position is not a turret, the update is dropped without
            // any effect.
            if (be instanceof BaseTurretBlockEntity turret) {
                turret.setFiring(msg.firing);
                turret.setHoldFire(msg.holdFire);
            }
        });
        context.setPacketHandled(true);
    }
}
