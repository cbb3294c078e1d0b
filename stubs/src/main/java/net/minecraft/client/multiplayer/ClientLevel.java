// Stand-in for Minecraft's ClientLevel: the client's view of the level its player is in. Blocks, block entities and
// time are read from the server level of the same dimension (an in-process mirror); its entities are the players
// (the local one and one remote player per other online player) and the entities added on the client. Particles go
// to the particle engine.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.ForgeEventFactory;

public class ClientLevel extends Level {
    private final Minecraft minecraft;
    private final ServerLevel mirror;
    private final ClientChunkCache chunkSource = new ClientChunkCache(this);
    private final List<AbstractClientPlayer> players = new ArrayList<>();
    private final Map<UUID, RemotePlayer> remotePlayers = new LinkedHashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public ClientLevel(Minecraft minecraft, ServerLevel mirror) {
        super(mirror.m_46472_(), true);
        this.minecraft = minecraft;
        this.mirror = mirror;
    }

    /** The server level this level mirrors. */
    public ServerLevel mirror() {
        return mirror;
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        return mirror.m_8055_(pos);
    }

    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        return mirror.m_7702_(pos);
    }

    @Override
    public long m_46467_() {
        return mirror.m_46467_();
    }

    /** getRecipeManager(): the recipes the server sent (here the mirrored server level's own) */
    @Override
    public net.minecraft.world.item.crafting.RecipeManager m_7465_() {
        return mirror.m_7465_();
    }

    @Override
    public long m_46468_() {
        return mirror.m_46468_();
    }

    @Override
    public List<AbstractClientPlayer> m_6907_() {
        return players;
    }

    /** One client tick: remote players follow the other server players; entities tick; removed ones go. */
    public void tickEntities() {
        Map<UUID, ServerPlayer> others = new LinkedHashMap<>();
        for (ServerPlayer sp : mirror.m_6907_()) {
            if (minecraft.f_91074_ == null || !sp.m_20148_().equals(minecraft.f_91074_.m_20148_())) others.put(sp.m_20148_(), sp);
        }
        remotePlayers.entrySet().removeIf(e -> {
            if (others.containsKey(e.getKey())) return false;
            players.remove(e.getValue());
            return true;
        });
        others.forEach((id, sp) -> {
            RemotePlayer rp = remotePlayers.computeIfAbsent(id, k -> {
                RemotePlayer p = new RemotePlayer(this, sp.m_36316_());
                players.add(p);
                return p;
            });
            rp.m_20234_(sp.m_19879_());
            rp.m_7678_(sp.m_20185_(), sp.m_20186_(), sp.m_20189_(), sp.m_146908_(), sp.m_146909_());
        });
        for (Entity e : List.copyOf(entities)) {
            if (e.m_213877_()) entities.remove(e);
            else e.m_8119_();
        }
    }

    /** addPlayer: the local player joins this level. */
    public void addPlayer(AbstractClientPlayer player) {
        if (!players.contains(player)) players.add(player);
    }

    /** entitiesForRendering() */
    public Iterable<Entity> m_104735_() {
        List<Entity> all = new ArrayList<>(players);
        all.addAll(entities);
        return all;
    }

    /** getEntities(): the lookup over the entities this client level holds (its players and added entities) */
    @Override
    protected net.minecraft.world.level.entity.LevelEntityGetter<Entity> getEntities() {
        return (box, visitor) -> {
            for (Entity e : m_104735_()) if (!e.m_213877_() && e.m_20191_().m_82381_(box)) visitor.accept(e);
        };
    }

    /** getEntityCount() */
    public int m_104813_() {
        return players.size() + entities.size();
    }

    /** addEntity(int, Entity) */
    public void m_104627_(int id, Entity entity) {
        m_171642_(id, Entity.RemovalReason.DISCARDED);
        entity.m_20234_(id);
        if (!ForgeEventFactory.onEntityJoinLevel(entity, this)) entities.add(entity);
    }

    /** removeEntity(int, RemovalReason) */
    public void m_171642_(int id, Entity.RemovalReason reason) {
        for (Entity e : List.copyOf(entities)) {
            if (e.m_19879_() == id) {
                e.m_142687_(reason);
                entities.remove(e);
            }
        }
    }

    @Override
    public Entity m_6815_(int id) {
        for (Entity e : m_104735_()) if (e.m_19879_() == id) return e;
        return null;
    }

    /** getChunkSource() */
    public ClientChunkCache m_7726_() {
        return chunkSource;
    }

    /** addParticle(ParticleOptions, double, double, double, double, double, double) */
    public void m_7106_(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        minecraft.f_91061_.m_107370_(options, x, y, z, xd, yd, zd);
    }

    /** addParticle(ParticleOptions, boolean, double, double, double, double, double, double) */
    public void m_6493_(ParticleOptions options, boolean force, double x, double y, double z, double xd, double yd, double zd) {
        m_7106_(options, x, y, z, xd, yd, zd);
    }
}
