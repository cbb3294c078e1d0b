package com.eltavia.blockentity;

import com.gregtechceu.gtceu.api.capability.GTCapability;
import com.gregtechceu.gtceu.api.capability.IOpticalComputationProvider;
import com.gregtechceu.gtceu.common.pipelike.optical.LevelOpticalPipeNet;
import com.gregtechceu.gtceu.common.pipelike.optical.OpticalPipeNet;
import com.eltavia.EltaViaMod;
import com.eltavia.registry.EltaViaBlockEntities;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

/**
 * Optical computation receiver for GTCEu's computation network. Exposes
 * {@link GTCapability#CAPABILITY_COMPUTATION_PROVIDER} from all six
 * faces and, when queried, iterates ALL of its faces' compute
 * providers so that a Transceiver on any side can pull CWU/t through
 * this block.
 *
 * <p>If a real request finds no computation, the adjacent pipe-net
 * caches are invalidated and the scan is retried, at most once per
 * {@link #HEAL_RETRY_INTERVAL_TICKS}.</p>
 *
 * <p>Also stores an LED state that is saved to NBT and synced to
 * clients via the update tag.</p>
 */
public class ShipComputationReceiverBlockEntity extends ShipHullColorBlockEntity {

    // LED state. NBT-persisted by ordinal and client-readable via
    // getUpdateTag / handleUpdateTag; never reorder.
    public enum LEDState { INACTIVE, READY, COMMITTED, NO_PROVIDER, INSUFFICIENT, UNSTABLE }
    private static final String NBT_LED_STATE = "LEDState";
    private LEDState ledState = LEDState.INACTIVE;

    /**
     * One provider instance serves every face. invalidateCaps invalidates it, so reviveCaps must
     * build a fresh one.
     */
    private LazyOptional<IOpticalComputationProvider> computationCap = LazyOptional.of(this::makeProvider);

    // Timestamp of the last cache-invalidation retry.
    // If requestCWUt returns 0 unexpectedly we retry grid discovery once per
    // this many ticks (not every frame) to avoid hammering the pipe-net.
    private static final long HEAL_RETRY_INTERVAL_TICKS = 20L;
    /**
     * Starting at minus the interval lets the first heal run even when the first failure is at
     * tick 0: 0 - (-20) = 20, which meets the threshold.
     */
    private long lastHealTick = -HEAL_RETRY_INTERVAL_TICKS;

    private IOpticalComputationProvider makeProvider() {
        return new IOpticalComputationProvider() {
            @Override
            public int requestCWUt(int cwut, boolean simulate, Collection<IOpticalComputationProvider> seen) {
                // Every call runs this scan, whether it is a simulation or not. Only a real
                // request that gets nothing can lead to a heal.
                Collection<IOpticalComputationProvider> seenBefore = new ArrayList<>(seen);
                int total = scanOnce(cwut, simulate, seen);

                // If we found 0 CWU/t and this is a real
                // extraction (not a simulation), try a one-shot pipe-net
                // cache invalidation and re-scan — but at most once per
                // HEAL_RETRY_INTERVAL_TICKS to avoid hammering the grid.
                if (total == 0 && !simulate) {
                    Level l = m_58904_();
                    // With no level, now is 0. After one heal at 0, later heals wait until the
                    // time reaches at least 20.
                    long now = l != null ? l.m_46467_() : 0L;
                    if (now - lastHealTick >= HEAL_RETRY_INTERVAL_TICKS) {
                        // The timestamp is recorded before the retry, so a retry that also returns
                        // 0 still starts the 20-tick wait.
                        lastHealTick = now;
                        invalidateAdjacentPipeNets();
                        // Drop everything the first scan added to seen before retrying so
                        // no cycle guard trips on this provider or its neighbors.
                        seen.retainAll(seenBefore);
                        total = scanOnce(cwut, simulate, seen);
                        EltaViaMod.LOGGER.debug(
                            "[EltaVia:SCR] bug-4 self-heal retry returned {} at {}",
                            total, ShipComputationReceiverBlockEntity.this.m_58899_());
                    }
                }

                return total;
            }

            /** Core fan-out loop — called by requestCWUt and maybe once more after heal. */
            private int scanOnce(int cwut, boolean simulate, Collection<IOpticalComputationProvider> seen) {
                // A revisit returns 0, so a loop back through this receiver contributes nothing
                // and does not recurse.
                if (!seen.add(this)) {
                    EltaViaMod.LOGGER.debug(
                        "[EltaVia:SCR] requestCWUt cycle guard triggered at {}",
                        ShipComputationReceiverBlockEntity.this.m_58899_());
                    return 0;
                }
                Level l = m_58904_();
                if (l == null) {
                    EltaViaMod.LOGGER.debug(
                        "[EltaVia:SCR] level is null at {}",
                        ShipComputationReceiverBlockEntity.this.m_58899_());
                    return 0;
                }

                int total = 0;
                EltaViaMod.LOGGER.debug(
                    "[EltaVia:SCR] requestCWUt({}, sim={}) starting scan at {}",
                    cwut, simulate, ShipComputationReceiverBlockEntity.this.m_58899_());

                for (Direction dir : Direction.values()) {
                    BlockPos nb = ShipComputationReceiverBlockEntity.this.m_58899_().m_121945_(dir);
                    BlockEntity nbe = l.m_7702_(nb);
                    if (nbe == null) continue;
                    LazyOptional<IOpticalComputationProvider> cap =
                        nbe.getCapability(GTCapability.CAPABILITY_COMPUTATION_PROVIDER, dir.m_122424_());
                    if (!cap.isPresent()) continue;
                    IOpticalComputationProvider neighbor = cap.orElse(null);
                    if (neighbor == null) continue;

                    // canBridge gets a copy, so anything it adds to the copy never reaches the
                    // live seen set.
                    boolean bridges = neighbor.canBridge(new ArrayList<>(seen));
                    EltaViaMod.LOGGER.debug(
                        "[EltaVia:SCR]   dir={} neighbor={} ({}) canBridge={}",
                        dir, nb, nbe.getClass().getSimpleName(), bridges);
                    if (bridges) {
                        // Each face is asked only for what is still missing. For example, if cwut
                        // is 100 and the first face gives 60, the next face is asked for 40.
                        int got = neighbor.requestCWUt(cwut - total, simulate, seen);
                        EltaViaMod.LOGGER.debug(
                            "[EltaVia:SCR]   dir={} returned {} CWU/t (sim={})",
                            dir, got, simulate);
                        // Negative replies are clamped, so they can never cancel CWU/t already
                        // gathered.
                        total += Math.max(0, got);
                        // The loop stops once the request is met. The total can still exceed cwut
                        // if a neighbor returns more than it was asked for.
                        if (total >= cwut) break;
                    }
                }
                EltaViaMod.LOGGER.debug(
                    "[EltaVia:SCR] requestCWUt({}, sim={}) \u2192 {} total at {}",
                    cwut, simulate, total, ShipComputationReceiverBlockEntity.this.m_58899_());
                return total;
            }

            // Sums every bridging face without a cap. It shares seen with requestCWUt's rules: a
            // revisit adds 0.
            @Override
            public int getMaxCWUt(Collection<IOpticalComputationProvider> seen) {
                // Report possible max without committing allocation.
                if (!seen.add(this)) return 0;
                Level l = m_58904_();
                if (l == null) return 0;
                int total = 0;
                for (Direction dir : Direction.values()) {
                    BlockPos nb = ShipComputationReceiverBlockEntity.this.m_58899_().m_121945_(dir);
                    BlockEntity nbe = l.m_7702_(nb);
                    if (nbe == null) continue;
                    LazyOptional<IOpticalComputationProvider> cap =
                        nbe.getCapability(GTCapability.CAPABILITY_COMPUTATION_PROVIDER, dir.m_122424_());
                    if (!cap.isPresent()) continue;
                    IOpticalComputationProvider neighbor = cap.orElse(null);
                    if (neighbor == null) continue;
                    if (neighbor.canBridge(new ArrayList<>(seen))) {
                        total += Math.max(0, neighbor.getMaxCWUt(seen));
                    }
                }
                return total;
            }

            // Returning false stops neighbors from routing through this block to reach others.
            @Override
            public boolean canBridge(Collection<IOpticalComputationProvider> seen) {
                // This block terminates the subgraph; it never bridges.
                return false;
            }
        };
    }

    public ShipComputationReceiverBlockEntity(BlockPos pos, BlockState state) {
        super(EltaViaBlockEntities.SHIP_COMPUTATION_RECEIVER.get(), pos, state);
    }

    // Recreate the capability after it was invalidated.
    @Override
    public void reviveCaps() {
        super.reviveCaps();
        // Without this, getCapability would keep handing out the invalidated optional.
        this.computationCap = LazyOptional.of(this::makeProvider);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (f_58857_ != null && !f_58857_.m_5776_()) {
            // Force neighbor-state propagation so neighbors pick up our
            // face capability.
            Block block = m_58900_().m_60734_();
            f_58857_.m_46672_(f_58858_, block);
            // Invalidate cached pipe-net paths on every face for a clean rebuild.
            invalidateAdjacentPipeNets();
            // Invalidate again from a scheduled server task, after chunk-state
            // has settled.
            if (f_58857_.m_7654_() != null) {
                // The cast assumes a level whose m_7654_() is non-null is a ServerLevel.
                final ServerLevel sl = (ServerLevel) f_58857_;
                final BlockPos pos = f_58858_;
                // The task looks the block entity up again by position. This instance may have
                // been replaced or flagged by m_58901_() before the task runs.
                f_58857_.m_7654_().m_6937_(new TickTask(
                    sl.m_7654_().m_129921_() + 20,
                    () -> {
                        BlockEntity be = sl.m_7702_(pos);
                        if (be instanceof ShipComputationReceiverBlockEntity scr && !scr.m_58901_()) {
                            scr.invalidateAdjacentPipeNets();
                        }
                    }));
            }
        }
    }

    /** Clear the pipe-net's cached routing data for every face and notify
     *  the neighbors so the next grid-walk re-discovers our capability. */
    private void invalidateAdjacentPipeNets() {
        // Returns before any GTCEu class is used when GTCEu is absent.
        if (!EltaViaMod.GTCEU_LOADED) return;
        // Pipe-net data is only reached through a ServerLevel, so other levels do nothing.
        if (!(f_58857_ instanceof ServerLevel sl)) return;
        try {
            LevelOpticalPipeNet levelNet = LevelOpticalPipeNet.getOrCreate(sl);
            for (Direction dir : Direction.values()) {
                BlockPos adj = f_58858_.m_121945_(dir);
                OpticalPipeNet pipeNet = levelNet.getNetFromPos(adj);
                if (pipeNet == null) continue;
                // Clear cached routing data via reflection — we try a small
                // known list of field names and silently skip if none exist.
                clearNetDataFor(pipeNet);
                // Force neighbor propagation so adjacent machine controllers re-query.
                sl.m_46672_(adj, sl.m_8055_(adj).m_60734_());
            }
        } catch (Throwable t) {
            // Any failure, including linkage errors, is only logged at debug level. Callers carry
            // on as if the clear had happened.
            EltaViaMod.LOGGER.debug(
                "[EltaVia:SCR] bug-4 invalidateAdjacentPipeNets failed at {}: {}",
                f_58858_, t.toString());
        }
    }

    /**
     * Best-effort clear of OpticalPipeNet cached-path state via
     * reflection. We try a small known list of static map field names;
     * silently no-op if none exist or access fails.
     */
    private static void clearNetDataFor(OpticalPipeNet net) {
        final String[] names = {"NET_DATA", "netDataCache", "ROUTE_PATH_CACHE", "PATH_CACHE"};
        Class<?> c = OpticalPipeNet.class;
        // Walks from OpticalPipeNet up through its superclasses, trying every name on each class.
        while (c != null && c != Object.class) {
            for (String n : names) {
                try {
                    Field f = c.getDeclaredField(n);
                    // Instance fields are skipped, because the field is read with a null receiver.
                    if (!Modifier.isStatic(f.getModifiers())) continue;
                    f.setAccessible(true);
                    Object obj = f.get(null);
                    if (obj instanceof Map<?, ?> m) {
                        // Only this net's entry is dropped. Other nets' cached data in the same
                        // map is kept.
                        m.remove(net);
                    }
                } catch (NoSuchFieldException ignored) {
                } catch (Throwable ignored) {
                }
            }
            c = c.getSuperclass();
        }
    }

    @Override
    @Nonnull
    public <T> LazyOptional<T> getCapability(@Nonnull Capability<T> cap, @Nullable Direction side) {
        // The same optional is returned for every side, including a null side.
        if (EltaViaMod.GTCEU_LOADED && cap == GTCapability.CAPABILITY_COMPUTATION_PROVIDER) {
            return computationCap.cast();
        }
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        computationCap.invalidate();
    }

    // LED state accessors. Changing the state marks the BE dirty and, on the
    // server, pushes a block update so clients see the change.
    public LEDState getLEDState() { return ledState; }

    public void setLEDState(LEDState state) {
        // An unchanged state skips marking dirty and sending a block update.
        if (ledState == state) return;
        ledState = state;
        m_6596_();
        Level level = this.f_58857_;
        BlockPos pos = this.f_58858_;
        if (level != null && !level.m_5776_()) {
            level.m_7260_(pos, m_58900_(), m_58900_(), 3);
        }
    }

    @Override
    public void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_(NBT_LED_STATE, ledState.ordinal());
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        if (tag.m_128441_(NBT_LED_STATE)) {
            int ord = tag.m_128451_(NBT_LED_STATE);
            LEDState[] values = LEDState.values();
            // An out-of-range ordinal falls back to INACTIVE. A missing key keeps the current
            // state.
            ledState = (ord >= 0 && ord < values.length) ? values[ord] : LEDState.INACTIVE;
        }
    }

    @Override
    public CompoundTag m_5995_() {
        // Include LED state in the chunk sync tag so a freshly-loaded
        // chunk shows the current state.
        CompoundTag tag = super.m_5995_();
        // handleUpdateTag in the parent calls m_142466_, which this class overrides, so the client
        // reads this value back.
        tag.m_128405_(NBT_LED_STATE, ledState.ordinal());
        return tag;
    }
}
