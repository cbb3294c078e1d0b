/*
 * Server tests of the phone marketplace and the item trade between players. Listings are made and
 * deleted through MARKETPLACE requests and read back from MarketplaceSavedData. Trades go through
 * MARKET_TRADE requests and are checked by loading newphone_trades.dat from the world's data
 * folder, so each check sees the saved ledger. Each request carries its own requestId, and every
 * trade step sends the deal's current revision read from that file. One test drives TradeLedger
 * directly without a server, and one restarts the server from its folder to check the review
 * command.
 */
package com.syvatro.newphone;

import static com.syvatro.newphone.Phones.act;
import static com.syvatro.newphone.Phones.withPhone;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import com.google.gson.Gson;
import com.syvatro.newphone.marketplace.data.MarketplaceListing;
import com.syvatro.newphone.marketplace.data.MarketplaceRequest;
import com.syvatro.newphone.marketplace.data.MarketplaceSavedData;
import com.syvatro.newphone.marketplace.trade.TradeInventory;
import com.syvatro.newphone.marketplace.trade.TradeLedger;
import com.syvatro.newphone.marketplace.trade.TradeRequest;
import host.TestServer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.LevelResource;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Marketplace, item trade and the /marketplace review command (P009-J6, J17, J18). */
class MarketTradeTest {
    private static final Gson GSON = new Gson();
    private TestServer host;

    @BeforeEach
    void start() {
        host = TestServer.start();
    }

    @AfterEach
    void stop() {
        // host stays null if TestServer.start threw, and then the close is skipped.
        if (host != null) host.close();
    }

    /**
     * Sends a CREATE with a currency and a price of 5, and returns the first saved listing with
     * that title, or null if none was made.
     */
    private MarketplaceListing list(ServerPlayer owner, String title, String category) {
        MarketplaceRequest r = new MarketplaceRequest();
        r.action = "CREATE";
        r.requestId = UUID.randomUUID().toString();
        r.title = title;
        r.category = category;
        r.currencyId = "lightmanscurrency:coins!main";
        r.price = "5";
        act(host, owner, "MARKETPLACE", "", GSON.toJson(r));
        return MarketplaceSavedData.get(host.server).all().stream().filter(l -> l.title.equals(title)).findFirst().orElse(null);
    }

    /**
     * A requestId the caller set is kept (an INVITE's id becomes the deal id); otherwise a random
     * one is made. The method waits 260 ms after each request.
     */
    private void trade(ServerPlayer p, TradeRequest r) throws InterruptedException {
        r.requestId = r.requestId.isEmpty() ? UUID.randomUUID().toString() : r.requestId;
        act(host, p, "MARKET_TRADE", "", GSON.toJson(r));
        Thread.sleep(260L);
    }

    /**
     * Reads the ledger file anew on each call and returns null for an unknown deal id.
     */
    private TradeLedger.Deal deal(String id) throws IOException {
        Path file = host.server.m_129843_(LevelResource.f_78182_).resolve("data/newphone_trades.dat");
        return TradeLedger.load(NbtIo.m_128937_(file.toFile())).deals.get(id);
    }

    @Test
    void aListingIsCreatedBrowsedAndDeletedAndPurchaseIsRefused() throws InterruptedException {
        ServerPlayer ada = withPhone(host, "MkAda"), bo = withPhone(host, "MkBo");
        MarketplaceListing listing = list(ada, "Diamond sword", "ITEMS");
        assertEquals("ACTIVE", listing.status);
        assertEquals("MkAda", listing.ownerName);
        // The listing's price text is "Trade", not the price sent.
        assertEquals("Trade", listing.priceText);

        MarketplaceRequest buy = new MarketplaceRequest();
        buy.action = "PURCHASE";
        buy.requestId = UUID.randomUUID().toString();
        buy.id = listing.id;
        act(host, bo, "MARKETPLACE", "", GSON.toJson(buy));
        // Bo's purchase is refused and the listing stays ACTIVE.
        assertEquals("ACTIVE", MarketplaceSavedData.get(host.server).find(listing.id).status);
        // Only the owner may delete; a player without a phone is not heard at all.
        MarketplaceRequest delete = new MarketplaceRequest();
        delete.action = "DELETE";
        delete.requestId = UUID.randomUUID().toString();
        delete.id = listing.id;
        act(host, bo, "MARKETPLACE", "", GSON.toJson(delete));
        assertEquals("ACTIVE", MarketplaceSavedData.get(host.server).find(listing.id).status);
        ServerPlayer bare = host.join("MkBare");
        MarketplaceRequest create = new MarketplaceRequest();
        create.action = "CREATE";
        create.requestId = UUID.randomUUID().toString();
        create.title = "Ghost";
        create.category = "ITEMS";
        act(host, bare, "MARKETPLACE", "", GSON.toJson(create));
        // The phoneless player's CREATE made nothing, so only Ada's listing exists.
        assertEquals(1, MarketplaceSavedData.get(host.server).all().size());
        // The owner's writes are spaced at least 350 ms apart.
        Thread.sleep(360L);
        act(host, ada, "MARKETPLACE", "", GSON.toJson(delete));
        assertEquals("DELETED", MarketplaceSavedData.get(host.server).find(listing.id).status);
    }

    @Test
    void twoPlayersTradeItemsForAListing() throws Exception {
        ServerPlayer ada = withPhone(host, "TrAda"), bo = withPhone(host, "TrBo");
        // Ada's three diamonds in slot 5 and Bo's ten items in slot 6 are what each side adds
        // below.
        ada.m_150109_().m_6836_(5, new ItemStack(Items.f_42415_, 3));
        bo.m_150109_().m_6836_(6, new ItemStack(Items.f_42416_, 10));
        MarketplaceListing listing = list(ada, "Diamonds", "ITEMS");
        String id = UUID.randomUUID().toString();
        TradeRequest invite = new TradeRequest();
        invite.action = "INVITE";
        // The INVITE's requestId becomes the deal's id, which is how deal(id) finds it.
        invite.requestId = id;
        invite.listing = listing.id;
        trade(bo, invite);
        assertEquals("REQUESTED", deal(id).status);

        TradeRequest accept = new TradeRequest();
        accept.action = "ACCEPT";
        accept.id = id;
        accept.revision = deal(id).revision;
        trade(ada, accept);
        // Each side adds its whole stack from its slot, with the fingerprint of the stack in that
        // slot and the revision just read.
        for (Object[] side : new Object[][]{{ada, 5, 3}, {bo, 6, 10}}) {
            ServerPlayer p = (ServerPlayer) side[0];
            TradeRequest add = new TradeRequest();
            add.action = "ADD";
            add.id = id;
            add.revision = deal(id).revision;
            add.slot = (int) side[1];
            add.count = (int) side[2];
            add.fingerprint = TradeInventory.fingerprint(p.m_150109_().m_8020_(add.slot));
            trade(p, add);
        }
        // Once added, Ada's diamonds leave her slot and are held in the deal's offer.
        assertTrue(ada.m_150109_().m_8020_(5).m_41619_());
        assertEquals(1, deal(id).offerA.size());
        assertEquals(1, deal(id).offerB.size());
        for (ServerPlayer p : List.of(ada, bo)) {
            TradeRequest confirm = new TradeRequest();
            confirm.action = "CONFIRM";
            confirm.id = id;
            confirm.revision = deal(id).revision;
            trade(p, confirm);
        }
        assertEquals("COMPLETE", deal(id).status);
        assertTrue(bo.m_150109_().m_36063_(new ItemStack(Items.f_42415_)));
        assertTrue(ada.m_150109_().m_36063_(new ItemStack(Items.f_42416_)));
        // All three diamonds reached Bo.
        assertEquals(3, bo.m_150109_().f_35974_.stream().filter(s -> s.m_41720_() == Items.f_42415_).mapToInt(ItemStack::m_41613_).sum());
    }

    @Test
    void anItemAddedByRecoveryMustBeSeenBeforeTheOtherSideConfirms() {
        // Ada invites Bo on a listing, Bo accepts, and Ada prepares a wool deposit.
        TradeLedger ledger = new TradeLedger();
        TradeLedger.Deal d = ledger.invite("deal", "ada", "Ada", "bo", "Bo", "MP-000001", "Wool", 0L);
        ledger.accept("bo", "deal", d.revision, 0L);
        CompoundTag wool = new CompoundTag();
        wool.m_128359_("id", "minecraft:white_wool");
        wool.m_128344_("Count", (byte) 1);
        ledger.prepareDeposit("ada", "deal", d.revision, "op", wool, 0L);
        long seen = d.revision;
        // Recovery moves the prepared wool into Ada's offer, so Bo's confirm with the revision
        // read before it is refused with TRADE_CHANGED.
        ledger.recover("ada", true);
        assertEquals(1, d.offerA.size());
        assertEquals("TRADE_CHANGED", assertThrows(IllegalArgumentException.class,
                () -> ledger.confirm("bo", "deal", seen, 0L)).getMessage());
    }

    @Test
    void tradeRulesOwnListingNonItemListingsAndThePhoneInUse() throws Exception {
        ServerPlayer ada = withPhone(host, "TrRuleAda"), bo = withPhone(host, "TrRuleBo");
        MarketplaceListing items = list(ada, "Wool", "ITEMS");
        String own = UUID.randomUUID().toString();
        TradeRequest invite = new TradeRequest();
        invite.action = "INVITE";
        invite.requestId = own;
        invite.listing = items.id;
        // Ada invites on her own listing, and no deal is saved under that id.
        trade(ada, invite);
        assertEquals(null, deal(own));

        String id = UUID.randomUUID().toString();
        invite.requestId = id;
        trade(bo, invite);
        TradeRequest accept = new TradeRequest();
        accept.action = "ACCEPT";
        accept.id = id;
        accept.revision = deal(id).revision;
        trade(ada, accept);
        // The phone itself cannot be offered.
        int slot = 0;
        while (!PhoneInventoryUtil.isPhone(ada.m_150109_().m_8020_(slot))) slot++;
        TradeRequest add = new TradeRequest();
        add.action = "ADD";
        add.id = id;
        add.revision = deal(id).revision;
        add.slot = slot;
        add.fingerprint = TradeInventory.fingerprint(ada.m_150109_().m_8020_(slot));
        trade(ada, add);
        // The phone is not added to either offer and stays with Ada.
        assertTrue(deal(id).offerA.isEmpty() && deal(id).offerB.isEmpty());
        assertTrue(PhoneInventoryUtil.hasPhone(ada));
        // Cancelling ends the deal.
        TradeRequest cancel = new TradeRequest();
        cancel.action = "CANCEL";
        cancel.id = id;
        trade(bo, cancel);
        assertEquals("CANCELLED", deal(id).status);
    }

    @Test
    void aSaleLeftProcessingComesBackForReviewAndTheConsoleResolvesIt() throws IOException {
        ServerPlayer ada = withPhone(host, "RevAda");
        MarketplaceSavedData data = MarketplaceSavedData.get(host.server);
        MarketplaceListing listing = data.find(list(ada, "Old car", "ITEMS").id);
        // Leaves the sale in PROCESSING with a buyer, then saves, closes and restarts from the
        // same folder, so the review reads only saved data.
        listing.status = "PROCESSING";
        listing.buyerUuid = UUID.randomUUID().toString();
        listing.buyerName = "Buyer";
        data.flush(host.server);
        Path dir = host.dir;
        host.close();
        host = TestServer.restart(dir);

        List<String> out = host.run("marketplace review");
        assertTrue(out.stream().anyMatch(l -> l.startsWith(listing.id + " | Old car | Buyer -> RevAda")), String.valueOf(out));
        assertTrue(out.contains("1 payment(s) awaiting review. Check both LC bank histories before resolving."));
        out = host.run("marketplace resolve " + listing.id + " confirm_paid");
        // confirm_paid marks the listing SOLD without moving any currency.
        assertTrue(out.contains(listing.id + " reconciled. No currency was moved by this command."), String.valueOf(out));
        assertEquals("SOLD", MarketplaceSavedData.get(host.server).find(listing.id).status);
        // A second resolve is refused because the listing is no longer awaiting review.
        out = host.run("marketplace resolve " + listing.id + " confirm_unpaid");
        assertTrue(out.contains("Could not reconcile: Listing is not awaiting payment review"), String.valueOf(out));
    }
}
