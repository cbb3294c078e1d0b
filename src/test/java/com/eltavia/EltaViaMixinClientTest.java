/*
 * Starts one game client for the whole class, with a coin configuration and a sink that collects
 * its output lines, and stops it after all tests, so every test shares that client, its server
 * player and its bank data. Where the outside mods' screens have no caller, the tests call the
 * APIs those screens call and check what the mixins change. until drives the client's tick loop
 * while waiting on data that arrives asynchronously.
 */
package com.eltavia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.eltavia.integration.mellaro.BridgeLedger;
import com.syvatro.newphone.NewPhone;
import com.syvatro.newphone.client.data.PhoneBankClientData;
import earth.terrarium.adastra.api.systems.PlanetData;
import earth.terrarium.adastra.client.utils.ClientData;
import io.github.lightman314.lightmanscurrency.api.money.bank.BankAPI;
import io.github.lightman314.lightmanscurrency.api.money.bank.reference.builtin.PlayerBankReference;
import io.github.lightman314.lightmanscurrency.api.money.coins.CoinAPI;
import io.github.lightman314.lightmanscurrency.api.money.input.builtin.CoinValueInput;
import io.github.lightman314.lightmanscurrency.api.money.value.builtin.CoinValue;
import mellaro.money.storage.MoneyWSD;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * EltaVia's mixins on the game client. Ad Astra's HUD and Lightman's coin screens have no stand-in callers, so the
 * test makes their calls.
 */
class EltaViaMixinClientTest {
    /**
     * Collects every output line the client reports through the sink given at start; it is static
     * because the client lives for the whole class.
     */
    private static final List<String> lines = new ArrayList<>();
    private static Minecraft mc;

    @BeforeAll
    static void start() throws Exception {
        // The coin JSON names the ancient gold coin with the doge coin as its base;
        // aCoinInputListsTheSideChainCoinsToo later expects that coin in the main chain's input.
        mc = Main.start(ShipKit.coins("[{\"coin\":\"gtmutils:ancient_gold_coin\",\"baseCoin\":\"gtmutils:doge_coin\"}]"), lines::add);
    }

    @AfterAll
    static void stop() {
        mc.stop();
    }

    private static void until(BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds of one client tick and a 20 ms sleep, about 2 s; it stops early once
        // done is true and ticks nothing if done already holds.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            mc.tick();
            Thread.sleep(20L);
        }
        // Checked once more after the loop, so a wait that ran out of rounds fails the test here.
        assertTrue(done.getAsBoolean());
    }

    @Test
    void thePhonesBankAppShowsTheCombinedBalance() throws InterruptedException {
        ServerPlayer me = mc.serverPlayer();
        me.m_150109_().m_6836_(9, new ItemStack(NewPhone.Z_PHONE.get()));
        // 8 core units in the bank are 2 credits; with the 0.5 credits set next the combined
        // balance is 2.50, the figure expected below.
        BankAPI.getApi().BankDepositFromServer(PlayerBankReference.of(me).get(), CoinValue.fromNumber("main", 8), false);
        BridgeLedger.rawSetDiceBalance(MoneyWSD.get(me.f_8924_.m_129783_()), BridgeLedger.playerAccountType(), me.m_20148_(), 0.5);

        // Clearing first means available only turns true on data from the sync requested next, not
        // on something left over from before.
        PhoneBankClientData.clear();
        PhoneBankClientData.requestSync();
        until(PhoneBankClientData::available);

        assertTrue(PhoneBankClientData.balances().stream()
                .anyMatch(b -> b.id.equals("lightmanscurrency:coins!main") && b.formatted.equals("$2.50")));
    }

    @Test
    void withoutALocalPlayerThePlanetIsEarthLike() {
        LocalPlayer player = mc.f_91074_;
        // The client's local player field is set to null for the check and put back in finally,
        // because the client and its player are shared by later tests.
        mc.f_91074_ = null;
        try {
            assertEquals(new PlanetData(true, (short) 15, 1.0f), ClientData.getLocalData());
        } finally {
            mc.f_91074_ = player;
        }
    }

    @Test
    void aCoinInputListsTheSideChainCoinsToo() {
        Item side = ShipKit.item("gtmutils", "ancient_gold_coin");

        // Builds a coin input for the main chain; the check below passes only if its coin list
        // includes the ancient gold coin configured at start.
        CoinValueInput input = new CoinValueInput(CoinAPI.getApi().ChainData("main"));

        assertTrue(input.getCoins().stream().anyMatch(c -> c.getCoin() == side));
    }
}
