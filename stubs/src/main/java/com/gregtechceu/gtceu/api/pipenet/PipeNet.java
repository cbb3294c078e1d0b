// Stand-in for GTCEu's PipeNet: one connected network of pipe nodes, by position.
package com.gregtechceu.gtceu.api.pipenet;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;

public class PipeNet {
    /** One pipe of a net. */
    public static class Node {
        public final BlockPos pos;

        public Node(BlockPos pos) {
            this.pos = pos;
        }
    }

    final Map<BlockPos, Node> nodes = new LinkedHashMap<>();

    public Map<BlockPos, Node> getAllNodes() {
        return Collections.unmodifiableMap(nodes);
    }
}
