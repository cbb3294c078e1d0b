// Stand-in for Minecraft's PlayerList: the players online, the operators (kept in the game folder's ops.json),
// logging in and out, respawning, and broadcasts.
package net.minecraft.server.players;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.PlayerDataStorage;
import net.minecraftforge.event.ForgeEventFactory;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    /** the operators, by UUID, with their names, as ops.json keeps them */
    private final Map<UUID, String> ops = new LinkedHashMap<>();
    private final File opsFile;
    private final int viewDistance = 10;

    /** playerIo */
    protected final PlayerDataStorage f_11204_;

    public PlayerList(MinecraftServer server, PlayerDataStorage playerIo) {
        this.server = server;
        this.f_11204_ = playerIo;
        this.opsFile = new File(server.m_6237_(), "ops.json");
        if (opsFile.isFile()) {
            try (Reader r = Files.newBufferedReader(opsFile.toPath())) {
                for (JsonElement e : new Gson().fromJson(r, JsonArray.class)) {
                    JsonObject o = e.getAsJsonObject();
                    ops.put(UUID.fromString(o.get("uuid").getAsString()), o.get("name").getAsString());
                }
            } catch (IOException | RuntimeException ignored) {
                // an unreadable list starts empty, as the game does
            }
        }
    }

    /** getPlayers() */
    public List<ServerPlayer> m_11314_() {
        return players;
    }

    /** getPlayerCount() */
    public int m_11309_() {
        return players.size();
    }

    /** getPlayer(UUID) */
    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer p : players) if (p.m_20148_().equals(id)) return p;
        return null;
    }

    /** getPlayerByName(String) */
    public ServerPlayer m_11255_(String name) {
        for (ServerPlayer p : players) if (p.m_6302_().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** placeNewPlayer(Connection, ServerPlayer): here the connection is made for the player */
    public void m_11261_(ServerPlayer player) {
        new ServerGamePacketListenerImpl(server, player);
        f_11204_.m_78435_(player);
        server.m_129927_().m_10991_(player.m_36316_());
        players.add(player);
        player.m_284548_().m_7967_(player);
        m_240416_(Component.m_237113_(player.m_6302_() + " joined the game"), false);
        ForgeEventFactory.firePlayerLoggedIn(player);
    }

    /** remove(ServerPlayer) */
    public void m_11286_(ServerPlayer player) {
        if (!players.contains(player)) return;
        ForgeEventFactory.firePlayerLoggedOut(player);
        player.m_9230_();
        m_6765_(player);
        players.remove(player);
        player.m_284548_().removeEntity(player);
        m_240416_(Component.m_237113_(player.m_6302_() + " left the game"), false);
    }

    /** respawn(ServerPlayer, boolean): the old player leaves its level and a new one (its id, profile, connection and
     * tags) takes its place at the world spawn in the overworld; restoreFrom posts Forge's PlayerEvent.Clone, then
     * PlayerRespawnEvent is fired */
    public ServerPlayer m_11236_(ServerPlayer old, boolean keepEverything) {
        players.remove(old);
        old.m_284548_().removeEntity(old);
        old.m_142687_(Entity.RemovalReason.DISCARDED);
        ServerPlayer player = new ServerPlayer(server, server.m_129783_(), old.m_36316_());
        player.f_8906_ = old.f_8906_;
        player.m_9015_(old, keepEverything);
        player.m_20234_(old.m_19879_());
        for (String tag : old.m_19880_()) player.m_20049_(tag);
        player.m_284548_().m_7967_(player);
        players.add(player);
        ForgeEventFactory.firePlayerRespawnEvent(player, keepEverything);
        return player;
    }

    /** save(ServerPlayer) */
    protected void m_6765_(ServerPlayer player) {
        f_11204_.m_78433_(player);
    }

    /** broadcastSystemMessage(Component, boolean) */
    public void m_240416_(Component message, boolean overlay) {
        server.m_213846_(message);
        for (ServerPlayer p : players) p.m_213846_(message);
    }

    /** broadcast(Player, double, double, double, double, ResourceKey, Packet): to the players in the dimension within
     * the radius of the position, but the one excepted */
    public void broadcast(@Nullable Player except, double x, double y, double z, double radius, ResourceKey<Level> dimension, Packet<?> packet) {
        for (ServerPlayer p : players) {
            if (p != except && p.m_9236_().m_46472_() == dimension && p.m_20275_(x, y, z) < radius * radius) p.f_8906_.m_9829_(packet);
        }
    }

    /** getViewDistance() */
    public int m_11312_() {
        return viewDistance;
    }

    /** op(GameProfile) */
    public void m_11253_(GameProfile profile) {
        ops.put(profile.getId(), profile.getName());
        saveOps();
    }

    /** deop(GameProfile) */
    public void m_11280_(GameProfile profile) {
        ops.remove(profile.getId());
        saveOps();
    }

    /** writes ops.json as the game does: each operator's UUID, name and level */
    private void saveOps() {
        JsonArray arr = new JsonArray();
        ops.forEach((id, name) -> {
            JsonObject o = new JsonObject();
            o.addProperty("uuid", id.toString());
            o.addProperty("name", name);
            o.addProperty("level", 4);
            o.addProperty("bypassesPlayerLimit", false);
            arr.add(o);
        });
        try (Writer w = Files.newBufferedWriter(opsFile.toPath())) {
            new GsonBuilder().setPrettyPrinting().create().toJson(arr, w);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException("Could not write " + opsFile, e);
        }
    }

    /** isOp(GameProfile) */
    public boolean m_11303_(GameProfile profile) {
        return ops.containsKey(profile.getId());
    }

    /** removeAll() */
    public void m_11302_() {
        for (ServerPlayer p : List.copyOf(players)) p.f_8906_.m_9942_(Component.m_237113_("Server closed"));
    }
}
