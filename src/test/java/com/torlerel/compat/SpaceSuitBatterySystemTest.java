package com.torlerel.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.gregtechceu.gtceu.api.capability.GTCapability;
import com.gregtechceu.gtceu.api.capability.IElectricItem;
import com.torlerel.init.DSDimensions;
import earth.terrarium.adastra.common.tags.ModItemTags;
import host.TestServer;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;
import org.junit.jupiter.api.Test;

/** P017-J1: a full suit in vacuum runs off a GT battery in the inventory, 16 EU a tick, 128 in a jet suit. */
class SpaceSuitBatterySystemTest {

    /** A battery that keeps its EU in its tag. */
    static final class Battery extends Item {
        Battery() {
            super(new Item.Properties());
        }

        @Override
        public ICapabilityProvider initCapabilities(ItemStack stack, CompoundTag nbt) {
            IElectricItem electric = new IElectricItem() {
                @Override
                public long getCharge() {
                    return stack.m_41784_().m_128454_("Charge");
                }

                @Override
                public long discharge(long amount, int tier, boolean ignoreTransferLimit, boolean externally, boolean simulate) {
                    long taken = Math.min(amount, getCharge());
                    if (!simulate) stack.m_41784_().m_128356_("Charge", getCharge() - taken);
                    return taken;
                }
            };
            return new ICapabilityProvider() {
                @Override
                public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
                    return GTCapability.CAPABILITY_ELECTRIC_ITEM.orEmpty(cap, LazyOptional.of(() -> electric));
                }
            };
        }
    }

    private static void wear(ServerPlayer player, Item piece) {
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET})
            player.m_8061_(slot, new ItemStack(piece));
    }

    @Test
    void aSuitDrawsFromTheBatteryAndAJetSuitDrawsMore() {
        try (TestServer host = TestServer.start()) {
            ServerPlayer alice = host.join("Alice");
            ServerLevel space = host.server.m_129880_(DSDimensions.DEEP_SPACE);
            alice.m_8999_(space, 0.5, 100, 0.5, 0, 0);
            host.tick(1);
            alice.f_8941_.m_143473_(GameType.SURVIVAL);
            Item suit = new Item(new Item.Properties());
            ModItemTags.SPACE_SUITS.bind(suit);
            Item jetSuit = new Item(new Item.Properties());
            ModItemTags.SPACE_SUITS.bind(jetSuit);
            ModItemTags.JET_SUITS.bind(jetSuit);
            ItemStack battery = new ItemStack(new Battery());
            battery.m_41784_().m_128356_("Charge", 1000);
            alice.m_150109_().m_6836_(5, battery);
            float health = alice.m_21223_();

            wear(alice, suit);
            host.tick(2);
            assertEquals(1000 - 2 * 16, battery.m_41783_().m_128454_("Charge"));
            wear(alice, jetSuit);
            host.tick(1);
            assertEquals(1000 - 2 * 16 - 128, battery.m_41783_().m_128454_("Charge"));
            assertEquals(health, alice.m_21223_());

            // in creative mode the suit needs nothing
            alice.f_8941_.m_143473_(GameType.CREATIVE);
            host.tick(1);
            assertEquals(1000 - 2 * 16 - 128, battery.m_41783_().m_128454_("Charge"));
        }
    }
}
