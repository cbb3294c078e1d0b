/*
 * Holds an InventoryScanner and the backend captured by RenroRioAPI.scanner; register forwards the
 * scanner to registerScanner without checks of its own.
 */
package dev.renrorio.api.builders;

import dev.renrorio.api.InventoryScanner;
import dev.renrorio.api.RenroRioAPI;

public final class ScannerBuilder {

    private final InventoryScanner scanner;
    private final RenroRioAPI.Backend backend;

    public ScannerBuilder(InventoryScanner scanner, RenroRioAPI.Backend backend) {
        this.scanner = scanner;
        this.backend = backend;
    }

    public void register() {
        backend.registerScanner(scanner);
    }
}
