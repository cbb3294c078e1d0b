/*
 * Checks the phone and case items on one shared test server. Each test joins a player, gives the
 * player stacks for both hands and drives the item logic through a use call. Results are read back
 * from the phone's tag, the hand counts and the text lines the host has collected. Cases fit the
 * z_phone but not the Duo, and a second case replaces the first. The creative tab order, the stack
 * sizes and the model saved for a player are checked through the registries and the saved data.
 */
package com.syvatro.newphone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.syvatro.newphone.phone.model.PhoneModelRegistry;
import com.syvatro.newphone.server.data.PhoneNumberSavedData;
import host.TestServer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Items, cases and the creative tab (P009-J1, J2, J3, J4, J5). */
class NewPhoneItemsTest {
    /**
     * Static and started once for the whole class, so each test joins a player under its own name.
     * The lines read through host.lines() build up across tests, and each check includes the
     * player's name.
     */
    private static TestServer host;

    @BeforeAll
    static void start() {
        host = TestServer.start();
    }

    @AfterAll
    static void stop() {
        host.close();
    }

    /**
     * Finds an item in this mod's namespace by its path in the Forge item registry.
     */
    private static Item item(String id) {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation("newphone", id));
    }

    /**
     * Joins a new player and passes each stack to m_21008_ with its hand; the tests read the hands
     * back through m_21120_.
     */
    private static ServerPlayer holding(String name, ItemStack main, ItemStack off) {
        ServerPlayer p = host.join(name);
        p.m_21008_(InteractionHand.MAIN_HAND, main);
        p.m_21008_(InteractionHand.OFF_HAND, off);
        return p;
    }

    /**
     * Sends a use of the stack now in the given hand through the player's f_8941_ object, passing
     * the player, m_284548_, that stack and the hand.
     */
    private static void use(ServerPlayer p, InteractionHand hand) {
        p.f_8941_.m_6261_(p, p.m_284548_(), p.m_21120_(hand), hand);
    }

    @Test
    void usingThePhoneWithACaseInTheOtherHandFitsTheCase() {
        // The off hand holds two cases, so fitting one shows as the count falling from 2 to 1.
        ServerPlayer p = holding("Ada", new ItemStack(item("z_phone")), new ItemStack(item("carbon_guard_phone_case"), 2));
        use(p, InteractionHand.MAIN_HAND);
        ItemStack phone = p.m_21120_(InteractionHand.MAIN_HAND);
        assertEquals("carbon_guard", phone.m_41783_().m_128461_(PhoneCaseStyle.TAG_KEY));
        assertEquals(1, p.m_21120_(InteractionHand.OFF_HAND).m_41613_());
        assertTrue(host.lines().contains("[to Ada] Fitted the Carbon Guard case."));
    }

    @Test
    void usingACaseSwapsTheFittedOneAndSneakUseTakesItOff() {
        ServerPlayer p = holding("Bo", new ItemStack(item("bunny_blush_phone_case")), new ItemStack(item("z_phone")));
        use(p, InteractionHand.MAIN_HAND);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item("forest_leather_phone_case")));
        use(p, InteractionHand.MAIN_HAND);
        ItemStack phone = p.m_21120_(InteractionHand.OFF_HAND);
        // The phone is in the off hand here, so using the main-hand case fitted Forest Leather
        // over the Bunny Blush case fitted just before.
        assertEquals(PhoneCaseStyle.FOREST_LEATHER, PhoneCaseStyle.fromStack(phone));
        // The displaced case came back to the inventory.
        assertTrue(p.m_150109_().m_36063_(new ItemStack(item("bunny_blush_phone_case"))));

        // The returned case landed in the empty main hand; with it there, using the phone would fit it again.
        p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        p.m_20260_(true);
        // The main hand is empty and the flag from m_20260_ is set, so using the phone in the off
        // hand removes the case instead of fitting one.
        use(p, InteractionHand.OFF_HAND);
        assertEquals(PhoneCaseStyle.NONE, PhoneCaseStyle.fromStack(phone));
        // Passes when the stack has no tag at all and also when the tag has no case key.
        assertFalse(phone.m_41782_() && phone.m_41783_().m_128441_(PhoneCaseStyle.TAG_KEY));
        assertTrue(p.m_150109_().m_36063_(new ItemStack(item("forest_leather_phone_case"))));
        assertTrue(host.lines().contains("[to Bo] Took off the Forest Leather case."));
    }

    @Test
    void caseRulesAlreadyFittedNoPhoneAndDuoWithoutCases() {
        ServerPlayer p = holding("Cy", new ItemStack(item("midnight_cyber_phone_case"), 3), new ItemStack(item("z_phone")));
        use(p, InteractionHand.MAIN_HAND);
        // A second use with the same style changes the count from 3 to 2, so only the first use
        // spent a case.
        use(p, InteractionHand.MAIN_HAND);
        assertEquals(2, p.m_21120_(InteractionHand.MAIN_HAND).m_41613_());
        assertTrue(host.lines().contains("[to Cy] This case is already fitted."));

        // A case held against the Duo (or nothing) is refused: only the z_phone takes cases.
        p.m_21008_(InteractionHand.OFF_HAND, new ItemStack(item("iphone_duo")));
        use(p, InteractionHand.MAIN_HAND);
        // The count stays at 2, so the Duo took no case.
        assertEquals(2, p.m_21120_(InteractionHand.MAIN_HAND).m_41613_());
        assertTrue(host.lines().contains("[to Cy] Hold an MPhone in your other hand."));
        // NONE has no case item, so asking for its stack throws.
        assertThrows(IllegalArgumentException.class, () -> NewPhone.phoneCaseStack(PhoneCaseStyle.NONE));
        assertEquals(item("bunny_block_phone_case"), NewPhone.phoneCaseStack(PhoneCaseStyle.BUNNY_BLOCK).m_41720_());
    }

    @Test
    void theTabListsPhonesTabletsAndCasesButNotTheDuo() {
        CreativeModeTab tab = BuiltInRegistries.f_279662_.m_7745_(new ResourceLocation("newphone", "main"));
        // The tab's contents are built with these display parameters before the list is read.
        tab.m_269498_(new CreativeModeTab.ItemDisplayParameters(false));
        List<Item> shown = tab.m_261235_().stream().map(ItemStack::m_41720_).toList();
        // The exact order is checked: the phone, both tablets and then the five cases, with
        // iphone_duo left out even though it is registered.
        assertEquals(List.of(item("z_phone"), item("police_tablet"), item("ems_tablet"), item("bunny_blush_phone_case"),
                item("carbon_guard_phone_case"), item("forest_leather_phone_case"), item("midnight_cyber_phone_case"),
                item("bunny_block_phone_case")), shown);
        assertEquals(item("z_phone"), tab.m_40787_().m_41720_());
        assertEquals("MPhone", tab.m_40786_().getString());
        // The Duo's m_41459_ value is 1 and a case's is 16.
        assertEquals(1, item("iphone_duo").m_41459_());
        assertEquals(16, item("carbon_guard_phone_case").m_41459_());
        assertTrue(item("iphone_duo") instanceof IPhoneDuoItem);
    }

    @Test
    void aCarriedPhoneTakesThePlayersSavedModel() {
        ServerPlayer p = holding("Dee", new ItemStack(item("z_phone")), ItemStack.f_41583_);
        PhoneNumberSavedData.get(host.server).setPhoneModel(p.m_20148_(), "model_03");
        // The model is written straight into the saved data, and the stack is checked only after
        // two server ticks.
        host.tick(2);
        assertEquals("model_03", PhoneModelRegistry.fromStack(p.m_21120_(InteractionHand.MAIN_HAND)).id());
    }
}
