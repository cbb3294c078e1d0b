// Stand-in for Minecraft's ChunkMap: the server's chunk holder and entity tracker. Every chunk is loaded here; a player
// sees the chunks within the view distance of its own (the chunks that come into view are sent to it), and each entity
// is tracked by the players near it that see its chunk; every server tick updates both. The level's blocks are not kept
// in region files, but a chunk's NBT is read from the level's region/r.X.Z.mca (Anvil format) where one is there.
package net.minecraft.server.level;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import net.minecraft.core.SectionPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.server.network.ServerPlayerConnection;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import org.apache.commons.lang3.mutable.MutableObject;

public class ChunkMap {
    /** level */
    final ServerLevel f_140133_;
    /** playerMap */
    private final PlayerMap f_140149_ = new PlayerMap();
    /** entityMap */
    private final Int2ObjectMap<TrackedEntity> f_140150_ = new Int2ObjectOpenHashMap<>();
    /** viewDistance */
    int f_140126_;
    /** the chunk each player was last sent the chunks around */
    private final Map<ServerPlayer, ChunkPos> sentAround = new HashMap<>();
    /** the level's folder of region files */
    private File regionFolder;

    public ChunkMap(ServerLevel level) {
        this.f_140133_ = level;
    }

    void setRegionFolder(File regionFolder) {
        this.regionFolder = regionFolder;
    }

    /** setViewDistance(int) */
    public void setViewDistance(int viewDistance) {
        this.f_140126_ = viewDistance;
    }

    /** addEntity(Entity): the entity gets a tracker; a player joins the player map and gets the trackers near it */
    public void addEntity(Entity entity) {
        if (f_140150_.containsKey(entity.m_19879_())) return;
        TrackedEntity tracked = new TrackedEntity(entity);
        f_140150_.put(entity.m_19879_(), tracked);
        if (entity instanceof ServerPlayer player) {
            f_140149_.addPlayer(player);
            move(player);
            for (TrackedEntity other : List.copyOf(f_140150_.values())) other.m_140497_(player);
        }
        for (ServerPlayer player : f_140133_.m_6907_()) tracked.m_140497_(player);
    }

    /** removeEntity(Entity): a player leaves the player map and every tracker; the entity's tracker goes */
    public void removeEntity(Entity entity) {
        if (entity instanceof ServerPlayer player) {
            f_140149_.removePlayer(player);
            sentAround.remove(player);
            for (TrackedEntity tracked : f_140150_.values()) tracked.f_140475_.remove(player.f_8906_);
        }
        f_140150_.remove(entity.m_19879_());
    }

    /** tick(): the players' views follow them, then every tracker is updated for every player of the level */
    public void tick() {
        List<ServerPlayer> players = f_140133_.m_6907_();
        for (ServerPlayer player : players) move(player);
        for (TrackedEntity tracked : List.copyOf(f_140150_.values())) for (ServerPlayer player : players) tracked.m_140497_(player);
    }

    /** The entities whose trackers send them to the player (what the player's client holds besides players). */
    public List<Entity> entitiesSeenBy(ServerPlayer player) {
        List<Entity> out = new ArrayList<>();
        for (TrackedEntity tracked : f_140150_.values()) if (tracked.f_140475_.contains(player.f_8906_)) out.add(tracked.f_140472_);
        return out;
    }

    /** move(ServerPlayer): a player in another chunk than last time is sent the loaded chunks that came into view */
    private void move(ServerPlayer player) {
        ChunkPos now = player.m_146902_();
        ChunkPos was = sentAround.put(player, now);
        if (now.equals(was)) return;
        for (int x = now.f_45578_ - f_140126_; x <= now.f_45578_ + f_140126_; x++) {
            for (int z = now.f_45579_ - f_140126_; z <= now.f_45579_ + f_140126_; z++) {
                if (!m_200878_(x, z, now.f_45578_, now.f_45579_, f_140126_)) continue;
                if (was != null && m_200878_(x, z, was.f_45578_, was.f_45579_, f_140126_)) continue;
                if (f_140133_.m_7232_(x, z)) playerLoadedChunk(player, new MutableObject<>(), f_140133_.m_6325_(x, z));
            }
        }
    }

    /** getPlayers(ChunkPos, boolean): the players whose view holds the chunk (with boundaryOnly, only those for whom
     * it lies on the edge of the view) */
    public List<ServerPlayer> getPlayers(ChunkPos pos, boolean boundaryOnly) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer player : f_140149_.m_183926_(pos.m_45588_())) {
            SectionPos at = player.m_8965_();
            if (!m_200878_(pos.f_45578_, pos.f_45579_, at.m_123170_(), at.m_123222_(), f_140126_)) continue;
            if (boundaryOnly && !onViewEdge(pos, at)) continue;
            out.add(player);
        }
        return out;
    }

    /** whether a neighbour of the chunk lies outside the view around the centre */
    private boolean onViewEdge(ChunkPos pos, SectionPos centre) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (!m_200878_(pos.f_45578_ + dx, pos.f_45579_ + dz, centre.m_123170_(), centre.m_123222_(), f_140126_)) return true;
            }
        }
        return false;
    }

    /** playerLoadedChunk(ServerPlayer, MutableObject, LevelChunk): sends the chunk to the player (its packet is made
     * once and kept in the holder) */
    private void playerLoadedChunk(ServerPlayer player, MutableObject<ClientboundLevelChunkWithLightPacket> packet, LevelChunk chunk) {
        if (packet.getValue() == null) packet.setValue(new ClientboundLevelChunkWithLightPacket(chunk, f_140133_.m_5518_(), null, null));
        player.f_8906_.m_9829_(packet.getValue());
    }

    /** readChunk(ChunkPos): the chunk's NBT from its region file r.X.Z.mca: the header's entry for the chunk (x + z * 32,
     * of its region) gives its first 4 KiB sector; there the data's length, its compression (1 gzip, 2 zlib, 3 none)
     * and the compressed NBT. Empty when the file or the chunk is not there. */
    public CompletableFuture<Optional<CompoundTag>> m_223454_(ChunkPos pos) {
        File file = new File(regionFolder, "r." + (pos.f_45578_ >> 5) + "." + (pos.f_45579_ >> 5) + ".mca");
        if (!file.isFile()) return CompletableFuture.completedFuture(Optional.empty());
        try (RandomAccessFile region = new RandomAccessFile(file, "r")) {
            region.seek(4L * ((pos.f_45578_ & 31) + (pos.f_45579_ & 31) * 32));
            long sector = region.readInt() >>> 8;
            if (sector == 0 || sector * 4096 + 5 > region.length()) return CompletableFuture.completedFuture(Optional.empty());
            region.seek(sector * 4096);
            int length = region.readInt();
            byte compression = region.readByte();
            if (length <= 1 || sector * 4096 + 4 + length > region.length()) return CompletableFuture.completedFuture(Optional.empty());
            byte[] data = new byte[length - 1];
            region.readFully(data);
            InputStream in = switch (compression) {
                case 1 -> new GZIPInputStream(new ByteArrayInputStream(data));
                case 2 -> new InflaterInputStream(new ByteArrayInputStream(data));
                case 3 -> new ByteArrayInputStream(data);
                default -> throw new IOException("Chunk " + pos + " has an unknown compression type " + compression);
            };
            try (DataInputStream nbt = new DataInputStream(new BufferedInputStream(in))) {
                return CompletableFuture.completedFuture(Optional.of(NbtIo.m_128928_(nbt)));
            }
        } catch (IOException e) {
            return CompletableFuture.failedFuture(e);
        }
    }

    /** isChunkInRange(int, int, int, int, int): whether a chunk is within a view distance of a centre chunk */
    public static boolean m_200878_(int chunkX, int chunkZ, int centreX, int centreZ, int viewDistance) {
        int dx = Math.max(0, Math.abs(chunkX - centreX) - 1);
        int dz = Math.max(0, Math.abs(chunkZ - centreZ) - 1);
        long reach = Math.max(0, viewDistance - 1) + 1L;
        return (long) dx * dx + (long) dz * dz < reach * reach;
    }

    /** TrackedEntity: an entity's tracker, with the connections of the players it is sent to */
    class TrackedEntity {
        /** serverEntity */
        final ServerEntity f_140471_ = new ServerEntity();
        /** entity */
        final Entity f_140472_;
        /** seenBy */
        private final Set<ServerPlayerConnection> f_140475_ = Collections.newSetFromMap(new IdentityHashMap<>());

        TrackedEntity(Entity entity) {
            this.f_140472_ = entity;
        }

        /** updatePlayer(ServerPlayer): a player within the view distance of the entity, whose view holds its chunk,
         * tracks it (and is sent it when it starts to); any other player stops */
        public void m_140497_(ServerPlayer player) {
            if (player == f_140472_) return;
            double dx = player.m_20185_() - f_140472_.m_20185_(), dz = player.m_20189_() - f_140472_.m_20189_();
            double range = f_140126_ * 16.0;
            SectionPos view = player.m_8965_();
            ChunkPos at = f_140472_.m_146902_();
            if (dx * dx + dz * dz <= range * range && f_140472_.m_6459_(player)
                    && m_200878_(at.f_45578_, at.f_45579_, view.m_123170_(), view.m_123222_(), f_140126_)) {
                if (f_140475_.add(player.f_8906_)) f_140471_.m_8541_(player);
            } else {
                f_140475_.remove(player.f_8906_);
            }
        }
    }
}
