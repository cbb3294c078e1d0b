package dev.renrorio.forge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.contraptions.Contraption;
import dev.renrorio.api.EntityLightDefinition;
import dev.renrorio.api.Falloff;
import dev.renrorio.api.InventoryScanner;
import dev.renrorio.api.ItemLightDefinition;
import dev.renrorio.api.LightBehavior;
import dev.renrorio.api.LightEntry;
import dev.renrorio.api.LightEntrySink;
import dev.renrorio.api.RenroRioAPI;
import dev.renrorio.core.config.CoreBackend;
import dev.renrorio.core.config.DefinitionRegistry;
import dev.renrorio.core.config.Quality;
import dev.renrorio.core.engine.LightingEngine;
import dev.renrorio.core.engine.source.PointLightEntry;
import dev.renrorio.core.engine.spatial.SpatialIndex;
import dev.renrorio.core.scan.InventoryScannerRegistry;
import dev.renrorio.forge.client.LiveSnapshot;
import host.ClientInput;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.decoration.LeashFenceKnotEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.api.CuriosApi;

/** Truly Bright on the client start; the item and entity JSON it reads are under assets/renrorio_test/dynamiclights. */
class RenroRioClientTest {
    private static final List<String> lines = new ArrayList<>();
    private static final List<Entity> added = new ArrayList<>();
    private static Minecraft mc;
    private static int nextId = 70_000;

    @BeforeAll
    static void start() throws Exception {
        mc = Main.start(Files.createTempDirectory("client"), lines::add);
        rebuild();
    }

    @AfterAll
    static void stop() {
        mc.stop();
    }

    @AfterEach
    void cleanUp() throws Exception {
        for (Entity e : added) mc.f_91073_.m_171642_(e.m_19879_(), Entity.RemovalReason.DISCARDED);
        added.clear();
        hold(ItemStack.f_41583_, ItemStack.f_41583_);
        CuriosApi.getCuriosInventory(mc.f_91074_).ifPresent(h -> h.setEquippedCurio("ring", 0, ItemStack.f_41583_));
        RenroRioForge.get().config().quality = Quality.FANCY;
        rebuild();
    }

    /** One client tick after the FANCY quality's 50 ms between snapshot rebuilds has passed. */
    private static void rebuild() throws InterruptedException {
        Thread.sleep(60);
        mc.tick();
    }

    /** The local player holds these (through the server player it mirrors) from the next tick on. */
    private static void hold(ItemStack main, ItemStack off) {
        ServerPlayer sp = mc.serverPlayer();
        sp.m_21008_(InteractionHand.MAIN_HAND, main);
        sp.m_21008_(InteractionHand.OFF_HAND, off);
    }

    /** Adds the entity to the client level, dx/dz blocks from the player. */
    private static <T extends Entity> T add(T entity, double dx, double dz) {
        entity.m_6034_(mc.f_91074_.m_20185_() + dx, mc.f_91074_.m_20186_(), mc.f_91074_.m_20189_() + dz);
        mc.f_91073_.m_104627_(nextId++, entity);
        added.add(entity);
        return entity;
    }

    /** The published light of an entity (its id is the entry's source id), or null. */
    private static PointLightEntry light(Entity e) {
        SpatialIndex snap = LiveSnapshot.CURRENT;
        for (int i = 0; i < snap.entryCount(); i++) {
            if (snap.entry(i) instanceof PointLightEntry p && p.sourceId() == e.m_19879_()) return p;
        }
        return null;
    }

    /** The published light entries at exactly this point. */
    private static List<PointLightEntry> lightsAt(double x, double y, double z) {
        List<PointLightEntry> out = new ArrayList<>();
        SpatialIndex snap = LiveSnapshot.CURRENT;
        for (int i = 0; i < snap.entryCount(); i++) {
            if (snap.entry(i) instanceof PointLightEntry p
                    && Math.abs(p.x() - x) < 1e-6 && Math.abs(p.y() - y) < 1e-6 && Math.abs(p.z() - z) < 1e-6) out.add(p);
        }
        return out;
    }

    // ---- P23-J1: the API ----

    @Test
    void itemsRegisteredThroughTheApiLightThePlayerHoldingThem() throws Exception {
        RenroRioAPI.item("minecraft:apple").luminance(9).color(1f, 0.5f, 0.25f).register();
        assertEquals(9, RenroRioAPI.viewItem("minecraft:apple").orElseThrow().luminance());

        hold(new ItemStack(Items.f_42410_), ItemStack.f_41583_);
        rebuild();
        PointLightEntry lit = light(mc.f_91074_);
        assertNotNull(lit);
        assertEquals(9, lit.luminance());
        assertEquals(0.5f, lit.green());
        assertEquals(mc.f_91074_.m_20188_(), lit.y());
        assertTrue(LiveSnapshot.CURRENT.queryLuminanceAt((int) Math.floor(lit.x()), (int) Math.floor(lit.y()), (int) Math.floor(lit.z())) > 7);
    }

    @Test
    void apiRulesAndViews() {
        assertThrows(IllegalArgumentException.class, () -> RenroRioAPI.item("minecraft:apple").luminance(15.5));
        assertThrows(IllegalArgumentException.class, () -> RenroRioAPI.item("minecraft:apple").luminance(Double.NaN));
        assertThrows(IllegalArgumentException.class, () -> RenroRioAPI.entity("").luminance(3));
        assertThrows(IllegalStateException.class, () -> RenroRioAPI.installBackend(
                new CoreBackend(new DefinitionRegistry(), new InventoryScannerRegistry(), new LightingEngine())));
        assertTrue(RenroRioAPI.viewItem("minecraft:cobblestone").isEmpty());
        // built-in table: lava bucket 15, lost under water
        ItemLightDefinition lava = RenroRioAPI.viewItem("minecraft:lava_bucket").orElseThrow();
        assertEquals(15, lava.luminance());
        assertTrue(lava.waterSensitive());
        // the hand scanner first, then Curios (its stand-in is loaded)
        assertEquals(List.of("renrorio:main_off_hand", "renrorio:curios"),
                RenroRioAPI.viewInventoryScanners().stream().limit(2).map(InventoryScanner::id).toList());
        assertThrows(UnsupportedOperationException.class, () -> RenroRioAPI.viewEntityDefinitions().clear());
    }

    @Test
    void behaviorsEmitUntilTheyReportRemoved() throws Exception {
        boolean[] removed = {false};
        double x = mc.f_91074_.m_20185_() - 20, y = mc.f_91074_.m_20186_() + 1, z = mc.f_91074_.m_20189_();
        RenroRioAPI.behavior(new LightBehavior() {
            @Override
            public void emit(LightEntrySink sink) {
                sink.accept(LightEntry.whitePoint("test:lamp", x, y, z, 12, 6, Falloff.LINEAR));
                // above 15 is capped; nothing (or NaN) is dropped
                sink.accept(LightEntry.whitePoint("test:sun", x, y + 3, z, 40, 6, Falloff.LINEAR));
                sink.accept(LightEntry.whitePoint("test:dark", x, y - 3, z, 0, 6, Falloff.LINEAR));
            }

            @Override
            public boolean isRemoved() {
                return removed[0];
            }
        }).register();
        rebuild();
        assertEquals(12, lightsAt(x, y, z).get(0).luminance());
        assertEquals(15, lightsAt(x, y + 3, z).get(0).luminance());
        assertTrue(lightsAt(x, y - 3, z).isEmpty());
        assertTrue(LiveSnapshot.CURRENT.queryLuminanceAt((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)) > 10);

        removed[0] = true;
        rebuild();
        assertTrue(lightsAt(x, y, z).isEmpty());
        assertEquals(0, LiveSnapshot.CURRENT.queryLuminanceAt((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)));
    }

    // ---- P23-J2: JSON definitions read at the client's resource reload ----

    @Test
    void jsonDefinitionsFromResourcesAreLoadedAtStart() {
        // the resource-pack layer wins over the built-in glowstone dust (8)
        ItemLightDefinition dust = RenroRioAPI.viewItem("minecraft:glowstone_dust").orElseThrow();
        assertEquals(5, dust.luminance());
        assertEquals(0.25f, dust.red());
        assertEquals(1.0f, dust.blue());
        // "block" takes the block's own light (magma 3)
        ItemLightDefinition magma = RenroRioAPI.viewItem("minecraft:magma_block").orElseThrow();
        assertEquals(3, magma.luminance());
        assertTrue(magma.waterSensitive());
        // "block" on an item that is no block, a luminance above 15 and a file not ending in .json: left out
        assertTrue(RenroRioAPI.viewItem("minecraft:stick").isEmpty());
        assertTrue(RenroRioAPI.viewItem("minecraft:coal").isEmpty());
        assertTrue(RenroRioAPI.viewItem("minecraft:string").isEmpty());
        // the entity file with an unknown predicate type is left out
        assertEquals(List.of("minecraft:cow", "minecraft:cow", "minecraft:glow_squid", "minecraft:pig", "minecraft:pig"),
                RenroRioAPI.viewEntityDefinitions().stream().map(EntityLightDefinition::id).sorted().toList());
    }

    // ---- P23-J3: entity predicates ----

    @Test
    void entityDefinitionsLightTheEntitiesTheirPredicatesMatch() throws Exception {
        Level level = mc.f_91073_;
        Pig pig = add(new Pig(EntityType.f_20510_, level), 20, 0);
        Cow still = add(new Cow(EntityType.f_20557_, level), -20, 0);
        Cow moving = add(new Cow(EntityType.f_20557_, level), 0, 20);
        moving.m_20256_(new Vec3(0.3, 0, 0));
        rebuild();
        // flag never matches, so the overworld definition after it decides: 12, orange
        assertEquals(12, light(pig).luminance());
        assertEquals(0.5f, light(pig).green());
        assertEquals(0.0f, light(pig).blue());
        // "type pig" never matches a cow; "moving" needs 0.1 blocks a tick
        assertNull(light(still));
        assertEquals(6, light(moving).luminance());

        moving.m_20256_(new Vec3(0.05, 0, 0));
        still.m_7311_(40);
        rebuild();
        assertNull(light(moving));
        // a burning entity gives full white light, whatever its definitions say
        assertEquals(15, light(still).luminance());
        assertEquals(1.0f, light(still).blue());
    }

    @Test
    void entityLightRules() throws Exception {
        // a built-in entity type beats its JSON definition (glow squid 10, not 3)
        Mob squid = add(new Mob(EntityType.f_147034_, mc.f_91073_) { }, 20, 0);
        // farther than 32 blocks from the camera: not scanned
        Pig far = add(new Pig(EntityType.f_20510_, mc.f_91073_), 40, 0);
        rebuild();
        assertEquals(10, light(squid).luminance());
        assertNull(light(far));
    }

    @Test
    void manyEntitiesAreFoundThroughTheLevelsEntityLookup() throws Exception {
        for (int i = 0; i < 520; i++) add(new LeashFenceKnotEntity(EntityType.f_20464_, mc.f_91073_), 100 + i % 20, 100 + i / 20);
        Pig pig = add(new Pig(EntityType.f_20510_, mc.f_91073_), 20, 0);
        rebuild();
        assertTrue(mc.f_91073_.m_104813_() >= 512);
        assertEquals(12, light(pig).luminance());
    }

    // ---- P23-J4: the client tick rebuilds and publishes the snapshot ----

    @Test
    void theClientTickRebuildsAsOftenAsTheQualityAllowsAndOffClears() throws Exception {
        LightingEngine engine = RenroRioForge.get().engine();
        // FASTEST: at most one rebuild in 500 ms
        RenroRioForge.get().config().quality = Quality.FASTEST;
        hold(new ItemStack(Items.f_42448_), ItemStack.f_41583_);
        Thread.sleep(510);
        mc.tick();
        assertEquals(15, light(mc.f_91074_).luminance());
        assertSame(engine.currentSnapshot(), LiveSnapshot.CURRENT);
        assertTrue(engine.lastDirtiedSectionCount() > 0);
        hold(ItemStack.f_41583_, ItemStack.f_41583_);
        mc.tick();
        mc.tick();
        assertNotNull(light(mc.f_91074_));
        Thread.sleep(510);
        mc.tick();
        assertNull(light(mc.f_91074_));

        hold(new ItemStack(Items.f_42448_), ItemStack.f_41583_);
        Thread.sleep(510);
        mc.tick();
        RenroRioForge.get().config().quality = Quality.OFF;
        mc.tick();
        assertSame(SpatialIndex.EMPTY, LiveSnapshot.CURRENT);
        // switched on again, the first tick rebuilds; with REALTIME so does every later one
        RenroRioForge.get().config().quality = Quality.REALTIME;
        mc.tick();
        assertEquals(15, light(mc.f_91074_).luminance());
        hold(ItemStack.f_41583_, ItemStack.f_41583_);
        mc.tick();
        assertNull(light(mc.f_91074_));
    }

    // ---- P23-J5: light injected where entities are rendered ----

    @Test
    void theEntityLightTheRendererReadsIsRaisedByDynamicLight() throws Exception {
        int vanilla = mc.m_91290_().getPackedLightCoords(mc.f_91074_, 0f);
        hold(new ItemStack(Items.f_42448_), ItemStack.f_41583_);
        rebuild();
        int lit = mc.m_91290_().getPackedLightCoords(mc.f_91074_, 0f);
        assertTrue((lit >> 4 & 0xF) > (vanilla >> 4 & 0xF), Integer.toHexString(vanilla) + " -> " + Integer.toHexString(lit));
        // the sky light bits are kept
        assertEquals(vanilla >>> 20, lit >>> 20);
        hold(ItemStack.f_41583_, ItemStack.f_41583_);
        rebuild();
        assertEquals(vanilla, mc.m_91290_().getPackedLightCoords(mc.f_91074_, 0f));
    }

    // ---- P23-J6: scanners ----

    @Test
    void handsDroppedAndFramedItemsAndCuriosGiveLight() throws Exception {
        // main hand apple 9 (from the API test or registered here), off hand glowstone dust 5: the brighter wins
        RenroRioAPI.item("minecraft:apple").luminance(9).register();
        hold(new ItemStack(Items.f_42410_), new ItemStack(Items.f_42525_));
        // a lava bucket dropped 20 blocks east, glowstone dust framed 20 blocks west and a pig burning 20 blocks south,
        // on the server: the client's copies of the two entities hold the stacks, the pig's burns
        ClientInput.input(mc, "summon minecraft:item 20.5 64 0.5 {NoGravity:1b,Item:{id:\"minecraft:lava_bucket\",Count:1b}}",
                "summon minecraft:item_frame -19.5 64 0.5 {Item:{id:\"minecraft:glowstone_dust\",Count:1b}}",
                "summon minecraft:pig 0.5 64 20.5 {NoGravity:1b,Fire:400s}");
        ItemEntity drop = copy(ItemEntity.class);
        ItemFrame frame = copy(ItemFrame.class);
        Pig pig = copy(Pig.class);
        rebuild();
        assertEquals(9, light(mc.f_91074_).luminance());
        assertEquals(15, light(drop).luminance());
        assertEquals(5, light(frame).luminance());
        assertEquals(0.25f, light(frame).red());
        assertEquals(15, light(pig).luminance());

        // a lava bucket worn in a curio slot outshines both hands
        CuriosApi.getCuriosInventory(mc.f_91074_).ifPresent(h -> h.setEquippedCurio("ring", 0, new ItemStack(Items.f_42448_)));
        rebuild();
        assertEquals(15, light(mc.f_91074_).luminance());
        ClientInput.input(mc, "kill " + drop.m_20149_(), "kill " + frame.m_20149_(), "kill " + pig.m_20149_());
    }

    /** The client level's copy of a server entity of the class. */
    private static <T extends Entity> T copy(Class<T> type) {
        return mc.f_91073_.allEntities().stream().filter(type::isInstance).map(type::cast).findFirst().orElseThrow();
    }

    @Test
    void scannerRules() throws Exception {
        // under water a water-sensitive item gives nothing, others still shine
        Cow diver = add(new Cow(EntityType.f_20557_, mc.f_91073_) {
            @Override
            public boolean m_5842_() {
                return true;
            }
        }, 20, 0);
        diver.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42448_));
        Cow dry = add(new Cow(EntityType.f_20557_, mc.f_91073_), -20, 0);
        dry.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42448_));
        // a scanner that throws is dropped, and the others go on
        RenroRioAPI.scanner(new InventoryScanner() {
            @Override
            public String id() {
                return "test:broken";
            }

            @Override
            public void scan(dev.renrorio.api.InventoryScanContext context) {
                throw new IllegalStateException("broken");
            }
        }).register();
        rebuild();
        assertNull(light(diver));
        assertEquals(15, light(dry).luminance());
        assertFalse(RenroRioAPI.viewInventoryScanners().stream().anyMatch(s -> s.id().equals("test:broken")));

        diver.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42525_));
        rebuild();
        assertEquals(5, light(diver).luminance());
    }

    // ---- P23-J7: Create contraptions ----

    static class TestContraption extends AbstractContraptionEntity {
        TestContraption(Level level) {
            super(EntityType.f_20464_, level);
        }
    }

    @Test
    void lightBlocksOnAContraptionMoveAndTurnWithIt() throws Exception {
        Contraption contraption = new Contraption();
        BlockPos beacon = new BlockPos(2, 0, 0), stone = new BlockPos(0, 1, 0);
        contraption.getBlocks().put(beacon, new StructureTemplate.StructureBlockInfo(beacon, Blocks.f_50273_.m_49966_(), null));
        contraption.getBlocks().put(stone, new StructureTemplate.StructureBlockInfo(stone, Blocks.f_50069_.m_49966_(), null));
        TestContraption carrier = new TestContraption(mc.f_91073_);
        carrier.setContraption(contraption);
        add(carrier, 20, 0);
        double x = carrier.m_20185_(), y = carrier.m_20186_(), z = carrier.m_20189_();
        rebuild();
        assertEquals(15, lightsAt(x + 2, y, z).get(0).luminance());
        assertTrue(lightsAt(x, y + 1, z).isEmpty());

        // turned a quarter (yaw 90): local +X points to world -Z; moved one block up
        carrier.m_146922_(90f);
        carrier.m_6034_(x, y + 1, z);
        rebuild();
        assertTrue(lightsAt(x + 2, y, z).isEmpty());
        assertEquals(15, lightsAt(x, y + 1, z - 2).get(0).luminance());

        mc.f_91073_.m_171642_(carrier.m_19879_(), Entity.RemovalReason.DISCARDED);
        rebuild();
        assertTrue(lightsAt(x, y + 1, z - 2).isEmpty());
    }
}
