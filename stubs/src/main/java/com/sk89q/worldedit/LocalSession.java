// Stand-in for WorldEdit's LocalSession: a player's session, holding one selection per world.
package com.sk89q.worldedit;

import java.util.HashMap;
import java.util.Map;

import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.regions.selector.CuboidRegionSelector;
import com.sk89q.worldedit.world.World;

public class LocalSession {
    private final Map<World, CuboidRegionSelector> selectors = new HashMap<>();

    public synchronized void setRegionSelector(World world, CuboidRegionSelector selector) {
        selectors.put(world, selector);
    }

    /**
     * Returns null for a world that has no selector yet, unlike WorldEdit, which always returns a
     * selector.
     */
    public synchronized CuboidRegionSelector getRegionSelector(World world) {
        return selectors.get(world);
    }

    public Region getSelection(World world) throws IncompleteRegionException {
        CuboidRegionSelector selector = getRegionSelector(world);
        if (selector == null) throw new IncompleteRegionException();
        return selector.getRegion();
    }
}
