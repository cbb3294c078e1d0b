package dev.renrorio.api;

/**
 * Inventory scanners walk luminance-relevant items carried by an entity
 * and report them through {@link InventoryScanContext#visitItem}.
 */
public interface InventoryScanner {

    String id();

    /**
     * Findings go only through context.visitItem; nothing is returned.
     */
    void scan(InventoryScanContext context);
}
