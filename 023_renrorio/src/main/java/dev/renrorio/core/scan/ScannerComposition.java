package dev.renrorio.core.scan;

import dev.renrorio.api.EntityContext;
import dev.renrorio.api.InventoryScanContext;
import dev.renrorio.api.InventoryScanner;
import dev.renrorio.api.ItemLightDefinition;
import dev.renrorio.api.ItemStackContext;
import dev.renrorio.core.config.DefinitionRegistry;
import dev.renrorio.core.config.DefinitionSnapshot;

import java.util.Map;

/**
 * Composes contributions from registered {@link InventoryScanner}s into a
 * single per-tick result.
 *
 * <ul>
 *   <li><b>Luminance</b> — max-wins across all contributions.</li>
 *   <li><b>Tint</b> (RGB) — from the winning contribution. No positive
 *       contribution returns {@link Result#NONE}.</li>
 * </ul>
 *
 * Each scanner is isolated: an exception from one scanner is caught and
 * that scanner is unregistered. Other scanners keep running.
 */
public final class ScannerComposition {

    private ScannerComposition() {}

    /** Final per-entity composed result. {@link #NONE} means no contribution. */
    public record Result(double luminance, float r, float g, float b) {
        /**
         * Zero luminance with a neutral white tint.
         */
        public static final Result NONE = new Result(0, 1, 1, 1);
    }

    /** Per-tick scratch state: max-wins accumulator. */
    private static final class Accumulator {
        double luminance = 0;
        float r = 1, g = 1, b = 1;

        void offer(double lum, float r, float g, float b) {
            // Strict comparison: on a tie the first offer keeps its tint, so registration and
            // visit order decide between equal levels.
            if (lum > luminance) {
                this.luminance = lum;
                this.r = r;
                this.g = g;
                this.b = b;
            }
        }
    }

    /**
     * Sink handed to each scanner. Looks up visited items in the definition
     * snapshot and offers their luminance to an {@link Accumulator}.
     */
    private static final class Context implements InventoryScanContext {
        final EntityContext owner;
        final Object rawEntity;
        final Map<String, ItemLightDefinition> items;
        final Accumulator acc;
        final boolean submerged;

        Context(EntityContext owner, Object rawEntity,
                Map<String, ItemLightDefinition> items, Accumulator acc, boolean submerged) {
            this.owner = owner;
            this.rawEntity = rawEntity;
            this.items = items;
            this.acc = acc;
            this.submerged = submerged;
        }

        @Override public EntityContext owner() { return owner; }
        @Override public Object rawEntity() { return rawEntity; }

        @Override
        public void visitItem(String itemId, ItemStackContext stack) {
            ItemLightDefinition def = items.get(itemId);
            if (def == null) return;
            // The water check runs before any dynamic luminance, so a submerged water-sensitive
            // item is never evaluated.
            if (def.waterSensitive() && submerged) return;

            double level = def.luminance();
            // Dynamic values are clamped to at most 15, e.g. 20 becomes 15, and values of 0 or
            // below are dropped; static levels are not clamped.
            if (def.dynamicLuminance() != null) {
                level = def.dynamicLuminance().apply(stack);
                if (level <= 0) return;
                if (level > 15) level = 15;
            }
            // Catches static levels of 0 and NaN from a dynamic function, since NaN fails every
            // comparison.
            if (level > 0) acc.offer(level, def.red(), def.green(), def.blue());
        }
    }

    /**
     * Runs every scanner against {@code owner} (loader-specific raw entity
     * carried as {@code rawEntity}). {@code submerged} gates
     * {@code waterSensitive} items. Returns the composed result, or
     * {@link Result#NONE} if every visit was filtered out.
     */
    public static Result scan(
            InventoryScannerRegistry registry,
            DefinitionRegistry definitions,
            EntityContext owner,
            Object rawEntity,
            boolean submerged) {

        // One snapshot per scan, so every scanner sees the same definitions even if the registry
        // changes meanwhile.
        DefinitionSnapshot snap = definitions.snapshot();
        Accumulator acc = new Accumulator();
        // A single context and accumulator are shared by all scanners, so contributions combine
        // across scanners.
        Context ctx = new Context(owner, rawEntity, snap.items(), acc, submerged);

        for (InventoryScanner scanner : registry.scanners()) {
            // Only RuntimeException and LinkageError are caught; any other Error escapes and skips
            // the remaining scanners. Removal is by id, which also drops other scanners sharing
            // that id.
            try {
                scanner.scan(ctx);
            } catch (RuntimeException | LinkageError e) {
                // Isolation: a failing scanner is dropped without logging.
                registry.unregister(scanner.id());
            }
        }

        // The accumulator only takes levels above 0, so this fires exactly when nothing was
        // accepted.
        if (acc.luminance <= 0) return Result.NONE;
        return new Result(acc.luminance, acc.r, acc.g, acc.b);
    }
}
