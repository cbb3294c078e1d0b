package com.torlerel.structures;

import com.torlerel.worldgen.PlanetCandidate;
import com.torlerel.worldgen.PlanetSectorGrid;

import java.util.ArrayList;
import java.util.List;

/**
 * Predicts where compile-time procedural structures will appear —
 * purely from the world seed, player position, and the static structure pool.
 *
 * <h3>How it works</h3>
 * The world chunk grid is divided into sectors of 96 chunks per axis.
 * Each sector rolls independently for whether it contains a structure,
 * which structure, and exactly where within the sector it sits.
 *
 * <pre>
 *   sector key  = (sectorX << 32) | (sectorZ & 0xFFFFFFFF)
 *   sector seed = mix(worldSeed ^ sectorX * PRIME1 ^ sectorZ * PRIME2)
 * </pre>
 *
 * <h3>Size-aware void scanning</h3>
 * Each structure reads its bounding-box size from the structure registry
 * (width × height × length).  The void radius is derived from that size:
 * <pre>
 *   maxDim  = max(width, height, length)
 *   voidR   = maxDim * 1.5 + 32
 * </pre>
 * A large freighter gets a commensurately larger void than a tiny outpost.
 *
 * <h3>Spawn chance (per sector)</h3>
 * <ul>
 *   <li>Structure — 18 % per sector (pool file picked uniformly)</li>
 *   <li>Empty sector — 82 % per sector</li>
 * </ul>
 *
 * When the sector centre is near a planet the structure chance is doubled
 * (36 % structure / 64 % empty).
 */
public final class StructureSectorGrid {

	/**
	 * Static utility; not instantiable.
	 */
	private StructureSectorGrid() {
	}

	// =========================================================================
	// Public API
	// =========================================================================

	/**
	 * Resolve all structure candidates for a given world seed whose void zone
	 * may reach into the given chunk.
	 *
	 * @param worldSeed   the server's world seed
	 * @param playerChunkX player chunk X (= blockX >> 4)
	 * @param playerChunkZ player chunk Z (= blockZ >> 4)
	 * @return list of {@link StructureSectorCandidate} in sector scan order
	 */
	public static List<StructureSectorCandidate> resolve(
			long worldSeed, int playerChunkX, int playerChunkZ) {

		DeepSpaceStructureRegistry registry = DeepSpaceStructureRegistry.getInstance();
		List<String> pool = registry.getPool();
		if (pool.isEmpty()) return new ArrayList<>();

		// Chunks per sector side; 96 × 16 = 1536 blocks.
		final int S = 96;

		int thisSectorX = Math.floorDiv(playerChunkX, S);
		int thisSectorZ = Math.floorDiv(playerChunkZ, S);
		// Search radius in sectors
		final int searchR = 3; // 7×7 grid

		List<StructureSectorCandidate> results = new ArrayList<>();

		for (int sx = thisSectorX - searchR; sx <= thisSectorX + searchR; sx++) {
			for (int sz = thisSectorZ - searchR; sz <= thisSectorZ + searchR; sz++) {

				StructureSectorCandidate candidate = resolveSector(worldSeed, sx, sz, pool);
				if (candidate == null) continue;

				// Check if this candidate's void zone overlaps the current chunk
				double chunkCentreX = playerChunkX * 16.0 + 8.0;
				double chunkCentreZ = playerChunkZ * 16.0 + 8.0;

				double dx = chunkCentreX - candidate.centerX;
				double dz = chunkCentreZ - candidate.centerZ;
				double distToChunk = Math.sqrt(dx * dx + dz * dz);

				// Chunk may overlap void zone — include the candidate
				if (distToChunk - 16.0 <= candidate.voidRadius) {
					results.add(candidate);
				}
			}
		}

		return results;
	}

	// =========================================================================
	// Sector resolution — deterministic from seed + sector coords
	// =========================================================================

	/**
	 * Roll the dice for one sector. Returns {@code null} if the sector
	 * rolled "empty" (the common case).
	 *
	 * @return a candidate, or {@code null} if the sector is empty
	 */
	public static StructureSectorCandidate resolveSector(
			long worldSeed, int sectorX, int sectorZ, List<String> pool) {

		if (pool.isEmpty()) return null;

		// Primary sector seed
		long s = worldSeed
				^ ((long) sectorX * 9107021379773742113L)
				^ ((long) sectorZ * 4421582859316985357L);
		// The mixing steps spread nearby sector coordinates into unrelated seeds, so neighbouring
		// sectors do not roll alike. The same seed and sector always give the same result.
		s ^= s >>> 30;
		s *= 0xBF58476D1CE4E5B9L;
		s ^= s >>> 27;
		s *= 0x94D049BB133111EBL;
		s ^= s >>> 31;

		// Roll: does this sector have a structure?
		final int S = 96;
		// Sector centre in blocks — used for planet proximity check
		int sectorCentreChunkX = sectorX * S + S / 2;
		int sectorCentreChunkZ = sectorZ * S + S / 2;
		// The geometric sector centre, used for the planet test; sector 0 maps to chunk 48 and
		// block 776.
		int sectorCentreX = sectorCentreChunkX * 16 + 8;
		int sectorCentreZ = sectorCentreChunkZ * 16 + 8;

		boolean nearPlanet = isNearPlanet(worldSeed, sectorCentreX, sectorCentreZ);
		int spawnChance = nearPlanet
				? 36
				: 18;

		// Yields 0–99; a sector holds a structure when the value is below 18, or below 36 near a
		// planet.
		int chancePct = (int) (Math.abs(s) % 100L);
		if (chancePct >= spawnChance) return null; // empty sector

		// Sub-seed for position within sector
		long s2 = s ^ 0xA17F3C9E5B6D4218L;
		s2 ^= s2 >>> 30;
		s2 *= 0xBF58476D1CE4E5B9L;
		s2 ^= s2 >>> 27;

		// Position: random within central half of sector (avoid edge-clipping)
		int S2 = S / 2;
		// The offset is S2/2 = 24 plus 0–47, giving chunks 24–71 inside the sector. A structure
		// never sits in the outer quarter on either side.
		int centerChunkX = sectorX * S + S2 / 2 + (int) (Math.abs(s2) % S2);
		// Shifting the same sub-seed by different amounts gives Z, Y and the file index separate
		// bits.
		int centerChunkZ = sectorZ * S + S2 / 2 + (int) (Math.abs(s2 >> 8) % S2);
		// Adding 8 places the centre in the middle of its chunk.
		int centerX = centerChunkX * 16 + 8;
		int centerZ = centerChunkZ * 16 + 8;

		// Y: random in 0–120, then clamped
		int minY = 0;
		int centerY = minY + (int) (Math.abs(s2 >> 16) % 120L);
		// The raw range 0–119 is clamped to 16–104, so values at either end pile up on the bounds.
		centerY = Math.max(16, Math.min(centerY, 104)); // clamp to safe surface range

		// Pick NBT file: uniform choice from the pool
		int fileIdx = (int) (Math.abs(s2 >> 32) % pool.size());
		String nbtFilename = pool.get(fileIdx);

		// ── Size-aware void radius ────────────────────────────────────────────────
		// Each structure reports its bounding-box dimensions from the registry.
		// Larger structures get a larger empty zone:
		//   maxDim     = max(width, height, length)
		//   voidRadius = maxDim * 1.5 + 32
		int[] size = DeepSpaceStructureRegistry.getInstance().getTemplateSize(nbtFilename);
		// Example: a 32×16×48 template gives maxDim 48 and voidRadius 48 × 1.5 + 32 = 104.
		int maxDim = Math.max(size[0], Math.max(size[1], size[2]));
		double voidRadius = maxDim * 1.5
				+ 32.0;

		long sectorKey = packSectorKey(sectorX, sectorZ);

		return new StructureSectorCandidate(
				centerX, centerY, centerZ,
				nbtFilename,
				sectorX, sectorZ,
				s2, voidRadius, sectorKey
		);
	}

	// =========================================================================
	// Planet proximity check (simple radius — no template sizes needed)
	// =========================================================================

	/**
	 * Check if a block-space position is within 256 blocks (XZ plane)
	 * of any planet candidate centre.
	 */
	private static boolean isNearPlanet(long worldSeed, int blockX, int blockZ) {
		// The arithmetic shift floors toward negative infinity, so block -1 maps to chunk -1.
		int chunkX = blockX >> 4;
		int chunkZ = blockZ >> 4;
		List<PlanetCandidate> nearby = PlanetSectorGrid.resolve(worldSeed, chunkX, chunkZ);
		for (PlanetCandidate planet : nearby) {
			double dx = blockX - planet.centerX;
			double dz = blockZ - planet.centerZ;
			double dist = Math.sqrt(dx * dx + dz * dz);
			if (dist <= 256.0) return true;
		}
		return false;
	}

	// =========================================================================
	// Helpers
	// =========================================================================

	public static long packSectorKey(int sectorX, int sectorZ) {
		// Masking keeps a negative sectorZ from sign-extending over the X half: (1, -1) packs to
		// 0x00000001FFFFFFFF.
		return ((long) sectorX << 32) | (sectorZ & 0xFFFFFFFFL);
	}

	// =========================================================================
	// Inner record
	// =========================================================================

	/**
	 * A resolved compile-time structure candidate — a sector roll that
	 * succeeded and produced a concrete block-coordinate centre + NBT filename.
	 *
	 * The {@link #voidRadius} field holds the <em>size-aware</em> empty
	 * zone radius for this specific structure — it is <strong>not</strong> a fixed
	 * global constant.
	 */
	public static final class StructureSectorCandidate {

		/** Block X of the structure centre (XZ plane). */
		public final int centerX;
		/** Block Y of the structure centre (vertical, clamped to 16–104). */
		public final int centerY;
		/** Block Z of the structure centre (XZ plane). */
		public final int centerZ;

		/** File name only (e.g. {@code "space_outpost1.nbt"}). */
		public final String nbtFilename;

		/** The sector grid coordinates. */
		public final int sectorX;
		public final int sectorZ;

		/** The sub-seed used for position. */
		public final long seed;

		/**
		 * Radius (in blocks) of the empty zone around
		 * {@link #centerX}, {@link #centerZ}.
		 * Computed as {@code maxDim * 1.5 + 32}.
		 */
		public final double voidRadius;

		/** Packed sector key, used to de-duplicate structures. */
		public final long sectorKey;

		public StructureSectorCandidate(
				int centerX, int centerY, int centerZ,
				String nbtFilename,
				int sectorX, int sectorZ,
				long seed, double voidRadius, long sectorKey) {
			this.centerX = centerX;
			this.centerY = centerY;
			this.centerZ = centerZ;
			this.nbtFilename = nbtFilename;
			this.sectorX = sectorX;
			this.sectorZ = sectorZ;
			this.seed = seed;
			this.voidRadius = voidRadius;
			this.sectorKey = sectorKey;
		}

		@Override
		public String toString() {
			return "StructureSectorCandidate{" + nbtFilename
					+ " @ [" + centerX + "," + centerY + "," + centerZ + "]"
					+ " voidR=" + String.format("%.1f", voidRadius) + "}";
		}
	}
}
