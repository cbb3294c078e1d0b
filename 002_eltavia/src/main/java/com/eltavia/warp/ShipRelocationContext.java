package com.eltavia.warp;

import com.eltavia.ship.ShipStructure;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * ShipRelocationContext — immutable per-warp parameter bundle.
 *
 * <p>Built once before any blocks move, then passed through the relocation pipeline
 * so subsystems can remap their saved {@link net.minecraft.core.GlobalPos},
 * {@link net.minecraft.core.BlockPos} refs, and {@link net.minecraft.core.Direction}
 * values to the ship's new location.
 *
 * <h2>Remapping summary</h2>
 * <pre>
 *   oldPos ──offset──► provisional newPos ──rotation──► finalPos
 *   oldDir ──rotation──► finalDir
 *   oldDim ──newDimKey──► newDimKey (when crossDimension = true)
 * </pre>
 */
public final class ShipRelocationContext {

    // ── Rotation ──────────────────────────────────────────────────────────────

    /** Horizontal rotation steps (around the world Y axis). */
    public enum Rotation {
        /**
         * steps() is the ordinal, so declaration order defines the rotation amount. Reordering
         * these constants changes every result.
         */
        NONE, CW90, CW180, CW270;

        /** Number of 90°-clockwise-when-viewed-from-above steps. */
        public int steps() { return ordinal(); }

        /**
         * Rotate a horizontal {@link Direction} by this rotation.
         * UP and DOWN are never affected.
         *
         * Rotation mapping (CW when viewed from above, i.e., North → East → South → West):
         * <pre>
         *   NORTH ──CW90──► EAST ──CW90──► SOUTH ──CW90──► WEST ──CW90──► NORTH
         * </pre>
         */
        public Direction apply(Direction dir) {
            // Vertical directions return unchanged. The single-step turn is repeated steps()
            // times, so CW270 turns three times.
            if (this == NONE || dir.m_122434_() == Direction.Axis.Y) return dir;
            Direction result = dir;
            for (int i = 0; i < steps(); i++) {
                result = result.m_122427_();
            }
            return result;
        }

        /**
         * Rotate a {@link BlockPos} around the given pivot {@code origin}.
         *
         * <p>Y is preserved; only the XZ plane is affected.
         *
         * @param rel    position to rotate
         * @param origin pivot of the rotation
         * @return       rotated position
         */
        public BlockPos apply(BlockPos rel, BlockPos origin) {
            if (this == NONE) return rel;
            int rx = rel.m_123341_() - origin.m_123341_();
            int rz = rel.m_123343_() - origin.m_123343_();
            return switch (this) {
                // Point (1, y, 0) relative to the pivot becomes (0, y, 1) under CW90, (-1, y, 0)
                // under CW180 and (0, y, -1) under CW270. Height is kept.
                case CW90  -> new BlockPos(origin.m_123341_() - rz, rel.m_123342_(), origin.m_123343_() + rx);
                case CW180 -> new BlockPos(origin.m_123341_() - rx, rel.m_123342_(), origin.m_123343_() - rz);
                case CW270 -> new BlockPos(origin.m_123341_() + rz, rel.m_123342_(), origin.m_123343_() - rx);
                // This is reached only for NONE, which has already returned above.
                default    -> throw new IllegalStateException();
            };
        }
    }

    // ── Fields ────────────────────────────────────────────────────────────────

    private final ServerLevel oldLevel;
    private final ServerLevel newLevel;
    private final BlockPos    oldOrigin;      // ShipCore world position BEFORE warp
    private final BlockPos    newOrigin;      // ShipCore world position AFTER warp
    private final Vec3i       offset;         // newOrigin - oldOrigin  (pure translation)
    private final Rotation    rotation;       // rotation applied on top of the translation
    private final boolean     crossDimension; // true when old and new dimension differ
    private final ResourceKey<Level> oldDimKey;
    private final ResourceKey<Level> newDimKey;

    /**
     * Packed block-position longs for every block that was physically moved.
     * {@link #didBlockMove(BlockPos)} uses this set so consumers can cheaply skip
     * unaffected positions.
     */
    private final Set<Long> capturedBlocks;

    // ── Constructor ───────────────────────────────────────────────────────────

    private ShipRelocationContext(ServerLevel oldLevel, ServerLevel newLevel,
                                  BlockPos oldOrigin, BlockPos newOrigin,
                                  Rotation rotation,
                                  Set<Long> capturedBlocks) {
        this.oldLevel   = oldLevel;
        this.newLevel   = newLevel;
        this.oldOrigin  = oldOrigin;
        this.newOrigin  = newOrigin;
        // The offset is the plain difference of the core positions. Old (10,64,10) and new
        // (110,70,-20) give (100,6,-30).
        this.offset     = new BlockPos(
                newOrigin.m_123341_() - oldOrigin.m_123341_(),
                newOrigin.m_123342_() - oldOrigin.m_123342_(),
                newOrigin.m_123343_() - oldOrigin.m_123343_());
        this.rotation   = rotation;
        // Both dimension keys are fixed at construction, so the context does not follow later
        // level changes.
        this.crossDimension = !oldLevel.m_46472_().equals(newLevel.m_46472_());
        this.oldDimKey  = oldLevel.m_46472_();
        this.newDimKey  = newLevel.m_46472_();
        // The set built in create() is kept without a copy, and no other reference to it remains.
        this.capturedBlocks = capturedBlocks;
    }

    // ── Factory ───────────────────────────────────────────────────────────────

    /**
     * Constructs a {@code ShipRelocationContext} for a warp operation.
     *
     * @param oldLevel    the {@link ServerLevel} the ship is leaving
     * @param newLevel    the {@link ServerLevel} the ship is arriving at
     * @param ship        the detected {@link ShipStructure}; its ship blocks and exterior
     *                    attached blocks are captured as the "moved" set used by {@link #didBlockMove}
     * @param destOrigin  where the ShipCore should sit after relocation
     * @param rotation    horizontal rotation; use {@link Rotation#NONE} for no rotation
     */
    public static ShipRelocationContext create(ServerLevel oldLevel,
                                               ServerLevel newLevel,
                                               ShipStructure ship,
                                               BlockPos destOrigin,
                                               Rotation rotation) {
        // Pre-size the HashSet from the number of ship blocks.
        int capacity = (int)((ship.getShipBlocks().size()) / 0.75f) + 1;
        // This uses the same load-factor sizing as ShipStructure.wrap(), so 300 hull blocks give a
        // capacity of 401.
        HashSet<Long> packed = new HashSet<>(capacity);
        for (BlockPos bp : ship.getShipBlocks()) {
            packed.add(bp.m_121878_());
        }
        // Exterior blocks join the same set, and any position already in the hull collapses into
        // one entry.
        for (BlockPos bp : ship.getExteriorAttachedBlocks()) {
            packed.add(bp.m_121878_());
        }
        // The old origin is always the ship's core position.
        return new ShipRelocationContext(oldLevel, newLevel,
                ship.getCorePos(), destOrigin, rotation, packed);
    }

    // ── Accessors ─────────────────────────────────────────────────────────────

    public ServerLevel   getOldLevel()       { return oldLevel; }
    public ServerLevel   getNewLevel()       { return newLevel; }
    public BlockPos      getOldOrigin()      { return oldOrigin; }
    public BlockPos      getNewOrigin()      { return newOrigin; }
    public Vec3i         getOffset()         { return offset; }
    public Rotation      getRotation()       { return rotation; }
    public boolean       isCrossDimension()  { return crossDimension; }
    public ResourceKey<Level> getOldDimKey() { return oldDimKey; }
    public ResourceKey<Level> getNewDimKey() { return newDimKey; }

    // ── Block-move query ──────────────────────────────────────────────────────

    /**
     * Returns {@code true} if the block at {@code oldPos} was captured as part of
     * the ship structure and therefore actually moved to a new location.
     *
     * @param oldPos a block position in world-coordinate terms from the OLD level
     */
    public boolean didBlockMove(BlockPos oldPos) {
        // Only coordinates are packed, so the level a position belongs to is not checked.
        return capturedBlocks.contains(oldPos.m_121878_());
    }

    // ── Coordinate remapping ──────────────────────────────────────────────────

    /**
     * Maps a position that was inside the ship to its new world position after relocation.
     *
     * <p>When {@link #rotation} is {@link Rotation#NONE} this is pure addition of
     * {@link #offset}. With a non-trivial rotation the position is first rotated
     * around {@link #oldOrigin} via {@link Rotation#apply(BlockPos, BlockPos)} then
     * translated to {@link #newOrigin}.
     */
    public BlockPos remapBlockPos(BlockPos oldPos) {
        BlockPos translated = oldPos.m_121955_(offset);
        // The translated value is returned only when there is no rotation. With offset
        // (100,6,-30), (12,65,11) maps to (112,71,-19).
        if (rotation == Rotation.NONE) return translated;
        // Rotation is defined around oldOrigin; translate oldPos to be relative to oldOrigin
        BlockPos rel = oldPos.m_121996_(oldOrigin);
        // The rotated result is built from newOrigin and the origin-relative position, not from
        // the translated value.
        return newOrigin.m_121955_(rotation.apply(rel, BlockPos.f_121853_));
    }

    /**
     * Maps a {@link GlobalPos} that referenced a block position within the moved ship
     * to the equivalent {@link GlobalPos} after warp.
     *
     * <ul>
     *   <li>Returns {@code null} when {@code oldPos} is {@code null}.</li>
     *   <li>Returns {@code oldPos} unchanged when the block did <em>not</em> move.</li>
     *   <li>Otherwise returns a new {@link GlobalPos} pointing at the remapped position.</li>
     *   <li>For cross-dimension warps the {@link ResourceKey} is replaced with
     *       {@link #getNewDimKey()}.</li>
     * </ul>
     */
    public GlobalPos remapGlobalPos(GlobalPos oldPos) {
        if (oldPos == null) return null;
        // A position in another dimension, or one that did not move, is returned as the same
        // object.
        if (!oldPos.m_122640_().equals(oldDimKey) || !didBlockMove(oldPos.m_122646_())) return oldPos;
        BlockPos newBP = remapBlockPos(oldPos.m_122646_());
        // Same-dimension warps keep the key carried by oldPos itself.
        ResourceKey<Level> dim = crossDimension ? newDimKey : oldPos.m_122640_();
        return GlobalPos.m_122643_(dim, newBP);
    }

    /**
     * Maps an old direction to the corresponding direction in the new coordinate frame.
     * UP and DOWN are never affected. Returns {@code null} if {@code oldDir} is null.
     */
    public Direction remapDirection(Direction oldDir) {
        return oldDir == null ? null : rotation.apply(oldDir);
    }

    /**
     * Integer-encoded variant of {@link #remapDirection(Direction)}, using the
     * 3D data value encoding {@code 0=DOWN 1=UP 2=NORTH 3=SOUTH 4=WEST 5=EAST}.
     */
    public int remapDirectionInt(int oldDir3D) {
        // Under CW90, 2 (NORTH) maps to 5 (EAST). Values 0 and 1 pass through unchanged.
        return remapDirection(Direction.m_122376_(oldDir3D)).m_122411_();
    }

    // ── Diagnostics ───────────────────────────────────────────────────────────

    @Override
    public String toString() {
        return "ShipRelocationContext{"
                + "old=" + oldDimKey.m_135782_()
                + ", new=" + newDimKey.m_135782_()
                + ", origin=" + oldOrigin + "->" + newOrigin
                + ", rot=" + rotation
                + ", crossDim=" + crossDimension
                + "}";
    }
}
