package dev.renrorio.api;

/**
 * Passed to a scanner: owner gives the snapshot, visitItem receives each carried item.
 */
public interface InventoryScanContext {

    /** The entity being scanned. */
    EntityContext owner();

    /** Raw underlying entity object for escape-hatch access. */
    Object rawEntity();

    /**
     * Reports an item found while scanning. {@code itemId} is provided for
     * convenience; {@code stack} gives access to counts and tags.
     */
    void visitItem(String itemId, ItemStackContext stack);
}
