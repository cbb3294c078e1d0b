/*
 * Keeps a persisted list of pending function calls, each tied to a player, stored as saved data on
 * the overworld. schedule() snapshots the player's dimension, position and rotation together with
 * an absolute due tick, optionally dropping earlier calls of the same function for that player. At
 * the end of each server tick, onServerTick fetches the stored manager and runs processDue.
 * processDue removes each due entry first and then executes it, with a command source rebuilt from
 * the snapshot at permission level 2. m_7176_ writes the list for saving, and load() restores it,
 * skipping entries it cannot read.
 */
package com.torlerel.scheduler;

import com.torlerel.DeepSpaceMod;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.commands.CommandFunction;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerFunctionManager;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Minimal persisted server-tick scheduler that preserves execution context.
 *
 * <p>Pending events are stored in the overworld data storage under a stable data name and marked
 * dirty via {@link SavedData#m_77762_()} after every mutation.</p>
 */
public final class ScheduleContextManager extends SavedData {

    /**
     * Key under which the data is stored; renaming it means events saved earlier are no longer
     * found.
     */
    private static final String DATA_NAME = "deep_space_schedule_ctx";
    private static final String ENTRIES_KEY = "entries";

    /**
     * Kept in insertion order; it is read and changed only inside methods or blocks synchronized
     * on this manager.
     */
    private final List<ScheduleContextEntry> entries = new ArrayList<>();

    /**
     * Returns the copy already stored on the overworld, loading it with load() or creating an
     * empty one if none exists, so every caller in a running server shares one instance.
     */
    public static ScheduleContextManager getOrCreate(MinecraftServer server) {
        ServerLevel overworld = server.m_129880_(Level.f_46428_);
        if (overworld == null) {
            throw new IllegalStateException("Overworld not loaded — cannot access ScheduleContextManager");
        }
        return overworld.m_8895_().m_164861_(
                ScheduleContextManager::load,
                ScheduleContextManager::new,
                DATA_NAME);
    }

    /**
     * Schedules a function call to the given claimant after the given delay.
     *
     * @throws IllegalArgumentException when {@code delayTicks} is negative or overflows dueTick
     */
    public synchronized ScheduleContextEntry schedule(ServerPlayer claimant,
                                                      ResourceLocation functionId,
                                                      int delayTicks,
                                                      boolean replace) {
        // A negative delay would give a due tick in the past.
        if (delayTicks < 0) {
            throw new IllegalArgumentException("delayTicks must be non-negative");
        }

        MinecraftServer server = claimant.m_20194_();
        long now = server.m_129921_();
        long delay = (long) delayTicks;
        // Written as a subtraction so the check itself cannot overflow. For example, with now =
        // Long.MAX_VALUE - 10 and delay 20, 20 > 10 throws, while now 1000 and delay 200 give
        // dueTick 1200.
        if (delay > Long.MAX_VALUE - now) {
            throw new IllegalArgumentException("schedule delay overflows server tick range");
        }

        long dueTick = now + delay;

        // Removes pending calls for this player and function whatever their own replace flag was.
        // Without replace, the same pair can be queued more than once.
        if (replace) {
            entries.removeIf(e -> e.hasReplaceKey(claimant.m_20148_(), functionId));
        }

        // Position, rotation and dimension are captured now, so later movement by the player does
        // not change where the function runs.
        ScheduleContextEntry entry = new ScheduleContextEntry(
                UUID.randomUUID(),
                claimant.m_20148_(),
                functionId,
                dueTick,
                replace,
                claimant.m_284548_().m_46472_().m_135782_(),
                claimant.m_20185_(),
                claimant.m_20186_(),
                claimant.m_20189_(),
                claimant.m_146908_(),
                claimant.m_146909_());
        entries.add(entry);
        // Called after the list changes, so the next world save includes the new entry.
        m_77762_();
        return entry;
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // The tick event fires in both a START and an END phase; without this check, due events
        // would be processed twice per tick.
        if (event.phase != TickEvent.Phase.END) return;

        MinecraftServer server = event.getServer();
        // Works on the stored instance from the overworld, which need not be the object this
        // handler is registered on.
        ScheduleContextManager manager = getOrCreate(server);
        manager.processDue(server);
    }

    private synchronized void processDue(MinecraftServer server) {
        long currentTick = server.m_129921_();
        // Due entries are copied out first, so executing them never modifies entries while the
        // for-each is iterating it. An entry scheduled during execution joins the list and is
        // picked up on a later tick.
        List<ScheduleContextEntry> due = new ArrayList<>();
        for (ScheduleContextEntry entry : entries) {
            // The comparison is <=, so an entry whose due tick equals the current tick count
            // already runs.
            if (entry.dueTick() <= currentTick) {
                due.add(entry);
            }
        }
        if (due.isEmpty()) return;

        for (ScheduleContextEntry entry : due) {
            boolean removed = false;
            // The re-entrant lock is taken again by the same thread. If remove returns false, an
            // earlier execution in this loop already dropped the entry, for example by scheduling
            // with replace, so it is skipped.
            synchronized (this) {
                removed = entries.remove(entry);
                if (removed) {
                    m_77762_();
                }
            }
            if (!removed) continue;
            // The entry is removed before it runs, so a call that fails or finds its player
            // offline is dropped and never retried.
            executeDue(server, entry);
        }
    }

    private void executeDue(MinecraftServer server, ScheduleContextEntry entry) {
        // Looks the claimant up among online players; an absent player means the event is
        // discarded with only a log line.
        ServerPlayer claimant = server.m_6846_().m_11259_(entry.claimantUuid());
        if (claimant == null) {
            DeepSpaceMod.LOGGER.info("[ScheduleCtx] Cancelled event {} for offline claimant {}: {}",
                    entry.eventId(), entry.claimantUuid(), entry.functionId());
            return;
        }

        ServerFunctionManager functions = server.m_129890_();
        // The function is resolved at run time, so one removed after scheduling only logs an
        // error.
        Optional<CommandFunction> resolved = functions.m_136118_(entry.functionId());
        if (resolved.isEmpty()) {
            DeepSpaceMod.LOGGER.error("[ScheduleCtx] Function {} no longer exists; cancelling event {} for {}",
                    entry.functionId(), entry.eventId(), entry.claimantUuid());
            return;
        }

        try {
            // Rebuilds the dimension key from the saved id to find the level the call was
            // scheduled in.
            ServerLevel level = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, entry.scheduledDimension()));
            // Runs as the claimant at the saved position, with Vec2 taking pitch first and then
            // yaw, at permission level 2, using the player's name and display name.
            CommandSourceStack source = new CommandSourceStack(claimant,
                    new Vec3(entry.scheduledX(), entry.scheduledY(), entry.scheduledZ()),
                    new Vec2(entry.scheduledPitch(), entry.scheduledYaw()), level, 2,
                    claimant.m_7755_().getString(), claimant.m_5446_(), server, claimant);
            functions.m_136112_(resolved.get(), source);
            DeepSpaceMod.LOGGER.debug("[ScheduleCtx] Executed event {}: {} for claimant {}",
                    entry.eventId(), entry.functionId(), entry.claimantUuid());
        } catch (Throwable t) {
            DeepSpaceMod.LOGGER.error("[ScheduleCtx] Delayed function {} failed for event {} claimant {}",
                    entry.functionId(), entry.eventId(), entry.claimantUuid(), t);
        }
    }

    /**
     * Synchronized so the count is read under the same lock that guards changes to the list.
     */
    public synchronized int size() {
        return entries.size();
    }

    @Override
    public synchronized CompoundTag m_7176_(CompoundTag compound) {
        ListTag list = new ListTag();
        for (ScheduleContextEntry entry : entries) {
            list.add(entry.save());
        }
        compound.m_128365_(ENTRIES_KEY, list);
        return compound;
    }

    /**
     * Each entry is read in its own try, so one corrupt tag loses only that event and the rest
     * still load.
     */
    private static ScheduleContextManager load(CompoundTag compound) {
        ScheduleContextManager manager = new ScheduleContextManager();
        // 10 = compound tag type id
        ListTag list = compound.m_128437_(ENTRIES_KEY, 10);
        for (int i = 0; i < list.size(); i++) {
            try {
                manager.entries.add(ScheduleContextEntry.load(list.m_128728_(i)));
            } catch (Exception e) {
                DeepSpaceMod.LOGGER.warn("[ScheduleCtx] Skipping corrupt persisted event #{}: {}", i, e.getMessage());
            }
        }
        // The count excludes any entries skipped as corrupt.
        DeepSpaceMod.LOGGER.info("[ScheduleCtx] Loaded {} pending events", manager.entries.size());
        return manager;
    }
}
