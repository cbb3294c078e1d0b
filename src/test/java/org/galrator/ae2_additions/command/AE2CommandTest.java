/*
 * Drives the mod's ae2a command through a fresh TestServer for each test. It checks the chat
 * replies and also the side effects: the debug flag both in memory and in the TOML config written
 * to disk, and an infinite cell handed to a joined player. A cell is given only for a UUID that
 * already has storage in InfiniteCellSavedData, so the first test seeds that storage before giving
 * the cell and then reads the id and summary back from the delivered stack. The second test covers
 * malformed and unrecorded ids, and checks that players see the command only once they are made
 * operators.
 */
package org.galrator.ae2_additions.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import appeng.api.stacks.AEItemKey;
import host.TestServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.fml.ModList;
import org.galrator.ae2_additions.AE2AdditionsMod;
import org.galrator.ae2_additions.cell.IInfiniteCell;
import org.galrator.ae2_additions.cell.InfiniteCellSavedData;
import org.galrator.ae2_additions.config.Config;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AE2CommandTest {
    private TestServer host;

    @BeforeEach
    void start() {
        host = TestServer.start();
    }

    @AfterEach
    void stop() {
        host.close();
    }

    /**
     * Returns the first infinite storage cell in the player's main inventory list, or the empty
     * stack when there is none, so callers can test for emptiness instead of null.
     */
    private static ItemStack heldCell(ServerPlayer player) {
        for (ItemStack s : player.m_150109_().f_35974_) if (s.m_41720_() == AE2AdditionsMod.INFINITE_STORAGE_CELL.get()) return s;
        return ItemStack.f_41583_;
    }

    @Test
    void debugStatusAndGivingARecordedCell() throws Exception {
        List<String> out = host.run("ae2a debug set true");
        assertTrue(out.contains("调试模式已§a开启"), out::toString);
        assertTrue(Config.DEBUG_MODE.get());
        // Reads the mod's first config file from disk, which proves that the set subcommand saves
        // the value and does not only change it in memory.
        String toml = Files.readString(ModList.get().getModContainerById("ae2_additions").orElseThrow().configs().get(0).getFullPath());
        assertTrue(toml.contains("debug_mode = true"), toml);
        // Both the full ae2_additions name and the ae2a alias are accepted for the same
        // subcommands.
        assertTrue(host.run("ae2_additions debug get").contains("调试模式当前状态: §a开启"));
        assertTrue(host.run("ae2a status").contains("§7调试模式: §a开启"));
        host.run("ae2a debug set false");
        assertTrue(host.run("ae2a debug get").contains("调试模式当前状态: §c关闭"));

        UUID id = UUID.randomUUID();
        // Records storage for a new id holding 40 of one item, so the give below finds the id and
        // the cell's summary can be checked for 40 items of 1 type.
        InfiniteCellSavedData.get(host.server).getOrCreateCellStorage(id).put(AEItemKey.of(Items.f_42415_, null), 40L);
        ServerPlayer dana = host.join("CmdDana");
        out = host.run("ae2a cell give CmdDana " + id);
        assertTrue(out.contains("已发放无限磁盘 UID: " + id), out::toString);
        ItemStack cell = heldCell(dana);
        assertEquals(id, IInfiniteCell.getCellId(cell));
        assertEquals(40L, IInfiniteCell.getStoredItemCount(cell), "the cell arrives with its summary written");
        assertEquals(1L, IInfiniteCell.getUsedTypes(cell));
    }

    @Test
    void onlyRecordedWellFormedIdsAreGivenAndOnlyToOperators() {
        ServerPlayer eve = host.join("CmdEve");
        assertTrue(host.run("ae2a cell give CmdEve not-a-uuid").stream().anyMatch(l -> l.contains("无效的无限磁盘 UID: not-a-uuid")));
        // Unlike the malformed string above, this is a well-formed UUID, so it passes parsing and
        // fails only at the lookup of recorded storage.
        UUID unknown = new UUID(7, 7);
        assertTrue(host.run("ae2a cell give CmdEve " + unknown).stream().anyMatch(l -> l.contains("未找到无限磁盘 UID: " + unknown)));
        assertTrue(heldCell(eve).m_41619_(), "no cell is minted");

        // host.chat sends the line as that player rather than from the console, so the permission
        // check applies to it.
        assertTrue(host.chat("CmdEve", "/ae2a status").stream().anyMatch(l -> l.contains("Unknown command")), "players below op level 2 do not see it");
        host.run("op CmdEve");
        assertTrue(host.chat("CmdEve", "/ae2a").contains("[to CmdEve] §6=== AE2 Additions 命令帮助 ==="));
        assertTrue(host.chat("CmdEve", "/ae2a cell list").contains("[to CmdEve] 当前没有已实例化的无限磁盘 UID。"));
    }
}
