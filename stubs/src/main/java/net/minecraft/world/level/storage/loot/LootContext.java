// Stand-in for Minecraft's LootContext: the context a loot table is rolled in, with its parameters.
package net.minecraft.world.level.storage.loot;

import javax.annotation.Nullable;

import net.minecraft.world.level.storage.loot.parameters.LootContextParam;

public class LootContext {
    private final LootParams params;

    public LootContext(LootParams params) {
        this.params = params;
    }

    /** getParamOrNull(LootContextParam) */
    @Nullable
    public <T> T m_78953_(LootContextParam<T> param) {
        return params.param(param);
    }
}
