// Stand-in for Minecraft's ServerLevel: a level on the server, with its players, entities, saved data and ticks.
package net.minecraft.server.level;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.LogicalSide;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    private final List<Entity> entities = new CopyOnWriteArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, File levelFolder) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(new File(levelFolder, "data"));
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

    /** addFreshEntity(Entity) */
    public boolean m_7967_(Entity entity) {
        if (entity instanceof ServerPlayer p) {
            if (!players.contains(p)) players.add(p);
        } else if (!entities.contains(entity)) {
            entities.add(entity);
        }
        return true;
    }

    /** the entities of this level, players first */
    public List<Entity> allEntities() {
        List<Entity> all = new ArrayList<>(players);
        all.addAll(entities);
        return all;
    }

    public void removeEntity(Entity entity) {
        players.remove(entity);
        entities.remove(entity);
    }

    /** tick(BooleanSupplier) */
    public void m_8793_(BooleanSupplier hasTime) {
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, this, hasTime));
        advanceTime();
        for (Entity e : allEntities()) {
            if (e.m_213877_()) removeEntity(e);
            else e.m_8119_();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, this, hasTime));
    }

    /** save(ProgressListener, boolean, boolean) - here: writes the saved data */
    public void saveData() {
        dataStorage.m_78151_();
    }
}
