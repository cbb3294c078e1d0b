/*
 * Slotless container menu for the weapons core that syncs four numbers through container data and
 * holds the rest of the GUI state in public cached fields. On the server those four values are
 * read live from the block entity, with the energy buffer split into two 16-bit halves. On the
 * client the constructor reads the core position and then decodes a full sync packet from the same
 * buffer, and later packets overwrite the cache through updateFromPacket. Getters rebuild the
 * values from the synced data, which stays zero on the client until the first sync.
 */
package com.eltavia.gui;

import com.eltavia.blockentity.WeaponsCoreBlockEntity;
import com.eltavia.network.WeaponsCoreGuiSyncPacket;
import com.eltavia.registry.EltaViaMenuTypes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;

public class WeaponsCoreMenu extends AbstractContainerMenu {

    public static final int GUI_W = 520;
    public static final int GUI_H = 360;

    // ContainerData indices
    public static final int DATA_ENABLED      = 0;
    /**
     * Values of the four synced slots, where DATA_COUNT is how many there are.
     */
    public static final int DATA_LINKED_COUNT = 1;
    public static final int DATA_ENERGY_LO    = 2;
    public static final int DATA_ENERGY_HI    = 3;
    public static final int DATA_COUNT        = 4;

    /**
     * Null on the client when the lookup at corePos finds no weapons core.
     */
    @Nullable
    private final WeaponsCoreBlockEntity blockEntity;
    private final ContainerData          data;

    // Cached GUI state (updated from WeaponsCoreGuiSyncPacket via updateFromPacket)
    public BlockPos        corePos;
    /**
     * These defaults only hold until a packet is decoded, which the client constructor does right
     * away.
     */
    public String          cachedFireMode       = "auto_attack";
    public String          cachedFirePolicy     = "always";
    public String          cachedTargetType     = "ship";
    public String          cachedTargetSubsystem  = "";
    public String          cachedControlAuthority = "core";
    public String          cachedTargetShipUUID   = "";
    public boolean         cachedManualFiring          = false;
    public int             cachedManualEntityTargetId  = -1;    // MC entity numeric ID for manual entity targeting
    public boolean         cachedHasManualTarget        = false;
    public double          cachedManualX              = 0.0;
    public double          cachedManualY              = 0.0;
    public double          cachedManualZ              = 0.0;
    /**
     * updateFromPacket replaces these references with the packet's own collections rather than
     * copying into them.
     */
    public List<WeaponsCoreBlockEntity.GuiShipEntry>   cachedShips   = new ArrayList<>();
    public List<WeaponsCoreBlockEntity.GuiEntityEntry> cachedEntities = new ArrayList<>();
    public Set<UUID>       cachedWhitelistedEntityUUIDs = new HashSet<>();

    // Server constructor
    public WeaponsCoreMenu(int windowId, Inventory inv, WeaponsCoreBlockEntity be) {
        super(EltaViaMenuTypes.WEAPONS_CORE_MENU.get(), windowId);
        this.blockEntity = be;
        // On the server the position comes from the block entity, and on the client it comes from
        // the opening buffer.
        this.corePos     = be.m_58899_();
        this.data = new ContainerData() {
            @Override
            public int m_6413_(int index) {
                return switch (index) {
                    case DATA_ENABLED      -> be.isEnabled() ? 1 : 0;
                    case DATA_LINKED_COUNT -> be.getLinkedTurrets().size();
                    // Energy is split into 16-bit pieces, so 70000 (65536 + 4464) sends 4464 here
                    // and 1 in the high slot. The two slots carry bits 0–31 only.
                    case DATA_ENERGY_LO    -> (int)(be.getEnergyBuffer() & 0xFFFFL);
                    case DATA_ENERGY_HI    -> (int)((be.getEnergyBuffer() >> 16) & 0xFFFFL);
                    default                -> 0;
                };
            }
            // Writes are ignored because the server-side values always come from the block entity.
            @Override public void m_8050_(int index, int value) {}
            @Override public int  m_6499_() { return DATA_COUNT; }
        };
        m_38884_(this.data);
    }

    // Client constructor
    public WeaponsCoreMenu(int windowId, Inventory inv, FriendlyByteBuf data_buf) {
        super(EltaViaMenuTypes.WEAPONS_CORE_MENU.get(), windowId);
        // The position must be read before the packet is decoded, because both come from one
        // buffer in the order the server wrote them.
        this.corePos     = data_buf.m_130135_();
        this.blockEntity = inv.f_35978_.m_9236_().m_7702_(corePos) instanceof WeaponsCoreBlockEntity be ? be : null;
        updateFromPacket(WeaponsCoreGuiSyncPacket.decode(data_buf));
        // The synced values start at zero and are filled in by the server's data sync.
        this.data = new SimpleContainerData(DATA_COUNT);
        m_38884_(this.data);
    }

    /** Copy fields from an incoming sync packet into the menu fields. */
    public void updateFromPacket(WeaponsCoreGuiSyncPacket pkt) {
        // Fields are copied one by one, with each cached value taking the packet's value,
        // including any empty strings.
        cachedFireMode             = pkt.fireMode;
        cachedFirePolicy           = pkt.firePolicy;
        cachedTargetType           = pkt.targetType;
        cachedTargetSubsystem      = pkt.targetSubsystem;
        cachedControlAuthority     = pkt.controlAuthority;
        cachedTargetShipUUID       = pkt.targetShipUUID;
        cachedManualFiring         = pkt.manualFiring;
        cachedManualEntityTargetId = pkt.manualEntityTargetId;
        cachedHasManualTarget      = pkt.hasManualTarget;
        cachedManualX              = pkt.manualX;
        cachedManualY              = pkt.manualY;
        cachedManualZ              = pkt.manualZ;
        cachedShips                = pkt.ships;
        cachedEntities             = pkt.entities;
        cachedWhitelistedEntityUUIDs = pkt.whitelistedEntityUUIDs;
    }

    public boolean isEnabled()    { return data.m_6413_(DATA_ENABLED) != 0; }
    public int     getLinkedCount() { return data.m_6413_(DATA_LINKED_COUNT); }

    /**
     * The halves are reassembled as hi << 16 | lo, so 1 and 4464 give 65536 + 4464 = 70000.
     */
    public long getEnergyBuffer() {
        long lo = data.m_6413_(DATA_ENERGY_LO) & 0xFFFFL;
        long hi = (long) data.m_6413_(DATA_ENERGY_HI) << 16;
        return hi | lo;
    }

    /**
     * The menu has no slots, so shift-click never moves anything.
     */
    @Override
    public ItemStack m_7648_(Player player, int index) { return ItemStack.f_41583_; }

    @Override
    public boolean m_6875_(Player player) {
        // A client menu whose lookup failed reports itself invalid, and otherwise the usual
        // block-and-distance check applies.
        if (blockEntity == null) return false;
        return AbstractContainerMenu.m_38889_(
                ContainerLevelAccess.m_39289_(player.m_9236_(), blockEntity.m_58899_()),
                player, blockEntity.m_58900_().m_60734_());
    }
}
