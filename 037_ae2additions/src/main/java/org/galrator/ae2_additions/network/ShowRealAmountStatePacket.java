/*
 * Server-to-client packet that sets the client's real-amount flag through
 * InfiniteCellInventory.setClientShowRealAmount. It is sent in reply to ShowRealAmountPacket.
 */
package org.galrator.ae2_additions.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

import org.galrator.ae2_additions.cell.InfiniteCellInventory;

public class ShowRealAmountStatePacket {
    private final boolean showReal;

    public ShowRealAmountStatePacket(boolean showReal) {
        this.showReal = showReal;
    }

    public static void encode(ShowRealAmountStatePacket packet, FriendlyByteBuf buffer) {
        buffer.writeBoolean(packet.showReal);
    }

    public static ShowRealAmountStatePacket decode(FriendlyByteBuf buffer) {
        return new ShowRealAmountStatePacket(buffer.readBoolean());
    }

    public static void handle(ShowRealAmountStatePacket packet, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context context = ctxSupplier.get();
        // DistExecutor runs the setter only on the client dist, so a dedicated server never calls
        // it.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, 
                () -> () -> InfiniteCellInventory.setClientShowRealAmount(packet.showReal)));
        // The packet is marked handled at once, even though the work runs later on the main
        // thread.
        context.setPacketHandled(true);
    }
}
