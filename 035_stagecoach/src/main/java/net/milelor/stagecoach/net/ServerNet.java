/*
 * Runs the server side of the messages in Packets. init registers receivers for SET_NAME, TRAVEL
 * and CANCEL, which do their work on the server thread through server.execute; the other methods
 * each encode one outgoing message into a new buffer and send it to a single player through
 * Platform. Incoming messages are only handled once init has registered these receivers.
 */
package net.milelor.stagecoach.net;

import io.netty.buffer.Unpooled;

import net.milelor.stagecoach.config.StagecoachConfig;
import net.milelor.stagecoach.platform.Platform;
import net.milelor.stagecoach.travel.CoachRecord;
import net.milelor.stagecoach.travel.Journey;
import net.milelor.stagecoach.travel.JourneyManager;
import net.milelor.stagecoach.travel.StagecoachService;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

public final class ServerNet {

    private ServerNet() {}

    public static void init() {
        Platform platform = Platform.get();
        platform.registerServerReceiver(Packets.SET_NAME, (server, player, buf) -> {
            // Decoding happens before execute, so the queued task captures only the decoded
            // record, not the buffer.
            Packets.SetName request = Packets.SetName.read(buf);
            server.execute(() -> StagecoachService.rename(player, request));
        });
        platform.registerServerReceiver(Packets.TRAVEL, (server, player, buf) -> {
            Packets.Travel request = Packets.Travel.read(buf);
            server.execute(() -> StagecoachService.travel(player, request));
        });
        // CANCEL carries no payload, so its buffer is never read.
        platform.registerServerReceiver(Packets.CANCEL, (server, player, buf) -> server.execute(() -> JourneyManager.cancel(player)));
    }

    public static void openNaming(ServerPlayer player, CoachRecord record, boolean rename) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        // The length limit is read from config at send time, so a config change applies to the
        // next screen opened.
        new Packets.OpenNaming(record.id, record.name, rename, StagecoachConfig.get().maxNameLength).write(buf);
        Platform.get().sendToPlayer(player, Packets.OPEN_NAMING, buf);
    }

    public static void openList(ServerPlayer player, Packets.DestinationList list) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        list.write(buf);
        Platform.get().sendToPlayer(player, Packets.OPEN_LIST, buf);
    }

    /**
     * Builds JourneyStart from the journey; journey.id fills the seed slot and the refund percent
     * comes from current config.
     */
    public static void journeyStart(ServerPlayer player, Journey journey, int[] stops) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        // Only two coordinates of each position are sent, taken by the accessor calls filling the
        // originX/originZ and destX/destZ slots.
        new Packets.JourneyStart(journey.originName, journey.destName, journey.originPos.m_123341_(),
            journey.originPos.m_123343_(), journey.destPos.m_123341_(), journey.destPos.m_123343_(),
            stops, journey.startTime, journey.durationTicks, journey.id, StagecoachConfig.get().cancelRefundPercent).write(buf);
        Platform.get().sendToPlayer(player, Packets.JOURNEY_START, buf);
    }

    /**
     * JOURNEY_END has no record type; its whole payload is the one reason byte written here.
     */
    public static void journeyEnd(ServerPlayer player, byte reason) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeByte(reason);
        Platform.get().sendToPlayer(player, Packets.JOURNEY_END, buf);
    }
}
