/*
 * Each test starts its own TestServer, drives the outside mod's own entry point, such as a
 * command, an API call or a GTCEu check, and asserts on the state the mod's mixin changes. The
 * saver helper seeds a player's Lightman's bank and MellaRo balance, and bankCore and mellaro read
 * them back, so each money test can trace how credits split between the two stores. State that
 * outlives a server, such as the research machine definitions and registered planet data, is set
 * up once or restored in finally blocks.
 */
package com.eltavia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import com.eltavia.blockentity.WeaponsCoreBlockEntity;
import com.eltavia.field.FieldProvider;
import com.eltavia.field.FieldProviderRegistry;
import com.eltavia.field.FieldType;
import com.eltavia.integration.gtceu.ShipComputationRegistry;
import com.eltavia.integration.mellaro.BridgeLedger;
import com.eltavia.integration.mellaro.CombinedAtmMoneyHandler;
import com.eltavia.integration.mellaro.DiceAtmMoneyHandler;
import com.eltavia.mixin.MoneyWSDAccessor;
import com.eltavia.oxygen.InternalTankManager;
import com.eltavia.registry.EltaViaBlocks;
import com.gregtechceu.gtceu.api.cover.CoverDefinition;
import com.gregtechceu.gtceu.api.data.chemical.material.properties.HazardProperty;
import com.gregtechceu.gtceu.api.machine.MultiblockMachineDefinition;
import com.gregtechceu.gtceu.api.multiblock.BlockPattern;
import com.gregtechceu.gtceu.api.multiblock.Predicates;
import com.gregtechceu.gtceu.api.multiblock.pattern.MultiblockPatternBuilder;
import com.gregtechceu.gtceu.api.multiblock.util.RelativeDirection;
import com.gregtechceu.gtceu.api.registry.registrate.GTRegistrate;
import com.gregtechceu.gtceu.common.machine.multiblock.electric.research.HPCAMachine;
import com.gregtechceu.gtceu.common.machine.multiblock.electric.research.NetworkSwitchMachine;
import com.hepdd.gtmthings.utils.TeamUtil;
import com.raishxn.gtna.common.cover.WirelessEUCoverBase;
import earth.terrarium.adastra.api.systems.PlanetData;
import earth.terrarium.adastra.api.systems.TemperatureApi;
import host.TestServer;
import io.github.lightman314.lightmanscurrency.api.money.bank.BankAPI;
import io.github.lightman314.lightmanscurrency.api.money.bank.IBankAccount;
import io.github.lightman314.lightmanscurrency.api.money.bank.menu.IBankAccountMenu;
import io.github.lightman314.lightmanscurrency.api.money.bank.reference.BankReference;
import io.github.lightman314.lightmanscurrency.api.money.bank.reference.builtin.PlayerBankReference;
import io.github.lightman314.lightmanscurrency.api.money.coins.CoinAPI;
import io.github.lightman314.lightmanscurrency.api.money.value.builtin.CoinValue;
import io.github.lightman314.lightmanscurrency.common.impl.MoneyAPIImpl;
import mellaro.money.MoneyMod;
import mellaro.money.storage.MoneyWSD;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * EltaVia's mixins (eltavia.mixins.json), one test each: the outside code's own call reaches the mixin's target and the
 * test sees what the mixin changed. Where the outside mod's caller has no stand-in (an ATM or bank screen, GTCEu's
 * hazard and cover checks), the test makes that call.
 */
class EltaViaMixinTest {
    /**
     * Static so the research multiblocks are registered only once; later tests and later servers
     * reuse these definitions.
     */
    private static MultiblockMachineDefinition hpca;
    private static MultiblockMachineDefinition networkSwitch;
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

    private static IBankAccount bank(ServerPlayer p) {
        return PlayerBankReference.of(p).get();
    }

    private static long bankCore(ServerPlayer p) {
        // Adds the core value of every money value in the player's bank storage, giving one total
        // in core units.
        return bank(p).getMoneyStorage().allValues().stream().mapToLong(v -> v.getCoreValue()).sum();
    }

    /** A player with bankCore core units (4 to a credit) in the Lightman's bank and credits in MellaRo itself. */
    private ServerPlayer saver(String name, long bankCore, double credits) {
        ServerPlayer p = host.join(name);
        // Deposits only when bankCore is above zero, so a saver with 0 starts with nothing in the
        // bank.
        if (bankCore > 0) BankAPI.getApi().BankDepositFromServer(bank(p), CoinValue.fromNumber("main", bankCore), false);
        // Sets the MellaRo balance directly through BridgeLedger's raw setter, so the balance
        // reads exactly the given credits.
        BridgeLedger.rawSetDiceBalance(MoneyWSD.get(level), BridgeLedger.playerAccountType(), p.m_20148_(), credits);
        return p;
    }

    private double mellaro(ServerPlayer p) {
        return BridgeLedger.rawDiceBalanceForPlayer(p);
    }

    // ---- MellaRo Money ----

    @Test
    void mellaroPlayerBalancesAreTheBankAndMellaroCombined() {
        ServerPlayer ada = saver("WsdAda", 8, 0.5);
        // 8 core units are 2 credits, plus 0.5 in MellaRo, so the reported balance is $2.50.
        assertTrue(host.run("money admin byName balance WsdAda").contains("WsdAda's balance: $2.50"));

        // Taking 1 credit leaves $1.50; the checks below show it came from the bank, which drops
        // from 8 to 4 core units, while MellaRo keeps 0.5.
        assertTrue(host.run("money admin byName take WsdAda 1").contains("WsdAda's balance: $1.50"));

        assertEquals(4L, bankCore(ada));
        // Reads MellaRo's raw account map through the accessor mixin, so the 0.5 is checked where
        // MellaRo itself stores it rather than through the combined view.
        Map<ResourceLocation, Map<java.util.UUID, Double>> accounts = ((MoneyWSDAccessor) (Object) MoneyWSD.get(level)).lcbridge$getAccounts();
        assertEquals(0.5, accounts.get(MoneyMod.AcctTypes.PLAYER.key).get(ada.m_20148_()), 1e-9);
    }

    @Test
    void aTransferToTheSameAccountKeepsItsBalance() {
        ServerPlayer ada = saver("SelfAda", 8, 0.5);
        ResourceLocation player = BridgeLedger.playerAccountType();

        // Moving 1.0 from the player's account to the same account must succeed and leave the
        // combined 2.5 (8 core units = 2 credits, plus 0.5) unchanged.
        assertTrue(MoneyWSD.get(level).transferFunds(player, ada.m_20148_(), player, ada.m_20148_(), 1.0));
        assertEquals(2.5, MoneyWSD.get(level).getBalance(player, ada.m_20148_()), 1e-9);
    }

    @Test
    void theBalanceCommandShowsTheCombinedBalance() {
        saver("BalAda", 4, 0.25);

        // 4 core units are 1 credit, plus 0.25, so the reply shows $1.25; on failure the message
        // lists every collected output line.
        assertTrue(host.chat("BalAda", "/money").contains("[to BalAda] $1.25"), host.lines()::toString);
    }

    @Test
    void creditSwapPaysDogeCoinsFromTheCombinedBalance() {
        Item doge = ShipKit.item("gtmutils", "doge_coin");
        // Combined funds are 2.75 credits: 8 core units (2 credits) in the bank and 0.75 in
        // MellaRo.
        ServerPlayer ada = saver("SwapAda", 8, 0.75);

        // From the server console the command has no player and is refused.
        assertTrue(host.run("creditswap 1").contains("Command must be run by a player."));
        assertTrue(host.chat("SwapAda", "/creditswap 0").contains("[to SwapAda] Amount must be greater than 0."));
        // 3 credits is more than the 2.75 combined, so it is refused.
        assertTrue(host.chat("SwapAda", "/creditswap 3").contains("[to SwapAda] \u00a7cError: Insufficient credits"));
        // 2 credits succeed and are paid as two doge coins; the checks below show both came from
        // the bank, which ends at 0, while MellaRo keeps its 0.75.
        assertTrue(host.chat("SwapAda", "/creditswap 2").contains("[to SwapAda] \u00a7aExchanged 2 credits to DOGE"));

        assertEquals(2, ada.m_150109_().m_18947_(doge));
        assertEquals(0L, bankCore(ada));
        assertEquals(0.75, mellaro(ada), 1e-9);
    }

    // ---- Lightman's Currency ----

    @Test
    void theAtmHandlerMovesWholeMellaroCreditsIntoTheBankAndCombinesBoth() {
        ServerPlayer ada = saver("AtmAda", 0, 2.5);

        // Asks Lightman's API for the ATM handler; the mixin makes it return the combined handler.
        var handler = MoneyAPIImpl.INSTANCE.GetATMMoneyHandler(ada, new SimpleContainer(1));

        assertInstanceOf(CombinedAtmMoneyHandler.class, handler);
        // Getting the handler already moves the 2 whole credits from MellaRo into the bank as 8
        // core units, leaving the 0.5 below a whole credit in MellaRo.
        assertEquals(8L, bankCore(ada));
        assertEquals(0.5, mellaro(ada), 1e-9);
    }

    @Test
    void theAtmHandlerGivesBackTheScrapsBelowAWholeCredit() {
        ServerPlayer ada = saver("ScrapAda", 0, 3.0);
        DiceAtmMoneyHandler handler = new DiceAtmMoneyHandler(ada);

        // Of 10 core units asked for, only whole credits are taken: 2 credits (8 units) leave
        // MellaRo, 3.0 to 1.0, and the 2 units below a credit come back as the returned value.
        assertEquals(2L, handler.extractMoney(CoinValue.fromNumber(BridgeLedger.DOGE_CHAIN, 10), false).getCoreValue());
        assertEquals(1.0, mellaro(ada), 1e-9);
        // Inserting 9 units adds 2 whole credits (8 units), 1.0 to 3.0, and returns the 1 unit
        // left over.
        assertEquals(1L, handler.insertMoney(CoinValue.fromNumber(BridgeLedger.DOGE_CHAIN, 9), false).getCoreValue());
        assertEquals(3.0, mellaro(ada), 1e-9);
    }

    @Test
    void aBankWithdrawalFirstMovesMissingWholeCreditsFromMellaro() {
        // The bank holds 2 core units and MellaRo 3.0 credits.
        ServerPlayer ada = saver("WithdrawAda", 2, 3.0);
        // A minimal bank menu that supplies only the player and the player's bank reference to
        // BankWithdraw.
        IBankAccountMenu menu = new IBankAccountMenu() {
            @Override
            public Player getPlayer() {
                return ada;
            }

            @Override
            public BankReference getBankAccountReference() {
                return PlayerBankReference.of(ada);
            }
        };

        // Withdrawing 8 units needs 6 more than the bank's 2; rounding up to whole credits moves 2
        // credits (8 units) from MellaRo, 3.0 to 1.0, so the bank holds 10, pays 8 and keeps 2.
        BankAPI.getApi().BankWithdraw(menu, CoinValue.fromNumber("main", 8));

        assertEquals(2L, bankCore(ada));
        assertEquals(1.0, mellaro(ada), 1e-9);
    }

    @Test
    void nautilusShellsAndAncientGoldCoinsCountAsCoins() {
        Item ancientGold = ShipKit.item("gtmutils", "ancient_gold_coin");

        // The three checks must give true, true and false; the second call passes true as its flag
        // where the others pass false.
        assertTrue(CoinAPI.getApi().IsCoin(new ItemStack(Items.f_42715_), false));
        assertTrue(CoinAPI.getApi().IsCoin(new ItemStack(ancientGold), true));
        assertFalse(CoinAPI.getApi().IsCoin(new ItemStack(Items.f_42416_), false));
    }

    // ---- GTCEu, GTMThings, GTNA, Ad Astra ----

    @Test
    void aFullAdAstraSuitIsHazmatProtection() {
        ServerPlayer ada = host.join("SuitAda");
        String[] suit = {"jet_suit_helmet", "jet_suit", "jet_suit_pants", "jet_suit_boots"};
        EquipmentSlot[] slots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        // Puts the four jet suit pieces into the head, chest, legs and feet slots in that order.
        for (int i = 0; i < 4; i++) ada.m_8061_(slots[i], new ItemStack(ShipKit.item("ad_astra", suit[i])));

        // GTCEu's hazard check on the wearer
        assertTrue(HazardProperty.ProtectionType.FULL.isProtected(ada));
        // With the feet slot emptied the FULL check fails, so all four pieces are needed.
        ada.m_8061_(EquipmentSlot.FEET, ItemStack.f_41583_);
        assertFalse(HazardProperty.ProtectionType.FULL.isProtected(ada));
    }

    @Test
    void aColdPlanetIsComfortableInsideAShipInAFuelledOxygenField() {
        ServerLevel end = host.server.m_129880_(Level.f_46430_);
        // The planet data registered here outlives this test's server, so the outer finally puts
        // back PlanetData.EARTH even when a check fails.
        PlanetData.register(Level.f_46430_, new PlanetData(false, (short) -160, 0.5f));
        try {
            BlockPos core = ShipKit.ship(end, new BlockPos(0, 100, 0));
            host.tick(5);
            // what a formed large oxygen distributor registers, with oxygen in its tank
            FieldProvider field = new FieldProvider(FieldType.OXYGEN, core, "mixin_test_o2");
            field.dimensionKey = Level.f_46430_;
            FieldProviderRegistry.get().register(field);
            InternalTankManager.get().setTankLevel("mixin_test_o2", 1);
            try {
                // At the core, inside the ship and the fuelled oxygen field, the reading is 22
                // instead of the planet's -160; 20 blocks above the core it is the planet's -160
                // again.
                assertEquals(22, TemperatureApi.API.getTemperature(end, core));
                assertEquals(-160, TemperatureApi.API.getTemperature(end, core.m_6630_(20)));
            } finally {
                FieldProviderRegistry.get().unregister("mixin_test_o2");
                InternalTankManager.get().unregister("mixin_test_o2");
            }
        } finally {
            PlanetData.register(Level.f_46430_, PlanetData.EARTH);
        }
    }

    @Test
    void aWirelessReceiveCoverTakesTheWeaponsCoreForItsPlacer() {
        ServerPlayer ada = host.join("CoverAda");
        BlockPos pos = new BlockPos(0, 90, 40);
        level.m_7731_(pos, EltaViaBlocks.WEAPONS_CORE.get().m_49966_(), 3);
        host.tick(1);
        ItemStack cover = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("gtmthings", "lv_wireless_energy_receive_cover")));
        // Places the player below and 1.5 blocks north of the core's centre line, facing the north
        // face the cover is used on.
        ada.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_() - 1, pos.m_123343_() - 1.5, 0.0F, 0.0F);
        ada.m_21008_(InteractionHand.MAIN_HAND, cover);

        ada.f_8941_.m_7179_(ada, level, cover, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(pos), Direction.NORTH, pos, false));

        // The owner stored on the weapons core must be GTMThings' team UUID for the placing
        // player, not the player's own UUID.
        assertEquals(TeamUtil.getTeamUUID(ada.m_20148_()), ((WeaponsCoreBlockEntity) level.m_7702_(pos)).getWirelessOwnerUUID());
    }

    @Test
    void aGtnaWirelessCoverMayGoOnAShipCore() {
        BlockPos core = ShipKit.ship(level, new BlockPos(0, 100, 60));
        host.tick(1);
        // A definition built here for GTNA's wireless EU cover; the renderer supplier returns
        // null.
        CoverDefinition definition = new CoverDefinition(new ResourceLocation("gtna", "wireless_eu_cover"),
                WirelessEUCoverBase::new, () -> null);

        // GTCEu asks the cover before placing it
        WirelessEUCoverBase cover = new WirelessEUCoverBase(definition, ShipKit.core(level, core).getCoverHolder(), Direction.NORTH);

        assertTrue(cover.canAttach());
    }

    private static synchronized void registerResearchMachines() {
        // Runs only on the first call, and is synchronized so two callers cannot both register,
        // because the definitions are kept in static fields.
        if (hpca != null) return;
        GTRegistrate registrate = GTRegistrate.create("eltavia_mixin_test");
        hpca = registrate.multiblock("hpca", HPCAMachine::new).pattern(EltaViaMixinTest::controllerWithCasing).register();
        networkSwitch = registrate.multiblock("network_switch", NetworkSwitchMachine::new).pattern(EltaViaMixinTest::controllerWithCasing).register();
    }

    /** The controller with a stone casing on its right. */
    private static BlockPattern controllerWithCasing(MultiblockMachineDefinition definition) {
        // One slice "CS" laid out along RIGHT: the controller and, to its right, a block matching
        // 'S'.
        return MultiblockPatternBuilder.start(RelativeDirection.RIGHT, RelativeDirection.UP, RelativeDirection.BACK)
                .slice("CS")
                .where('C', Predicates.controller(Predicates.blocks(definition.getBlock())))
                .where('S', Predicates.blocks(Blocks.f_50069_))
                .build();
    }

    @Test
    void researchMultiblocksInsideAShipJoinItsComputationAndLeaveItWhenBroken() throws Exception {
        registerResearchMachines();
        // a sealed 5x5x5 ship with the HPCA and the network switch (each with its casing east of it) inside
        BlockPos min = new BlockPos(0, 100, 80);
        // Visits all 125 cells of the 5x5x5 cube and skips the 27 interior cells with every
        // coordinate in 1..3, so only the 98 shell cells get blocks.
        for (int x = 0; x < 5; x++) for (int y = 0; y < 5; y++) for (int z = 0; z < 5; z++) {
            if (x > 0 && x < 4 && y > 0 && y < 4 && z > 0 && z < 4) continue;
            Block b = EltaViaBlocks.SHIP_HULL_T1.get();
            // Airlock trapdoors go in the middle of the west and east walls at (0,2,2) and
            // (4,2,2), and the thruster at the top centre (2,4,2); every other shell cell is T1
            // hull.
            if (y == 2 && z == 2 && (x == 0 || x == 4)) b = EltaViaBlocks.SHIP_AIRLOCK_TRAPDOOR_T1.get();
            if (y == 4 && x == 2 && z == 2) b = EltaViaBlocks.SHIP_THRUSTER_T4.get();
            level.m_7731_(min.m_7918_(x, y, z), b.m_49966_(), 3);
        }
        level.m_7731_(min.m_7918_(2, 1, 2), EltaViaBlocks.SHIP_CORE.get().m_49966_(), 3);
        // Both controllers sit in the interior at (1,1,1) and (1,1,3); their casings one step east
        // at (2,1,1) and (2,1,3) are also inside.
        BlockPos hpcaPos = min.m_7918_(1, 1, 1), switchPos = min.m_7918_(1, 1, 3);
        for (BlockPos p : List.of(hpcaPos, switchPos)) level.m_7731_(p.m_121945_(Direction.EAST), Blocks.f_50069_.m_49966_(), 3);
        // Two ticks let the shell and core settle before the name is read and the controllers are
        // placed.
        host.tick(2);
        // a ship counts among the active ships once it has a name, given the first time it is shown
        ShipKit.core(level, min.m_7918_(2, 1, 2)).getShipName();
        level.m_7731_(hpcaPos, hpca.getBlock().m_49966_(), 3);
        level.m_7731_(switchPos, networkSwitch.getBlock().m_49966_(), 3);
        // 41 ticks for the multiblocks to form and for the ship to take them into its computation.
        host.tick(41);
        assertTrue(((HPCAMachine) level.m_7702_(hpcaPos)).isFormed());

        Map<?, ?> anchors = anchors();
        // On failure the message shows the anchor map, so a position registered under another key
        // is visible.
        assertTrue(anchors.containsKey(hpcaPos), anchors::toString);
        assertTrue(anchors.containsKey(switchPos), anchors::toString);

        // Removing each casing breaks its multiblock; after 21 ticks neither controller's position
        // may remain among the anchors.
        level.m_7731_(hpcaPos.m_121945_(Direction.EAST), Blocks.f_50016_.m_49966_(), 3);
        level.m_7731_(switchPos.m_121945_(Direction.EAST), Blocks.f_50016_.m_49966_(), 3);
        host.tick(21);
        assertFalse(anchors().containsKey(hpcaPos));
        assertFalse(anchors().containsKey(switchPos));
    }

    /** The anchors of the computation providers that ships hold (the registry keeps no other view of them). */
    private Map<?, ?> anchors() throws Exception {
        // Reads the private posToShip field by reflection; a rename of that field makes this throw
        // NoSuchFieldException and fails the test.
        Field f = ShipComputationRegistry.class.getDeclaredField("posToShip");
        f.setAccessible(true);
        return (Map<?, ?>) f.get(ShipComputationRegistry.get(level));
    }
}
