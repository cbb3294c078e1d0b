// Stand-in for GTCEu's TagPrefix: a form materials come in (ingot, fine wire) and the forge item tag of each material's form.
package com.gregtechceu.gtceu.api.data.tag;

import com.gregtechceu.gtceu.api.data.chemical.material.Material;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

public class TagPrefix {
    public static final TagPrefix ingot = new TagPrefix("ingots");
    public static final TagPrefix wireFine = new TagPrefix("fine_wires");

    private final String tagPath;

    private TagPrefix(String tagPath) {
        this.tagPath = tagPath;
    }

    /** forge:<prefix>/<material>, e.g. forge:ingots/red_alloy. */
    public TagKey<Item> getItemTag(Material material) {
        return TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("forge", tagPath + "/" + material.getName()));
    }
}
