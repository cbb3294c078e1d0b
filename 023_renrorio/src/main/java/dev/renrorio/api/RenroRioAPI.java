/*
 * Static entry point for registering light sources and reading registered definitions.
 * installBackend may run only once (a second call throws) and must precede builder and view calls;
 * each builder captures the installed backend and its register forwards there. predicateType
 * bypasses the backend and writes straight into EntityPredicate's shared factory map.
 */
package dev.renrorio.api;

import com.google.gson.JsonObject;

import dev.renrorio.api.builders.BehaviorBuilder;
import dev.renrorio.api.builders.EntityBuilder;
import dev.renrorio.api.builders.ItemBuilder;
import dev.renrorio.api.builders.ScannerBuilder;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

/**
 * Static facade for third-party light registration. All registrations and
 * lookups delegate to an installed {@link Backend}.
 */
public final class RenroRioAPI {

    /**
     * Backing implementation. Installed once via {@link #installBackend}.
     */
    public interface Backend {
        void registerItem(ItemLightDefinition definition);
        void registerEntity(EntityLightDefinition definition);
        void registerBehavior(LightBehavior behavior);
        void registerScanner(InventoryScanner scanner);
        @Nullable ItemLightDefinition viewItem(String itemId);
        List<EntityLightDefinition> viewEntityDefinitions();
        List<InventoryScanner> viewInventoryScanners();
    }

    /**
     * volatile so a backend installed on one thread is visible to readers on other threads, which
     * read it without locking.
     */
    @Nullable
    private static volatile Backend backend;

    private RenroRioAPI() {}

    /**
     * Install the backend. Throws {@link IllegalStateException} if a
     * backend has already been installed.
     */
    public static synchronized void installBackend(Backend b) {
        // Check and assignment both happen under the class lock, so two racing installers cannot
        // both succeed.
        if (backend != null) {
            throw new IllegalStateException("RenroRioAPI backend already installed");
        }
        backend = b;
    }

    private static Backend backend() {
        // Read once into a local so the null check and the return see the same value.
        Backend b = backend;
        if (b == null) {
            throw new IllegalStateException(
                    "RenroRioAPI called before backend installed. "
                            + "Wrap calls in a compat class loaded only after "
                            + "Truly Bright's mod init has run.");
        }
        return b;
    }

    /**
     * The backend is fetched here, so calling before installation throws at builder creation
     * rather than at register.
     */
    public static ItemBuilder item(String itemId) {
        return new ItemBuilder(itemId, backend());
    }

    public static EntityBuilder entity(String entityTypeId) {
        return new EntityBuilder(entityTypeId, backend());
    }

    public static BehaviorBuilder behavior(LightBehavior behavior) {
        return new BehaviorBuilder(behavior, backend());
    }

    public static ScannerBuilder scanner(InventoryScanner scanner) {
        return new ScannerBuilder(scanner, backend());
    }

    /**
     * Register a custom entity-predicate factory under a namespaced id.
     * Overwrites any existing factory with the same id.
     */
    public static void predicateType(String typeId, Function<JsonObject, EntityPredicate> factory) {
        EntityPredicate.register(typeId, factory);
    }

    // ── read-only views ─────────────────────────────────────────────────

    public static Optional<ItemLightDefinition> viewItem(String itemId) {
        // A null from the backend for an unknown item becomes an empty Optional.
        return Optional.ofNullable(backend().viewItem(itemId));
    }

    public static List<EntityLightDefinition> viewEntityDefinitions() {
        // Callers cannot modify the list through this wrapper, but later changes the backend makes
        // to the underlying list remain visible.
        return Collections.unmodifiableList(backend().viewEntityDefinitions());
    }

    public static List<InventoryScanner> viewInventoryScanners() {
        return Collections.unmodifiableList(backend().viewInventoryScanners());
    }
}
