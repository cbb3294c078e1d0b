package dev.renrorio.forge.client;

import dev.renrorio.core.config.CoreConfig;
import dev.renrorio.core.engine.LightingEngine;
import dev.renrorio.core.engine.scheduler.Sections;
import dev.renrorio.core.flywheel.MovingContraptionRegistry;
import dev.renrorio.forge.compat.CreateContraptionAdapter;
import dev.renrorio.forge.mixin.FrustumInvoker;
import dev.renrorio.forge.mixin.LevelRendererAccessor;

import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientChunkCache;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.SectionPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;

import org.jetbrains.annotations.Nullable;

/**
 * The Forge {@code ClientTickEvent.END}-driven tick loop. Each tick the engine rebuilds its
 * light snapshot, publishes it, and the sections it reports dirty are re-rendered once visible.
 */
public final class ClientTickHandler {

    /** Squared distance to a section centre within which the section always counts as visible. */
    private static final double ALWAYS_DIRTY_RADIUS_SQ = 1024.0;

    private final LightingEngine engine;
    private final CoreConfig config;

    /**
     * Packed section keys whose light changed but which have not yet been marked for re-render.
     * They belong to deferredLevel only.
     */
    private final LongOpenHashSet deferred = new LongOpenHashSet();
    private ClientLevel deferredLevel;
    /**
     * Zero makes the next enabled tick rebuild at once, because now minus zero exceeds any
     * interval.
     */
    private long lastRebuildAtMs = 0L;

    /**
     * Null until first use; the mod list is checked once and the result kept.
     */
    private Boolean flywheelLoaded = null;

    /** Create contraption registry, attached by {@code RenroRioForge} when Create is loaded. */
    private @Nullable MovingContraptionRegistry contraptionRegistry;
    /** Optional Create contraption adapter; same lifecycle as {@link #contraptionRegistry}. */
    private @Nullable CreateContraptionAdapter createAdapter;

    public ClientTickHandler(LightingEngine engine, CoreConfig config) {
        this.engine = engine;
        this.config = config;
    }

    /**
     * Wire the optional Create-Contraption integration. {@code adapter.tick} runs before
     * each snapshot rebuild.
     */
    public void setCreateIntegration(MovingContraptionRegistry registry, CreateContraptionAdapter adapter) {
        this.contraptionRegistry = registry;
        this.createAdapter = adapter;
    }

    /**
     * Per-tick driver. Rebuilds the snapshot (rate-limited by the quality config) and clears
     * it when quality is disabled.
     */
    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so the work runs once per client tick.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();

        // Level + deferred-set hygiene.
        if (mc.f_91073_ != deferredLevel) {
            // Pending keys address the previous level's sections, so they are dropped when the
            // level changes, including a change to null.
            deferred.clear();
            // The dirty set returned here is discarded because it refers to the previous level.
            clearAndPublish();
            if (contraptionRegistry != null) contraptionRegistry.clear();
            if (createAdapter != null) createAdapter.reset();
            deferredLevel = mc.f_91073_;
            // Lets the first enabled tick in the new level rebuild without waiting out the
            // interval.
            lastRebuildAtMs = 0L;
        }
        // Placed after the level-change block so that leaving a world still resets all state.
        if (mc.f_91073_ == null || mc.f_91074_ == null || mc.f_91060_ == null) return;

        // ---- Quality disabled: clear the snapshot and drain the deferred set ----
        if (!config.quality.enabled()) {
            // Re-enabling quality later then rebuilds on its first tick.
            lastRebuildAtMs = 0L;
            LongSet cleared = clearAndPublish();
            // Sections lit by the cleared snapshot must re-render to lose their light.
            if (!cleared.isEmpty()) deferred.addAll(cleared);
            drainDeferred(mc);
            return;
        }

        long now = System.currentTimeMillis();
        long minIntervalMs = config.quality.minRebuildIntervalMs();
        // A non-positive interval disables rate limiting. Example: interval 50, last rebuild at
        // 1000; a tick at 1030 only drains, a tick at 1050 rebuilds.
        if (minIntervalMs > 0 && now - lastRebuildAtMs < minIntervalMs) {
            // Draining continues between rebuilds, so deferred sections that come into view still
            // get re-rendered.
            drainDeferred(mc);
            return;
        }
        // Tick any attached Create contraption integration before the engine rebuilds.
        if (createAdapter != null) createAdapter.tick(mc.f_91073_);
        LongSet newlyDirty = rebuildAndPublish();
        lastRebuildAtMs = now;
        if (!newlyDirty.isEmpty()) deferred.addAll(newlyDirty);
        drainDeferred(mc);
    }

    /**
     * Clear the engine's snapshot and publish it to {@link LiveSnapshot}.
     * The atomic store is the {@code CURRENT} write itself.
     */
    private LongSet clearAndPublish() {
        LongSet dirty = engine.clearSnapshot();
        // A single volatile write, so readers see either the old or the new snapshot and never a
        // partial one.
        LiveSnapshot.CURRENT = engine.currentSnapshot();
        return dirty;
    }

    /**
     * Rebuild the engine's snapshot and publish it to {@link LiveSnapshot}.
     */
    private LongSet rebuildAndPublish() {
        LongSet dirty = engine.rebuildSnapshot();
        LiveSnapshot.CURRENT = engine.currentSnapshot();
        return dirty;
    }

    /**
     * Marks deferred sections dirty in the renderer once they are visible; sections outside
     * the render window are dropped, invisible ones stay deferred.
     */
    private void drainDeferred(Minecraft mc) {
        // Skips the camera and frustum lookups when nothing is pending.
        if (deferred.isEmpty()) return;
        Entity cam = mc.m_91288_();
        if (cam == null) cam = mc.f_91074_;

        double px = cam.m_20185_(), py = cam.m_20188_(), pz = cam.m_20189_();
        LevelRenderer lr = mc.f_91060_;
        // Truncated to int. A negative value leaves no window, so every pending section is
        // dropped.
        int renderDistance = (int) lr.m_173017_();
        if (renderDistance < 0) {
            deferred.clear();
            return;
        }
        int camSecX = SectionPos.m_175552_(px);
        int camSecZ = SectionPos.m_175552_(pz);
        // isAddressable treats the minimum as inclusive and the maximum as exclusive.
        int secYMin = mc.f_91073_.m_151560_();
        int secYMax = mc.f_91073_.m_151561_();


        Frustum frustum = ((LevelRendererAccessor) lr).renrorio$getCullingFrustum();
        FrustumInvoker frust = (FrustumInvoker) frustum;
        Vec3 cameraLook = null; // lazily computed only when frustum is null

        LongIterator it = deferred.iterator();
        while (it.hasNext()) {
            long l = it.nextLong();
            int sx = Sections.unpackX(l);
            int sy = Sections.unpackY(l);
            int sz = Sections.unpackZ(l);

            // (i) Drop sections outside the render window; they would never become visible here.
            if (!SectionWindow.isAddressable(sx, sy, sz, camSecX, camSecZ, renderDistance,
                    secYMin, secYMax)) {
                it.remove();
                continue;
            }

            // (ii) Frustum + always-dirty cull. Section AABB is [x*16, y*16, z*16]-[+16, +16, +16].
            double bx = sx * 16.0, by = sy * 16.0, bz = sz * 16.0;
            // Offset from the camera to the section centre. Example: sx 2 gives bx 32 and centre x
            // 40; with px 10, ax is 30.
            double ax = bx + 8.0 - px;
            double ay = by + 8.0 - py;
            double az = bz + 8.0 - pz;
            boolean visible;
            double distToCenterSq = ax * ax + ay * ay + az * az;
            // 1024 is 32 squared, so a section whose centre is within 32 blocks is always marked,
            // even when it is outside the frustum.
            if (distToCenterSq <= ALWAYS_DIRTY_RADIUS_SQ) {
                // Close to the camera: always rebuild regardless of the frustum.
                visible = true;
            } else if (frustum != null) {
                visible = frust.renrorio$cubeInFrustum(bx, by, bz, bx + 16.0, by + 16.0, bz + 16.0);
            } else {
                // No culling frustum: sections whose centre lies no more than 8 blocks behind
                // the camera along the look vector count as visible.
                if (cameraLook == null) cameraLook = cam.m_20154_();
                double lookAxis = ax * cameraLook.f_82479_ + ay * cameraLook.f_82480_ + az * cameraLook.f_82481_;
                visible = lookAxis >= -8.0;
            }
            if (!visible) continue; // skip but LEAVE in set for future ticks

            // (iii) Trigger the renderer rebuild; remove from set (we will not retry).
            lr.m_109770_(sx, sy, sz);

            // (iv) Tell Flywheel the section's block light changed.
            notifyFlywheel(mc.f_91073_, sx, sy, sz);

            // Removed only after it has been marked, so a section is never dropped while it is
            // still invisible.
            it.remove();
        }
    }

    /** Pure address filter for the rendered section window around the camera. */
    static final class SectionWindow {
        private SectionWindow() {
        }

        /**
         * Returns true iff a section at ({@code sx}, {@code sy}, {@code sz}) falls inside the
         * rendered window around the camera at section ({@code camSecX}, {@code camSecZ}).
         */
        static boolean isAddressable(int sx, int sy, int sz, int camSecX, int camSecZ,
                                     int renderDistance, int secYMin, int secYMax) {
            // Example: with camSecX 5 and renderDistance 12, sx from -7 to 17 passes. The window
            // is a square in X and Z, not a circle.
            if (sy < secYMin || sy >= secYMax) return false;
            return Math.abs(sx - camSecX) <= renderDistance && Math.abs(sz - camSecZ) <= renderDistance;
        }
    }

    /**
     * When Flywheel is loaded, notifies the chunk cache that the section's block light changed.
     *
     * <p>A null {@link ClientChunkCache} (mid world-change) silently no-ops.
     */
    private void notifyFlywheel(ClientLevel level,
                                int sx, int sy, int sz) {
        // Evaluated on the first notification only; later calls reuse the cached flag.
        if (flywheelLoaded == null) {
            flywheelLoaded = ModList.get().isLoaded("flywheel");
        }
        if (!flywheelLoaded) return;
        if (level == null) return;
        ClientChunkCache cache = level.m_7726_();
        if (cache == null) return;
        cache.m_6506_(LightLayer.BLOCK,
                SectionPos.m_123173_(sx, sy, sz));
    }
}
