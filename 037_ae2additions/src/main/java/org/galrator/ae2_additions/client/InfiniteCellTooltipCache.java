/*
 * Keeps the client's latest tooltip snapshot for each cell id in a concurrent map that apply
 * updates and get reads back.
 */
package org.galrator.ae2_additions.client;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.Nullable;
import org.galrator.ae2_additions.cell.InfiniteCellTooltipSnapshot;

public final class InfiniteCellTooltipCache {
	private static final Map<UUID, InfiniteCellTooltipSnapshot> SNAPSHOTS = new ConcurrentHashMap<>();
	private InfiniteCellTooltipCache() {
	}

	/**
	 * Applies the batch as a delta: a present snapshot replaces the stored one for its id, an
	 * absent one deletes it, and ids not in the batch keep their entries.
	 */
	public static void apply(List<InfiniteCellTooltipSnapshot> snapshots) {
		for (InfiniteCellTooltipSnapshot snapshot : snapshots) {
			if (snapshot.present()) {
				SNAPSHOTS.put(snapshot.cellId(), snapshot);
			} else {
				SNAPSHOTS.remove(snapshot.cellId());
			}
		}
	}

	@Nullable
	public static InfiniteCellTooltipSnapshot get(UUID cellId) {
		return SNAPSHOTS.get(cellId);
	}

	public static void clear() {
		SNAPSHOTS.clear();
	}
}
