// Stand-in for GTCEu's mod class: its id helper, the host glue that does GTCEu's own start (addons, register events, recipes),
// and, built as a mod, GTCEu's own items, fluids and machines that the project names, and its machine UI (menu and screen).
package com.gregtechceu.gtceu;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import com.gregtechceu.gtceu.api.GTCEuAPI;
import com.gregtechceu.gtceu.api.addon.GTAddon;
import com.gregtechceu.gtceu.api.addon.IGTAddon;
import com.gregtechceu.gtceu.api.cover.CoverDefinition;
import com.gregtechceu.gtceu.api.machine.MachineDefinition;
import com.gregtechceu.gtceu.api.machine.mui.MachineUIMenu;
import com.gregtechceu.gtceu.api.machine.mui.MachineUIScreen;
import com.gregtechceu.gtceu.api.recipe.GTRecipeBuilder;
import com.gregtechceu.gtceu.api.recipe.GTRecipeType;
import com.gregtechceu.gtceu.api.registry.GTRegistries;
import com.gregtechceu.gtceu.api.registry.registrate.GTRegistrate;
import com.gregtechceu.gtceu.common.data.GTFluids;
import com.gregtechceu.gtceu.common.data.GTItems;
import com.gregtechceu.gtceu.common.data.GTMachines;
import com.gregtechceu.gtceu.common.data.machines.GTMultiMachines;
import com.hepdd.gtmthings.common.cover.WirelessEnergyReceiveCover;
import com.hepdd.gtmthings.data.WirelessMachines;

import net.minecraft.data.recipes.FinishedRecipe;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(GTCEu.MOD_ID)
public class GTCEu {
    public static final String MOD_ID = "gtceu";
    public static final Logger LOGGER = LoggerFactory.getLogger("GTCEu");
    private static final List<IGTAddon> ADDONS = new ArrayList<>();
    private static final List<FinishedRecipe> CRAFTING_RECIPES = new ArrayList<>();
    private static boolean started;

    public GTCEu(IEventBus modBus) {
        GTItems.init();
        GTFluids.init();
        GTMachines.init();
        GTMultiMachines.init();
        MachineUIMenu.init();
        if (FMLEnvironment.dist == Dist.CLIENT) modBus.addListener((FMLClientSetupEvent e) -> e.enqueueWork(MachineUIScreen::register));
    }

    public static ResourceLocation id(String path) {
        return new ResourceLocation(MOD_ID, path);
    }

    /**
     * GTCEu's own start, run once when the mods have been built (the first GTRegistrate's mod bus sees
     * FMLConstructModEvent): finds the @GTAddon classes, initializes them, then posts GTCEu's register events
     * (recipe types, machines, covers) to every mod bus. Recipes are (re)loaded before each server start.
     */
    public static synchronized void start() {
        if (started) return;
        started = true;
        for (String name : findAddons()) {
            try {
                IGTAddon addon = (IGTAddon) Class.forName(name).getDeclaredConstructor().newInstance();
                ADDONS.add(addon);
            } catch (ReflectiveOperationException | ClassCastException e) {
                LOGGER.error("Could not create GTCEu addon {}", name, e);
            }
        }
        for (IGTAddon addon : ADDONS) {
            GTRegistrate registrate = addon.getRegistrate();
            ModList.get().getModContainerById(addon.addonModId()).ifPresent(c -> registrate.registerEventListeners(c.getEventBus()));
            addon.initializeAddon();
        }
        postToMods(new GTCEuAPI.RegisterEvent<>(GTRegistries.RECIPE_TYPES, GTRecipeType.class));
        postToMods(new GTCEuAPI.RegisterEvent<>(GTRegistries.MACHINES, MachineDefinition.class));
        WirelessEnergyReceiveCover.registerCovers();
        WirelessMachines.init();
        postToMods(new GTCEuAPI.RegisterEvent<>(GTRegistries.COVERS, CoverDefinition.class));
        MinecraftForge.EVENT_BUS.addListener((ServerAboutToStartEvent e) -> loadRecipes());
    }

    /** Recipe load (as on a datapack reload): every recipe type is emptied, then each addon adds its recipes again. */
    public static synchronized void loadRecipes() {
        for (GTRecipeType type : GTRegistries.RECIPE_TYPES.values()) type.clearRecipes();
        CRAFTING_RECIPES.clear();
        for (IGTAddon addon : ADDONS) {
            addon.addRecipes(r -> {
                if (r instanceof GTRecipeBuilder.FinishedGTRecipe gt) gt.recipe().recipeType.addRecipe(gt.recipe());
                else CRAFTING_RECIPES.add(r);
            });
        }
    }

    /** The non-GTCEu (crafting table) recipes the addons gave at the last recipe load. */
    public static List<FinishedRecipe> craftingRecipes() {
        return List.copyOf(CRAFTING_RECIPES);
    }

    /** Names of the classes annotated @GTAddon, read from the class files beside this one (as Forge's scan does). */
    private static List<String> findAddons() {
        List<String> out = new ArrayList<>();
        String desc = "L" + GTAddon.class.getName().replace('.', '/') + ";";
        try {
            // Only the jar or directory that holds this class is walked, so @GTAddon classes
            // packaged in other mods' files are not found; GTCEu itself reads Forge's annotation
            // scan data of every loaded mod.
            Path root = Path.of(GTCEu.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            try (FileSystem fs = Files.isDirectory(root) ? null : FileSystems.newFileSystem(root);
                 Stream<Path> files = Files.walk(fs == null ? root : fs.getPath("/"))) {
                for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                    try (InputStream in = Files.newInputStream(p)) {
                        ClassReader reader = new ClassReader(in);
                        boolean[] hit = {false};
                        reader.accept(new ClassVisitor(Opcodes.ASM9) {
                            @Override
                            public AnnotationVisitor visitAnnotation(String d, boolean visible) {
                                if (desc.equals(d)) hit[0] = true;
                                return null;
                            }
                        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
                        if (hit[0]) out.add(reader.getClassName().replace('/', '.'));
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            LOGGER.error("Could not scan for GTCEu addons", e);
        }
        out.sort(null);
        return out;
    }

    private static void postToMods(GTCEuAPI.RegisterEvent<?, ?> event) {
        ModLoadingContext ctx = ModLoadingContext.get();
        ModContainer before;
        try {
            before = ctx.getActiveContainer();
        } catch (IllegalStateException e) {
            before = null;
        }
        for (ModContainer c : ModList.get().containers()) {
            ctx.setActiveContainer(c);
            try {
                c.getEventBus().post(event);
            } finally {
                ctx.setActiveContainer(before);
            }
        }
    }
}
