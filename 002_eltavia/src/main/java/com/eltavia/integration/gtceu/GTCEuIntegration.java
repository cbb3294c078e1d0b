package com.eltavia.integration.gtceu;

import com.eltavia.EltaViaMod;
import com.eltavia.blockentity.ShipComputationReceiverBlockEntity;
import com.eltavia.blockentity.ShipCoreBlockEntity;
import com.eltavia.ship.ShipStructure;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

/**
 * Bridge class between EltaVia and GTCEu.
 */
public class GTCEuIntegration {

    public static final int FREE_THRESHOLD = 2500;

    public static final int BLOCKS_PER_CWU = 1000;

    /** Grace period in ms for CWU shortfalls before a pre-commitment warp is aborted. */
    public static final long CWU_GRACE_MS = 150L;

    /**
     * Stability window in ms handed to the registry once CWU is sufficient
     * again (50ms/tick x 40 ticks = 2000ms).
     */
    public static final long CWU_STABILITY_MS = 2000L;

    /** Pipeline buffer in ticks (200 ticks = 10 seconds). */
    public static final int WARP_PIPELINE_BUFFER_TICKS = 200;

    public static final int MAX_PIPE_NET_NODES = 512;

    // -------------------------------------------------------------------------
    // Initialization
    // -------------------------------------------------------------------------

    public static void init() {
        EltaViaMod.LOGGER.info("[EltaVia] GTCEu integration initialized.");
    }

    // -------------------------------------------------------------------------
    // Warp lifecycle hooks
    // -------------------------------------------------------------------------

    /**
     * Pre-warp: disable all controllable GTCEu machines in the ship hull and
     * interior so they stop working while the ship is moved.
     */
    public static void freezeMachines(net.minecraft.server.level.ServerLevel srcLevel,
            ShipStructure ship) {
        // Returning before any GTCEu type is touched means none of those classes is resolved when
        // the mod is absent.
        if (!EltaViaMod.GTCEU_LOADED)
            return;
        int frozen = 0;
        for (net.minecraft.core.BlockPos shipPos : ship.getShipBlocks()) {
            net.minecraft.world.level.block.entity.BlockEntity be = srcLevel.m_7702_(shipPos);
            // The Object cast lets the instanceof test compile even though BlockEntity and
            // MetaMachine are not declared as related types. A null block entity fails the test,
            // so empty positions need no separate check.
            if ((Object) be instanceof com.gregtechceu.gtceu.api.machine.MetaMachine machine) {
                if (machine instanceof com.gregtechceu.gtceu.api.capability.IControllable ctrl) {
                    ctrl.setWorkingEnabled(false);
                    frozen++;
                }
            }
        }
        // Also freeze interior machines
        for (net.minecraft.core.BlockPos intPos : ship.getInteriorBlocks()) {
            net.minecraft.world.level.block.entity.BlockEntity be = srcLevel.m_7702_(intPos);
            if ((Object) be instanceof com.gregtechceu.gtceu.api.machine.MetaMachine machine) {
                if (machine instanceof com.gregtechceu.gtceu.api.capability.IControllable ctrl) {
                    ctrl.setWorkingEnabled(false);
                    frozen++;
                }
            }
        }
        EltaViaMod.LOGGER.info("[EltaVia:GTCEu] Froze {} multiblock controllers", frozen);
    }

    /**
     * Full post-warp rebuild for all block entities at the ship's destination.
     *
     * Split into two phases:
     * Phase 1 (sync, calling thread): caps revive, onLoad, removal from
     * energy / optical / fluid / item pipe nets
     * Phase 2 (via server execute): controller structure revalidation and
     * neighbor updates
     */
    public static void revalidateMultiblocks(net.minecraft.server.level.ServerLevel destLevel,
            ShipStructure ship, net.minecraft.core.BlockPos destCore) {
        if (!EltaViaMod.GTCEU_LOADED)
            return;
        EltaViaMod.LOGGER.info("[EltaVia:GTCEu] Beginning full post-warp rebuild for ship {}", ship.getShipId());

        net.minecraft.core.BlockPos srcCore = ship.getCorePos();
        // Hull, interior and exterior-attached positions are merged into one set, so a position in
        // more than one set is rebuilt only once.
        Set<net.minecraft.core.BlockPos> allSrcPositions = new HashSet<>(ship.getShipBlocks());
        allSrcPositions.addAll(ship.getInteriorBlocks());
        allSrcPositions.addAll(ship.getExteriorAttachedBlocks());

        // Each source position keeps its offset from the core. For example, srcCore (100,64,100),
        // p (103,65,98) and destCore (500,70,-200) give (503,71,-202).
        Set<net.minecraft.core.BlockPos> allDestPositions = allSrcPositions.stream()
                .map(p -> destCore.m_121955_(p.m_121996_(srcCore)))
                .collect(java.util.stream.Collectors.toSet());

        // Get net registries once before the loop
        com.gregtechceu.gtceu.common.pipelike.cable.LevelEnergyNet energyNet = com.gregtechceu.gtceu.common.pipelike.cable.LevelEnergyNet
                .getOrCreate(destLevel);
        com.gregtechceu.gtceu.common.pipelike.optical.LevelOpticalPipeNet opticalNet = com.gregtechceu.gtceu.common.pipelike.optical.LevelOpticalPipeNet
                .getOrCreate(destLevel);

        int capsInvalidated = 0;
        int machinesLoaded = 0;
        int netNodesRebuilt = 0;
        java.util.List<net.minecraft.core.BlockPos> controllerPositions = new java.util.ArrayList<>();

        // ── Phases 1-3 ───────────────────────────────────────────────────────
        for (net.minecraft.core.BlockPos destPos : allDestPositions) {
            net.minecraft.world.level.block.entity.BlockEntity be = destLevel.m_7702_(destPos);
            if (be == null)
                continue;

            if ((Object) be instanceof com.gregtechceu.gtceu.api.machine.MetaMachine machineBe) {
                // Step 1 : invalidateCaps, then reviveCaps
                machineBe.invalidateCaps();
                machineBe.reviveCaps();
                capsInvalidated++;

                // Step 3 : onLoad()
                com.gregtechceu.gtceu.api.machine.MetaMachine machine = machineBe;
                if (machine != null) {
                    machine.onLoad();
                    machinesLoaded++;
                    // Only controllers are remembered, because only they take part in structure
                    // revalidation.
                    if (machine instanceof com.gregtechceu.gtceu.api.machine.multiblock.MultiblockControllerMachine) {
                        controllerPositions.add(destPos);
                    }
                }
            } else {
                // Non-MetaMachine BEs: revive capabilities + call onLoad.
                be.reviveCaps();
                // A failure in one non-GTCEu block entity is logged and skipped, so the rest of
                // the ship is still rebuilt.
                try {
                    be.onLoad();
                } catch (Throwable t) {
                    EltaViaMod.LOGGER.warn("[EltaVia:GTCEu] onLoad() failed for {} after revive: {}", destPos,
                            t.toString());
                }
            }

            // Step 4 : remove from energy / optical net
            try {
                // A node is removed only if the position belongs to a net. netNodesRebuilt counts
                // removals, not positions. Exceptions are swallowed per net, so an energy failure
                // does not skip the optical net.
                if (energyNet.getNetFromPos(destPos) != null)
                { energyNet.removeNode(destPos); netNodesRebuilt++; }
            } catch (Exception ignored) {}
            try {
                if (opticalNet.getNetFromPos(destPos) != null)
                { opticalNet.removeNode(destPos); netNodesRebuilt++; }
            } catch (Exception ignored) {}

            // Fluid and item pipe nets
            rebuildPipeNetNode(destLevel, destPos);
        }

        EltaViaMod.LOGGER.info("[EltaVia:GTCEu] Phase 1-3: caps={}, machines={}, netNodes={}",
                capsInvalidated, machinesLoaded, netNodesRebuilt);

        // Structure revalidation and neighbor updates are scheduled as a
        // separate server task.
        destLevel.m_7654_().execute(() -> {
            int revalidated = 0;
            for (net.minecraft.core.BlockPos ctrlPos : controllerPositions) {
                net.minecraft.world.level.block.entity.BlockEntity ctrlBe = destLevel.m_7702_(ctrlPos);
                // The block entity is looked up again inside the task, and a controller that is
                // gone or no longer a controller is skipped.
                if ((Object) ctrlBe instanceof com.gregtechceu.gtceu.api.machine.MetaMachine ctrlMachineBe) {
                    com.gregtechceu.gtceu.api.machine.MetaMachine ctrlMachine = ctrlMachineBe;
                    if (ctrlMachine instanceof com.gregtechceu.gtceu.api.machine.multiblock.MultiblockControllerMachine ctrl) {
                        try {
                            // Drop any stale structure state before re-forming.
                            ctrl.invalidateStructure();
                            // Exceptions are caught per controller, so one structure that fails to
                            // form does not stop the others.
                            ctrl.checkAndFormStructure();
                            revalidated++;
                        } catch (Exception e) {
                            EltaViaMod.LOGGER.warn("[EltaVia:GTCEu] Failed to revalidate controller at {}: {}",
                                    ctrlPos, e.getMessage());
                        }
                    }
                }
            }
            EltaViaMod.LOGGER.info("[EltaVia:GTCEu] Phase 4: revalidated {} controllers", revalidated);

            // Step 5 : neighbor updates in both directions for every rebuilt
            // block entity position.
            // Pass 5a : update the neighbors of the rebuilt position
            // Pass 5b : notify the rebuilt position of each orthogonal neighbor
            int neighborUpdates = 0;
            // This covers every position that has a block entity, not just machines. Positions
            // without one get no updates.
            for (net.minecraft.core.BlockPos destPos : allDestPositions) {
                net.minecraft.world.level.block.entity.BlockEntity neighborBe = destLevel.m_7702_(destPos);
                if (neighborBe == null)
                    continue;
                net.minecraft.world.level.block.state.BlockState curState = neighborBe.m_58900_();
                net.minecraft.world.level.block.Block curBlock = curState.m_60734_();
                // 5a : block update around the ship block
                destLevel.m_46672_(destPos, curBlock);
                // 5b : neighbor change on the ship block from each neighbor
                for (net.minecraft.core.Direction dir : net.minecraft.core.Direction.values()) {
                    net.minecraft.core.BlockPos nb = destPos.m_121945_(dir);
                    net.minecraft.world.level.block.Block nbBlock = destLevel.m_8055_(nb).m_60734_();
                    try {
                        // Exceptions are ignored per direction, so the other five neighbours are
                        // still notified.
                        destLevel.m_46586_(destPos, nbBlock, nb);
                    } catch (Exception ignored) {}
                }
                // Counts positions: each count stands for one block update plus six neighbour
                // notifications.
                neighborUpdates++;
            }
            EltaViaMod.LOGGER.info("[EltaVia:GTCEu] Phase 5: {} bidirectional neighbor updates sent",
                    neighborUpdates);
        });
    }

    /** Remove a ship position from the GTCEu fluid and item pipe net registries. */
    private static void rebuildPipeNetNode(net.minecraft.server.level.ServerLevel level,
            net.minecraft.core.BlockPos pos) {
        // There are separate try blocks, so a fluid-net failure does not skip the item net. Both
        // registries are fetched again for every position.
        try {
            com.gregtechceu.gtceu.common.pipelike.fluidpipe.LevelFluidPipeNet fluidNet = com.gregtechceu.gtceu.common.pipelike.fluidpipe.LevelFluidPipeNet
                    .getOrCreate(level);
            if (fluidNet.getNetFromPos(pos) != null)
                fluidNet.removeNode(pos);
        } catch (Exception ignored) {}
        try {
            com.gregtechceu.gtceu.common.pipelike.item.LevelItemPipeNet itemNet = com.gregtechceu.gtceu.common.pipelike.item.LevelItemPipeNet
                    .getOrCreate(level);
            if (itemNet.getNetFromPos(pos) != null)
                itemNet.removeNode(pos);
        } catch (Exception ignored) {}
    }
    /**
     * Post-warp: re-enable controllable GTCEu machines at the destination.
     */
    public static void resumeAfterWarp(net.minecraft.server.level.ServerLevel destLevel,
            ShipStructure ship, net.minecraft.core.BlockPos destCore) {
        if (!EltaViaMod.GTCEU_LOADED)
            return;
        net.minecraft.core.BlockPos srcCore = ship.getCorePos();
        int resumed = 0;

        // Source positions are captured and translated inside the task, using the same core offset
        // as revalidateMultiblocks.
        Set<net.minecraft.core.BlockPos> allSrcPositions = new HashSet<>(ship.getShipBlocks());
        allSrcPositions.addAll(ship.getInteriorBlocks());
        allSrcPositions.addAll(ship.getExteriorAttachedBlocks());

        // The server executor runs tasks in submission order. If this is called after
        // revalidateMultiblocks, machines are re-enabled only after the controllers have been
        // re-formed.
        destLevel.m_7654_().execute(() -> {
            int count = 0;
            for (net.minecraft.core.BlockPos srcPos : allSrcPositions) {
                net.minecraft.core.BlockPos destPos = destCore.m_121955_(srcPos.m_121996_(srcCore));
                net.minecraft.world.level.block.entity.BlockEntity be = destLevel.m_7702_(destPos);
                if ((Object) be instanceof com.gregtechceu.gtceu.api.machine.MetaMachine machine) {
                    if (machine instanceof com.gregtechceu.gtceu.api.capability.IControllable ctrl) {
                        ctrl.setWorkingEnabled(true);
                        count++;
                    }
                }
            }
            EltaViaMod.LOGGER.info("[EltaVia:GTCEu] Resumed {} multiblock controllers", count);
        });
    }

    // -------------------------------------------------------------------------
    // Jump pre-flight: HPCA computation check
    // -------------------------------------------------------------------------

    /**
     * Jump pre-flight check. Ships that require computation must have a Ship
     * Computation Receiver whose connected provider supplies enough CWU/t.
     *
     * @return an error message, or null when the jump may proceed
     */
    @Nullable
    public static String preflightComputationCheck(
            com.eltavia.ship.ShipStructure ship,
            net.minecraft.server.level.ServerLevel level) {
        if (!EltaViaMod.GTCEU_LOADED)
            return null;
        int mass = ship.getMass();
        int required = ShipComputationRegistry.getRequiredCWUt(mass);
        // Zero means the ship needs no computation, so there is no receiver scan.
        if (required == 0)
            return null; // small ship: free

        EltaViaMod.LOGGER.info("[GTSpace:CWU] Preflight: ship={} mass={} required={} CWU/t",
                ship.getShipId(), mass, required);

        // Large ship: simulate a request through the ship's SCR blocks
        int available = scanShipCWUt(ship, level, Integer.MAX_VALUE, true);
        EltaViaMod.LOGGER.info("[GTSpace:CWU] Preflight result: available={} required={} for ship {}",
                available, required, ship.getShipId());

        // No SCR in ship OR HPCA structure not formed / not powered
        if (available == 0) {
            return String.format(
                    "Large ship (%d blocks) requires a Ship Computation Receiver (SCR) in the hull connected via optical fiber to a formed, powered HPCA. "
                            +
                            "No CWU found — check SCR placement and HPCA structure. (required: %d CWU/t)",
                    mass, required);
        }

        // HPCA present but CWU/t insufficient for this ship size.
        if (available < required) {
            return String.format(
                    "Insufficient HPCA computation: need %d CWU/t, have %d CWU/t (mass: %d blocks).",
                    required, available, mass);
        }

        return null; // passes: adequate CWU/t
    }

    /**
     * Mid-jump computation check.
     *
     * Disconnect model:
     * Connected: failure counter reset, stability timer started.
     * Disconnected (committed warp): warp continues.
     * Disconnected (pre-commitment): short grace, then abort.
     *
     * @param ship The ship undergoing a warp jump
     * @param level Server level
     * @return true when the jump should continue, false only if the grace
     * for a pre-commitment shortfall is exhausted.
     */
    public static boolean checkAndConsumeCWU(
            com.eltavia.ship.ShipStructure ship,
            net.minecraft.server.level.ServerLevel level) {
        int mass = ship.getMass();
        int required = ShipComputationRegistry.getRequiredCWUt(mass);
        if (required == 0)
            return true;
        UUID shipId = ship.getShipId();
        ShipComputationRegistry reg = ShipComputationRegistry.get(level);

        // This is a real request for exactly the required amount, so computation is consumed on
        // every call.
        int provided = scanShipCWUt(ship, level, required, false);

        EltaViaMod.LOGGER.debug("[GTSpace:CWU] checkAndConsumeCWU ship={} required={} provided={}",
                shipId, required, provided);

        if (provided >= required) {
            // Connected: reset failure counter, start stability timer
            reg.resetFailure(shipId);
            reg.onCWUSufficient(shipId, CWU_STABILITY_MS);
            return true;
        }

        // Committed status is checked before any failure is recorded, so a committed warp never
        // builds up failures or aborts.
        if (reg.isCWUCommitted(shipId)) {
            // Committed warp: continue regardless of the shortfall.
            EltaViaMod.LOGGER.warn(
                    "[GTSpace:CWU] CWU below req for committed warp ship={} need={} got={} — warp continues, HPCA consequences apply",
                    shipId, required, provided);
            return true;
        }

        // Pre-commitment shortfall: record it and abort once the grace is used up.
        reg.onCWUInsufficient(shipId);
        boolean shouldAbort = reg.recordFailureAndCheckAbort(shipId, CWU_GRACE_MS);
        if (shouldAbort) {
            EltaViaMod.LOGGER.warn(
                    "[GTSpace:CWU] Grace exhausted pre-commitment ship={} need={} got={}",
                    shipId, required, provided);
        }
        // A transient blip within the grace window returns true to not abort.
        return !shouldAbort;
    }

    public static boolean isProviderNetworkStable(
            net.minecraft.core.BlockPos anchorPos,
            net.minecraft.server.level.ServerLevel level) {
        com.gregtechceu.gtceu.common.pipelike.optical.LevelOpticalPipeNet levelNet = com.gregtechceu.gtceu.common.pipelike.optical.LevelOpticalPipeNet
                .getOrCreate(level);
        // Only the first adjacent optical net found decides the result: empty nodes give false.
        // With no adjacent net at all the result is true.
        for (net.minecraft.core.Direction dir : net.minecraft.core.Direction.values()) {
            com.gregtechceu.gtceu.common.pipelike.optical.OpticalPipeNet net = levelNet
                    .getNetFromPos(anchorPos.m_121945_(dir));
            if (net != null) {
                return !net.getAllNodes().isEmpty();
            }
        }
        return true;
    }

    // -------------------------------------------------------------------------
    // HPCA scanning utilities
    // -------------------------------------------------------------------------

    /**
     * Scans the ship's hull, interior and exterior-attached blocks for Ship
     * Computation Receivers and sums the CWU/t their computation providers
     * return, up to the requested amount.
     *
     * @param ship Ship to scan
     * @param level Server level
     * @param requested CWU/t to request
     * @param simulate If true, does not consume computation
     * @return Total CWU/t available
     */
    public static int scanShipCWUt(
            com.eltavia.ship.ShipStructure ship,
            net.minecraft.server.level.ServerLevel level,
            int requested,
            boolean simulate) {
        if (!EltaViaMod.GTCEU_LOADED)
            return 0;

        // Combine ship hull, interior and exterior-attached blocks for the scan
        java.util.Set<net.minecraft.core.BlockPos> hullAndInterior =
                new java.util.HashSet<>(ship.getShipBlocks());
        hullAndInterior.addAll(ship.getInteriorBlocks());
        hullAndInterior.addAll(ship.getExteriorAttachedBlocks());

        int total = 0;
        int scrFound = 0;

        EltaViaMod.LOGGER.debug("[GTSpace:CWU] scanShipCWUt ship={} blocks={} requested={} simulate={}",
                ship.getShipId(), hullAndInterior.size(), requested, simulate);

        for (net.minecraft.core.BlockPos pos : hullAndInterior) {
            net.minecraft.world.level.block.entity.BlockEntity be = level.m_7702_(pos);
            // Null block entities fail the instanceof test and are skipped.
            if (!(be instanceof ShipComputationReceiverBlockEntity))
                continue;
            scrFound++;

            net.minecraftforge.common.util.LazyOptional<com.gregtechceu.gtceu.api.capability.IOpticalComputationProvider> cap = be
                    .getCapability(
                            com.gregtechceu.gtceu.api.capability.GTCapability.CAPABILITY_COMPUTATION_PROVIDER,
                            null);
            if (!cap.isPresent()) {
                EltaViaMod.LOGGER.debug("[GTSpace:CWU]   SCR at {} — no CAPABILITY_COMPUTATION_PROVIDER", pos);
                continue;
            }

            com.gregtechceu.gtceu.api.capability.IOpticalComputationProvider provider = cap.orElse(null);
            if (provider == null)
                continue;
            // A fresh visited list is used for each receiver, so a provider reachable through two
            // receivers is asked once per receiver.
            java.util.Collection<com.gregtechceu.gtceu.api.capability.IOpticalComputationProvider> seen = new java.util.ArrayList<>();
            // Only the remainder is requested. With requested 500 and 320 from the first receiver,
            // the next one is asked for 180. This stays positive because the loop stops once the
            // total reaches requested.
            int got = provider.requestCWUt(requested - total, simulate, seen);
            EltaViaMod.LOGGER.debug("[GTSpace:CWU]   SCR at {} returned {} CWU/t (sim={})", pos, got, simulate);
            // Negative replies are clamped to zero so they cannot lower the total.
            total += Math.max(0, got);
            // HashSet order is not fixed, so which receiver supplies first, and is consumed first,
            // can vary.
            if (total >= requested)
                break;
        }

        EltaViaMod.LOGGER.debug("[GTSpace:CWU] scanShipCWUt result: scrFound={} total={} for ship {}",
                scrFound, total, ship.getShipId());

        // Finding no receiver is only logged, and the result is then 0.
        if (scrFound == 0) {
            EltaViaMod.LOGGER.debug(
                    "[GTSpace:CWU] No SCR blocks found in ship {} — is the hull scanned?",
                    ship.getShipId());
        }

        return total;
    }

    // -------------------------------------------------------------------------
    // CEu OpticalComputationProvider interaction
    // -------------------------------------------------------------------------

    /**
     * Called when a formed GTCEu computation provider is detected; registers
     * it for the ship that contains it or that reaches it via an SCR.
     */
    public static void onComputationProviderFormed(
            net.minecraft.server.level.ServerLevel level,
            net.minecraft.core.BlockPos providerPos) {
        // Containment in a hull wins. The receiver search is only a fallback for providers outside
        // every ship.
        UUID shipId = findShipContaining(level, providerPos);
        if (shipId == null) {
            // Provider may be an external HPCA connected via SCR optical fiber.
            shipId = findShipViaSCR(level, providerPos);
            if (shipId == null) {
                EltaViaMod.LOGGER.debug(
                        "[GTSpace] Computation provider formed at {} — not inside any ship hull and not connected to a Ship Computation Receiver",
                        providerPos);
                return;
            }
            // External provider
            com.eltavia.ship.ShipStructure extShip = findShipStructure(level, shipId);
            if (extShip == null)
                return;
            // An external proxy is built without the ship's block set as a bound.
            BoundedComputationProxy extProxy =
                    BoundedComputationProxy.buildExternal(providerPos, level);
            ShipComputationRegistry extReg = ShipComputationRegistry.get(level);
            extReg.register(shipId, extShip.getDimension(), extProxy, providerPos, level);
            EltaViaMod.LOGGER.info(
                    "[GTSpace] External computation provider at {} registered for ship {} via SCR (valid={})",
                    providerPos, shipId, extProxy.isValid());
            return;
        }

        com.eltavia.ship.ShipStructure ship = findShipStructure(level, shipId);
        if (ship == null)
            return;

        // Hull, interior and exterior-attached blocks bound the proxy.
        java.util.Set<net.minecraft.core.BlockPos> hullAndInterior =
                new java.util.HashSet<>(ship.getShipBlocks());
        hullAndInterior.addAll(ship.getInteriorBlocks());
        hullAndInterior.addAll(ship.getExteriorAttachedBlocks());
        BoundedComputationProxy proxy = BoundedComputationProxy.build(hullAndInterior, providerPos, level);

        ShipComputationRegistry reg = ShipComputationRegistry.get(level);
        reg.register(shipId, ship.getDimension(), proxy, providerPos, level);

        EltaViaMod.LOGGER.info(
                "[GTSpace] Computation provider at {} registered for ship {} (valid={})",
                providerPos, shipId, proxy.isValid());
    }

    /**
     * Called when a GTCEu computation provider is destroyed or invalidated.
     */
    public static void onComputationProviderInvalidated(
            net.minecraft.server.level.ServerLevel level,
            net.minecraft.core.BlockPos providerPos) {
        ShipComputationRegistry reg = ShipComputationRegistry.get(level);
        // Deregistration is by position only, so it applies whichever ship the provider was
        // registered for.
        reg.deregister(providerPos);
        EltaViaMod.LOGGER.debug(
                "[GTSpace] Computation provider at {} deregistered",
                providerPos);
    }

    // -------------------------------------------------------------------------
    // Proxy remapping: hull blocks only
    // -------------------------------------------------------------------------

    /**
     * Remaps all computation proxies for a ship from source to destination positions.
     * Proxies whose contributing positions fall outside the warped hull are
     * discarded. Wireless hatches are remapped in every case.
     */
    public static void remapRegistryAfterJump(
            net.minecraft.server.level.ServerLevel destLevel,
            com.eltavia.ship.ShipStructure ship,
            net.minecraft.core.BlockPos srcCore,
            net.minecraft.core.BlockPos destCore) {
        if (!EltaViaMod.GTCEU_LOADED)
            return;
        UUID shipId = ship.getShipId();
        net.minecraft.resources.ResourceLocation srcDim = ship.getDimension();
        net.minecraft.resources.ResourceLocation dstDim = destLevel.m_46472_().m_135782_();

        ShipComputationRegistry reg = ShipComputationRegistry.get(destLevel);
        java.util.List<ShipComputationRegistry.RegisteredProxy> oldProxies = reg.getProxies(shipId, srcDim);
        // Wireless hatches are remapped even when there is nothing to remap in the registry.
        if (oldProxies == null || oldProxies.isEmpty()) {
            EltaViaMod.LOGGER.debug("[GTSpace] No proxies to remap for ship {}", shipId);
            remapWirelessHatches(destLevel, ship, srcCore, destCore);
            return;
        }

        // Only hull blocks are accepted. A proxy with a contributor in the interior or among
        // exterior-attached blocks is dropped.
        java.util.Set<net.minecraft.core.BlockPos> newHullBlocks = ship.getShipBlocks().stream()
                .map(p -> destCore.m_121955_(p.m_121996_(srcCore)))
                .collect(java.util.stream.Collectors.toSet());

        // Rebuild all proxies at destination
        java.util.List<ShipComputationRegistry.RegisteredProxy> newProxies = new java.util.ArrayList<>();
        for (ShipComputationRegistry.RegisteredProxy rp : oldProxies) {
            net.minecraft.core.BlockPos oldAnchor = rp.anchorPos();
            net.minecraft.core.BlockPos newAnchor = destCore.m_121955_(oldAnchor.m_121996_(srcCore));

            java.util.Set<net.minecraft.core.BlockPos> newContributors =
                    rp.proxy().getContributingPositions().stream()
                            .map(p -> destCore.m_121955_(p.m_121996_(srcCore)))
                            .collect(java.util.stream.Collectors.toSet());

            // allMatch on an empty set is true, so a proxy with no contributing positions is
            // always kept.
            boolean allInNewHull = newContributors.stream().allMatch(newHullBlocks::contains);
            if (!allInNewHull) {
                // Off-hull contributors: discard
                EltaViaMod.LOGGER.warn(
                        "[GTSpace] Post-jump remap: provider {} -> {} has off-hull contributors",
                        oldAnchor, newAnchor);
                continue;
            }
            BoundedComputationProxy bridgeProxy = BoundedComputationProxy.buildRemapped(
                    newAnchor, destLevel, newContributors);
            // The peak CWU/t recorded before the jump is carried over unchanged.
            newProxies.add(new ShipComputationRegistry.RegisteredProxy(
                    newAnchor, bridgeProxy, rp.peakCWUt()));
        }
        // Purge the ship's proxies in the source dimension, then re-register at destination
        reg.removeShip(shipId, srcDim);
        for (ShipComputationRegistry.RegisteredProxy np : newProxies) {
            reg.registerDirect(shipId, dstDim, np);
        }
        // Release the chunks that were force-loaded for this ship
        reg.releaseForcedChunks(shipId);

        EltaViaMod.LOGGER.info(
                "[GTSpace] Remapped {} proxies for ship {} ({} -> {})",
                newProxies.size(), shipId, srcDim, dstDim);

        remapWirelessHatches(destLevel, ship, srcCore, destCore);
    }

    /**
     * Remaps position-keyed wireless hatch entries from source to destination.
     * Called after the proxy remap, also for ships with no computation proxies.
     */
    private static void remapWirelessHatches(net.minecraft.server.level.ServerLevel destLevel,
            com.eltavia.ship.ShipStructure ship,
            net.minecraft.core.BlockPos srcCore,
            net.minecraft.core.BlockPos destCore) {
        // Nothing happens unless GTMThings is loaded. Both position sets are built only in that
        // case.
        if (EltaViaMod.GTMTHINGS_LOADED) {
            java.util.Set<net.minecraft.core.BlockPos> srcAll =
                    new java.util.HashSet<>(ship.getShipBlocks());
            srcAll.addAll(ship.getInteriorBlocks());
            srcAll.addAll(ship.getExteriorAttachedBlocks());
            java.util.Set<net.minecraft.core.BlockPos> destAll =
                    srcAll.stream()
                            .map(p -> destCore.m_121955_(p.m_121996_(srcCore)))
                            .collect(java.util.stream.Collectors.toSet());
            // Both position sets and both cores are passed, so the hatch entries can be matched at
            // the source and rewritten at the destination.
            GTMThingsIntegration
                    .remapWirelessHatchPositions(
                            destLevel, destAll, srcCore, destCore, srcAll,
                            ship.getDimension(), destLevel.m_46472_().m_135782_());
        }
    }

    // -------------------------------------------------------------------------
    // Chunk force-loading
    // -------------------------------------------------------------------------

    /**
     * Force-load the chunks containing all proxy contributing positions for a
     * ship and record them in the registry.
     */
    public static void forceHPCAChunks(
            net.minecraft.server.level.ServerLevel level,
            ShipStructure ship,
            int warmupTicks) {
        if (!EltaViaMod.GTCEU_LOADED)
            return;
        ShipComputationRegistry reg = ShipComputationRegistry.get(level);
        java.util.List<ShipComputationRegistry.RegisteredProxy> proxies =
                reg.getProxies(ship.getShipId(), ship.getDimension());
        // A null proxy list is a no-op, and an empty list only logs.
        if (proxies == null)
            return;

        for (ShipComputationRegistry.RegisteredProxy rp : proxies) {
            for (net.minecraft.core.BlockPos pos : rp.proxy().getContributingPositions()) {
                // The chunk is forced and recorded once per contributing position, so a chunk
                // holding several contributors is recorded several times.
                net.minecraft.world.level.ChunkPos cp = new net.minecraft.world.level.ChunkPos(pos);
                level.m_8602_(cp.f_45578_, cp.f_45579_, true);
                reg.recordForcedChunk(ship.getShipId(), cp, level);
            }
        }
        EltaViaMod.LOGGER.info("[GTSpace] Force-loaded HPCA chunks for ship {}", ship.getShipId());
    }

    // -------------------------------------------------------------------------
    // Utilities
    // -------------------------------------------------------------------------

    /**
     * When a computation provider anchor is NOT inside any ship hull, it may still
     * be connected to a ship via a Ship Computation Receiver, either directly
     * adjacent or next to a node of an optical pipe net adjacent to the provider.
     *
     * @return ship UUID if a connected SCR inside a ship is found, null otherwise.
     */
    @Nullable
    private static UUID findShipViaSCR(net.minecraft.server.level.ServerLevel level,
            net.minecraft.core.BlockPos providerPos) {
        // First: SCR directly adjacent to provider anchor.
        for (net.minecraft.core.Direction dir : net.minecraft.core.Direction.values()) {
            // A receiver directly next to the provider is found before any pipe net is searched.
            net.minecraft.core.BlockPos nb = providerPos.m_121945_(dir);
            if (level.m_7702_(nb) instanceof ShipComputationReceiverBlockEntity) {
                UUID id = findShipContaining(level, nb);
                if (id != null) return id;
            }
        }

        // Second: SCR adjacent to any node of the optical pipe net next to the provider anchor.
        com.gregtechceu.gtceu.common.pipelike.optical.LevelOpticalPipeNet levelNet =
                com.gregtechceu.gtceu.common.pipelike.optical.LevelOpticalPipeNet.getOrCreate(level);
        for (net.minecraft.core.Direction dir : net.minecraft.core.Direction.values()) {
            net.minecraft.core.BlockPos adjPipe = providerPos.m_121945_(dir);
            com.gregtechceu.gtceu.common.pipelike.optical.OpticalPipeNet pipeNet =
                    levelNet.getNetFromPos(adjPipe);
            if (pipeNet == null) continue;
            // Every node of the net is checked on all six sides. The first receiver that lies
            // inside a ship decides the result.
            for (net.minecraft.core.BlockPos pipePos : pipeNet.getAllNodes().keySet()) {
                for (net.minecraft.core.Direction pipeDir : net.minecraft.core.Direction.values()) {
                    net.minecraft.core.BlockPos nb = pipePos.m_121945_(pipeDir);
                    if (level.m_7702_(nb) instanceof ShipComputationReceiverBlockEntity) {
                        UUID id = findShipContaining(level, nb);
                        if (id != null) return id;
                    }
                }
            }
            // This runs even when that net held no receiver inside a ship, so other adjacent nets
            // are never searched.
            break; // only the first adjacent pipe net is searched
        }
        return null;
    }

    /**
     * Find the ship UUID whose hull, interior or exterior-attached blocks
     * contain this position, among active ships in this dimension.
     */
    @Nullable
    public static UUID findShipContaining(
            net.minecraft.server.level.ServerLevel level,
            net.minecraft.core.BlockPos pos) {
        // Each active ship's block union is rebuilt on every call, so the cost grows with the
        // number of ships times their size.
        for (java.util.Map.Entry<UUID, String> entry : ShipCoreBlockEntity.getActiveShipNames().entrySet()) {
            UUID coreId = entry.getKey();
            ShipStructure ship = findShipStructure(level, coreId);
            if (ship == null)
                continue;
            // Only check ships in this dimension
            if (!ship.getDimension().equals(level.m_46472_().m_135782_()))
                continue;
            java.util.Set<net.minecraft.core.BlockPos> allPositions = new java.util.HashSet<>(ship.getShipBlocks());
            allPositions.addAll(ship.getInteriorBlocks());
            allPositions.addAll(ship.getExteriorAttachedBlocks());
            if (allPositions.contains(pos))
                return coreId;
        }
        return null;
    }

    /**
     * Retrieves a live ShipStructure instance.
     * Delegates to ShipCoreBlockEntity which owns the structure cache.
     */
    @Nullable
    public static ShipStructure findShipStructure(
            net.minecraft.server.level.ServerLevel level, UUID coreId) {
        for (net.minecraft.server.level.ServerLevel beLevel : level.m_7654_().m_129785_()) {
            for (net.minecraft.server.level.ServerPlayer player : beLevel.m_6907_()) {
            }
        }
        // The structure comes from the cache kept by ShipCoreBlockEntity and may be null for an
        // unknown core.
        return ShipCoreBlockEntity.findStructureByCoreId(coreId);
    }
}
