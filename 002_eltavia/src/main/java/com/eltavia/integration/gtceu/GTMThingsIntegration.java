package com.eltavia.integration.gtceu;

import com.gregtechceu.gtceu.api.capability.GTCapability;
import com.gregtechceu.gtceu.api.capability.ICoverable;
import com.gregtechceu.gtceu.api.cover.CoverBehavior;
import com.gregtechceu.gtceu.api.machine.MetaMachine;
import com.eltavia.EltaViaMod;

import java.lang.reflect.Method;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.util.LazyOptional;

/**
 * Handles GTMThings-specific mechanics that are not covered by the bridge interfaces.
 *
 * All public methods check EltaViaMod.GTMTHINGS_LOADED before accessing any
 * GTMThings class, and GTMThings types are only reached through reflection or
 * from inside guarded try blocks.
 */
public class GTMThingsIntegration {

    /**
     * When true, wireless transmitters outside the ship's hull and interior do not
     * block a jump. When false, such a transmitter makes validation fail.
     */
    public static boolean ALLOW_WIRELESS_OFFSHIP_COMPUTATION = false;

    /**
     * Only logs; the GTMThings checks happen per call, in the methods below, not here.
     */
    public static void init() {
        EltaViaMod.LOGGER.info("[EltaVia] GTMThings integration initialized.");
    }

    /**
     * Validate that the transmitters linked to wireless receiver hatches next to the
     * given providers are within the ship's hull or interior. If any transmitter is
     * outside and ALLOW_WIRELESS_OFFSHIP_COMPUTATION is false, the jump is refused.
     *
     * @param providerPositions     provider positions whose neighbouring hatches are checked
     * @param hullAndInteriorBlocks all hull and interior block positions of the ship
     * @param level                 source ServerLevel
     * @return true if all transmitters are valid, false if any are out of bounds
     */
    public static boolean validateWirelessTransmitters(
        Set<BlockPos> providerPositions,
        Set<BlockPos> hullAndInteriorBlocks,
        ServerLevel level
    ) {
        if (!EltaViaMod.GTMTHINGS_LOADED) return true;
        try {
            return validateWirelessTransmittersInternal(providerPositions, hullAndInteriorBlocks, level);
        } catch (NoClassDefFoundError | Exception ex) {
            // NoClassDefFoundError is an Error, not an Exception, so it is named separately to
            // catch GTMThings classes that cannot be linked at call time.
            EltaViaMod.LOGGER.debug(
                "[GTSpace/GTMThings] Wireless validation skipped — GTMThings classes not accessible: {}",
                ex.getMessage()
            );
            return true; // allow jump when we can't validate
        }
    }

    /**
     * Checks all six neighbours of every provider. The first receiver whose transmitter lies
     * outside hullAndInteriorBlocks decides the result; later hatches are not examined.
     */
    private static boolean validateWirelessTransmittersInternal(
        Set<BlockPos> providerPositions,
        Set<BlockPos> hullAndInteriorBlocks,
        ServerLevel level
    ) {
        for (BlockPos providerPos : providerPositions) {
            for (Direction dir : Direction.values()) {
                BlockPos adj = providerPos.m_121945_(dir);
                BlockEntity be = level.m_7702_(adj);
                // Positions without a block entity are skipped before MetaMachine.getMachine is
                // asked about them.
                if (be == null) continue;

                MetaMachine machine = MetaMachine.getMachine(level, adj);
                if (machine == null) continue;
                // Only receiver-mode computation hatches are checked here; transmitter-mode
                // hatches and other machines next to a provider never block a jump.
                if (!isWirelessReceiverHatch(machine)) continue;

                // Check the transmitterPos within this receiver hatch
                BlockPos txPos = getTransmitterPos(machine);
                // A receiver with no readable transmitter position is treated as unlinked and does
                // not block the jump.
                if (txPos == null) continue;

                // With ALLOW_WIRELESS_OFFSHIP_COMPUTATION true this test never fails, so the loop
                // always finishes and the method returns true.
                if (!hullAndInteriorBlocks.contains(txPos) && !ALLOW_WIRELESS_OFFSHIP_COMPUTATION) {
                    EltaViaMod.LOGGER.warn(
                        "[GTSpace/GTMThings] Wireless transmitter {} outside hull — set allow_wireless_offship_computation=true to permit",
                        txPos
                    );
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * After blocks are relocated, remap every WirelessOpticalComputationHatchMachine's
     * transmitterPos and receiverPos that pointed at a ship block to the equivalent
     * destination coordinates.
     *
     * Also remaps the bind position of WirelessEnergyHatchPartMachine instances and
     * WirelessEnergyReceiveCover instances whose WirelessEnergyContainer is bound to
     * a ship block.
     *
     * @param destLevel              destination ServerLevel
     * @param destInteriorPositions  all destination block positions of ship interior+hull
     * @param srcCore                source core position
     * @param destCore               destination core position
     * @param srcAllPositions        source positions of all ship blocks
     * @param srcDim                 source dimension
     * @param destDim                destination dimension
     */
    public static void remapWirelessHatchPositions(
        ServerLevel destLevel,
        Set<BlockPos> destInteriorPositions,
        BlockPos srcCore,
        BlockPos destCore,
        Set<BlockPos> srcAllPositions,
        ResourceLocation srcDim,
        ResourceLocation destDim
    ) {
        if (!EltaViaMod.GTMTHINGS_LOADED) return;
        try {
            remapWirelessHatchPositionsInternal(destLevel, destInteriorPositions, srcCore, destCore, srcAllPositions, srcDim, destDim);
        } catch (NoClassDefFoundError | Exception ex) {
            EltaViaMod.LOGGER.debug(
                "[GTSpace/GTMThings] Wireless remap skipped — GTMThings classes not accessible: {}",
                ex.getMessage()
            );
        }
    }

    private static void remapWirelessHatchPositionsInternal(
        ServerLevel destLevel,
        Set<BlockPos> destInteriorPositions,
        BlockPos srcCore,
        BlockPos destCore,
        Set<BlockPos> srcAllPositions,
        ResourceLocation srcDim,
        ResourceLocation destDim
    ) {
        int remapped = 0;
        // First pass: computation hatches and energy hatches found at destination positions. Their
        // stored links are compared against srcAllPositions, so the links are expected to still
        // hold pre-jump coordinates.
        for (BlockPos destPos : destInteriorPositions) {
            BlockEntity be = destLevel.m_7702_(destPos);
            if (be == null) continue;

            MetaMachine machine = MetaMachine.getMachine(destLevel, destPos);
            if (machine == null) continue;

            // Handle WirelessOpticalComputationHatchMachine (both transmitter + receiver modes)
            if (isWirelessComputationHatch(machine)) {
                // Counted once per hatch, even when both transmitterPos and receiverPos were
                // rewritten. The block entity is marked dirty only when a link changed.
                boolean changed = false;

                BlockPos oldTxPos = getTransmitterPos(machine);
                // Links to blocks that were not part of the ship are left pointing at their
                // original coordinates.
                if (oldTxPos != null && srcAllPositions.contains(oldTxPos)) {
                    // Shifted by the core offset, as for the bind position below. Example: srcCore
                    // (100,64,100), destCore (500,70,-200), old (103,66,98) -> new (503,72,-202).
                    BlockPos newTxPos = destCore.m_121955_(oldTxPos.m_121996_(srcCore));
                    setTransmitterPos(machine, newTxPos);
                    changed = true;
                    EltaViaMod.LOGGER.debug(
                        "[GTSpace/GTMThings] Remapped transmitterPos {} -> {}", oldTxPos, newTxPos
                    );
                }

                BlockPos oldRxPos = getReceiverPos(machine);
                if (oldRxPos != null && srcAllPositions.contains(oldRxPos)) {
                    BlockPos newRxPos = destCore.m_121955_(oldRxPos.m_121996_(srcCore));
                    setReceiverPos(machine, newRxPos);
                    changed = true;
                    EltaViaMod.LOGGER.debug(
                        "[GTSpace/GTMThings] Remapped receiverPos {} -> {}", oldRxPos, newRxPos
                    );
                }

                if (changed) {
                    be.m_6596_();
                    remapped++;
                }
            }

            // Handle WirelessEnergyHatchPartMachine (in-ship I/O hatches)
            if (isWirelessEnergyHatch(machine)) {
                // Kept separate from the check above, so a machine matching both types gets both
                // remaps.
                boolean energyRemapped = remapWirelessEnergyContainerHolder(machine, be, srcCore, destCore, srcAllPositions, srcDim, destDim);
                if (energyRemapped) remapped++;
            }
        }

        // Remap WirelessEnergyReceiveCover instances on any side of ship blocks.
        // They have a WirelessEnergyContainer that tracks a bindPos world coordinate.
        AtomicInteger coverRemapCount = new AtomicInteger(0);
        // Second pass over the same positions for covers. Covers can sit on any block, not only on
        // machines found in the first pass.
        for (BlockPos destPos : destInteriorPositions) {
            BlockEntity coverBe = destLevel.m_7702_(destPos);
            if (coverBe == null) continue;

            try {
                // A null side asks for the capability without naming a face. All six faces are
                // then read from the coverable.
                LazyOptional<ICoverable> coverableCap =
                    coverBe.getCapability(GTCapability.CAPABILITY_COVERABLE, null);
                // The lambda cannot assign to the local int remapped, so it counts through the
                // AtomicInteger and adds the total afterwards.
                coverableCap.ifPresent(coverable -> {
                    for (Direction dir : Direction.values()) {
                        CoverBehavior cover = coverable.getCoverAtSide(dir);
                        if (cover == null) continue;
                        if (isWirelessEnergyReceiveCover(cover)) {
                            boolean changed = remapWirelessEnergyContainerHolder(cover, coverBe, srcCore, destCore, srcAllPositions, srcDim, destDim);
                            if (changed) coverRemapCount.incrementAndGet();
                        }
                    }
                });
            } catch (Exception ignored) {}
        }
        // The covers' try block swallows exceptions per block, so a failure on one block does not
        // stop the remaining blocks from being remapped.
        remapped += coverRemapCount.get();

        if (remapped > 0) {
            EltaViaMod.LOGGER.info(
                "[GTSpace/GTMThings] Remapped {} wireless hatch positions", remapped
            );
        }
    }

    /**
     * Remap a WirelessEnergyContainer that is bound to an on-ship position.
     *
     *   IF bindDim == srcDim AND bindPos ∈ srcAllPositions  →  the container is bound
     *       to a ship block → map it to the equivalent position at destCore in destDim
     *   ELSE  →  the container is bound to an external machine → leave untouched
     *
     * The block entity is marked dirty on every path.
     *
     * @param holder              the IWirelessEnergyContainerHolder instance (MetaMachine or CoverBehavior)
     * @param be                  the BlockEntity to mark dirty
     * @param srcCore             source ship core position
     * @param destCore            destination ship core position
     * @param srcAllPositions     original source world positions of all ship blocks
     * @param srcDim              source dimension ResourceLocation
     * @param destDim             destination dimension ResourceLocation
     * @return true if the container was modified, false if it was left untouched
     */
    private static boolean remapWirelessEnergyContainerHolder(Object holder, BlockEntity be,
            BlockPos srcCore, BlockPos destCore, Set<BlockPos> srcAllPositions,
            ResourceLocation srcDim, ResourceLocation destDim) {
        try {
            // Loaded by name at each call so that this class links even when GTMThings is absent.
            Class<?> holderClass = Class.forName(
                "com.hepdd.gtmthings.api.machine.IWirelessEnergyContainerHolder");
            if (!holderClass.isInstance(holder)) {
                // A holder that does not implement the interface is still marked dirty and reports
                // no change.
                be.m_6596_();
                return false;
            }

            // Look up the container: the cached one first, then the direct getter.
            Object container = null;
            try {
                // The method is looked up on the interface and invoked on the implementation. Any
                // failure leaves container null and falls through to the direct getter.
                container = holderClass.getMethod("getWirelessEnergyContainerCache").invoke(holder);
            } catch (Exception e) { /* ignore */ }
            if (container == null) {
                try {
                    container = holderClass.getMethod("getWirelessEnergyContainer").invoke(holder);
                } catch (Exception e) { /* ignore */ }
            }

            // Both lookups failed or returned null, so there is no binding to move.
            if (container == null) {
                // Container is null — can't determine bindPos, leave it alone
                EltaViaMod.LOGGER.debug("[GTSpace/GTMThings] remapWirelessEnergyContainerHolder: no container on {} @ {}", holder.getClass().getSimpleName(), be.m_58899_());
                be.m_6596_();
                return false;
            }

            // Read the bindPos from the container (WirelessEnergyContainer.getBindPos())
            Class<?> containerClass = Class.forName(
                "com.hepdd.gtmthings.api.misc.WirelessEnergyContainer");
            GlobalPos bindGlobalPos =
                (GlobalPos) containerClass.getMethod("getBindPos").invoke(container);
            // An unbound container carries no position, so it is left unchanged.
            if (bindGlobalPos == null) {
                be.m_6596_();
                return false;
            }

            // The dimension must match as well: a bind at the same coordinates in another
            // dimension is not a ship block.
            BlockPos oldBindPos = bindGlobalPos.m_122646_();
            ResourceLocation bindDimLoc = bindGlobalPos.m_122640_().m_135782_();

            // Is this container bound to a block that was on the ship?
            // Check: bindDim == srcDim && bindPos ∈ srcAllPositions
            if (!bindDimLoc.equals(srcDim) || !srcAllPositions.contains(oldBindPos)) {
                // The container is bound to an external machine (not on the ship).
                EltaViaMod.LOGGER.debug(
                    "[GTSpace/GTMThings] {} @ {} bindPos={} dim={} not on ship (srcDim={}) — no remap needed",
                    holder.getClass().getSimpleName(), be.m_58899_(), oldBindPos, bindDimLoc, srcDim
                );
                be.m_6596_();
                return false;
            }

            // The container is bound to a ship block: shift it by the core offset
            // and write it with the destination dimension.
            BlockPos newBindPos = destCore.m_121955_(oldBindPos.m_121996_(srcCore));
            // The key is built from destDim, so the stored GlobalPos names the destination
            // dimension even when the block coordinates move within one dimension.
            ResourceKey<Level> destDimKey =
                ResourceKey.m_135785_(Registries.f_256858_, destDim);
            GlobalPos newGlobalPos =
                GlobalPos.m_122643_(destDimKey, newBindPos);

            // Write back via WirelessEnergyContainer.setBindPos(GlobalPos)
            containerClass.getMethod("setBindPos", GlobalPos.class)
                        .invoke(container, newGlobalPos);

            // Marked dirty before onLoad runs, so the new binding is flagged even if onLoad
            // throws.
            be.m_6596_();

            // Call the holder's onLoad() so it picks up the new binding.
            try { holder.getClass().getMethod("onLoad").invoke(holder); } catch (Exception onLoadErr) {
                // The bind position is already written at this point, so the method still returns
                // true after this warning.
                EltaViaMod.LOGGER.warn("[GTSpace/GTMThings] remapWirelessEnergyContainerHolder: onLoad() failed on {}: {}", holder.getClass().getSimpleName(), onLoadErr.getMessage());
            }
            EltaViaMod.LOGGER.info(
                "[GTSpace/GTMThings] {} @ {} bindPos {} -> {} (dim {} -> {})",
                holder.getClass().getSimpleName(), be.m_58899_(), oldBindPos, newBindPos, srcDim, destDim
            );
            return true;
        } catch (NoClassDefFoundError | Exception ex) {
            EltaViaMod.LOGGER.warn(
                "[GTSpace/GTMThings] remapWirelessEnergyContainerHolder failed: {}", ex.getMessage()
            );
            // Reflection failures on the container also end here. The block entity is marked dirty
            // and the holder is reported unchanged.
            be.m_6596_();
            return false;
        }
    }

    /**
     * Returns true if the CoverBehavior is a GTMThings WirelessEnergyReceiveCover.
     */
    private static boolean isWirelessEnergyReceiveCover(
        CoverBehavior cover
    ) {
        try {
            Class<?> clazz = Class.forName(
                "com.hepdd.gtmthings.common.cover.WirelessEnergyReceiveCover"
            );
            // A missing GTMThings class throws ClassNotFoundException, which is caught below and
            // treated as "not this cover".
            return clazz.isInstance(cover);
        } catch (Exception e) {
            return false;
        }
    }

    // Reflective helpers — avoid hard compile dependency
    private static boolean isWirelessReceiverHatch(
        MetaMachine machine
    ) {
        try {
            Class<?> clazz = Class.forName(
                "com.hepdd.gtmthings.common.block.machine.multiblock.part.computation.WirelessOpticalComputationHatchMachine"
            );
            if (!clazz.isInstance(machine)) return false;
            // Receiver mode is the negation of isTransmitter(). If that call fails, or its result
            // cannot be unboxed, the hatch is not treated as a receiver.
            Method isTransmitterMethod = clazz.getMethod("isTransmitter");
            return !(Boolean) isTransmitterMethod.invoke(machine);
        } catch (Exception e) {
            return false;
        }
    }

    /** Returns true for any WirelessOpticalComputationHatchMachine (transmitter or receiver). */
    private static boolean isWirelessComputationHatch(
        MetaMachine machine
    ) {
        try {
            Class<?> clazz = Class.forName(
                "com.hepdd.gtmthings.common.block.machine.multiblock.part.computation.WirelessOpticalComputationHatchMachine"
            );
            // Matches both transmitter and receiver modes, unlike isWirelessReceiverHatch.
            return clazz.isInstance(machine);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns true for WirelessEnergyHatchPartMachine — the wireless energy
     * input/output hatch.
     */
    private static boolean isWirelessEnergyHatch(
        MetaMachine machine
    ) {
        try {
            Class<?> clazz = Class.forName(
                "com.hepdd.gtmthings.common.block.machine.multiblock.part.WirelessEnergyHatchPartMachine"
            );
            return clazz.isInstance(machine);
        } catch (Exception e) {
            return false;
        }
    }

    private static BlockPos getTransmitterPos(
        MetaMachine machine
    ) {
        try {
            // Resolved on the runtime class, so any machine exposing a public getTransmitterPos()
            // works. A missing method yields null, which callers treat as "no link".
            Method method = machine.getClass().getMethod("getTransmitterPos");
            return (BlockPos) method.invoke(machine);
        } catch (Exception e) {
            return null;
        }
    }

    private static BlockPos getReceiverPos(
        MetaMachine machine
    ) {
        try {
            Method method = machine.getClass().getMethod("getReceiverPos");
            return (BlockPos) method.invoke(machine);
        } catch (Exception e) {
            return null;
        }
    }

    private static void setTransmitterPos(
        MetaMachine machine,
        BlockPos pos
    ) {
        try {
            // Failures are only logged; the machine keeps whatever position it had.
            Method method = machine.getClass().getMethod("setTransmitterPos", BlockPos.class);
            method.invoke(machine, pos);
        } catch (Exception e) {
            EltaViaMod.LOGGER.warn(
                "[GTSpace/GTMThings] Failed to set transmitterPos: {}", e.getMessage()
            );
        }
    }

    private static void setReceiverPos(
        MetaMachine machine,
        BlockPos pos
    ) {
        try {
            Method method = machine.getClass().getMethod("setReceiverPos", BlockPos.class);
            method.invoke(machine, pos);
        } catch (Exception e) {
            EltaViaMod.LOGGER.warn(
                "[GTSpace/GTMThings] Failed to set receiverPos: {}", e.getMessage()
            );
        }
    }
}
