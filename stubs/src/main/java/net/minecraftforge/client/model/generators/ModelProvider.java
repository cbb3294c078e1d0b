// Stand-in for Forge's ModelProvider: a data provider that builds models of one folder (block or item) of a mod and
// writes them as JSON under assets/<namespace>/models.
package net.minecraftforge.client.model.generators;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.data.ExistingFileHelper;

public abstract class ModelProvider<T extends ModelBuilder<T>> implements DataProvider {
    protected final String modid;
    protected final String folder;
    protected final Function<ResourceLocation, T> factory;
    protected final Map<ResourceLocation, T> generatedModels = new LinkedHashMap<>();
    private final PackOutput.PathProvider pathProvider;

    /**
     * The existingFileHelper argument is ignored here. Forge uses it to record each generated
     * model and, in withExistingParent, to fail when the parent model is in no known resource
     * pack.
     */
    protected ModelProvider(PackOutput output, String modid, String folder, Function<ResourceLocation, T> factory, ExistingFileHelper existingFileHelper) {
        this.modid = modid;
        this.folder = folder;
        this.factory = factory;
        this.pathProvider = output.m_245269_(PackOutput.Target.RESOURCE_PACK, "models");
    }

    protected abstract void registerModels();

    public T getBuilder(String path) {
        ResourceLocation loc = path.contains(":") ? new ResourceLocation(path) : new ResourceLocation(modid, path);
        if (!loc.m_135815_().contains("/")) loc = new ResourceLocation(loc.m_135827_(), folder + "/" + loc.m_135815_());
        return generatedModels.computeIfAbsent(loc, factory);
    }

    public ResourceLocation modLoc(String name) {
        return new ResourceLocation(modid, name);
    }

    public ResourceLocation mcLoc(String name) {
        return new ResourceLocation(name);
    }

    public T withExistingParent(String name, String parent) {
        return withExistingParent(name, new ResourceLocation(parent));
    }

    public T withExistingParent(String name, ResourceLocation parent) {
        return getBuilder(name).parent(new ModelFile.UncheckedModelFile(parent));
    }

    public T cubeAll(String name, ResourceLocation texture) {
        return withExistingParent(name, "block/cube_all").texture("all", texture);
    }

    @Override
    public CompletableFuture<?> m_213708_(CachedOutput cache) {
        generatedModels.clear();
        registerModels();
        return save(cache);
    }

    CompletableFuture<?> save(CachedOutput cache) {
        List<CompletableFuture<?>> futures = new ArrayList<>();
        generatedModels.forEach((loc, model) -> futures.add(DataProvider.m_253162_(cache, model.toJson(), pathProvider.m_245731_(loc))));
        return CompletableFuture.allOf(futures.toArray(CompletableFuture[]::new));
    }

    @Override
    public String m_6055_() {
        return "Models: " + modid;
    }
}
