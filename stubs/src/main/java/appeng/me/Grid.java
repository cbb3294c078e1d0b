// Stand-in for AE2's Grid: connected nodes sharing one inventory, made of the storages that the nodes' storage
// providers mount (kept per node until it asks to mount again; inserts go to preferred storages first, then by
// priority), and power (the stand-in has no power generation, so power is never short).
package appeng.me;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import appeng.api.config.Actionable;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.security.IActionSource;
import appeng.api.networking.storage.IStorageService;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.IStorageProvider;
import appeng.api.storage.MEStorage;

import net.minecraft.network.chat.Component;

/**
 * Inventory calls walk the mounts of all nodes, sorted by descending priority, and add up what
 * each storage takes or gives until the request is met.
 */
public class Grid implements IGrid, IStorageService, IEnergyService {
    final Set<IGridNode> nodes = new HashSet<>();
    private final MEStorage inventory = new NetworkStorage();
    private final Map<IGridNode, List<Mount>> mounted = new HashMap<>();

    @Override
    public IStorageService getStorageService() {
        return this;
    }

    @Override
    public IEnergyService getEnergyService() {
        return this;
    }

    @Override
    public double extractAEPower(double amt, Actionable mode) {
        return Math.max(0, amt);
    }

    @Override
    public MEStorage getInventory() {
        return inventory;
    }

    /**
     * Recounts the mounted storages on every call and keeps only positive amounts, where AE2
     * serves a count it caches and refreshes each tick.
     */
    @Override
    public KeyCounter getCachedInventory() {
        KeyCounter all = new KeyCounter();
        inventory.getAvailableStacks(all);
        KeyCounter out = new KeyCounter();
        for (var e : all) if (e.getLongValue() > 0) out.add(e.getKey(), e.getLongValue());
        return out;
    }

    /**
     * Only forgets the node's mounts, so its provider is asked again the next time the mounts are
     * gathered, not at once as in AE2.
     */
    @Override
    public void refreshNodeStorageProvider(IGridNode node) {
        mounted.remove(node);
    }

    private record Mount(MEStorage storage, int priority) {
    }

    /** The mounted storages, highest priority first. */
    private List<MEStorage> mounts() {
        List<Mount> mounts = new ArrayList<>();
        for (IGridNode node : new ArrayList<>(nodes)) {
            IStorageProvider provider = node.getService(IStorageProvider.class);
            if (provider != null) mounts.addAll(mounted.computeIfAbsent(node, n -> {
                List<Mount> own = new ArrayList<>();
                provider.mountInventories((storage, priority) -> own.add(new Mount(storage, priority)));
                return own;
            }));
        }
        mounts.sort(Comparator.comparingInt(Mount::priority).reversed());
        List<MEStorage> out = new ArrayList<>();
        for (Mount m : mounts) out.add(m.storage());
        return out;
    }

    private final class NetworkStorage implements MEStorage {
        @Override
        public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
            List<MEStorage> order = new ArrayList<>();
            List<MEStorage> rest = new ArrayList<>();
            for (MEStorage s : mounts()) (s.isPreferredStorageFor(what, source) ? order : rest).add(s);
            order.addAll(rest);
            long done = 0;
            for (MEStorage s : order) {
                if (done >= amount) break;
                done += Math.max(0, s.insert(what, amount - done, mode, source));
            }
            return done;
        }

        @Override
        public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
            long done = 0;
            for (MEStorage s : mounts()) {
                if (done >= amount) break;
                done += Math.max(0, s.extract(what, amount - done, mode, source));
            }
            return done;
        }

        @Override
        public void getAvailableStacks(KeyCounter out) {
            for (MEStorage s : mounts()) s.getAvailableStacks(out);
        }

        @Override
        public Component getDescription() {
            return Component.m_237113_("ME Network");
        }
    }
}
