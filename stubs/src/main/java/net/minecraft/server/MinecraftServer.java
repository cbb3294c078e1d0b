// Stand-in for Minecraft's MinecraftServer: the host's server. It makes the three levels under run/world (and one per
// mod dimension in the data packs), the player list and the command dispatcher, fires Forge's server lifecycle and tick
// events, runs queued tasks and the running game tests on its tick and writes saved data on save and stop.
// Console output goes to a line sink (standard output by default).
package net.minecraft.server;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.mojang.authlib.GameProfile;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagKey;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.PlayerDataStorage;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.registries.RegistryManager;
import net.minecraftforge.server.ServerLifecycleHooks;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MinecraftServer implements CommandSource {
    private static final Logger LOGGER = LoggerFactory.getLogger("MinecraftServer");
    private final Path gameDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Scoreboard scoreboard = new Scoreboard();
    private final ServerFunctionManager functions = new ServerFunctionManager(this);
    private final net.minecraft.world.item.crafting.RecipeManager recipeManager = new net.minecraft.world.item.crafting.RecipeManager();
    private GameProfileCache profileCache;
    private Commands commands;
    private volatile boolean running;
    private volatile Thread serverThread;
    private int tickCount;
    private Consumer<String> console = System.out::println;

    public MinecraftServer(Path gameDir) {
        this.gameDir = gameDir.toAbsolutePath();
        this.playerList = new PlayerList(this, new PlayerDataStorage(m_129843_(LevelResource.f_78176_).toFile()));
    }

    /** Starts the server: configs, levels, commands and the lifecycle events, as the game does before its first tick. */
    public void startServer() {
        ServerLifecycleHooks.setServer(this);
        serverThread = Thread.currentThread();
        ModLoader.loadConfigs(ModConfig.Type.SERVER);
        reloadData();
        MinecraftForge.EVENT_BUS.post(new ServerAboutToStartEvent(this));
        profileCache = new GameProfileCache(gameDir.resolve("usercache.json"));
        File world = gameDir.resolve("world").toFile();
        levels.put(Level.f_46428_, new ServerLevel(this, Level.f_46428_, world));
        levels.put(Level.f_46429_, new ServerLevel(this, Level.f_46429_, new File(world, "DIM-1")));
        levels.put(Level.f_46430_, new ServerLevel(this, Level.f_46430_, new File(world, "DIM1")));
        loadDataDimensions(world);
        for (ServerLevel level : levels.values()) ForgeEventFactory.onLevelLoad(level);
        net.minecraftforge.gametest.ForgeGameTestHooks.registerGametests();
        commands = Commands.create(this);
        for (ServerLevel level : levels.values()) level.loadChunks();
        for (ServerLevel level : levels.values()) level.loadEntities();
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(this));
        running = true;
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(this));
        printToConsole("Done! For help, type \"help\"");
    }

    /** Loads the server data of the mods' packs (the class path's data/ folders): damage types, tags, then the reload
     * listeners the mods add, recipes; posts TagsUpdatedEvent. */
    public void reloadData() {
        MultiPackResourceManager data = new MultiPackResourceManager(PackType.SERVER_DATA);
        loadDamageTypes(data);
        loadTags(data);
        ProfilerFiller profiler = new ProfilerFiller() {
        };
        Map<ResourceLocation, JsonElement> recipes = new LinkedHashMap<>();
        data.m_214159_("recipes", id -> id.m_135815_().endsWith(".json")).forEach((file, resource) -> {
            String path = file.m_135815_().substring("recipes/".length(), file.m_135815_().length() - ".json".length());
            try (java.io.Reader in = resource.m_215508_()) {
                recipes.put(new ResourceLocation(file.m_135827_(), path), com.google.gson.JsonParser.parseReader(in));
            } catch (java.io.IOException | RuntimeException e) {
                LOGGER.error("Couldn't read recipe file {}", file, e);
            }
        });
        recipeManager.m_5787_(recipes, data, profiler);
        PreparableReloadListener.PreparationBarrier barrier = new PreparableReloadListener.PreparationBarrier() {
            @Override
            public <T> CompletableFuture<T> m_6769_(T value) {
                return CompletableFuture.completedFuture(value);
            }
        };
        for (PreparableReloadListener listener : ForgeEventFactory.onResourceReload(m_206579_()))
            listener.m_5540_(barrier, data, profiler, profiler, Runnable::run, Runnable::run).join();
        ForgeEventFactory.onTagsUpdated(m_206579_(), false);
    }

    /** The mods' dimensions (data/<ns>/dimension/<path>.json): a level each, under world/dimensions/<ns>/<path>, whose
     * chunks its generator (decoded with the codec registered under the generator's "type") fills when first got. */
    private void loadDataDimensions(File world) {
        MultiPackResourceManager data = new MultiPackResourceManager(PackType.SERVER_DATA);
        data.m_214159_("dimension", id -> id.m_135815_().endsWith(".json")).forEach((file, resource) -> {
            if (file.m_135827_().equals("minecraft")) return;
            String path = file.m_135815_().substring("dimension/".length(), file.m_135815_().length() - ".json".length());
            ResourceLocation id = new ResourceLocation(file.m_135827_(), path);
            try (java.io.Reader in = resource.m_215508_()) {
                JsonElement generator = GsonHelper.m_13859_(in).get("generator");
                ResourceLocation type = new ResourceLocation(GsonHelper.m_13906_(generator.getAsJsonObject(), "type"));
                com.mojang.serialization.Codec<? extends net.minecraft.world.level.chunk.ChunkGenerator> codec =
                        RegistryManager.ACTIVE.getRegistry(net.minecraft.core.registries.Registries.f_256783_).m_7745_(type);
                if (codec == null) throw new IllegalStateException("Unknown chunk generator type " + type);
                net.minecraft.world.level.chunk.ChunkGenerator gen = codec.parse(com.mojang.serialization.JsonOps.INSTANCE, generator)
                        .result().orElseThrow(() -> new IllegalStateException("Bad generator of dimension " + id));
                ResourceKey<Level> key = ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_256858_, id);
                levels.put(key, new ServerLevel(this, key, new File(world, "dimensions/" + id.m_135827_() + "/" + path), gen));
            } catch (java.io.IOException | RuntimeException e) {
                LOGGER.error("Couldn't load dimension {}", id, e);
            }
        });
    }

    /** Registers the damage types of data/<ns>/damage_type/<path>.json (message_id, exhaustion) not yet registered. */
    private static void loadDamageTypes(ResourceManager data) {
        MappedRegistry<net.minecraft.world.damagesource.DamageType> registry =
                RegistryManager.ACTIVE.getRegistry(net.minecraft.core.registries.Registries.f_268580_);
        data.m_214159_("damage_type", id -> id.m_135815_().endsWith(".json")).forEach((file, resource) -> {
            String path = file.m_135815_().substring("damage_type/".length(), file.m_135815_().length() - ".json".length());
            ResourceLocation id = new ResourceLocation(file.m_135827_(), path);
            if (registry.m_7804_(id)) return;
            try (java.io.Reader in = resource.m_215508_()) {
                com.google.gson.JsonObject json = GsonHelper.m_13859_(in);
                Registry.m_122965_(registry, id, new net.minecraft.world.damagesource.DamageType(GsonHelper.m_13906_(json, "message_id"),
                        json.get("exhaustion").getAsFloat()));
            } catch (java.io.IOException | RuntimeException e) {
                LOGGER.error("Couldn't read damage type {}", file, e);
            }
        });
    }

    /** Binds the values of data/<ns>/tags/<registry>/<path>.json files to their tags (ids, optional ids, #tags). */
    private static void loadTags(ResourceManager data) {
        for (MappedRegistry<?> registry : RegistryManager.ACTIVE.all()) loadTags(data, registry);
    }

    private static <T> void loadTags(ResourceManager data, MappedRegistry<T> registry) {
        String name = registry.m_123023_().m_135782_().m_135815_();
        String dir = "tags/" + switch (name) {
            case "block", "item", "fluid", "entity_type", "game_event" -> name + "s";
            default -> name;
        };
        Map<ResourceLocation, JsonArray> files = new LinkedHashMap<>();
        data.m_214159_(dir, id -> id.m_135815_().endsWith(".json")).forEach((file, resource) -> {
            String path = file.m_135815_().substring(dir.length() + 1, file.m_135815_().length() - ".json".length());
            try (java.io.Reader in = resource.m_215508_()) {
                files.put(new ResourceLocation(file.m_135827_(), path), GsonHelper.m_13933_(GsonHelper.m_13859_(in), "values"));
            } catch (java.io.IOException | RuntimeException e) {
                LOGGER.error("Couldn't read tag file {}", file, e);
            }
        });
        for (ResourceLocation id : files.keySet()) resolveTag(registry, files, id, new HashSet<>());
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> resolveTag(MappedRegistry<T> registry, Map<ResourceLocation, JsonArray> files, ResourceLocation id, Set<ResourceLocation> seen) {
        TagKey<T> key = TagKey.m_203882_((ResourceKey<? extends Registry<T>>) registry.m_123023_(), id);
        List<T> out = new ArrayList<>();
        if (!seen.add(id) || !files.containsKey(id)) return new ArrayList<>(key.values());
        for (JsonElement e : files.get(id)) {
            String ref = e.isJsonObject() ? GsonHelper.m_13906_(e.getAsJsonObject(), "id") : e.getAsString();
            if (ref.startsWith("#")) out.addAll(resolveTag(registry, files, new ResourceLocation(ref.substring(1)), seen));
            else registry.m_6612_(new ResourceLocation(ref)).ifPresent(out::add);
        }
        if (!out.isEmpty()) key.bind((T[]) out.toArray());
        return out;
    }

    /** Ticks 20 times a second until stopped, then stops the server. */
    public void runServer() {
        serverThread = Thread.currentThread();
        long next = System.nanoTime();
        while (running) {
            m_5705_(() -> true);
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) {
                try {
                    Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        stopServer();
    }

    /** tickServer(BooleanSupplier) */
    public void m_5705_(BooleanSupplier hasTime) {
        tickCount++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, hasTime, this));
        m_18699_();
        for (ServerLevel level : levels.values()) level.m_8793_(hasTime);
        net.minecraft.gametest.framework.GameTestRunner.tick(this);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, hasTime, this));
        if (tickCount % 6000 == 0) saveAll();
    }

    /** Runs a task on the server thread (at once when called there) and waits for it. */
    public <T> T executeBlocking(Supplier<T> task) {
        if (Thread.currentThread() == serverThread || !running) return task.get();
        CompletableFuture<T> f = new CompletableFuture<>();
        tasks.add(() -> {
            try {
                f.complete(task.get());
            } catch (Throwable t) {
                f.completeExceptionally(t);
            }
        });
        return f.join();
    }

    /** execute(Runnable) */
    public void m_6937_(Runnable task) {
        // This always queues, even when called on the server thread. The game's server, a
        // BlockableEventLoop, runs the task at once when called on its own thread and queues it
        // only from other threads.
        tasks.add(task);
    }

    public void execute(Runnable task) {
        m_6937_(task);
    }

    /** runAllTasks(): the queued tasks (run on each tick, and by a paused game's integrated server) */
    public void m_18699_() {
        for (Runnable r; (r = tasks.poll()) != null; ) r.run();
    }

    /** isSameThread() */
    public boolean m_18695_() {
        return Thread.currentThread() == serverThread;
    }

    public void saveAll() {
        for (ServerLevel level : levels.values()) level.saveData();
        if (profileCache != null) profileCache.m_11005_();
    }

    /** halt(boolean) */
    public void m_7570_(boolean waitForShutdown) {
        // waitForShutdown is ignored here, so only the running flag drops. The game, when given
        // true, also joins the server thread before returning. Main.main passes false and joins
        // the thread itself afterwards.
        running = false;
    }

    /** isRunning() */
    public boolean m_130010_() {
        return running;
    }

    public void stopServer() {
        running = false;
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        printToConsole("Stopping server");
        playerList.m_11302_();
        saveAll();
        // the levels' chunks unload: their block entities hear of it
        for (ServerLevel level : levels.values()) for (net.minecraft.world.level.block.entity.BlockEntity be : List.copyOf(level.blockEntities())) be.onChunkUnloaded();
        for (ServerLevel level : levels.values()) ForgeEventFactory.onLevelUnload(level);
        ModLoader.unloadConfigs(ModConfig.Type.SERVER);
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(this));
        ServerLifecycleHooks.setServer(null);
    }

    /** The host word "join NAME": a player logs in at spawn in the overworld. */
    public ServerPlayer join(String name) {
        ServerPlayer existing = playerList.m_11255_(name);
        if (existing != null) return existing;
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(this, m_129783_(), new GameProfile(id, name));
        playerList.m_11261_(player);
        return player;
    }

    /** The host word "leave NAME". */
    public boolean leave(String name) {
        ServerPlayer p = playerList.m_11255_(name);
        if (p == null) return false;
        p.f_8906_.m_9942_(Component.m_237113_("Disconnected"));
        return true;
    }

    public BlockPos spawnPos() {
        // This is a fixed point. In the game, a new player is placed at the overworld's shared
        // spawn, which is kept in the world's level data.
        return new BlockPos(0, 64, 0);
    }

    public void setConsole(Consumer<String> console) {
        this.console = console;
    }

    public void printToConsole(String line) {
        console.accept(line);
    }

    @Override
    public void m_213846_(Component message) {
        printToConsole(message.getString());
    }

    /** getWorldPath(LevelResource) */
    public Path m_129843_(LevelResource resource) {
        return gameDir.resolve("world").resolve(resource.m_78187_()).normalize();
    }

    /** isDedicatedServer() */
    public boolean m_6982_() {
        return true;
    }

    /** getSingleplayerProfile(): the owner of a single-player world, none on a dedicated server */
    public GameProfile m_236731_() {
        return null;
    }

    /** isSingleplayer() */
    public boolean m_129792_() {
        return m_236731_() != null;
    }

    /** getPlayerCount() */
    public int m_7416_() {
        return playerList.m_11309_();
    }

    /** getFunctions() */
    public ServerFunctionManager m_129890_() {
        return functions;
    }

    /** registryAccess() */
    public RegistryAccess.Frozen m_206579_() {
        return RegistryAccess.ImmutableRegistryAccess.ACTIVE;
    }

    /** getServerDirectory() */
    public File m_6237_() {
        return gameDir.toFile();
    }

    /** getLevel(ResourceKey) */
    public ServerLevel m_129880_(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return m_129880_(key);
    }

    /** overworld() */
    public ServerLevel m_129783_() {
        return levels.get(Level.f_46428_);
    }

    /** getAllLevels() */
    public Iterable<ServerLevel> m_129785_() {
        // This returns a copy, where the game returns the live values view of its level map.
        // Levels added later do not show up in a copy already taken.
        return new ArrayList<>(levels.values());
    }

    /** levelKeys() */
    public List<ResourceKey<Level>> m_129784_() {
        return new ArrayList<>(levels.keySet());
    }

    /** getPlayerList() */
    public PlayerList m_6846_() {
        return playerList;
    }

    /** getRecipeManager() */
    public net.minecraft.world.item.crafting.RecipeManager m_129894_() {
        return recipeManager;
    }

    /** getCommands() */
    public Commands m_129892_() {
        return commands;
    }

    /** getProfileCache() */
    public GameProfileCache m_129927_() {
        return profileCache;
    }

    /** getScoreboard() */
    public Scoreboard m_129896_() {
        return scoreboard;
    }

    /** getTickCount() */
    public int m_129921_() {
        return tickCount;
    }

    /** getProfilePermissions(GameProfile) */
    public int m_129944_(GameProfile profile) {
        // Any profile that m_11303_ accepts gets 4, and all others get 0. The game instead gives
        // an op the level stored in that op's list entry. When the entry has none, it falls back
        // to the server's configured op permission level.
        return playerList.m_11303_(profile) ? 4 : 0;
    }

    /** createCommandSourceStack() */
    public CommandSourceStack m_129893_() {
        ServerLevel overworld = m_129783_();
        // The console source always sits at Vec3.f_82478_ in the overworld. The game puts it at
        // the overworld's shared spawn, and uses the origin only when there is no overworld.
        return new CommandSourceStack(this, Vec3.f_82478_, overworld, 4, "Server", Component.m_237113_("Server"), this, null, false);
    }
}
