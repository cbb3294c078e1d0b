// Stand-in for GTCEu's MachineBuilder: collects a machine's settings; register() makes its definition and queues its block,
// block item and block entity type on the registrate. Models and lang are generated data: kept only as values.
package com.gregtechceu.gtceu.api.registry.registrate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

import com.gregtechceu.gtceu.api.blockentity.BlockEntityCreationInfo;
import com.gregtechceu.gtceu.api.data.RotationState;
import com.gregtechceu.gtceu.api.machine.MachineDefinition;
import com.gregtechceu.gtceu.api.machine.MetaMachine;
import com.gregtechceu.gtceu.api.machine.multiblock.PartAbility;
import com.gregtechceu.gtceu.api.recipe.GTRecipeType;
import com.gregtechceu.gtceu.api.registry.GTRegistries;
import com.gregtechceu.gtceu.client.model.machine.MachineRenderState;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.registries.RegistryObject;

/**
 * Gathers a machine's settings through chained setters, then register() builds the definition with
 * createDefinition (which subclasses override) and copies the settings in. It turns the model
 * properties into a render-state definition whose default state carries their given values. It
 * queues the block, block item and block entity type under one name, then stores the definition in
 * GTRegistries.MACHINES, so a second register() with that name throws there. The item and block
 * entity suppliers read block.get(), so they need the block registered first. Models and lang are
 * only stored.
 */
public class MachineBuilder {
    /** A machine model as data generation builds it (nothing is generated here). */
    public interface ModelInitializer {
    }

    protected final GTRegistrate registrate;
    protected final String name;
    protected final Function<BlockEntityCreationInfo, ? extends MetaMachine> factory;
    protected final BiFunction<BlockBehaviour.Properties, MachineDefinition, Block> blockFactory;
    protected RotationState rotationState = RotationState.NON_Y_AXIS;
    protected final Map<Property<?>, Comparable<?>> modelProperties = new LinkedHashMap<>();
    protected final List<PartAbility> abilities = new ArrayList<>();
    protected final List<Component> tooltips = new ArrayList<>();
    protected GTRecipeType recipeType;
    protected String langValue;
    protected Object model;

    public MachineBuilder(GTRegistrate registrate, String name, Function<BlockEntityCreationInfo, ? extends MetaMachine> factory,
                          BiFunction<BlockBehaviour.Properties, MachineDefinition, Block> blockFactory) {
        this.registrate = registrate;
        this.name = name;
        this.factory = factory;
        this.blockFactory = blockFactory;
    }

    public MachineBuilder rotationState(RotationState rotationState) {
        this.rotationState = rotationState;
        return this;
    }

    public MachineBuilder langValue(String langValue) {
        this.langValue = langValue;
        return this;
    }

    public <T extends Comparable<T>> MachineBuilder modelProperty(Property<T> property, T defaultValue) {
        modelProperties.put(property, defaultValue);
        return this;
    }

    public MachineBuilder abilities(PartAbility... abilities) {
        Collections.addAll(this.abilities, abilities);
        return this;
    }

    public MachineBuilder tooltips(Component... components) {
        Collections.addAll(tooltips, components);
        return this;
    }

    public MachineBuilder recipeType(GTRecipeType type) {
        this.recipeType = type;
        return this;
    }

    public MachineBuilder overlayTieredHullModel(ResourceLocation overlay) {
        this.model = overlay;
        return this;
    }

    public MachineBuilder model(ModelInitializer model) {
        this.model = model;
        return this;
    }

    protected MachineDefinition createDefinition(ResourceLocation id) {
        return new MachineDefinition(id);
    }

    public MachineDefinition register() {
        MachineDefinition def = createDefinition(new ResourceLocation(registrate.getModid(), name));
        def.machineFactory = factory;
        def.rotationState = rotationState;
        def.abilities.addAll(abilities);
        def.tooltips.addAll(tooltips);
        def.recipeType = recipeType;
        def.langValue = langValue;
        StateDefinition.Builder<MachineDefinition, MachineRenderState> states = new StateDefinition.Builder<>(def);
        states.m_61104_(modelProperties.keySet().toArray(new Property<?>[0]));
        def.renderStateDefinition = states.m_61101_(MachineDefinition::defaultRenderState, MachineRenderState::new);
        MachineRenderState defaultState = def.renderStateDefinition.m_61090_();
        for (Map.Entry<Property<?>, Comparable<?>> e : modelProperties.entrySet()) defaultState = with(defaultState, e.getKey(), e.getValue());
        def.defaultRenderState = defaultState;
        RegistryObject<Block> block = registrate.entry(Registries.f_256747_, name, () -> blockFactory.apply(BlockBehaviour.Properties.m_284310_(), def));
        RegistryObject<Item> item = registrate.entry(Registries.f_256913_, name, () -> new BlockItem(block.get(), new Item.Properties()));
        registrate.addItem(item);
        RegistryObject<BlockEntityType<?>> type = registrate.entry(Registries.f_256922_, name,
                () -> BlockEntityType.Builder.m_155273_(def::createMetaMachine, block.get()).m_58966_(null));
        def.block = block;
        def.item = item;
        def.blockEntityType = type;
        GTRegistries.MACHINES.register(def.getId(), def);
        return def;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static MachineRenderState with(MachineRenderState state, Property property, Comparable value) {
        return state.m_61124_(property, value);
    }
}
