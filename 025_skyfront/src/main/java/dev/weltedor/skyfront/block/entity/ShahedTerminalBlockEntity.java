/*
 * Keeps, per terminal block, a list of bound entries keyed by UUID, each holding a sequence
 * number, an altitude, a far-dive flag and a flattened x,z route. bind and unbind change the list
 * and call m_6596_. m_183515_ writes the counter and every entry into the tag under "Shaheds", and
 * m_142466_ rebuilds the list from those same keys, replacing what was held. getEntries returns
 * the list itself, so edits made through it bypass m_6596_.
 */
package dev.weltedor.skyfront.block.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class ShahedTerminalBlockEntity extends BlockEntity {

    /**
     * Fields are public and mutable; callers edit altitude, farDive and route on the entry in
     * place.
     */
    public static class Entry {
        public UUID uuid;
        public int number;
        public int altitude;
        public boolean farDive = true;
        // Опорні точки плану польоту, сплощені пари (x, z).
        public int[] route = new int[0];

        public Entry(UUID uuid, int number, int altitude) {
            this.uuid = uuid;
            this.number = number;
            this.altitude = altitude;
        }

        /**
         * Waypoint i sits at indices 2i and 2i+1, so a route of length 6 gives three waypoints,
         * with x at 0, 2, 4 and z at 1, 3, 5.
         */
        public int waypointCount() {
            return route.length / 2;
        }

        public int waypointX(int i) {
            return route[i * 2];
        }

        public int waypointZ(int i) {
            return route[i * 2 + 1];
        }
    }

    private final List<Entry> entries = new ArrayList<>();
    /**
     * Only ever increases, so a number freed by unbind is never handed out again.
     */
    private int nextNumber = 1;

    public ShahedTerminalBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SHAHED_TERMINAL.get(), pos, state);
    }

    public List<Entry> getEntries() {
        return entries;
    }

    @Nullable
    public Entry findByUuid(UUID uuid) {
        for (Entry e : entries) {
            // Returns the first match; bind never checks for an existing UUID, so with duplicates
            // only the earliest one is found.
            if (e.uuid.equals(uuid)) return e;
        }
        return null;
    }

    public Entry bind(UUID uuid) {
        // New entries start at altitude 150 with the current counter, which then advances for the
        // next bind.
        Entry entry = new Entry(uuid, nextNumber++, 150);
        entries.add(entry);
        this.m_6596_();
        return entry;
    }

    public boolean unbind(UUID uuid) {
        // Drops every entry with this UUID, duplicates included, and flags the change only when
        // something was actually removed.
        boolean removed = entries.removeIf(e -> e.uuid.equals(uuid));
        if (removed) this.m_6596_();
        return removed;
    }

    public AABB getRenderBoundingBox() {
        // Коробка рендеру розширена на 0.75 вгору.
        return new AABB(this.m_58899_())
                .m_82363_(0.0, 0.75, 0.0);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_("NextNumber", nextNumber);
        ListTag list = new ListTag();
        for (Entry e : entries) {
            CompoundTag t = new CompoundTag();
            t.m_128362_("Uuid", e.uuid);
            t.m_128405_("Number", e.number);
            t.m_128405_("Altitude", e.altitude);
            t.m_128379_("FarDive", e.farDive);
            t.m_128385_("Route", e.route);
            list.add(t);
        }
        tag.m_128365_("Shaheds", list);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Math.max keeps the counter at 1 or above when the stored value is 0 or less, so the next
        // bind still starts at number 1.
        nextNumber = Math.max(1, tag.m_128451_("NextNumber"));
        entries.clear();
        ListTag list = tag.m_128437_("Shaheds", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            Entry e = new Entry(t.m_128342_("Uuid"), t.m_128451_("Number"), t.m_128451_("Altitude"));
            // A missing FarDive key reads as true, matching the field default; only a stored false
            // turns it off.
            e.farDive = !t.m_128441_("FarDive") || t.m_128471_("FarDive");
            int[] route = t.m_128465_("Route");
            // An odd-length route can't be split into x,z pairs, so it is replaced by an empty
            // route rather than half-read.
            e.route = route.length % 2 == 0 ? route : new int[0];
            entries.add(e);
        }
    }
}
