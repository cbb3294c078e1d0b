package com.mirelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import com.mirelix.merchant.MireLixMenu;
import host.ClientInput;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.client.main.Main;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The trader through the client start. */
class MireLixClientTest {
    private static final List<String> lines = new ArrayList<>();
    private static Minecraft mc;

    @BeforeAll
    static void start() throws Exception {
        mc = Main.start(Files.createTempDirectory("client"), lines::add);
    }

    @AfterAll
    static void stop() {
        mc.stop();
    }

    /** A cow tagged as a trader two blocks from the player, selling a diamond for two emeralds at most maxUses times,
     * opened with the use key as the player looks at it. */
    private static Cow openTrader(int maxUses) throws Exception {
        ServerPlayer me = mc.serverPlayer();
        ServerLevel level = me.m_284548_();
        Cow cow = new Cow(EntityType.f_20557_, level);
        cow.m_7678_(me.m_20185_(), me.m_20186_(), me.m_20189_() + 2, 0, 0);
        cow.m_20049_("trader");
        CompoundTag root = new CompoundTag();
        root.m_128365_("Offers", TagParser.m_129359_("{Recipes:[{buy:{id:\"minecraft:emerald\",Count:2b},buyB:{id:\"minecraft:air\","
                + "Count:0b},sell:{id:\"minecraft:diamond\",Count:1b},uses:0,maxUses:" + maxUses + ",rewardExp:0b,xp:0}]}"));
        cow.getPersistentData().m_128365_("MireLix", root);
        level.m_7967_(cow);
        mc.tick();
        ClientInput.lookAt(mc, cow.m_20191_().m_82399_());
        ClientInput.input(mc, "key key.mouse.right");
        return cow;
    }

    /** Ten emeralds in the cleared inventory, then the trader's screen, where the offer's button is pressed (which fills
     * the payment slot from the inventory). */
    private static Cow tradeWithEmeralds(int maxUses) throws Exception {
        mc.serverPlayer().m_150109_().m_6211_();
        mc.serverPlayer().m_150109_().m_36054_(new ItemStack(Items.f_42127_, 10));
        Cow cow = openTrader(maxUses);
        MerchantScreen screen = assertInstanceOf(MerchantScreen.class, mc.f_91080_);
        ClientInput.input(mc, "click " + (screen.getGuiLeft() + 49) + " " + (screen.getGuiTop() + 28));
        return cow;
    }

    private static int usesKept(Cow cow) {
        return cow.getPersistentData().m_128469_("MireLix").m_128469_("Offers").m_128437_("Recipes", 10).m_128728_(0).m_128451_("uses");
    }

    private static int count(Item item) {
        int n = 0;
        for (ItemStack s : mc.serverPlayer().m_150109_().f_35974_) if (s.m_150930_(item)) n += s.m_41613_();
        return n;
    }

    /** P008-J2: the use key on a tagged trader the player looks at opens its merchant menu with the offers kept in the
     * entity's data. */
    @Test
    void theUseKeyOnATraderOpensItsOffers() throws Exception {
        ServerPlayer me = mc.serverPlayer();
        Cow cow = openTrader(9);

        MireLixMenu menu = assertInstanceOf(MireLixMenu.class, me.f_36096_);
        assertEquals(1, menu.m_40075_().size());
        assertEquals(Items.f_42415_, menu.m_40075_().get(0).m_45370_().m_41720_());
        ClientInput.input(mc, "key key.keyboard.escape");
        cow.m_146870_();
    }

    /** P008-J3: on the trader's screen, choosing the offer fills the payment slot from the inventory, and a click on
     * the result slot takes one trade, whose use the trader keeps in its data. */
    @Test
    void aClickOnTheResultTakesOneTradeAndTheTraderCountsIt() throws Exception {
        Cow cow = tradeWithEmeralds(5);
        assertEquals(10, mc.f_91074_.f_36096_.m_38853_(0).m_7993_().m_41613_());
        ClientInput.input(mc, ClientInput.clickSlot(mc, 2, 0));

        assertEquals(Items.f_42415_, mc.serverPlayer().f_36096_.m_142621_().m_41720_());
        assertEquals(1, usesKept(cow));
        ClientInput.input(mc, "key key.keyboard.escape");
        assertEquals(8, count(Items.f_42127_));
        cow.m_146870_();
    }

    /** P008-J4: a shift-click on the result slot makes as many trades at once as the emeralds and the offer's uses
     * allow. */
    @Test
    void aShiftClickOnTheResultMakesEveryTradeTheOfferAllows() throws Exception {
        Cow cow = tradeWithEmeralds(3);
        ClientInput.input(mc, "key key.keyboard.left.shift down", ClientInput.clickSlot(mc, 2, 0), "key key.keyboard.left.shift up",
                "key key.keyboard.escape");

        assertEquals(3, count(Items.f_42415_));
        assertEquals(4, count(Items.f_42127_));
        assertEquals(3, usesKept(cow));
        cow.m_146870_();
    }
}
