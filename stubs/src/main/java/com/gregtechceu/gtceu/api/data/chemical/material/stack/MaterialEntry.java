// Stand-in for GTCEu's MaterialEntry: a material in the form of a tag prefix (red alloy ingot), matched by the prefix's tag.
package com.gregtechceu.gtceu.api.data.chemical.material.stack;

import com.gregtechceu.gtceu.api.data.chemical.material.Material;
import com.gregtechceu.gtceu.api.data.tag.TagPrefix;

public record MaterialEntry(TagPrefix tagPrefix, Material material) {
}
