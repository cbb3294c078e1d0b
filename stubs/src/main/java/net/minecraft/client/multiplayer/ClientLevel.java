// Stand-in for Minecraft's ClientLevel: the client's view of the level its player is in. Blocks and time are read
// from the server level of the same dimension (an in-process mirror); its block entities are its own, made from the
// server's and given their update tags, again each tick; its entities are the players
// (the local one and one remote player per other online player), the entities added on the client, and a copy of
// each entity the server's tracker sends the local player: made from its type with the server's id and UUID, then
// moved (lerpTo), sped (lerpMotion), given its changed synched data, its passengers and its leash holder, and removed,
// each tick as the server changes them, as the game's entity packets do. Particles go to the particle engine.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;

public class ClientLevel extends Level {
    private final Minecraft minecraft;
    private final ServerLevel mirror;
    private final ClientChunkCache chunkSource = new ClientChunkCache(this);
    private final List<AbstractClientPlayer> players = new ArrayList<>();
    private final Map<UUID, RemotePlayer> remotePlayers = new LinkedHashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    /** the copies of the server's entities, by id, with what was last taken over from the server */
    private final Map<Integer, Copy> copies = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();

    private static final class Copy {
        final Entity server;
        final Entity client;
        Vec3 pos;
        float yRot;
        float xRot;
        Vec3 motion;
        List<Integer> passengers = List.of();

        Copy(Entity server, Entity client) {
            this.server = server;
            this.client = client;
            this.pos = server.m_20182_();
            this.yRot = server.m_146908_();
            this.xRot = server.m_146909_();
            this.motion = server.m_20184_();
        }
    }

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

    /** getBlockEntity(BlockPos): the client's own block entity at the position, made from the server's by type and
     * given its update tag, as the game's chunk data gives it; each tick it takes the server's update tag again. */
    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        BlockEntity server = mirror.m_7702_(pos);
        if (server == null) {
            blockEntities.remove(pos);
            return null;
        }
        BlockEntity copy = blockEntities.get(pos);
        if (copy == null || copy.m_58903_() != server.m_58903_()) {
            copy = server.m_58903_().m_155263_(server.m_58899_(), server.m_58900_());
            if (copy == null) return null;
            copy.m_142339_(this);
            copy.handleUpdateTag(server.m_5995_());
            blockEntities.put(server.m_58899_(), copy);
        }
        return copy;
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

    /** One client tick: remote players follow the other server players; entities tick; removed ones go; then the
     * copies of the server's entities take over the server's changes. */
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
        copyServerEntities();
        blockEntities.entrySet().removeIf(e -> {
            BlockEntity server = mirror.m_7702_(e.getKey());
            if (server == null || server.m_58903_() != e.getValue().m_58903_()) return true;
            e.getValue().m_155250_(server.m_58900_());
            e.getValue().handleUpdateTag(server.m_5995_());
            return false;
        });
    }

    /** The entities the server sends the local player: new ones are added, gone ones removed, the others follow the
     * server's position, rotation, motion, synched data and passengers where they changed. */
    private void copyServerEntities() {
        ServerPlayer local = minecraft.serverPlayer();
        Map<Integer, Entity> seen = new LinkedHashMap<>();
        if (local != null) {
            for (Entity e : mirror.m_7726_().f_8325_.entitiesSeenBy(local)) {
                if (!(e instanceof ServerPlayer) && !e.m_213877_()) seen.put(e.m_19879_(), e);
            }
        }
        for (Iterator<Map.Entry<Integer, Copy>> it = copies.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Integer, Copy> entry = it.next();
            if (seen.get(entry.getKey()) == entry.getValue().server) continue;
            if (!entry.getValue().client.m_213877_()) m_171642_(entry.getKey(), Entity.RemovalReason.DISCARDED);
            it.remove();
        }
        seen.forEach((id, server) -> {
            Copy copy = copies.get(id);
            if (copy == null) {
                Entity client = server.m_6095_().m_20615_(this);
                if (client == null) return;
                client.m_20084_(server.m_20148_());
                client.m_7678_(server.m_20185_(), server.m_20186_(), server.m_20189_(), server.m_146908_(), server.m_146909_());
                client.m_20256_(server.m_20184_());
                m_104627_(id, client);
                copies.put(id, new Copy(server, client));
                List<SynchedEntityData.DataValue<?>> data = server.m_20088_().m_252804_();
                server.m_20088_().m_135378_();
                if (data != null) client.m_20088_().m_135356_(data);
            } else if (!copy.client.m_213877_()) {
                follow(copy);
            }
        });
        for (Copy copy : copies.values()) if (!copy.client.m_213877_()) followPassengers(copy);
        for (Copy copy : copies.values()) {
            if (copy.server instanceof Mob server && copy.client instanceof Mob client && !client.m_213877_()) followLeash(server, client);
        }
    }

    /** A leashed mob's copy is held by this level's entity of its server holder's id, as the game's entity link packet
     * tells the client. */
    private void followLeash(Mob server, Mob client) {
        Entity holder = server.m_21524_() == null ? null : m_6815_(server.m_21524_().m_19879_());
        if (holder == client.m_21524_()) return;
        if (holder == null) client.m_21455_(false, false);
        else client.m_21463_(holder, false);
    }

    private static void follow(Copy copy) {
        Entity server = copy.server, client = copy.client;
        if (!server.m_20182_().equals(copy.pos) || server.m_146908_() != copy.yRot || server.m_146909_() != copy.xRot) {
            copy.pos = server.m_20182_();
            copy.yRot = server.m_146908_();
            copy.xRot = server.m_146909_();
            client.m_6453_(copy.pos.f_82479_, copy.pos.f_82480_, copy.pos.f_82481_, copy.yRot, copy.xRot, 3, false);
        }
        if (!server.m_20184_().equals(copy.motion)) {
            copy.motion = server.m_20184_();
            client.m_6001_(copy.motion.f_82479_, copy.motion.f_82480_, copy.motion.f_82481_);
        }
        List<SynchedEntityData.DataValue<?>> data = server.m_20088_().m_135378_();
        if (data != null) client.m_20088_().m_135356_(data);
    }

    /** The copy's passengers become the client's entities with the ids of the server entity's passengers. */
    private void followPassengers(Copy copy) {
        List<Integer> ids = copy.server.m_20197_().stream().map(Entity::m_19879_).toList();
        if (ids.equals(copy.passengers)) return;
        copy.passengers = ids;
        for (Entity passenger : List.copyOf(copy.client.m_20197_())) passenger.m_8127_();
        for (int id : ids) {
            Entity passenger = m_6815_(id);
            if (passenger != null) passenger.m_7998_(copy.client, true);
        }
    }

    /** addPlayer: the local player joins this level. */
    public void addPlayer(AbstractClientPlayer player) {
        if (!players.contains(player)) players.add(player);
    }

    /** entitiesForRendering() */
    public Iterable<Entity> m_104735_() {
        return allEntities();
    }

    /** The entities this client level holds, players first: what its entity lookups search. */
    @Override
    public List<Entity> allEntities() {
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
                ForgeEventFactory.onEntityLeaveLevel(e, this);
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
