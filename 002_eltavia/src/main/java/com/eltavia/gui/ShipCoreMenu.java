/*
 * Carries ship-core status from server to client for a screen that has no item slots. The server
 * constructor snapshots the name, owner and faction lists from a ShipCoreBlockEntity and builds a
 * ContainerData whose every read recomputes a value from that block entity. The client constructor
 * reads the same snapshot from a FriendlyByteBuf and sets up an empty SimpleContainerData of equal
 * size, which the synced values fill. Values that may exceed 16 bits are split into a low slot and
 * a high slot, and the screen getters join them back.
 */
package com.eltavia.gui;

import com.eltavia.EltaViaMod;
import com.eltavia.blockentity.ShipCoreBlockEntity;
import com.eltavia.integration.gtceu.GTCEuIntegration;
import com.eltavia.integration.gtceu.ShipComputationRegistry;
import com.eltavia.registry.EltaViaMenuTypes;
import com.eltavia.ship.WarpState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Container menu for the ship core.
 *
 * This menu has no inventory slots – it is purely a data holder that lets the
 * client render live ship status from the synced ContainerData.
 *
 * On the server side the menu is opened with the ShipCoreBlockEntity itself.
 * On the client side it reads the static ship info from a
 * {@link FriendlyByteBuf} sent alongside the menu-open packet.
 */
public class ShipCoreMenu extends AbstractContainerMenu {

    // ── Fields ────────────────────────────────────────────────────────────────

    private final ShipCoreBlockEntity blockEntity;
    /**
     * The player's level, used together with blockEntity to decide whether the menu is still
     * usable.
     */
    private final Level level;
    /**
     * On the server this computes its values on each read; on the client it holds the last synced
     * values, which are all zero until the first sync.
     */
    private final ContainerData data;

    // Static data sent in the open packet (not updated live)
    private final String          shipName;
    private final String          ownerDisplay;
    private final String          ownerFaction;
    private final List<String>    alliedFactions;
    private final List<String>    hostileFactions;
    /**
     * Always true on the server; on the client it is true when the buffer carries no owner UUID or
     * when that UUID equals the player's.
     */
    private final boolean         isOwner;

    // ── Data slot indices ─────────────────────────────────────────────────────

    private static final int DATA_WARP_STATE      = 0;
    private static final int DATA_HAS_PLAN        = 1;
    private static final int DATA_SHIP_TIER       = 2;
    private static final int DATA_SHIP_MASS       = 3;
    private static final int DATA_SHIP_LIFT       = 4;
    private static final int DATA_AVAIL_CWU       = 5;  // live scan
    private static final int DATA_REQ_CWU         = 6;
    private static final int DATA_CWU_COMMIT_PCT  = 7;  // 0 = no progress, 100 = committed
    private static final int DATA_CREW_COUNT      = 8;
    private static final int DATA_CREW_PERCENT    = 9;
    // High 16 bits of values that do not fit in one 16-bit synced slot
    private static final int DATA_SHIP_MASS_HI    = 10;
    private static final int DATA_AVAIL_CWU_HI    = 11;
    private static final int DATA_REQ_CWU_HI      = 12;
    private static final int DATA_SHIP_LIFT_HI    = 13;
    private static final int DATA_COUNT           = 14;

    // ── Server constructor ────────────────────────────────────────────────────

    public ShipCoreMenu(int windowId, Inventory playerInv, ShipCoreBlockEntity be) {
        super(EltaViaMenuTypes.SHIP_CORE_MENU.get(), windowId);
        this.blockEntity = be;
        this.level       = playerInv.f_35978_.m_9236_();

        // Static send-once data
        this.shipName      = be.getShipName();
        // getOwnerDisplayName receives null when the block entity's level is not a ServerLevel.
        MinecraftServer srv = be.m_58904_() instanceof ServerLevel sl
                ? sl.m_7654_() : null;
        this.ownerDisplay  = be.getOwnerDisplayName(srv);
        this.ownerFaction  = be.getOwnerFaction();
        // Copied into new lists so the menu keeps its own snapshot of the factions.
        this.alliedFactions  = new ArrayList<>(be.getAlliedFactions());
        this.hostileFactions = new ArrayList<>(be.getHostileFactions());
        this.isOwner       = true;

        // Live-synced ContainerData
        this.data = new ContainerData() {
            @Override
            public int m_6413_(int index) {
                return switch (index) {
                    case DATA_WARP_STATE      -> be.getWarpState().ordinal();
                    case DATA_HAS_PLAN        -> (be.getPendingPlan() != null && be.getPendingPlan().isValid()) ? 1 : 0;
                    case DATA_SHIP_TIER       -> be.getCachedStructure() != null
                                                ? be.getCachedStructure().getTier().level : 0;
                    // The low half keeps bits 0 to 15: for a mass of 70000 (0x11170) this slot
                    // holds 4464 and the _HI slot holds 1, and >>> keeps the high half from going
                    // negative.
                    case DATA_SHIP_MASS       -> (be.getCachedStructure() != null
                                                ? be.getCachedStructure().getMass() : 0) & 0xFFFF;
                    case DATA_SHIP_MASS_HI    -> (be.getCachedStructure() != null
                                                ? be.getCachedStructure().getMass() : 0) >>> 16;
                    case DATA_SHIP_LIFT       -> (be.getCachedStructure() != null
                                                ? be.getCachedStructure().getTotalLift() : 0) & 0xFFFF;
                    case DATA_SHIP_LIFT_HI    -> (be.getCachedStructure() != null
                                                ? be.getCachedStructure().getTotalLift() : 0) >>> 16;
                    case DATA_AVAIL_CWU       -> getCWUAvailable(be) & 0xFFFF;
                    case DATA_AVAIL_CWU_HI    -> getCWUAvailable(be) >>> 16;
                    case DATA_REQ_CWU         -> getCWURequired(be) & 0xFFFF;
                    case DATA_REQ_CWU_HI      -> getCWURequired(be) >>> 16;
                    // Already in the range 0 to 100, so it fits in a single slot.
                    case DATA_CWU_COMMIT_PCT  -> getCWUCommitPct(be);
                    case DATA_CREW_COUNT      -> be.getCrewCount();
                    case DATA_CREW_PERCENT    -> be.getTotalCrewPercent();
                    default                   -> 0;
                };
            }
            @Override public void m_8050_(int index, int value) { /* values are computed; writes are ignored */ }
            @Override public int m_6499_()             { return DATA_COUNT; }

        };
        // The client constructor passes a container of the same DATA_COUNT size to m_38884_, which
        // keeps the slot indices paired on both sides.
        this.m_38884_(data);
    }

    // ── Client constructor (from network packet) ──────────────────────────────

    public ShipCoreMenu(int windowId, Inventory playerInv, FriendlyByteBuf buf) {
        super(EltaViaMenuTypes.SHIP_CORE_MENU.get(), windowId);

        // The buffer must be written in exactly this read order: position, name, owner display,
        // allied list, hostile list, owner faction, then the optional owner UUID.
        BlockPos pos    = buf.m_130135_();
        this.shipName       = buf.m_130136_(32);
        this.ownerDisplay   = buf.m_130136_(64);

        // Each list is a count followed by that many strings, and a count of 0 gives an empty
        // list.
        int allyCount = buf.m_130242_();
        List<String> allies = new ArrayList<>(allyCount);
        for (int i = 0; i < allyCount; i++) allies.add(buf.m_130136_(32));
        this.alliedFactions = allies;

        int hostCount = buf.m_130242_();
        List<String> hostiles = new ArrayList<>(hostCount);
        for (int i = 0; i < hostCount; i++) hostiles.add(buf.m_130136_(32));
        this.hostileFactions = hostiles;

        this.ownerFaction   = buf.m_130136_(32);
        boolean hasOwner       = buf.readBoolean();
        // The flag decides whether two longs follow; they become the UUID's most and least
        // significant bits.
        UUID ownerUUID         = hasOwner ? new UUID(buf.readLong(), buf.readLong()) : null;
        // With no owner UUID, every viewer counts as the owner.
        this.isOwner = ownerUUID == null || ownerUUID.equals(playerInv.f_35978_.m_20148_());

        this.level       = playerInv.f_35978_.m_9236_();
        // This is null when no ShipCoreBlockEntity exists at that position on the client, and in
        // that case m_6875_ returns false.
        this.blockEntity = (level.m_7702_(pos) instanceof ShipCoreBlockEntity be) ? be : null;

        // Client uses SimpleContainerData; values arrive through the synced data slots
        this.data = new SimpleContainerData(DATA_COUNT);
        this.m_38884_(data);
    }

    // ── AbstractContainerMenu ─────────────────────────────────────────────────

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // Nothing can move between slots, so every index yields the empty stack.
        return ItemStack.f_41583_;  // no inventory slots
    }

    @Override
    public boolean m_6875_(Player player) {
        // A client menu that found no block entity is reported as unusable.
        if (blockEntity == null || level == null) return false;
        return m_38889_(ContainerLevelAccess.m_39289_(level, blockEntity.m_58899_()),
                player, blockEntity.m_58900_().m_60734_());
    }

    // ── Getters for screen ────────────────────────────────────────────────────

    public WarpState getWarpState() {
        int ord = data.m_6413_(DATA_WARP_STATE);
        WarpState[] vals = WarpState.values();
        // Out-of-range ordinals fall back to IDLE instead of throwing.
        return ord >= 0 && ord < vals.length ? vals[ord] : WarpState.IDLE;
    }

    public boolean hasPendingPlan()  { return data.m_6413_(DATA_HAS_PLAN) == 1; }
    public int getShipTier()         { return data.m_6413_(DATA_SHIP_TIER); }
    /**
     * Joins the two halves: a high half of 1 and a low half of 4464 give (1 << 16) | 4464 = 70000,
     * and the mask drops any sign bits in the low slot.
     */
    public int getShipMass()         { return (data.m_6413_(DATA_SHIP_MASS_HI) << 16) | (data.m_6413_(DATA_SHIP_MASS) & 0xFFFF); }
    public int getShipLift()         { return (data.m_6413_(DATA_SHIP_LIFT_HI) << 16) | (data.m_6413_(DATA_SHIP_LIFT) & 0xFFFF); }
    public int getAvailCWU()         { return (data.m_6413_(DATA_AVAIL_CWU_HI) << 16) | (data.m_6413_(DATA_AVAIL_CWU) & 0xFFFF); }
    public int getRequiredCWU()      { return (data.m_6413_(DATA_REQ_CWU_HI) << 16) | (data.m_6413_(DATA_REQ_CWU) & 0xFFFF); }
    public int getCWUCommitPct()     { return data.m_6413_(DATA_CWU_COMMIT_PCT); }
    public int getCrewCount()        { return data.m_6413_(DATA_CREW_COUNT); }
    public int getCrewPercent()      { return data.m_6413_(DATA_CREW_PERCENT); }
    public String getShipName()      { return shipName; }
    public String getOwnerDisplay()  { return ownerDisplay; }
    public String getOwnerFaction()  { return ownerFaction; }
    public ShipCoreBlockEntity getBlockEntity() { return blockEntity; }
    /**
     * Returned as read-only views over the menu's own lists.
     */
    public List<String> getAlliedFactions()  { return Collections.unmodifiableList(alliedFactions); }
    public List<String> getHostileFactions() { return Collections.unmodifiableList(hostileFactions); }
    public boolean isOwner()                     { return isOwner; }

    // ── Private helpers ───────────────────────────────────────────────────────

    /**
     * Scans the ship's cached structure and returns the available CWU/t;
     * 0 when GTCEu is absent or the level is not a server level.
     */
    private static int getCWUAvailable(ShipCoreBlockEntity be) {
        if (!EltaViaMod.GTCEU_LOADED) return 0;
        if (be.m_58904_() == null) return 0;
        // Only a ServerLevel reaches the scan; any other level yields 0.
        if (be.m_58904_() instanceof ServerLevel sl) {
            if (be.getCachedStructure() == null) return 0;
            return GTCEuIntegration
                    .scanShipCWUt(be.getCachedStructure(), sl, Integer.MAX_VALUE, true);
        }
        return 0;
    }

    /**
     * Unlike the other two helpers, this one needs no ServerLevel, because the requirement comes
     * from the cached structure's mass alone.
     */
    private static int getCWURequired(ShipCoreBlockEntity be) {
        if (!EltaViaMod.GTCEU_LOADED) return 0;
        if (be.getCachedStructure() == null) return 0;
        return ShipComputationRegistry
                .getRequiredCWUt(be.getCachedStructure().getMass());
    }

    private static int getCWUCommitPct(ShipCoreBlockEntity be) {
        if (!EltaViaMod.GTCEU_LOADED) return 0;
        if (be.m_58904_() == null) return 0;
        if (be.m_58904_() instanceof ServerLevel sl) {
            var reg = ShipComputationRegistry.get(sl);
            // A committed core reports 100 whatever its stored progress.
            if (reg.isCWUCommitted(be.getCoreId())) return 100;
            long progressMs = reg.getStabilityProgressMs(be.getCoreId());
            // No progress, or negative progress, reports 0.
            if (progressMs <= 0) return 0;
            // Progress scales over a 2000 ms window and is capped at 100: 500 ms gives 25 and 3000
            // ms gives 150, capped to 100, so an uncommitted core can also show 100.
            int pct = (int) Math.min(100L, progressMs * 100L / 2000L);
            return pct;
        }
        return 0;
    }
}
