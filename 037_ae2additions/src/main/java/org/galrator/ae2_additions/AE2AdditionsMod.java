/*
 * Boots the mod: the constructor adds four lifecycle listeners to the mod event bus, attaches the
 * item and creative-tab deferred registers, registers the COMMON config and has the compat manager
 * init and then register its mod and Forge event handlers. The infinite storage cell is put into
 * ITEMS during the construct event. The creative tab reaches the cell only through lambdas, so
 * those lambdas depend on construct having run first. Common setup turns on debug logging from the
 * config, registers the network channel and the AE2 cell handler. Every phase forwards its event
 * to the compat manager.
 */
package org.galrator.ae2_additions;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLConstructModEvent;
import net.minecraftforge.fml.event.lifecycle.FMLDedicatedServerSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.galrator.ae2_additions.cell.AE2Plugin;
import org.galrator.ae2_additions.cell.InfiniteCellItem;
import org.galrator.ae2_additions.compat.ModCompatManager;
import org.galrator.ae2_additions.config.Config;
import org.galrator.ae2_additions.network.NetworkHandler;
import org.galrator.ae2_additions.util.DebugLogger;

@Mod(AE2AdditionsMod.MODID)
public class AE2AdditionsMod {

    public static final String MODID = "ae2_additions";
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MODID);
    /**
     * Not final and null until construct assigns it, so calling get() on it earlier throws; the
     * tab lambdas below rely on running only after that.
     */
    public static RegistryObject<InfiniteCellItem> INFINITE_STORAGE_CELL;

    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS = DeferredRegister.create(Registries.f_279569_, MODID);
    /**
     * The lambdas handed to the builder read INFINITE_STORAGE_CELL when they run, not when this
     * field initialises, which is what lets the cell be added to ITEMS later, in construct.
     */
    public static final RegistryObject<CreativeModeTab> MAIN_TAB = CREATIVE_TABS.register("main_tab", () -> CreativeModeTab.builder()
            .m_257941_(Component.m_237115_("itemGroup." + MODID))
            .m_257737_(() -> new ItemStack((ItemLike) INFINITE_STORAGE_CELL.get()))
            .m_257501_((parameters, output) -> {
                output.m_246326_((ItemLike) INFINITE_STORAGE_CELL.get());
            }).m_257652_());

    public AE2AdditionsMod() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        modEventBus.addListener(this::construct);
        modEventBus.addListener(this::commonSetup);
        modEventBus.addListener(this::clientSetup);
        modEventBus.addListener(this::serverSetup);

        // Attaching the registers to the bus lets their entries be created when the registry event
        // fires; anything added to ITEMS must be added before then, which is why construct can
        // still add the cell.
        ITEMS.register(modEventBus);
        CREATIVE_TABS.register(modEventBus);

        // The COMMON spec is only registered here; its values are read later, in commonSetup, once
        // they are loaded.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, Config.SPEC);

        // The compat manager is a shared singleton; init runs before it registers its handlers on
        // the mod and Forge buses.
        ModCompatManager.getInstance().init();
        ModCompatManager.getInstance().registerModEventHandlers();
        ModCompatManager.getInstance().registerForgeEventHandlers();

        DebugLogger.info("AE2 Additions 主类初始化完成");
    }

    private void construct(FMLConstructModEvent event) {
        // The supplier is only called when ITEMS registers, so the InfiniteCellItem is built then
        // and reached afterwards through the RegistryObject.
        INFINITE_STORAGE_CELL = ITEMS.register("infinite_storage_cell", () -> new InfiniteCellItem(new Item.Properties(), 64.0));
        DebugLogger.info("无限存储元件已注册");

        ModCompatManager.getInstance().onConstruct(event);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // The COMMON config is loaded by now; in the constructor it is not yet.
        DebugLogger.setDebugEnabled(Config.DEBUG_MODE.get());
        DebugLogger.info("AE2 Additions 通用设置阶段");

        // The network channel and the AE2 cell handler are set up once, here, where both client
        // and server pass.
        NetworkHandler.register();
        AE2Plugin.onCommonSetup(event);

        ModCompatManager.getInstance().onCommonSetup(event);

        DebugLogger.info("网络通道已注册，AE2 插件已注册");
    }

    private void clientSetup(FMLClientSetupEvent event) {
        DebugLogger.info("AE2 Additions 客户端设置阶段");

        ModCompatManager.getInstance().onClientSetup(event);
    }

    /**
     * Fires only on a dedicated server, so compat code hooked here does not run in single-player.
     */
    private void serverSetup(FMLDedicatedServerSetupEvent event) {
        DebugLogger.info("AE2 Additions 服务端设置阶段");

        ModCompatManager.getInstance().onServerSetup(event);
    }
}
