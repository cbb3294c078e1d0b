package com.eltavia.atmosphere;

import com.eltavia.EltaViaMod;
import com.eltavia.blockentity.ShipCoreBlockEntity;
import com.eltavia.integration.adastra.AdAstraIntegration;
import com.eltavia.ship.ShipStructure;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Tracks sealed ships and registers their interior blocks with Ad Astra
 * so the interior is supplied with oxygen.
 *
 * Every {@value #TICK_RATE} ticks all registered cores are checked. A sealed
 * ship with an oxygen distributor gets its interior registered once; when the
 * ship is no longer sealed or loses its distributor, the registration is removed.
 */
@Mod.EventBusSubscriber(modid = "eltavia", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ShipAtmosphereManager
{
    // ── State ─────────────────────────────────────────────────────────────────

    /**
     * All tracked ship cores — keyed by core BlockPos so we can remove them
     * cleanly and to avoid duplicate registrations.
     */
    private static final Map<BlockPos, ServerLevel> KNOWN_CORES =
            new ConcurrentHashMap<>();

    /**
     * ShipStructure cache keyed by the same core BlockPos.
     */
    private static final Map<BlockPos, ShipStructure> SEALED_SHIPS =
            new ConcurrentHashMap<>();

    /**
     * Check interior O2 registration every this many server ticks (~1 sec).
     */
    private static final int TICK_RATE = 20;

    // ── Core lifecycle callbacks ──────────────────────────────────────────────

    /** Starts tracking the ship core at the given position. */
    public static void registerCore(ServerLevel level, BlockPos pos)
    {
        // Re-registering the same position only replaces the level, so each core has at most one
        // entry.
        KNOWN_CORES.put(pos, level);
    }

    /** Stops tracking the ship core at the given position. */
    public static void unregisterCore(BlockPos pos)
    {
        // Both maps are cleared, so the next tick neither visits this core nor finds a cached
        // structure for it.
        KNOWN_CORES.remove(pos);
        SEALED_SHIPS.remove(pos);
    }

    // ── Periodic tick ─────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event)
    {
        // Filtering to the END phase keeps the check to one pass per server tick.
        if (event.phase != TickEvent.Phase.END) return;
        // Only values that are multiples of TICK_RATE pass, for example 0, 20 and 40, so with
        // TICK_RATE 20 the check runs once every 20 ticks.
        if (event.getServer().m_129921_() % TICK_RATE != 0) return;

        // ConcurrentHashMap iteration does not throw if registerCore or unregisterCore changes the
        // map during the loop.
        KNOWN_CORES.forEach((pos, level) -> {
            BlockEntity be = level.m_7702_(pos);
            // A position whose block entity is gone or of another type is skipped but stays in
            // KNOWN_CORES.
            if (!(be instanceof ShipCoreBlockEntity core)) return;
            updateAtmosphere(level, core);
        });
    }

    // ── Atmosphere update ─────────────────────────────────────────────────────

    private static void updateAtmosphere(ServerLevel level, ShipCoreBlockEntity core)
    {
        // A null structure is handled the same way as an unsealed one.
        ShipStructure structure = core.getCachedStructure();

        // Only process valid, sealed ships with at least one O2 distributor
        if (structure == null || !structure.isSealed()) {
            // Ship is no longer sealed — remove from tracking
            ShipStructure old = SEALED_SHIPS.remove(core.m_58899_());
            // Ad Astra is called only if an earlier tick registered this core; with no cache entry
            // this branch does nothing.
            if (old != null && EltaViaMod.AD_ASTRA_LOADED)
                AdAstraIntegration.unregisterShipAtmosphere(
                        level, old.getInteriorBlocks());
            return;
        }

        if (!structure.hasOxygenDistributor()) {
            // Sealed but no O2 distributor — remove O2 registration if any
            ShipStructure old = SEALED_SHIPS.remove(core.m_58899_());
            if (old != null && EltaViaMod.AD_ASTRA_LOADED)
                AdAstraIntegration.unregisterShipAtmosphere(
                        level, old.getInteriorBlocks());
            return;
        }

        // Register this ship's interior if not already tracked
        ShipStructure prev = SEALED_SHIPS.put(core.m_58899_(), structure);
        // put returns the previous entry, so prev == null marks the first qualifying tick. Later
        // ticks refresh the cached structure and call Ad Astra again only if the interior changed.
        if (prev == null) {
            // First time this ship has been registered — add to Ad Astra
            if (EltaViaMod.AD_ASTRA_LOADED) {
                EltaViaMod.LOGGER.debug(
                        "[EltaVia:Atmosphere] Registering O2 for ship at {}",
                        core.m_58899_());
                AdAstraIntegration.registerShipAtmosphere(
                        level, structure.getInteriorBlocks());
            }
        } else if (EltaViaMod.AD_ASTRA_LOADED
                && !prev.getInteriorBlocks().equals(structure.getInteriorBlocks())) {
            // Interior changed since registration — swap old positions for new ones
            AdAstraIntegration.unregisterShipAtmosphere(level, prev.getInteriorBlocks());
            AdAstraIntegration.registerShipAtmosphere(level, structure.getInteriorBlocks());
        }
    }

    /**
     * Called when a ship is about to warp so the old interior positions
     * can be removed before the move.
     */
    public static void unregisterBeforeWarp(ServerLevel level, ShipStructure ship)
    {
        // Clearing the cache entry lets a later update treat this core as new and register it
        // again.
        SEALED_SHIPS.remove(ship.getCorePos());
        if (EltaViaMod.AD_ASTRA_LOADED)
            AdAstraIntegration.unregisterShipAtmosphere(level, ship.getInteriorBlocks());
    }

    /**
     * Called after a warp completes at a new location to re-register O2 at
     * the translated positions.
     * @param newCore world position of the (relocated) ship core
     */
    public static void registerAfterWarp(ServerLevel level, ShipStructure ship,
                                          BlockPos newCore)
    {
        // Without a distributor or without Ad Astra, nothing is registered at the destination.
        if (!ship.hasOxygenDistributor() || !EltaViaMod.AD_ASTRA_LOADED) return;

        // Translate interior block positions from original coord space to warp destination
        BlockPos src = ship.getCorePos();
        Set<BlockPos> newInterior = new HashSet<>();
        for (BlockPos old : ship.getInteriorBlocks()) {
            // Each interior block keeps its offset from the core. For example, a core at (0,64,0)
            // and a block at (2,65,-1) give an offset of (2,1,-1), and a new core at (100,70,50)
            // puts the block at (102,71,49).
            BlockPos delta = old.m_121996_(src);
            newInterior.add(newCore.m_121955_(delta));
        }
        AdAstraIntegration.registerShipAtmosphere(level, newInterior);
    }
}
