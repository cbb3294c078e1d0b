/*
 * Drives a full client and its integrated server to test the eltavia mod's client side: entity,
 * block-entity and particle renderers, the ship core, trading machine, AE2 bank interface and
 * chest hatch screens, tool use through simulated keys, hull tints and turret effects. start
 * builds one client for the whole class over a temporary game directory holding a quest chapter,
 * and every test then shares that client, its world and the lines list of captured output. Because
 * nothing is reset between tests, each places its blocks at its own offset from the player and
 * several close their screen before returning. ticks, rightClick and button are the small steps
 * the tests are built from.
 */
package com.eltavia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.eltavia.blockentity.BaseTurretBlockEntity;
import com.eltavia.blockentity.ShipChestHatchBlockEntity;
import com.eltavia.blockentity.ShipHullColorBlockEntity;
import com.eltavia.blockentity.TradingMachineBlockEntity;
import com.eltavia.blockentity.WeaponsCoreBlockEntity;
import com.eltavia.block.EltaViaBlockStateProperties;
import com.eltavia.client.ClientTurretEffects;
import com.eltavia.client.CoverOverlayRenderer;
import com.eltavia.client.particle.ImpactSparkParticle;
import com.eltavia.client.particle.MuzzleFlashParticle;
import com.eltavia.client.renderer.BallisticRoundRenderer;
import com.eltavia.client.renderer.EmpPulseRenderer;
import com.eltavia.client.renderer.LaserBoltRenderer;
import com.eltavia.client.renderer.MissileRenderer;
import com.eltavia.client.renderer.PdcRoundRenderer;
import com.eltavia.entity.projectile.BallisticRoundEntity;
import com.eltavia.entity.projectile.EmpPulseEntity;
import com.eltavia.entity.projectile.LaserBoltEntity;
import com.eltavia.entity.projectile.MissileEntity;
import com.eltavia.entity.projectile.PdcRoundEntity;
import com.eltavia.gui.ShipCoreScreen;
import com.eltavia.gui.AE2BankInterfaceMenu;
import com.eltavia.gui.TradingMachineMenu;
import com.eltavia.gui.TradingMachineScreen;
import com.eltavia.integration.mellaro.BridgeLedger;
import com.eltavia.network.AE2BankInterfacePackets;
import com.eltavia.network.EltaViaNetwork;
import com.eltavia.registry.EltaViaBlocks;
import com.eltavia.registry.EltaViaEntities;
import com.eltavia.registry.EltaViaItems;
import com.eltavia.registry.EltaViaParticles;
import com.gregtechceu.gtceu.api.capability.GTCapability;
import host.ClientInput;
import mellaro.money.storage.MoneyWSD;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The client side: renderers, particles, screens and the effects the server sends. */
class EltaViaClientTest {
    /**
     * Collects every output line of the client; a test notes the current size first and then
     * searches only what came after it.
     */
    private static final List<String> lines = new ArrayList<>();
    /**
     * Static and set once in start, so all tests share one client and one world.
     */
    private static Minecraft mc;

    @BeforeAll
    static void start() throws Exception {
        Path dir = Files.createTempDirectory("client");
        // The chapter file holds one repeatable quest whose task asks for a gtmutils:doge_coin and
        // rewards minecraft:gold_ingot; the trading machine builds its trade list from such
        // quests.
        Files.writeString(Files.createDirectories(dir.resolve("config/ftbquests/quests/chapters")).resolve("trades.snbt"),
                "{quests:[{id:\"000000000000005B\",title:\"Gold\",can_repeat:true,tasks:[{id:\"000000000000005C\",type:\"item\","
                        + "item:\"gtmutils:doge_coin\"}],rewards:[{id:\"000000000000005D\",item:\"minecraft:gold_ingot\"}]}]}");
        mc = Main.start(dir, lines::add);
        // the local player is an offline-mode one: it signs in with OfflineAuth before its commands are taken
        mc.m_91403_().m_246623_("register Player");
    }

    @AfterAll
    static void stop() {
        mc.stop();
    }

    private static ServerLevel level() {
        return (ServerLevel) mc.serverPlayer().m_9236_();
    }

    /** A position beside the local player, dx blocks east. */
    private static BlockPos beside(int dx) {
        // The fixed +3 on z keeps placed blocks off the player's own position; tests add a further
        // z offset where two positions would otherwise coincide.
        return mc.serverPlayer().m_20183_().m_7918_(dx, 0, 3);
    }

    private static void rightClick(BlockPos pos) {
        // The hit is at the block's centre on its north face, as if the player clicked it in the
        // main hand.
        mc.f_91072_.m_233732_(mc.f_91074_, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(pos), Direction.NORTH, pos, false));
        // Two ticks give the server time to answer, so a screen or state change is in place when
        // the caller asserts it.
        ticks(2);
    }

    private static void ticks(int n) {
        for (int i = 0; i < n; i++) mc.tick();
    }

    private static Button button(String label) {
        // Searches the current screen's children for the first Button whose message text equals
        // label exactly; orElseThrow fails the test if none matches, so a renamed button shows up
        // here.
        return mc.f_91080_.m_6702_().stream().filter(w -> w instanceof Button b && b.m_6035_().getString().equals(label))
                .map(w -> (Button) w).findFirst().orElseThrow();
    }

    @Test
    void theClientStartRegistersProjectileRenderersOverlaysAndParticles() {
        // Each projectile entity is built on the server level only so that the dispatcher can be
        // asked which renderer its type maps to; the entities are never added to the world.
        assertInstanceOf(LaserBoltRenderer.class, mc.m_91290_().m_114382_(new LaserBoltEntity(EltaViaEntities.LASER_BOLT.get(), level())));
        assertInstanceOf(BallisticRoundRenderer.class, mc.m_91290_().m_114382_(new BallisticRoundEntity(EltaViaEntities.BALLISTIC_ROUND.get(), level())));
        assertInstanceOf(MissileRenderer.class, mc.m_91290_().m_114382_(new MissileEntity(EltaViaEntities.MISSILE.get(), level())));
        assertInstanceOf(PdcRoundRenderer.class, mc.m_91290_().m_114382_(new PdcRoundEntity(EltaViaEntities.PDC_ROUND.get(), level())));
        assertInstanceOf(EmpPulseRenderer.class, mc.m_91290_().m_114382_(new EmpPulseEntity(EltaViaEntities.EMP_PULSE.get(), level())));

        // Ten blocks above the usual row, so this core does not meet ships or blocks placed by the
        // other tests.
        BlockPos core = beside(-6).m_7918_(0, 10, 0);
        level().m_7731_(core, EltaViaBlocks.SHIP_CORE.get().m_49966_(), 3);
        // One tick lets the client see the new block before its block-entity renderer is looked
        // up.
        ticks(1);
        assertInstanceOf(CoverOverlayRenderer.class, mc.m_167982_().m_112265_(level().m_7702_(core)));

        // m_107370_ is given the particle type and a position and velocity, and the assertion
        // checks the class of what comes back.
        assertInstanceOf(MuzzleFlashParticle.class, mc.f_91061_.m_107370_(EltaViaParticles.MUZZLE_FLASH.get(), 0, 100, 0, 0, 0, 0));
    }

    /** P002-J5 (client side): the core's screen; its Status button runs /wd status and the faction button sets the owner faction. */
    @Test
    void theShipCoreScreenRunsWdStatusAndSetsTheOwnerFaction() {
        BlockPos core = ShipKit.ship(level(), beside(2));
        ticks(1);

        rightClick(core);
        ShipCoreScreen screen = assertInstanceOf(ShipCoreScreen.class, mc.f_91080_);
        // Output from earlier tests stays in lines, so only lines after this index can satisfy the
        // status check.
        int from = lines.size();
        button("* Status").m_5691_();
        ticks(2);
        // The second argument prints the new lines when the check fails.
        assertTrue(lines.subList(from, lines.size()).stream().anyMatch(l -> l.contains("Ship Status")), lines.subList(from, lines.size()).toString());

        String before = ShipKit.core(level(), core).getOwnerFaction();
        // The faction button is picked as the first button whose label starts with neither "*" nor
        // "X", so it relies on the screen's other buttons using those prefixes.
        screen.m_6702_().stream().filter(w -> w instanceof Button b && !b.m_6035_().getString().startsWith("*")
                && !b.m_6035_().getString().startsWith("X")).map(w -> (Button) w).findFirst().orElseThrow().m_5691_();
        ticks(2);
        // Only a change of the owner faction is checked, not which faction it becomes.
        assertFalse(before.equals(ShipKit.core(level(), core).getOwnerFaction()));
        mc.f_91074_.m_6915_();
        ticks(1);
    }

    /** P002-J17: the trading machine screen shows the server's trade list; clicking a trade selects it on the machine. */
    @Test
    void theTradingMachineScreenListsTradesAndAClickSelectsOne() {
        Item doge = ShipKit.item("gtmutils", "doge_coin");
        BlockPos pos = beside(-3);
        level().m_7731_(pos, EltaViaBlocks.TRADING_MACHINE.get().m_49966_(), 3);
        ticks(1);
        TradingMachineBlockEntity tm = (TradingMachineBlockEntity) level().m_7702_(pos);
        // The machine is given energy through its energy capability on the down side; orElse(null)
        // makes a missing capability fail the test with a NullPointerException.
        tm.getCapability(GTCapability.CAPABILITY_ENERGY_CONTAINER, Direction.DOWN).orElse(null).changeEnergy(10_000);
        // One coin in the currency slot pays for the trade the click selects below.
        tm.getCurrencyInventory().setStackInSlot(0, new ItemStack(doge, 1));

        rightClick(pos);
        // The screen assertion comes only after the second click.
        rightClick(pos);
        TradingMachineScreen screen = assertInstanceOf(TradingMachineScreen.class, mc.f_91080_);
        // The panel is taken to be 310 by 340 and centred, so for a 410-wide screen left is (410 -
        // 310) / 2 = 50 and the click lands at x 70, on the first row of the trade list.
        int left = (screen.f_96543_ - 310) / 2;
        int top = (screen.f_96544_ - 340) / 2;
        screen.m_6375_(left + 20, top + 30, 0);
        ticks(3);

        // The id checked is that of the quest written in start, and the output slot must then hold
        // the trade's result item.
        assertEquals(91L, tm.getSelectedQuestId());
        assertEquals(Items.f_42417_, tm.getOutputInventory().getStackInSlot(0).m_41720_());
        mc.f_91074_.m_6915_();
        ticks(1);
    }

    /** P002-J17: the menu on the client gets a selected quest id past 16 bits whole (data slots travel as shorts). */
    @Test
    void theTradingMachineMenuGetsALargeSelectedQuestIdWhole() {
        BlockPos pos = beside(-4).m_7918_(0, 0, 2);
        level().m_7731_(pos, EltaViaBlocks.TRADING_MACHINE.get().m_49966_(), 3);
        ticks(1);
        ((TradingMachineBlockEntity) level().m_7702_(pos)).setSelectedQuestId(0x1_0001_8001L);

        rightClick(pos);
        rightClick(pos);
        assertEquals(0x1_0001_8001L, assertInstanceOf(TradingMachineMenu.class, mc.f_91074_.f_36096_).getSelectedQuestId());
        mc.f_91074_.m_6915_();
        ticks(1);
    }

    /** P003-J3: the AE2 bank interface's screen shows a personal balance past 16 bits whole (data slots travel as shorts). */
    @Test
    void theAe2BankInterfaceScreenShowsALargeBalanceWhole() {
        BlockPos pos = beside(4).m_7918_(0, 0, 2);
        level().m_7731_(pos, EltaViaBlocks.AE2_BANK_INTERFACE.get().m_49966_(), 3);
        // 100_000 is stored through the raw setter for the player's account, and the menu is then
        // asked to show the personal balance.
        BridgeLedger.rawSetDiceBalance(MoneyWSD.get(level()), BridgeLedger.playerAccountType(), mc.serverPlayer().m_20148_(), 100_000);
        ticks(1);

        rightClick(pos);
        // Sends the menu's PERSONAL action from the client, as the screen's own button would, so
        // the server fills in the balance.
        EltaViaNetwork.CHANNEL.sendToServer(new AE2BankInterfacePackets.Action(pos, AE2BankInterfacePackets.Action.PERSONAL, 0));
        ticks(2);
        // 400_000 is well above 65535, so this balance cannot fit in a single 16-bit data slot.
        assertEquals(400_000L, assertInstanceOf(AE2BankInterfaceMenu.class, mc.f_91074_.f_36096_).getBalance());
        mc.f_91074_.m_6915_();
        ticks(1);
    }

    /** P002-J20: the use key on a tier-1 chest hatch opens the game's chest screen with one row over the hatch's nine
     * slots, where clicks move a stack from the hotbar into the hatch. */
    @Test
    void theChestHatchOpensTheGamesChestScreenWhoseSlotsTakeClicks() {
        BlockPos pos = mc.serverPlayer().m_20183_().m_7918_(1, 0, -3);
        level().m_7731_(pos, EltaViaBlocks.SHIP_CHEST_HATCH_T1.get().m_49966_(), 3);
        mc.serverPlayer().m_150109_().m_6836_(0, new ItemStack(Items.f_42417_, 5));
        ticks(1);
        ClientInput.lookAt(mc, Vec3.m_82512_(pos));
        ClientInput.input(mc, "key key.mouse.right");
        ContainerScreen screen = assertInstanceOf(ContainerScreen.class, mc.f_91080_);
        // One row of chest slots, matching the hatch's nine.
        assertEquals(1, screen.m_6262_().m_39265_());
        // In a one-row chest menu the nine hatch slots come first, then 27 inventory slots, so
        // menu slot 36 is the first hotbar slot holding the 5 items and slot 4 is the hatch's
        // fifth slot; the escape key closes the screen afterwards.
        ClientInput.input(mc, ClientInput.clickSlot(mc, 36, 0), ClientInput.clickSlot(mc, 4, 0), "key key.keyboard.escape");

        // The hatch's own slot 4 is menu slot 4, and the hotbar slot must now be empty, so the
        // stack moved rather than copied.
        ItemStack stored = ((ShipChestHatchBlockEntity) level().m_7702_(pos)).m_8020_(4);
        assertEquals(Items.f_42417_, stored.m_41720_());
        assertEquals(5, stored.m_41613_());
        assertTrue(mc.serverPlayer().m_150109_().m_8020_(0).m_41619_());
    }

    /** P002-J9 (client side): a laser turret's shot draws its beam; the bolt's impact shows sparks. */
    @Test
    void aLaserTurretShotDrawsABeamAndItsImpactSparks() throws Exception {
        BlockPos turret = beside(8);
        BlockPos target = turret.m_7918_(0, 0, 10);
        level().m_7731_(turret, EltaViaBlocks.LASER_TURRET.get().m_49966_(), 3);
        level().m_7731_(target, EltaViaBlocks.SHIP_HULLFOAM.get().m_49966_(), 3);
        ticks(1);
        BaseTurretBlockEntity gun = (BaseTurretBlockEntity) level().m_7702_(turret);
        // 2_000_000 energy on the down side so that fireAt has power to fire; fireAt returns false
        // when the turret does not fire.
        gun.getCapability(GTCapability.CAPABILITY_ENERGY_CONTAINER, Direction.DOWN).orElse(null).changeEnergy(2_000_000);

        assertTrue(gun.fireAt(Vec3.m_82512_(target)));
        ticks(1);
        // BEAMS is a private static list in ClientTurretEffects, so it is read through reflection;
        // after one tick it must hold the beam of this shot.
        Field beams = ClientTurretEffects.class.getDeclaredField("BEAMS");
        beams.setAccessible(true);
        assertFalse(((List<?>) beams.get(null)).isEmpty());
        // Four more ticks let the bolt cross the 10 blocks to the hullfoam target and show its
        // impact particles.
        ticks(4);

        assertTrue(mc.f_91061_.particles().stream().anyMatch(p -> p instanceof ImpactSparkParticle));
    }

    /** P002-J9: sneaking with the weapon targeter, the use key on a laser turret selects it and on a weapons core links
     * the turret to it. */
    @Test
    void sneakAndUseWithTheTargeterLinkATurretToAWeaponsCore() {
        BlockPos turret = beside(-2);
        BlockPos weapons = beside(2);
        level().m_7731_(turret, EltaViaBlocks.LASER_TURRET.get().m_49966_(), 3);
        level().m_7731_(weapons, EltaViaBlocks.WEAPONS_CORE.get().m_49966_(), 3);
        mc.serverPlayer().m_21008_(InteractionHand.MAIN_HAND, new ItemStack(EltaViaItems.SHIP_WEAPON_TARGETER.get()));
        ticks(1);
        // Shift stays held across both uses and is released only after the second, so both clicks
        // happen while sneaking.
        ClientInput.input(mc, "key key.keyboard.left.shift down");
        ClientInput.lookAt(mc, Vec3.m_82512_(turret));
        ClientInput.input(mc, "key key.mouse.right");
        ClientInput.lookAt(mc, Vec3.m_82512_(weapons));
        ClientInput.input(mc, "key key.mouse.right", "key key.keyboard.left.shift up");

        WeaponsCoreBlockEntity core = (WeaponsCoreBlockEntity) level().m_7702_(weapons);
        assertEquals(core.getCoreUUID(), ((BaseTurretBlockEntity) level().m_7702_(turret)).getLinkedCoreUUID());
        // A sneaking use must not leave a screen open on the client.
        assertNull(mc.f_91080_);
        // Both blocks are set to Blocks.f_50016_ so that neither stays in the shared world for
        // later tests.
        level().m_7731_(turret, Blocks.f_50016_.m_49966_(), 3);
        level().m_7731_(weapons, Blocks.f_50016_.m_49966_(), 3);
    }

    /** P002-J10: the repair welder used on a dented hull block mends it; the attack key held on the block breaks it
     * only with a wrench, in the wrench's 80 ticks. */
    @Test
    void theWelderMendsAHullBlockAndOnlyAWrenchBreaksIt() {
        BlockPos hull = beside(0);
        // The hull starts with DAMAGE_LEVEL 2, and one use of the welder must bring it to 0.
        level().m_7731_(hull, EltaViaBlocks.SHIP_HULL_T1.get().m_49966_().m_61124_(EltaViaBlockStateProperties.DAMAGE_LEVEL, 2), 3);
        mc.serverPlayer().m_21008_(InteractionHand.MAIN_HAND, new ItemStack(EltaViaItems.SHIP_REPAIR_WELDER.get()));
        ticks(1);
        ClientInput.lookAt(mc, Vec3.m_82512_(hull));
        ClientInput.input(mc, "key key.mouse.right");
        assertEquals(0, level().m_8055_(hull).m_61143_(EltaViaBlockStateProperties.DAMAGE_LEVEL));

        mc.serverPlayer().m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        // With an empty hand the attack key is held for 100 ticks, longer than the wrench's 80,
        // and the block must still be a hull block.
        ClientInput.input(mc, "key key.mouse.left down");
        ticks(100);
        ClientInput.input(mc, "key key.mouse.left up");
        assertEquals(EltaViaBlocks.SHIP_HULL_T1.get(), level().m_8055_(hull).m_60734_());

        mc.serverPlayer().m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ShipKit.item("gtceu", "wrench")));
        ClientInput.input(mc, "key key.mouse.left down");
        // 70 ticks with the wrench stays under its 80, so the block is still there; 12 more reach
        // 82, past 80, and the last check expects it broken.
        ticks(70);
        assertEquals(EltaViaBlocks.SHIP_HULL_T1.get(), level().m_8055_(hull).m_60734_());
        ticks(12);
        ClientInput.input(mc, "key key.mouse.left up");
        assertTrue(level().m_8055_(hull).m_60795_());
        mc.serverPlayer().m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
    }

    /** P002-J3, P002-J11 (client side): the hull tint comes from the block's colour. */
    @Test
    void hullBlocksAreTintedWithTheirPaint() {
        BlockPos hull = beside(-8);
        level().m_7731_(hull, EltaViaBlocks.SHIP_HULL_T1.get().m_49966_(), 3);
        ticks(1);
        ((ShipHullColorBlockEntity) level().m_7702_(hull)).setColor(0xFF000000 | DyeColor.LIME.m_41070_());
        ticks(1);

        // The block colour lookup gets tint index 0, and masking with 0xFFFFFF drops its alpha
        // byte, so only RGB is compared with the dye value.
        assertEquals(DyeColor.LIME.m_41070_(), mc.m_91298_().m_92577_(level().m_8055_(hull), mc.f_91073_, hull, 0) & 0xFFFFFF);
    }
}
