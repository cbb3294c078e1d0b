/*
 * Starts one client for the whole class and checks the client-side mixins through the behaviour
 * they change. It covers when a gas-tank stack gathers its capabilities again and whether saved
 * capability data is refused, chunk lookups of two scene levels seen through Starlight's
 * ExtendedWorld, and EMI searches before and after a bake. It also covers the forced pose left
 * when TACZ clears its crawl while GoProne's prone flag is on. An attach listener, registered
 * before startup, counts attach events per stack and records the last provider attached. Tests
 * detect a regathering by a higher count or a new provider instance. Both maps are keyed by
 * identity and never cleared, so each test works only on stacks it creates.
 */
package com.torlerel.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.IdentityHashMap;
import java.util.function.Consumer;

import alpvax.mc.goprone.platform.service.Services;
import brachy.modularui.drawable.schema.SchemaLevel;
import ca.spottedleaf.starlight.common.world.ExtendedWorld;
import com.tacz.guns.client.gameplay.LocalPlayerCrawl;
import dev.emi.emi.search.EmiSearch;
import earth.terrarium.adastra.common.items.GasTankItem;
import guideme.scene.level.GuidebookLevel;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The client mixins of the deepspace config: P011-J33 (client half), P011-J34, P015-J2 / P019-J2, P017-J3 / P018-J1, P018-J2 / P019-J1. */
class DeepSpaceMixinsClientTest {
    /**
     * Collects every line the client passes to the callback given to Main.start.
     */
    private static final List<String> lines = new ArrayList<>();
    /**
     * One client is shared by all tests; it is created in start and stopped in stop.
     */
    private static Minecraft mc;

    /** attach events per stack, and the provider attached the last time */
    private static final Map<ItemStack, Integer> attached = new IdentityHashMap<>();
    /**
     * Holds the provider most recently attached to each stack. assertSame and assertNotSame on it
     * tell whether a stack gathered its caps again.
     */
    private static final Map<ItemStack, Number> numbers = new IdentityHashMap<>();
    /**
     * Runs for every ItemStack attach event. It adds one to the stack's count, replaces its
     * recorded provider and attaches that provider under deepspace_test:number. The provider is
     * then saved with the stack's caps and can receive saved data under that key.
     */
    private static final Consumer<AttachCapabilitiesEvent<ItemStack>> attach = e -> {
        attached.merge(e.getObject(), 1, Integer::sum);
        Number n = new Number();
        numbers.put(e.getObject(), n);
        e.addCapability(new ResourceLocation("deepspace_test", "number"), n);
    };

    /**
     * Exposes no capability, but serializes one int under "value". Its value shows whether
     * "ForgeCaps" data saved under its key was loaded back onto a stack.
     */
    static final class Number implements ICapabilityProvider, INBTSerializable<CompoundTag> {
        int value;

        @Override
        public <T> LazyOptional<T> getCapability(net.minecraftforge.common.capabilities.Capability<T> cap, net.minecraft.core.Direction side) {
            return LazyOptional.empty();
        }

        @Override
        public CompoundTag serializeNBT() {
            CompoundTag tag = new CompoundTag();
            tag.m_128405_("value", value);
            return tag;
        }

        @Override
        public void deserializeNBT(CompoundTag nbt) {
            value = nbt.m_128451_("value");
        }
    }

    @BeforeAll
    static void start() throws Exception {
        // Registered before the client is started, so the listener is already in place for stacks
        // built from then on.
        MinecraftForge.EVENT_BUS.addGenericListener(ItemStack.class, attach);
        // The client runs from a fresh temporary directory. The instance is kept for the pose test
        // and for stopping.
        mc = Main.start(Files.createTempDirectory("client"), lines::add);
    }

    @AfterAll
    static void stop() {
        MinecraftForge.EVENT_BUS.unregister(attach);
        mc.stop();
    }

    /**
     * Reuses the item already registered under id, or else registers fresh there, so a second run
     * in the same JVM does not register the id twice. The found item's own key is compared with id
     * because a lookup can return an item registered under a different id.
     */
    private static Item item(String id, Item fresh) {
        ResourceLocation rl = new ResourceLocation(id);
        Item existing = BuiltInRegistries.f_257033_.m_7745_(rl);
        if (existing != null && BuiltInRegistries.f_257033_.m_7981_(existing).equals(rl)) return existing;
        return Registry.m_122965_(BuiltInRegistries.f_257033_, rl, fresh);
    }

    /**
     * The tag's only entry is an empty compound under "BotariumData". The tests depend on that key
     * being present, not on what it holds.
     */
    private static CompoundTag botariumData() {
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("BotariumData", new CompoundTag());
        return tag;
    }

    @Test
    void gasTanksRebuildTheirCapsWhenTheirTagCarriesBotariumData() {
        // P015-J2 (P019-J2 is its copy, left out): setTag with BotariumData gathers the tank's caps afresh
        ItemStack tank = new ItemStack(item("ad_astra:gas_tank", new GasTankItem(new Item.Properties(), 1000)));
        // Touches the caps first, so the tank has one attach event and a recorded provider to
        // compare against.
        tank.getCapability(ForgeCapabilities.ITEM_HANDLER);
        Number before = numbers.get(tank);
        // A tag without BotariumData leaves the recorded provider as it was.
        tank.m_41751_(new CompoundTag());
        assertSame(before, numbers.get(tank));
        // With BotariumData the same stack fires a second attach event and gets a new provider, as
        // the next two assertions show.
        tank.m_41751_(botariumData());
        assertEquals(2, attached.get(tank));
        assertNotSame(before, numbers.get(tank));

        // other items keep their caps
        ItemStack bucket = new ItemStack(Items.f_42446_);
        // The f_42446_ stack gets the same tag after its caps are touched and still has only its
        // first attach event.
        bucket.getCapability(ForgeCapabilities.ITEM_HANDLER);
        bucket.m_41751_(botariumData());
        assertEquals(1, attached.get(bucket));
    }

    @Test
    void savedCapsDataIsNotLoadedOntoGasTanks() {
        // P018-J2 (P019-J1 is its copy, left out): a large gas tank (not a Botarium item here) gets no saved caps back
        Item large = item("ad_astra:large_gas_tank", new Item(new Item.Properties()));
        // Each item is saved, given a "ForgeCaps" entry whose deepspace_test:number holds 7, then
        // loaded. The f_42446_ copy reads 7 back. The stack of the item under
        // ad_astra:large_gas_tank keeps 0, the value of a new Number.
        for (Item it : List.of(large, Items.f_42446_)) {
            CompoundTag saved = new ItemStack(it).m_41739_(new CompoundTag());
            CompoundTag n = new CompoundTag();
            n.m_128405_("value", 7);
            CompoundTag caps = new CompoundTag();
            caps.m_128365_("deepspace_test:number", n);
            saved.m_128365_("ForgeCaps", caps);
            ItemStack loaded = ItemStack.m_41712_(saved);
            // Touches the loaded stack's caps before its recorded provider is read.
            loaded.getCapability(ForgeCapabilities.ITEM_HANDLER);
            assertEquals(it == large ? 0 : 7, numbers.get(loaded).value);
        }
    }

    @Test
    void sceneLevelsAnswerStarlightsImmediateChunkLookups() {
        // P017-J3 / P018-J1: both levels hand out the chunks they hold, and load none
        GuidebookLevel guide = new GuidebookLevel();
        // The cast has to go through Object because GuidebookLevel does not declare ExtendedWorld.
        // The calls below succeeding shows the interface is present at run time.
        ExtendedWorld starlight = (ExtendedWorld) (Object) guide;
        // Before the level holds chunk (2, 3), both lookups return null rather than producing one.
        assertNull(starlight.getChunkAtImmediately(2, 3));
        assertNull(starlight.getAnyChunkImmediately(2, 3));
        // Once the guide's own chunk source has been asked for (2, 3) with its flag set, both
        // lookups return that same instance.
        LevelChunk loaded = guide.m_7726_().m_62227_(2, 3, true);
        assertSame(loaded, starlight.getChunkAtImmediately(2, 3));
        assertSame(loaded, starlight.getAnyChunkImmediately(2, 3));

        LevelChunk held = new LevelChunk(guide, new ChunkPos(5, 5));
        // Answers only for (5, 5), whatever the status or flag, so a lookup returning held shows
        // it went through the level's m_7726_.
        ChunkSource source = new ChunkSource() {
            @Override
            public ChunkAccess m_7587_(int x, int z, ChunkStatus status, boolean load) {
                return x == 5 && z == 5 ? held : null;
            }
        };
        // An anonymous SchemaLevel whose chunk source is replaced by the one above and whose
        // player list is empty.
        SchemaLevel schema = new SchemaLevel(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("modularui", "schema"))) {
            @Override
            public ChunkSource m_7726_() {
                return source;
            }

            @Override
            public List<? extends net.minecraft.world.entity.player.Player> m_6907_() {
                return List.of();
            }
        };
        ExtendedWorld schemaLight = (ExtendedWorld) (Object) schema;
        assertSame(held, schemaLight.getChunkAtImmediately(5, 5));
        assertSame(held, schemaLight.getAnyChunkImmediately(5, 5));
        // Any other position yields null from that source, and the lookup passes the null through.
        assertNull(schemaLight.getChunkAtImmediately(0, 0));
    }

    @Test
    void emiSearchesWaitForTheBake() {
        // P011-J34: a search before the first finished bake is dropped, even with names already there
        EmiSearch.names = List.of("minecraft:bucket");
        // An empty stacks list makes anything a search writes there visible.
        EmiSearch.stacks = List.of();
        // Before a bake the search leaves stacks empty, even though names already holds an entry.
        EmiSearch.search("bucket");
        assertEquals(List.of(), EmiSearch.stacks);
        // After bake, the same search fills stacks with ids that all contain "bucket", the seeded
        // id among them.
        EmiSearch.bake();
        EmiSearch.search("bucket");
        assertTrue(EmiSearch.stacks.contains("minecraft:bucket"), EmiSearch.stacks::toString);
        assertTrue(EmiSearch.stacks.stream().allMatch(id -> id.contains("bucket")));
    }

    @Test
    void taczKeepsGoPronesForcedPoseOnTheClient() {
        // P011-J33, client half
        LocalPlayerCrawl crawl = new LocalPlayerCrawl(mc.f_91074_);
        assertNotNull(mc.f_91074_);
        // Start a crawl, then set prone: clearing the crawl keeps SWIMMING forced. With prone
        // cleared, the next clear removes the forced pose.
        crawl.setCrawlPose(true);
        Services.PRONE.getProneData(mc.f_91074_).orElseThrow().setProne(true);
        crawl.setCrawlPose(false);
        assertEquals(Pose.SWIMMING, mc.f_91074_.getForcedPose());
        Services.PRONE.getProneData(mc.f_91074_).orElseThrow().setProne(false);
        crawl.setCrawlPose(false);
        assertNull(mc.f_91074_.getForcedPose());
    }
}
