// Stand-in for AE2's IStorageMounts: where a storage provider mounts its storages into the grid's inventory.
package appeng.api.storage;

public interface IStorageMounts {
    default void mount(MEStorage inventory) {
        mount(inventory, 0);
    }

    void mount(MEStorage inventory, int priority);
}
