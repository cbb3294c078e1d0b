/*
 * Mod entry point that declares the item and creative-tab deferred registers, fills them with
 * phone, tablet and case entries, and attaches them to the mod event bus when Forge constructs the
 * mod. The static RegistryObject fields hold only suppliers, so their items exist only after
 * registration runs, and get() must not be called before then. Case items are created through
 * registerPhoneCase and are found again by style through phoneCaseStack, which PhoneCaseItem uses
 * to return a removed case to the player.
 */
package com.syvatro.newphone;

import com.syvatro.newphone.emergency.EmergencyService;
import com.syvatro.newphone.network.PhoneNetwork;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Forge mod entrypoint for the phone, emergency and tablet content. */
@Mod(NewPhone.MOD_ID)
public final class NewPhone {
    public static final String MOD_ID = "newphone";

    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MOD_ID);
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
        DeferredRegister.create(Registries.f_279569_, MOD_ID);

    /**
     * Each supplier runs during registration rather than at class load. Phones and tablets are
     * built with m_41487_(1), while cases get 16 in registerPhoneCase.
     */
    public static final RegistryObject<Item> Z_PHONE = ITEMS.register("z_phone",
        () -> new ZPhoneItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> IPHONE_DUO = ITEMS.register("iphone_duo",
        () -> new IPhoneDuoItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> POLICE_TABLET = ITEMS.register("police_tablet",
        () -> new ResponderTabletItem(EmergencyService.POLICE, new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> EMS_TABLET = ITEMS.register("ems_tablet",
        () -> new ResponderTabletItem(EmergencyService.EMS, new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> BUNNY_BLUSH_PHONE_CASE =
        registerPhoneCase("bunny_blush_phone_case", PhoneCaseStyle.BUNNY_BLUSH);
    public static final RegistryObject<Item> CARBON_GUARD_PHONE_CASE =
        registerPhoneCase("carbon_guard_phone_case", PhoneCaseStyle.CARBON_GUARD);
    public static final RegistryObject<Item> FOREST_LEATHER_PHONE_CASE =
        registerPhoneCase("forest_leather_phone_case", PhoneCaseStyle.FOREST_LEATHER);
    public static final RegistryObject<Item> MIDNIGHT_CYBER_PHONE_CASE =
        registerPhoneCase("midnight_cyber_phone_case", PhoneCaseStyle.MIDNIGHT_CYBER);
    public static final RegistryObject<Item> BUNNY_BLOCK_PHONE_CASE =
        registerPhoneCase("bunny_block_phone_case", PhoneCaseStyle.BUNNY_BLOCK);

    /**
     * The icon and the entry list read the RegistryObjects inside lambdas, so the items are
     * resolved only when the tab is built or displayed, after item registration has run.
     */
    public static final RegistryObject<CreativeModeTab> MAIN_TAB = CREATIVE_TABS.register("main", () ->
        CreativeModeTab.builder()
            .m_257941_(Component.m_237115_("itemGroup." + MOD_ID))
            .m_257737_(() -> new ItemStack((ItemLike) Z_PHONE.get()))
            .m_257501_((parameters, output) -> {
                output.m_246326_((ItemLike) Z_PHONE.get());
                output.m_246326_((ItemLike) POLICE_TABLET.get());
                output.m_246326_((ItemLike) EMS_TABLET.get());
                output.m_246326_((ItemLike) BUNNY_BLUSH_PHONE_CASE.get());
                output.m_246326_((ItemLike) CARBON_GUARD_PHONE_CASE.get());
                output.m_246326_((ItemLike) FOREST_LEATHER_PHONE_CASE.get());
                output.m_246326_((ItemLike) MIDNIGHT_CYBER_PHONE_CASE.get());
                output.m_246326_((ItemLike) BUNNY_BLOCK_PHONE_CASE.get());
            })
            .m_257652_());

    /**
     * Each case gets its own item id and a PhoneCaseItem bound to one style; the PhoneCaseItem
     * constructor rejects null and NONE, so only concrete styles can be passed here.
     */
    private static RegistryObject<Item> registerPhoneCase(String id, PhoneCaseStyle style) {
        return ITEMS.register(id, () -> new PhoneCaseItem(style, new Item.Properties().m_41487_(16)));
    }

    /**
     * Maps a style back to its registered case item and wraps it in a new one-item stack; for
     * example, CARBON_GUARD yields a stack of CARBON_GUARD_PHONE_CASE. Every branch calls get(),
     * so this only works after registration.
     */
    public static ItemStack phoneCaseStack(PhoneCaseStyle style) {
        Item item = switch (style) {
            case BUNNY_BLUSH -> BUNNY_BLUSH_PHONE_CASE.get();
            case CARBON_GUARD -> CARBON_GUARD_PHONE_CASE.get();
            case FOREST_LEATHER -> FOREST_LEATHER_PHONE_CASE.get();
            case MIDNIGHT_CYBER -> MIDNIGHT_CYBER_PHONE_CASE.get();
            case BUNNY_BLOCK -> BUNNY_BLOCK_PHONE_CASE.get();
            // NONE means no case and has no item, so requesting its stack is an error. The switch
            // has no default branch, so any new enum constant must be handled here or the code
            // will not compile.
            case NONE -> throw new IllegalArgumentException("No item exists for the empty case style");
        };
        return new ItemStack(item);
    }

    /**
     * Every deferred register has to be attached here, before the registry events fire, or its
     * entries are never created.
     */
    public NewPhone() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ITEMS.register(modBus);
        CREATIVE_TABS.register(modBus);
        PhoneSounds.SOUND_EVENTS.register(modBus);
        PhoneNetwork.register();
    }
}
