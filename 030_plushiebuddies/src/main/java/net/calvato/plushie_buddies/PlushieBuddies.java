/*
 * Mod entry point. The loader runs the constructor, which hooks every deferred register of the mod
 * onto the mod event bus, adds the client setup listener only on the client, and adds a data
 * generation listener. During data generation, gatherData adds server-side providers for recipes,
 * block loot tables and block and item tags, and client-side providers for block states and item
 * models. The item tag provider takes a value from the block tag provider, so those two are
 * created in that order.
 */
package net.calvato.plushie_buddies;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.DataGenerator;
import net.minecraft.data.PackOutput;
import net.minecraft.data.loot.LootTableProvider;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.data.ExistingFileHelper;
import net.minecraftforge.data.event.GatherDataEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.calvato.plushie_buddies.block.ModBlocks;
import net.calvato.plushie_buddies.block.container.ModContainers;
import net.calvato.plushie_buddies.block.entity.ModBlockEntities;
import net.calvato.plushie_buddies.datagen.ModBlockStateProvider;
import net.calvato.plushie_buddies.datagen.ModBlockTagGenerator;
import net.calvato.plushie_buddies.datagen.ModItemModelProvider;
import net.calvato.plushie_buddies.datagen.ModItemTagGenerator;
import net.calvato.plushie_buddies.datagen.ModRecipeProvider;
import net.calvato.plushie_buddies.datagen.loot.ModBlockLootTables;
import net.calvato.plushie_buddies.item.ModCreativeModeTabs;
import net.calvato.plushie_buddies.item.ModItems;
import net.calvato.plushie_buddies.recipe.ModRecipeSerializers;
import net.calvato.plushie_buddies.recipe.ModRecipeTypes;
import net.calvato.plushie_buddies.setup.ClientSetup;
import net.calvato.plushie_buddies.sound.ModSounds;

/**
 * The loader constructs this class for the mod id given here, so the value must match the mod id
 * the mod declares.
 */
@Mod(PlushieBuddies.MOD_ID)
public class PlushieBuddies {
    public static final String MOD_ID = "plushie_buddies";

    public PlushieBuddies() {
        // The mod bus carries the registry events, so each register below must be hooked on here
        // in the constructor, before those events fire.
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Alle Register an den Mod-Bus hängen
        ModCreativeModeTabs.register(modEventBus);
        ModItems.register(modEventBus);
        // First use of ModBlocks runs its static fields, which also add the block items to
        // ModItems.ITEMS before its registry event fires.
        ModBlocks.register(modEventBus);
        ModBlockEntities.register(modEventBus);
        ModContainers.register(modEventBus);
        ModRecipeSerializers.register(modEventBus);
        ModRecipeTypes.register(modEventBus);
        ModSounds.register(modEventBus);

        // The nested supplier keeps ClientSetup from being touched on a dedicated server, where
        // this listener is never added.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> modEventBus.addListener(ClientSetup::init));
        // gatherData only runs when the game is started for data generation.
        modEventBus.addListener(this::gatherData);
    }

    private void gatherData(GatherDataEvent event) {
        DataGenerator generator = event.getGenerator();
        PackOutput packOutput = generator.getPackOutput();
        ExistingFileHelper existingFileHelper = event.getExistingFileHelper();
        CompletableFuture<HolderLookup.Provider> lookupProvider = event.getLookupProvider();

        // Each provider is added with a flag from the event, so it runs only when that side's data
        // is requested.
        generator.addProvider(event.includeServer(), new ModRecipeProvider(packOutput));
        // The empty set lists no required tables; every block loot table comes from the one
        // sub-provider, built fresh through ModBlockLootTables::new.
        generator.addProvider(event.includeServer(), new LootTableProvider(packOutput, Set.of(),
                List.of(new LootTableProvider.SubProviderEntry(ModBlockLootTables::new, LootContextParamSets.f_81421_))));

        // Kept in a local because the item tag provider below needs a value from it.
        ModBlockTagGenerator blockTagGenerator = generator.addProvider(event.includeServer(),
                new ModBlockTagGenerator(packOutput, lookupProvider, existingFileHelper));
        // Uses the block tag provider's result, so this must come after the provider above is
        // created.
        generator.addProvider(event.includeServer(), new ModItemTagGenerator(packOutput, lookupProvider,
                blockTagGenerator.m_274426_(), existingFileHelper));

        // Block state and item model files are client resources, so these two run under
        // includeClient.
        generator.addProvider(event.includeClient(), new ModBlockStateProvider(packOutput, existingFileHelper));
        generator.addProvider(event.includeClient(), new ModItemModelProvider(packOutput, existingFileHelper));
    }
}
