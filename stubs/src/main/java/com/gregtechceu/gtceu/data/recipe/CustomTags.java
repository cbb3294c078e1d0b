// Stand-in for GTCEu's CustomTags: GTCEu's item tags that the project names (circuits of each tier: gtceu:circuits/<tier>).
package com.gregtechceu.gtceu.data.recipe;

import java.util.Locale;

import com.gregtechceu.gtceu.api.GTValues;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

public class CustomTags {
    @SuppressWarnings("unchecked")
    public static final TagKey<Item>[] CIRCUITS_ARRAY = new TagKey[GTValues.VN.length];

    static {
        for (int tier = 0; tier < CIRCUITS_ARRAY.length; tier++) {
            CIRCUITS_ARRAY[tier] = TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("gtceu", "circuits/" + GTValues.VN[tier].toLowerCase(Locale.ROOT)));
        }
    }

    public static final TagKey<Item> LuV_CIRCUITS = CIRCUITS_ARRAY[GTValues.LuV];
}
