package com.eltavia.integration.gtceu;

import com.gregtechceu.gtceu.api.capability.GTCapability;
import com.gregtechceu.gtceu.common.pipelike.optical.LevelOpticalPipeNet;
import com.gregtechceu.gtceu.common.pipelike.optical.OpticalPipeNet;
import com.eltavia.EltaViaMod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;

public class BoundedComputationProxy {

    private final BlockPos anchorPos;

    @Nullable
    private final ServerLevel level;

    private final boolean valid;
    private final Set<BlockPos> contributingPositions;
    private final boolean external;

    public BoundedComputationProxy(@Nullable BlockPos anchorPos,
                                   @Nullable ServerLevel level,
                                   boolean valid,
                                   Set<BlockPos> contributingPositions) {
        this(anchorPos, level, valid, contributingPositions, false);
    }

    public BoundedComputationProxy(@Nullable BlockPos anchorPos,
                                   @Nullable ServerLevel level,
                                   boolean valid,
                                   Set<BlockPos> contributingPositions,
                                   boolean external) {
        this.anchorPos = anchorPos;
        this.level = level;
        this.valid = valid;
        this.contributingPositions = Set.copyOf(contributingPositions);
        this.external = external;
    }

    public boolean isValid() { return valid; }

    /**
     * Whether this proxy was created via buildExternal() — i.e. the anchor lives outside the
     * ship hull.
     */
    public boolean isExternal() { return external; }

    @Nullable
    public BlockPos getAnchorPos() { return anchorPos; }

    @Nullable
    public ServerLevel getLevel() { return level; }

    /** Hull blocks that contribute providers. */
    public Set<BlockPos> getContributingPositions() { return contributingPositions; }

    /**
     * Live-read the current providable CWU/t from the anchor block reference.
     *
     * @param cwut            requested amount
     * @param simulate        if true, only simulate the draw
     * @param resolveLevel    level in which the anchor is resolved
     * @return actual CWU/t returned by the underlying provider
     */
    public int drawLive(int cwut, boolean simulate, ServerLevel resolveLevel) {
        if (anchorPos == null || resolveLevel == null) return 0;
        var be = resolveLevel.m_7702_(anchorPos);
        if (be == null) return 0;
        return be.getCapability(GTCapability.CAPABILITY_COMPUTATION_PROVIDER, null)
                .map(p -> Math.max(0, p.requestCWUt(cwut, simulate, new ArrayList<>())))
                .orElse(0);
    }

    /** Peak CWU/t advertised by this proxy at full capabilities. */
    public int peakCWUt(ServerLevel resolveLevel) { return drawLive(Integer.MAX_VALUE, true, resolveLevel); }

    // ── Factories ─────────────────────────────────────────────────────────────

    /**
     * Builds a proxy from the LevelOpticalPipeNet connected to the Nav Core.
     *
     * @param hullAndInteriorBlocks hull ∪ interior
     * @param navCorePos            Nav Core position
     * @param level                 ServerLevel
     */
    public static BoundedComputationProxy build(Set<BlockPos> hullAndInteriorBlocks,
                                                 BlockPos navCorePos,
                                                 ServerLevel level) {
        try {
            return buildInternal(hullAndInteriorBlocks, navCorePos, level);
        } catch (StackOverflowError e) {
            EltaViaMod.LOGGER.error("[GTSpace] PipeNet traversal overflow at {}", navCorePos);
            return invalid(navCorePos);
        }
    }

    private static BoundedComputationProxy buildInternal(Set<BlockPos> spot,
                                                          BlockPos navCorePos,
                                                          ServerLevel level) {
        LevelOpticalPipeNet levelNet = LevelOpticalPipeNet.getOrCreate(level);
        Set<BlockPos> providerPositions = new HashSet<>();
        boolean oversize = false;

        // Only the first optical net adjacent to the Nav Core is scanned
        outer:
        for (Direction touchFace : Direction.values()) {
            BlockPos adjPos = navCorePos.m_121945_(touchFace);
            OpticalPipeNet net = levelNet.getNetFromPos(adjPos);
            if (net == null) continue;

            int nodeCount = net.getAllNodes().size();
            if (nodeCount > 512) {
                EltaViaMod.LOGGER.warn(
                    "[GTSpace] OpticalPipeNet at {} has {} nodes (limit {}). Capping.",
                    navCorePos, nodeCount, 512);
                oversize = true;
            }

            net.getAllNodes().forEach((pipePos, node) -> {
                for (Direction pipeDir : Direction.values()) {
                    BlockPos nb = pipePos.m_121945_(pipeDir);
                    var be = level.m_7702_(nb);
                    if (be == null) continue;
                    be.getCapability(GTCapability.CAPABILITY_COMPUTATION_PROVIDER, pipeDir.m_122424_())
                            .ifPresent(p -> providerPositions.add(nb));
                }
            });

            break outer;
        }

        // Also check the Nav Core itself
        var navBE = level.m_7702_(navCorePos);
        if (navBE != null) {
            navBE.getCapability(GTCapability.CAPABILITY_COMPUTATION_PROVIDER, null)
                    .ifPresent(p -> providerPositions.add(navCorePos));
        }

        // Validate: every provider must be inside the hull
        boolean allInHull = providerPositions.stream()
                .allMatch(spot::contains);
        if (!allInHull) {
            providerPositions.stream()
                    .filter(p -> !spot.contains(p))
                    .forEach(p -> EltaViaMod.LOGGER.warn(
                            "[GTSpace] Provider at {} is outside hull — rejecting proxy for anchor {}",
                            p, navCorePos));
        }

        // GTMThings wireless check
        if (EltaViaMod.GTMTHINGS_LOADED) {
            boolean wirelessValid = GTMThingsIntegration.validateWirelessTransmitters(
                    providerPositions, spot, level);
            if (!wirelessValid) allInHull = false;
        }

        boolean valid = allInHull && !oversize;
        return new BoundedComputationProxy(navCorePos, level, valid, providerPositions);
    }

    /**
     * Builds an EXTERNAL proxy whose anchor is a computation block outside the ship hull.
     * Resolves the provider entirely from the anchor block's own capability and
     * enforces no hull confinement.
     *
     * @param anchorPos  arbitrary position holding a computation provider block entity
     * @param level      level containing the anchor
     * @return proxy anchored at {@code anchorPos}; invalid if no provider capability is found
     */
    public static BoundedComputationProxy buildExternal(BlockPos anchorPos, ServerLevel level) {
        var be = level.m_7702_(anchorPos);
        if (be == null) return invalid(anchorPos);
        boolean valid = be.getCapability(GTCapability.CAPABILITY_COMPUTATION_PROVIDER, null).isPresent();
        // external=true: the anchor is the only contributor
        return new BoundedComputationProxy(anchorPos, level, valid, Set.of(anchorPos), true);
    }

    /**
     * Rebuilds a proxy at a relocated anchor, keeping the given contributing-position set
     * verbatim. The proxy is valid only if the anchor provides computation.
     *
     * @param anchorPos            the relocated provider pos
     * @param level                level containing the anchor
     * @param contributingPositions the contributing positions to keep
     */
    public static BoundedComputationProxy buildRemapped(BlockPos anchorPos, ServerLevel level,
                                                        Set<BlockPos> contributingPositions) {
        boolean valid = false;
        var be = level.m_7702_(anchorPos);
        if (be != null) {
            valid = be.getCapability(GTCapability.CAPABILITY_COMPUTATION_PROVIDER, null).isPresent();
        }
        return new BoundedComputationProxy(anchorPos, level, valid, contributingPositions);
    }

    private static BoundedComputationProxy invalid(BlockPos pos) {
        return new BoundedComputationProxy(pos, null, false, Collections.emptySet());
    }
}
