// Stand-in for ModularUI's PanelSyncManager: named actions a screen asks the server to run, with a data packet; the call runs
// the registered action at once with the written data (client and server share the process here).
package brachy.modularui.value.sync;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import io.netty.buffer.Unpooled;

import net.minecraft.network.FriendlyByteBuf;

public class PanelSyncManager {
    private final Map<String, Consumer<FriendlyByteBuf>> serverActions = new HashMap<>();

    public void registerServerSyncedAction(String name, Consumer<FriendlyByteBuf> action) {
        serverActions.put(name, action);
    }

    public void callSyncedAction(String name, Consumer<FriendlyByteBuf> packetWriter) {
        Consumer<FriendlyByteBuf> action = serverActions.get(name);
        if (action == null) throw new IllegalArgumentException("No synced action " + name);
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        packetWriter.accept(buf);
        action.accept(buf);
    }
}
