// Stand-in for GTCEu's GTRegistrate: a mod's registrate; its items, creative tab and machines (block, item, block entity type)
// go into the registries when the mod's RegisterEvent for each registry fires (GTCEu's own ones register at once).
package com.gregtechceu.gtceu.api.registry.registrate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import com.gregtechceu.gtceu.GTCEu;
import com.gregtechceu.gtceu.api.block.MetaMachineBlock;
import com.gregtechceu.gtceu.api.blockentity.BlockEntityCreationInfo;
import com.gregtechceu.gtceu.api.machine.MachineDefinition;
import com.gregtechceu.gtceu.api.machine.MetaMachine;
import com.gregtechceu.gtceu.api.machine.multiblock.MultiblockControllerMachine;
import com.tterrag.registrate.builders.CreativeModeTabBuilder;
import com.tterrag.registrate.builders.ItemBuilder;
import com.tterrag.registrate.util.entry.RegistryEntry;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.event.lifecycle.FMLConstructModEvent;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.registries.RegistryManager;
import net.minecraftforge.registries.RegistryObject;

public class GTRegistrate {
    private final String modid;
    private final List<Pending<?>> pending = new ArrayList<>();
    private final Set<ResourceKey<?>> registered = new HashSet<>();
    private final Set<IEventBus> buses = new HashSet<>();
    private final List<RegistryObject<? extends Item>> items = new ArrayList<>();
    private Supplier<RegistryEntry<CreativeModeTab>> currentTab;

    private record Pending<T>(ResourceKey<? extends Registry<T>> key, ResourceLocation id, Supplier<? extends T> factory) {
    }

    private GTRegistrate(String modid) {
        this.modid = modid;
    }

    /**
     * A registrate for the mod. Made while that mod is being built, it listens on the mod's bus; otherwise (GTCEu's and
     * its neighbours' own content) it registers each entry at once, as vanilla content does.
     */
    public static GTRegistrate create(String modId) {
        GTRegistrate r = new GTRegistrate(modId);
        if (ModLoadingContext.get().getActiveNamespace().equals(modId)) r.registerEventListeners(ModLoadingContext.get().getActiveContainer().getEventBus());
        return r;
    }

    public String getModid() {
        return modid;
    }

    public GTRegistrate registerEventListeners(IEventBus bus) {
        if (buses.add(bus)) {
            bus.addListener(EventPriority.NORMAL, false, RegisterEvent.class, this::onRegister);
            bus.addListener(EventPriority.NORMAL, false, FMLConstructModEvent.class, e -> GTCEu.start());
        }
        return this;
    }

    private synchronized void onRegister(RegisterEvent event) {
        ResourceKey<?> key = event.getRegistryKey();
        if (!registered.add(key)) return;
        for (Pending<?> p : List.copyOf(pending)) if (p.key().equals(key)) registerNow(p);
    }

    private <T> void registerNow(Pending<T> p) {
        RegistryManager.ACTIVE.getRegistry(p.key()).register(ResourceKey.m_135785_(p.key(), p.id()), p.factory().get());
    }

    /** Queues an entry for its registry's event (or registers it now: no mod bus, or that event has passed). */
    public synchronized <R, T extends R> RegistryObject<T> entry(ResourceKey<? extends Registry<R>> key, String name, Supplier<T> factory) {
        ResourceLocation id = new ResourceLocation(modid, name);
        Pending<R> p = new Pending<>(key, id, factory);
        pending.add(p);
        if (buses.isEmpty() || registered.contains(key)) registerNow(p);
        return RegistryObject.create(id, key, modid);
    }

    public GTRegistrate creativeModeTab(Supplier<RegistryEntry<CreativeModeTab>> tab) {
        this.currentTab = tab;
        return this;
    }

    public CreativeModeTabBuilder defaultCreativeTab(String name, Consumer<CreativeModeTab.Builder> config) {
        return new CreativeModeTabBuilder(this, name, config);
    }

    public <T extends Item> ItemBuilder<T> item(String name, Function<Item.Properties, T> factory) {
        return new ItemBuilder<>(this, name, factory);
    }

    /** Called by the item builder: the item is listed under this registrate (for its creative tab). */
    public void addItem(RegistryObject<? extends Item> item) {
        items.add(item);
    }

    /** Items of this registrate, in registration order. */
    public List<Item> getItems() {
        List<Item> out = new ArrayList<>();
        for (RegistryObject<? extends Item> o : items) if (o.isPresent()) out.add(o.get());
        return out;
    }

    public MachineBuilder machine(String name, Function<BlockEntityCreationInfo, MetaMachine> factory) {
        return machine(name, factory, MetaMachineBlock::new);
    }

    public MachineBuilder machine(String name, Function<BlockEntityCreationInfo, MetaMachine> factory,
                                  BiFunction<BlockBehaviour.Properties, MachineDefinition, Block> blockFactory) {
        return new MachineBuilder(this, name, factory, blockFactory);
    }

    public MultiblockMachineBuilder multiblock(String name, Function<BlockEntityCreationInfo, ? extends MultiblockControllerMachine> factory) {
        return new MultiblockMachineBuilder(this, name, factory::apply);
    }

    static ResourceKey<Registry<Item>> itemKey() {
        return Registries.f_256913_;
    }
}
