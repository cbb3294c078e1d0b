// Stand-in for Minecraft's Minecraft: the running client of the client start (net.minecraft.client.main.Main). It
// holds the options, window, input handlers, renderers (which draw nothing), sound manager (nothing heard), the
// integrated server with the local player's ClientLevel and LocalPlayer mirroring the server player, and the open
// screen. tick() runs one game tick: ClientTickEvent START, queued tasks, the server tick (only its queued tasks while paused), the
// screen's tick, the vanilla key binds (perspective, hotbar slots, inventory, swap hands, chat, attack, use; a held
// attack key goes on breaking the block looked at), the game mode's tick, the player and level mirrors, the pick of
// what the camera looks at (an entity within reach before the block behind it), particles and sounds,
// ClientTickEvent END, then one frame (RenderTickEvent around it; the open screen is asked to render, drawing
// nothing).
package net.minecraft.client;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.HashSet;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.color.item.ItemColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.IItemDecorator;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterItemDecorationsEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.server.ServerLifecycleHooks;
import net.minecraftforge.network.NetworkHooks;

public class Minecraft {
    private static Minecraft instance;
    /** ON_OSX */
    public static final boolean f_91002_ = System.getProperty("os.name", "").toLowerCase().contains("mac");

    /** gameDirectory */
    public final File f_91069_;
    /** options */
    public final Options f_91066_;
    /** font */
    public final Font f_91062_ = new Font();
    /** mouseHandler */
    public final MouseHandler f_91067_;
    /** keyboardHandler */
    public final KeyboardHandler f_91068_;
    /** gameRenderer */
    public final GameRenderer f_91063_;
    /** levelRenderer */
    public final LevelRenderer f_91060_;
    /** particleEngine */
    public final ParticleEngine f_91061_ = new ParticleEngine();
    /** player */
    public LocalPlayer f_91074_;
    /** level */
    public ClientLevel f_91073_;
    /** screen */
    public Screen f_91080_;
    /** gameMode */
    public MultiPlayerGameMode f_91072_;
    /** hitResult */
    public HitResult f_91077_;

    private final User user;
    private final Consumer<String> console;
    private final Window window = new Window(854, 480);
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final Thread gameThread = Thread.currentThread();
    private final TextureManager textureManager = new TextureManager();
    private final SoundManager soundManager = new SoundManager();
    private final MusicManager musicManager = new MusicManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final RenderTarget mainRenderTarget;
    private final ModelManager modelManager = new ModelManager();
    private final BlockColors blockColors = new BlockColors();
    private final ItemColors itemColors = new ItemColors();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher;
    private final BlockRenderDispatcher blockRenderer;
    private final ItemRenderer itemRenderer;
    private final EntityRenderDispatcher entityRenderDispatcher;
    private final LanguageManager languageManager = new LanguageManager("en_us");
    private final ResourceManager resourceManager = new MultiPackResourceManager(PackType.CLIENT_RESOURCES);
    private final List<NamedGuiOverlay> guiOverlays = new ArrayList<>();
    private final Map<Item, List<IItemDecorator>> itemDecorators = new HashMap<>();
    private final Set<ResourceLocation> additionalModels = new HashSet<>();
    private IntegratedServer singleplayerServer;
    private ClientPacketListener connection;
    private Entity cameraEntity;
    private Overlay overlay;
    private boolean pause;
    private boolean handlingKeys;
    private boolean windowActive = true;
    private float partialTick;
    private int frames;
    private int fps;
    private long fpsSecond = System.currentTimeMillis() / 1000L;

    public Minecraft(File gameDirectory, User user, Consumer<String> console) {
        instance = this;
        this.f_91069_ = gameDirectory;
        this.user = user;
        this.console = console;
        this.f_91066_ = new Options(this, gameDirectory);
        this.f_91067_ = new MouseHandler(this);
        this.f_91068_ = new KeyboardHandler(this);
        this.f_91063_ = new GameRenderer(this, renderBuffers);
        this.f_91060_ = new LevelRenderer(this);
        this.mainRenderTarget = new TextureTarget(window.m_85441_(), window.m_85442_(), true, f_91002_);
        this.blockEntityRenderDispatcher = new BlockEntityRenderDispatcher(entityModels);
        this.blockRenderer = new BlockRenderDispatcher(modelManager);
        this.itemRenderer = new ItemRenderer(modelManager, new BlockEntityWithoutLevelRenderer(blockEntityRenderDispatcher, entityModels));
        this.entityRenderDispatcher = new EntityRenderDispatcher(entityModels);
        m_5741_();
    }

    /** getInstance() */
    public static Minecraft m_91087_() {
        return instance;
    }

    // ---- start ----

    /** The client registration events the mods listen for, posted on their mod buses before their setup. */
    public void postClientRegistrations() {
        List<KeyMapping> keys = new ArrayList<>();
        ModLoader.postToMods(() -> new RegisterKeyMappingsEvent(keys));
        List<KeyMapping> all = new ArrayList<>(List.of(f_91066_.f_92059_));
        all.addAll(keys);
        f_91066_.f_92059_ = all.toArray(new KeyMapping[0]);
        f_91066_.m_92140_();
        Map<ModelLayerLocation, Supplier<LayerDefinition>> layers = new HashMap<>();
        ModLoader.postToMods(() -> new EntityRenderersEvent.RegisterLayerDefinitions(layers));
        Map<ModelLayerLocation, LayerDefinition> baked = new HashMap<>();
        layers.forEach((k, v) -> baked.put(k, v.get()));
        entityModels.register(baked);
        Map<EntityType<?>, EntityRendererProvider<?>> entityRenderers = new HashMap<>();
        Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockEntityRenderers = new HashMap<>();
        ModLoader.postToMods(() -> new EntityRenderersEvent.RegisterRenderers(entityRenderers, blockEntityRenderers));
        entityRenderDispatcher.load(entityRenderers);
        blockEntityRenderDispatcher.load(blockEntityRenderers);
        ModLoader.postToMods(() -> new EntityRenderersEvent.AddLayers(entityRenderDispatcher.getSkinMap(), entityModels));
        Map<ParticleType<?>, Object> particles = new HashMap<>();
        ModLoader.postToMods(() -> new RegisterParticleProvidersEvent(particles));
        f_91061_.register(particles);
        ModLoader.postToMods(() -> new RegisterColorHandlersEvent.Block(blockColors));
        ModLoader.postToMods(() -> new RegisterColorHandlersEvent.Item(itemColors, blockColors));
        ModLoader.postToMods(() -> new ModelEvent.RegisterAdditional(additionalModels));
        ModLoader.postToMods(() -> new RegisterShadersEvent(resourceManager));
        ModLoader.postToMods(() -> new RegisterGuiOverlaysEvent(guiOverlays));
        ModLoader.postToMods(() -> new RegisterItemDecorationsEvent(itemDecorators));
        List<PreparableReloadListener> listeners = new ArrayList<>(List.of(soundManager));
        ModLoader.postToMods(() -> new RegisterClientReloadListenersEvent(listeners));
        ProfilerFiller profiler = new ProfilerFiller() {
        };
        PreparableReloadListener.PreparationBarrier barrier = new PreparableReloadListener.PreparationBarrier() {
            @Override
            public <T> java.util.concurrent.CompletableFuture<T> m_6769_(T value) {
                return java.util.concurrent.CompletableFuture.completedFuture(value);
            }
        };
        for (PreparableReloadListener l : listeners) l.m_5540_(barrier, resourceManager, profiler, profiler, Runnable::run, Runnable::run).join();
    }

    /** Starts the integrated server in the game folder and logs the local player in (ClientPlayerNetworkEvent.LoggingIn);
     * the mouse is then grabbed. */
    public void startIntegratedServer() {
        GameProfile profile = new GameProfile(user.m_240411_(), user.m_92546_());
        singleplayerServer = new IntegratedServer(f_91069_.toPath(), profile);
        singleplayerServer.setConsole(console);
        NetworkEvent.clientExecutor = this::execute;
        singleplayerServer.startServer();
        ServerPlayer sp = singleplayerServer.join(user.m_92546_());
        connection = new ClientPacketListener(singleplayerServer);
        connection.tick();
        f_91072_ = new MultiPlayerGameMode(this);
        f_91073_ = new ClientLevel(this, (net.minecraft.server.level.ServerLevel) sp.m_9236_());
        f_91061_.setLevel(f_91073_);
        ForgeEventFactory.onLevelLoad(f_91073_);
        f_91074_ = new LocalPlayer(this, f_91073_, connection, sp.m_36316_());
        f_91073_.addPlayer(f_91074_);
        ForgeEventFactory.onEntityJoinLevel(f_91074_, f_91073_);
        cameraEntity = f_91074_;
        NetworkHooks.clientMenuOpener = connection;
        f_91074_.clientTick();
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(f_91074_));
        // in the world with no screen open, the mouse is grabbed (it turns the player)
        m_91152_(null);
    }

    /** Logs the local player out (ClientPlayerNetworkEvent.LoggingOut), stops the integrated server and saves options. */
    public void stop() {
        if (f_91080_ != null) m_91152_(null);
        if (f_91074_ != null) MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(f_91074_));
        if (singleplayerServer != null && ServerLifecycleHooks.getCurrentServer() == singleplayerServer) singleplayerServer.stopServer();
        f_91066_.m_92169_();
        if (f_91073_ != null) ForgeEventFactory.onLevelUnload(f_91073_);
        f_91074_ = null;
        f_91073_ = null;
    }

    /** The server player the local player mirrors (null when not playing). */
    public ServerPlayer serverPlayer() {
        return singleplayerServer == null || f_91074_ == null ? null : singleplayerServer.m_6846_().m_11259_(f_91074_.m_20148_());
    }

    public void printToConsole(String line) {
        console.accept(line);
    }

    // ---- the loop ----

    /** One game tick and one frame. */
    public void tick() {
        m_91398_();
        partialTick = 0.0F;
        renderFrame();
    }

    /** tick() of the game: see the class comment. */
    public void m_91398_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        for (Runnable r; (r = pollTask()) != null; ) r.run();
        pause = f_91080_ != null && f_91080_.m_7043_() && singleplayerServer != null;
        if (singleplayerServer != null && singleplayerServer.m_130010_() && !pause) singleplayerServer.m_5705_(() -> true);
        // a paused integrated server does not tick, but still handles what the client sends it
        else if (singleplayerServer != null && singleplayerServer.m_130010_()) singleplayerServer.m_18699_();
        if (connection != null) connection.tick();
        // the local player's death opens the death screen (the game's combat kill packet)
        if (f_91074_ != null && f_91074_.m_21224_() && !(f_91080_ instanceof DeathScreen)) m_91152_(new DeathScreen());
        if (f_91080_ != null) f_91080_.m_86600_();
        if (overlay == null && f_91080_ == null) {
            // what the server answers to the keys' actions is handled on the next tick, as it comes back over the network
            handlingKeys = true;
            handleKeybinds();
            handlingKeys = false;
        }
        if (f_91072_ != null && f_91074_ != null && !pause) f_91072_.m_105287_();
        if (f_91073_ != null && !pause) {
            f_91074_.clientTick();
            f_91073_.tickEntities();
            pick();
        }
        if (!pause) f_91061_.m_107388_();
        musicManager.m_120183_();
        soundManager.m_120389_(pause);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    private synchronized Runnable pollTask() {
        return tasks.poll();
    }

    private void handleKeybinds() {
        while (f_91066_.f_92103_.m_90859_()) {
            CameraType[] types = CameraType.values();
            f_91066_.m_92157_(types[(f_91066_.m_92176_().ordinal() + 1) % types.length]);
        }
        for (int i = 0; i < 9; i++) {
            while (f_91066_.f_92056_[i].m_90859_()) if (!f_91074_.m_5833_()) f_91074_.m_150109_().f_35977_ = i;
        }
        while (f_91066_.f_92092_.m_90859_()) m_91152_(new InventoryScreen(f_91074_));
        while (f_91066_.f_92093_.m_90859_()) if (!f_91074_.m_5833_()) f_91074_.f_108617_.swapHands();
        while (f_91066_.f_92098_.m_90859_()) m_91152_(new ChatScreen(""));
        if (f_91080_ != null) return;
        while (f_91066_.f_92096_.m_90859_()) startAttack();
        while (f_91066_.f_92095_.m_90859_()) startUseItem();
        continueAttack(f_91066_.f_92096_.m_90857_());
    }

    /** startAttack(): Forge's InteractionKeyMappingTriggered, then attacking the entity looked at or starting to break
     * the block looked at. */
    private void startAttack() {
        if (f_91077_ == null || MinecraftForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(0, f_91066_.f_92096_, InteractionHand.MAIN_HAND))) return;
        if (f_91077_ instanceof EntityHitResult hit) {
            f_91072_.m_105223_(f_91074_, hit.m_82443_());
        } else if (f_91077_ instanceof BlockHitResult hit && hit.m_6662_() == HitResult.Type.BLOCK && !f_91073_.m_8055_(hit.m_82425_()).m_60795_()) {
            f_91072_.m_105269_(hit.m_82425_(), hit.m_82434_());
        }
    }

    /** continueAttack(boolean): while the attack key is held on a block, breaking it goes on; otherwise it stops. */
    private void continueAttack(boolean held) {
        if (held && f_91077_ instanceof BlockHitResult hit && hit.m_6662_() == HitResult.Type.BLOCK
                && !f_91073_.m_8055_(hit.m_82425_()).m_60795_()) {
            if (!MinecraftForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(0, f_91066_.f_92096_, InteractionHand.MAIN_HAND))) {
                f_91072_.m_105283_(hit.m_82425_(), hit.m_82434_());
            }
            return;
        }
        f_91072_.m_105276_();
    }

    /** startUseItem(): for each hand, Forge's InteractionKeyMappingTriggered, then interacting with the entity looked
     * at (at the hit point, then as a whole), or using the item on the block looked at, or the item in the air, until
     * one use takes effect. */
    private void startUseItem() {
        if (f_91072_.m_105296_()) return;
        for (InteractionHand hand : InteractionHand.values()) {
            if (MinecraftForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(1, f_91066_.f_92095_, hand))) return;
            if (f_91077_ instanceof EntityHitResult hit) {
                InteractionResult result = f_91072_.m_105230_(f_91074_, hit.m_82443_(), hit, hand);
                if (!result.m_19077_()) result = f_91072_.m_105226_(f_91074_, hit.m_82443_(), hand);
                if (result.m_19077_()) return;
            }
            if (f_91077_ instanceof BlockHitResult hit && hit.m_6662_() == HitResult.Type.BLOCK
                    && f_91072_.m_233732_(f_91074_, hand, hit).m_19077_()) return;
            if (!f_91074_.m_21120_(hand).m_41619_() && f_91072_.m_233721_(f_91074_, hand).m_19077_()) return;
        }
    }

    /** What the camera entity looks at: the nearest pickable entity along the view within entity reach (3 blocks, 6 in
     * creative) and before the block hit, else the block within block reach (4.5, 5 in creative). */
    private void pick() {
        Entity camera = m_91288_();
        if (camera == null) return;
        boolean creative = f_91072_.m_105295_() == GameType.CREATIVE;
        double reach = creative ? 5.0 : 4.5;
        Vec3 eye = camera.m_20299_(1.0F);
        Vec3 view = camera.m_20252_(1.0F);
        f_91077_ = f_91073_.m_45547_(new ClipContext(eye, eye.m_82549_(view.m_82490_(reach)), ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, camera));
        double entityReach = creative ? 6.0 : 3.0;
        double nearest = f_91077_.m_6662_() == HitResult.Type.MISS ? entityReach : Math.min(entityReach, f_91077_.m_82450_().m_82554_(eye));
        Vec3 end = eye.m_82549_(view.m_82490_(nearest));
        for (Entity e : f_91073_.m_6249_(camera, camera.m_20191_().m_82369_(view.m_82490_(nearest)).m_82400_(1.0),
                e -> e != f_91074_ && !e.m_5833_() && e.m_6087_())) {
            AABB box = e.m_20191_();
            Vec3 at = box.m_82390_(eye) ? eye : box.m_82371_(eye, end).orElse(null);
            if (at == null || at.m_82554_(eye) > nearest) continue;
            nearest = at.m_82554_(eye);
            f_91077_ = new EntityHitResult(e, at);
        }
    }

    private void renderFrame() {
        f_91067_.turnPlayer();
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.START, partialTick));
        f_91063_.m_109093_(partialTick, System.nanoTime(), true);
        Screen screen = f_91080_;
        if (screen != null) {
            int mouseX = (int) (f_91067_.m_91589_() * window.m_85445_() / window.m_85441_());
            int mouseY = (int) (f_91067_.m_91594_() * window.m_85446_() / window.m_85442_());
            GuiGraphics graphics = new GuiGraphics(this, renderBuffers.m_110104_());
            if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(screen, graphics, mouseX, mouseY, partialTick))) {
                screen.m_88315_(graphics, mouseX, mouseY, partialTick);
                MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, graphics, mouseX, mouseY, partialTick));
            }
            graphics.m_280262_();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.END, partialTick));
        frames++;
        long second = System.currentTimeMillis() / 1000L;
        if (second != fpsSecond) {
            fps = frames;
            frames = 0;
            fpsSecond = second;
        }
    }

    /** execute(Runnable): at once on the game thread with nothing queued and no key being handled, else on the next
     * tick. */
    public void execute(Runnable task) {
        synchronized (this) {
            if (Thread.currentThread() != gameThread || !tasks.isEmpty() || handlingKeys) {
                tasks.add(task);
                return;
            }
        }
        task.run();
    }

    /** isSameThread() */
    public boolean m_18695_() {
        return Thread.currentThread() == gameThread;
    }

    // ---- screens ----

    /** setScreen(Screen): Forge's ScreenEvent.Opening may replace or refuse it; the old screen is removed, the new one
     * added and initialised at the GUI size; key mappings are released while a screen is open. */
    public void m_91152_(Screen screen) {
        Screen old = f_91080_;
        if (screen != null) {
            ScreenEvent.Opening event = new ScreenEvent.Opening(old, screen);
            if (MinecraftForge.EVENT_BUS.post(event)) return;
            screen = event.getNewScreen();
        }
        if (old != null && screen != old) old.m_7861_();
        f_91080_ = screen;
        if (screen != null) {
            f_91067_.m_91602_();
            KeyMapping.m_90830_();
            screen.m_274333_();
            screen.m_6575_(this, window.m_85445_(), window.m_85446_());
        } else {
            f_91067_.m_91601_();
        }
    }

    /** resizeDisplay(): the GUI scale from the options, then the open screen is resized. */
    public void m_5741_() {
        window.m_85378_(window.m_85385_(f_91066_.m_231928_().m_231551_(), false));
        if (f_91080_ != null) f_91080_.m_6574_(this, window.m_85445_(), window.m_85446_());
    }

    /** isPaused() */
    public boolean m_91104_() {
        return pause;
    }

    /** getOverlay() */
    public Overlay m_91265_() {
        return overlay;
    }

    // ---- getters ----

    /** getWindow() */
    public Window m_91268_() {
        return window;
    }

    /** isWindowActive() */
    public boolean m_91302_() {
        return windowActive;
    }

    /** The client start's stand-in for the window gaining or losing the focus. */
    public void setWindowActive(boolean active) {
        windowActive = active;
    }

    /** getFps(): frames rendered in the last whole second. */
    public int m_260875_() {
        return fps;
    }

    /** getFrameTime(): the partial tick of the current frame. */
    public float m_91296_() {
        return partialTick;
    }

    /** getCameraEntity() */
    public Entity m_91288_() {
        return cameraEntity;
    }

    /** setCameraEntity(Entity) */
    public void m_91118_(Entity entity) {
        cameraEntity = entity;
    }

    /** getUser() */
    public User m_91094_() {
        return user;
    }

    /** getConnection() */
    public ClientPacketListener m_91403_() {
        return connection;
    }

    /** getCurrentServer(): none, as the client plays on its integrated server. */
    public ServerData m_91089_() {
        return null;
    }

    /** getSingleplayerServer() */
    public IntegratedServer m_91092_() {
        return singleplayerServer;
    }

    /** getTextureManager() */
    public TextureManager m_91097_() {
        return textureManager;
    }

    /** getTextureAtlas(ResourceLocation) */
    public Function<ResourceLocation, TextureAtlasSprite> m_91258_(ResourceLocation atlas) {
        return ((TextureAtlas) textureManager.m_118506_(atlas))::m_118316_;
    }

    /** getSoundManager() */
    public SoundManager m_91106_() {
        return soundManager;
    }

    /** getMusicManager() */
    public MusicManager m_91397_() {
        return musicManager;
    }

    /** getMainRenderTarget() */
    public RenderTarget m_91385_() {
        return mainRenderTarget;
    }

    /** renderBuffers() */
    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    /** getResourceManager() */
    public ResourceManager m_91098_() {
        return resourceManager;
    }

    /** getLanguageManager() */
    public LanguageManager m_91102_() {
        return languageManager;
    }

    /** getModelManager() */
    public ModelManager m_91304_() {
        return modelManager;
    }

    /** getBlockColors() */
    public BlockColors m_91298_() {
        return blockColors;
    }


    /** getEntityModels() */
    public EntityModelSet m_167973_() {
        return entityModels;
    }

    /** getBlockEntityRenderDispatcher() */
    public BlockEntityRenderDispatcher m_167982_() {
        return blockEntityRenderDispatcher;
    }

    /** getBlockRenderer() */
    public BlockRenderDispatcher m_91289_() {
        return blockRenderer;
    }

    /** getItemRenderer() */
    public ItemRenderer m_91291_() {
        return itemRenderer;
    }

    /** getEntityRenderDispatcher() */
    public EntityRenderDispatcher m_91290_() {
        return entityRenderDispatcher;
    }
}
