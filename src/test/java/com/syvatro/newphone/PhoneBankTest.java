/*
 * Tests phone bank transfers over Lightman's Currency, with a fresh server for each test. Players
 * get funded bank accounts and become contacts through the phone's friend actions. They then send
 * BANK_TRANSFER actions that carry an encoded request id, currency id and amount. Balances are
 * read back from the bank, and the operation journal and the bank data file are inspected. A
 * repeated request id, and requests that break the rules, must leave the balances unchanged. The
 * public currency API is checked for its account snapshot and for refusing a negative amount.
 */
package com.syvatro.newphone;

import static com.syvatro.newphone.Phones.act;
import static com.syvatro.newphone.Phones.withPhone;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import com.syvatro.newphone.integration.currency.PhoneCurrencyIntegration;
import com.syvatro.newphone.integration.currency.PhoneCurrencyManager;
import com.syvatro.newphone.network.PhoneBankTransferRequest;
import com.syvatro.newphone.server.data.PhoneNumberSavedData;
import host.TestServer;
import io.github.lightman314.lightmanscurrency.api.money.bank.BankAPI;
import io.github.lightman314.lightmanscurrency.api.money.bank.reference.builtin.PlayerBankReference;
import io.github.lightman314.lightmanscurrency.api.money.value.builtin.CoinValue;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The bank app over Lightman's Currency and the public currency API (P009-J16, J32). */
class PhoneBankTest {
    /**
     * Currency id that is read through valueOf and sent as the transfer's currency.
     */
    private static final String COINS = "lightmanscurrency:coins!main";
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
     * Core value the player's bank account holds in COINS.
     */
    private static long coins(ServerPlayer p) {
        return PlayerBankReference.of(p).get().getMoneyStorage().valueOf(COINS).getCoreValue();
    }

    /**
     * Deposits only for a positive amount; zero leaves the new account empty.
     */
    private ServerPlayer rich(String name, long coins) {
        ServerPlayer p = withPhone(host, name);
        if (coins > 0) BankAPI.getApi().BankDepositFromServer(PlayerBankReference.of(p).get(), CoinValue.fromNumber("main", coins), false);
        return p;
    }

    /**
     * a asks using the number assigned to b, and b accepts by a's UUID, so the two become
     * contacts.
     */
    private void befriend(ServerPlayer a, ServerPlayer b) {
        act(host, a, "FRIEND_REQUEST", "", PhoneNumberSavedData.get(host.server).getOrAssign(b.m_20148_()));
        act(host, b, "ACCEPT_FRIEND_REQUEST", a.m_20148_().toString(), "");
    }

    /**
     * Each transfer sleeps 760 ms afterwards, 10 ms over the spacing, so one sender's next
     * transfer is not refused for coming too soon.
     */
    private void transfer(ServerPlayer from, ServerPlayer to, String requestId, long amount) throws InterruptedException {
        act(host, from, "BANK_TRANSFER", to.m_20148_().toString(), new PhoneBankTransferRequest(requestId, COINS, amount).encode());
        // Transfers of one player are spaced at least 750 ms apart.
        Thread.sleep(760L);
    }

    @Test
    void aTransferToAContactMovesBankMoneyOnceAndIsJournaled() throws Exception {
        ServerPlayer ada = rich("BankAda", 500), bo = rich("BankBo", 0);
        befriend(ada, bo);
        String request = UUID.randomUUID().toString();
        transfer(ada, bo, request, 120);
        // 500 - 120 = 380 stays with Ada, and Bo receives 120.
        assertEquals(380, coins(ada));
        assertEquals(120, coins(bo));
        Path journal = host.server.m_129843_(LevelResource.f_78182_).resolve("data/newphone_bank_operations");
        try (var files = Files.list(journal)) {
            // One transfer leaves exactly one file in the operations journal.
            assertEquals(1, files.count());
        }
        Path bank = host.server.m_129843_(LevelResource.f_78182_).resolve("data/lightmanscurrency_bank_data.dat");
        // The saved bank data records the last transfer under MPhoneLastTransfer, and the value
        // ends with the request id.
        assertTrue(NbtIo.m_128937_(bank.toFile()).m_128461_("MPhoneLastTransfer").endsWith(request));

        // The same request again is answered from the receipt, not paid twice.
        transfer(ada, bo, request, 120);
        // The balances are still 380 and 120, so the repeat moved nothing.
        assertEquals(380, coins(ada));
        assertEquals(120, coins(bo));
    }

    @Test
    void transfersNeedAContactEnoughMoneyAndAValidRequest() throws Exception {
        ServerPlayer ada = rich("BankRuleAda", 50), bo = rich("BankRuleBo", 0), cy = rich("BankRuleCy", 0);
        befriend(ada, bo);
        // Each of the five transfers below is refused: Cy is no contact, 60 is more than Ada's 50,
        // Ada pays herself, the id is no UUID, and the amount is zero.
        transfer(ada, cy, UUID.randomUUID().toString(), 10);
        transfer(ada, bo, UUID.randomUUID().toString(), 60);
        transfer(ada, ada, UUID.randomUUID().toString(), 10);
        transfer(ada, bo, "not-a-uuid", 10);
        transfer(ada, bo, UUID.randomUUID().toString(), 0);
        assertEquals(50, coins(ada));
        // Summed, since neither receiver may get anything.
        assertEquals(0, coins(bo) + coins(cy));
    }

    @Test
    void theCurrencyApiSnapshotsAndQuotesLightmansAccounts() {
        ServerPlayer ada = rich("ApiAda", 75);
        // The snapshot reports the provider, the account name and one entry per balance, with
        // COINS first.
        PhoneCurrencyIntegration.Snapshot snapshot = PhoneCurrencyManager.snapshot(ada);
        assertTrue(snapshot.available());
        assertEquals("READY", snapshot.status());
        assertEquals("Lightman's Currency", snapshot.provider());
        assertEquals("ApiAda", snapshot.accountName());
        PhoneCurrencyIntegration.Balance main = snapshot.balances().get(0);
        assertEquals(COINS, main.id());
        assertEquals(75, main.coreValue());
        // A negative amount comes back with the status INVALID_AMOUNT.
        assertEquals("INVALID_AMOUNT", PhoneCurrencyManager.transfer(ada, UUID.randomUUID(), COINS, -1).status().name());
    }
}
