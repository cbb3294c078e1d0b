/*
 * Carries a snapshot of a weapons core's settings, manual-aim state and nearby ship and entity
 * lists from the server to the client's open menu. The public constructor takes the snapshot from
 * a WeaponsCoreBlockEntity. encode writes it field by field, and decode reads the same fields back
 * in the same order through the private constructor. handle applies the result on the client
 * thread: the data goes into the WeaponsCoreMenu first, then a WeaponsCoreScreen that is showing
 * refreshes its edit boxes.
 */
package com.eltavia.network;

import com.eltavia.blockentity.WeaponsCoreBlockEntity;
import com.eltavia.gui.WeaponsCoreMenu;
import com.eltavia.gui.WeaponsCoreScreen;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

public class WeaponsCoreGuiSyncPacket {

    public final BlockPos corePos;
    public final String fireMode;
    public final String firePolicy;
    public final String targetType;
    public final String targetSubsystem;
    public final String controlAuthority;
    /**
     * Kept as text, not a UUID; an empty string means no target ship, and decode passes it on
     * without parsing it.
     */
    public final String targetShipUUID;
    public final boolean manualFiring;
    public final int manualEntityTargetId;
    /**
     * False when the core had no manual target position, in which case manualX, manualY and
     * manualZ are all 0 and carry no position.
     */
    public final boolean hasManualTarget;
    public final double manualX, manualY, manualZ;
    public final List<WeaponsCoreBlockEntity.GuiShipEntry> ships;
    public final List<WeaponsCoreBlockEntity.GuiEntityEntry> entities;
    public final Set<UUID> whitelistedEntityUUIDs;

    /**
     * The target ship UUID and manual target position may be null on the block entity, so here
     * they become an empty string, and a false flag with zero coordinates.
     */
    public WeaponsCoreGuiSyncPacket(WeaponsCoreBlockEntity be) {
        this.corePos = be.m_58899_();
        this.fireMode = be.getFireMode();
        this.firePolicy = be.getFirePolicy();
        this.targetType = be.getTargetType();
        this.targetSubsystem = be.getTargetSubsystem();
        this.controlAuthority = be.getControlAuthority();
        UUID tsUUID = be.getTargetShipUUID();
        this.targetShipUUID = tsUUID != null ? tsUUID.toString() : "";
        this.manualFiring = be.isManualFiring();
        this.manualEntityTargetId = be.getManualEntityTargetId();
        Vec3 mtp = be.getManualTargetPos();
        this.hasManualTarget = mtp != null;
        this.manualX = mtp != null ? mtp.f_82479_ : 0;
        this.manualY = mtp != null ? mtp.f_82480_ : 0;
        this.manualZ = mtp != null ? mtp.f_82481_ : 0;
        this.ships = be.getNearbyShipsForGui();
        this.entities = be.getNearbyEntitiesForGui();
        // The whitelist is copied into a fresh HashSet, so later changes to the block entity's set
        // do not reach this packet; the ship and entity lists are stored as returned.
        this.whitelistedEntityUUIDs = new HashSet<>(be.getWhitelistedEntityUUIDs());
    }

    /**
     * Called only from decode, to build a packet from values already read off the buffer.
     */
    private WeaponsCoreGuiSyncPacket(BlockPos corePos, String fireMode, String firePolicy, String targetType,
                                      String targetSubsystem, String controlAuthority, String targetShipUUID,
                                      boolean manualFiring, int manualEntityTargetId, boolean hasManualTarget,
                                      double manualX, double manualY, double manualZ,
                                      List<WeaponsCoreBlockEntity.GuiShipEntry> ships,
                                      List<WeaponsCoreBlockEntity.GuiEntityEntry> entities,
                                      Set<UUID> whitelistedEntityUUIDs) {
        this.corePos = corePos;
        this.fireMode = fireMode;
        this.firePolicy = firePolicy;
        this.targetType = targetType;
        this.targetSubsystem = targetSubsystem;
        this.controlAuthority = controlAuthority;
        this.targetShipUUID = targetShipUUID;
        this.manualFiring = manualFiring;
        this.manualEntityTargetId = manualEntityTargetId;
        this.hasManualTarget = hasManualTarget;
        this.manualX = manualX;
        this.manualY = manualY;
        this.manualZ = manualZ;
        this.ships = ships;
        this.entities = entities;
        this.whitelistedEntityUUIDs = whitelistedEntityUUIDs;
    }

    /**
     * Writes in a fixed order that decode must mirror exactly; adding, dropping or reordering one
     * write without the matching read shifts every field after it. Each string carries a length
     * cap that decode reads with the same cap.
     */
    public static void encode(WeaponsCoreGuiSyncPacket pkt, FriendlyByteBuf buf) {
        buf.m_130064_(pkt.corePos);
        buf.m_130072_(pkt.fireMode, 32);
        buf.m_130072_(pkt.firePolicy, 32);
        buf.m_130072_(pkt.targetType, 32);
        buf.m_130072_(pkt.targetSubsystem, 64);
        buf.m_130072_(pkt.controlAuthority, 32);
        // A cap of 40 leaves room for a 36-character UUID string, or for the empty string sent
        // when there is no target ship.
        buf.m_130072_(pkt.targetShipUUID, 40);
        buf.writeBoolean(pkt.manualFiring);
        buf.m_130130_(pkt.manualEntityTargetId);
        buf.writeBoolean(pkt.hasManualTarget);
        buf.writeDouble(pkt.manualX);
        buf.writeDouble(pkt.manualY);
        buf.writeDouble(pkt.manualZ);

        // Each list is prefixed with its size so decode knows how many entries follow; an empty
        // list writes only a zero count.
        buf.m_130130_(pkt.ships.size());
        for (var s : pkt.ships) {
            // A null ship UUID goes out as an empty string, which decode turns back into null.
            buf.m_130072_(s.shipUUID() != null ? s.shipUUID().toString() : "", 40);
            buf.m_130072_(s.shipName(), 64);
            buf.m_130072_(s.faction(), 32);
            // Distance goes on the wire before the subsystem map, while the GuiShipEntry
            // constructor used in decode takes the map first.
            buf.writeDouble(s.distanceBlocks());
            Map<String, Integer> sh = s.subsystemLowestHealth();
            // The map is sent as its size followed by key and value pairs, one pair per entry.
            buf.m_130130_(sh.size());
            for (Map.Entry<String, Integer> e : sh.entrySet()) {
                buf.m_130072_(e.getKey(), 32);
                buf.m_130130_(e.getValue());
            }
        }

        buf.m_130130_(pkt.entities.size());
        for (var e : pkt.entities) {
            buf.m_130130_(e.entityId());
            buf.m_130072_(e.entityType(), 128);
            buf.writeDouble(e.x());
            buf.writeDouble(e.y());
            buf.writeDouble(e.z());
            buf.writeDouble(e.distanceBlocks());
            List<String> tags = e.tags();
            buf.m_130130_(tags.size());
            for (String t : tags) buf.m_130072_(t, 64);
            buf.m_130072_(e.displayName(), 64);
            // optional entity UUID, preceded by a presence flag
            UUID eu = e.entityUUID();
            buf.writeBoolean(eu != null);
            if (eu != null) buf.m_130077_(eu);
        }

        // HashSet iteration order is not fixed, and decode fills a new HashSet, so only which
        // UUIDs are present survives, not their order.
        buf.m_130130_(pkt.whitelistedEntityUUIDs.size());
        for (UUID u : pkt.whitelistedEntityUUIDs) buf.m_130077_(u);
    }

    /**
     * Reads each field in the order encode wrote it and with the same string caps, then builds the
     * packet through the private constructor.
     */
    public static WeaponsCoreGuiSyncPacket decode(FriendlyByteBuf buf) {
        BlockPos corePos = buf.m_130135_();
        String fireMode = buf.m_130136_(32);
        String firePolicy = buf.m_130136_(32);
        String targetType = buf.m_130136_(32);
        String targetSubsystem = buf.m_130136_(64);
        String controlAuthority = buf.m_130136_(32);
        String targetShipUUID = buf.m_130136_(40);
        boolean manualFiring = buf.readBoolean();
        int manualEntityTargetId = buf.m_130242_();
        boolean hasManualTarget = buf.readBoolean();
        // The three declarators are evaluated left to right, so X, Y and Z come off the buffer in
        // the order encode wrote them.
        double manualX = buf.readDouble(), manualY = buf.readDouble(), manualZ = buf.readDouble();

        int shipCount = buf.m_130242_();
        List<WeaponsCoreBlockEntity.GuiShipEntry> ships = new ArrayList<>();
        for (int i = 0; i < shipCount; i++) {
            String uuidStr = buf.m_130136_(40);
            // An empty string maps back to null; a non-empty string that is not a UUID makes
            // UUID.fromString throw IllegalArgumentException, which is not caught here.
            UUID sUUID = uuidStr.isEmpty() ? null : UUID.fromString(uuidStr);
            String shipName = buf.m_130136_(64);
            String faction = buf.m_130136_(32);
            double dist = buf.readDouble();
            int subCount = buf.m_130242_();
            // LinkedHashMap keeps the subsystem entries in the order they arrived on the wire.
            Map<String, Integer> subsysHealth = new LinkedHashMap<>();
            for (int j = 0; j < subCount; j++) {
                String key = buf.m_130136_(32);
                int val = buf.m_130242_();
                subsysHealth.put(key, val);
            }
            ships.add(new WeaponsCoreBlockEntity.GuiShipEntry(sUUID, shipName, faction, subsysHealth, dist));
        }

        int entCount = buf.m_130242_();
        List<WeaponsCoreBlockEntity.GuiEntityEntry> entities = new ArrayList<>();
        for (int i = 0; i < entCount; i++) {
            int eid = buf.m_130242_();
            String etype = buf.m_130136_(128);
            // As with the manual target, left-to-right evaluation reads x, y and z in the order
            // they were written.
            double ex = buf.readDouble(), ey = buf.readDouble(), ez = buf.readDouble();
            double edist = buf.readDouble();
            int tagCount = buf.m_130242_();
            List<String> tags = new ArrayList<>();
            for (int j = 0; j < tagCount; j++) tags.add(buf.m_130136_(64));
            String displayName = buf.m_130136_(64);
            // optional entity UUID
            UUID entityUUID = buf.readBoolean() ? buf.m_130259_() : null;
            entities.add(new WeaponsCoreBlockEntity.GuiEntityEntry(eid, etype, ex, ey, ez, edist, tags, displayName, entityUUID));
        }

        int wlCount = buf.m_130242_();
        Set<UUID> whitelistedEntityUUIDs = new HashSet<>();
        for (int i = 0; i < wlCount; i++) whitelistedEntityUUIDs.add(buf.m_130259_());

        return new WeaponsCoreGuiSyncPacket(corePos, fireMode, firePolicy, targetType, targetSubsystem,
                controlAuthority, targetShipUUID, manualFiring, manualEntityTargetId, hasManualTarget,
                manualX, manualY, manualZ, ships, entities, whitelistedEntityUUIDs);
    }

    /**
     * Does anything only when received on the client; a copy arriving on the server side is marked
     * handled and dropped. The update is queued onto the client's main thread, while the packet is
     * marked handled straight away.
     */
    public static void handle(WeaponsCoreGuiSyncPacket pkt, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        if (!ctx.getDirection().getReceptionSide().isClient()) {
            ctx.setPacketHandled(true);
            return;
        }
        ctx.enqueueWork(() -> {
            Minecraft mc = Minecraft.m_91087_();
            // If mc.f_91074_ is null there is nothing to update, and the packet is discarded.
            if (mc.f_91074_ == null) return;
            AbstractContainerMenu containerMenu = mc.f_91074_.f_36096_;
            // Applies only while the open container menu is a WeaponsCoreMenu; with any other menu
            // the packet has no effect.
            if (containerMenu instanceof WeaponsCoreMenu menu) {
                menu.updateFromPacket(pkt);
                // sync edit boxes after packet update
                Screen currentScreen = mc.f_91080_;
                // This runs after updateFromPacket, so the screen reads the values just stored; if
                // another screen is showing, only the menu is updated.
                if (currentScreen instanceof WeaponsCoreScreen weaponsScreen) {
                    weaponsScreen.refreshEditBoxesFromCache();
                }
            }
        });
        ctx.setPacketHandled(true);
    }
}
