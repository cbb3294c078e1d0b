// Stand-in for Forge's ModelFile: a model's location, as a parent or the model of a block state.
package net.minecraftforge.client.model.generators;

import net.minecraft.resources.ResourceLocation;

public abstract class ModelFile {
    protected ResourceLocation location;

    protected ModelFile(ResourceLocation location) {
        this.location = location;
    }

    public ResourceLocation getLocation() {
        return location;
    }

    /** A model named by location, not checked for existence. */
    public static class UncheckedModelFile extends ModelFile {
        public UncheckedModelFile(String location) {
            this(new ResourceLocation(location));
        }

        public UncheckedModelFile(ResourceLocation location) {
            super(location);
        }
    }
}
