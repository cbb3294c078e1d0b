/*
 * Tests the space whale and the other Deep Space entity handling on a test server: interactions,
 * save and reload, natural pod spawns, faction targeting and the navigation swap. `start` puts
 * Alice into Deep Space and ticks once, so each test begins at her crash site. Most checks create
 * an entity, add it to the level, tick the server and read the result. The whale pod test
 * recomputes the spawn system's sector hash to find a sector that spawns whales. `item` looks up
 * items from other mods by id and is shared with `SpaceWhaleClientTest`.
 */
package com.torlerel.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.torlerel.init.DSDimensions;
import com.torlerel.init.DSEntities;
import com.torlerel.init.DSItems;
import com.torlerel.entity.navigation.DeepSpaceNavigation;
import host.TestServer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** P011-J13 … J17: whale items, the space whale, its natural spawns, faction goals, navigation. */
class DeepSpaceEntitiesTest {
    private TestServer host;
    private ServerPlayer alice;
    private ServerLevel level;

    @BeforeEach
    void start() {
        host = TestServer.start();
        alice = host.join("Alice");
        level = host.server.m_129880_(com.torlerel.init.DSDimensions.DEEP_SPACE);
        // arriving in Deep Space takes a player to their crash site on the next tick
        alice.m_8999_(level, 0.5, 100, 0.5, 0, 0);
        host.tick(1);
    }

    @AfterEach
    void stop() {
        host.close();
    }

    /** An item the other mods' stand-ins register. */
    static Item item(String id) {
        // Static so that `SpaceWhaleClientTest` can look up the same items.
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
    }

    private void hold(Item item) {
        // Replaces whatever Alice holds in her main hand with a stack of one.
        alice.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item));
    }

    private SpaceWhaleEntity whale(double x, double y, double z) {
        SpaceWhaleEntity whale = DSEntities.SPACE_WHALE.get().m_20615_(level);
        whale.m_6034_(x, y, z);
        level.m_7967_(whale);
        return whale;
    }

    @Test
    void whaleIsTamedSaddledRiddenMilkedAndFedCheese() {
        // Spawned 3 blocks east of Alice, close enough for her to interact with it.
        SpaceWhaleEntity whale = whale(alice.m_20185_() + 3, alice.m_20186_(), alice.m_20189_());
        assertEquals("Space Whale", whale.m_7755_().getString());
        // wild: a saddle does nothing, the singularity tames it
        hold(DSItems.SPACE_WHALE_SADDLE.get());
        whale.m_6071_(alice, InteractionHand.MAIN_HAND);
        assertFalse(whale.hasSaddle());
        hold(item("avaritia:eternal_singularity"));
        whale.m_6071_(alice, InteractionHand.MAIN_HAND);
        assertTrue(whale.m_21824_());
        assertTrue(whale.m_21830_(alice));

        hold(DSItems.SPACE_WHALE_SADDLE.get());
        whale.m_6071_(alice, InteractionHand.MAIN_HAND);
        assertTrue(whale.hasSaddle());
        // An empty main hand shows the saddle was used up.
        assertTrue(alice.m_21205_().m_41619_());
        // an empty hand on a saddled, tamed whale mounts it, and the rider steers
        whale.m_6071_(alice, InteractionHand.MAIN_HAND);
        assertSame(whale, alice.m_20202_());
        assertSame(alice, whale.m_6688_());

        // a bucket gives condensed star matter, then the whale needs 30 s
        Item csm = item("gtceu:condensed_star_matter_bucket");
        alice.m_8127_();
        hold(Items.f_42446_);
        whale.m_6071_(alice, InteractionHand.MAIN_HAND);
        assertTrue(alice.m_150109_().m_36063_(new ItemStack(csm)));
        // Clearing the inventory makes the check below see only what the second bucket gives.
        alice.m_150109_().m_6211_();
        hold(Items.f_42446_);
        whale.m_6071_(alice, InteractionHand.MAIN_HAND);
        assertFalse(alice.m_150109_().m_36063_(new ItemStack(csm)));
        // The refused bucket is still in Alice's hand, unchanged.
        assertTrue(alice.m_21205_().m_150930_(Items.f_42446_));

        // cheese is its food
        assertTrue(whale.m_6898_(new ItemStack(item("ad_astra:cheese"))));
        assertFalse(whale.m_6898_(new ItemStack(Items.f_42446_)));
    }

    @Test
    void aLeashedWhaleIsStillLeashedAfterItIsLoadedFromItsSave() {
        SpaceWhaleEntity whale = whale(alice.m_20185_() + 12, alice.m_20186_(), alice.m_20189_());
        // Leashes the whale to Alice; the reload below must keep this link.
        whale.m_21463_(alice, true);
        CompoundTag saved = whale.m_20240_(new CompoundTag());
        // The old whale is removed, so the leash afterwards can only come from the reloaded copy.
        whale.m_146870_();
        SpaceWhaleEntity reloaded = DSEntities.SPACE_WHALE.get().m_20615_(level);
        reloaded.m_20258_(saved);
        level.m_7967_(reloaded);
        // The reloaded whale gets one tick before the leash holder is checked.
        host.tick(1);
        assertSame(alice, reloaded.m_21524_());
    }

    @Test
    void whalePodsSpawnInSelectedSectorsFarFromTheOrigin() {
        // the sector hash the spawn system uses: find a selected sector beyond 10000 blocks
        long seed = level.m_7328_();
        // Each sector is 2048 blocks wide, so sector x = 6 starts at 12288, already past the 10000
        // blocks of the test's name.
        int size = 128 * 16;
        for (int sx = 6; sx < 40; sx++) {
            // The sector z is 0, so the last term of the hash is zero and only the seed and sx
            // feed the mix.
            long hash = seed ^ (sx * -7046029254386353131L) ^ (0 * 7809847782465536322L);
            hash ^= hash >>> 30; hash *= -4658895280553007687L;
            hash ^= hash >>> 27; hash *= -7723592293110705685L;
            hash ^= hash >>> 31;
            // A sector is selected when |hash| % 100 is below 9, so about 9 sectors in 100.
            if (Math.abs(hash) % 100 >= 9) continue;
            long h2 = hash ^ 0xDEADC0DEBEEFCAFEL;
            h2 ^= h2 >>> 30; h2 *= -4658895280553007687L;
            h2 ^= h2 >>> 27;
            // podX lies within sector sx, for example between 12288 and 14335 when sx = 6; podZ
            // lies within the first 2048 blocks of z.
            double podX = sx * size + (Math.abs(h2) % size), podZ = Math.abs(h2 >> 8) % size;
            alice.m_8999_(level, podX, 150, podZ, 0, 0);
            // Alice is taken to the pod's position first, then 102 ticks let the spawn system run
            // there.
            host.tick(102);
            List<SpaceWhaleEntity> pod = whalesNear(podX, podZ);
            assertTrue(pod.size() >= 1 && pod.size() <= 3, "pod of " + pod.size());
            assertTrue(pod.stream().allMatch(w -> w.m_20186_() > 100.0));
            // a sector spawns once
            host.tick(102);
            // Ticking again must not add whales near the same spot.
            assertEquals(pod.size(), whalesNear(podX, podZ).size());
            return;
        }
        throw new AssertionError("no selected sector");
    }

    private List<SpaceWhaleEntity> whalesNear(double x, double z) {
        // Counts whales within 300 blocks of the point on both x and z.
        return level.allEntities().stream().filter(e -> e instanceof SpaceWhaleEntity && Math.abs(e.m_20185_() - x) < 300
                && Math.abs(e.m_20189_() - z) < 300).map(e -> (SpaceWhaleEntity) e).toList();
    }

    /** Target goals look for a target on one call in ten (their random interval). */
    private static boolean findsTarget(List<NearestAttackableTargetGoal<?>> goals) {
        // 200 tries keep a real target from being missed by chance. With one search in ten calls,
        // one goal misses all of them with odds of about 0.9²⁰⁰, around 7 in 10¹⁰.
        for (int i = 0; i < 200; i++) if (goals.stream().anyMatch(NearestAttackableTargetGoal::m_8036_)) return true;
        return false;
    }

    @Test
    void factionNpcsTargetTheirEnemiesAndHostilePlayers() {
        // A cow tagged `pirate` stands in for a faction NPC; the tag alone gets it the goals after
        // the tick below.
        Cow pirate = new Cow(EntityType.f_20557_, level);
        pirate.m_6034_(alice.m_20185_() + 2, alice.m_20186_(), alice.m_20189_());
        pirate.m_20049_("pirate");
        level.m_7967_(pirate);
        host.tick(1);
        List<NearestAttackableTargetGoal<?>> targeting = pirate.f_21346_.m_148105_().stream().map(WrappedGoal::m_26015_)
                .filter(g -> g instanceof NearestAttackableTargetGoal<?>).<NearestAttackableTargetGoal<?>>map(g -> (NearestAttackableTargetGoal<?>) g).toList();
        // Exactly two target goals: one for players and one for faction enemies.
        assertEquals(2, targeting.size());
        // a player is only a target once tagged hostile to pirates (and not whitelisted)
        assertFalse(findsTarget(targeting));
        alice.m_20049_("pirate_hostile_to_player");
        assertTrue(findsTarget(targeting));
        alice.m_20049_("whitelisted");
        assertFalse(findsTarget(targeting));
        // its faction enemies are targets too
        Cow republican = new Cow(EntityType.f_20557_, level);
        republican.m_6034_(pirate.m_20185_() + 1, pirate.m_20186_(), pirate.m_20189_());
        republican.m_20049_("republic");
        level.m_7967_(republican);
        // Alice is whitelisted at this point, so a found target can only be the republican cow.
        assertTrue(findsTarget(targeting));

        // untagged mobs, and mobs outside Deep Space, get nothing
        Cow plain = new Cow(EntityType.f_20557_, level);
        level.m_7967_(plain);
        ServerLevel overworld = host.server.m_129880_(Level.f_46428_);
        Cow elsewhere = new Cow(EntityType.f_20557_, overworld);
        elsewhere.m_20049_("pirate");
        overworld.m_7967_(elsewhere);
        host.tick(1);
        // Neither cow has any target goal: one has no faction tag, and the other is outside Deep
        // Space.
        assertTrue(plain.f_21346_.m_148105_().isEmpty());
        assertTrue(elsewhere.f_21346_.m_148105_().isEmpty());
    }

    @Test
    void villagersInDeepSpaceGetDeepSpaceNavigation() {
        // `AbstractVillager` is abstract, so an anonymous subclass supplies the one method it
        // needs.
        AbstractVillager villager = new AbstractVillager(EntityType.f_20492_, level) {
            @Override
            public AgeableMob m_142606_(ServerLevel l, AgeableMob mate) {
                return null;
            }
        };
        // a villager's navigation opens doors (the game's Villager sets this)
        villager.m_21573_().m_26575_().m_77355_(true);
        level.m_7967_(villager);
        // Adding the villager to the level does not swap its navigation yet; the swap happens on
        // the next tick.
        assertFalse(villager.m_21573_() instanceof DeepSpaceNavigation);
        host.tick(1);
        assertTrue(villager.m_21573_() instanceof DeepSpaceNavigation);
        // The setting made on the old navigation carries over to the `DeepSpaceNavigation` that
        // replaces it.
        assertTrue(villager.m_21573_().m_26575_().m_77360_());
        // cows keep their own
        Cow cow = new Cow(EntityType.f_20557_, level);
        level.m_7967_(cow);
        host.tick(1);
        assertFalse(cow.m_21573_() instanceof DeepSpaceNavigation);
        // Confirms the level the entities were added to is Deep Space, the dimension the swap
        // depends on.
        assertSame(DSDimensions.DEEP_SPACE, level.m_46472_());
    }
}
