// Stand-in for Minecraft's TagsProvider: collects the tags a mod adds and writes each as data/<ns>/tags/<kind>/<path>.json.
package net.minecraft.data.tags;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagBuilder;
import net.minecraft.tags.TagKey;
import net.minecraftforge.common.data.ExistingFileHelper;

public abstract class TagsProvider<T> implements DataProvider {
    protected final PackOutput.PathProvider f_254716_;
    private final CompletableFuture<HolderLookup.Provider> lookupProvider;
    private final CompletableFuture<Void> contentsDone = new CompletableFuture<>();
    protected final ResourceKey<? extends Registry<T>> f_126541_;
    protected final Map<ResourceLocation, TagBuilder> f_236435_ = new LinkedHashMap<>();
    protected final String modId;

    protected TagsProvider(PackOutput output, ResourceKey<? extends Registry<T>> registryKey,
            CompletableFuture<HolderLookup.Provider> lookupProvider, String modId, ExistingFileHelper existingFileHelper) {
        this.f_254716_ = output.m_245269_(PackOutput.Target.DATA_PACK, tagDir(registryKey));
        this.lookupProvider = lookupProvider;
        this.f_126541_ = registryKey;
        this.modId = modId;
    }

    private static String tagDir(ResourceKey<?> registryKey) {
        String path = registryKey.m_135782_().m_135815_();
        return switch (path) {
            case "block", "item", "fluid", "entity_type", "game_event" -> "tags/" + path + "s";
            default -> "tags/" + path;
        };
    }

    /** addTags(HolderLookup.Provider) */
    protected abstract void m_6577_(HolderLookup.Provider provider);

    @Override
    public CompletableFuture<?> m_213708_(CachedOutput output) {
        return lookupProvider.thenCompose(provider -> {
            f_236435_.clear();
            m_6577_(provider);
            contentsDone.complete(null);
            List<CompletableFuture<?>> writes = new ArrayList<>();
            // This stub writes the entries without checking that the elements or tags they name
            // exist. Minecraft's provider throws IllegalArgumentException when a required entry is
            // missing.
            f_236435_.forEach((id, builder) -> {
                JsonObject json = new JsonObject();
                JsonArray values = new JsonArray();
                builder.entries().forEach(values::add);
                json.add("values", values);
                writes.add(DataProvider.m_253162_(output, json, f_254716_.m_245731_(id)));
            });
            return CompletableFuture.allOf(writes.toArray(CompletableFuture[]::new));
        });
    }

    @Override
    public String m_6055_() {
        return "Tags for " + f_126541_.m_135782_() + " mod id " + modId;
    }

    /** tag(TagKey) */
    protected TagAppender<T> m_206424_(TagKey<T> tag) {
        return new TagAppender<>(m_236451_(tag), modId);
    }

    /** getOrCreateRawBuilder(TagKey) */
    protected TagBuilder m_236451_(TagKey<T> tag) {
        return f_236435_.computeIfAbsent(tag.f_203868_(), id -> TagBuilder.m_215899_());
    }

    /** contentsGetter(): the built tags, once this provider has added them. */
    public CompletableFuture<TagLookup<T>> m_274426_() {
        return contentsDone.thenApply(v -> tag -> Optional.ofNullable(f_236435_.get(tag.f_203868_())));
    }

    public static class TagAppender<T> {
        private final TagBuilder builder;
        private final String modId;

        protected TagAppender(TagBuilder builder, String modId) {
            this.builder = builder;
            this.modId = modId;
        }

        /** add(ResourceKey) */
        public TagAppender<T> m_255204_(ResourceKey<T> key) {
            builder.m_215900_(key.m_135782_());
            return this;
        }

        /** addTag(TagKey) */
        public TagAppender<T> m_206428_(TagKey<T> tag) {
            builder.m_215907_(tag.f_203868_());
            return this;
        }
    }

    @FunctionalInterface
    public interface TagLookup<T> extends Function<TagKey<T>, Optional<TagBuilder>> {
    }
}
