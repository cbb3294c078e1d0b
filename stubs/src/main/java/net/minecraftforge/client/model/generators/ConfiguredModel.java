// Stand-in for Forge's ConfiguredModel: a model with its rotations, as one block state variant uses it.
package net.minecraftforge.client.model.generators;

import com.google.gson.JsonObject;

public final class ConfiguredModel {
    public final ModelFile model;
    public final int rotationX;
    public final int rotationY;
    public final boolean uvLock;

    public ConfiguredModel(ModelFile model, int rotationX, int rotationY, boolean uvLock) {
        this.model = model;
        this.rotationX = rotationX;
        this.rotationY = rotationY;
        this.uvLock = uvLock;
    }

    public ConfiguredModel(ModelFile model) {
        this(model, 0, 0, false);
    }

    public static Builder builder() {
        return new Builder();
    }

    JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("model", model.getLocation().toString());
        if (rotationX != 0) o.addProperty("x", rotationX);
        if (rotationY != 0) o.addProperty("y", rotationY);
        if (uvLock) o.addProperty("uvlock", true);
        return o;
    }

    public static final class Builder {
        private ModelFile model;
        private int rotationX, rotationY;
        private boolean uvLock;

        public Builder modelFile(ModelFile model) {
            this.model = model;
            return this;
        }

        public Builder rotationX(int value) {
            if (value % 90 != 0 || value < 0 || value >= 360) throw new IllegalArgumentException("Invalid rotation: " + value);
            this.rotationX = value;
            return this;
        }

        public Builder rotationY(int value) {
            if (value % 90 != 0 || value < 0 || value >= 360) throw new IllegalArgumentException("Invalid rotation: " + value);
            this.rotationY = value;
            return this;
        }

        public Builder uvLock(boolean value) {
            this.uvLock = value;
            return this;
        }

        /**
         * This stub builds one model only; Forge's builder can chain further models with
         * nextModel, gives each a weight, and build returns them all.
         */
        public ConfiguredModel[] build() {
            if (model == null) throw new IllegalStateException("No model set");
            return new ConfiguredModel[]{new ConfiguredModel(model, rotationX, rotationY, uvLock)};
        }
    }
}
