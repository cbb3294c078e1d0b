/*
 * Tests the bounty upgrade, which lets a player hand in a bounty slip at a board using items from
 * a bound ME network. Each test starts a server with a network at CONTROLLER and a board at BOARD,
 * builds a slip in NBT asking for 10 of one item and paying 2 of another, then right-clicks the
 * board while holding it. Items the player carries count first and the network supplies the rest.
 * An unbound upgrade, an expired slip or a short network all leave everything unchanged but still
 * return CONSUME, while a player with no upgrade, or who is sneaking, gets PASS.
 */
package org.galrator.ae2_additions.compat.backpack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.TestServer;
import io.ejekta.bountiful.content.board.BoardBlockEntity;
import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.storage.MEStorage;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.galrator.ae2_additions.Ae2Rig;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BountyCashInTest {
    private static final BlockPos CONTROLLER = new BlockPos(3, 70, 3);
    private static final BlockPos BOARD = new BlockPos(-3, 70, 3);
    private TestServer host;
    private ServerLevel level;
    private MEStorage net;

    @BeforeEach
    void start() {
        host = TestServer.start();
        level = host.server.m_129783_();
        net = Ae2Rig.networkWithCell(level, CONTROLLER);
        level.m_46597_(BOARD, Ae2Rig.block("bountiful:bountyboard").m_49966_());
    }

    @AfterEach
    void stop() {
        host.close();
    }

    /**
     * Builds one objective or reward entry in the NBT layout the board reads: a type, a registry
     * id as content, and an amount.
     */
    private static CompoundTag entry(String type, String content, int amount) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("type", type);
        tag.m_128359_("content", content);
        tag.m_128405_("amount", amount);
        return tag;
    }

    /** A bounty for 10 iron ingots paying 2 diamonds. */
    private static ItemStack bounty(Long expiresAt) {
        ItemStack stack = new ItemStack(Ae2Rig.item("bountiful:bounty"));
        ListTag objectives = new ListTag();
        objectives.add(entry("item", "minecraft:iron_ingot", 10));
        ListTag rewards = new ListTag();
        rewards.add(entry("item", "minecraft:diamond", 2));
        CompoundTag data = new CompoundTag();
        data.m_128365_("objectives", objectives);
        data.m_128365_("rewards", rewards);
        stack.m_41784_().m_128365_("bounty_data", data);
        // bounty_info with tsExpire is written only when an expiry is given, so passing null
        // yields a slip with no expiry.
        if (expiresAt != null) {
            CompoundTag info = new CompoundTag();
            info.m_128356_("tsExpire", expiresAt);
            stack.m_41784_().m_128365_("bounty_info", info);
        }
        return stack;
    }

    private ServerPlayer hunter(String name, boolean bound) {
        ServerPlayer player = host.join(name);
        ItemStack upgrade = new ItemStack(BountifulBackpackCompat.AE2_BOUNTY_UPGRADE.get());
        // Binding happens while the upgrade is in hand, before it goes into the backpack; with
        // bound set to false the backpack still has the upgrade but no controller.
        if (bound) {
            player.m_21008_(InteractionHand.MAIN_HAND, upgrade);
            player.m_20260_(true);
            Ae2Rig.useOn(player, CONTROLLER);
            player.m_20260_(false);
        }
        Ae2Rig.giveBackpack(player, upgrade);
        return player;
    }

    /** The network's infinite cell takes in iron (and gives it out without end). */
    private void putIron() {
        // 20 covers the 7 the player is short of in the first test, where 3 carried plus 7 make
        // the 10 required.
        net.insert(AEItemKey.of(Items.f_42416_, null), 20, Actionable.MODULATE, IActionSource.empty());
    }

    private static int count(ServerPlayer player, Item item) {
        int n = 0;
        for (ItemStack s : player.m_150109_().f_35974_) if (s.m_41720_() == item) n += s.m_41613_();
        return n;
    }

    @Test
    void aBountyIsCashedInWithItemsFromTheNetwork() {
        ServerPlayer alex = hunter("BountyAlex", true);
        putIron();
        alex.m_150109_().m_6836_(8, new ItemStack(Items.f_42416_, 3));
        ItemStack slip = bounty(null);
        alex.m_21008_(InteractionHand.MAIN_HAND, slip);
        // A completed hand-in returns CONSUME, and the slip stack is used up.
        assertEquals(InteractionResult.CONSUME, Ae2Rig.useOn(alex, BOARD));
        assertTrue(slip.m_41619_(), "the bounty is handed in");
        assertEquals(2, count(alex, Items.f_42415_), "the reward is paid");
        // The 3 carried items are taken first and the network supplies the other 7, so the player
        // holds none of that item afterwards.
        assertEquals(0, count(alex, Items.f_42416_), "what the player carried counts first, the network makes up the rest");
        // The board records one completed bounty for this player.
        assertEquals(1, ((BoardBlockEntity) level.m_7702_(BOARD)).getCompletedBounties(alex));
    }

    @Test
    void expiredShortOrUnboundBountiesChangeNothingButStillTakeTheClick() {
        ServerPlayer bob = hunter("BountyBob", true);
        bob.m_150109_().m_6836_(8, new ItemStack(Items.f_42416_, 3));
        ItemStack slip = bounty(null);
        bob.m_21008_(InteractionHand.MAIN_HAND, slip);
        assertEquals(InteractionResult.CONSUME, Ae2Rig.useOn(bob, BOARD));
        assertFalse(slip.m_41619_());
        // Without putIron the network cannot cover the missing 7, so even the 3 carried items are
        // kept.
        assertEquals(3, count(bob, Items.f_42416_), "a network short of the rest takes nothing");

        putIron();
        // An expiry one tick before the current game time makes the slip already expired.
        ItemStack old = bounty(level.m_46467_() - 1);
        bob.m_21008_(InteractionHand.MAIN_HAND, old);
        assertEquals(InteractionResult.CONSUME, Ae2Rig.useOn(bob, BOARD));
        assertFalse(old.m_41619_());
        assertEquals(0, count(bob, Items.f_42415_), "an expired bounty is not paid from the network");

        ServerPlayer carl = hunter("BountyCarl", false);
        ItemStack unbound = bounty(null);
        carl.m_21008_(InteractionHand.MAIN_HAND, unbound);
        assertEquals(InteractionResult.CONSUME, Ae2Rig.useOn(carl, BOARD));
        assertFalse(unbound.m_41619_());
        assertEquals(0, ((BoardBlockEntity) level.m_7702_(BOARD)).getCompletedBounties(carl));

        carl.m_20260_(true);
        // When sneaking, the use returns PASS, so the board handles the click itself.
        assertEquals(InteractionResult.PASS, Ae2Rig.useOn(carl, BOARD), "sneaking leaves the board to itself");
    }

    @Test
    void withoutABountyUpgradeTheBoardIsLeftAlone() {
        ServerPlayer dana = host.join("BountyDana");
        putIron();
        ItemStack slip = bounty(null);
        dana.m_21008_(InteractionHand.MAIN_HAND, slip);
        // With no bounty upgrade the board use is not intercepted, and the slip stays in hand.
        assertEquals(InteractionResult.PASS, Ae2Rig.useOn(dana, BOARD));
        assertFalse(slip.m_41619_());
    }
}
