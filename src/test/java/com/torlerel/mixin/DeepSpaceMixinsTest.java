/*
 * Starts a fresh test server before each test, joins Alice and closes the server afterwards. The
 * tests drive the core's server-side mixins through vanilla and mod entry points. They cover
 * villager gravity and fall damage in the Deep Space dimension, fire outlasting a random tick
 * inside an EltaVia oxygen field, and tagged pillagers choosing or dropping targets by reputation
 * score and hostile tag. They also cover the name a Modular Routers security upgrade stores,
 * function feedback when functions nest, and TACZ crawling against GoProne's prone flag. Outcomes
 * are read from entity state, block states, item NBT and the lines the host records.
 */
package com.torlerel.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import alpvax.mc.goprone.platform.service.Services;
import com.eltavia.field.FieldProvider;
import com.eltavia.field.FieldProviderRegistry;
import com.eltavia.field.FieldType;
import com.eltavia.oxygen.InternalTankManager;
import com.tacz.guns.entity.shooter.LivingEntityCrawl;
import com.torlerel.init.DSDimensions;
import host.TestServer;
import me.desht.modularrouters.item.upgrade.SecurityUpgrade;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The core's mixins, applied by the host: P011-J28 … J33 (J34 is client-side, see DeepSpaceMixinsClientTest). */
class DeepSpaceMixinsTest {
    /**
     * A pillager entity type built locally under the id "pillager" with a 0.6 by 1.95 size. The
     * tests only pass it to the Pillager constructor.
     */
    private static final EntityType<Pillager> PILLAGER = EntityType.Builder.<Pillager>m_20704_(Pillager::new, MobCategory.MONSTER)
            .m_20699_(0.6F, 1.95F).m_20712_("pillager");
    private TestServer host;
    private ServerPlayer alice;
    /**
     * The level Alice joined, taken from her in start. The tests use it as the ordinary level to
     * compare with Deep Space.
     */
    private ServerLevel overworld;

    @BeforeEach
    void start() {
        host = TestServer.start();
        alice = host.join("Alice");
        overworld = alice.m_284548_();
    }

    @AfterEach
    void stop() {
        host.close();
    }

    /**
     * AbstractVillager is abstract, so an anonymous subclass fills in the breeding hook with null.
     * The villager is placed and added to level before it is returned.
     */
    private static AbstractVillager villager(ServerLevel level, double x, double y, double z) {
        AbstractVillager villager = new AbstractVillager(EntityType.f_20492_, level) {
            @Override
            public AgeableMob m_142606_(ServerLevel serverLevel, AgeableMob partner) {
                return null;
            }
        };
        villager.m_6034_(x, y, z);
        level.m_7967_(villager);
        return villager;
    }

    @Test
    void villagersInDeepSpaceFallByItsGravity() {
        // P011-J28: Deep Space's gravity is 1.622; a cow keeps vanilla's 0.08 a tick, a villager gets 0.08 × 1.622
        ServerLevel space = host.server.m_129880_(DSDimensions.DEEP_SPACE);
        // Both mobs are at y 300 and ten blocks apart, so each falls on its own during the tick.
        AbstractVillager villager = villager(space, 5000.5, 300, 5000.5);
        Cow cow = new Cow(EntityType.f_20557_, space);
        cow.m_6034_(5010.5, 300, 5000.5);
        space.m_7967_(cow);
        host.tick(1);
        assertEquals(-0.08 * 0.98, cow.m_20184_().f_82480_, 1e-6);
        assertEquals(-0.08 * 1.622 * 0.98, villager.m_20184_().f_82480_, 1e-4);

        // in the overworld a villager falls as vanilla has it
        AbstractVillager home = villager(overworld, 5000.5, 300, 5000.5);
        host.tick(1);
        assertEquals(-0.08 * 0.98, home.m_20184_().f_82480_, 1e-6);
    }

    @Test
    void deepSpaceGravityScalesFallDamageAndVacuumSparesFalls() {
        ServerLevel space = host.server.m_129880_(DSDimensions.DEEP_SPACE);
        AbstractVillager villager = villager(space, 5000.5, 300, 5000.5);
        Cow cow = new Cow(EntityType.f_20557_, space);
        cow.m_6034_(5010.5, 300, 5000.5);
        space.m_7967_(cow);
        // Full health is taken before any damage, so later checks measure the loss from this
        // point.
        float full = villager.m_21223_();
        // four blocks: the cow loses 1, the villager 1 × 1.622 rounded up
        assertTrue(cow.m_142535_(4.0F, 1.0F, space.m_269111_().m_269264_()));
        assertTrue(villager.m_142535_(4.0F, 1.0F, space.m_269111_().m_269264_()));
        assertEquals(cow.m_21233_() - 1.0F, cow.m_21223_());
        assertEquals(full - 2.0F, villager.m_21223_());
        // fall damage proper is called off where no oxygen field covers the villager; the cow takes it
        DamageSource fall = new DamageSource(host.server.m_206579_().m_175515_(Registries.f_268580_).m_255331_()
                .m_255043_(DamageTypes.FALL), null, null);
        // The villager refuses this hurt, so its health stays at full minus 2. The cow in the same
        // level accepts it.
        assertFalse(villager.m_6469_(fall, 3.0F));
        assertEquals(full - 2.0F, villager.m_21223_());
        assertTrue(cow.m_6469_(fall, 3.0F));
    }

    @Test
    void fireInAnOxygenFieldOutlastsItsRandomTick() {
        // P011-J29: vanilla's random tick burns the fire out; inside an active EltaVia oxygen field it stays and
        // gets a fire tick instead
        BlockPos inField = new BlockPos(40, 80, 40);
        BlockPos outside = new BlockPos(400, 80, 400);
        // The field is centred on inField. Its dimension is set to Alice's level so lookups there
        // can find it. It counts as active only once it is registered and the tank under the same
        // id is above zero.
        FieldProvider field = new FieldProvider(FieldType.OXYGEN, inField, "deepspace_test_field");
        field.dimensionKey = overworld.m_46472_();
        FieldProviderRegistry.get().register(field);
        InternalTankManager.get().setTankLevel("deepspace_test_field", 1000);
        try {
            overworld.m_46597_(inField, Blocks.f_50083_.m_49966_());
            overworld.m_46597_(outside, Blocks.f_50083_.m_49966_());
            // Forces one random tick on each fire block. The fire outside the field burns out,
            // while the one inside remains.
            overworld.m_8055_(inField).m_222972_(overworld, inField, overworld.m_213780_());
            overworld.m_8055_(outside).m_222972_(overworld, outside, overworld.m_213780_());
            assertTrue(overworld.m_8055_(inField).m_60713_(Blocks.f_50083_));
            assertFalse(overworld.m_8055_(outside).m_60713_(Blocks.f_50083_));

            // an empty tank keeps no field active
            InternalTankManager.get().setTankLevel("deepspace_test_field", 0);
            overworld.m_8055_(inField).m_222972_(overworld, inField, overworld.m_213780_());
            assertFalse(overworld.m_8055_(inField).m_60713_(Blocks.f_50083_));
        } finally {
            // Both registrations are global and keyed by id, so they are removed even when an
            // assertion fails.
            FieldProviderRegistry.get().unregister("deepspace_test_field");
            InternalTankManager.get().unregister("deepspace_test_field");
        }
    }

    @Test
    void piratesSparePlayersInGoodStandingAndDropStaleTargets() {
        // P011-J30
        Pillager pirate = new Pillager(PILLAGER, overworld);
        // The "pirate" tag is added before the pillager joins the level, four blocks east of
        // Alice.
        pirate.m_6034_(alice.m_20185_() + 4, alice.m_20186_(), alice.m_20189_());
        pirate.m_20049_("pirate");
        overworld.m_7967_(pirate);
        // no rep_pirate score: fair game
        pirate.m_6710_(alice);
        // With no rep_pirate objective on the board, the target is accepted.
        assertSame(alice, pirate.m_5448_());

        Scoreboard board = overworld.m_6188_();
        // Creating the objective and giving Alice a score of 0 turns her into a refused target.
        Objective rep = board.m_83436_("rep_pirate", ObjectiveCriteria.f_83588_, Component.m_237113_("rep"), ObjectiveCriteria.RenderType.INTEGER);
        board.m_83471_(alice.m_6302_(), rep).m_83402_(0);
        // within 100 ticks the stale target is dropped, and a new one is refused
        host.tick(100);
        assertNull(pirate.m_5448_());
        pirate.m_6710_(alice);
        assertNull(pirate.m_5448_());

        // with bad rep the player is a target again
        board.m_83471_(alice.m_6302_(), rep).m_83402_(-5);
        pirate.m_6710_(alice);
        assertSame(alice, pirate.m_5448_());

        // other factions drop a player who lacks their hostile tag
        Pillager scav = new Pillager(PILLAGER, overworld);
        scav.m_20049_("scav");
        scav.m_6034_(alice.m_20185_() - 4, alice.m_20186_(), alice.m_20189_());
        overworld.m_7967_(scav);
        scav.m_6710_(alice);
        // The tag is added after the target is set, and the scav still holds Alice after 100
        // ticks. Once the tag is removed, the next 100 ticks drop her.
        alice.m_20049_("scav_hostile_to_player");
        host.tick(100);
        assertSame(alice, scav.m_5448_());
        alice.m_19880_().remove("scav_hostile_to_player");
        host.tick(100);
        assertNull(scav.m_5448_());
    }

    @Test
    void securityUpgradeKeepsTheProfileNameNotTheDisplayName() {
        // P011-J31: Alice's display name carries her team's prefix; the upgrade stores and shows her profile name
        Scoreboard board = overworld.m_6188_();
        PlayerTeam team = board.m_83492_("crew");
        team.m_83360_(Component.m_237113_("[Crew] "));
        board.m_6546_(alice.m_6302_(), team);
        // The team prefix shows in her display name, which makes it differ from her profile name.
        assertEquals("[Crew] Alice", alice.m_5446_().getString());

        SecurityUpgrade upgrade = new SecurityUpgrade(new Item.Properties());
        alice.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(upgrade));
        alice.m_20260_(true);
        // Marks where the host's lines stand, so only the messages from this use are compared.
        int from = host.lines().size();
        upgrade.m_7203_(overworld, alice, InteractionHand.MAIN_HAND);
        ItemStack held = alice.m_21205_();
        // The "Owner" list of strings holds her profile name at index 0 and her UUID string at
        // index 1.
        assertEquals("Alice", held.m_41783_().m_128437_("Owner", 8).m_128778_(0));
        assertEquals(alice.m_20148_().toString(), held.m_41783_().m_128437_("Owner", 8).m_128778_(1));
        assertEquals(List.of("[to Alice] Security owner: Alice"), host.lines().subList(from, host.lines().size()));

        // adding another player to it names them by profile too
        ServerPlayer bob = host.join("Bob");
        board.m_6546_(bob.m_6302_(), team);
        from = host.lines().size();
        // Bob is on the same team, so his display name has the prefix, but the message names him
        // by profile.
        upgrade.m_6880_(held, alice, bob, InteractionHand.MAIN_HAND);
        assertEquals(List.of("[to Alice] Player added: Bob"), host.lines().subList(from, host.lines().size()));
    }

    @Test
    void functionSummariesAreSilencedInsideFunctions() {
        // P011-J32: the outer function's summary shows; the one of the function it calls does not
        List<String> out = host.run("function deepspace_test:feedback_outer");
        assertTrue(out.stream().anyMatch(l -> l.contains("from function 'deepspace_test:feedback_outer'")), out.toString());
        assertTrue(out.stream().noneMatch(l -> l.contains("deepspace_test:feedback_inner")), out.toString());
        // run directly, the inner one reports as usual
        out = host.run("function deepspace_test:feedback_inner");
        assertTrue(out.stream().anyMatch(l -> l.contains("from function 'deepspace_test:feedback_inner'")), out.toString());
    }

    @Test
    void taczKeepsGoPronesForcedPose() {
        // P011-J33: TACZ's clear after crawling leaves the pose while GoProne's toggle is on
        LivingEntityCrawl crawl = new LivingEntityCrawl(alice);
        // The crawl forces SWIMMING. While prone is set, clearing the crawl leaves it; once prone
        // is unset, the next clear removes it.
        crawl.setCrawlPose(true);
        assertEquals(Pose.SWIMMING, alice.getForcedPose());
        Services.PRONE.getProneData(alice).orElseThrow().setProne(true);
        crawl.setCrawlPose(false);
        assertEquals(Pose.SWIMMING, alice.getForcedPose());
        Services.PRONE.getProneData(alice).orElseThrow().setProne(false);
        crawl.setCrawlPose(false);
        assertNull(alice.getForcedPose());
    }
}
