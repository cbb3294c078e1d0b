/*
 * An immutable snapshot of one cell's tooltip data, carried from server to client for sync.
 */
package org.galrator.ae2_additions.cell;

import appeng.api.stacks.GenericStack;

import java.util.List;
import java.util.UUID;

public record InfiniteCellTooltipSnapshot(UUID cellId, long storedItemCount, long usedTypes, List<GenericStack> tooltipStacks, boolean present) {
}
