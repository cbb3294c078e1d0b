package mellaro.lottery;

import mellaro.lottery.compat.LotteryFTBQuestsHandler;
import mellaro.lottery.setup.LotteryConfig;

import javax.annotation.Nullable;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MellaRo Lottery mod entry point.
 */
@Mod(LotteryMod.MOD_ID)
public final class LotteryMod
{
    public static final  String MOD_ID = "dicemclottery";
    private static final Logger LOGGER  = LoggerFactory.getLogger(MOD_ID);

    /**
     * The server ModConfig instance, captured during the Loading config event.
     * Used by LotteryCommandReload to read the file back into LotteryConfig.SPEC.
     */
    @Nullable
    private static ModConfig serverModConfig = null;

    @Nullable
    public static ModConfig getServerModConfig()
    {
        // Null until this mod's server config has fired its Loading event, so callers must handle
        // null.
        return serverModConfig;
    }

    /**
     * The FTB Quests integration handler, non-null only when FTB Quests
     * is present at runtime.
     */
    @Nullable
    private static LotteryFTBQuestsHandler ftbQuestsHandler = null;

    @Nullable
    public static LotteryFTBQuestsHandler getFTBQuestsHandler()
    {
        // Null whenever ftbquests is not loaded, so callers must check before use.
        return ftbQuestsHandler;
    }

    public LotteryMod()
    {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Registered as a SERVER config. onConfigLoading only keeps configs of this type and mod
        // id, so changing the type leaves serverModConfig null and /lottery reload reports the
        // config as not loaded.
        ModLoadingContext.get().registerConfig(
                ModConfig.Type.SERVER,
                LotteryConfig.SPEC
        );

        // Captures the ModConfig handle so LotteryCommandReload can locate
        // the file on disk and push its contents back into LotteryConfig.SPEC.
        modBus.addListener(this::onConfigLoading);

        // Game-lifecycle listeners (RegisterCommandsEvent) run on the FORGE bus.
        MinecraftForge.EVENT_BUS.register(this);

        // Hourly scheduler.
        MinecraftForge.EVENT_BUS.register(new mellaro.lottery.scheduler.HourlyDrawScheduler());

        // FTB Quests integration (optional).
        // Guard the load so the class is never touched if FTB is absent.
        if (ModList.get().isLoaded("ftbquests")) {
            ftbQuestsHandler = new LotteryFTBQuestsHandler();
            // Registering an instance subscribes its non-static @SubscribeEvent methods.
            MinecraftForge.EVENT_BUS.register(ftbQuestsHandler);
            LOGGER.info("[{}] FTB Quests detected — doge_coin lottery integration enabled.", MOD_ID);
        } else {
            LOGGER.info("[{}] FTB Quests not found — doge_coin integration skipped.", MOD_ID);
        }

        // Teleport fee integration — always active.
        MinecraftForge.EVENT_BUS.register(new mellaro.lottery.compat.LotteryFTBEssentialsHandler());
        LOGGER.info("[{}] Teleport fee integration enabled (/tpa /tpahere /rtp /warp /home).", MOD_ID);

        LOGGER.info("[{}] MellaRo Lottery loaded.", MOD_ID);
    }

    /**
     * Captures the ModConfig object for the server config on load.
     */
    private void onConfigLoading(ModConfigEvent.Loading event)
    {
        // Only this mod's SERVER config is kept. A later Loading event for the same config
        // overwrites the stored handle.
        if (event.getConfig().getModId().equals(MOD_ID)
                && event.getConfig().getType() == ModConfig.Type.SERVER)
        {
            serverModConfig = event.getConfig();
            LOGGER.debug("[{}] Server config handle captured.", MOD_ID);
        }
    }

    // ── Command registration ───────────────────────────────────────────────

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event)
    {
        // Runs each time the event fires and adds the whole /lottery tree to the dispatcher it is
        // given.
        mellaro.lottery.commands.LotteryCommandRoot.register(event.getDispatcher());
        LOGGER.info("[{}] Commands registered.", MOD_ID);
    }

}
