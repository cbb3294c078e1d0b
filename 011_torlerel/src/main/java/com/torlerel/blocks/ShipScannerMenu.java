/*
 * Carries a scan result list, a dimension string and a structures-scanning flag into a container
 * menu that adds no item slots. On the server, forServer copies the block entity's GuiEntry
 * records into ScanEntry records. On the client, networkConstructor rebuilds the same data by
 * reading the buffer in a fixed field order. Both paths end in the private constructor, and the
 * accessors hand the stored values to the scanner screen.
 */
package com.torlerel.blocks;

import com.torlerel.init.DSMenuTypes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

public class ShipScannerMenu extends AbstractContainerMenu {

    /**
     * Codes stored in ScanEntry.type; the screen treats any value other than TYPE_SHIP or
     * TYPE_PLAYER as a structure, both for its colour and its badge.
     */
    public static final byte TYPE_SHIP      = 0;
    public static final byte TYPE_PLAYER    = 1;
    public static final byte TYPE_STRUCTURE = 2;

    /**
     * One contact row; distance arrives already computed and is only formatted for display, never
     * derived from x, y and z here.
     */
    public record ScanEntry(byte type, String name, String owner, String faction,
                            int x, int y, int z, int distance) {}

    private final List<ScanEntry> entries;
    private final String          dimension;
    private final boolean         structuresScanning;

    private ShipScannerMenu(int windowId, Inventory playerInv,
                            List<ScanEntry> entries, String dimension,
                            boolean structuresScanning) {
        super((MenuType<?>) DSMenuTypes.SHIP_SCANNER_MENU.get(), windowId);
        this.entries            = entries;
        this.dimension          = dimension;
        this.structuresScanning = structuresScanning;
    }

    /** Server-side constructor. */
    public static ShipScannerMenu forServer(int windowId, Inventory playerInv,
                                             List<ShipScannerBlockEntity.GuiEntry> raw,
                                             String dimension, boolean structuresScanning) {
        // Presized to raw's length, and entries keep raw's order, which becomes the top-to-bottom
        // order of the list on screen.
        List<ScanEntry> list = new ArrayList<>(raw.size());
        for (ShipScannerBlockEntity.GuiEntry e : raw)
            list.add(new ScanEntry(e.type(), e.name(), e.owner(), e.faction(),
                                   e.x(), e.y(), e.z(), e.distance()));
        return new ShipScannerMenu(windowId, playerInv, list, dimension, structuresScanning);
    }

    /** Client-side constructor that reads the entries from the network buffer. */
    public static ShipScannerMenu networkConstructor(int windowId, Inventory playerInv,
                                                      FriendlyByteBuf buf) {
        // Reads must follow exactly the order the buffer was written in: dimension, flag, entry
        // count, then per entry a type byte, name, owner and faction strings, and x, y, z and
        // distance ints; one mismatched field shifts every field after it.
        String dim               = buf.m_130136_(256);
        boolean scanning         = buf.readBoolean();
        int count                = buf.m_130242_();
        List<ScanEntry> list     = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            list.add(new ScanEntry(
                buf.readByte(),
                buf.m_130136_(256),
                buf.m_130136_(64),
                buf.m_130136_(32),
                buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt()
            ));
        }
        return new ShipScannerMenu(windowId, playerInv, list, dim, scanning);
    }

    // ── Accessors ─────────────────────────────────────────────────────────────

    public List<ScanEntry> getEntries()          { return entries; }
    public String getDimension()                 { return dimension; }
    public boolean isStructuresScanning()        { return structuresScanning; }

    /**
     * Returns the same constant stack for every index, since no slots exist to move items between.
     */
    @Override public ItemStack m_7648_(Player player, int index) { return ItemStack.f_41583_; }
    /**
     * Any player may keep the menu open; there is no distance or block check.
     */
    @Override public boolean m_6875_(Player player)              { return true; }
}
