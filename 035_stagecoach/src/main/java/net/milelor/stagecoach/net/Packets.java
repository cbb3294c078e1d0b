/*
 * Holds the channel ids and the binary layouts of every message between client and server for
 * naming coaches, listing destinations, travelling, cancelling, and starting and ending journeys.
 * Each record pairs a write with a read that must handle the same fields in the same order; any
 * change to one side must be mirrored on the other, or every later field is misread. Reads cap
 * incoming counts with MAX_ENTRIES and MAX_STOPS, which bounds the list and array allocated for a
 * single message. The byte constants are status and end-reason codes carried inside those
 * messages.
 */
package net.milelor.stagecoach.net;

import java.util.ArrayList;
import java.util.List;

import net.milelor.stagecoach.Stagecoach;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public final class Packets {

    private Packets() {}

    /**
     * Server-to-client channels; ServerNet sends on each of these four.
     */
    public static final ResourceLocation OPEN_NAMING = Stagecoach.id("open_naming");
    public static final ResourceLocation OPEN_LIST = Stagecoach.id("open_list");
    public static final ResourceLocation JOURNEY_START = Stagecoach.id("journey_start");
    public static final ResourceLocation JOURNEY_END = Stagecoach.id("journey_end");

    /**
     * Client-to-server channels, registered as server receivers in ServerNet.init.
     */
    public static final ResourceLocation SET_NAME = Stagecoach.id("set_name");
    public static final ResourceLocation TRAVEL = Stagecoach.id("travel");
    public static final ResourceLocation CANCEL = Stagecoach.id("cancel");

    /**
     * MAX_STRING is passed as the bound on every string written or read here; MAX_ENTRIES caps
     * destination entries on read; MAX_STOPS caps stop pairs on read and is public.
     */
    private static final int MAX_STRING = 256;
    private static final int MAX_ENTRIES = 4096;
    public static final int MAX_STOPS = 1024;

    /**
     * Codes stored in the status byte of each destination Entry.
     */
    public static final byte STATUS_OK = 0;
    public static final byte STATUS_CANT_AFFORD = 1;
    public static final byte STATUS_OTHER_DIMENSION = 2;
    public static final byte STATUS_TOO_FAR = 3;

    /**
     * Codes for why a journey ended, each fitting the single reason byte of a JOURNEY_END message.
     */
    public static final byte END_ARRIVED = 0;
    public static final byte END_CANCELLED = 1;
    public static final byte END_INTERRUPTED = 2;

    /**
     * Sent to open the naming screen: coach id, current name, whether this is a rename, and the
     * longest name allowed.
     */
    public record OpenNaming(long coachId, String name, boolean rename, int maxLength) {
        public void write(FriendlyByteBuf buf) {
            buf.writeLong(coachId);
            buf.m_130072_(name, MAX_STRING);
            buf.writeBoolean(rename);
            buf.m_130130_(maxLength);
        }

        public static OpenNaming read(FriendlyByteBuf buf) {
            // Java evaluates constructor arguments left to right, so this one-line read consumes
            // fields in the same order write produced them.
            return new OpenNaming(buf.readLong(), buf.m_130136_(MAX_STRING), buf.readBoolean(), buf.m_130242_());
        }
    }

    /**
     * Sent back from the naming screen with the chosen name; fromList travels as a plain flag.
     */
    public record SetName(long coachId, String name, boolean fromList) {
        public void write(FriendlyByteBuf buf) {
            buf.writeLong(coachId);
            buf.m_130072_(name, MAX_STRING);
            buf.writeBoolean(fromList);
        }

        public static SetName read(FriendlyByteBuf buf) {
            return new SetName(buf.readLong(), buf.m_130136_(MAX_STRING), buf.readBoolean());
        }
    }

    /**
     * One destination row; its write and read are package-private because they are only used
     * inside DestinationList.
     */
    public record Entry(long id, String name, BlockPos pos, ResourceLocation dimension, int distance, int cost,
                        int seconds, boolean owned, byte status) {

        void write(FriendlyByteBuf buf) {
            buf.writeLong(id);
            buf.m_130072_(name, MAX_STRING);
            buf.m_130064_(pos);
            buf.m_130085_(dimension);
            buf.m_130130_(distance);
            buf.m_130130_(cost);
            buf.m_130130_(seconds);
            buf.writeBoolean(owned);
            buf.writeByte(status);
        }

        static Entry read(FriendlyByteBuf buf) {
            // Left-to-right argument evaluation keeps this read aligned with write: id, name, pos,
            // dimension, then distance, cost and seconds, owned and status.
            return new Entry(buf.readLong(), buf.m_130136_(MAX_STRING), buf.m_130135_(),
                buf.m_130281_(), buf.m_130242_(), buf.m_130242_(), buf.m_130242_(),
                buf.readBoolean(), buf.readByte());
        }
    }

    /**
     * Whole destination screen: header fields for the origin coach and fare, then a counted list
     * of entries.
     */
    public record DestinationList(long coachId, String name, boolean canRename, boolean free, boolean itemFare,
                                  ResourceLocation fareItem, int balance, int maxDistance, int maxNameLength,
                                  List<Entry> entries) {

        public void write(FriendlyByteBuf buf) {
            buf.writeLong(coachId);
            buf.m_130072_(name, MAX_STRING);
            buf.writeBoolean(canRename);
            buf.writeBoolean(free);
            buf.writeBoolean(itemFare);
            // Written from fareItem; the read side stores the same slot in a local called icon
            // before passing it back into fareItem.
            buf.m_130085_(fareItem);
            buf.m_130130_(balance);
            buf.m_130130_(maxDistance);
            buf.m_130130_(maxNameLength);
            // The entry count precedes the entries so read knows how many to consume.
            buf.m_130130_(entries.size());
            for (Entry e : entries) {
                e.write(buf);
            }
        }

        public static DestinationList read(FriendlyByteBuf buf) {
            long id = buf.readLong();
            String name = buf.m_130136_(MAX_STRING);
            boolean canRename = buf.readBoolean();
            boolean free = buf.readBoolean();
            boolean itemFare = buf.readBoolean();
            ResourceLocation icon = buf.m_130281_();
            int balance = buf.m_130242_();
            int maxDistance = buf.m_130242_();
            int maxNameLength = buf.m_130242_();
            // The received count is clamped, so a count of 5000 reads only 4096 entries and the
            // list is sized to at most that.
            int n = Math.min(buf.m_130242_(), MAX_ENTRIES);
            List<Entry> entries = new ArrayList<>(n);
            for (int i = 0; i < n; i++) {
                entries.add(Entry.read(buf));
            }
            return new DestinationList(id, name, canRename, free, itemFare, icon, balance, maxDistance, maxNameLength, entries);
        }
    }

    /**
     * Client request to travel between two coaches; the body is two fixed-width longs, 16 bytes.
     */
    public record Travel(long originId, long destId) {
        public void write(FriendlyByteBuf buf) {
            buf.writeLong(originId);
            buf.writeLong(destId);
        }

        public static Travel read(FriendlyByteBuf buf) {
            return new Travel(buf.readLong(), buf.readLong());
        }
    }

    /**
     * Journey start data; stops is a flat int array read and written as pairs.
     */
    public record JourneyStart(String originName, String destName, int originX, int originZ, int destX, int destZ,
                               int[] stops, long startTime, int durationTicks, long seed, int refundPercent) {

        public void write(FriendlyByteBuf buf) {
            buf.m_130072_(originName, MAX_STRING);
            buf.m_130072_(destName, MAX_STRING);
            buf.writeInt(originX);
            buf.writeInt(originZ);
            buf.writeInt(destX);
            buf.writeInt(destZ);
            // The prefix is the pair count, then every int follows; a six-int array writes a count
            // of 3 followed by six ints.
            buf.m_130130_(stops.length / 2);
            for (int v : stops) {
                buf.writeInt(v);
            }
            buf.writeLong(startTime);
            buf.m_130130_(durationTicks);
            buf.writeLong(seed);
            buf.m_130130_(refundPercent);
        }

        public static JourneyStart read(FriendlyByteBuf buf) {
            String origin = buf.m_130136_(MAX_STRING);
            String dest = buf.m_130136_(MAX_STRING);
            int ox = buf.readInt();
            int oz = buf.readInt();
            int dx = buf.readInt();
            int dz = buf.readInt();
            // Clamping to MAX_STOPS pairs limits the array to at most 2048 ints; a count of 3
            // allocates and reads six.
            int n = Math.min(buf.m_130242_(), MAX_STOPS);
            int[] stops = new int[n * 2];
            for (int i = 0; i < stops.length; i++) {
                stops[i] = buf.readInt();
            }
            // The trailing arguments read startTime, durationTicks, seed and refundPercent in
            // write order.
            return new JourneyStart(origin, dest, ox, oz, dx, dz, stops, buf.readLong(), buf.m_130242_(), buf.readLong(), buf.m_130242_());
        }
    }
}
