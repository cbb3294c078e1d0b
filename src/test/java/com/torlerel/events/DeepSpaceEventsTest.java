package com.torlerel.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.torlerel.deathless.DeathlessWorldData;
import com.torlerel.init.DSDimensions;
import earth.terrarium.adastra.common.tags.ModItemTags;
import host.TestServer;
import net.blay09.mods.hardcorerevival.HardcoreRevival;
import net.blay09.mods.hardcorerevival.config.HardcoreRevivalConfig;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.event.ForgeEventFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** P011-J21, J22, J24, J26, J27, P016-J1/J2: deathless respawns, vacuum, suit power, login guard, death drops, knockouts, owner fix, attributes. */
class DeepSpaceEventsTest {
    private TestServer host;
    private ServerPlayer alice;
    private ServerLevel level;

    /** the entities whose drops got past the deathless handler to other mods */
    private final List<net.minecraft.world.entity.LivingEntity> lootReachedOthers = new java.util.ArrayList<>();
    private final java.util.function.Consumer<net.minecraftforge.event.entity.living.LivingDropsEvent> lootSpy = e -> lootReachedOthers.add(e.getEntity());

    @BeforeEach
    void start() {
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.addListener(net.minecraftforge.eventbus.api.EventPriority.LOWEST, false,
                net.minecraftforge.event.entity.living.LivingDropsEvent.class, lootSpy);
        host = TestServer.start();
        alice = host.join("Alice");
        level = host.server.m_129880_(com.torlerel.init.DSDimensions.DEEP_SPACE);
        // arriving in Deep Space takes a player to their crash site on the next tick
        host.run("execute in deepspace:deep_space run tp Alice 0 100 0");
        host.tick(1);
    }

    @AfterEach
    void stop() {
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.unregister(lootSpy);
        host.close();
    }

    private Cow cow(String... tags) {
        Cow cow = new Cow(EntityType.f_20557_, level);
        cow.m_6034_(alice.m_20185_() + 3, alice.m_20186_(), alice.m_20189_());
        for (String t : tags) cow.m_20049_(t);
        level.m_7967_(cow);
        return cow;
    }

    /** the kill command, by the entity's UUID */
    private void kill(net.minecraft.world.entity.LivingEntity e) {
        host.run("kill " + e.m_20149_());
    }

    private long itemsDropped() {
        return level.allEntities().stream().filter(e -> e instanceof ItemEntity).count();
    }

    @Test
    void deathlessMobsComeBackWithoutDropsAfterTheirDelay() {
        Cow cow = cow("deathless");
        cow.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42446_));
        kill(cow);
        DeathlessWorldData data = DeathlessWorldData.getOrCreate(host.server);
        assertEquals(1, data.size());
        assertEquals(0, itemsDropped());
        long now = host.server.m_129783_().m_46467_();
        long due = data.getAll().iterator().next().respawnTick;
        assertTrue(due >= now + 600 && due <= now + 1200);
        host.tick((int) (due - now) + 1);
        assertEquals(0, data.size());
        List<Cow> back = level.allEntities().stream().filter(e -> e instanceof Cow c && !c.m_213877_() && c.m_19880_().contains("deathless"))
                .map(e -> (Cow) e).toList();
        assertEquals(1, back.size());
        assertEquals(back.get(0).m_21233_(), back.get(0).m_21223_());

        // untagged mobs die as usual
        kill(cow());
        assertEquals(0, data.size());
    }

    @Test
    void tradersKeepTheirLootAndGetTheTagBack() {
        Cow trader = cow("trader");
        kill(cow("deathless"));
        // every 20 ticks a trader without the tag gets it again
        host.tick(20);
        assertTrue(trader.m_19880_().contains("deathless"));
        trader.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42446_));
        kill(trader);
        DeathlessWorldData data = DeathlessWorldData.getOrCreate(host.server);
        assertEquals(2, data.size());
        // a fixed minute, and its loot still drops
        assertEquals(host.server.m_129783_().m_46467_() + 1200, data.getAll().stream()
                .filter(e -> e.originalUuid.equals(trader.m_20148_())).findFirst().orElseThrow().respawnTick);
        assertEquals(List.of(trader), lootReachedOthers);
    }

    @Test
    void waterFreezesInVacuumAndSpawnEggsAreAllowed() {
        // a pool filled near the player freezes where there is no oxygen, found by the handler's probes
        BlockPos from = alice.m_20183_().m_7918_(10, -8, 10), to = from.m_7918_(15, 5, 15);
        BlockPos aired = from.m_7918_(3, 3, 3);
        earth.terrarium.adastra.api.systems.OxygenApi.API.setOxygen(level, List.of(aired), true);
        host.run("execute in deepspace:deep_space run fill " + from.m_123341_() + " " + from.m_123342_() + " " + from.m_123343_()
                + " " + to.m_123341_() + " " + to.m_123342_() + " " + to.m_123343_() + " minecraft:water");
        host.tick(600);
        assertTrue(level.m_8055_(from).m_60713_(Blocks.f_50126_));
        assertTrue(level.m_8055_(to).m_60713_(Blocks.f_50126_));
        // with oxygen the water stays
        assertTrue(level.m_8055_(aired).m_60713_(Blocks.f_49990_));

        // spawn eggs may spawn anything in Deep Space, whatever the position rules say
        assertTrue(ForgeEventFactory.checkSpawnPosition(new Cow(EntityType.f_20557_, level), level, MobSpawnType.SPAWN_EGG, false));
        assertFalse(ForgeEventFactory.checkSpawnPosition(new Cow(EntityType.f_20557_, level), level, MobSpawnType.NATURAL, false));
        ServerLevel overworld = host.server.m_129880_(Level.f_46428_);
        assertFalse(ForgeEventFactory.checkSpawnPosition(new Cow(EntityType.f_20557_, overworld), overworld, MobSpawnType.SPAWN_EGG, false));
    }

    @Test
    void aFullSuitInVacuumWithoutBatteryHurts() {
        // the starter kit's space suit is worn; without its battery
        alice.m_150109_().f_35974_.replaceAll(s -> ItemStack.f_41583_);
        alice.f_8941_.m_143473_(GameType.SURVIVAL);
        float before = alice.m_21223_();
        host.tick(1);
        assertTrue(alice.m_21223_() < before);
        // in creative, nothing
        alice.f_8941_.m_143473_(GameType.CREATIVE);
        alice.m_21153_(20.0F);
        host.tick(1);
        assertEquals(20.0F, alice.m_21223_());
    }

    @Test
    void offlinePlayersNeedALoginBeforeCommands() {
        // Alice's UUID is an offline-mode one (version 3); she registered with OfflineAuth on joining, a rejoin signs her out
        assertEquals(3, alice.m_20148_().version());
        host.run("op Alice");
        host.run("leave Alice");
        host.run("join Alice");
        List<String> refused = host.chat("Alice", "/ds structure near 10");
        assertTrue(refused.stream().anyMatch(l -> l.contains("You must")), refused.toString());
        assertFalse(refused.stream().anyMatch(l -> l.contains("[DS]")));
        host.chat("Alice", "/login Alice");
        List<String> out = host.chat("Alice", "/ds structure near 10");
        assertFalse(out.stream().anyMatch(l -> l.contains("You must")), out.toString());
        assertTrue(out.stream().anyMatch(l -> l.contains("[DS]")));
    }

    @Test
    void deathDropsKnockoutsAndOwnerNames() {
        alice.f_8941_.m_143473_(GameType.SURVIVAL);
        alice.m_150109_().m_36054_(new ItemStack(Items.f_42446_));
        // alone on the server, and Hardcore Revival off for lonely servers: a real death, the inventory drops
        HardcoreRevivalConfig.getActive().disableInLonelyMultiplayer = true;
        try {
            kill(alice);
        } finally {
            HardcoreRevivalConfig.getActive().disableInLonelyMultiplayer = false;
        }
        assertTrue(level.allEntities().stream().anyMatch(e -> e instanceof ItemEntity ie && ie.m_32055_().m_150930_(Items.f_42446_)));
        // the starter kit's space suit does not drop
        assertFalse(level.allEntities().stream().anyMatch(e -> e instanceof ItemEntity ie && ie.m_32055_().m_204117_(ModItemTags.SPACE_SUITS)));
        // it is given back to the respawned player
        host.run("respawn Alice");
        assertTrue(host.server.m_6846_().m_11255_("Alice").m_150109_().f_35974_.stream().anyMatch(s -> s.m_204117_(ModItemTags.SPACE_SUITS)));

        // a security upgrade crafted with a stale owner name gets the crafter's
        ServerPlayer bob = host.join("Bob");
        ItemStack upgrade = new ItemStack(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("modularrouters", "security_upgrade")));
        CompoundTag tag = new CompoundTag();
        ListTag owner = new ListTag();
        owner.add(StringTag.m_129297_("OldName"));
        owner.add(StringTag.m_129297_(bob.m_20148_().toString()));
        tag.m_128365_("Owner", owner);
        upgrade.m_41751_(tag);
        ForgeEventFactory.firePlayerCraftingEvent(bob, upgrade, null);
        assertEquals("Bob", upgrade.m_41783_().m_128437_("Owner", 8).m_128778_(0));

        // otherwise a survival player's death is a Hardcore Revival knockout (the kill command is an instant death)
        bob.f_8941_.m_143473_(GameType.SURVIVAL);
        bob.m_6469_(level.m_269111_().m_269264_(), 1000.0F);
        assertTrue(HardcoreRevival.getRevivalData(bob).isKnockedOut());
        assertFalse(bob.m_21224_());
        assertEquals(1.0F, bob.m_21223_());
    }

    @Test
    void villagersGetTheTwoExtraAttributes() {
        var added = ForgeHooks.ATTRIBUTE_ADDITIONS.get(EntityType.f_20492_);
        assertNotNull(added);
        assertTrue(added.containsKey(Attributes.f_22281_));
        assertTrue(added.containsKey(Attributes.f_22283_));
        assertTrue(DSDimensions.DEEP_SPACE.equals(level.m_46472_()));
    }
}
