/*
 * Immutable snapshot of one scheduled function call: the claimant, the function, the server tick
 * at which it falls due, and the dimension, position and rotation the claimant had at scheduling
 * time. The manager creates these and matches them for replacement through hasReplaceKey. It
 * persists them with save() and rebuilds them with load(), which uses the same keys.
 */
package com.torlerel.scheduler;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

public final class ScheduleContextEntry {

    /**
     * Random for each scheduled call; it identifies the event in logs and saved data and plays no
     * part in replacement matching.
     */
    private final UUID eventId;
    private final UUID claimantUuid;
    private final ResourceLocation functionId;
    /**
     * An absolute server tick count, not a delay; the manager runs the entry once the tick count
     * reaches this value.
     */
    private final long dueTick;
    private final boolean replace;
    /**
     * Kept as the dimension's id so it can be written as a string and turned back into a dimension
     * key when the call runs.
     */
    private final ResourceLocation scheduledDimension;
    private final double scheduledX;
    private final double scheduledY;
    private final double scheduledZ;
    private final float scheduledYaw;
    private final float scheduledPitch;

    public ScheduleContextEntry(UUID eventId, UUID claimantUuid, ResourceLocation functionId, long dueTick,
                         boolean replace, ResourceLocation scheduledDimension, double scheduledX,
                         double scheduledY, double scheduledZ, float scheduledYaw,
                         float scheduledPitch) {
        this.eventId = eventId;
        this.claimantUuid = claimantUuid;
        this.functionId = functionId;
        this.dueTick = dueTick;
        this.replace = replace;
        this.scheduledDimension = scheduledDimension;
        this.scheduledX = scheduledX;
        this.scheduledY = scheduledY;
        this.scheduledZ = scheduledZ;
        this.scheduledYaw = scheduledYaw;
        this.scheduledPitch = scheduledPitch;
    }

    public UUID eventId() { return eventId; }

    public UUID claimantUuid() { return claimantUuid; }

    public ResourceLocation functionId() { return functionId; }

    public long dueTick() { return dueTick; }

    public boolean replace() { return replace; }

    public ResourceLocation scheduledDimension() { return scheduledDimension; }

    public double scheduledX() { return scheduledX; }

    public double scheduledY() { return scheduledY; }

    public double scheduledZ() { return scheduledZ; }

    public float scheduledYaw() { return scheduledYaw; }

    public float scheduledPitch() { return scheduledPitch; }

    /**
     * Matches on claimant and function only, ignoring due tick and event id, so every pending call
     * of that function for that player matches. Because equals is called on this entry's own
     * fields, null arguments simply give false.
     */
    public boolean hasReplaceKey(UUID claimant, ResourceLocation function) {
        return this.claimantUuid.equals(claimant) && this.functionId.equals(function);
    }

    /**
     * Key names here must match load(); renaming one means entries saved earlier are read back
     * wrong or fail to load.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("event_id", eventId);
        tag.m_128362_("claimant", claimantUuid);
        // Function and dimension are stored as string ids and parsed back into ResourceLocations
        // in load().
        tag.m_128359_("function", functionId.toString());
        tag.m_128356_("due_tick", dueTick);
        tag.m_128379_("replace", replace);
        tag.m_128359_("scheduled_dimension", scheduledDimension.toString());
        tag.m_128347_("scheduled_x", scheduledX);
        tag.m_128347_("scheduled_y", scheduledY);
        tag.m_128347_("scheduled_z", scheduledZ);
        tag.m_128350_("scheduled_yaw", scheduledYaw);
        tag.m_128350_("scheduled_pitch", scheduledPitch);
        return tag;
    }

    /**
     * Rebuilds an entry field by field from the keys save() writes. An unparseable id throws here,
     * and the manager's load loop catches that and skips the entry.
     */
    public static ScheduleContextEntry load(CompoundTag tag) {
        UUID eventId = tag.m_128342_("event_id");
        UUID claimant = tag.m_128342_("claimant");
        ResourceLocation function = new ResourceLocation(tag.m_128461_("function"));
        ResourceLocation dimension = new ResourceLocation(tag.m_128461_("scheduled_dimension"));
        return new ScheduleContextEntry(eventId, claimant, function,
                tag.m_128454_("due_tick"), tag.m_128471_("replace"), dimension,
                tag.m_128459_("scheduled_x"), tag.m_128459_("scheduled_y"), tag.m_128459_("scheduled_z"),
                tag.m_128457_("scheduled_yaw"), tag.m_128457_("scheduled_pitch"));
    }
}
