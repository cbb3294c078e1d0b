/*
 * Tests the backpack upgrades that tie a backpack to an ME network. In each test the server starts
 * with a controller and an infinite cell at AT, an upgrade is bound by sneak-using it on that
 * controller, and the upgrade is then placed in a backpack the player carries. The test then ticks
 * the server and checks where items, food and hunger end up. The binding lives in the upgrade
 * stack as a controller position that AE2Bridge turns into a grid on each use, so removing the
 * block cuts the link. The last tests call the terminal-pick handler directly for each result code
 * and check that per-player view modes end on logout.
 */
package org.galrator.ae2_additions.compat.backpack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.TestServer;
import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.storage.MEStorage;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.network.simple.SimpleChannel;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.wrapper.BackpackWrapper;
import net.p3pp3rf1y.sophisticatedbackpacks.upgrades.refill.RefillUpgradeWrapper;
import org.galrator.ae2_additions.Ae2Rig;
import org.galrator.ae2_additions.cell.InfiniteCellInventory;
import org.galrator.ae2_additions.compat.ITerminalPickCompat.TerminalPickResult;
import org.galrator.ae2_additions.compat.ModCompatManager;
import org.galrator.ae2_additions.compat.backpack.core.AE2Bridge;
import org.galrator.ae2_additions.compat.backpack.item.AE2PickupUpgradeItem;
import org.galrator.ae2_additions.compat.backpack.item.AE2RefillUpgradeItem;
import org.galrator.ae2_additions.network.NetworkHandler;
import org.galrator.ae2_additions.network.ShowRealAmountPacket;
import org.galrator.ae2_additions.network.StripNbtPacket;
import org.galrator.ae2_additions.network.TerminalPickPacket;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BackpackUpgradeTest {
    /**
     * Controller position shared by every test; bind, stored and the network setup all use this
     * block.
     */
    private static final BlockPos AT = new BlockPos(3, 70, 3);
    private TestServer host;
    private ServerLevel level;
    private MEStorage net;

    @BeforeEach
    void start() {
        host = TestServer.start();
        level = host.server.m_129783_();
        // Rebuilt for each test, because each test starts its own server and level.
        net = Ae2Rig.networkWithCell(level, AT);
    }

    @AfterEach
    void stop() {
        host.close();
    }

    private static ItemStack upgrade(Item item) {
        return new ItemStack(item);
    }

    /** Sneak + right-click the controller with the upgrade in hand; the upgrade stack comes back bound. */
    private ItemStack bind(ServerPlayer player, Item upgradeItem) {
        ItemStack stack = upgrade(upgradeItem);
        player.m_21008_(InteractionHand.MAIN_HAND, stack);
        player.m_20260_(true);
        // SUCCESS is the only sign that binding happened; the same stack object is returned so
        // tests can read its bound position.
        assertEquals(InteractionResult.SUCCESS, Ae2Rig.useOn(player, AT));
        // Sneaking is switched off and the hand emptied again, so ticks later in the test see a
        // player who is neither sneaking nor holding the upgrade.
        player.m_20260_(false);
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        return stack;
    }

    private static BackpackWrapper pack(ItemStack backpack) {
        return BackpackWrapper.fromStack(backpack);
    }

    /** The network's infinite cell takes in some of the item (it keeps up to a stack and gives out without end). */
    private void put(Item item, long amount) {
        // MODULATE commits the insert instead of simulating it, and the empty action source means
        // no player or machine is credited.
        net.insert(AEItemKey.of(item, null), amount, Actionable.MODULATE, IActionSource.empty());
    }

    private long stored(Item item) {
        return Ae2Rig.stored(level, AT, item);
    }

    @Test
    void aBoundMagnetPullsNearbyItemsIntoTheNetwork() {
        ServerPlayer alex = host.join("PackAlex");
        ItemStack magnet = bind(alex, SophisticatedBackpacksCompat.AE2_MAGNET_UPGRADE.get());
        // After binding, the upgrade stack itself carries the controller position, and its glint
        // reflects that bound state.
        assertEquals(AT, AE2Bridge.getBoundControllerPos(magnet));
        assertTrue(magnet.m_41720_().m_5812_(magnet), "a bound upgrade glints");
        Ae2Rig.giveBackpack(alex, magnet);
        ItemEntity iron = new ItemEntity(level, alex.m_20185_() + 2, alex.m_20186_(), alex.m_20189_(), new ItemStack(Items.f_42416_, 5));
        iron.m_32010_(40);
        level.m_7967_(iron);
        // Two ticks are enough for the magnet to take all five items from two blocks away into the
        // network and remove the entity.
        host.tick(2);
        assertEquals(5, stored(Items.f_42416_));
        assertFalse(iron.m_6084_());
    }

    @Test
    void withoutANetworkTheMagnetFillsTheBackpackAndLeavesLockedItems() {
        ServerPlayer bob = host.join("PackBob");
        ItemStack backpack = Ae2Rig.giveBackpack(bob, upgrade(SophisticatedBackpacksCompat.AE2_MAGNET_UPGRADE.get()));
        ItemEntity gold = new ItemEntity(level, bob.m_20185_() + 1, bob.m_20186_(), bob.m_20189_(), new ItemStack(Items.f_42417_, 3));
        gold.m_32010_(40);
        ItemEntity locked = new ItemEntity(level, bob.m_20185_() - 1, bob.m_20186_(), bob.m_20189_(), new ItemStack(Items.f_42415_, 1));
        // This item gets a different value from the other one, and the assertion below expects it
        // to stay in the world.
        locked.m_32010_(32767);
        level.m_7967_(gold);
        level.m_7967_(locked);
        host.tick(2);
        // With no bound controller the magnet falls back to the backpack's own inventory, so the
        // three items land in its first slot.
        assertEquals(3, pack(backpack).getInventoryForUpgradeProcessing().getStackInSlot(0).m_41613_());
        assertTrue(locked.m_6084_(), "items that may never be picked up stay");
    }

    /** The stack lands at the player's feet (the summon command) and the player walks over it. */
    private void dropAt(ServerPlayer player, String item, int count) {
        // Locale.ROOT keeps a dot as the decimal separator; a locale that uses commas would make
        // the summon coordinates unparseable.
        host.run(String.format(java.util.Locale.ROOT, "summon minecraft:item %.3f %.3f %.3f {Item:{id:\"%s\",Count:%db}}",
                player.m_20185_(), player.m_20186_(), player.m_20189_(), item, count));
        // One tick gives the player time to walk over and pick up the summoned entity before the
        // caller checks.
        host.tick(1);
    }

    private static int carried(ServerPlayer player, Item item) {
        int count = 0;
        // Sums the counts over every slot the inventory reports, so an item split across several
        // stacks is fully counted.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) if (player.m_150109_().m_8020_(i).m_150930_(item)) count += player.m_150109_().m_8020_(i).m_41613_();
        return count;
    }

    @Test
    void pickupsGoToTheNetworkWhileItsControllerStandsThenToTheBackpack() {
        ServerPlayer bob = host.join("PackBob");
        ItemStack pickup = bind(bob, SophisticatedBackpacksCompat.AE2_PICKUP_UPGRADE.get());
        ItemStack backpack = Ae2Rig.giveBackpack(bob, pickup);
        dropAt(bob, "minecraft:iron_ingot", 7);
        // While the controller stands, all seven items go to the network and none stay with the
        // player.
        assertEquals(7, stored(Items.f_42416_));
        assertEquals(0, carried(bob, Items.f_42416_));

        var wrapper = pack(backpack).getUpgradeHandler().getTypeWrappers(AE2PickupUpgradeItem.TYPE).get(0);
        // Filtering the second item in slot 0 blocks it from the network, so those items end up in
        // the player's inventory instead.
        wrapper.getFilterLogic().getFilterHandler().setStackInSlot(0, new ItemStack(Items.f_42415_));
        dropAt(bob, "minecraft:diamond", 2);
        assertEquals(2, carried(bob, Items.f_42415_), "a blocked item goes to the inventory");

        // Replacing the controller block removes the network; the upgrade still holds the
        // position, but it no longer resolves to a grid.
        level.m_46597_(AT, Blocks.f_50016_.m_49966_());
        assertNull(AE2Bridge.getGrid(level, pickup), "a controller that is gone gives no network");
        dropAt(bob, "minecraft:iron_ingot", 2);
        // With no grid, the two new items go to the backpack, while the seven stored earlier are
        // left untouched.
        assertEquals(2, pack(backpack).getInventoryForUpgradeProcessing().getStackInSlot(0).m_41613_());
        assertEquals(7, stored(Items.f_42416_));
    }

    @Test
    void refillTopsUpFromTheNetworkIntoTheChosenSlot() {
        ServerPlayer carl = host.join("PackCarl");
        // The network gets 64 so that it can top a 10-item stack up to a full 64 on the first
        // tick.
        put(Items.f_42416_, 64);
        ItemStack refill = bind(carl, SophisticatedBackpacksCompat.AE2_REFILL_UPGRADE.get());
        ItemStack backpack = Ae2Rig.giveBackpack(carl, refill);
        RefillUpgradeWrapper wrapper = pack(backpack).getUpgradeHandler().getTypeWrappers(AE2RefillUpgradeItem.TYPE).get(0);
        wrapper.getFilterLogic().getFilterHandler().setStackInSlot(0, new ItemStack(Items.f_42416_));
        // TOOLBAR_3 is checked below at inventory index 2, the slot the test fills.
        wrapper.setTargetSlot(0, RefillUpgradeWrapper.TargetSlot.TOOLBAR_3);
        carl.m_150109_().m_6836_(2, new ItemStack(Items.f_42416_, 10));
        host.tick(1);
        assertEquals(64, carl.m_150109_().m_8020_(2).m_41613_());

        // A different item in the target slot must be neither replaced nor merged into, even over
        // ten ticks.
        carl.m_150109_().m_6836_(2, new ItemStack(Items.f_42415_, 1));
        host.tick(10);
        assertEquals(Items.f_42415_, carl.m_150109_().m_8020_(2).m_41720_(), "a target slot holding something else is left alone");

        carl.m_150109_().m_6836_(2, ItemStack.f_41583_);
        // The filter is switched to an item the network never received, so the emptied slot stays
        // empty.
        wrapper.getFilterLogic().getFilterHandler().setStackInSlot(0, new ItemStack(Items.f_42417_));
        host.tick(10);
        assertTrue(carl.m_150109_().m_8020_(2).m_41619_(), "what the network lacks is not refilled");
    }

    @Test
    void feedingEatsFromTheNetworkAndLeavesTheHandAsItWas() {
        ServerPlayer dana = host.join("PackDana");
        put(Items.f_42406_, 3);
        ItemStack feeding = bind(dana, SophisticatedBackpacksCompat.AE2_FEEDING_UPGRADE.get());
        Ae2Rig.giveBackpack(dana, feeding);
        ItemStack sticks = new ItemStack(Items.f_42398_, 4);
        dana.m_21008_(InteractionHand.MAIN_HAND, sticks);
        dana.m_36324_().m_38705_(10);
        host.tick(1);
        // Food goes from 10 to 15 within one tick, which means an item from the network was eaten.
        assertEquals(15, dana.m_36324_().m_38702_());
        // assertSame, not assertEquals: the upgrade must leave the very same held stack object in
        // the hand after eating.
        assertSame(sticks, dana.m_21205_());

        dana.m_36324_().m_38705_(20);
        float saturation = dana.m_36324_().m_38722_();
        host.tick(200);
        // At 20 food the saturation must stay unchanged over 200 ticks, which shows that nothing
        // was eaten.
        assertEquals(saturation, dana.m_36324_().m_38722_(), "a full player is not fed");

        host.close();
        // Restarting on the same world directory keeps game time and player data; 101 ticks after
        // rejoining must be enough for another meal, which shows the cooldown is measured against
        // game time that keeps counting across restarts.
        host = TestServer.restart(host.dir);
        dana = host.server.join("PackDana");
        dana.m_36324_().m_38705_(10);
        host.tick(101);
        assertTrue(dana.m_36324_().m_38702_() > 10, "the game time goes on after a restart, so the cooldown ends");
    }

    @Test
    void terminalPickPullsOneStackFromTheNetworkIntoTheSelectedSlot() {
        ServerPlayer eve = host.join("PackEve");
        put(Items.f_42416_, 64);
        ItemStack select = bind(eve, SophisticatedBackpacksCompat.AE2_SELECT_UPGRADE.get());
        Ae2Rig.giveBackpack(eve, select);
        // Sets the field to 4, the slot index that the assertion below reads back.
        eve.m_150109_().f_35977_ = 4;
        // runAsClientOf makes sendToServer act as if sent from this player's client, so the packet
        // goes through the server handler on the next tick.
        SimpleChannel.runAsClientOf(eve, () -> NetworkHandler.sendToServer(
                new TerminalPickPacket(new ItemStack(Items.f_42416_), TerminalPickPacket.PickContext.WORLD)));
        host.tick(1);
        assertEquals(64, eve.m_150109_().m_8020_(4).m_41613_());
    }

    @Test
    void terminalPickResultsFollowTheBackpacksAndTheNetwork() {
        SophisticatedBackpacksCompat compat = ModCompatManager.getInstance().getCompat(SophisticatedBackpacksCompat.class).orElseThrow();
        ServerPlayer fay = host.join("PackFay");
        ItemStack iron = new ItemStack(Items.f_42416_);
        // With no backpack the result is NO_UPGRADE, and an empty stack gives INVALID_TARGET.
        assertEquals(TerminalPickResult.NO_UPGRADE, compat.handleTerminalPick(fay, iron, TerminalPickPacket.PickContext.GUI));
        assertEquals(TerminalPickResult.INVALID_TARGET, compat.handleTerminalPick(fay, ItemStack.f_41583_, TerminalPickPacket.PickContext.GUI));
        Ae2Rig.giveBackpack(fay, upgrade(SophisticatedBackpacksCompat.AE2_SELECT_UPGRADE.get()));
        // An unbound select upgrade is found but has no controller, so the result is NOT_BOUND.
        assertEquals(TerminalPickResult.NOT_BOUND, compat.handleTerminalPick(fay, iron, TerminalPickPacket.PickContext.GUI));

        ItemStack select = bind(fay, SophisticatedBackpacksCompat.AE2_SELECT_UPGRADE.get());
        fay.m_150109_().m_6836_(34, ItemStack.f_41583_);
        Ae2Rig.giveBackpack(fay, select);
        // With two backpacks the bound upgrade is used, and the lookup reaches a network that
        // holds none of the item yet.
        assertEquals(TerminalPickResult.NO_MATCH, compat.handleTerminalPick(fay, iron, TerminalPickPacket.PickContext.GUI),
                "a bound upgrade in a later backpack overrides the unbound one");

        put(Items.f_42416_, 10);
        // Indexes 0 to 33 get full stacks of another item and the first entry of f_35976_ is
        // emptied, which leaves no slot that accepts the picked item while the network holds 10.
        for (int i = 0; i < 34; i++) fay.m_150109_().m_6836_(i, new ItemStack(Items.f_42415_, 64));
        fay.m_150109_().f_35976_.set(0, ItemStack.f_41583_);
        assertEquals(TerminalPickResult.NO_SPACE, compat.handleTerminalPick(fay, iron, TerminalPickPacket.PickContext.GUI));
        // The lack of room is found before anything is extracted, so the emptied entry is still
        // empty afterwards.
        assertTrue(fay.m_150109_().f_35976_.get(0).m_41619_(), "nothing is taken without room for it");

        fay.m_150109_().m_6836_(20, new ItemStack(Items.f_42416_, 60));
        assertEquals(TerminalPickResult.SUCCESS, compat.handleTerminalPick(fay, iron, TerminalPickPacket.PickContext.GUI));
        // 60 in slot 20 leaves room for 4, so the pick succeeds but takes only enough to reach 64.
        assertEquals(64, fay.m_150109_().m_8020_(20).m_41613_(), "a partly filled stack takes only what fits");
    }

    @Test
    void loggingOutClearsThePlayersModes() {
        ServerPlayer gus = host.join("PackGus");
        // Both packets switch on per-player modes that InfiniteCellInventory looks up by UUID; one
        // tick later the modes are in effect.
        SimpleChannel.runAsClientOf(gus, () -> {
            NetworkHandler.sendToServer(new ShowRealAmountPacket(true));
            NetworkHandler.sendToServer(new StripNbtPacket(true));
        });
        host.tick(1);
        assertTrue(InfiniteCellInventory.shouldShowRealAmountForViewer(gus.m_20148_()));
        assertTrue(InfiniteCellInventory.shouldStripNbtForPlayer(gus.m_20148_()));
        // The host's leave command logs the player out, and the modes must be dropped then so
        // nothing stays keyed to that UUID.
        host.run("leave PackGus");
        assertFalse(InfiniteCellInventory.shouldShowRealAmountForViewer(gus.m_20148_()));
        assertFalse(InfiniteCellInventory.shouldStripNbtForPlayer(gus.m_20148_()));
    }
}
