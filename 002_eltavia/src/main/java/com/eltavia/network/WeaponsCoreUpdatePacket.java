/*
 * Applies settings changes that a client sends for one weapons core, encoded as a CompoundTag of
 * optional keys. handle runs on the server thread and acts only if the sender passes a distance
 * check around the core. If the core belongs to a ship with an owner, the sender must also be that
 * owner. Each key found in the tag calls its matching setter, and absent keys leave their settings
 * as they are.
 */
package com.eltavia.network;

import com.eltavia.blockentity.ShipCoreBlockEntity;
import com.eltavia.blockentity.WeaponsCoreBlockEntity;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

public class WeaponsCoreUpdatePacket {
    private final BlockPos corePos;
    private final CompoundTag changes;

    public WeaponsCoreUpdatePacket(BlockPos corePos, CompoundTag changes) {
        this.corePos = corePos;
        this.changes = changes;
    }

    public static void encode(WeaponsCoreUpdatePacket pkt, FriendlyByteBuf buf) {
        buf.m_130064_(pkt.corePos);
        buf.m_130079_(pkt.changes);
    }

    public static WeaponsCoreUpdatePacket decode(FriendlyByteBuf buf) {
        return new WeaponsCoreUpdatePacket(buf.m_130135_(), buf.m_130260_());
    }

    public static void handle(WeaponsCoreUpdatePacket pkt, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            // With no sending player there is nothing to check or change.
            if (player == null) return;
            // Measured from the block's centre: a core at (10, 64, -3) is checked against (10.5,
            // 64.5, -2.5), and any value from m_20275_ above 64.0 drops the request.
            if (player.m_20275_(pkt.corePos.m_123341_() + 0.5D, pkt.corePos.m_123342_() + 0.5D,
                    pkt.corePos.m_123343_() + 0.5D) > 64.0D) return;
            Level level = player.m_9236_();
            if (level instanceof ServerLevel sl) {
                BlockEntity blockEntity = sl.m_7702_(pkt.corePos);
                if (blockEntity instanceof WeaponsCoreBlockEntity core) {
                    // Only the owner may change the weapons of an owned ship
                    ShipCoreBlockEntity ship = core.getShipUUID() == null ? null
                            : ShipCoreBlockEntity.findByShipUUID(sl, core.getShipUUID());
                    UUID ownerUUID = ship == null ? null : ship.getOwnerUUID();
                    // The check passes for anyone when the core has no ship UUID, no ship with
                    // that UUID is found, or the ship has no owner; it blocks only a sender whose
                    // UUID differs from a known owner.
                    if (ownerUUID != null && !ownerUUID.equals(player.m_20148_())) return;

                    CompoundTag c = pkt.changes;
                    if (c.m_128441_("Enabled")) core.setEnabled(c.m_128471_("Enabled"));
                    if (c.m_128441_("FireMode")) core.setFireMode(c.m_128461_("FireMode"));
                    if (c.m_128441_("TargetType")) core.setTargetType(c.m_128461_("TargetType"));
                    if (c.m_128441_("FirePolicy")) core.setFirePolicy(c.m_128461_("FirePolicy"));
                    if (c.m_128441_("ControlAuthority")) core.setControlAuthority(c.m_128461_("ControlAuthority"));
                    if (c.m_128441_("TargetSubsystem")) core.setTargetSubsystem(c.m_128461_("TargetSubsystem"));
                    if (c.m_128441_("TargetShipName")) core.setTargetShipName(c.m_128461_("TargetShipName"));
                    if (c.m_128441_("TargetShipFaction")) core.setTargetShipFaction(c.m_128461_("TargetShipFaction"));
                    // An empty string clears the target ship UUID; a string that is not a valid
                    // UUID is ignored and the old target kept, while the other keys still apply.
                    if (c.m_128441_("TargetShipUUID")) {
                        String uStr = c.m_128461_("TargetShipUUID");
                        try { core.setTargetShipUUID(uStr.isEmpty() ? null : UUID.fromString(uStr)); }
                        catch (IllegalArgumentException ignored) {}
                    }
                    // Checked by value rather than by presence, and after TargetShipUUID, so when
                    // one message both sets a target ship and clears it, the clear wins and name
                    // and faction are cleared too.
                    if (c.m_128471_("ClearShipTarget")) {
                        core.setTargetShipUUID(null);
                        core.setTargetShipName(null);
                        core.setTargetShipFaction(null);
                    }
                    if (c.m_128441_("ManualFire")) core.setManualFiring(c.m_128471_("ManualFire"));
                    if (c.m_128441_("ManualEntityTarget")) core.setManualEntityTargetId(c.m_128451_("ManualEntityTarget"));
                    // The presence of ManualTargetX alone gates all three coordinates; Y and Z are
                    // read whether or not the tag holds them.
                    if (c.m_128441_("ManualTargetX")) core.setManualTargetPos(new Vec3(
                            c.m_128459_("ManualTargetX"), c.m_128459_("ManualTargetY"), c.m_128459_("ManualTargetZ")));
                    // Called for every update that passes the checks, even when the tag matched
                    // none of the keys.
                    core.m_6596_();
                }
            }
        });
        // Marked handled as soon as the work is queued; the checks and changes above run later on
        // the server thread.
        ctx.setPacketHandled(true);
    }
}
