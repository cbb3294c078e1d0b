package com.torlerel.crash;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

/**
 * Immutable record describing the crash-site bubble for one player.
 */
public final class CrashBubbleData {

    /** UUID of the player who owns this bubble. */
    public final UUID playerUUID;

    /**
     * Centre chunk coordinates (chunk-units).
     */
    public final int centerChunkX;
    public final int centerChunkZ;

    /**
     * Block-space origin of the crashed ship.
     */
    public final int shipOriginX;
    public final int shipOriginY;
    public final int shipOriginZ;

    /** Per-player seed. */
    public final long personalSeed;

    /** Payload version number. */
    public final int version;

    public static final int CURRENT_VERSION = 1;

    /** Half-ship dimension in blocks (centred on an origin point). */
    public static final int SHIP_HALF = 7; // 15×15 footprint, origin at +7,+7 offset

    public CrashBubbleData(UUID playerUUID,
                           int centerChunkX, int centerChunkZ,
                           int shipOriginX, int shipOriginY, int shipOriginZ,
                           long personalSeed) {
        this.playerUUID   = playerUUID;
        this.centerChunkX = centerChunkX;
        this.centerChunkZ = centerChunkZ;
        this.shipOriginX  = shipOriginX;
        this.shipOriginY  = shipOriginY;
        this.shipOriginZ  = shipOriginZ;
        this.personalSeed = personalSeed;
        // Always CURRENT_VERSION; fromNBT does not read "ver", so loaded records also report the
        // current version.
        this.version      = CURRENT_VERSION;
    }

    // Convenience factories

    /** Returns a copy with updated ship origin. */
    public CrashBubbleData withShipOrigin(int x, int y, int z) {
        return new CrashBubbleData(playerUUID, centerChunkX, centerChunkZ, x, y, z, personalSeed);
    }

    // Geometry

    /** The block-space centre of the ship footprint. */
    public int shipCentreX() { return shipOriginX + SHIP_HALF; }
    /**
     * For example, origin x 56 gives centre 63.
     */
    public int shipCentreZ() { return shipOriginZ + SHIP_HALF; }

    /**
     * Returns the axis-aligned bounding box of the ship.
     * The ship in world coords is 15×9×15 (W×H×D).
     * AABB = [originX-1, originY-2, originZ-1, originX+15+1, originY+9+6, originZ+15+1].
     *
     * @param margin extra blocks on every side
     * @return int[6] = {minX, minY, minZ, maxX, maxY, maxZ}
     */
    public int[] shipAabb(int margin) {
        // ship size W×H×D = 15×9×15
        int shipW = SHIP_HALF * 2 + 1;   // 15
        int shipD = SHIP_HALF * 2 + 1;   // 15
        int shipH = 9;
        // For example, origin (0, 64, 0) with margin 0 gives {-1, 62, -1, 16, 79, 16}. The
        // intersection tests treat these bounds as inclusive.
        return new int[]{
            shipOriginX - 1 - margin,
            shipOriginY - 2 - margin,
            shipOriginZ - 1 - margin,
            shipOriginX + shipW + 1 + margin,
            shipOriginY + shipH + 6 + margin,
            shipOriginZ + shipD + 1 + margin
        };
    }

    /**
     * Tests if the ship's AABB, expanded by {@code margin}, intersects the sphere
     * with given centre and radius.
     */
    public boolean shipIntersectsSphere(int cx, int cy, int cz, int radius, int margin) {
        int[] b = shipAabb(margin);
        // Clamping the sphere centre into the box gives the closest box point; if the centre is
        // inside the box, the distance is 0.
        double closestX = Math.max(b[0], Math.min(cx, b[3]));
        double closestY = Math.max(b[1], Math.min(cy, b[4]));
        double closestZ = Math.max(b[2], Math.min(cz, b[5]));
        double dx = cx - closestX, dy = cy - closestY, dz = cz - closestZ;
        // radius is widened to double before squaring, so radii above 46340 do not overflow int.
        return dx * dx + dy * dy + dz * dz <= (double) radius * radius;
    }

    /**
     * Tests if the ship's AABB intersects an arbitrary AABB (e.g. a chunk column).
     */
    public boolean shipIntersectsAabb(int minX, int minY, int minZ,
                                      int maxX, int maxY, int maxZ,
                                      int margin) {
        int[] b = shipAabb(margin);
        // Inclusive on every side: boxes that only touch count as intersecting.
        return maxX >= b[0] && minX <= b[3]
            && maxY >= b[1] && minY <= b[4]
            && maxZ >= b[2] && minZ <= b[5];
    }

    // NBT serialisation

    public CompoundTag toNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("uuid", playerUUID);
        tag.m_128405_("cx", centerChunkX);
        tag.m_128405_("cz", centerChunkZ);
        tag.m_128405_("ox", shipOriginX);
        tag.m_128405_("oy", shipOriginY);
        tag.m_128405_("oz", shipOriginZ);
        tag.m_128356_("seed", personalSeed);
        tag.m_128405_("ver", version);
        return tag;
    }

    public static CrashBubbleData fromNBT(CompoundTag tag) {
        // Reads the same keys that toNBT writes, except "ver".
        return new CrashBubbleData(
            tag.m_128342_("uuid"),
            tag.m_128451_("cx"),
            tag.m_128451_("cz"),
            tag.m_128451_("ox"),
            tag.m_128451_("oy"),
            tag.m_128451_("oz"),
            tag.m_128454_("seed")
        );
    }
}
