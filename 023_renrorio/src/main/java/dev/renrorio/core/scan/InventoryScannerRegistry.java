/*
 * Keeps inventory scanners in registration order in a copy-on-write list, so callers can iterate
 * it while scanners are added or removed by id.
 */
package dev.renrorio.core.scan;

import dev.renrorio.api.InventoryScanner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the active {@link InventoryScanner}s in registration order.
 */
public final class InventoryScannerRegistry {

    private final CopyOnWriteArrayList<InventoryScanner> scanners = new CopyOnWriteArrayList<>();

    public void register(InventoryScanner scanner) {
        this.scanners.add(scanner);
    }

    public List<InventoryScanner> scanners() { return scanners; }

    public int size() { return scanners.size(); }

    public void unregister(String id) {
        // Drops every scanner that shares this id, not just the first one.
        scanners.removeIf(s -> s.id().equals(id));
    }
}
