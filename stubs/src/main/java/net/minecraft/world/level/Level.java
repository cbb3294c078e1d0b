// Stand-in for Minecraft's Level: one dimension of the world, on the server or the client. Holds block states and
// block entities by position (air where nothing was set), entities, game and day time, scheduled block ticks and a
// random; setBlock runs the blocks' remove/place hooks and neighbour and shape updates as the flags ask.
package net.minecraft.world.level;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.OptionalLong;
import java.util.PriorityQueue;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.entity.LevelEntityGetter;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.ticks.TickPriority;

/**
 * Keeps every block state, block entity and light source in maps keyed by position instead of in
 * chunks, and keeps entities in a list. Heights come from a sorted set of stored y values for each
 * column. Dimension type and biome are fixed when the level is built, and game and day time move
 * only through advanceTime or loadBlocks.
 */
public abstract class Level implements LevelAccessor, AutoCloseable {
    /** OVERWORLD */
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    /** NETHER */
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_nether"));
    /** END */
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_end"));
    private static final Direction[] UPDATE_ORDER = {Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH};

    /** isClientSide */
    public final boolean f_46443_;
    public final boolean isClientSide;
    /** random */
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final Holder<Biome> biome;
    private float oRainLevel;
    private float rainLevel;
    private float oThunderLevel;
    private float thunderLevel;
    private final Map<BlockPos, Integer> lightSources = new ConcurrentHashMap<>();
    private long gameTime;
    private long dayTime;
    private final Map<BlockPos, BlockState> blocks = new ConcurrentHashMap<>();
    private final Map<Long, NavigableSet<Integer>> columns = new ConcurrentHashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new ConcurrentHashMap<>();
    private final List<BlockEntity> freshBlockEntities = new CopyOnWriteArrayList<>();
    private final List<Entity> entities = new CopyOnWriteArrayList<>();
    private final PriorityQueue<ScheduledTick> blockTicks = new PriorityQueue<>(Comparator.comparingLong(ScheduledTick::time)
            .thenComparing(ScheduledTick::priority).thenComparingLong(ScheduledTick::order));
    private long tickOrder;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.f_46443_ = isClientSide;
        this.isClientSide = isClientSide;
        boolean nether = dimension == f_46429_, end = dimension == f_46430_;
        // The dimension type comes from the key alone instead of a registry, so any dimension
        // other than the nether and the end, custom ones included, gets the overworld's sky and
        // height range.
        this.dimensionType = nether ? new DimensionType(OptionalLong.of(18000L), false, 0, 256)
                : end ? new DimensionType(OptionalLong.of(6000L), false, 0, 256)
                : new DimensionType(OptionalLong.empty(), true, -64, 384);
        String biomeId = nether ? "nether_wastes" : end ? "the_end" : dimension == f_46428_ ? "plains" : "the_void";
        this.biome = Biome.holder(ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation(biomeId)));
    }

    /** dimension() */
    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    public ResourceKey<Level> dimension() {
        return m_46472_();
    }

    /** isClientSide() */
    @Override
    public boolean m_5776_() {
        return f_46443_;
    }

    public boolean isClientSide() {
        return m_5776_();
    }

    /** getGameTime() */
    public long m_46467_() {
        return gameTime;
    }

    public long getGameTime() {
        return m_46467_();
    }

    /** getDayTime() */
    public long m_46468_() {
        return dayTime;
    }

    /** isDay() */
    public boolean m_46461_() {
        long t = Math.floorMod(dayTime, 24000L);
        return dimensionType.fixedTime().isEmpty() && (t < 12542L || t >= 23460L);
    }

    /** getMoonPhase() */
    public int m_46941_() {
        return (int) Math.floorMod(dayTime / 24000L, 8L);
    }

    /** getTimeOfDay(float) */
    public float m_46942_(float partialTick) {
        return dimensionType.timeOfDay(dayTime);
    }

    /** getRainLevel(float) */
    public float m_46722_(float partialTick) {
        return oRainLevel + (rainLevel - oRainLevel) * partialTick;
    }

    /** getThunderLevel(float) */
    public float m_46661_(float partialTick) {
        return (oThunderLevel + (thunderLevel - oThunderLevel) * partialTick) * m_46722_(partialTick);
    }

    /** isRaining() */
    public boolean m_46471_() {
        return m_46722_(1.0F) > 0.2F;
    }

    /** isThundering() */
    public boolean m_46470_() {
        return dimensionType.f_223549_() && m_46661_(1.0F) > 0.9F;
    }

    /** getBrightness(LightLayer, BlockPos): sky light is 15 where the sky is seen, else 0; block light falls by one
     * per block (taxicab distance) from each light source */
    @Override
    public int m_45517_(LightLayer layer, BlockPos pos) {
        // Other blocks never stop or dim block light here, unlike the game's light engine, so a
        // torch behind a wall still lights the far side. Sky light is all or nothing instead of
        // fading under overhangs.
        if (layer == LightLayer.SKY) return m_45527_(pos) ? 15 : 0;
        int best = 0;
        for (Map.Entry<BlockPos, Integer> e : lightSources.entrySet()) {
            BlockPos s = e.getKey();
            int d = Math.abs(s.m_123341_() - pos.m_123341_()) + Math.abs(s.m_123342_() - pos.m_123342_()) + Math.abs(s.m_123343_() - pos.m_123343_());
            best = Math.max(best, e.getValue() - d);
        }
        return best;
    }

    @Override
    public DimensionType m_6042_() {
        return dimensionType;
    }

    @Override
    public RegistryAccess m_9598_() {
        return RegistryAccess.ImmutableRegistryAccess.ACTIVE;
    }

    /** getBiome(BlockPos): one biome per dimension here */
    public Holder<Biome> m_204166_(BlockPos pos) {
        return biome;
    }

    /** canSeeSky(BlockPos): nothing that blocks motion above it, in a dimension with a sky */
    public boolean m_45527_(BlockPos pos) {
        return dimensionType.f_223549_() && pos.m_123342_() >= m_6924_(Heightmap.Types.MOTION_BLOCKING, pos.m_123341_(), pos.m_123343_());
    }

    protected void advanceTime() {
        gameTime++;
        dayTime++;
    }

    @Override
    public int m_141928_() {
        return dimensionType.height();
    }

    @Override
    public int m_141937_() {
        return dimensionType.minY();
    }

    @Override
    public RandomSource m_213780_() {
        return f_46441_;
    }

    /** players() */
    public abstract List<? extends Player> m_6907_();

    /** getServer() */
    @Override
    @Nullable
    public MinecraftServer m_7654_() {
        return null;
    }

    /** playSound(Player, double, double, double, SoundEvent, SoundSource, float, float): sounds are not played here */
    public void m_6263_(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    /** getRecipeManager(): the server's, or this level's own where it has no server */
    public net.minecraft.world.item.crafting.RecipeManager m_7465_() {
        MinecraftServer server = m_7654_();
        if (server != null) return server.m_129894_();
        if (recipeManager == null) recipeManager = new net.minecraft.world.item.crafting.RecipeManager();
        return recipeManager;
    }

    private net.minecraft.world.item.crafting.RecipeManager recipeManager;

    /** enabledFeatures(): only the vanilla features are enabled here */
    public net.minecraft.world.flag.FeatureFlagSet m_246046_() {
        return net.minecraft.world.flag.FeatureFlags.f_244377_;
    }

    @Nullable
    public MinecraftServer getServer() {
        return m_7654_();
    }

    /** getScoreboard(): the server's, or this level's own where it has no server */
    public net.minecraft.world.scores.Scoreboard m_6188_() {
        MinecraftServer server = m_7654_();
        if (server != null) return server.m_129896_();
        if (scoreboard == null) scoreboard = new net.minecraft.world.scores.Scoreboard();
        return scoreboard;
    }

    private net.minecraft.world.scores.Scoreboard scoreboard;

    /** playSound(Player, BlockPos, SoundEvent, SoundSource, float, float): sounds are not played here */
    public void m_5594_(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    // ---- blocks ----

    @Override
    public BlockState m_8055_(BlockPos pos) {
        if (m_151570_(pos)) return Blocks.f_50626_.m_49966_();
        BlockState state = blocks.get(pos);
        return state == null ? Blocks.f_50016_.m_49966_() : state;
    }

    public BlockState getBlockState(BlockPos pos) {
        return m_8055_(pos);
    }

    @Override
    public FluidState m_6425_(BlockPos pos) {
        return m_8055_(pos).m_60819_();
    }

    @Override
    public boolean m_6933_(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (m_151570_(pos)) return false;
        BlockPos at = pos.m_7949_();
        boolean isMoving = (flags & 64) != 0;
        BlockState old = m_8055_(at);
        if (old == state) return false;
        store(at, state);
        Block block = state.m_60734_();
        if (!f_46443_) old.m_60753_(this, at, state, isMoving);
        else if (!old.m_60713_(block) && old.m_155947_()) m_46747_(at);
        if (!m_8055_(at).m_60713_(block)) return false;
        if (!f_46443_) state.m_60696_(this, at, old, isMoving);
        if (state.m_155947_()) {
            BlockEntity be = blockEntities.get(at);
            if (be == null || be.m_58901_()) {
                be = ((EntityBlock) block).m_142194_(at, state);
                if (be != null) m_151523_(be);
            } else {
                be.m_155250_(state);
            }
        }
        BlockState now = m_8055_(at);
        if (now == state) {
            if ((flags & 2) != 0) m_7260_(at, old, state, flags);
            if ((flags & 1) != 0) {
                m_6289_(at, old.m_60734_());
                if (!f_46443_ && state.m_60807_()) m_46717_(at, block);
            }
            if ((flags & 16) == 0 && recursionLeft > 0) state.m_60705_(this, at, flags & -34, recursionLeft - 1);
        }
        return true;
    }

    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        m_7260_(pos, oldState, newState, flags);
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return m_7731_(pos, state, flags);
    }

    private void store(BlockPos pos, BlockState state) {
        long column = BlockPos.m_121882_(pos.m_123341_(), 0, pos.m_123343_());
        int light = state.m_60791_();
        if (light > 0) lightSources.put(pos, light);
        else lightSources.remove(pos);
        if (state.m_60795_() && state.m_60713_(Blocks.f_50016_)) {
            blocks.remove(pos);
            NavigableSet<Integer> ys = columns.get(column);
            if (ys != null) ys.remove(pos.m_123342_());
        } else {
            blocks.put(pos, state);
            columns.computeIfAbsent(column, k -> new ConcurrentSkipListSet<>()).add(pos.m_123342_());
        }
    }

    /** sets a state without hooks or updates, as a chunk does when it is filled */
    public void setBlockStateDirect(BlockPos pos, BlockState state) {
        if (!m_151570_(pos)) store(pos.m_7949_(), state);
    }

    /** setBlockAndUpdate(BlockPos, BlockState) */
    public boolean m_46597_(BlockPos pos, BlockState state) {
        return m_7731_(pos, state, 3);
    }

    @Override
    public boolean m_7471_(BlockPos pos, boolean isMoving) {
        return m_7731_(pos, m_6425_(pos).m_76188_(), 3 | (isMoving ? 64 : 0));
    }

    @Override
    public boolean m_7740_(BlockPos pos, boolean drop, @Nullable Entity entity, int recursionLeft) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) return false;
        if (drop) Block.m_49881_(state, this, pos, m_7702_(pos), entity, ItemStack.f_41583_);
        return m_6933_(pos, m_6425_(pos).m_76188_(), 3, recursionLeft);
    }

    /** levelEvent(Player, int, BlockPos, int): sounds and particles of the event are not shown here */
    public void m_5898_(@Nullable Player player, int type, BlockPos pos, int data) {
    }

    /** isInWorldBounds(BlockPos) */
    public boolean m_46739_(BlockPos pos) {
        // Tests the absolute value, so an x or z of exactly -30000000 counts as outside here,
        // while the game lets that negative edge in.
        return !m_151570_(pos) && Math.abs(pos.m_123341_()) < 30000000 && Math.abs(pos.m_123343_()) < 30000000;
    }

    /** sendBlockUpdated(BlockPos, BlockState, BlockState, int): tells the clients (nothing to send here) */
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    @Override
    public void m_6289_(BlockPos pos, Block block) {
        m_46672_(pos, block);
    }

    /** updateNeighborsAt(BlockPos, Block) */
    public void m_46672_(BlockPos pos, Block block) {
        for (Direction d : UPDATE_ORDER) m_46586_(pos.m_121945_(d), block, pos);
    }

    /** neighborChanged(BlockPos, Block, BlockPos) */
    public void m_46586_(BlockPos pos, Block block, BlockPos fromPos) {
        if (!f_46443_) m_8055_(pos).m_60690_(this, pos, block, fromPos, false);
    }

    /** updateNeighbourForOutputSignal(BlockPos, Block): comparators are not simulated; neighbours get an update */
    public void m_46717_(BlockPos pos, Block block) {
        for (Direction d : new Direction[] {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST}) {
            BlockPos np = pos.m_121945_(d);
            if (!blocks.containsKey(np)) continue;
            BlockState ns = m_8055_(np);
            if (ns.m_60807_()) ns.m_60690_(this, np, block, pos, false);
        }
    }

    public void updateNeighbourForOutputSignal(BlockPos pos, Block block) {
        m_46717_(pos, block);
    }

    /** hasNeighborSignal(BlockPos) */
    public boolean m_276867_(BlockPos pos) {
        for (Direction d : Direction.values()) if (signal(pos.m_121945_(d), d) > 0) return true;
        return false;
    }

    private int signal(BlockPos pos, Direction d) {
        BlockState state = m_8055_(pos);
        int s = state.m_60746_(this, pos, d);
        if (!state.m_60804_(this, pos)) return s;
        for (Direction in : Direction.values()) {
            BlockPos from = pos.m_121945_(in);
            s = Math.max(s, m_8055_(from).m_60775_(this, from, in));
        }
        return s;
    }

    // ---- block entities ----

    @Override
    @Nullable
    public BlockEntity m_7702_(BlockPos pos) {
        BlockEntity be = blockEntities.get(pos);
        return be == null || be.m_58901_() ? null : be;
    }

    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return m_7702_(pos);
    }

    /** setBlockEntity(BlockEntity) */
    public void m_151523_(BlockEntity be) {
        BlockPos pos = be.m_58899_();
        if (!m_8055_(pos).m_155947_()) return;
        be.m_142339_(this);
        be.m_6339_();
        BlockEntity old = blockEntities.put(pos, be);
        if (old != null && old != be) old.m_7651_();
        freshBlockEntities.add(be);
    }

    /** removeBlockEntity(BlockPos) */
    public void m_46747_(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) be.m_7651_();
    }

    public void removeBlockEntity(BlockPos pos) {
        m_46747_(pos);
    }

    /** blockEntityChanged(BlockPos): marks the chunk for saving (everything is saved here) */
    public void m_151543_(BlockPos pos) {
    }

    /** the block entities of this level */
    public Collection<BlockEntity> blockEntities() {
        return blockEntities.values();
    }

    /** the non-air block states set in this level, by position */
    public Map<BlockPos, BlockState> blockStates() {
        return blocks;
    }

    /** writes the block states, the block entities (saveWithFullMetadata) and the pending block ticks (as a chunk's
     * block_ticks: block id, position, ticks left and priority) of this level to an NBT file */
    public void saveBlocks(File file) throws IOException {
        Map<BlockState, Integer> index = new HashMap<>();
        ListTag palette = new ListTag();
        int[] list = new int[blocks.size() * 4];
        int n = 0;
        for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
            if (n + 4 > list.length) break;
            Integer i = index.get(e.getValue());
            if (i == null) {
                i = palette.size();
                index.put(e.getValue(), i);
                palette.add(e.getValue().toTag());
            }
            BlockPos p = e.getKey();
            list[n++] = p.m_123341_();
            list[n++] = p.m_123342_();
            list[n++] = p.m_123343_();
            list[n++] = i;
        }
        ListTag entities = new ListTag();
        for (BlockEntity be : blockEntities.values()) if (!be.m_58901_()) entities.add(be.m_187480_());
        CompoundTag root = new CompoundTag();
        root.m_128365_("palette", palette);
        root.m_128385_("blocks", java.util.Arrays.copyOf(list, n));
        root.m_128365_("block_entities", entities);
        ListTag ticks = new ListTag();
        synchronized (blockTicks) {
            for (ScheduledTick t : blockTicks) {
                CompoundTag tick = new CompoundTag();
                tick.m_128359_("i", BuiltInRegistries.f_256975_.m_7981_(t.block()).toString());
                tick.m_128405_("x", t.pos().m_123341_());
                tick.m_128405_("y", t.pos().m_123342_());
                tick.m_128405_("z", t.pos().m_123343_());
                tick.m_128405_("t", (int) (t.time() - gameTime));
                tick.m_128405_("p", t.priority().ordinal() - TickPriority.NORMAL.ordinal());
                ticks.add(tick);
            }
        }
        root.m_128365_("block_ticks", ticks);
        root.m_128356_("time", gameTime);
        root.m_128356_("day_time", dayTime);
        file.getParentFile().mkdirs();
        NbtIo.m_128944_(root, file);
    }

    /** reads what saveBlocks wrote: the states are set without hooks, the block entities are made and loaded */
    public void loadBlocks(File file) throws IOException {
        if (!file.isFile()) return;
        CompoundTag root = NbtIo.m_128937_(file);
        ListTag paletteTag = root.m_128437_("palette", 10);
        List<BlockState> palette = new ArrayList<>();
        for (int i = 0; i < paletteTag.size(); i++) palette.add(BlockState.fromTag(BuiltInRegistries.f_256975_::m_7745_, paletteTag.m_128728_(i)));
        int[] b = root.m_128465_("blocks");
        for (int i = 0; i + 3 < b.length; i += 4) {
            if (b[i + 3] >= 0 && b[i + 3] < palette.size()) setBlockStateDirect(new BlockPos(b[i], b[i + 1], b[i + 2]), palette.get(b[i + 3]));
        }
        ListTag entities = root.m_128437_("block_entities", 10);
        for (int i = 0; i < entities.size(); i++) {
            CompoundTag tag = entities.m_128728_(i);
            BlockPos pos = new BlockPos(tag.m_128451_("x"), tag.m_128451_("y"), tag.m_128451_("z"));
            BlockEntity be = BlockEntity.m_155241_(pos, m_8055_(pos), tag);
            if (be != null) m_151523_(be);
        }
        gameTime = root.m_128454_("time");
        dayTime = root.m_128454_("day_time");
        ListTag ticks = root.m_128437_("block_ticks", 10);
        for (int i = 0; i < ticks.size(); i++) {
            CompoundTag t = ticks.m_128728_(i);
            Block block = BuiltInRegistries.f_256975_.m_6612_(new ResourceLocation(t.m_128461_("i"))).orElse(null);
            if (block != null) m_186464_(new BlockPos(t.m_128451_("x"), t.m_128451_("y"), t.m_128451_("z")), block, t.m_128451_("t"),
                    TickPriority.values()[t.m_128451_("p") + TickPriority.NORMAL.ordinal()]);
        }
    }

    /** tickBlockEntities(): onLoad for new ones, then each ticker the block hands out */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void m_46463_() {
        if (!freshBlockEntities.isEmpty()) {
            List<BlockEntity> fresh = new ArrayList<>(freshBlockEntities);
            freshBlockEntities.clear();
            for (BlockEntity be : fresh) if (!be.m_58901_()) be.onLoad();
        }
        for (BlockEntity be : new ArrayList<>(blockEntities.values())) {
            if (be.m_58901_()) continue;
            BlockState state = m_8055_(be.m_58899_());
            if (state.m_60734_() instanceof EntityBlock eb) {
                BlockEntityTicker ticker = eb.m_142354_(this, state, be.m_58903_());
                if (ticker != null) ticker.m_155252_(this, be.m_58899_(), state, be);
            }
        }
    }

    @Override
    public void m_186464_(BlockPos pos, Block block, int delay, TickPriority priority) {
        // as in the game, a tick already pending for this position and block is not scheduled twice
        synchronized (blockTicks) {
            if (blockTicks.stream().anyMatch(t -> t.pos().equals(pos) && t.block() == block)) return;
            blockTicks.add(new ScheduledTick(pos.m_7949_(), block, gameTime + delay, priority, tickOrder++));
        }
    }

    /** runs the scheduled block ticks that are due: each calls its block's tick if the block is still there */
    protected void runBlockTicks() {
        if (!(this instanceof ServerLevel server)) return;
        List<ScheduledTick> due = new ArrayList<>();
        synchronized (blockTicks) {
            while (!blockTicks.isEmpty() && blockTicks.peek().time() <= gameTime) due.add(blockTicks.poll());
        }
        for (ScheduledTick t : due) {
            BlockState state = m_8055_(t.pos());
            if (state.m_60713_(t.block())) state.m_222963_(server, t.pos(), f_46441_);
        }
    }

    public enum ExplosionInteraction {
        NONE, BLOCK, MOB, TNT
    }

    private record ScheduledTick(BlockPos pos, Block block, long time, TickPriority priority, long order) {
    }

    // ---- chunks and heights ----

    @Override
    public LevelChunk m_6325_(int chunkX, int chunkZ) {
        // Builds a new chunk object on each call, where the game hands back the one loaded chunk
        // for that position, so two calls never give the same instance.
        return new LevelChunk(this, new ChunkPos(chunkX, chunkZ));
    }

    /** getChunkAt(BlockPos) */
    public LevelChunk m_46745_(BlockPos pos) {
        return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return m_46745_(pos);
    }

    @Override
    public boolean m_7232_(int chunkX, int chunkZ) {
        // Every chunk inside the coordinate range counts as present, where the game reports only
        // the chunks it has loaded.
        return Math.abs(chunkX) <= 1875000 && Math.abs(chunkZ) <= 1875000;
    }

    /** isLoaded(BlockPos) */
    public boolean m_46805_(BlockPos pos) {
        return !m_151570_(pos) && m_46749_(pos);
    }

    @Override
    public int m_6924_(Heightmap.Types type, int x, int z) {
        // Scans the stored y values of the column from the top on every call, where the game keeps
        // a heightmap per chunk. A column with nothing stored gives the minimum build height.
        NavigableSet<Integer> ys = columns.get(BlockPos.m_121882_(x, 0, z));
        if (ys != null) {
            for (int y : ys.descendingSet()) {
                if (type.m_64299_().test(m_8055_(new BlockPos(x, y, z)))) return y + 1;
            }
        }
        return m_141937_();
    }

    /** noCollision(Entity, AABB): no block collision shape meets the box, nor (for an entity) a solid entity it collides with */
    public boolean m_45756_(@Nullable Entity entity, AABB box) {
        if (entity != null && !m_6249_(entity, box, entity::m_7337_).isEmpty()) return false;
        CollisionContext ctx = entity == null ? CollisionContext.m_82749_() : CollisionContext.m_82750_(entity);
        int x0 = Mth.m_14107_(box.f_82288_ - 1.0E-7) - 1, x1 = Mth.m_14107_(box.f_82291_ + 1.0E-7) + 1;
        int y0 = Mth.m_14107_(box.f_82289_ - 1.0E-7) - 1, y1 = Mth.m_14107_(box.f_82292_ + 1.0E-7) + 1;
        int z0 = Mth.m_14107_(box.f_82290_ - 1.0E-7) - 1, z1 = Mth.m_14107_(box.f_82293_ + 1.0E-7) + 1;
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = blocks.get(pos);
                    if (state == null) continue;
                    for (AABB part : state.m_60742_(this, pos, ctx).m_83299_()) {
                        if (part.m_82386_(x, y, z).m_82381_(box)) return false;
                    }
                }
            }
        }
        return true;
    }

    /** explode(Entity, double, double, double, float, ExplosionInteraction) */
    public Explosion m_254849_(@Nullable Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        return m_254877_(source, null, null, x, y, z, radius, false, interaction);
    }

    /** explode(Entity, DamageSource, ExplosionDamageCalculator, double, double, double, float, boolean, ExplosionInteraction) */
    public Explosion m_254877_(@Nullable Entity source, @Nullable DamageSource damageSource, @Nullable ExplosionDamageCalculator calculator,
                               double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        // The interaction alone picks the block handling. The game also reads the mobGriefing rule
        // for MOB, keeping blocks when it is off, and picks decay or no decay from the drop-decay
        // game rule for each kind.
        Explosion.BlockInteraction blocks = switch (interaction) {
            case NONE -> Explosion.BlockInteraction.KEEP;
            case BLOCK, MOB -> Explosion.BlockInteraction.DESTROY;
            case TNT -> Explosion.BlockInteraction.DESTROY_WITH_DECAY;
        };
        Explosion explosion = new Explosion(this, source, damageSource, x, y, z, radius, fire, blocks);
        if (!f_46443_) {
            explosion.m_46061_();
            explosion.m_46075_(true);
        }
        return explosion;
    }

    /** getSeaLevel() */
    public int m_5736_() {
        return dimension == f_46429_ ? 32 : dimension == f_46430_ ? 0 : 63;
    }

    /** getCurrentDifficultyAt(BlockPos) */
    public DifficultyInstance m_6436_(BlockPos pos) {
        // Returns a default instance whatever the position, where the game works it out from the
        // difficulty setting, the day count, the moon phase and how long the chunk has been
        // inhabited.
        return new DifficultyInstance();
    }

    /** getNearestPlayer(double, double, double, double, boolean): the closest player in range, creative and
     * spectator players left out when asked */
    @Nullable
    public Player m_45924_(double x, double y, double z, double distance, boolean survivalOnly) {
        Player best = null;
        double bestSq = Double.MAX_VALUE;
        for (Player p : m_6907_()) {
            // When survivalOnly is false, spectators can still be chosen here, while the game
            // leaves spectators out in both cases.
            if (survivalOnly && (p.m_7500_() || p.m_5833_())) continue;
            double d = p.m_20182_().m_82531_(x, y, z);
            if ((distance < 0.0 || d < distance * distance) && d < bestSq) {
                bestSq = d;
                best = p;
            }
        }
        return best;
    }

    /** noCollision(AABB) */
    public boolean m_45772_(AABB box) {
        return m_45756_(null, box);
    }

    /** mayInteract(Player, BlockPos): inside the world border */
    public boolean m_7966_(Player player, BlockPos pos) {
        return Math.abs(pos.m_123341_()) < 29999984 && Math.abs(pos.m_123343_()) < 29999984;
    }

    /** setBlocksDirty(BlockPos, BlockState, BlockState): re-renders on the client (nothing drawn here) */
    public void m_6550_(BlockPos pos, BlockState oldState, BlockState newState) {
    }

    /** gameEvent(Entity, GameEvent, BlockPos): no vibration listeners here */
    public void m_142346_(@Nullable Entity entity, GameEvent event, BlockPos pos) {
    }

    /** gameEvent(GameEvent, BlockPos, GameEvent.Context): no vibration listeners here */
    public void m_220407_(GameEvent event, BlockPos pos, GameEvent.Context context) {
    }

    /** broadcastEntityEvent(Entity, byte): the event goes to the clients' copies (none here) */
    public void m_7605_(Entity entity, byte event) {
    }

    private net.minecraft.world.damagesource.DamageSources damageSources;

    /** damageSources() */
    public net.minecraft.world.damagesource.DamageSources m_269111_() {
        if (damageSources == null) damageSources = new net.minecraft.world.damagesource.DamageSources(m_9598_());
        return damageSources;
    }

    // ---- entities ----

    /** the entities of this level, players first */
    public List<Entity> allEntities() {
        List<Entity> all = new ArrayList<>(m_6907_());
        all.addAll(entities);
        return all;
    }

    protected LevelEntityGetter<Entity> getEntities() {
        return (box, visitor) -> {
            for (Entity e : allEntities()) if (!e.m_213877_() && e.m_20191_().m_82381_(box)) visitor.accept(e);
        };
    }

    @Override
    public boolean m_7967_(Entity entity) {
        // Adding the same entity twice keeps it once and still reports true. The game's server
        // level returns false when an entity with that UUID is already present.
        if (!entities.contains(entity)) entities.add(entity);
        return true;
    }

    /** getEntity(int) */
    @Nullable
    public Entity m_6815_(int id) {
        for (Entity e : allEntities()) if (e.m_19879_() == id) return e;
        return null;
    }

    @Nullable
    public Entity getEntity(int id) {
        return m_6815_(id);
    }

    public boolean addFreshEntity(Entity entity) {
        return m_7967_(entity);
    }

    /** getPlayerByUUID(UUID) */
    @Nullable
    public Player m_46003_(UUID uuid) {
        for (Player p : m_6907_()) if (p.m_20148_().equals(uuid)) return p;
        return null;
    }

    /** getEntities(Entity, AABB, Predicate) */
    public List<Entity> m_6249_(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : allEntities()) {
            if (e != except && !e.m_213877_() && e.m_20191_().m_82381_(box) && filter.test(e)) out.add(e);
        }
        return out;
    }

    /** getEntities(Entity, AABB) */
    public List<Entity> m_45933_(@Nullable Entity except, AABB box) {
        return m_6249_(except, box, e -> !e.m_5833_());
    }

    /** getEntities(EntityTypeTest, AABB, Predicate) */
    public <T extends Entity> List<T> m_142425_(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : allEntities()) {
            T t = test.m_141992_(e);
            if (t != null && !e.m_213877_() && e.m_20191_().m_82381_(box) && filter.test(t)) out.add(t);
        }
        return out;
    }

    /** getEntitiesOfClass(Class, AABB, Predicate) */
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : allEntities()) {
            if (type.isInstance(e) && !e.m_213877_() && e.m_20191_().m_82381_(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        }
        return out;
    }

    /** getEntitiesOfClass(Class, AABB) */
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        return m_6443_(type, box, e -> !e.m_5833_());
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return m_45976_(type, box);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        return m_6443_(type, box, filter);
    }

    @Override
    public void close() {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + dimension.m_135782_() + "]";
    }
}
