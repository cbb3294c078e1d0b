// Stand-in for Minecraft's MinecraftServer: the host's server. It makes the three levels under run/world, the player
// list and the command dispatcher, fires Forge's server lifecycle and tick events, runs queued tasks on its tick and
// writes saved data on save and stop. Console output goes to a line sink (standard output by default).
package net.minecraft.server;

import java.io.File;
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

import com.mojang.authlib.GameProfile;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.server.ServerLifecycleHooks;

public class MinecraftServer implements CommandSource {
    private final Path gameDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Scoreboard scoreboard = new Scoreboard();
    private GameProfileCache profileCache;
    private Commands commands;
    private volatile boolean running;
    private volatile Thread serverThread;
    private int tickCount;
    private Consumer<String> console = System.out::println;

    public MinecraftServer(Path gameDir) {
        this.gameDir = gameDir.toAbsolutePath();
    }

    /** Starts the server: configs, levels, commands and the lifecycle events, as the game does before its first tick. */
    public void startServer() {
        ServerLifecycleHooks.setServer(this);
        serverThread = Thread.currentThread();
        ModLoader.loadConfigs(ModConfig.Type.SERVER);
        MinecraftForge.EVENT_BUS.post(new ServerAboutToStartEvent(this));
        profileCache = new GameProfileCache(gameDir.resolve("usercache.json"));
        File world = gameDir.resolve("world").toFile();
        levels.put(Level.f_46428_, new ServerLevel(this, Level.f_46428_, world));
        levels.put(Level.f_46429_, new ServerLevel(this, Level.f_46429_, new File(world, "DIM-1")));
        levels.put(Level.f_46430_, new ServerLevel(this, Level.f_46430_, new File(world, "DIM1")));
        commands = Commands.create(this);
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(this));
        running = true;
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(this));
        printToConsole("Done! For help, type \"help\"");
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
        for (Runnable r; (r = tasks.poll()) != null; ) r.run();
        for (ServerLevel level : levels.values()) level.m_8793_(hasTime);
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
        tasks.add(task);
    }

    public void saveAll() {
        for (ServerLevel level : levels.values()) level.saveData();
        if (profileCache != null) profileCache.m_11005_();
    }

    /** halt(boolean) */
    public void m_7570_(boolean waitForShutdown) {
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

    /** getServerDirectory() */
    public File m_6237_() {
        return gameDir.toFile();
    }

    /** getLevel(ResourceKey) */
    public ServerLevel m_129880_(ResourceKey<Level> key) {
        return levels.get(key);
    }

    /** overworld() */
    public ServerLevel m_129783_() {
        return levels.get(Level.f_46428_);
    }

    /** getAllLevels() */
    public Iterable<ServerLevel> m_129785_() {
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
        return playerList.m_11303_(profile) ? 4 : 0;
    }

    /** createCommandSourceStack() */
    public CommandSourceStack m_129893_() {
        ServerLevel overworld = m_129783_();
        return new CommandSourceStack(this, Vec3.f_82478_, overworld, 4, "Server", Component.m_237113_("Server"), this, null, false);
    }
}
