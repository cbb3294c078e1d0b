package dev.renrorio.forge.client;

import dev.renrorio.api.EntityLightDefinition;
import dev.renrorio.api.Falloff;
import dev.renrorio.api.ItemLightDefinition;
import dev.renrorio.api.LightContribution;
import dev.renrorio.core.config.CoreConfig;
import dev.renrorio.core.config.DefinitionRegistry;
import dev.renrorio.core.config.DefinitionSnapshot;
import dev.renrorio.core.engine.LightSource;
import dev.renrorio.core.engine.source.PointLightEntry;
import dev.renrorio.core.light.BuiltinLuminance;
import dev.renrorio.core.scan.InventoryScannerRegistry;
import dev.renrorio.core.scan.ScannerComposition;
import dev.renrorio.forge.mixin.ClientLevelEntityGetterInvoker;
import dev.renrorio.forge.scan.LoaderEntityContext;
import dev.renrorio.forge.scan.LoaderItemStackContext;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntIterator;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

/**
 * Entity light source: resolves each nearby entity's luminance from built-in entity entries,
 * {@link dev.renrorio.api.EntityLightDefinition}s and carried items, and emits one
 * point-light entry per emitting entity inside the scan radius.
 *
 * <p>Item sources:
 * <ol>
 *   <li>Vanilla main-hand and off-hand (scanned inline when it is the only scanner).</li>
 *   <li>Further scanners registered via {@link InventoryScannerRegistry}, such as Curios.</li>
 * </ol>
 *
 * <p>The last emitted {@link PointLightEntry} is cached per entity id and only replaced when
 * luminance, colour or position (beyond a distance-dependent threshold) changes, so a
 * stationary entity costs no allocations per tick.
 */
public final class EntityScanSource implements LightSource {

    /** Maximum entity emissive radius (blocks). */
    private static final double MAX_RADIUS = 7.75;
    private static final Falloff FALLOFF = Falloff.LINEAR;
    /**
     * 32 * 32 = 1024, a 32-block sphere around the camera.
     */
    private static final double SCAN_RADIUS_SQ = 32 * 32;
    /**
     * One block wider than the scan radius so the box always encloses the sphere. consider() still
     * applies the exact distance test.
     */
    private static final double SCAN_BOX_PAD = 33.0;

    /**
     * Entity count at or above which the scan queries the level's entity getter by a box
     * around the camera instead of iterating every entity for rendering.
     */
    private static final int SECTION_QUERY_ENTITY_THRESHOLD = 512;

    private final InventoryScannerRegistry scanners;
    private final DefinitionRegistry definitions;
    private final CoreConfig config;

    /** Per-entity-type built-in luminance from {@link BuiltinLuminance#entityEntry}. */
    private final Map<EntityType<?>, Integer> entityCache = new IdentityHashMap<>();

    /** Per-item definitions cache, built from the latest snapshot. */
    private final Map<Item, ItemLightDefinition> itemDefCache = new IdentityHashMap<>();

    /** Per-entity-type definitions cache, built from the latest snapshot. */
    private final Map<EntityType<?>, List<EntityLightDefinition>> entityDefCache = new IdentityHashMap<>();

    /** Last emitted entry per entity id. */
    private final Int2ObjectOpenHashMap<PointLightEntry> emittedEntryCache = new Int2ObjectOpenHashMap<>(64);
    /** Per-tick {@code seen} set so we evict records for entities that left the world between ticks. */
    private final IntOpenHashSet seenEmitterIds = new IntOpenHashSet(64);

    /**
     * False at construction and after invalidation, so the next emit rebuilds every definition
     * cache.
     */
    private boolean cachesReady = false;

    /**
     * Scratch colour written by computeLuminance and its helpers and read by consider()
     * immediately afterwards. Because this state lives in fields, emit calls must not overlap.
     */
    private float resolvedR = 1f, resolvedG = 1f, resolvedB = 1f;
    private boolean handsOnly = true;
    /**
     * Movement threshold scaling factor for emission hysteresis. Copied from
     * {@code config.quality.movementHysteresisScale()} on every emit.
     */
    private double hysteresisScale = 1.0;

    /** True when no entity-targeted definitions are cached; lets {@code computeLuminance}
     *  skip the {@link #entityDefCache} lookup. */
    private boolean entityDefsEmpty = true;

    /** Camera position captured at the top of {@link #emit}; used by the {@link #visitor}. */
    private double camX, camY, camZ;
    /** Sink delivered to {@link #emit}; non-null only while the box query runs, so the
     *  {@link #visitor} lambda needs no capture. */
    private SpatialEntrySink activeSink;
    /**
     * Box-query visitor. Delegates to the {@link #consider} method with the current
     * {@link #activeSink}.
     */
    private final Consumer<Entity> visitor = entity -> consider(entity, activeSink);

    public EntityScanSource(InventoryScannerRegistry scanners,
                            DefinitionRegistry definitions,
                            CoreConfig config) {
        this.scanners = scanners;
        this.definitions = definitions;
        this.config = config;
    }

    /** Forces definition caches to be rebuilt on the next emit. */
    public void invalidateDefinitionCaches() {
        cachesReady = false;
    }

    // ---- LightSource ----

    /**
     * Scans entities around the camera and pushes an entry for each emitter to {@code sink}.
     *
     * <p>Afterwards, {@link #emittedEntryCache} entries for entities not seen during this
     * call (despawned, unloaded or no longer emitting) are evicted.
     */
    @Override
    public void emit(SpatialEntrySink sink) {
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null) return;
        // Caches are rebuilt lazily here, at most once per invalidation.
        if (!cachesReady) populateCaches();

        Entity cam = mc.m_91288_();
        if (cam == null) cam = mc.f_91074_;
        // Returns before the try block, so cached entries are not evicted on such a call.
        if (cam == null) return;
        this.camX = cam.m_20185_();
        this.camY = cam.m_20186_();
        this.camZ = cam.m_20189_();
        // Relies on the single registered scanner being the two-hand scanner; any extra scanner
        // forces the composed path.
        this.handsOnly = scanners.size() == 1;
        // Refresh the hysteresis multiplier once per emit.
        this.hysteresisScale = config.quality.movementHysteresisScale();

        // Cleared first so eviction compares against this call's emitters only.
        seenEmitterIds.clear();
        try {
            if (level.m_104813_() >= SECTION_QUERY_ENTITY_THRESHOLD) {
                // Many entities: query only those in a box around the camera.
                AABB box = new AABB(
                        this.camX - SCAN_BOX_PAD, this.camY - SCAN_BOX_PAD, this.camZ - SCAN_BOX_PAD,
                        this.camX + SCAN_BOX_PAD, this.camY + SCAN_BOX_PAD, this.camZ + SCAN_BOX_PAD);
                // Handed to the visitor through a field, and reset in finally so no sink is held
                // after the call, including when the query throws.
                this.activeSink = sink;
                try {
                    ((ClientLevelEntityGetterInvoker) level).renrorio$entityGetter().m_142232_(box, visitor);
                } finally {
                    this.activeSink = null;
                }
            } else {
                // Few entities: iterate everything the level renders.
                for (Entity e : level.m_104735_()) {
                    consider(e, sink);
                }
            }
        } finally {
            // Evict cache records for emitters not seen this tick (left the world or whose
            // luminance dropped to zero).
            if (emittedEntryCache.size() != seenEmitterIds.size()) {
                for (IntIterator it = emittedEntryCache.keySet().iterator(); it.hasNext(); ) {
                    if (!seenEmitterIds.contains(it.nextInt())) it.remove();
                }
            }
        }
    }

    /**
     * Per-entity emit step shared by both scan paths.
     *
     * <p>Computes the entity's luminance and, if positive, pushes a point-light entry at its
     * eye position. Nothing is emitted when:
     * <ul>
     *   <li>Entity is outside the {@link #SCAN_RADIUS_SQ} envelope around the camera.</li>
     *   <li>Computed luminance is &le; 0.</li>
     * </ul>
     */
    private void consider(Entity entity, SpatialEntrySink sink) {
        // Skip entities farther than the scan radius.
        double ex = entity.m_20185_(), ey = entity.m_20186_(), ez = entity.m_20189_();
        double dx = ex - camX, dy = ey - camY, dz = ez - camZ;
        double distSq = dx * dx + dy * dy + dz * dz;
        // The negated comparison also rejects a NaN distance.
        if (!(distSq <= SCAN_RADIUS_SQ)) return;

        double lum = computeLuminance(entity);
        // Non-emitters are not added to the seen set, so their cached entry is evicted at the end
        // of emit.
        if (lum <= 0) return;

        // Reuse the cached entry unless luminance, colour or position changed; this keeps
        // stationary entities allocation-free.
        float entityR = resolvedR, entityG = resolvedG, entityB = resolvedB;
        double eyeY = entity.m_20188_();
        int id = entity.m_19879_();

        PointLightEntry existing = emittedEntryCache.get(id);
        // Exact comparisons: any change in luminance or colour replaces the entry.
        if (existing == null
                || existing.luminance() != lum
                || existing.red() != entityR
                || existing.green() != entityG
                || existing.blue() != entityB
                || movedBeyondThreshold(existing, ex, eyeY, ez, distSq)) {
            // The stored position uses the eye height, while the scan-radius test used ey.
            existing = new PointLightEntry(id, ex, eyeY, ez, lum, MAX_RADIUS, FALLOFF, entityR, entityG, entityB);
            emittedEntryCache.put(id, existing);
        }
        seenEmitterIds.add(id);
        sink.accept(existing);
    }

    /** Movement threshold check, distance-dependent and scaled by the hysteresis factor. */
    private boolean movedBeyondThreshold(PointLightEntry rec, double x, double y, double z, double camDistSq) {
        // Example: an entity 20 blocks away (distSq 400) has base threshold 1.0; with scale 0.5, a
        // move of 0.5 blocks or more replaces the entry. Squared values are compared to avoid a
        // square root.
        double baseThreshold = movementThresholdFor(camDistSq);
        double scaled = baseThreshold * hysteresisScale;
        double ddx = x - rec.x(), ddy = y - rec.y(), ddz = z - rec.z();
        return ddx * ddx + ddy * ddy + ddz * ddz >= scaled * scaled;
    }

    private static double movementThresholdFor(double camDistSq) {
        // Boundaries are exclusive: a distSq of exactly 144 already uses the 1.0 threshold.
        if (camDistSq < 12 * 12) return 0.1;   // <12 blocks: sub-block-precise
        if (camDistSq < 24 * 24) return 1.0;   // 12-24 blocks: 1-block granularity
        return 4.0;                            // 24-32 blocks: 4-block granularity
    }

    @Override
    public boolean isRemoved() {
        // This source is never reported as removed.
        return false;
    }

    // ---- Per-entity luminance ----

    private double computeLuminance(Entity entity) {
        // Reset accumulated colour state; consider() reads
        // {@code resolvedR/G/B} immediately after this returns.
        resolvedR = resolvedG = resolvedB = 1f;

        // A fixed 15 that overrides every other rule, with white colour.
        if (entity.m_6060_()) return 15.0D;

        // Built-in per-entity-type luminance.
        Integer baseEntry = entityCache.get(entity.m_6095_());
        // A built-in type entry takes precedence over definitions and items, and its colour is
        // white.
        if (baseEntry != null) return baseEntry;

        // Entity-targeted definitions.
        if (!entityDefsEmpty) {
            List<EntityLightDefinition> defs = entityDefCache.get(entity.m_6095_());
            if (defs != null) {
                double fromDefs = resolveEntityDefinitions(defs, entity);
                // Definitions win only with a positive result; otherwise item scanning decides.
                if (fromDefs > 0) return fromDefs;
                // Reset the colour before falling back to item scanning.
                resolvedR = resolvedG = resolvedB = 1f;
            }
        }

        // Computed once and passed to whichever scan path runs.
        boolean submerged = entity.m_5842_();

        // Common-case fast path: just the two vanilla hands. Inlines MainHandOffHandScanner's
        // body to skip the per-scanner iteration in ScannerComposition.
        if (handsOnly) return scanHandsInline(entity, submerged);

        // Slow path: additional scanners (e.g. Curios) registered.
        ScannerComposition.Result r = ScannerComposition.scan(scanners, definitions, new LoaderEntityContext(entity), entity, submerged);
        // A non-positive result returns 0 and leaves the colour white.
        if (r.luminance() <= 0) return 0;
        resolvedR = r.r(); resolvedG = r.g(); resolvedB = r.b();
        return r.luminance();
    }

    /**
     * Evaluate all {@link EntityLightDefinition}s for an entity. The first matching
     * definition with a positive contribution wins.
     *
     * @return effective luminance (capped at 15) if any definition matched and produced a
     *         positive contribution, 0 otherwise.
     */
    private double resolveEntityDefinitions(List<EntityLightDefinition> defs, Entity entity) {
        LoaderEntityContext ctx = new LoaderEntityContext(entity);
        // Walks the list in stored order, which comes from the snapshot, so earlier definitions
        // take precedence.
        for (int i = 0; i < defs.size(); i++) {
            EntityLightDefinition def = defs.get(i);
            try {
                if (!def.match().test(ctx)) continue;
                LightContribution contribution = def.luminance().lightFor(ctx);
                // A non-positive contribution skips to the next definition rather than ending the
                // search.
                if (contribution.luminance() <= 0) continue;
                this.resolvedR = contribution.red();
                this.resolvedG = contribution.green();
                this.resolvedB = contribution.blue();
                // Capped at 15; the colour comes from the same contribution.
                return Math.min(15.0D, contribution.luminance());
            } catch (RuntimeException ignored) {
                // A throwing predicate must not break the entity scan.
            }
        }
        return 0;
    }

    /** Inlined two-hand scan for the {@code scanners.size() == 1} fast case. */
    private double scanHandsInline(Entity entity, boolean submerged) {
        double best = 0;
        if (entity instanceof LivingEntity living) {
            // Main hand first; with equal luminance the main-hand colour is kept, because
            // offerStack requires a strictly greater value.
            best = offerStack(living.m_21205_(), submerged, best);
            best = offerStack(living.m_21206_(), submerged, best);
        } else if (entity instanceof ItemEntity drop) {
            best = offerStack(drop.m_32055_(), submerged, best);
        } else if (entity instanceof ItemFrame frame) {
            best = offerStack(frame.m_31822_(), submerged, best);
        }
        return best;
    }

    private double offerStack(ItemStack stack, boolean submerged, double best) {
        if (stack.m_41619_()) return best;
        ItemLightDefinition def = itemDefCache.get(stack.m_41720_());
        if (def == null) return best;
        // Water-sensitive items give no light while the entity is submerged.
        if (def.waterSensitive() && submerged) return best;
        double lum = def.luminance();
        // Only dynamic luminance is capped at 15 here; the static value is used as stored.
        if (def.dynamicLuminance() != null) {
            lum = def.dynamicLuminance().apply(new LoaderItemStackContext(stack, def.itemId()));
            if (lum > 15.0D) lum = 15.0D;
        }
        // Values at or below best, including negatives, change neither best nor colour.
        if (lum > best) {
            best = lum;
            this.resolvedR = def.red();
            this.resolvedG = def.green();
            this.resolvedB = def.blue();
        }
        return best;
    }

    // ---- Cache population ----

    private void populateCaches() {
        DefinitionSnapshot snap = definitions.snapshot();

        // All three caches are cleared so that definitions removed since the last build disappear.
        itemDefCache.clear();
        entityCache.clear();
        entityDefCache.clear();

        // Bake vanilla-default entity entries into the cache.
        BuiltInRegistries.f_256780_.forEach(type -> {
            ResourceLocation id = BuiltInRegistries.f_256780_.m_7981_(type);
            if (id == null) return;
            Integer lum = BuiltinLuminance.entityEntry(id.toString());
            if (lum != null) entityCache.put(type, lum);
        });

        // Cache item definitions by item.
        BuiltInRegistries.f_257033_.forEach(item -> {
            ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(item);
            if (id == null) return;
            // Item definitions are looked up by the item id's string form.
            ItemLightDefinition def = snap.items().get(id.toString());
            if (def != null) itemDefCache.put(item, def);
        });

        // Entity-targeted definitions.
        for (EntityLightDefinition def : snap.entities()) {
            ResourceLocation id = ResourceLocation.m_135820_(def.id());
            // Definitions whose id gives null, or names no registered entity type, are skipped.
            if (id == null) continue;
            BuiltInRegistries.f_256780_.m_6612_(id).ifPresent(type -> {
                // Several definitions per type keep snapshot order, which gives first-match
                // precedence in resolveEntityDefinitions.
                entityDefCache.computeIfAbsent(type, t -> new ArrayList<>()).add(def);
            });
        }

        entityDefsEmpty = entityDefCache.isEmpty();
        // Set last, after every cache has been filled.
        cachesReady = true;
    }
}
