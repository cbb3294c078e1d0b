// Stand-in for GTCEu's LevelPipeNet: the pipe nets of one kind in one level; adding a node joins (and merges) the nets beside it.
package com.gregtechceu.gtceu.api.pipenet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;

public class LevelPipeNet<N extends PipeNet> {
    private final Supplier<N> netFactory;
    private final List<N> nets = new ArrayList<>();

    protected LevelPipeNet(Supplier<N> netFactory) {
        this.netFactory = netFactory;
    }

    /** The level's instance of a kind of pipe net, kept while the level lives. */
    protected static <L extends LevelPipeNet<?>> L getOrCreate(Map<ServerLevel, L> byLevel, ServerLevel level, Function<ServerLevel, L> factory) {
        synchronized (byLevel) {
            return byLevel.computeIfAbsent(level, factory);
        }
    }

    protected static <L> Map<ServerLevel, L> perLevel() {
        return new WeakHashMap<>();
    }

    @Nullable
    public N getNetFromPos(BlockPos pos) {
        for (N net : nets) if (net.nodes.containsKey(pos)) return net;
        return null;
    }

    public void addNode(BlockPos pos) {
        if (getNetFromPos(pos) != null) return;
        N joined = null;
        for (Direction d : Direction.values()) {
            N other = getNetFromPos(pos.m_121945_(d));
            if (other == null || other == joined) continue;
            if (joined == null) joined = other;
            else {
                joined.nodes.putAll(other.nodes);
                nets.remove(other);
            }
        }
        if (joined == null) {
            joined = netFactory.get();
            nets.add(joined);
        }
        joined.nodes.put(pos, new PipeNet.Node(pos));
    }

    /** Removes the node; its net is split into the parts that stay connected. */
    public void removeNode(BlockPos pos) {
        N net = getNetFromPos(pos);
        if (net == null) return;
        net.nodes.remove(pos);
        nets.remove(net);
        List<BlockPos> rest = new ArrayList<>(net.nodes.keySet());
        for (BlockPos p : rest) addNode(p);
    }
}
