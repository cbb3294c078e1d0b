/*
 * Checks the playershops mod on a TestServer: the timed allowance paid to joined players, and the
 * shop block whose entity keeps its stacks through a write-and-read round trip. start sets the
 * four allowance config values before each test, and stop sets them to other values and closes the
 * host, because the config entries are static and outlive a single test. tickPast is the shared
 * clock: it ticks just past the next multiple of the allowance time and returns only the output
 * lines made meanwhile, which the tests search for exact per-player messages. count totals a
 * player's matching items for the payout checks.
 */
package com.bradedex.playershops;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.bradedex.playershops.block.ModBlocks;
import com.bradedex.playershops.block.custom.PlayerShopBlock;
import com.bradedex.playershops.block.entity.ModBlockEntities;
import com.bradedex.playershops.block.entity.custom.PlayerShopBlockEntity;
import com.bradedex.playershops.config.PlayerShopsCommonConfigs;
import host.TestServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PlayerShopsTest {
    private TestServer host;

    @BeforeEach
    void start() {
        host = TestServer.start();
        // Allowance every 20 ticks, paying 3 of "minecraft:diamond", so a test reaches a payout
        // after a few dozen ticks instead of the 24000 that stop sets.
        PlayerShopsCommonConfigs.UseAllowance.set(true);
        PlayerShopsCommonConfigs.AllowanceTimeOfDay.set(20L);
        PlayerShopsCommonConfigs.AllowanceItem.set("minecraft:diamond");
        PlayerShopsCommonConfigs.AllowanceItemCount.set(3);
        // day time 0 is a multiple too: pass it before anyone joins
        host.tick(2);
    }

    @AfterEach
    void stop() {
        // The config values are shared static state, so they are set to these values here before
        // the host closes, leaving the next test's start to set its own.
        PlayerShopsCommonConfigs.UseAllowance.set(false);
        PlayerShopsCommonConfigs.AllowanceTimeOfDay.set(24000L);
        PlayerShopsCommonConfigs.AllowanceItem.set("minecraft:emerald");
        PlayerShopsCommonConfigs.AllowanceItemCount.set(1);
        host.close();
    }

    /**
     * Walks every slot of p.m_150109_() by index and adds the m_41613_ of each stack that passes
     * m_150930_(item), so stacks split across several slots are summed.
     */
    private static int count(ServerPlayer p, Item item) {
        int n = 0;
        for (int i = 0; i < p.m_150109_().m_6643_(); i++) {
            ItemStack s = p.m_150109_().m_8020_(i);
            if (s.m_150930_(item)) n += s.m_41613_();
        }
        return n;
    }

    /** Ticks until the overworld's day time is the next multiple of the allowance time, and then some. */
    private List<String> tickPast(long multiple) {
        // Only lines added after this index are returned, so messages from setup or from earlier
        // calls never count towards a test's assertions.
        int from = host.lines().size();
        ServerLevel level = host.server.m_129783_();
        // Integer division rounds down to the current multiple, and adding one gives the next one:
        // from time 2 with multiple 20, target is (0 + 1) * 20 = 20, so 18 + 2 = 20 ticks run and
        // the clock ends at 22.
        long target = (level.m_46468_() / multiple + 1) * multiple;
        host.tick((int) (target - level.m_46468_()) + 2);
        // The copy decouples the returned list from host.lines(), which keeps growing on later
        // ticks.
        return List.copyOf(host.lines().subList(from, host.lines().size()));
    }

    // ---- one test per job ----

    @Test
    void everyPlayerGetsTheAllowanceOnceAtTheConfiguredTime() {
        ServerPlayer alex = host.join("AllowAlex");
        ServerPlayer sam = host.join("AllowSam");

        // Both players join before the clock passes the multiple, so each should be paid exactly
        // once in this window.
        List<String> lines = tickPast(20);

        assertEquals(3, count(alex, Items.f_42415_));
        assertEquals(3, count(sam, Items.f_42415_));
        // Counting exact matches rather than using contains proves one payout per player, not a
        // repeated message inside the two extra ticks.
        assertEquals(1, lines.stream().filter(l -> l.equals("[to AllowAlex] You received your allowance!")).count());
        assertEquals(1, lines.stream().filter(l -> l.equals("[to AllowSam] You received your allowance!")).count());
    }

    @Test
    void theShopBlockAndItsEntityAreRegisteredAndKeepTheirStacks() {
        ServerLevel level = host.server.m_129783_();
        assertSame(ModBlocks.PLAYER_SHOP.get(), ForgeRegistries.BLOCKS.getValue(new ResourceLocation("playershops", "player_shop")));
        BlockPos pos = new BlockPos(2, 64, 2);
        // Flag 3 is the usual block update flag; the shop block entity is created with the block,
        // which is why the cast on the next line has something to cast.
        level.m_7731_(pos, ModBlocks.PLAYER_SHOP.get().m_49966_().m_61124_(PlayerShopBlock.FACING, Direction.WEST), 3);
        PlayerShopBlockEntity shop = (PlayerShopBlockEntity) level.m_7702_(pos);
        assertSame(ModBlockEntities.PLAYER_SHOP.get(), shop.m_58903_());

        CompoundTag tag = new CompoundTag();
        tag.m_128365_("BuyingItem", new ItemStack(Items.f_42415_, 2).m_41739_(new CompoundTag()));
        tag.m_128365_("SellingItem", new ItemStack(Items.f_42127_, 5).m_41739_(new CompoundTag()));
        // Reading the tag into the live entity sets the buying and selling stacks, and the stock
        // slot is filled separately through its item handler.
        shop.m_142466_(tag);
        shop.stockItemHandler.setStackInSlot(0, new ItemStack(Items.f_42127_, 12));

        // A fresh entity at the same position and state starts empty, so whatever it holds after
        // reading what shop.m_187482_() returns must have come through that tag.
        PlayerShopBlockEntity copy = new PlayerShopBlockEntity(pos, level.m_8055_(pos));
        copy.m_142466_(shop.m_187482_());
        assertTrue(ItemStack.m_41728_(new ItemStack(Items.f_42415_, 2), copy.getBuyingItemStack()));
        assertTrue(ItemStack.m_41728_(new ItemStack(Items.f_42127_, 5), copy.getSellingItemStack()));
        assertEquals(12, copy.stockItemHandler.getStackInSlot(0).m_41613_());
    }

    // ---- rules and error paths of the allowance ----

    @Test
    void aFullInventoryGetsTheFailMessageAndNothingElse() {
        ServerPlayer alex = host.join("FullAlex");
        // Slots 0 to 35 are filled with full stacks of Items.f_42127_, leaving no free slot for
        // the 3 allowance items.
        for (int i = 0; i < 36; i++) alex.m_150109_().m_6836_(i, new ItemStack(Items.f_42127_, 64));

        List<String> lines = tickPast(20);

        assertEquals(0, count(alex, Items.f_42415_));
        assertTrue(lines.contains("[to FullAlex] Your inventory is full, so you missed your allowance!"));
        assertFalse(lines.contains("[to FullAlex] You received your allowance!"));
    }

    @Test
    void nothingIsPaidBetweenMultiplesOrWhenTheAllowanceIsOff() {
        ServerPlayer alex = host.join("OffAlex");
        PlayerShopsCommonConfigs.AllowanceTimeOfDay.set(1000L);
        // 50 ticks from a time just past 0 stays below the first multiple, 1000, so no payout is
        // due yet even with the allowance on.
        host.tick(50);
        assertEquals(0, count(alex, Items.f_42415_));

        PlayerShopsCommonConfigs.UseAllowance.set(false);
        // tickPast now does cross a multiple of 1000, so the empty result is down to UseAllowance
        // being false; no message of any kind may reach OffAlex.
        List<String> lines = tickPast(1000);
        assertEquals(0, count(alex, Items.f_42415_));
        assertTrue(lines.stream().noneMatch(l -> l.startsWith("[to OffAlex]")));
    }
}
