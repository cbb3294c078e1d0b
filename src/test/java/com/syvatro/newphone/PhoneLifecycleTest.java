/*
 * Tests what the phone's server side does when a player logs out, dies or respawns, when the
 * server ticks, and when it stops and starts again. Trades are driven through MARKET_TRADE
 * actions, with each revision read back from the saved trade ledger. Stop-and-restart tests close
 * the host, check or damage files in the world's data folder, and reopen the same directory with
 * TestServer.restart. The last test puts an orphan photo in storage and ticks up to the next
 * 1200-tick mark.
 */
package com.syvatro.newphone;

import static com.syvatro.newphone.Phones.act;
import static com.syvatro.newphone.Phones.withPhone;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import com.google.gson.Gson;
import com.syvatro.newphone.emergency.EmergencyService;
import com.syvatro.newphone.marketplace.data.MarketplaceRequest;
import com.syvatro.newphone.marketplace.data.MarketplaceSavedData;
import com.syvatro.newphone.marketplace.trade.TradeInventory;
import com.syvatro.newphone.marketplace.trade.TradeLedger;
import com.syvatro.newphone.marketplace.trade.TradeRequest;
import com.syvatro.newphone.server.data.EmergencyRoleSavedData;
import com.syvatro.newphone.server.data.PhoneCommunicationSavedData;
import com.syvatro.newphone.server.data.PhoneNumberSavedData;
import com.syvatro.newphone.server.data.PhonePhotoSavedData;
import host.TestServer;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.LevelResource;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Logout, death, ticks and restarts of the phone's server side, and its saved data (P009-J30, J31). */
class PhoneLifecycleTest {
    private static final Gson GSON = new Gson();
    /**
     * Replaced by restart in some tests, so stop closes whichever server is current.
     */
    private TestServer host;

    @BeforeEach
    void start() {
        host = TestServer.start();
    }

    @AfterEach
    void stop() {
        if (host != null) host.close();
    }

    private Path data(String name) {
        return host.server.m_129843_(LevelResource.f_78182_).resolve("data").resolve(name);
    }

    /**
     * Loads the saved trade ledger from disk and returns that deal's current revision. ACCEPT and
     * ADD are each sent with the value read just before them.
     */
    private long revision(String deal) throws IOException {
        Path file = data("newphone_trades.dat");
        return TradeLedger.load(NbtIo.m_128937_(file.toFile())).deals.get(deal).revision;
    }

    private void trade(ServerPlayer p, TradeRequest r) throws InterruptedException {
        // requestId must not be null. An empty one is replaced with a new random UUID, so each
        // action gets its own id.
        r.requestId = r.requestId.isEmpty() ? UUID.randomUUID().toString() : r.requestId;
        act(host, p, "MARKET_TRADE", "", GSON.toJson(r));
        Thread.sleep(260L);
    }

    @Test
    void aPartnerLoggingOutCancelsTheTradeAndReturnsTheOfferedItems() throws Exception {
        ServerPlayer ada = withPhone(host, "LifeAda"), bo = withPhone(host, "LifeBo");
        // Puts a stack of four f_42417_ in slot 7 of the container from m_150109_, ready to offer
        // in the trade.
        ada.m_150109_().m_6836_(7, new ItemStack(Items.f_42417_, 4));
        MarketplaceRequest listing = new MarketplaceRequest();
        listing.action = "CREATE";
        listing.requestId = UUID.randomUUID().toString();
        listing.title = "Gold";
        listing.category = "ITEMS";
        act(host, ada, "MARKETPLACE", "", GSON.toJson(listing));
        String id = UUID.randomUUID().toString();
        TradeRequest r = new TradeRequest();
        r.action = "INVITE";
        r.requestId = id;
        // The listing Ada just created is the only one on this fresh server.
        r.listing = MarketplaceSavedData.get(host.server).all().iterator().next().id;
        trade(bo, r);
        r = new TradeRequest();
        r.action = "ACCEPT";
        r.id = id;
        r.revision = revision(id);
        trade(ada, r);
        r = new TradeRequest();
        r.action = "ADD";
        r.id = id;
        r.revision = revision(id);
        r.slot = 7;
        r.count = 4;
        // The offer names slot 7, four items and the stack's fingerprint.
        r.fingerprint = TradeInventory.fingerprint(ada.m_150109_().m_8020_(7));
        trade(ada, r);
        // The offered stack has left slot 7 while the trade is open.
        assertTrue(ada.m_150109_().m_8020_(7).m_41619_());

        host.run("leave LifeBo");
        // Sums that item over the whole inventory: four means everything came back, even if not to
        // slot 7.
        assertEquals(4, ada.m_150109_().f_35974_.stream().filter(s -> s.m_41720_() == Items.f_42417_).mapToInt(ItemStack::m_41613_).sum());
    }

    @Test
    void pendingOperationMarkersSurviveTheRespawnCopyOfThePlayer() {
        ServerPlayer ada = host.join("CloneAda");
        // Two marker strings stored before the kill must still be on the new player object after
        // the respawn.
        ada.getPersistentData().m_128359_("newphone_trade_operation", "op-1");
        ada.getPersistentData().m_128359_("newphone_bank_operation", "op-2");
        host.run("kill CloneAda");
        host.run("respawn CloneAda");
        ServerPlayer copy = host.server.m_6846_().m_11255_("CloneAda");
        // The respawned player is a different object, so the markers had to be copied across.
        assertNotSame(ada, copy);
        assertEquals("op-1", copy.getPersistentData().m_128461_("newphone_trade_operation"));
        assertEquals("op-2", copy.getPersistentData().m_128461_("newphone_bank_operation"));
    }

    @Test
    void phoneDataIsSavedOnStopAndReadBackOnStart() throws Exception {
        ServerPlayer ada = withPhone(host, "SaveAda"), bo = withPhone(host, "SaveBo");
        String number = PhoneNumberSavedData.get(host.server).getOrAssign(bo.m_20148_());
        act(host, ada, "FRIEND_REQUEST", "", number);
        act(host, bo, "ACCEPT_FRIEND_REQUEST", ada.m_20148_().toString(), "");
        host.run("mphone role set SaveBo ems");
        // Kept before closing, so restart reopens the same world folder.
        Path dir = host.dir;
        host.close();
        // Closing the host writes all three data files.
        for (String name : List.of("newphone_communication_data", "newphone_phone_numbers", "newphone_emergency_roles"))
            assertTrue(Files.isRegularFile(data(name + ".dat")), name);

        host = TestServer.restart(dir);
        assertEquals(List.of(bo.m_20148_().toString()),
                PhoneCommunicationSavedData.get(host.server).copySnapshot().contacts.get(ada.m_20148_().toString()));
        assertEquals(bo.m_20148_(), PhoneNumberSavedData.get(host.server).findOwner(number));
        // The role set by command is read back as EMS after the restart.
        assertEquals(EnumSet.of(EmergencyService.EMS), EmergencyRoleSavedData.get(host.server).services(bo.m_20148_()));
    }

    @Test
    void aDamagedDataFileIsKeptAsABackupAndTheRestLoads() throws IOException {
        Path dir = host.dir;
        // Assigns one number so the other data has content while the marketplace file is damaged.
        PhoneNumberSavedData.get(host.server).getOrAssign(UUID.randomUUID());
        host.close();
        // Overwrites the marketplace file with four bytes that are not valid saved data.
        Files.write(data("newphone_marketplace.dat"), new byte[]{1, 2, 3, 4});

        host = TestServer.restart(dir);
        // The marketplace starts empty instead of stopping the load.
        assertTrue(MarketplaceSavedData.get(host.server).all().isEmpty());
        try (Stream<Path> files = Files.list(data(""))) {
            // The damaged file is kept under a name starting with
            // newphone_marketplace.dat.recovery-.
            assertTrue(files.anyMatch(f -> f.getFileName().toString().startsWith("newphone_marketplace.dat.recovery-")));
        }
    }

    @Test
    void photosNoMessageRefersToArePrunedEvery1200Ticks() {
        ServerPlayer ada = withPhone(host, "PruneAda");
        PhonePhotoSavedData photos = PhonePhotoSavedData.get(host.server);
        photos.put("orphan", new byte[]{9});
        // Ticks up to the next multiple of 1200 of the value from m_129921_. At 1530, 1530 % 1200
        // = 330, so 870 ticks reach 2400; at an exact multiple it ticks a full 1200.
        host.tick(1200 - (int) (host.server.m_129921_() % 1200));
        assertNull(PhonePhotoSavedData.get(host.server).getPhoto("orphan"));
    }
}
