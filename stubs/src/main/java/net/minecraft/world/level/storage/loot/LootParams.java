// Stand-in for Minecraft's LootParams: the parameters of a loot roll (loot tables are not rolled here).
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;

public class LootParams {
    private final Map<LootContextParam<?>, Object> params;

    LootParams(Map<LootContextParam<?>, Object> params) {
        this.params = params;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    <T> T param(LootContextParam<T> param) {
        return (T) params.get(param);
    }

    public static class Builder {
        private final ServerLevel level;
        private final Map<LootContextParam<?>, Object> params = new HashMap<>();

        public Builder(ServerLevel level) {
            this.level = level;
        }

        public <T> Builder withParameter(LootContextParam<T> param, T value) {
            params.put(param, value);
            return this;
        }

        public <T> Builder withOptionalParameter(LootContextParam<T> param, @Nullable T value) {
            if (value == null) params.remove(param);
            else params.put(param, value);
            return this;
        }

        /**
         * No parameter set is taken or checked here, whereas Minecraft's build throws when a
         * required parameter is missing or a disallowed one is given.
         */
        public LootParams build() {
            return new LootParams(new HashMap<>(params));
        }
    }
}
