// Stand-in for Minecraft's ServerLevel: a level on the server, with its players, entities, saved data and ticks; a mod
// dimension's level has a generator that decorates each chunk once, the first time the chunk is got. Its blocks and its
// entities (with their NBT) are saved in its folder (blocks.dat, entities.dat) and loaded at the next start, when each
// chunk holding saved blocks posts its ChunkEvent.Load.
package net.minecraft.server.level;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraft.world.phys.Vec3;

public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final File blocksFile;
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    private final List<Entity> entities = new CopyOnWriteArrayList<>();
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final Set<Long> forcedChunks = ConcurrentHashMap.newKeySet();
    private final StructureTemplateManager structureManager = new StructureTemplateManager();
    private static final long WORLD_SEED = 0x5EED_CAFEL;
    /** fills a chunk the first time it is got; null for the vanilla levels, which are not generated here */
    @Nullable private final ChunkGenerator generator;
    private final Set<Long> generatedChunks = ConcurrentHashMap.newKeySet();
    private final File chunksFile;
    /** the level's entities, as the game's entity storage keeps them */
    private final File entitiesFile;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, File levelFolder) {
        this(server, dimension, levelFolder, null);
    }

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, File levelFolder, @Nullable ChunkGenerator generator) {
        super(dimension, false);
        this.server = server;
        this.generator = generator;
        this.dataStorage = new DimensionDataStorage(new File(levelFolder, "data"));
        this.blocksFile = new File(levelFolder, "blocks.dat");
        this.chunksFile = new File(levelFolder, "chunks.dat");
        this.entitiesFile = new File(levelFolder, "entities.dat");
        try {
            loadBlocks(blocksFile);
            if (chunksFile.isFile()) for (long c : NbtIo.m_128937_(chunksFile).m_128467_("generated")) generatedChunks.add(c);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read " + blocksFile, e);
        }
        chunkSource.f_8325_.setViewDistance(server.m_6846_().m_11312_());
        chunkSource.f_8325_.setRegionFolder(new File(levelFolder, "region"));
    }

    /** getChunk(int, int): a chunk not yet generated is decorated by the level's generator first */
    @Override
    public LevelChunk m_6325_(int chunkX, int chunkZ) {
        LevelChunk chunk = super.m_6325_(chunkX, chunkZ);
        if (generator != null && generatedChunks.add(ChunkPos.m_45589_(chunkX, chunkZ))) generator.m_213609_(this, chunk, null);
        return chunk;
    }

    /** hasChunk(int, int): in a generated level, only the chunks generated so far are loaded */
    @Override
    public boolean m_7232_(int chunkX, int chunkZ) {
        return generator == null ? super.m_7232_(chunkX, chunkZ) : generatedChunks.contains(ChunkPos.m_45589_(chunkX, chunkZ));
    }

    /** the level's chunk generator (ServerChunkCache.getGenerator()), or null */
    @Nullable
    public ChunkGenerator generator() {
        return generator;
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    /** getDataStorage() */
    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    @Override
    public List<ServerPlayer> m_6907_() {
        return players;
    }

    @Override
    public ServerLevel m_6018_() {
        return this;
    }

    /** getSeed(): the world seed (fixed for the host's world) */
    @Override
    public long m_7328_() {
        return WORLD_SEED;
    }

    /** getChunkSource() */
    public ServerChunkCache m_7726_() {
        return chunkSource;
    }

    /** getLightEngine() */
    public ThreadedLevelLightEngine m_5518_() {
        return chunkSource.m_7827_();
    }

    /** getStructureManager() */
    public StructureTemplateManager m_215082_() {
        return structureManager;
    }

    /** setChunkForced(int, int, boolean): whether the forced state changed */
    public boolean m_8602_(int chunkX, int chunkZ, boolean add) {
        long key = ChunkPos.m_45589_(chunkX, chunkZ);
        return add ? forcedChunks.add(key) : forcedChunks.remove(key);
    }

    public boolean setChunkForced(int chunkX, int chunkZ, boolean add) {
        return m_8602_(chunkX, chunkZ, add);
    }

    /** getForcedChunks() */
    public LongSet m_8902_() {
        return new LongOpenHashSet(forcedChunks);
    }

    /** isPositionEntityTicking(BlockPos): every loaded position ticks here */
    public boolean m_143340_(BlockPos pos) {
        return m_46805_(pos);
    }

    /** getEntity(UUID) */
    public Entity m_8791_(UUID id) {
        if (id == null) return null;
        for (Entity e : allEntities()) if (e.m_20148_().equals(id)) return e;
        return null;
    }

    /** getAllEntities() */
    public Iterable<Entity> m_8583_() {
        return allEntities();
    }

    /** getEntities(EntityTypeTest, Predicate) */
    public <T extends Entity> List<? extends T> m_143280_(EntityTypeTest<Entity, T> test, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : allEntities()) {
            T t = test.m_141992_(e);
            if (t != null && filter.test(t)) out.add(t);
        }
        return out;
    }

    /** addFreshEntityWithPassengers(Entity) */
    public void m_47205_(Entity entity) {
        m_7967_(entity);
        for (Entity passenger : entity.m_20197_()) m_47205_(passenger);
    }

    /** sendParticles(ParticleOptions, double, double, double, int, double, double, double, double): particles are not
     * shown here; answers how many players were in range to be sent them */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        int sent = 0;
        for (ServerPlayer p : players) if (m_8624_(p, particle, false, x, y, z, count, dx, dy, dz, speed)) sent++;
        return sent;
    }

    /** sendParticles(ServerPlayer, ParticleOptions, boolean, ...): whether the player is in range (512 blocks when
     * forced, else 32) */
    public <T extends ParticleOptions> boolean m_8624_(ServerPlayer player, T particle, boolean force, double x, double y, double z, int count,
                                                      double dx, double dy, double dz, double speed) {
        if (player.m_9236_() != this) return false;
        double range = force ? 512.0 : 32.0;
        return player.m_20182_().m_82557_(new Vec3(x, y, z)) < range * range;
    }

    /** playSound(Player, double, double, double, SoundEvent, SoundSource, float, float): the sound goes to the players
     * in hearing range (16 blocks, more for a volume above 1) but the one who made it */
    @Override
    public void m_6263_(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        server.m_6846_().broadcast(player, x, y, z, volume > 1.0F ? 16.0F * volume : 16.0, m_46472_(),
                new ClientboundSoundPacket(sound, source, x, y, z, volume, pitch));
    }

    /** playSound(Player, BlockPos, SoundEvent, SoundSource, float, float): from the block's centre */
    @Override
    public void m_5594_(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(player, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, sound, source, volume, pitch);
    }

    /** addFreshEntity(Entity) */
    public boolean m_7967_(Entity entity) {
        if ((entity instanceof ServerPlayer p ? players.contains(p) : entities.contains(entity))) return true;
        if (ForgeEventFactory.onEntityJoinLevel(entity, this)) return false;
        if (entity instanceof ServerPlayer p) {
            if (!players.contains(p)) players.add(p);
        } else if (!entities.contains(entity)) {
            entities.add(entity);
        }
        entity.onAddedToWorld();
        chunkSource.f_8325_.addEntity(entity);
        return true;
    }

    /** the entities of this level, players first */
    public List<Entity> allEntities() {
        List<Entity> all = new ArrayList<>(players);
        all.addAll(entities);
        return all;
    }

    public void removeEntity(Entity entity) {
        if (players.remove(entity) | entities.remove(entity)) {
            chunkSource.f_8325_.removeEntity(entity);
            entity.onRemovedFromWorld();
            ForgeEventFactory.onEntityLeaveLevel(entity, this);
        }
    }

    /** tick(BooleanSupplier) */
    public void m_8793_(BooleanSupplier hasTime) {
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, this, hasTime));
        advanceTime();
        runBlockTicks();
        m_46463_();
        for (Entity e : allEntities()) {
            if (e.m_213877_()) removeEntity(e);
            else e.m_8119_();
        }
        chunkSource.f_8325_.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, this, hasTime));
    }

    /** Posts ChunkEvent.Load for each chunk holding the level's saved blocks (every chunk is loaded here, at start). */
    public void loadChunks() {
        Set<Long> chunks = new java.util.LinkedHashSet<>();
        for (BlockPos pos : blockStates().keySet()) chunks.add(ChunkPos.m_45589_(pos.m_123341_() >> 4, pos.m_123343_() >> 4));
        for (long c : chunks) ForgeEventFactory.onChunkLoad(new LevelChunk(this, new ChunkPos(c)), this, false);
    }

    /** Adds the entities saved with the level (each with its passengers), as its chunks' entities load. */
    public void loadEntities() {
        if (!entitiesFile.isFile()) return;
        try {
            ListTag saved = NbtIo.m_128937_(entitiesFile).m_128437_("Entities", Tag.TAG_COMPOUND);
            for (int i = 0; i < saved.size(); i++) {
                Entity entity = EntityType.m_20645_(saved.m_128728_(i), this, e -> e);
                if (entity != null) m_47205_(entity);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read " + entitiesFile, e);
        }
    }

    /** save(ProgressListener, boolean, boolean) - here: writes the saved data, the blocks and the entities that are
     * saved (not players, passengers, nor types that are not saved) */
    public void saveData() {
        dataStorage.m_78151_();
        try {
            saveBlocks(blocksFile);
            ListTag saved = new ListTag();
            for (Entity entity : entities) {
                CompoundTag tag = new CompoundTag();
                if (entity.m_142391_() && entity.m_20223_(tag)) saved.add(tag);
            }
            CompoundTag root = new CompoundTag();
            root.m_128365_("Entities", saved);
            NbtIo.m_128944_(root, entitiesFile);
            if (generator != null) {
                CompoundTag chunks = new CompoundTag();
                chunks.m_128388_("generated", generatedChunks.stream().mapToLong(Long::longValue).toArray());
                NbtIo.m_128944_(chunks, chunksFile);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Could not write " + blocksFile, e);
        }
    }
}
