package com.eltavia.ship;

import com.eltavia.EltaViaMod;
import com.eltavia.block.BlockShipComputationReceiver;
import com.eltavia.block.MedicalStationBedBlock;
import com.eltavia.block.ShipAirlockBlock;
import com.eltavia.block.ShipAirlockTrapdoorBlock;
import com.eltavia.block.ShipCargoAirlockBlock;
import com.eltavia.block.ShipChestHatchBlock;
import com.eltavia.block.ShipCoreBlock;
import com.eltavia.block.ShipDoorBlock;
import com.eltavia.block.ShipGlassBlock;
import com.eltavia.block.ShipGratingBlock;
import com.eltavia.block.ShipHullBarsBlock;
import com.eltavia.block.ShipHullBlock;
import com.eltavia.block.ShipHullFenceBlock;
import com.eltavia.block.ShipHullSlabBlock;
import com.eltavia.block.ShipHullStairsBlock;
import com.eltavia.block.ShipHullfoamBlock;
import com.eltavia.block.ShipHullfoamSlabBlock;
import com.eltavia.block.ShipHullfoamStairsBlock;
import com.eltavia.block.ShipLadderBlock;
import com.eltavia.block.ShipNavCoreBlock;
import com.eltavia.block.ShipThrusterBlock;
import com.eltavia.blockentity.ShipNavCoreBlockEntity;

import earth.terrarium.adastra.common.blocks.SlidingDoorBlock;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraftforge.registries.ForgeRegistries;

public class ShipScanner
{
  private static final int MAX_SHIP_BLOCKS = 100_000;
  private static final ResourceLocation OXYGEN_DISTRIBUTOR_ID = new ResourceLocation("ad_astra", "oxygen_distributor");

  public enum ScanResult
  {
    SUCCESS,
    NO_CORE,
    TOO_LARGE,
    NOT_SEALED,
    INSUFFICIENT_AIRLOCKS,
    NO_THRUSTERS,
    INSUFFICIENT_THRUST
  }

  /**
   * structure is non-null only on SUCCESS. On failure, message carries the reason.
   */
  public record ScanReport(@Nullable ScanResult result, @Nullable ShipStructure structure, String message)
  {
    public boolean isSuccess() {return result == ScanResult.SUCCESS;}

    /**
     * A missing level is reported as NO_CORE.
     */
    public static ScanReport noLevel() {return new ScanReport(ScanResult.NO_CORE, null, "Level not available");}
  }

  /**
   * Each call creates a new random ship id.
   */
  public static ScanReport scan(Level level, BlockPos corePos) {return scan(level, corePos, UUID.randomUUID());}

  public static ScanReport scan(Level level, BlockPos corePos, UUID shipId)
  {
    // Scanning starts only from an actual Ship Core block.
    if (!(level.m_8055_(corePos).m_60734_() instanceof ShipCoreBlock)) {
      return new ScanReport(ScanResult.NO_CORE, null, "No Ship Core at position");
    }

    Set<BlockPos> shipBlocks = new LinkedHashSet<>();
    int airlockCount = 0;
    int thrusterCount = 0;
    int totalLift = 0;
    ShipTier lowestTier = ShipTier.T4;
    boolean hasNavCore = false;
    boolean navCorePowered = false;
    List<BlockPos> navCorePositions = new ArrayList<>();

    // The bounding box starts at the core, which is always part of the ship.
    int minX = corePos.m_123341_(), minY = corePos.m_123342_(), minZ = corePos.m_123343_();
    int maxX = corePos.m_123341_(), maxY = corePos.m_123342_(), maxZ = corePos.m_123343_();

    // BFS flood fill from Ship Core
    Queue<BlockPos> queue = new ArrayDeque<>();
    Set<Long> visited = new HashSet<>();
    queue.add(corePos);
    visited.add(corePos.m_121878_());

    while (!queue.isEmpty())
    {
      BlockPos cur = queue.poll();
      BlockState bs = level.m_8055_(cur);
      Block blk = bs.m_60734_();

      if (!isShipBlock(blk)) {continue;}

      shipBlocks.add(cur);
      int cx = cur.m_123341_(), cy = cur.m_123342_(), cz = cur.m_123343_();
      if (cx < minX) {minX = cx;}
      if (cx > maxX) {maxX = cx;}
      if (cy < minY) {minY = cy;}
      if (cy > maxY) {maxY = cy;}
      if (cz < minZ) {minZ = cz;}
      if (cz > maxZ) {maxZ = cz;}

      if (blk instanceof ShipAirlockBlock)
      {
        // A two-block airlock counts once, by its lower half. Open and closed airlocks both count.
        if (bs.m_61143_(BlockStateProperties.f_61401_) == DoubleBlockHalf.LOWER) {airlockCount++;}
      }
      else if (blk instanceof ShipAirlockTrapdoorBlock)
      {
        airlockCount++;
      }
      else if (blk instanceof ShipCargoAirlockBlock cab)
      {
        // A cargo airlock counts once, by its controller part.
        if (bs.m_61143_(SlidingDoorBlock.PART).isController()) {
          airlockCount++;
        }
      }
      else if (blk instanceof ShipThrusterBlock tb)
      {
        thrusterCount++;
        totalLift += getThrusterLift(tb.getTier());
      }

      if (bs.m_204336_(ShipBlockTags.SHIP_TIER_BLOCKS))
      {
        // Tags are checked from tier 1 upward, and the first match decides the block's tier. A
        // ship with no tagged blocks keeps the starting T4.
        if (bs.m_204336_(ShipBlockTags.SHIP_TIER_1)) {lowestTier = lowestTier.min(ShipTier.fromLevel(1));}
        else if (bs.m_204336_(ShipBlockTags.SHIP_TIER_2)) {lowestTier = lowestTier.min(ShipTier.fromLevel(2));}
        else if (bs.m_204336_(ShipBlockTags.SHIP_TIER_3)) {lowestTier = lowestTier.min(ShipTier.fromLevel(3));}
        else if (bs.m_204336_(ShipBlockTags.SHIP_TIER_4)) {lowestTier = lowestTier.min(ShipTier.fromLevel(4));}
      }

      if (blk instanceof ShipNavCoreBlock)
      {
        hasNavCore = true;
        navCorePositions.add(cur.m_7949_());
      }
      // Checked after the add, so the scan stops at 100,001 blocks before expanding any further
      // neighbours.
      if (shipBlocks.size() > MAX_SHIP_BLOCKS) {
        return new ScanReport(ScanResult.TOO_LARGE, null, "Ship exceeds " + MAX_SHIP_BLOCKS + " block limit");
      }

      for (Direction d : Direction.values())
      {
        BlockPos nb = cur.m_121945_(d);
        // Non-ship neighbours are marked visited too, so each position's state is read at most
        // once as a neighbour.
        if (visited.contains(nb.m_121878_())) {continue;}
        visited.add(nb.m_121878_());
        if (isShipBlock(level.m_8055_(nb).m_60734_())) {queue.add(nb);}
      }
    }

    BlockPos minPos = new BlockPos(minX, minY, minZ);
    BlockPos maxPos = new BlockPos(maxX, maxY, maxZ);

    // Validate hull seal
    Set<BlockPos> interior = new LinkedHashSet<>();
    // Sealing is checked before airlocks and thrust, so an unsealed ship reports NOT_SEALED even
    // if it lacks those too. interior is filled only when this returns true.
    if (!validateSeal(level, corePos, shipBlocks, minPos, maxPos, interior)) {
      return new ScanReport(ScanResult.NOT_SEALED, null, "Hull not sealed -- close all airlocks and fill any gaps");
    }

    // Validate requirements
    if (airlockCount < 2) {
      return new ScanReport(ScanResult.INSUFFICIENT_AIRLOCKS, null, "Need >=2 airlocks (found " + airlockCount + ")");
    }
    if (thrusterCount == 0) {
      return new ScanReport(ScanResult.NO_THRUSTERS, null, "No thrusters detected");
    }
    // Every ship block counts as one unit of mass. For example, three tier-2 thrusters give 3 ×
    // 150 = 450 lift, enough for at most 450 blocks.
    if (totalLift < shipBlocks.size()) {
      return new ScanReport(ScanResult.INSUFFICIENT_THRUST, null, "Lift " + totalLift + " < Mass " + shipBlocks.size());
    }

    // Check for Ad Astra oxygen distributor
    boolean hasOxygenDistributor = checkForOxygenDistributor(level, interior);

    // Dimension the ship currently sits in
    ResourceLocation dim = level.m_46472_().m_135782_();

    // Check for nav core in interior too
    for (BlockPos pos : interior)
    {
      // A Nav Core inside the hull that is not face-connected to the core is not in shipBlocks and
      // lands in interior instead. It is picked up here, and cannot duplicate one found by the
      // flood fill.
      if (level.m_8055_(pos).m_60734_() instanceof ShipNavCoreBlock) {
        hasNavCore = true;
        navCorePositions.add(pos.m_7949_());
      }
    }

    // Ship tier doubles when any Nav Core is powered.
    if (hasNavCore)
    {
      for (BlockPos navPos : navCorePositions)
      {
        BlockEntity navBe = level.m_7702_(navPos);
        // Positions without a ShipNavCoreBlockEntity are ignored. A single powered Nav Core is
        // enough.
        if (navBe instanceof ShipNavCoreBlockEntity nav && nav.isPowered())
        {
          navCorePowered = true;
          break;
        }
      }
    }
    // Doubling applies only when at least one Nav Core reports powered.
    ShipTier effectiveTier = (hasNavCore && navCorePowered) ? lowestTier.doubled() : lowestTier;

    // Set of all Nav Core positions found.
    Set<BlockPos> navCoreSet = new LinkedHashSet<>(navCorePositions);

    // Collect exterior-attached blocks (within ±EXTERIOR_EXPANSION
    // of the hull bbox) that connect to the hull face-adjacency graph.
    // Empty Set when no such blocks exist.  See
    // collectExteriorBlocks() for details.
    Set<BlockPos> exteriorAttached = collectExteriorBlocks(
        level, shipBlocks, minPos, maxPos);

    ShipStructure structure = new ShipStructure(
        shipId, corePos, shipBlocks, interior,
        effectiveTier, airlockCount, thrusterCount, totalLift,
        true, dim, minPos, maxPos, hasOxygenDistributor,
        hasNavCore, navCoreSet, exteriorAttached);

    EltaViaMod.LOGGER.debug("[EltaVia] Scan OK: {}", structure);
    return new ScanReport(ScanResult.SUCCESS, structure,
        String.format("Ship ready: %d blocks, %s, lift %d/%d%s",
            shipBlocks.size(), effectiveTier.displayName, totalLift, shipBlocks.size(),
            hasOxygenDistributor ? ", O2 distributor found" : ", NO O2 distributor"));

  }

  // ── Seal validation ───────────────────────────────────────────────────────

  private static final int EXTERIOR_PAD = 3;

  private static boolean validateSeal(Level level, BlockPos corePos,
                                       Set<BlockPos> shipBlocks,
                                       BlockPos minPos, BlockPos maxPos,
                                       Set<BlockPos> interiorOut)
  {
    // Build seed at corner of padded bounding box
    BlockPos extMin = minPos.m_7918_(-EXTERIOR_PAD, -EXTERIOR_PAD, -EXTERIOR_PAD);
    BlockPos extMax = maxPos.m_7918_(EXTERIOR_PAD, EXTERIOR_PAD, EXTERIOR_PAD);
    // Corner of the padded box, three cells beyond the bounding box of shipBlocks on every axis.
    // It is never a scanned ship block, and the padding lets the flood go all the way round the
    // hull.
    BlockPos extSeed = extMin;

    Set<Long> shipBlockLongs = new HashSet<>(shipBlocks.size() * 2);
    for (BlockPos bp : shipBlocks) {shipBlockLongs.add(bp.m_121878_());}

    Set<Long> exterior = new HashSet<>();
    Queue<BlockPos> q = new ArrayDeque<>();
    q.add(extSeed);
    exterior.add(extSeed.m_121878_());

    while (!q.isEmpty())
    {
      BlockPos p = q.poll();
      // The flood only reaches the core when an unbroken path of passable cells leads in from
      // outside, because isSealBoundary never treats the core as a wall. Touching it ends the scan
      // as unsealed.
      if (p.equals(corePos)) {
        return false; // Core is exposed
      }
      for (Direction d : Direction.values())
      {
        BlockPos nb = p.m_121945_(d);
        if (exterior.contains(nb.m_121878_())) {continue;}
        // Cells outside the padded box are skipped, so the flood stays bounded even on an open
        // hull.
        if (nb.m_123341_() < extMin.m_123341_() || nb.m_123341_() > extMax.m_123341_() ||
            nb.m_123342_() < extMin.m_123342_() || nb.m_123342_() > extMax.m_123342_() ||
            nb.m_123343_() < extMin.m_123343_() || nb.m_123343_() > extMax.m_123343_()) {continue;}
        exterior.add(nb.m_121878_());
        // Boundary cells are still marked in exterior but not queued. They are ship blocks, so
        // they never count as interior either.
        if (!isSealBoundary(level, nb, shipBlocks)) {
          q.add(nb);
        }
      }
    }

    // Collect interior blocks (non-ship, non-exterior within bounding box)
    BlockPos.MutableBlockPos mut = new BlockPos.MutableBlockPos();
    for (int x = minPos.m_123341_(); x <= maxPos.m_123341_(); x++)
    {
      for (int y = minPos.m_123342_(); y <= maxPos.m_123342_(); y++)
      {
        for (int z = minPos.m_123343_(); z <= maxPos.m_123343_(); z++)
        {
          mut.m_122178_(x, y, z);
          // Interior covers only the unpadded box. It takes every cell the flood never reached
          // that is not a scanned ship block, solid non-ship blocks included.
          if (!shipBlockLongs.contains(mut.m_121878_()) && !exterior.contains(mut.m_121878_())) {
            // mut is reused for every cell, so a copy is stored rather than mut itself.
            interiorOut.add(mut.m_7949_());
          }
        }
      }
    }
    return true;
  }

  /**
   * Blocks that the exterior flood fill cannot pass through.
   * Non-ship blocks, the Ship Core, doors, gratings and ladders let the
   * flood fill pass. Airlocks block it only while closed (cargo airlocks
   * only while neither open nor powered). All other ship blocks are
   * seal boundaries.
   */
  private static boolean isSealBoundary(Level level, BlockPos pos, Set<BlockPos> shipBlocks)
  {
    BlockState bs = level.m_8055_(pos);
    Block blk = bs.m_60734_();
    if (!isShipBlock(blk)) {return false;}
    // Letting the flood enter the core's cell is what allows validateSeal to detect an exposed
    // core.
    if (blk instanceof ShipCoreBlock) {return false;} // core must be exposed to seal check

    // Closed airlocks seal; open airlocks let the flood fill through.
    if (blk instanceof ShipAirlockBlock) {
      return !bs.m_61143_(BlockStateProperties.f_61446_);
    }
    if (blk instanceof ShipAirlockTrapdoorBlock) {
      return !bs.m_61143_(BlockStateProperties.f_61446_);
    }
    if (blk instanceof ShipCargoAirlockBlock) {
      // A cargo airlock seals only while it is neither open nor powered.
      return !bs.m_61143_(SlidingDoorBlock.OPEN) && !bs.m_61143_(SlidingDoorBlock.POWERED);
    }

    // Doors, gratings and ladders do NOT seal the hull — they allow the
    // flood fill to pass through.
    if (blk instanceof ShipDoorBlock) {return false;}
    if (blk instanceof ShipGratingBlock) {return false;}
    if (blk instanceof ShipLadderBlock) {return false;}

    return true;
  }

  // ── Oxygen Distributor detection (Ad Astra) ───────────────────────────────

  private static boolean checkForOxygenDistributor(Level level, Set<BlockPos> interior)
  {
    // Without Ad Astra this is always false.
    if (!EltaViaMod.AD_ASTRA_LOADED) {return false;}

    for (BlockPos pos : interior)
    {
      BlockState bs = level.m_8055_(pos);
      ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.BLOCKS.getKey(bs.m_60734_());
      if (OXYGEN_DISTRIBUTOR_ID.equals(id)) {return true;}
    }
    return false;
  }

  // Envelope size around the hull's bbox for the exterior BFS.
  private static final int EXTERIOR_EXPANSION = 16;

  /**
   * Collects exterior-attached blocks — non-air blocks that are NOT in
   * the hull set themselves but are connected to a hull block through a
   * face-adjacent chain of non-air blocks inside the hull's expanded
   * bounding box.
   *
   * <p><b>Algorithm:</b> BFS over face-adjacency, seeded with the non-air
   * face-neighbors of every hull block that are inside the expanded
   * envelope.  Air blocks are marked visited but never added or walked.
   * Hull blocks are pre-marked visited so they are never collected.
   *
   * @param level      the level being scanned
   * @param shipBlocks the BFS-discovered ship blocks
   * @param minPos     the hull bbox minimum
   * @param maxPos     the hull bbox maximum
   * @return Set of exterior-attached BlockPos; empty when no such blocks
   *         exist.  Never null.
   */
  private static Set<BlockPos> collectExteriorBlocks(
      Level level, Set<BlockPos> shipBlocks,
      BlockPos minPos, BlockPos maxPos)
  {
    // Every non-air block chained to the hull within 16 cells of the bounding box is collected,
    // terrain included. The chain is cut only by air or the envelope edge.
    final int E = EXTERIOR_EXPANSION;
    final int minX = minPos.m_123341_() - E, maxX = maxPos.m_123341_() + E;
    final int minY = minPos.m_123342_() - E, maxY = maxPos.m_123342_() + E;
    final int minZ = minPos.m_123343_() - E, maxZ = maxPos.m_123343_() + E;

    Set<BlockPos> result = new LinkedHashSet<>();
    Set<Long> visited = new HashSet<>(shipBlocks.size() * 2);
    // Pre-marking hull cells keeps them out of the result and stops the walk from passing back
    // through the hull.
    for (BlockPos bp : shipBlocks) {visited.add(bp.m_121878_());}

    Queue<BlockPos> queue = new ArrayDeque<>();

    // Seed: face-neighbors of every hull block that are inside the
    // envelope and not already visited.  Non-air neighbors become seeds;
    // air neighbors are only marked visited.
    for (BlockPos hull : shipBlocks)
    {
      for (Direction d : Direction.values())
      {
        BlockPos nb = hull.m_121945_(d);
        if (nb.m_123341_() < minX || nb.m_123341_() > maxX ||
            nb.m_123342_() < minY || nb.m_123342_() > maxY ||
            nb.m_123343_() < minZ || nb.m_123343_() > maxZ)
        {
          continue;
        }
        if (visited.contains(nb.m_121878_())) {continue;}
        BlockState bs = level.m_8055_(nb);
        // Air cells are marked visited but never queued, so air always breaks a chain.
        if (bs.m_60795_())
        {
          // Air is not a detail; mark visited and skip it.
          visited.add(nb.m_121878_());
          continue;
        }
        // A non-air block face-adjacent to a hull block is an
        // exterior detail.  Mark visited.
        visited.add(nb.m_121878_());
        result.add(nb.m_7949_());
        queue.add(nb.m_7949_());
      }
    }

    // BFS: from each seed, walk face-neighbors that are also inside
    // the envelope and not yet visited (hull blocks are pre-visited).
    while (!queue.isEmpty())
    {
      BlockPos cur = queue.poll();
      for (Direction d : Direction.values())
      {
        BlockPos nb = cur.m_121945_(d);
        if (nb.m_123341_() < minX || nb.m_123341_() > maxX ||
            nb.m_123342_() < minY || nb.m_123342_() > maxY ||
            nb.m_123343_() < minZ || nb.m_123343_() > maxZ) continue;
        if (visited.contains(nb.m_121878_())) {continue;}
        visited.add(nb.m_121878_());

        BlockState bs = level.m_8055_(nb);
        if (bs.m_60795_()) continue;  // air ends the chain; not a detail
        // Non-air block in the BFS chain = exterior detail.
        result.add(nb.m_7949_());
        queue.add(nb.m_7949_());
      }
    }

    if (!result.isEmpty())
    {
      EltaViaMod.LOGGER.info(
          "[EltaVia] BUG_15: collected {} exterior-attached block(s) " +
          "(envelope \u00b1{} blocks around hull bbox [{},{},{}]...[{},{},{}])",
          result.size(), E,
          minPos.m_123341_(), minPos.m_123342_(), minPos.m_123343_(),
          maxPos.m_123341_(), maxPos.m_123342_(), maxPos.m_123343_());
    }
    return result;
  }

  /**
   * GTCEu blocks are matched only when that mod is loaded, and only by registry name.
   */
  public static boolean isShipBlock(Block blk)
  {
    if (blk instanceof ShipCoreBlock) {return true;}
    if (blk instanceof ShipNavCoreBlock) {return true;}
    if (blk instanceof ShipHullBlock) {return true;}
    if (blk instanceof ShipHullSlabBlock) {return true;}
    if (blk instanceof ShipHullStairsBlock) {return true;}
    if (blk instanceof ShipHullfoamBlock) {return true;}
    if (blk instanceof ShipHullfoamSlabBlock) {return true;}
    if (blk instanceof ShipHullfoamStairsBlock) {return true;}
    if (blk instanceof ShipGlassBlock) {return true;}
    if (blk instanceof ShipAirlockBlock) {return true;}
    if (blk instanceof ShipAirlockTrapdoorBlock) {return true;}
    if (blk instanceof ShipThrusterBlock) {return true;}
    if (blk instanceof BlockShipComputationReceiver) {return true;}
    if (blk instanceof ShipHullFenceBlock) {return true;}
    if (blk instanceof ShipHullBarsBlock) {return true;}
    if (blk instanceof ShipLadderBlock) {return true;}
    if (blk instanceof ShipGratingBlock) {return true;}
    if (blk instanceof ShipDoorBlock) {return true;}
    if (blk instanceof ShipChestHatchBlock) {return true;}
    if (blk instanceof ShipCargoAirlockBlock) {return true;}
    if (blk instanceof MedicalStationBedBlock) {return true;}

    // With GTCEu loaded, certain GTCEu hull-type blocks also count as
    // ship structural blocks.
    if (EltaViaMod.GTCEU_LOADED)
    {
      if (isGTCEuHullCompatBlock(blk)) {return true;}
    }

    return false;
  }

  /**
   * Returns {@code true} if {@code blk} is a GTCEu block whose registry path
   * ends in one of the hull-compatible suffixes.  No GTCEu class references
   * in this code path.
   */
  private static boolean isGTCEuHullCompatBlock(Block blk)
  {
    net.minecraft.resources.ResourceLocation rl =
        net.minecraftforge.registries.ForgeRegistries.BLOCKS.getKey(blk);
    // A block without a registry key, or from another namespace, never matches.
    if (rl == null || !"gtceu".equals(rl.m_135827_())) {return false;}
    String path = rl.m_135815_();
    return path.endsWith("_diode") ||
           path.endsWith("_machine_hull") ||
           path.endsWith("_item_passthrough_hatch") ||
           path.endsWith("_fluid_passthrough_hatch");
  }

  /**
   * Tiers 1–3 give 50, 150 and 500 lift. Any other tier value, including 0 or negative, gives
   * 2000.
   */
  private static int getThrusterLift(int tier)
  {
    return switch (tier) {
      case 1 -> 50;
      case 2 -> 150;
      case 3 -> 500;
      default -> 2000;
    };
  }
}
