/*
 * Drives one client, shared by all tests, through the leash mod's use-key and rendering paths.
 * Several tests aim at a mob, a vehicle or a fence knot, press the use key and then check the
 * holder on the server side. Others fill the client snapshot cache, either from a real server
 * snapshot or by hand, and count how many ropes the ribbon renderer draws. The client is created
 * once and stopped once, so several tests remove the entities, blocks, held items and joined
 * players they add, leaving later tests a cleaner world.
 */
package dev.welvotra.leashall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import dev.welvotra.leashall.client.CustomLeashRibbonRenderer;
import dev.welvotra.leashall.client.CustomLeashSnapshotCache;
import dev.welvotra.leashall.custom.CustomHolderType;
import dev.welvotra.leashall.custom.CustomLeashEntry;
import dev.welvotra.leashall.forge.ForgeCustomLeashData;
import host.ClientInput;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.decoration.LeashFenceKnotEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import org.joml.Matrix4f;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LeashAllClientTest {
    /**
     * Passed to Main.start as the client's line callback and never cleared between tests.
     */
    private static final List<String> lines = new ArrayList<>();
    /**
     * Set once in start and stopped after the last test, so state left by one test is still there
     * for the next.
     */
    private static Minecraft mc;

    @BeforeAll
    static void start() throws Exception {
        // The client runs in a new, empty temporary directory.
        mc = Main.start(Files.createTempDirectory("client"), lines::add);
    }

    @AfterAll
    static void stop() {
        mc.stop();
    }

    /** The local player leashes a second player standing four blocks east. */
    private static ServerPlayer leashBob() {
        ServerPlayer me = mc.serverPlayer();
        // Joins the second player through the client's input handler, then fetches it by name.
        Main.handleInputLine(mc, "join Bob");
        ServerPlayer bob = mc.m_91092_().m_6846_().m_11255_("Bob");
        // Bob is placed four blocks along +x from the local player, at the same height and z.
        bob.m_6034_(me.m_20185_() + 4, me.m_20186_(), me.m_20189_());
        me.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42655_));
        // A single lead in the main hand is used on Bob; the caller undoes this later with an
        // empty-handed click.
        me.m_36157_(bob, InteractionHand.MAIN_HAND);
        return bob;
    }

    /** A frame's after-entities stage, as the level renderer posts it; what the mod logs meanwhile. */
    private static String renderAfterEntities() {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Swaps System.err for a buffer so that anything printed during the post can be returned
        // and checked.
        System.setErr(new PrintStream(log, true));
        try {
            // Only the after-entities stage is posted, so the caller sees what the mod does in
            // that stage alone.
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_ENTITIES, mc.f_91060_,
                    new PoseStack(), new Matrix4f(), 0, 0.0F, mc.f_91063_.m_109153_(), null));
        } finally {
            // Restoring in finally puts System.err back even if a handler throws.
            System.setErr(err);
        }
        return log.toString();
    }

    /** P26-J1: the use key with a lead on the mob the player looks at leashes it to the player, using up one lead. */
    @Test
    void theUseKeyWithALeadLeashesTheMobLookedAt() {
        ServerPlayer me = mc.serverPlayer();
        ServerLevel level = me.m_284548_();
        // A pig is created and placed two blocks along +z from the player.
        Pig pig = EntityType.f_20510_.m_20615_(level);
        pig.m_7678_(me.m_20185_(), me.m_20186_(), me.m_20189_() + 2, 0, 0);
        level.m_7967_(pig);
        // Two leads, so after the leash the stack count proves that exactly one was used.
        me.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42655_, 2));
        // Ticks once between spawning the pig and aiming at it.
        mc.tick();
        ClientInput.lookAt(mc, pig.m_20191_().m_82399_());
        ClientInput.input(mc, "key key.mouse.right");
        assertSame(me, pig.m_21524_());
        // Two leads minus the one used leaves one.
        assertEquals(1, me.m_21205_().m_41613_());

        // the client's copy of the pig is held by the local player too, so with an empty main hand the use key lets
        // the pig go, and the lead in the off hand does not leash it again
        me.m_21008_(InteractionHand.OFF_HAND, me.m_21205_());
        me.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        mc.tick();
        ClientInput.input(mc, "key key.mouse.right");
        assertNull(pig.m_21524_());
        // Removing the pig and emptying the off hand keeps this test's pig and lead out of the
        // shared client's later tests.
        pig.m_146870_();
        me.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
        mc.tick();
    }

    /** P26-J4: the use key with a lead leashes the boat or minecart looked at to the player. */
    @Test
    void theUseKeyWithALeadLeashesTheBoatAndMinecartLookedAt() {
        ServerPlayer me = mc.serverPlayer();
        me.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42655_, 2));
        // Each vehicle goes through the same steps: summon it two blocks along +z, aim, press use,
        // check the leash, then remove it.
        for (String type : List.of("boat", "minecart")) {
            // NoGravity keeps the vehicle at the summoned height between the summon and the key
            // press.
            ClientInput.input(mc, "summon minecraft:" + type + " " + me.m_20185_() + " " + me.m_20186_() + " " + (me.m_20189_() + 2) + " {NoGravity:1b}");
            // Takes the first entity whose type yields the loop string, so the summon id and the
            // lookup share one name.
            Entity vehicle = me.m_284548_().allEntities().stream().filter(e -> e.m_6095_().m_147048_().equals(type)).findFirst().orElseThrow();
            ClientInput.lookAt(mc, vehicle.m_20191_().m_82399_());
            ClientInput.input(mc, "key key.mouse.right");
            // Vehicles are checked through ForgeCustomLeashData rather than the mob holder, and
            // the type name labels a failure.
            assertTrue(ForgeCustomLeashData.isHeldByEntity(vehicle, me), type);
            vehicle.m_146870_();
        }
        // One tick after the loop lets the removals settle before the next test.
        mc.tick();
    }

    /** P26-J2: the use key with an empty hand on the fence knot looked at takes its leashes back. */
    @Test
    void theUseKeyOnAKnotLookedAtTakesItsLeashesBack() {
        ServerPlayer me = mc.serverPlayer();
        ServerLevel level = me.m_284548_();
        // The block goes two blocks along +z from the player, and the pig two blocks along +x is
        // tied to a knot on it.
        BlockPos post = BlockPos.m_274561_(me.m_20185_(), me.m_20186_(), me.m_20189_() + 2);
        level.m_7731_(post, Blocks.f_50132_.m_49966_(), 3);
        Pig pig = EntityType.f_20510_.m_20615_(level);
        pig.m_7678_(me.m_20185_() + 2, me.m_20186_(), me.m_20189_(), 0, 0);
        level.m_7967_(pig);
        pig.m_21463_(LeashFenceKnotEntity.m_31844_(level, post), true);
        // The main hand must be empty; this is the take-back case, not a new leash.
        me.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        mc.tick();
        // Aims at the block's horizontal centre, 0.625 above its base.
        ClientInput.lookAt(mc, new Vec3(post.m_123341_() + 0.5, post.m_123342_() + 0.625, post.m_123343_() + 0.5));
        ClientInput.input(mc, "key key.mouse.right");
        // Taking the leashes back means the pig's holder becomes the player itself, not nobody.
        assertSame(me, pig.m_21524_());
        // Removes the pig and replaces the block so later tests do not see them.
        pig.m_146870_();
        level.m_7731_(post, Blocks.f_50016_.m_49966_(), 3);
        mc.tick();
    }

    /**
     * Leashing Bob makes the server send a snapshot that the client cache holds as one entity-held
     * entry. The after-entities stage then prints nothing tagged [LeashAll] and one rope is drawn,
     * and unleashing sends an empty snapshot that clears the cache.
     */
    @Test
    void theServersSnapshotFillsTheClientCacheWhoseRopesAreDrawnAfterEntities() {
        ServerPlayer bob = leashBob();
        // Ten ticks give the snapshot time to travel from the integrated server to the client
        // cache.
        for (int i = 0; i < 10; i++) mc.tick();

        // The expected entry is Bob's id, holder type ENTITY, the local player's id as holder, and
        // no fence position.
        assertEquals(List.of(new CustomLeashEntry(bob.m_19879_(), CustomHolderType.ENTITY, mc.serverPlayer().m_19879_(), null)),
                CustomLeashSnapshotCache.getEntries(mc.f_91073_));
        // Any stderr output tagged [LeashAll] while the stage runs fails the test.
        assertFalse(renderAfterEntities().contains("[LeashAll]"));
        // drawSnapshotRopes returns the number of ropes drawn; its consumer receives errors, which
        // this call ignores.
        assertEquals(1, CustomLeashRibbonRenderer.drawSnapshotRopes(new PoseStack(), Vec3.f_82478_, e -> { }));

        mc.serverPlayer().m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        // An empty-handed click on the held Bob detaches him.
        mc.serverPlayer().m_36157_(bob, InteractionHand.MAIN_HAND);
        for (int i = 0; i < 10; i++) mc.tick();
        assertEquals(List.of(), CustomLeashSnapshotCache.getEntries(mc.f_91073_), "an empty snapshot clears the ropes");
        // Bob leaves so that later tests see only the local player.
        Main.handleInputLine(mc, "leave Bob");
        mc.tick();
    }

    /**
     * Of four hand-made entries only the local player's fence entry is drawn. One entry has an
     * unknown holder id of 99999, one has an unknown held id of 99999, and one has holder type
     * NONE; a snapshot bound to a null level draws nothing here.
     */
    @Test
    void onlyRopesWhoseEndsThisClientKnowsAreDrawnAndOnlyInTheirOwnLevel() {
        int me = mc.f_91074_.m_19879_();
        BlockPos post = mc.f_91074_.m_20183_().m_7918_(3, 0, 0);
        List<String> errors = new ArrayList<>();
        CustomLeashSnapshotCache.acceptSnapshot(mc.f_91073_, List.of(
                new CustomLeashEntry(me, CustomHolderType.FENCE, 0, post),
                new CustomLeashEntry(me, CustomHolderType.ENTITY, 99999, null),
                new CustomLeashEntry(99999, CustomHolderType.FENCE, 0, post),
                new CustomLeashEntry(me, CustomHolderType.NONE, 0, null)));

        // Exactly one rope is drawn, and no entry may report an error through the consumer.
        assertEquals(1, CustomLeashRibbonRenderer.drawSnapshotRopes(new PoseStack(), Vec3.f_82478_, e -> errors.add(e.toString())));
        assertTrue(errors.isEmpty(), errors.toString());

        // Replacing the snapshot with one bound to a null level leaves nothing to draw in the
        // client's level, even though the entry alone would be drawable.
        CustomLeashSnapshotCache.acceptSnapshot(null, List.of(new CustomLeashEntry(me, CustomHolderType.FENCE, 0, post)));
        assertEquals(0, CustomLeashRibbonRenderer.drawSnapshotRopes(new PoseStack(), Vec3.f_82478_, e -> errors.add(e.toString())));
    }
}
