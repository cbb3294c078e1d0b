/*
 * Registers one creative tab in the ae_universal_press namespace, built from a translation-keyed
 * text component, an icon supplier and a contents callback. Both the icon supplier and the
 * callback read the press item through its registry object.
 */
package net.mcreator.aeuniversalpress.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

// Register the creative tab for the unified press.
public class AeUniversalPressModTabs {

    public static final DeferredRegister<CreativeModeTab> REGISTRY = DeferredRegister.create(Registries.f_279569_, "ae_universal_press");

    /**
     * Both lambdas resolve the item lazily, so the tab can be declared before items are
     * registered.
     */
    public static final RegistryObject<CreativeModeTab> AE_2_UNIVERSAL_PRESS = REGISTRY.register("ae_2_universal_press",
            () -> CreativeModeTab.builder().m_257941_(Component.m_237115_("item_group.ae_universal_press.ae_2_universal_press")).m_257737_(() -> new ItemStack(AeUniversalPressModItems.UNIVERSAL_INSCRIBER_PRESS.get())).m_257501_((parameters, tabData) -> {
				// Passes the press to tabData each time the callback runs. The parameters argument
				// goes unused.
				tabData.m_246326_(AeUniversalPressModItems.UNIVERSAL_INSCRIBER_PRESS.get());
            }).m_257652_());

}
