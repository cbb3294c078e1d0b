// Stand-in for ModularUI's PanelSyncManager: named actions a screen asks the server to run, with a data packet; the call runs
// the registered action at once with the written data, or, on a client's panel that has a remote, hands the data to it
// (the packet to the server's panel).
package brachy.modularui.value.sync;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import io.netty.buffer.Unpooled;

import net.minecraft.network.FriendlyByteBuf;

public class PanelSyncManager {
    private final Map<String, Consumer<FriendlyByteBuf>> serverActions = new HashMap<>();
    private BiConsumer<String, FriendlyByteBuf> remote;

    /** The client's side of a panel: its synced actions go to the remote (the server's panel). */
    public void setRemote(BiConsumer<String, FriendlyByteBuf> remote) {
        this.remote = remote;
    }

    public void registerServerSyncedAction(String name, Consumer<FriendlyByteBuf> action) {
        serverActions.put(name, action);
    }

    public void callSyncedAction(String name, Consumer<FriendlyByteBuf> packetWriter) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        packetWriter.accept(buf);
        if (remote != null) {
            remote.accept(name, buf);
            return;
        }
        Consumer<FriendlyByteBuf> action = serverActions.get(name);
        if (action == null) throw new IllegalArgumentException("No synced action " + name);
        action.accept(buf);
    }
}
