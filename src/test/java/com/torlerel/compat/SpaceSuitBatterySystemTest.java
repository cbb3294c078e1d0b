package com.torlerel.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import earth.terrarium.adastra.common.tags.ModItemTags;
import host.TestServer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.Test;

/** P017-J1: a full suit in vacuum runs off a GT battery in the inventory, 16 EU a tick, 128 in a jet suit. */
class SpaceSuitBatterySystemTest {

    private static void wear(ServerPlayer player, Item piece) {
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET})
            player.m_8061_(slot, new ItemStack(piece));
    }

    @Test
    void aSuitDrawsFromTheBatteryAndAJetSuitDrawsMore() {
        try (TestServer host = TestServer.start()) {
            // a first join: the starter kit dresses Alice in the space suit and gives her a charged HV battery
            ServerPlayer alice = host.join("Alice");
            host.run("execute in deepspace:deep_space run tp Alice 0 100 0");
            host.tick(1);
            alice.f_8941_.m_143473_(GameType.SURVIVAL);
            Item hvBattery = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("gtceu", "hv_lithium_battery"));
            ItemStack battery = alice.m_150109_().f_35974_.stream().filter(s -> s.m_150930_(hvBattery)).findFirst().orElseThrow();
            long charge = battery.m_41783_().m_128454_("Charge");
            float health = alice.m_21223_();

            host.tick(2);
            assertEquals(charge - 2 * 16, battery.m_41783_().m_128454_("Charge"));
            Item jetSuit = new Item(new Item.Properties());
            ModItemTags.SPACE_SUITS.bind(jetSuit);
            ModItemTags.JET_SUITS.bind(jetSuit);
            wear(alice, jetSuit);
            host.tick(1);
            assertEquals(charge - 2 * 16 - 128, battery.m_41783_().m_128454_("Charge"));
            assertEquals(health, alice.m_21223_());

            // in creative mode the suit needs nothing
            alice.f_8941_.m_143473_(GameType.CREATIVE);
            host.tick(1);
            assertEquals(charge - 2 * 16 - 128, battery.m_41783_().m_128454_("Charge"));
        }
    }
}
