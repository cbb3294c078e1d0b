/*
 * Server-side tests of the mod's trader, each on a fresh TestServer with Alice joined. A test
 * spawns cows, gives them offers by writing an "Offers" compound under the "MireLix" key of the
 * entity's persistent data, and opens the MireLixMenu by interacting as Alice. It then checks the
 * menu's slots, Alice's inventory counts and the "uses" written back into that same data. The
 * helpers build offer SNBT, read stored recipes straight from the entity's data, and sum stacks
 * over Alice's main inventory list.
 */
package com.mirelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mirelix.capability.IMireLix;
import com.mirelix.capability.TraderCapability;
import com.mirelix.merchant.MireLixMenu;
import host.TestServer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffers;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MireLixTest {
    /** The value the mod's empty-trader hint tells admins to set. */
    private static final String HINT_OFFERS = "{Recipes:[{buy:{id:\"minecraft:emerald\",Count:1b},"
            + "buyB:{id:\"minecraft:air\",Count:0b},sell:{id:\"minecraft:diamond\",Count:1b},"
            + "uses:0,maxUses:9999999,rewardExp:0b,xp:0}]}";

    private TestServer host;
    private ServerPlayer alice;

    /**
     * Every test starts its own server, so entities, inventories and saved data never carry over
     * between tests.
     */
    @BeforeEach
    void start() {
        host = TestServer.start();
        alice = host.join("Alice");
    }

    @AfterEach
    void stop() {
        host.close();
    }

    /**
     * Places the cow one block along x from Alice at her height and adds each string as an entity
     * tag. "trader" and faction names such as "scav" are given here. Only then is the cow added to
     * the level.
     */
    private Cow cow(String... tags) {
        Cow cow = new Cow(EntityType.f_20557_, host.server.m_129783_());
        cow.m_6034_(alice.m_20185_() + 1, alice.m_20186_(), alice.m_20189_());
        for (String tag : tags) cow.m_20049_(tag);
        host.server.m_129783_().m_7967_(cow);
        return cow;
    }

    /**
     * Puts a new compound holding only "Offers" under "MireLix", replacing the whole previous
     * "MireLix" compound, so other keys in it (such as a Title) are dropped.
     */
    private static void setOffers(Entity entity, String snbt) throws Exception {
        CompoundTag root = new CompoundTag();
        root.m_128365_("Offers", TagParser.m_129359_(snbt));
        entity.getPersistentData().m_128365_("MireLix", root);
    }

    /**
     * Builds one recipe in SNBT with the counts as byte literals; "air" with count 0 leaves the
     * second payment empty. For example, offer("emerald", 2, "air", 0, "diamond", 1, 0, 3) is two
     * emeralds for one diamond, unused, with three uses.
     */
    private static String offer(String buy, int buyCount, String buyB, int buyBCount, String sell, int sellCount, int uses, int maxUses) {
        return "{buy:{id:\"minecraft:" + buy + "\",Count:" + buyCount + "b},buyB:{id:\"minecraft:" + buyB + "\",Count:" + buyBCount
                + "b},sell:{id:\"minecraft:" + sell + "\",Count:" + sellCount + "b},uses:" + uses + ",maxUses:" + maxUses + ",rewardExp:0b,xp:0}";
    }

    /**
     * Reads the recipe from the persistent data rather than through the capability, so the asserts
     * see what was stored; 10 is the NBT type id of a compound, the element type of "Recipes".
     */
    private static CompoundTag storedOffer(Entity entity, int index) {
        return entity.getPersistentData().m_128469_("MireLix").m_128469_("Offers").m_128437_("Recipes", 10).m_128728_(index);
    }

    /**
     * Fails the test unless the interaction left a MireLixMenu as Alice's open container.
     */
    private MireLixMenu open(Entity trader) {
        alice.m_36157_(trader, InteractionHand.MAIN_HAND);
        return assertInstanceOf(MireLixMenu.class, alice.f_36096_);
    }

    /**
     * Counts only the main inventory list, so a stack carried on the cursor or sitting in a menu
     * slot is not included.
     */
    private int count(Item item) {
        int n = 0;
        for (ItemStack s : alice.m_150109_().f_35974_) if (s.m_150930_(item)) n += s.m_41613_();
        return n;
    }

    /** Puts the stack into a payment slot the way a client click does. */
    private static void pay(MireLixMenu menu, ServerPlayer player, int slot, ItemStack stack) {
        // The stack never passes through Alice's inventory, so count() does not see a paid stack.
        menu.m_142503_(stack);
        menu.m_150399_(slot, 0, ClickType.PICKUP, player);
    }

    // ---- P008-J1: capability on every non-player entity ----

    @Test
    void everyNonPlayerEntityCarriesTheTraderCapabilityUntilItLeaves() {
        Cow cow = cow();
        IMireLix trader = cow.getCapability(TraderCapability.TRADER).resolve().orElseThrow();
        // A second resolve gives the same instance, so one entity keeps one trader object.
        assertSame(trader, cow.getCapability(TraderCapability.TRADER).resolve().orElseThrow());
        assertFalse(alice.getCapability(TraderCapability.TRADER).isPresent());

        // P008-J5: removal invalidates the provider and the leave handler runs for the trader
        Cow trader2 = cow("trader");
        trader2.m_146870_();
        // One tick lets the removal and the leave handler run before the capability and the level
        // are checked.
        host.tick(1);
        assertFalse(trader2.getCapability(TraderCapability.TRADER).isPresent());
        assertFalse(host.server.m_129783_().allEntities().contains(trader2));
    }

    // ---- P008-J2: right-click opens the merchant ----

    @Test
    void rightClickingATaggedTraderOpensItsOffersWithTheHintsValue() throws Exception {
        // a trader as a map maker summons one: the tag and the offers in the entity's NBT
        host.run(String.format(java.util.Locale.ROOT, "summon minecraft:cow %.3f %.3f %.3f {Tags:[\"trader\"],ForgeData:{MireLix:{Offers:%s}}}",
                alice.m_20185_() + 1, alice.m_20186_(), alice.m_20189_(), HINT_OFFERS));
        // Takes the first cow within three blocks of Alice, which is the one just summoned.
        Cow cow = host.server.m_129783_().m_45976_(Cow.class, alice.m_20191_().m_82400_(3)).get(0);
        MireLixMenu menu = open(cow);

        MerchantOffers offers = menu.m_40075_();
        assertEquals(1, offers.size());
        assertTrue(offers.get(0).m_45370_().m_150930_(Items.f_42415_));
        assertTrue(offers.get(0).m_45358_().m_150930_(Items.f_42127_));
        assertTrue(menu.m_6875_(alice));
    }

    @Test
    void onlyTradersOpenAndSneakingPassesThrough() throws Exception {
        Cow plain = cow();
        // A cow with neither the tag nor stored data leaves Alice's own inventory menu in place.
        alice.m_36157_(plain, InteractionHand.MAIN_HAND);
        assertInstanceOf(InventoryMenu.class, alice.f_36096_);

        Cow tagged = cow("trader");
        setOffers(tagged, HINT_OFFERS);
        alice.m_20260_(true);
        alice.m_36157_(tagged, InteractionHand.MAIN_HAND);
        assertInstanceOf(InventoryMenu.class, alice.f_36096_);
        alice.m_20260_(false);
        // The off-hand half of a right-click is taken but opens nothing; the main hand opens the GUI.
        assertEquals(InteractionResult.SUCCESS, alice.m_36157_(tagged, InteractionHand.OFF_HAND));
        assertInstanceOf(InventoryMenu.class, alice.f_36096_);

        // stored MireLix data alone makes a trader; a tagged trader without offers opens an empty GUI
        Cow byData = cow();
        setOffers(byData, HINT_OFFERS);
        assertEquals(1, open(byData).m_40075_().size());
        // Alice's menu is closed before the next trader is opened.
        alice.m_6915_();
        assertTrue(open(cow("trader")).m_40075_().isEmpty());
    }

    // ---- P008-J3: a trade counts a use and runs the faction functions ----

    @Test
    void takingTheResultCountsTheUseAndRunsTheFactionFunctionAsThePlayer() throws Exception {
        // Rejoining through host.server.join instead of host.join leaves Alice not signed in,
        // which the faction function's give must still get past.
        host.run("leave Alice");
        alice = host.server.join("Alice"); // back, not signed in: the login guard refuses her own commands
        Cow cow = cow("trader", "scav");
        setOffers(cow, "{Recipes:[" + offer("emerald", 2, "air", 0, "diamond", 1, 0, 3) + "]}");
        MireLixMenu menu = open(cow);
        // Four emeralds against a price of two, so one trade leaves two in the payment slot.
        pay(menu, alice, 0, new ItemStack(Items.f_42127_, 4));
        assertTrue(menu.m_38853_(2).m_7993_().m_150930_(Items.f_42415_));

        menu.m_150399_(2, 0, ClickType.PICKUP, alice);
        assertTrue(menu.m_142621_().m_150930_(Items.f_42415_));
        assertEquals(2, menu.m_38853_(0).m_7993_().m_41613_());
        assertEquals(1, storedOffer(cow, 0).m_128451_("uses"));

        assertEquals(1, count(Items.f_42417_), "the function's give ran as the player, at level 2, past the login guard");
    }

    @Test
    void usesPersistUntilTheOfferIsOutOfStock() throws Exception {
        Cow cow = cow("trader");
        setOffers(cow, "{Recipes:[" + offer("emerald", 1, "air", 0, "diamond", 1, 0, 2) + "]}");
        MireLixMenu menu = open(cow);
        pay(menu, alice, 0, new ItemStack(Items.f_42127_, 5));
        // Each pass takes the result, moves the carried diamond into the inventory and empties the
        // carried stack, so the next click can pick up a new result.
        for (int i = 0; i < 2; i++) {
            menu.m_150399_(2, 0, ClickType.PICKUP, alice);
            alice.m_150109_().m_36054_(menu.m_142621_());
            menu.m_142503_(ItemStack.f_41583_);
        }
        // After two trades uses equals maxUses of 2, so the result slot stays empty although 5 − 2
        // = 3 emeralds remain.
        assertEquals(2, storedOffer(cow, 0).m_128451_("uses"));
        assertTrue(menu.m_38853_(2).m_7993_().m_41619_());
        assertEquals(3, menu.m_38853_(0).m_7993_().m_41613_());
        assertEquals(2, count(Items.f_42415_));
    }

    @Test
    void onlyListedFactionTagsRunFunctionsAndAMissingFunctionDoesNotStopTheTrade() throws Exception {
        // Three tags besides "trader": the asserts expect one item of one kind from a faction
        // function and none of another, while the trade itself still happens.
        Cow cow = cow("trader", "imax", "luna", "merchant_guild");
        setOffers(cow, "{Recipes:[" + offer("emerald", 1, "air", 0, "diamond", 1, 0, 10) + "]}");
        MireLixMenu menu = open(cow);
        pay(menu, alice, 0, new ItemStack(Items.f_42127_, 1));
        menu.m_150399_(2, 0, ClickType.PICKUP, alice);

        assertTrue(menu.m_142621_().m_150930_(Items.f_42415_));
        assertEquals(1, storedOffer(cow, 0).m_128451_("uses"));
        assertEquals(1, count(Items.f_42416_));
        assertEquals(0, count(Items.f_42413_));
    }

    // ---- P008-J4: shift-click trades in bulk ----

    @Test
    void shiftClickingTheResultMakesAsManyTradesAsTheRemainingUsesAllow() throws Exception {
        Cow cow = cow("trader", "scav");
        // Uses start at 2 of 7, leaving five trades; at three emeralds each they need 15 of the 30
        // on hand (20 in the inventory, 10 in the slot).
        setOffers(cow, "{Recipes:[" + offer("emerald", 3, "air", 0, "diamond", 1, 2, 7) + "]}");
        MireLixMenu menu = open(cow);
        alice.m_150109_().m_36054_(new ItemStack(Items.f_42127_, 20));
        pay(menu, alice, 0, new ItemStack(Items.f_42127_, 10));

        menu.m_150399_(2, 0, ClickType.QUICK_MOVE, alice);

        assertEquals(5, count(Items.f_42415_));
        // The slot's 10 emeralds go first and five more come from the inventory, leaving 15 in the
        // inventory and none in the slot.
        assertEquals(15, count(Items.f_42127_) + menu.m_38853_(0).m_7993_().m_41613_());
        assertEquals(0, menu.m_38853_(0).m_7993_().m_41613_());
        assertEquals(7, storedOffer(cow, 0).m_128451_("uses"));
        assertEquals(5, count(Items.f_42417_), "the faction function ran once a trade");
        assertTrue(menu.m_38853_(2).m_7993_().m_41619_());
    }

    @Test
    void bulkTradesStopAtTheScarcerPaymentAndAtTheInventorysRoom() throws Exception {
        Cow cow = cow("trader");
        // Twenty emeralds allow 20 / 2 = 10 trades, but ten gold allow only 10 / 3 = 3, so three
        // trades leave 14 emeralds and one gold.
        setOffers(cow, "{Recipes:[" + offer("emerald", 2, "gold_ingot", 3, "diamond", 1, 0, 100) + "]}");
        MireLixMenu menu = open(cow);
        pay(menu, alice, 0, new ItemStack(Items.f_42127_, 20));
        pay(menu, alice, 1, new ItemStack(Items.f_42417_, 10));

        menu.m_150399_(2, 0, ClickType.QUICK_MOVE, alice);

        assertEquals(3, count(Items.f_42415_));
        assertEquals(14, menu.m_38853_(0).m_7993_().m_41613_());
        assertEquals(1, menu.m_38853_(1).m_7993_().m_41613_());
        assertEquals(3, storedOffer(cow, 0).m_128451_("uses"));
        alice.m_6915_();

        // a full inventory with room for 2 more diamonds allows 2 trades
        Cow other = cow("trader");
        setOffers(other, "{Recipes:[" + offer("emerald", 1, "air", 0, "diamond", 1, 0, 100) + "]}");
        // Fills all 36 main slots with full stacks, then puts 62 diamonds in slot 0, so two
        // diamonds fit and two trades use 2 of the 10 emeralds.
        for (int i = 0; i < 36; i++) alice.m_150109_().f_35974_.set(i, new ItemStack(Items.f_41905_, 64));
        alice.m_150109_().f_35974_.set(0, new ItemStack(Items.f_42415_, 62));
        MireLixMenu full = open(other);
        pay(full, alice, 0, new ItemStack(Items.f_42127_, 10));

        full.m_150399_(2, 0, ClickType.QUICK_MOVE, alice);

        assertEquals(64, alice.m_150109_().f_35974_.get(0).m_41613_());
        assertEquals(8, full.m_38853_(0).m_7993_().m_41613_());
        assertEquals(2, storedOffer(other, 0).m_128451_("uses"));
    }

    // ---- P008-J6: the offer API over persistent NBT ----

    @Test
    void offersLiveInPersistentDataAndFollowItsEdits() throws Exception {
        Cow cow = cow("trader");
        IMireLix trader = cow.getCapability(TraderCapability.TRADER).resolve().orElseThrow();
        assertTrue(trader.getOffers().isEmpty());

        // Replaces the "MireLix" compound with one holding only a Title, to show that setting
        // offers keeps the other keys.
        cow.getPersistentData().m_128365_("MireLix", TagParser.m_129359_("{Title:\"Bazaar\"}"));
        MerchantOffers offers = new MerchantOffers(TagParser.m_129359_(HINT_OFFERS));
        trader.setOffers(offers);
        assertEquals("Bazaar", cow.getPersistentData().m_128469_("MireLix").m_128461_("Title"));
        assertEquals(9999999, storedOffer(cow, 0).m_128451_("maxUses"));
        // Until the stored data changes, the same offers object comes back.
        assertSame(offers, trader.getOffers());

        // an edit of the stored data (as /data modify does) is read on the next call
        setOffers(cow, "{Recipes:[" + offer("iron_ingot", 1, "air", 0, "diamond", 1, 0, 5) + ","
                + offer("gold_ingot", 1, "air", 0, "diamond", 1, 0, 5) + "]}");
        MerchantOffers edited = trader.getOffers();
        assertNotSame(offers, edited);
        assertEquals(2, edited.size());
        assertTrue(edited.get(1).m_45358_().m_150930_(Items.f_42417_));

        // malformed stored offers read as none and stay as they are until offers are set
        cow.getPersistentData().m_128469_("MireLix").m_128359_("Offers", "not a compound");
        trader.syncFromNBT();
        assertTrue(trader.getOffers().isEmpty());
        assertEquals("not a compound", cow.getPersistentData().m_128469_("MireLix").m_128461_("Offers"));
    }
}
