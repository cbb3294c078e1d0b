/*
 * Tests, on a live test server, how DOGE coins move between the trading machine, the AE2 bank
 * interface and the bridge that joins Lightman's bank to MellaRo Money. Each test starts its own
 * server and closes it afterwards. Tests that need quests rewrite the quest book and restart the
 * server. Trades and choices are sent as client packets and then ticked, while balances are set
 * directly and read back. The asserted numbers imply four core units of the "main" coin chain per
 * whole DOGE coin, so 10 core units read as 2.5 coins.
 */
package com.eltavia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.networking.storage.IStorageService;
import appeng.api.stacks.AEItemKey;
import appeng.api.storage.MEStorage;
import appeng.blockentity.networking.ControllerBlockEntity;
import appeng.capabilities.Capabilities;
import com.eltavia.ae2bank.LightmansBankAdapter;
import com.eltavia.blockentity.AE2BankInterfaceBlockEntity;
import com.eltavia.blockentity.TradingMachineBlockEntity;
import com.eltavia.gui.AE2BankInterfaceMenu;
import com.eltavia.gui.TradingMachineMenu;
import com.eltavia.integration.mellaro.BridgeLedger;
import com.eltavia.integration.mellaro.PhoneBankBalanceFormatter;
import com.eltavia.network.AE2BankInterfacePackets;
import com.eltavia.network.EltaViaNetwork;
import com.eltavia.network.TradingMachineSelectChoicePacket;
import com.eltavia.network.TradingMachineSelectTradePacket;
import com.eltavia.registry.EltaViaBlocks;
import com.gregtechceu.gtceu.api.capability.GTCapability;
import com.syvatro.newphone.integration.currency.PhoneCurrencyIntegration;
import com.syvatro.newphone.integration.currency.PhoneCurrencyManager;
import host.TestServer;
import io.github.lightman314.lightmanscurrency.api.money.bank.BankAPI;
import io.github.lightman314.lightmanscurrency.api.money.bank.IBankAccount;
import io.github.lightman314.lightmanscurrency.api.money.bank.reference.builtin.PlayerBankReference;
import io.github.lightman314.lightmanscurrency.api.money.value.builtin.CoinValue;
import mellaro.money.storage.MoneyWSD;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.simple.SimpleChannel;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The trading machine, the AE2 bank interface and the money bridge between Lightman's bank and MellaRo Money. */
class EltaViaEconomyTest {
    /**
     * Replaced whenever questBook restarts the server, so helpers always reach the server through
     * this field rather than a saved copy.
     */
    private TestServer host;
    /**
     * Read again after each restart, because a level from a closed server no longer takes part in
     * ticks.
     */
    private ServerLevel level;
    /**
     * The one currency item that trades, the bank interface and the bridge count in every test.
     */
    private Item doge;

    /**
     * Each test begins on a fresh server so that balances, placed blocks and quests from other
     * tests cannot change its numbers.
     */
    @BeforeEach
    void start() {
        host = TestServer.restart(ShipKit.coins(""));
        level = host.server.m_129783_();
        doge = ShipKit.item("gtmutils", "doge_coin");
    }

    @AfterEach
    void stop() {
        host.close();
    }

    /**
     * Stands the player half a block in from the block's x and one and a half blocks on the
     * negative-z side, puts the stack in the main hand, and uses it on the block's north face. The
     * bank interface test relies on that face, since a storage bus used there lands in the block
     * on the north side.
     */
    private void use(ServerPlayer p, BlockPos pos, ItemStack held) {
        p.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() - 1.5, 0.0F, 0.0F);
        p.m_21008_(InteractionHand.MAIN_HAND, held);
        p.f_8941_.m_7179_(p, level, held, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(pos), Direction.NORTH, pos, false));
    }

    /**
     * Looks up the player's personal account in Lightman's bank on each call, so a balance is read
     * after every step instead of being cached.
     */
    private IBankAccount bank(ServerPlayer p) {
        return PlayerBankReference.of(p).get();
    }

    /** The player's own MellaRo Money credits (not the bridged total). */
    private double mellaro(ServerPlayer p) {
        return BridgeLedger.rawDiceBalanceForPlayer(p);
    }

    /**
     * Adds to the raw balance by writing back the current amount plus credits, so repeated calls
     * add up rather than overwrite.
     */
    private void giveMellaro(ServerPlayer p, double credits) {
        MoneyWSD data = MoneyWSD.get(host.server.m_129783_());
        BridgeLedger.rawSetDiceBalance(data, BridgeLedger.playerAccountType(), p.m_20148_(), mellaro(p) + credits);
    }

    /** A repeatable quest that takes 2 DOGE coins and rewards a diamond. */
    private static final String DIAMOND = "{id:\"000000000000004D\",title:\"Buy a diamond\",can_repeat:true,tasks:[{id:\"000000000000004E\","
            + "type:\"item\",item:\"gtmutils:doge_coin\",count:2L}],rewards:[{id:\"000000000000004F\",type:\"item\",item:\"minecraft:diamond\"}]}";

    /** Starts again with these quests in the game folder's quest book (config/ftbquests/quests/chapters/). */
    private void questBook(String... quests) throws IOException {
        // Quests are read when the server starts, so the running server is closed before the file
        // is written and then restarted on the same game folder.
        host.close();
        Path chapters = Files.createDirectories(host.dir.resolve("config/ftbquests/quests/chapters"));
        Files.writeString(chapters.resolve("trades.snbt"), "{quests:[" + String.join(",", quests) + "]}");
        // The restart keeps the folder, so players' bank data and world state carry over; only the
        // quest book changes.
        host = TestServer.restart(host.dir);
        level = host.server.m_129783_();
    }

    /** A trading machine placed at pos, with energy and that many DOGE coins in its currency inventory. */
    private TradingMachineBlockEntity poweredMachine(BlockPos pos, int coins) {
        // The two ticks after placing the block let its block entity exist before it is cast and
        // given energy and coins.
        level.m_7731_(pos, EltaViaBlocks.TRADING_MACHINE.get().m_49966_(), 3);
        host.tick(2);
        TradingMachineBlockEntity tm = (TradingMachineBlockEntity) level.m_7702_(pos);
        // Ten thousand EU is enough for several trades, which the batch test checks against
        // EU_PER_TRADE.
        tm.getCapability(GTCapability.CAPABILITY_ENERGY_CONTAINER, Direction.DOWN).orElse(null).changeEnergy(10_000);
        tm.getCurrencyInventory().setStackInSlot(0, new ItemStack(doge, coins));
        return tm;
    }

    // ---- one test per job ----

    @Test
    void theTradingMachineSellsAQuestRewardForItsCurrencyTask() throws IOException {
        // Quest ids are hex strings, so the diamond quest's 0x4D is the 77 asserted below and 0x20
        // is 32. The Gold quest depends on the non-repeatable Iron pass quest, so it should appear
        // as a trade only once that quest is done.
        questBook(DIAMOND, "{id:\"0000000000000010\",title:\"Iron pass\",tasks:[{id:\"0000000000000011\",type:\"item\",item:\"minecraft:iron_ingot\"}]}",
                "{id:\"0000000000000020\",title:\"Gold\",can_repeat:true,dependencies:[\"0000000000000010\"],tasks:[{id:\"0000000000000021\","
                        + "type:\"item\",item:\"gtmutils:doge_coin\"}],rewards:[{id:\"0000000000000022\",item:\"minecraft:gold_ingot\"}]}");
        ServerPlayer ada = host.join("TradeAda");
        BlockPos pos = new BlockPos(0, 80, 10);
        TradingMachineBlockEntity tm = poweredMachine(pos, 5);

        use(ada, pos, ItemStack.f_41583_);
        assertInstanceOf(TradingMachineMenu.class, ada.f_36096_);
        // Before the iron task is submitted only the diamond trade is listed, which shows that
        // dependencies decide each player's trade list.
        assertEquals(List.of(77L), tm.getTradeListForPlayer(ada).stream().map(TradingMachineBlockEntity.TradeEntry::questId).toList());
        host.run("give TradeAda minecraft:iron_ingot");
        host.run("execute as TradeAda run ftbquests submit 0000000000000011");
        assertEquals(List.of(77L, 32L), tm.getTradeListForPlayer(ada).stream().map(TradingMachineBlockEntity.TradeEntry::questId).toList());
        SimpleChannel.runAsClientOf(ada, () -> EltaViaNetwork.CHANNEL.sendToServer(new TradingMachineSelectTradePacket(77L, pos)));
        // With 5 coins and a price of 2 the machine keeps trading while it can pay: 5, then 3,
        // then 1 coin left. That gives two diamonds, one coin and two successful trades, matching
        // the next four assertions.
        host.tick(3);

        assertEquals(Items.f_42415_, tm.getOutputInventory().getStackInSlot(0).m_41720_());
        assertEquals(2, tm.getOutputInventory().getStackInSlot(0).m_41613_());
        assertEquals(1, tm.countCurrency(new ItemStack(doge)));
        assertEquals(2, tm.getStatSuccessTx());
    }

    /** A choice made on an idle machine wakes it: the trade of a quest with a choice reward then runs. */
    @Test
    void choosingARewardWakesAnIdleMachineWhoseTradeThenRuns() throws IOException {
        // The choice reward points at this reward table. Index 0 is 3 diamonds and index 1 is 5
        // emeralds.
        Files.createDirectories(host.dir.resolve("config/ftbquests/quests/reward_tables"));
        Files.writeString(host.dir.resolve("config/ftbquests/quests/reward_tables/pick.snbt"),
                "{id:\"0000000000000060\",rewards:[{item:\"minecraft:diamond\",count:3},{item:\"minecraft:emerald\",count:5}]}");
        questBook("{id:\"0000000000000061\",title:\"Pick\",can_repeat:true,tasks:[{id:\"0000000000000062\",type:\"item\","
                + "item:\"gtmutils:doge_coin\",count:2L}],rewards:[{id:\"0000000000000063\",type:\"choice\",table_id:\"0000000000000060\"}]}");
        ServerPlayer ada = host.join("ChoiceAda");
        BlockPos pos = new BlockPos(0, 80, 50);
        TradingMachineBlockEntity tm = poweredMachine(pos, 4);
        SimpleChannel.runAsClientOf(ada, () -> EltaViaNetwork.CHANNEL.sendToServer(new TradingMachineSelectTradePacket(0x61L, pos)));
        // Nothing has been chosen yet, so after 140 ticks the output is still empty even though
        // the trade is selected and paid for.
        host.tick(140);
        assertTrue(tm.getOutputInventory().getStackInSlot(0).m_41619_());

        // Picks entry 0 of the table for this quest. With 4 coins at 2 each the machine then runs
        // two trades, which is why 6 diamonds are expected.
        SimpleChannel.runAsClientOf(ada, () -> EltaViaNetwork.CHANNEL.sendToServer(new TradingMachineSelectChoicePacket(0x61L, 0, 0, pos)));
        host.tick(3);
        assertEquals(Items.f_42415_, tm.getOutputInventory().getStackInSlot(0).m_41720_());
        assertEquals(6, tm.getOutputInventory().getStackInSlot(0).m_41613_());
    }

    /** A storage bus placed on the bank interface's face, beside an ME controller, brings the balance into the network. */
    @Test
    void theAe2BankInterfaceShowsAndMovesThePersonalBalanceAsDogeCoins() {
        ServerPlayer ada = host.join("BankAda");
        BlockPos pos = new BlockPos(0, 80, 20);
        level.m_7731_(pos, EltaViaBlocks.AE2_BANK_INTERFACE.get().m_49966_(), 3);
        // The controller sits diagonally from the interface, next to the block north of it where
        // the storage bus will go, so the bus joins the controller's grid.
        host.run("setblock 1 80 19 ae2:controller");
        host.tick(1);
        AEItemKey coin = AEItemKey.of(new ItemStack(doge));

        use(ada, pos, ItemStack.f_41583_);
        assertInstanceOf(AE2BankInterfaceMenu.class, ada.f_36096_);
        // Chooses the personal account before the bus is attached, so the storage the bus sees is
        // Ada's own balance.
        SimpleChannel.runAsClientOf(ada, () -> EltaViaNetwork.CHANNEL.sendToServer(
                new AE2BankInterfacePackets.Action(pos, AE2BankInterfacePackets.Action.PERSONAL, 0)));
        ada.m_20260_(true);
        use(ada, pos, new ItemStack(ShipKit.item("ae2", "storage_bus")));
        host.tick(1);
        IStorageService network = ((ControllerBlockEntity) level.m_7702_(new BlockPos(1, 80, 19))).getMainNode().getGrid().getStorageService();
        // Inserting 3 coins into the network puts them in Ada's bank as 12 core units rather than
        // into any cell.
        assertEquals(3, network.getInventory().insert(coin, 3, Actionable.MODULATE, IActionSource.empty()));
        giveMellaro(ada, 2.5);

        // The network shows 3 banked coins plus the 2 whole coins in 2.5 MellaRo credits, which is
        // 5. The half credit is not shown.
        assertEquals(5, network.getCachedInventory().get(coin));
        // Asking for 9 returns only the 5 whole coins. The bank is then empty and the half credit
        // stays in MellaRo Money.
        assertEquals(5, network.getInventory().extract(coin, 9, Actionable.MODULATE, IActionSource.empty()));
        assertEquals(0, LightmansBankAdapter.balanceCore(bank(ada)));
        assertEquals(0.5, mellaro(ada));
    }

    @Test
    void theBridgeCountsLightmansDogeScrapsAndMellaroCreditsAsOneBalance() {
        ServerPlayer ada = host.join("BridgeAda");
        // 10 core units is 2.5 coins. With 1.75 credits the combined amount is 4.25, which rounds
        // down to the asserted 4, while the bank alone gives 2 whole coins.
        BankAPI.getApi().BankDepositFromServer(bank(ada), CoinValue.fromNumber("main", 10), false);
        giveMellaro(ada, 1.75);

        assertEquals(4, BridgeLedger.combinedWholeDogeBalance(ada));
        assertEquals(2, BridgeLedger.readLCBankDogeWhole(ada));

        // Moves only whole credits into the bank: one credit becomes 4 core units (10 to 14) and
        // 0.75 stays behind. The combined total is still 4.
        BridgeLedger.syncDiceToLCBank(ada);
        assertEquals(14, LightmansBankAdapter.balanceCore(bank(ada)));
        assertEquals(0.75, mellaro(ada), 1e-9);
        assertEquals(4, BridgeLedger.combinedWholeDogeBalance(ada));
    }

    /** P002-J18: the whole credits the bridge keeps in Lightman's bank (here a lottery win) are still there after a restart. */
    @Test
    void theBridgedBalanceOutlastsARestart() {
        host.join("SaveAda");
        // Three tickets and a pot of 5 give the drawn winner $5.00, which the bridge holds in
        // Lightman's bank.
        host.run("lottery admin addtickets SaveAda 3");
        host.run("lottery admin addpot 5");
        host.run("lottery draw");
        assertEquals(List.of("SaveAda's balance: $5.00"), host.run("money admin byName balance SaveAda"));
        host.close();
        // The same folder is reopened, so the balance must come back from saved data and not from
        // memory.
        host = TestServer.restart(host.dir);
        host.join("SaveAda");
        assertEquals(List.of("SaveAda's balance: $5.00"), host.run("money admin byName balance SaveAda"));
    }

    @Test
    void thePhoneShowsTheCombinedBalanceOnItsMainChainLine() {
        ServerPlayer ada = host.join("PhoneAda");
        // 8 core units is 2 coins. Adding 0.5 credits should produce the "$2.50" line in the
        // phone's snapshot.
        BankAPI.getApi().BankDepositFromServer(bank(ada), CoinValue.fromNumber("main", 8), false);
        giveMellaro(ada, 0.5);

        PhoneCurrencyIntegration.Snapshot shown = PhoneBankBalanceFormatter.format(PhoneCurrencyManager.snapshot(ada), ada);

        assertTrue(shown.balances().stream().anyMatch(b -> b.formatted().equals("$2.50")));
    }

    // ---- rules and error paths ----

    @Test
    void aTradeWaitsForPowerAndEnoughCurrencyAndReportsWhy() throws IOException {
        questBook(DIAMOND);
        BlockPos pos = new BlockPos(0, 80, 30);
        level.m_7731_(pos, EltaViaBlocks.TRADING_MACHINE.get().m_49966_(), 3);
        host.tick(2);
        TradingMachineBlockEntity tm = (TradingMachineBlockEntity) level.m_7702_(pos);
        // Wakes the machine so that each executeTradeAtomically call below runs against a ticked,
        // active machine. Each call returns an array holding a success flag and a reason.
        tm.wakeFromIdle("test");
        host.tick(1);

        // No energy has been added yet, so energy is the first reason given.
        assertEquals("insufficient_energy", tm.executeTradeAtomically(77L, 1, false)[1]);
        tm.getCapability(GTCapability.CAPABILITY_ENERGY_CONTAINER, Direction.DOWN).orElse(null).changeEnergy(10_000);
        tm.getCurrencyInventory().setStackInSlot(0, new ItemStack(doge, 3));
        // Two trades at 2 coins need 4, but there are 3. The count stays at 3, which shows that a
        // refused batch takes nothing.
        assertEquals("insufficient_inputs", tm.executeTradeAtomically(77L, 2, false)[1]);
        assertEquals(3, tm.countCurrency(new ItemStack(doge)));
        // Quest 5 is not in the quest book, so it is rejected as an invalid trade.
        assertEquals("invalid_trade", tm.executeTradeAtomically(5L, 1, false)[1]);
        assertEquals(Boolean.TRUE, tm.executeTradeAtomically(77L, 1, false)[0]);
        assertEquals(1, tm.countCurrency(new ItemStack(doge)));
    }

    /** Two coin tasks of one quest cost both prices together, and a batch of trades pays each trade's energy. */
    @Test
    void twoCoinTasksCostBothPricesAndABatchPaysEnergyForEachTrade() throws IOException {
        // This quest has two coin tasks of 2 each, so one trade costs 4. The 3 coins given below
        // are not enough.
        questBook(DIAMOND, "{id:\"0000000000000070\",title:\"Two fees\",can_repeat:true,tasks:[{id:\"0000000000000071\",type:\"item\","
                + "item:\"gtmutils:doge_coin\",count:2L},{id:\"0000000000000072\",type:\"item\",item:\"gtmutils:doge_coin\",count:2L}],"
                + "rewards:[{id:\"0000000000000073\",item:\"minecraft:gold_ingot\"}]}");
        TradingMachineBlockEntity tm = poweredMachine(new BlockPos(0, 80, 60), 3);

        assertEquals(Boolean.FALSE, tm.executeTradeAtomically(0x70L, 1, false)[0]);
        assertEquals(3, tm.countCurrency(new ItemStack(doge)));

        tm.getCurrencyInventory().setStackInSlot(0, new ItemStack(doge, 6));
        // Three diamond trades at 2 coins use all 6 coins. Energy must fall by three times
        // EU_PER_TRADE, not by one.
        assertEquals(Boolean.TRUE, tm.executeTradeAtomically(77L, 3, false)[0]);
        assertEquals(10_000 - 3 * TradingMachineBlockEntity.EU_PER_TRADE, tm.getEuStored());
    }

    /** A machine that went dormant without power wakes when energy arrives and runs its chosen trade. */
    @Test
    void energyWakesAMachineThatWentIdleUnpowered() throws IOException {
        questBook(DIAMOND);
        ServerPlayer ada = host.join("DarkAda");
        BlockPos pos = new BlockPos(0, 80, 70);
        level.m_7731_(pos, EltaViaBlocks.TRADING_MACHINE.get().m_49966_(), 3);
        host.tick(2);
        TradingMachineBlockEntity tm = (TradingMachineBlockEntity) level.m_7702_(pos);
        // Coins are present but no energy, so after the 140 ticks below the selected trade has not
        // run.
        tm.getCurrencyInventory().setStackInSlot(0, new ItemStack(doge, 2));
        SimpleChannel.runAsClientOf(ada, () -> EltaViaNetwork.CHANNEL.sendToServer(new TradingMachineSelectTradePacket(77L, pos)));
        host.tick(140);

        // Energy arriving on the down side has to restart the machine by itself; no packet or wake
        // call follows.
        tm.getCapability(GTCapability.CAPABILITY_ENERGY_CONTAINER, Direction.DOWN).orElse(null).changeEnergy(10_000);
        host.tick(3);
        assertEquals(Items.f_42415_, tm.getOutputInventory().getStackInSlot(0).m_41720_());
    }

    /** As with its users, only the owner (or a whitelisted player) chooses the trade and reward of an owned machine. */
    @Test
    void anotherPlayerCannotChooseTheTradeOfAnOwnedMachine() {
        ServerPlayer ada = host.join("OwnerAda");
        ServerPlayer bob = host.join("OtherBob");
        BlockPos pos = new BlockPos(0, 80, 80);
        level.m_7731_(pos, EltaViaBlocks.TRADING_MACHINE.get().m_49966_(), 3);
        host.tick(2);
        TradingMachineBlockEntity tm = (TradingMachineBlockEntity) level.m_7702_(pos);
        // Ownership is set directly, so neither player is checked by placement.
        tm.setOwner(ada.m_20148_(), "OwnerAda");

        // Both of Bob's packets are ignored: -1 means no trade is selected and no choices are
        // stored.
        SimpleChannel.runAsClientOf(bob, () -> EltaViaNetwork.CHANNEL.sendToServer(new TradingMachineSelectTradePacket(77L, pos)));
        SimpleChannel.runAsClientOf(bob, () -> EltaViaNetwork.CHANNEL.sendToServer(new TradingMachineSelectChoicePacket(77L, 0, 1, pos)));
        host.tick(1);
        assertEquals(-1L, tm.getSelectedQuestId());
        assertTrue(tm.getSelectedChoicesSnapshot().isEmpty());

        SimpleChannel.runAsClientOf(ada, () -> EltaViaNetwork.CHANNEL.sendToServer(new TradingMachineSelectTradePacket(77L, pos)));
        host.tick(1);
        assertEquals(77L, tm.getSelectedQuestId());
    }

    @Test
    void onlyRepeatableQuestsWithACurrencyTaskAndARewardBecomeTrades() throws IOException {
        // Only quest 6 is expected to become a trade: it is repeatable, has a reward, and pays one
        // coin for 16 iron. Quest 1 cannot repeat and quest 4 has no reward.
        questBook("{id:\"0000000000000001\",title:\"Once\",tasks:[{id:\"0000000000000002\",type:\"item\",item:\"gtmutils:doge_coin\"}],"
                        + "rewards:[{id:\"0000000000000003\",item:\"minecraft:gold_ingot\"}]}",
                "{id:\"0000000000000004\",title:\"No reward\",can_repeat:true,tasks:[{id:\"0000000000000005\",type:\"item\",item:\"gtmutils:doge_coin\"}]}",
                "{id:\"0000000000000006\",title:\"Sell iron\",can_repeat:true,tasks:[{id:\"0000000000000007\",type:\"item\",item:\"minecraft:iron_ingot\","
                        + "count:16L}],rewards:[{id:\"0000000000000008\",item:\"gtmutils:doge_coin\"}]}");
        ServerPlayer ada = host.join("QuestAda");
        BlockPos pos = new BlockPos(0, 80, 40);
        level.m_7731_(pos, EltaViaBlocks.TRADING_MACHINE.get().m_49966_(), 3);
        host.tick(3);

        List<TradingMachineBlockEntity.TradeEntry> trades = ((TradingMachineBlockEntity) level.m_7702_(pos)).getTradeListForPlayer(ada);
        assertEquals(1, trades.size());
        assertEquals(6L, trades.get(0).questId());
    }

    @Test
    void theBankInterfaceRefusesWrongCoinsUnboundAccountsAndDisabledDirections() {
        ServerPlayer ada = host.join("RefuseAda");
        BlockPos pos = new BlockPos(0, 80, 50);
        level.m_7731_(pos, EltaViaBlocks.AE2_BANK_INTERFACE.get().m_49966_(), 3);
        host.tick(1);
        AE2BankInterfaceBlockEntity be = (AE2BankInterfaceBlockEntity) level.m_7702_(pos);
        // Queries the ME storage capability with no side, giving the storage a bus would see.
        MEStorage storage = be.getCapability(Capabilities.STORAGE, null).orElse(null);
        AEItemKey coin = AEItemKey.of(new ItemStack(doge));

        // Nothing is bound yet, so even a coin is refused.
        assertEquals(0, storage.insert(coin, 1, Actionable.MODULATE, IActionSource.empty()));
        be.bindPersonal(ada);
        // A bound account still refuses any item other than the coin.
        assertEquals(0, storage.insert(AEItemKey.of(new ItemStack(Items.f_42417_)), 1, Actionable.MODULATE, IActionSource.empty()));
        // A simulated insert reports 2 accepted but leaves the bank at 0.
        assertEquals(2, storage.insert(coin, 2, Actionable.SIMULATE, IActionSource.empty()));
        assertEquals(0, LightmansBankAdapter.balanceCore(bank(ada)));
        be.setDepositEnabled(false);
        assertEquals(0, storage.insert(coin, 2, Actionable.MODULATE, IActionSource.empty()));
        be.setDepositEnabled(true);
        // After deposits are enabled again, 2 coins become the 8 core units checked at the end.
        storage.insert(coin, 2, Actionable.MODULATE, IActionSource.empty());
        be.setWithdrawalEnabled(false);
        // With withdrawal off, the extract returns 0 and the 8 core units stay.
        assertEquals(0, storage.extract(coin, 1, Actionable.MODULATE, IActionSource.empty()));
        assertEquals(8, LightmansBankAdapter.balanceCore(bank(ada)));
    }

    @Test
    void combinedWithdrawalsTakeWholeCoinsFromTheBankFirstAndRefuseTooMuch() {
        ServerPlayer ada = host.join("TakeAda");
        // 6 core units is 1.5 coins in the bank, beside 1.5 MellaRo credits.
        BankAPI.getApi().BankDepositFromServer(bank(ada), CoinValue.fromNumber("main", 6), false);
        giveMellaro(ada, 1.5);

        // A request for 3 is refused and both balances stay exactly as they were.
        assertFalse(LightmansBankAdapter.withdrawCombinedWholeDoge(ada, 3));
        assertEquals(6, LightmansBankAdapter.balanceCore(bank(ada)));
        assertEquals(1.5, mellaro(ada));

        // Taking 2 removes one whole coin from the bank (6 to 2 core units) and then one credit
        // (1.5 to 0.5).
        assertTrue(LightmansBankAdapter.withdrawCombinedWholeDoge(ada, 2));
        assertEquals(2, LightmansBankAdapter.balanceCore(bank(ada)));
        assertEquals(0.5, mellaro(ada));
        // Only 2 core units are left in the bank, fewer than the 4 asked for, so the exact
        // withdrawal is refused.
        assertFalse(LightmansBankAdapter.withdrawExact(bank(ada), 4));
    }
}
