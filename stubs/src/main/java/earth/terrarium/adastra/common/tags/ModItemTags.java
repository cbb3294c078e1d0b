// Stand-in for Ad Astra's ModItemTags: its item tags.
package earth.terrarium.adastra.common.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

/**
 * Only three tags are defined here, while Ad Astra's own ModItemTags defines many more.
 */
public final class ModItemTags {
    public static final TagKey<Item> SPACE_SUITS = tag("space_suits");
    public static final TagKey<Item> NETHERITE_SPACE_SUITS = tag("netherite_space_suits");
    public static final TagKey<Item> JET_SUITS = tag("jet_suits");

    private static TagKey<Item> tag(String name) {
        return TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("ad_astra", name));
    }
}
