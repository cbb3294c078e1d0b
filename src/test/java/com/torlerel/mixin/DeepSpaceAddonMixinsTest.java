package com.torlerel.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;
import dev.ftb.mods.ftbchunks.net.ShareWaypointPacket;
import earth.terrarium.adastra.common.items.GasTankItem;
import host.TestServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.registries.RegistryManager;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.api.CuriosApi;
import toughasnails.api.thirst.IThirst;
import toughasnails.api.thirst.ThirstHelper;

/** The add-ons' server mixins: P012-J4, J5 (with P015-J3), P013-J1 (and P014-J1, its older copy), P013-J2, P017-J2. */
class DeepSpaceAddonMixinsTest {
    private static final ResourceLocation VILLAGE_ANIMALS = new ResourceLocation("minecraft", "village/common/animals");
    private TestServer host;
    private ServerPlayer alice;
    /** attach events per stack, and a saved number the stacks carry as a capability */
    private final Map<ItemStack, Integer> attached = new IdentityHashMap<>();
    private final Consumer<AttachCapabilitiesEvent<ItemStack>> attach = e -> {
        attached.merge(e.getObject(), 1, Integer::sum);
        e.addCapability(new ResourceLocation("deepspace_test", "number"), new Number());
    };

    static final class Number implements ICapabilityProvider, INBTSerializable<CompoundTag> {
        int value;

        @Override
        public <T> LazyOptional<T> getCapability(Capability<T> cap, net.minecraft.core.Direction side) {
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

    @BeforeEach
    void start() {
        // the village pool Genetic Animals edits, as the game loads it (an unmodifiable list)
        Registry<StructureTemplatePool> pools = RegistryManager.ACTIVE.getRegistry(Registries.f_256948_);
        if (pools.m_7745_(VILLAGE_ANIMALS) == null) Registry.m_122965_(pools, VILLAGE_ANIMALS, new StructureTemplatePool(List.of()));
        MinecraftForge.EVENT_BUS.addGenericListener(ItemStack.class, attach);
        host = TestServer.start();
        alice = host.join("Alice");
    }

    @AfterEach
    void stop() {
        MinecraftForge.EVENT_BUS.unregister(attach);
        host.close();
    }

    static Item item(String id, Item fresh) {
        ResourceLocation rl = new ResourceLocation(id);
        Item existing = BuiltInRegistries.f_257033_.m_7745_(rl);
        if (existing != null && BuiltInRegistries.f_257033_.m_7981_(existing).equals(rl)) return existing;
        return Registry.m_122965_(BuiltInRegistries.f_257033_, rl, fresh);
    }

    /** a Botarium fluid item of its own (Ad Astra's ids are left to the tests of Ad Astra's users) */
    static Item gasTank() {
        return item("deepspace_test:gas_tank", new GasTankItem(new Item.Properties(), 1000));
    }

    private static Number number(ItemStack stack) {
        // the capability map keeps providers by key; the one this test attached is read back through NBT
        CompoundTag saved = stack.m_41739_(new CompoundTag());
        Number n = new Number();
        if (saved.m_128425_("ForgeCaps", 10)) n.deserializeNBT(saved.m_128469_("ForgeCaps").m_128469_("deepspace_test:number"));
        return n;
    }

    @Test
    void botariumItemsAnswerWithAFreshFluidContainerAndDropStaleCaps() {
        // P012-J4: each query builds a new container, even after the stack's caps were invalidated
        ItemStack tank = new ItemStack(gasTank());
        LazyOptional<?> first = tank.getCapability(ForgeCapabilities.FLUID_HANDLER_ITEM);
        assertNotSame(first, tank.getCapability(ForgeCapabilities.FLUID_HANDLER_ITEM));
        tank.invalidateCaps();
        var handler = tank.getCapability(ForgeCapabilities.FLUID_HANDLER_ITEM).orElseThrow();
        assertEquals(1000, handler.fill(new FluidStack(Fluids.f_76193_, 1500), IFluidHandler.FluidAction.EXECUTE));
        assertTrue(tank.m_41783_().m_128425_("BotariumData", 10));

        // saved caps data comes back onto a bucket, not onto the tank
        ItemStack bucket = new ItemStack(Items.f_42446_);
        ItemStack freshTank = new ItemStack(gasTank());
        for (ItemStack s : List.of(bucket, freshTank)) {
            s.getCapability(ForgeCapabilities.ITEM_HANDLER);
            CompoundTag caps = new CompoundTag();
            CompoundTag n = new CompoundTag();
            n.m_128405_("value", 7);
            caps.m_128365_("deepspace_test:number", n);
            CompoundTag saved = s.m_41739_(new CompoundTag());
            saved.m_128365_("ForgeCaps", caps);
            ItemStack loaded = ItemStack.m_41712_(saved);
            assertEquals(s == bucket ? 7 : 0, number(loaded).value);
        }
    }

    @Test
    void loginRebuildsTheCapsOfFilledBotariumItems() {
        // P012-J5 (through P015-J3's invoker): at login, a tank holding BotariumData gets its caps gathered again
        ItemStack filled = new ItemStack(gasTank());
        filled.getCapability(ForgeCapabilities.FLUID_HANDLER_ITEM).orElseThrow()
                .fill(new FluidStack(Fluids.f_76193_, 500), IFluidHandler.FluidAction.EXECUTE);
        alice.m_150109_().m_6836_(0, filled);
        alice.m_150109_().m_6836_(1, new ItemStack(gasTank()));
        host.run("leave Alice");

        // another mod reads the tanks first thing at login, so their caps are built when the handler runs
        Consumer<PlayerEvent.PlayerLoggedInEvent> reader = e -> {
            for (int i = 0; i < 2; i++) e.getEntity().m_150109_().m_8020_(i).getCapability(ForgeCapabilities.ITEM_HANDLER);
        };
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, false, PlayerEvent.PlayerLoggedInEvent.class, reader);
        try {
            attached.clear();
            alice = host.join("Alice");
        } finally {
            MinecraftForge.EVENT_BUS.unregister(reader);
        }
        ItemStack filledNow = alice.m_150109_().m_8020_(0), emptyNow = alice.m_150109_().m_8020_(1);
        assertEquals(2, attached.get(filledNow));
        assertEquals(1, attached.get(emptyNow));
        assertEquals(500, filledNow.getCapability(ForgeCapabilities.FLUID_HANDLER_ITEM).orElseThrow().getFluidInTank(0).getAmount());
    }

    @Test
    void angelRingFlightCostsThirstAndFood() {
        // P013-J1 (P014-J1 is its older copy, left out): flying with the ring adds 0.075 exhaustion a block to Tough
        // As Nails' thirst and to hunger; 60 blocks are 4.5, one point of hydration and of saturation
        Item ring = item("angelring:angel_ring", new Item(new Item.Properties()));
        alice.m_143403_(GameType.SURVIVAL);
        Abilities abilities = alice.m_150110_();
        abilities.f_35936_ = true;
        abilities.f_35935_ = true;
        IThirst thirst = ThirstHelper.getThirst(alice);
        float hydration = thirst.getHydration(), saturation = alice.m_36324_().m_38722_();

        // without the ring: nothing
        alice.f_8906_.move(alice.m_20185_() + 60, alice.m_20186_() + 5, alice.m_20189_(), false);
        assertEquals(hydration, thirst.getHydration());
        assertEquals(saturation, alice.m_36324_().m_38722_());

        CuriosApi.getCuriosInventory(alice).resolve().orElseThrow().setEquippedCurio("ring", 0, new ItemStack(ring));
        alice.f_8906_.move(alice.m_20185_() + 60, alice.m_20186_(), alice.m_20189_(), false);
        assertEquals(hydration - 1.0F, thirst.getHydration());
        assertEquals(0.5F, thirst.getExhaustion(), 1e-4);
        assertEquals(saturation - 1.0F, alice.m_36324_().m_38722_());

        // hovering still costs a little (0.05 blocks a tick); landing or creative mode costs nothing
        alice.f_8906_.move(alice.m_20185_(), alice.m_20186_(), alice.m_20189_(), false);
        assertEquals(0.5F + 0.05F * 0.075F, thirst.getExhaustion(), 1e-4);
        alice.f_8906_.move(alice.m_20185_() + 60, alice.m_20186_(), alice.m_20189_(), true);
        alice.m_143403_(GameType.CREATIVE);
        alice.f_8906_.move(alice.m_20185_() + 60, alice.m_20186_(), alice.m_20189_(), false);
        assertEquals(0.5F + 0.05F * 0.075F, thirst.getExhaustion(), 1e-4);
    }

    @Test
    void geneticAnimalsFindsTheVillageAnimalPoolEditable() throws ReflectiveOperationException {
        // P013-J2: before Genetic Animals' hook runs as the server starts, the pool's template list became an ArrayList
        StructureTemplatePool pool = host.server.m_206579_().m_175515_(Registries.f_256948_).m_7745_(VILLAGE_ANIMALS);
        Field raw = StructureTemplatePool.class.getDeclaredField("f_210559_");
        raw.setAccessible(true);
        assertInstanceOf(ArrayList.class, raw.get(pool));
    }

    @Test
    void sharedWaypointsAddTheWaypointWithItsDimension() {
        // P017-J2: the clickable coordinates of a shared waypoint run "add-dim", with the name quoted when needed
        List<Component> got = new ArrayList<>();
        ServerPlayer bob = new ServerPlayer(host.server, alice.m_284548_(), new GameProfile(UUID.randomUUID(), "Bob")) {
            @Override
            public void m_213846_(Component message) {
                got.add(message);
                super.m_213846_(message);
            }
        };
        host.server.m_6846_().m_11261_(bob);
        got.clear();
        new ShareWaypointPacket("Home Base", GlobalPos.m_122643_(Level.f_46428_, new BlockPos(1, 64, -3))).handle(alice);
        Component expected = Component.m_237113_("Alice shared waypoint Home Base: ").m_7220_(Component.m_237113_("[1 64 -3]")
                .m_130938_(s -> s.m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND,
                        "/ftbchunks waypoint add-dim \"Home Base\" 1 64 -3 minecraft:overworld white true"))));
        assertEquals(List.of(expected), got);
    }
}
