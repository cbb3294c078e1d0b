/*
 * Server-side tests of the leash mod. Each one starts a fresh test server, binds the pig type to a
 * test tag, puts player Alex at 0.5, 64, 0.5, and closes the server afterwards. Helpers summon
 * entities through console commands, put leads or nothing in a player's main hand, click entities
 * or use blocks, and read the custom leash compound the mod keeps in an entity's persistent data.
 * The top-level tests walk through whole behaviours. The nested Rules tests pin the entity filter,
 * the per-player limit, creative mode, ownership, missing holders, the dragon's pull and the
 * slack. Config changes come either from a file written before a restart or from a rewrite
 * followed by a posted reload event.
 */
package dev.welvotra.leashall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import dev.welvotra.leashall.config.LeashAllSettings;
import dev.welvotra.leashall.custom.CustomHolderType;
import dev.welvotra.leashall.forge.ForgeCustomLeashData;
import dev.welvotra.leashall.forge.ForgeLeashConfig;
import host.TestServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.decoration.LeashFenceKnotEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

class LeashAllTest {
    /**
     * An entity-type tag under a test namespace; start binds it so the allow list can name it as
     * #leashall_test:leashable.
     */
    private static final TagKey<EntityType<?>> LEASHABLE = TagKey.m_203882_(Registries.f_256939_,
            new ResourceLocation("leashall_test", "leashable"));

    /**
     * Replaced before each test; the config-file test also replaces host, level and alex when it
     * restarts the server.
     */
    private TestServer host;
    private ServerLevel level;
    private ServerPlayer alex;

    @BeforeEach
    void start() {
        host = TestServer.start();
        level = host.server.m_129783_();
        // Binding again in each test keeps the tag filled on the fresh server.
        LEASHABLE.bind(EntityType.f_20510_);
        alex = host.join("Alex");
        // All summon coordinates in the tests are chosen relative to this spot.
        alex.m_6034_(0.5, 64, 0.5);
    }

    @AfterEach
    void stop() {
        host.close();
    }

    // ---- helpers ----

    /** The console summons an entity of the type there, floating (no ground is there) unless told otherwise. */
    @SuppressWarnings("unchecked")
    private <T extends Entity> T summon(EntityType<?> type, double x, double y, double z, String... nbt) {
        // Only nbt[0] is used; any later arguments are ignored.
        host.run("summon " + EntityType.m_20613_(type) + " " + x + " " + y + " " + z + " " + (nbt.length > 0 ? nbt[0] : "{NoGravity:1b}"));
        // Returns the last entity of that type in the level's list, taken to be the one just
        // summoned. The cast is unchecked, so the caller's T must fit the type.
        return (T) level.allEntities().stream().filter(e -> e.m_6095_() == type).reduce((a, b) -> b).orElseThrow();
    }

    private ServerPlayer player(String name, double x, double z) {
        ServerPlayer p = host.join(name);
        p.m_6034_(x, 64, z);
        return p;
    }

    /**
     * Returns the same stack it put in the hand, so a test can watch its count shrink.
     */
    private static ItemStack hold(ServerPlayer p, ItemStack stack) {
        p.m_21008_(InteractionHand.MAIN_HAND, stack);
        return stack;
    }

    private static ItemStack leads(ServerPlayer p, int count) {
        return hold(p, new ItemStack(Items.f_42655_, count));
    }

    private static InteractionResult click(ServerPlayer p, Entity target) {
        return p.m_36157_(target, InteractionHand.MAIN_HAND);
    }

    /** Right-click on the block's top face with what the player holds. */
    private InteractionResult use(ServerPlayer p, BlockPos pos) {
        return p.f_8941_.m_7179_(p, level, p.m_21205_(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
    }

    private BlockPos fenceAt(int x, int y, int z) {
        host.run("setblock " + x + " " + y + " " + z + " minecraft:oak_fence");
        return new BlockPos(x, y, z);
    }

    private long leadsDroppedNear(Entity e) {
        // Counts dropped lead items near e, which lets a test check that detaching dropped exactly
        // one lead and no more.
        return level.allEntities().stream().filter(i -> i instanceof ItemEntity item && item.m_32055_().m_150930_(Items.f_42655_)
                && item.m_20280_(e) < 4.0).count();
    }

    private List<LeashFenceKnotEntity> knots() {
        // Knots already removed are left out, so an emptied knot no longer counts.
        return level.allEntities().stream().filter(e -> e instanceof LeashFenceKnotEntity && !e.m_213877_())
                .map(e -> (LeashFenceKnotEntity) e).toList();
    }

    private static CompoundTag customLeash(Entity e) {
        // Reads the compound stored under the mod's LeashAllCustomLeash key in the entity's
        // persistent data.
        return e.getPersistentData().m_128469_("LeashAllCustomLeash");
    }

    /** Writes the server config file and reloads it, as Forge does when the file changes. */
    private void configure(String toml) {
        // Selects the mod's config whose spec is ForgeLeashConfig.SPEC, leaving any other config
        // of the mod alone.
        ModConfig config = ModList.get().getModContainerById("leashall").orElseThrow().configs().stream()
                .filter(c -> c.getSpec() == ForgeLeashConfig.SPEC).findFirst().orElseThrow();
        try {
            Files.writeString(config.getFullPath(), toml);
        } catch (IOException e) {
            // Wrapped unchecked so that test methods need not declare IOException.
            throw new IllegalStateException(e);
        }
        CommentedFileConfig data = (CommentedFileConfig) config.getConfigData();
        // Order matters: the file is loaded, then handed to the spec, and only then is Reloading
        // posted, so listeners read the new values.
        data.load();
        config.getSpec().acceptConfig(data);
        ModList.get().getModContainerById("leashall").orElseThrow().getEventBus().post(new ModConfigEvent.Reloading(config));
    }

    // ---- one test per job ----

    @Test
    void aLeadLeashesAHostileMobThatVanillaRefusesAndIsUsedUp() {
        // Three blocks along +x and one up, floating.
        Mob ghast = summon(EntityType.f_20453_, 3, 65, 0);
        ItemStack stack = leads(alex, 2);

        // The click is consumed, and the asserts below show that the leash took and a lead was
        // spent.
        assertEquals(InteractionResult.CONSUME, click(alex, ghast));
        assertSame(alex, ghast.m_21524_());
        // Two leads minus one leaves one.
        assertEquals(1, stack.m_41613_());
    }

    @Test
    void leashesMoveToAMobByASneakingClickAndComeBackFromItOrFromAKnot() {
        Mob ghast = summon(EntityType.f_20453_, 3, 65, 0);
        Mob cow = summon(EntityType.f_20557_, -3, 64, 0);
        leads(alex, 1);
        click(alex, ghast);
        // From here on the hand is empty, so every click moves or frees an existing leash rather
        // than making a new one.
        hold(alex, ItemStack.f_41583_);

        // Sneaking with an empty hand on the cow hands the ghast's leash from Alex to the cow.
        alex.m_20260_(true);
        assertEquals(InteractionResult.CONSUME, click(alex, cow));
        assertSame(cow, ghast.m_21524_());

        alex.m_20260_(false);
        // An empty-handed click on a mob held by another mob takes the leash back to Alex.
        assertEquals(InteractionResult.CONSUME, click(alex, ghast));
        assertSame(alex, ghast.m_21524_());

        LeashFenceKnotEntity knot = LeashFenceKnotEntity.m_31844_(level, fenceAt(2, 64, 2));
        // The ghast is tied straight to a knot on a new fence, two blocks along +x and +z.
        ghast.m_21463_(knot, true);
        assertEquals(InteractionResult.CONSUME, click(alex, knot));
        assertSame(alex, ghast.m_21524_());
        assertTrue(knot.m_213877_(), "the emptied knot is removed");

        // With Alex already holding the ghast, the same empty-handed click frees it and drops its
        // one lead nearby.
        assertEquals(InteractionResult.CONSUME, click(alex, ghast));
        assertNull(ghast.m_21524_());
        assertEquals(1, leadsDroppedNear(ghast));
    }

    @Test
    void clickingAFenceTiesThePlayersMobAndCustomLeashesToOneKnot() {
        BlockPos post = fenceAt(4, 64, 0);
        Mob ghast = summon(EntityType.f_20453_, 3, 65, 3);
        ServerPlayer bob = player("Bob", 6.5, 0.5);
        leads(alex, 2);
        // The ghast gets an ordinary mob leash and Bob a custom one, each costing one lead.
        click(alex, ghast);
        click(alex, bob);
        hold(alex, ItemStack.f_41583_);

        // Using the fence with an empty hand moves both kinds of leash to it.
        assertEquals(InteractionResult.CONSUME, use(alex, post));

        LeashFenceKnotEntity knot = knots().get(0);
        // Both leashes share one knot, placed on the clicked post.
        assertEquals(1, knots().size());
        assertEquals(post, knot.m_31748_());
        assertSame(knot, ghast.m_21524_());
        assertTrue(ForgeCustomLeashData.isHeldByFence(bob, post));
        // The custom leash records holder type fence and the fence's x, which is 4.
        assertEquals("fence", customLeash(bob).m_128461_("HolderType"));
        assertEquals(4, customLeash(bob).m_128451_("FenceX"));
    }

    @Test
    void aLeadLeashesAPlayerABoatAndTheDragonThroughItsPartsAsCustomLeashes() {
        ServerPlayer bob = player("Bob", 3, 0);
        Boat boat = summon(EntityType.f_20552_, -3, 64, 0);
        EnderDragon dragon = summon(EntityType.f_20565_, 0, 80, 20);
        ItemStack stack = leads(alex, 5);

        assertEquals(InteractionResult.CONSUME, click(alex, bob));
        assertEquals(InteractionResult.CONSUME, click(alex, boat));
        // The dragon is clicked through the part at index 2 by way of Forge's interact-at hook.
        assertEquals(InteractionResult.CONSUME, ForgeHooks.onInteractEntityAt(alex, dragon.m_31156_()[2], Vec3.f_82478_,
                InteractionHand.MAIN_HAND));

        // Five leads minus one each for Bob, the boat and the dragon leaves two.
        assertEquals(2, stack.m_41613_());
        CompoundTag tag = customLeash(bob);
        assertEquals("entity", tag.m_128461_("HolderType"));
        // Bob's holder is stored by Alex's UUID, with a flag marking the holder as a player.
        assertEquals(alex.m_20148_(), tag.m_128342_("HolderUuid"));
        assertTrue(tag.m_128471_("HolderIsPlayer"));
        assertTrue(ForgeCustomLeashData.isHeldByEntity(boat, alex));
        assertTrue(ForgeCustomLeashData.isHeldByEntity(dragon, alex));
        // The leash is stored on the dragon itself, not on the clicked part.
        assertFalse(dragon.m_31156_()[2].getPersistentData().m_128441_("LeashAllCustomLeash"));

        // An empty-handed click detaches Bob and drops his lead.
        hold(alex, ItemStack.f_41583_);
        assertEquals(InteractionResult.CONSUME, click(alex, bob));
        assertFalse(ForgeCustomLeashData.isLeashed(bob));
        assertEquals(1, leadsDroppedNear(bob));
    }

    @Test
    void eachTickACustomLeashPullsItsTargetAndBreaksPastItsBreakDistance() {
        // A stone floor under the area toward -x and -z lets the boat and the minecart, summoned
        // with empty NBT and so falling normally, rest on it.
        host.run("fill -12 63 -12 1 63 1 minecraft:stone");
        // Bob stands 10 blocks along +x; Cara stands 20 blocks along +z.
        ServerPlayer bob = player("Bob", 10.5, 0.5);
        ServerPlayer cara = player("Cara", 0.5, 20.5);
        Boat boat = summon(EntityType.f_20552_, -9.5, 64, 0.5, "{}");
        Entity cart = summon(EntityType.f_20469_, 0.5, 64, -9.5, "{}");
        leads(alex, 4);
        // Four leads, one for each target.
        for (Entity target : List.of(bob, cara, boat, cart)) click(alex, target);

        host.tick(1);

        assertTrue(bob.m_20184_().f_82479_ < 0, "pulled west, toward Alex");
        assertTrue(bob.f_19864_, "the new motion goes to Bob's client");
        assertTrue(ForgeCustomLeashData.isHeldByEntity(bob, alex));
        // Cara, 20 blocks away, is past the 16-block limit named in the message, so her leash
        // breaks and drops its lead.
        assertFalse(ForgeCustomLeashData.isLeashed(cara), "past 16 blocks a player's leash breaks");
        assertEquals(1, leadsDroppedNear(cara));

        // Forty more ticks let the grounded boat and minecart be dragged within 6 blocks.
        host.tick(40);
        assertTrue(boat.m_20270_(alex) < 6 && cart.m_20270_(alex) < 6, "the boat and the minecart are led after Alex");
    }

    @Test
    void vanillaLeashedFlyingAndJumpingMobsFollowTheirHolderAndBreakFree() {
        // Twelve blocks along +x and six up, with empty NBT so gravity applies.
        Mob ghast = summon(EntityType.f_20453_, 12.5, 70, 0.5, "{}");
        // A single stone block under the slime lets it start on the ground, which the hop check
        // below needs.
        host.run("setblock -8 63 0 minecraft:stone");
        Mob slime = summon(EntityType.f_20526_, -7.5, 64, 0.5, "{}");
        // The phantom floats 25 blocks along +z, past the 16-block break.
        Mob phantom = summon(EntityType.f_20509_, 0.5, 64, 25.5);
        Mob cow = summon(EntityType.f_20557_, 0.5, 64, -12.5);
        // All four are tied to Alex directly rather than through the click path.
        for (Mob mob : List.of(ghast, slime, phantom, cow)) mob.m_21463_(alex, true);
        // The starting distance is kept so the later check can require the ghast to be more than 2
        // blocks closer after 20 ticks.
        double start = ghast.m_20270_(alex);

        host.tick(1);

        assertTrue(ghast.m_20184_().f_82479_ < 0 && ghast.m_20184_().f_82480_ < 0, "pulled toward Alex's chest");
        assertTrue(slime.m_20184_().f_82479_ > 0, "pulled east");
        // The vertical motion must be exactly 0.18 within float tolerance.
        assertEquals(0.18, slime.m_20184_().f_82480_, 1e-9, "a hop off the ground");
        assertNull(phantom.m_21524_(), "past 16 blocks a light flyer breaks free");
        assertEquals(1, leadsDroppedNear(phantom));
        // The cow's motion stays exactly zero after the tick.
        assertEquals(Vec3.f_82478_, cow.m_20184_(), "a type without a profile is left to vanilla");

        host.tick(20);
        assertTrue(ghast.m_20270_(alex) < start - 2);
        assertTrue(ghast.m_20186_() > 64, "a flyer does not fall");
    }

    @Test
    void theServerConfigFileSetsTheFilterTheLimitAndTheBreak() throws IOException {
        Path dir = host.dir;
        // The server is closed before the file is written and restarted on the same directory, so
        // the settings come from the file at startup rather than from a reload.
        host.close();
        Files.writeString(dir.resolve("config/leashall-server.toml"), """
                useEntityAllowList = false
                allowedEntities = []
                blockedEntities = ["minecraft:ghast"]
                maxLeashesPerPlayer = 1
                disableLeashBreak = true
                """);
        host = TestServer.restart(dir);
        level = host.server.m_129783_();
        alex = host.join("Alex");

        // Record order: allow-list switch, allowed entries, blocked entries, limit, break switch.
        assertEquals(new LeashAllSettings(false, List.of(), List.of("minecraft:ghast"), 1, true), ForgeLeashConfig.getSettings());
        Mob ghast = summon(EntityType.f_20453_, 3, 65, 0);
        Mob slime = summon(EntityType.f_20526_, -3, 65, 0);
        Mob bat = summon(EntityType.f_20549_, 0, 65, 3);
        ItemStack stack = leads(alex, 3);

        // The blocked ghast's click is consumed, but it leaves no leash and spends no lead.
        assertEquals(InteractionResult.CONSUME, click(alex, ghast), "a blocked mob's click is used up");
        assertNull(ghast.m_21524_());
        click(alex, slime);
        assertSame(alex, slime.m_21524_());
        click(alex, bat);
        // With a limit of 1 the slime takes the only slot, so the bat is refused; three leads
        // minus one for the slime leaves two.
        assertNull(bat.m_21524_(), "one leash per player");
        assertEquals(2, stack.m_41613_());

        // The slime is moved 40 blocks along +x; with the break disabled it is still held after a
        // tick.
        slime.m_6034_(40, 65, 0);
        host.tick(1);
        assertSame(alex, slime.m_21524_(), "no distance break");
    }

    // ---- rules the jobs rest on ----

    @Nested
    class Rules {
        @Test
        void theBlockListWinsOverTheAllowListWhichTakesIdsAndTags() {
            // The allow list holds a tag, the ghast's id and a malformed entry, and the ghast is
            // also blocked; the malformed entry must not stop the other two from working.
            configure("""
                    useEntityAllowList = true
                    allowedEntities = ["#leashall_test:leashable", "minecraft:ghast", "not an id!"]
                    blockedEntities = ["minecraft:ghast"]
                    """);
            Mob pig = summon(EntityType.f_20510_, 3, 64, 0);
            Mob ghast = summon(EntityType.f_20453_, -3, 65, 0);
            Mob bat = summon(EntityType.f_20549_, 0, 65, 3);
            ItemStack stack = leads(alex, 3);

            click(alex, pig);
            assertEquals(InteractionResult.CONSUME, click(alex, ghast));
            assertEquals(InteractionResult.CONSUME, click(alex, bat));

            // The pig passes through the tag, the block list overrides the ghast's allow entry,
            // and the unlisted bat is refused; only the pig spent a lead, leaving two of three.
            assertSame(alex, pig.m_21524_());
            assertNull(ghast.m_21524_());
            assertNull(bat.m_21524_());
            assertEquals(2, stack.m_41613_());
        }

        @Test
        void theLimitCountsCustomLeashesAndAllowsReclickingAHeldTarget() {
            // Only the limit is set; Bob's custom leash and the ghast's mob leash together fill
            // both slots.
            configure("maxLeashesPerPlayer = 2\n");
            ServerPlayer bob = player("Bob", 3, 0);
            Mob ghast = summon(EntityType.f_20453_, -3, 65, 0);
            Mob bat = summon(EntityType.f_20549_, 0, 65, 3);
            ItemStack stack = leads(alex, 5);

            click(alex, bob);
            click(alex, ghast);
            click(alex, bat);
            // A third target is refused once the limit is reached.
            assertNull(bat.m_21524_());
            // Re-clicking targets Alex already holds is still consumed and passes the limit check.
            assertEquals(InteractionResult.CONSUME, click(alex, ghast));
            assertEquals(InteractionResult.CONSUME, click(alex, bob));
            // Five leads minus two for Bob and the ghast leaves three.
            assertEquals(3, stack.m_41613_(), "re-clicking a held target uses no lead");
        }

        @Test
        void aCreativePlayerKeepsTheLeadAndDropsNoneOnDetaching() {
            // Sets the ability flag that this test treats as creative mode.
            alex.m_150110_().f_35937_ = true;
            Mob ghast = summon(EntityType.f_20453_, 3, 65, 0);
            ServerPlayer bob = player("Bob", -3, 0);
            ItemStack stack = leads(alex, 1);

            click(alex, ghast);
            click(alex, bob);
            // Both leashes are made, yet the single lead is still there.
            assertEquals(1, stack.m_41613_());

            hold(alex, ItemStack.f_41583_);
            click(alex, ghast);
            click(alex, bob);
            assertNull(ghast.m_21524_());
            assertFalse(ForgeCustomLeashData.isLeashed(bob));
            // Detaching in creative mode drops no lead near either target.
            assertEquals(0, leadsDroppedNear(ghast) + leadsDroppedNear(bob));
        }

        @Test
        void aPlayerCannotLeashItselfNorTakeAnotherPlayersTarget() {
            ServerPlayer bob = player("Bob", 3, 0);
            Boat boat = summon(EntityType.f_20552_, -3, 64, 0);
            leads(alex, 2);
            ItemStack bobs = leads(bob, 1);

            // A null result from the hook means nothing took Alex's click on himself.
            assertNull(ForgeHooks.onInteractEntity(alex, alex, InteractionHand.MAIN_HAND));
            click(alex, boat);
            // Bob tries to take the boat Alex already holds.
            click(bob, boat);

            assertTrue(ForgeCustomLeashData.isHeldByEntity(boat, alex));
            // Bob's click on Alex's boat leaves it with Alex and costs Bob no lead.
            assertEquals(1, bobs.m_41613_());
        }

        @Test
        void aMissingPlayerHolderKeepsTheLeashButAGoneMobOrFenceDropsIt() {
            ServerPlayer bob = player("Bob", 3, 0);
            Boat boat = summon(EntityType.f_20552_, -3, 64, 0);
            Boat raft = summon(EntityType.f_20552_, 0, 64, 3);
            Mob cow = summon(EntityType.f_20557_, 0, 64, -3);
            BlockPos post = fenceAt(5, 64, 5);
            leads(alex, 2);
            click(alex, boat);
            click(alex, raft);
            // Sneaking with an empty hand on the cow hands Alex's leashes to it, so the boat's
            // holder is a mob, not a player.
            alex.m_20260_(true);
            hold(alex, ItemStack.f_41583_);
            click(alex, cow);
            alex.m_20260_(false);
            assertTrue(ForgeCustomLeashData.isHeldByEntity(boat, cow));
            assertFalse(ForgeCustomLeashData.isHolderPlayer(boat));
            // The raft is tied straight to the fence.
            assertTrue(ForgeCustomLeashData.leashToFence(raft, level, post));
            leads(alex, 1);
            // Bob is leashed to Alex with a fresh single lead.
            click(alex, bob);

            // Alex leaves, the cow is removed and the fence block is replaced; one tick lets the
            // mod check every holder.
            host.run("leave Alex");
            cow.m_146870_();
            level.m_7731_(post, Blocks.f_50016_.m_49966_(), 3);
            host.tick(1);

            // A player holder who is merely offline keeps the leash, while a gone mob or fence
            // drops it with one lead each.
            assertEquals(CustomHolderType.ENTITY, ForgeCustomLeashData.getHolderType(bob), "kept for Alex to come back");
            assertFalse(ForgeCustomLeashData.isLeashed(boat));
            assertFalse(ForgeCustomLeashData.isLeashed(raft));
            assertEquals(1, leadsDroppedNear(boat));
            assertEquals(1, leadsDroppedNear(raft));
        }

        @Test
        void theDragonIsPulledAtMostThreeBlocksATickAndHeldTo96Blocks() {
            // Ninety blocks along +z from Alex, with gravity on.
            EnderDragon dragon = summon(EntityType.f_20565_, 0.5, 64, 90.5, "{}");
            leads(alex, 1);
            click(alex, dragon);
            host.tick(1);
            double speed = dragon.m_20184_().m_82553_();
            // The speed must be positive and at most 3, with a small tolerance for float error.
            assertTrue(speed > 0 && speed <= 3.0 + 1e-9, "speed " + speed);
            // Negative z motion is toward Alex.
            assertTrue(dragon.m_20184_().f_82481_ < 0);
            host.tick(10);
            assertTrue(dragon.m_20186_() > 63, "the dragon flies: pulled over no ground, it does not fall");

            // Moved to 120 blocks along +z, beyond the 96-block hold, the leash breaks on the next
            // tick.
            dragon.m_6034_(0.5, 64, 120.5);
            host.tick(1);
            assertFalse(ForgeCustomLeashData.isLeashed(dragon));
        }

        @Test
        void withinTheSlackNothingIsPulledAndTheBreakCanBeTurnedOff() {
            // Only the break is disabled; every other setting keeps its current value.
            configure("disableLeashBreak = true\n");
            // Bob is 2 blocks along +x, inside the slack; Cara is 40 along +z and the squid 40
            // along -z, both far past any break distance.
            ServerPlayer bob = player("Bob", 2.5, 0.5);
            ServerPlayer cara = player("Cara", 0.5, 40.5);
            Mob squid = summon(EntityType.f_20480_, 0.5, 65, -40.5);
            leads(alex, 2);
            click(alex, bob);
            click(alex, cara);
            squid.m_21463_(alex, true);

            host.tick(1);

            // Inside the slack Bob gets no motion and no flag sending motion to his client.
            assertEquals(Vec3.f_82478_, bob.m_20184_());
            assertFalse(bob.f_19864_);
            // With the break off, Cara stays leashed at 40 blocks and is pulled toward -z.
            assertTrue(ForgeCustomLeashData.isHeldByEntity(cara, alex));
            assertTrue(cara.m_20184_().f_82481_ < 0);
            // The squid's mob leash is also kept, and the squid is pulled toward +z, back to Alex.
            assertSame(alex, squid.m_21524_());
            assertTrue(squid.m_20184_().f_82481_ > 0);
        }
    }
}
