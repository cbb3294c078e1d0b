/*
 * Runs the infinite storage cell against a headless TestServer started fresh for each test,
 * building networks through Ae2Rig and sending the mode packets as a player's client would. The
 * checks cover how much the cell keeps and hands out, how each viewer's terminal lists it,
 * partition and inverter rules, strip mode, real amounts summed over cells, saved data that
 * outlives a restart along with the list command, and tooltip snapshot batches. host and level are
 * fields because the restart test replaces both. Each test ends by making its joined players
 * leave.
 */
package org.galrator.ae2_additions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.api.networking.IGrid;
import appeng.api.storage.MEStorage;
import appeng.api.storage.StorageCells;
import appeng.api.storage.cells.CellState;
import appeng.api.storage.cells.StorageCell;
import appeng.core.definitions.AEItems;
import appeng.menu.me.common.MEStorageMenu;
import host.TestServer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.network.simple.SimpleChannel;
import org.galrator.ae2_additions.cell.IInfiniteCell;
import org.galrator.ae2_additions.cell.InfiniteCellInventory;
import org.galrator.ae2_additions.cell.InfiniteCellSavedData;
import org.galrator.ae2_additions.network.NetworkHandler;
import org.galrator.ae2_additions.network.ShowRealAmountPacket;
import org.galrator.ae2_additions.network.StripNbtPacket;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class InfiniteCellTest {
    private static final BlockPos AT = new BlockPos(8, 70, 8);
    /**
     * Keys with no tag; the strip-mode checks compare tagged keys against these.
     */
    private static final AEItemKey DIAMOND = AEItemKey.of(Items.f_42415_, null);
    private static final AEItemKey IRON = AEItemKey.of(Items.f_42416_, null);
    private TestServer host;
    private ServerLevel level;

    @BeforeEach
    void start() {
        host = TestServer.start();
        level = host.server.m_129783_();
    }

    @AfterEach
    void stop() {
        host.close();
    }

    private static ItemStack newCell() {
        return new ItemStack(AE2AdditionsMod.INFINITE_STORAGE_CELL.get());
    }

    /** A controller with a drive holding the cell; the drive's own copy of the cell comes back through inDrive(). */
    private MEStorage network(ItemStack cell) {
        return Ae2Rig.network(level, AT, cell);
    }

    private ItemStack inDrive() {
        return Ae2Rig.cell(level, AT, 0);
    }

    private InfiniteCellSavedData data() {
        return InfiniteCellSavedData.get(host.server);
    }

    /** As the player's game client sends it, then the server runs the queued handler. */
    private void send(ServerPlayer player, Object packet) {
        // The packet is sent from the player's client side, and one server tick then runs the
        // queued handler, so mode checks right after send already see it.
        SimpleChannel.runAsClientOf(player, () -> NetworkHandler.sendToServer(packet));
        host.tick(1);
    }

    /** An ME terminal's menu of the test: like AE2's terminals, each broadcast lists the network for its viewer. */
    private static final class Terminal extends MEStorageMenu {
        /**
         * Stays -1 until a broadcast first reads the data slot.
         */
        long listed = -1;

        Terminal(int id, Inventory inventory, IGrid grid) {
            super(null, id, inventory);
            m_38895_(new DataSlot() {
                @Override
                public int m_6501_() {
                    // Read whenever the menu is broadcast; the amount the grid lists depends on
                    // whose terminal is being broadcast, which is what the per-viewer test checks.
                    listed = grid.getStorageService().getCachedInventory().get(DIAMOND);
                    // A data slot carries an int, so the sent value is clamped, while listed keeps
                    // the full long.
                    return (int) Math.min(listed, Integer.MAX_VALUE);
                }

                @Override
                public void m_6422_(int value) {
                }
            });
        }
    }

    @Test
    void theCellTakesEverythingKeepsAStackPerKeyAndGivesAutomationWithoutEnd() {
        ServerPlayer alex = host.join("CellAlex");
        MEStorage net = network(newCell());

        // All 100 are reported taken, but only 64, one stack, are kept.
        assertEquals(100, net.insert(DIAMOND, 100, Actionable.MODULATE, IActionSource.ofPlayer(alex)), "the whole insert is reported taken");
        ItemStack cell = inDrive();
        UUID id = IInfiniteCell.getCellId(cell);
        assertNotNull(id, "storing gives the cell its id");
        assertEquals(64L, data().peekCellStorage(id).getLong(DIAMOND), "at most one stack is kept");
        assertEquals(1L, IInfiniteCell.getUsedTypes(cell));
        assertEquals(64L, IInfiniteCell.getStoredItemCount(cell));
        assertEquals(CellState.NOT_EMPTY, IInfiniteCell.getCellState(cell));
        // The grid lists FAKE_AMOUNT instead of the 64 held.
        assertEquals(InfiniteCellInventory.FAKE_AMOUNT, Ae2Rig.grid(level, AT).getStorageService().getCachedInventory().get(DIAMOND));

        // Two extracts of 500 each succeed in full, and the stored 64 stay untouched.
        assertEquals(500, net.extract(DIAMOND, 500, Actionable.MODULATE, IActionSource.empty()), "automation gets the full request");
        assertEquals(500, net.extract(DIAMOND, 500, Actionable.MODULATE, IActionSource.ofPlayer(alex)), "so does a player not in real mode");
        assertEquals(64L, data().peekCellStorage(id).getLong(DIAMOND), "and nothing is used up");

        send(alex, new ShowRealAmountPacket(true));
        assertTrue(InfiniteCellInventory.shouldShowRealAmountForViewer(alex.m_20148_()));
        // In real mode, asking for 100 yields the 64 held; that empties the cell, so its saved
        // data and id are removed.
        assertEquals(64, net.extract(DIAMOND, 100, Actionable.MODULATE, IActionSource.ofPlayer(alex)), "real mode takes what is there");
        assertFalse(data().hasCell(id));
        assertNull(IInfiniteCell.getCellId(inDrive()), "an emptied cell drops its id");
        assertEquals(CellState.EMPTY, IInfiniteCell.getCellState(inDrive()));
        host.run("leave CellAlex");
    }

    @Test
    void eachOpenTerminalListsTheCellAsItsOwnViewerChose() {
        ServerPlayer alex = host.join("ViewAlex");
        ServerPlayer bob = host.join("ViewBob");
        network(newCell()).insert(DIAMOND, 5, Actionable.MODULATE, IActionSource.ofPlayer(alex));
        send(alex, new ShowRealAmountPacket(true));
        for (ServerPlayer p : List.of(alex, bob)) {
            p.m_5893_(new SimpleMenuProvider((id, inventory, player) -> new Terminal(id, inventory, Ae2Rig.grid(level, AT)), Component.m_237113_("ME Terminal")));
        }

        // One tick broadcasts both menus, filling listed for each.
        host.tick(1);

        assertEquals(5, ((Terminal) alex.f_36096_).listed, "the viewer in real mode sees what is stored");
        assertEquals(InfiniteCellInventory.FAKE_AMOUNT, ((Terminal) bob.f_36096_).listed, "the other one sees no end");
        host.run("leave ViewAlex");
        host.run("leave ViewBob");
    }

    @Test
    void partitionInverterStripModeAndKeyRules() {
        ServerPlayer bob = host.join("CellBob");
        ItemStack listed = newCell();
        ListTag list = new ListTag();
        // One iron entry as the partition list; the first cell accepts only iron.
        list.add(GenericStack.writeTag(new GenericStack(IRON, 1)));
        listed.m_41784_().m_128365_("list", list);
        ItemStack inverted = newCell();
        // Copied so the two cells don't share one tag; this one also gets an inverter card.
        inverted.m_41784_().m_128365_("list", list.m_6426_());
        ListTag upgrades = new ListTag();
        upgrades.add(new ItemStack(AEItems.INVERTER_CARD).m_41739_(new CompoundTag()));
        inverted.m_41784_().m_128365_("upgrades", upgrades);
        StorageCell whitelist = StorageCells.getCellInventory(listed, null);
        StorageCell blacklist = StorageCells.getCellInventory(inverted, null);
        IActionSource asBob = IActionSource.ofPlayer(bob);

        assertEquals(0, whitelist.insert(DIAMOND, 5, Actionable.MODULATE, asBob), "a partitioned cell refuses what is not listed");
        assertEquals(5, whitelist.insert(IRON, 5, Actionable.MODULATE, asBob));
        assertEquals(0, blacklist.insert(IRON, 5, Actionable.MODULATE, asBob), "the inverter card turns the list into a block list");
        assertEquals(5, blacklist.insert(DIAMOND, 5, Actionable.MODULATE, asBob));

        ItemStack fresh = newCell();
        StorageCell plain = StorageCells.getCellInventory(fresh, null);
        // A simulated insert reports 3 accepted but creates no id or storage.
        assertEquals(3, plain.insert(DIAMOND, 3, Actionable.SIMULATE, asBob));
        assertNull(IInfiniteCell.getCellId(fresh), "a simulated insert stores nothing");
        // An empty cell yields 0 even to automation, unlike a key it already holds.
        assertEquals(0, plain.extract(IRON, 10, Actionable.MODULATE, IActionSource.empty()), "keys the cell lacks give nothing, even to automation");

        AEFluidKey water = AEFluidKey.of(Fluids.f_76193_);
        plain.insert(water, 5000, Actionable.MODULATE, asBob);
        // All 5000 of the fluid are kept, while items stop at one stack.
        assertEquals(5000L, data().peekCellStorage(IInfiniteCell.getCellId(fresh)).getLong(water), "only items are capped at a stack");

        CompoundTag named = new CompoundTag();
        named.m_128359_("note", "x");
        AEItemKey namedDiamond = AEItemKey.of(Items.f_42415_, named);
        send(bob, new StripNbtPacket(true));
        plain.insert(namedDiamond, 2, Actionable.MODULATE, asBob);
        UUID id = IInfiniteCell.getCellId(fresh);
        // Strip mode on: the 2 tagged diamonds land under the bare key, and the tagged key stays
        // at 0.
        assertEquals(2L, data().peekCellStorage(id).getLong(DIAMOND), "strip mode stores the bare item");
        assertEquals(0L, data().peekCellStorage(id).getLong(namedDiamond));
        send(bob, new StripNbtPacket(false));
        plain.insert(namedDiamond, 2, Actionable.MODULATE, asBob);
        // With strip mode off, the same insert keeps the tag.
        assertEquals(2L, data().peekCellStorage(id).getLong(namedDiamond));
        host.run("leave CellBob");
    }

    @Test
    void theRealAmountOfAKeyIsWhatAllCellsHoldOfIt() {
        ServerPlayer dora = host.join("CellDora");
        AEItemKey gold = AEItemKey.of(Items.f_42417_, null);
        // Two separate cells outside any network; the real amount still sums them.
        StorageCell first = StorageCells.getCellInventory(newCell(), null);
        StorageCell second = StorageCells.getCellInventory(newCell(), null);
        IActionSource asDora = IActionSource.ofPlayer(dora);
        send(dora, new ShowRealAmountPacket(true));

        first.insert(gold, 5, Actionable.MODULATE, asDora);
        second.insert(gold, 3, Actionable.MODULATE, asDora);
        // 5 + 3 = 8; after the second cell gives up its 3, the first still holds 5.
        assertEquals(8L, InfiniteCellInventory.getRealAmount(gold));
        assertEquals(3, second.extract(gold, 3, Actionable.MODULATE, asDora));
        assertTrue(InfiniteCellInventory.contains(gold), "the first cell still holds it");
        assertEquals(5L, InfiniteCellInventory.getRealAmount(gold));
        host.run("leave CellDora");
    }

    @Test
    void contentsAndTheLastPlayerOutliveARestartAndTheListCommandShowsThem() throws Exception {
        ServerPlayer carl = host.join("CellCarl");
        network(newCell()).insert(IRON, 10, Actionable.MODULATE, IActionSource.ofPlayer(carl));
        UUID id = IInfiniteCell.getCellId(inDrive());
        assertEquals("CellCarl", data().getCellAuditInfo(id).playerName());
        // The list output is checked line by line: the count header, the cell's id, the last
        // player and a time line.
        List<String> out = host.run("ae2a cell list");
        assertTrue(out.contains("已实例化的无限磁盘 UID 共 1 个："), out::toString);
        assertTrue(out.contains("磁盘 UUID: " + id), out::toString);
        assertTrue(out.contains("  最后玩家: CellCarl"), out::toString);
        assertTrue(out.stream().anyMatch(l -> l.startsWith("  最后时间: 20")), out::toString);
        host.run("leave CellCarl");
        // Closing saves the cell data file checked next.
        host.close();
        assertTrue(Files.exists(host.dir.resolve("world/data/ae2_additions_infinite_cells.dat")));

        // Restarts from the same directory, so the saved contents and audit info must load back.
        host = TestServer.restart(host.dir);
        level = host.server.m_129783_();
        assertEquals(10L, data().peekCellStorage(id).getLong(IRON));
        assertEquals("CellCarl", data().getCellAuditInfo(id).playerName());
        // The longer command name gives the same listing.
        assertTrue(host.run("ae2_additions cell list").contains("  最后玩家: CellCarl"));
    }

    @Test
    void tooltipSnapshotsComeInSortedBatchesOf64() {
        InfiniteCellSavedData data = data();
        // 130 cells with ids (0, i), each storing i + 1 diamonds, plus one empty cell (1, 0).
        for (int i = 0; i < 130; i++) data.getOrCreateCellStorage(new UUID(0, i)).put(DIAMOND, i + 1L);
        data.getOrCreateCellStorage(new UUID(1, 0));
        List<List<org.galrator.ae2_additions.cell.InfiniteCellTooltipSnapshot>> batches = data.buildAllTooltipSnapshotBatches(64);
        // 130 non-empty cells in batches of 64 give 64, 64 and 2; the empty one is dropped.
        assertEquals(List.of(64, 64, 2), batches.stream().map(List::size).toList(), "empty cells are left out");
        // Sorted by id, so (0, 129) comes last and holds 129 + 1 = 130.
        assertEquals(new UUID(0, 129), batches.get(2).get(1).cellId());
        assertEquals(130L, batches.get(2).get(1).storedItemCount());
        // An id with no storage gives a snapshot that isn't present.
        assertFalse(data.buildTooltipSnapshot(new UUID(2, 2)).present());
    }
}
