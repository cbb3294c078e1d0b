// Stand-in for AE2's ManagedGridNode: a machine's grid node; the in-world nodes of a level are kept by position and
// regrouped into grids (connected on sides that both neighbours expose) whenever one is created, removed or re-exposed.
package appeng.me;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IManagedGridNode;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

/**
 * Each regroup copies the level's position map and floods out in six directions from every
 * unvisited node to build fresh grids. A node gets its new grid only when the grid's members
 * differ, so nodes whose group is unchanged keep their old grid and its mounts.
 */
public class ManagedGridNode<T> implements IManagedGridNode, IGridNode {
    private static final Map<Level, Map<BlockPos, ManagedGridNode<?>>> IN_WORLD = new WeakHashMap<>();

    private final T owner;
    private final IGridNodeListener<? super T> listener;
    private final Map<Class<?>, Object> services = new HashMap<>();
    private Set<Direction> exposed = EnumSet.allOf(Direction.class);
    private Level level;
    private BlockPos pos;
    private Grid grid;

    public ManagedGridNode(T owner, IGridNodeListener<? super T> listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public IGridNode getNode() {
        return level == null ? null : this;
    }

    @Override
    public IGrid getGrid() {
        return grid;
    }

    @Override
    public <S> S getService(Class<S> serviceClass) {
        return serviceClass.cast(services.get(serviceClass));
    }

    /**
     * Online here only means belonging to a grid; AE2 also requires the node to be powered.
     */
    @Override
    public boolean isOnline() {
        return grid != null;
    }

    @Override
    public IManagedGridNode setExposedOnSides(Set<Direction> directions) {
        exposed = directions.isEmpty() ? EnumSet.noneOf(Direction.class) : EnumSet.copyOf(directions);
        if (level != null) regroup(level);
        return this;
    }

    @Override
    public <S> IManagedGridNode addService(Class<S> serviceClass, S service) {
        services.put(serviceClass, service);
        return this;
    }

    @Override
    public void create(Level level, BlockPos pos) {
        if (this.level != null) destroy();
        this.level = level;
        this.pos = pos;
        synchronized (IN_WORLD) {
            IN_WORLD.computeIfAbsent(level, l -> new HashMap<>()).put(this.pos, this);
        }
        regroup(level);
    }

    @Override
    public void destroy() {
        if (level == null) return;
        Level was = level;
        synchronized (IN_WORLD) {
            Map<BlockPos, ManagedGridNode<?>> nodes = IN_WORLD.get(was);
            if (nodes != null) nodes.remove(pos, this);
        }
        level = null;
        pos = null;
        setGrid(null);
        regroup(was);
    }

    private boolean connects(ManagedGridNode<?> other, Direction towards) {
        return exposed.contains(towards) && other.exposed.contains(towards.m_122424_());
    }

    private static void regroup(Level level) {
        List<ManagedGridNode<?>> all;
        Map<BlockPos, ManagedGridNode<?>> byPos;
        synchronized (IN_WORLD) {
            byPos = new HashMap<>(IN_WORLD.getOrDefault(level, Collections.emptyMap()));
            all = new ArrayList<>(byPos.values());
        }
        Set<ManagedGridNode<?>> seen = new HashSet<>();
        Map<ManagedGridNode<?>, Grid> assigned = new HashMap<>();
        for (ManagedGridNode<?> start : all) {
            if (!seen.add(start)) continue;
            Grid g = new Grid();
            Deque<ManagedGridNode<?>> queue = new ArrayDeque<>(List.of(start));
            while (!queue.isEmpty()) {
                ManagedGridNode<?> n = queue.poll();
                g.nodes.add(n);
                assigned.put(n, g);
                for (Direction d : Direction.values()) {
                    ManagedGridNode<?> next = byPos.get(n.pos.m_121945_(d));
                    if (next != null && n.connects(next, d) && seen.add(next)) queue.add(next);
                }
            }
        }
        for (ManagedGridNode<?> n : all) {
            Grid g = assigned.get(n);
            if (n.grid == null || !n.grid.nodes.equals(g.nodes)) n.setGrid(g);
        }
    }

    private void setGrid(Grid g) {
        grid = g;
        listener.onGridChanged(owner, this);
        listener.onStateChanged(owner, this, IGridNodeListener.State.GRID_BOOT);
    }

    @Override
    public String toString() {
        return "node of " + owner + (pos == null ? "" : " at " + pos);
    }
}
