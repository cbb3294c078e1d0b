// Stand-in for GTCEu's GTToolType: a kind of GregTech tool and the item tags that count as it.
package com.gregtechceu.gtceu.api.item.tool;

import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

public class GTToolType {
    public static final GTToolType CROWBAR = new GTToolType(TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("forge", "tools/crowbars")));

    public final Set<TagKey<Item>> matchTags;

    @SafeVarargs
    private GTToolType(TagKey<Item>... tags) {
        this.matchTags = Set.of(tags);
    }
}
