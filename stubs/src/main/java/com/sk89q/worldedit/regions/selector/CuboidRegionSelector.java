// Stand-in for WorldEdit's CuboidRegionSelector: a box selection from two corner points, set together or one at a time.
package com.sk89q.worldedit.regions.selector;

import com.sk89q.worldedit.IncompleteRegionException;
import com.sk89q.worldedit.LocalSession;
import com.sk89q.worldedit.entity.Player;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.world.World;

public class CuboidRegionSelector {
    private final World world;
    private BlockVector3 pos1;
    private BlockVector3 pos2;

    public CuboidRegionSelector(World world, BlockVector3 pos1, BlockVector3 pos2) {
        this.world = world;
        this.pos1 = pos1;
        this.pos2 = pos2;
    }

    public World getWorld() {
        return world;
    }

    /** selectPrimary: sets the first corner; false when it was there already */
    public boolean selectPrimary(BlockVector3 position) {
        if (position.equals(pos1)) return false;
        pos1 = position;
        return true;
    }

    /** selectSecondary: sets the second corner; false when it was there already */
    public boolean selectSecondary(BlockVector3 position) {
        if (position.equals(pos2)) return false;
        pos2 = position;
        return true;
    }

    public Region getRegion() throws IncompleteRegionException {
        if (pos1 == null || pos2 == null) throw new IncompleteRegionException();
        BlockVector3 min = BlockVector3.at(Math.min(pos1.getBlockX(), pos2.getBlockX()), Math.min(pos1.getBlockY(), pos2.getBlockY()), Math.min(pos1.getBlockZ(), pos2.getBlockZ()));
        BlockVector3 max = BlockVector3.at(Math.max(pos1.getBlockX(), pos2.getBlockX()), Math.max(pos1.getBlockY(), pos2.getBlockY()), Math.max(pos1.getBlockZ(), pos2.getBlockZ()));
        return new Region() {
            @Override public BlockVector3 getMinimumPoint() { return min; }
            @Override public BlockVector3 getMaximumPoint() { return max; }
        };
    }

    public void learnChanges() {
    }

    /** tells the player the corner just set */
    public void explainSelection(Player player, boolean primary) {
        player.printInfo((primary ? "First" : "Second") + " position set to " + (primary ? pos1 : pos2) + ".");
    }

    /** tells the player the selection's new corners */
    public void explainRegionAdjust(Player player, LocalSession session) {
        try {
            Region r = getRegion();
            player.printInfo("Region set: " + r.getMinimumPoint() + " - " + r.getMaximumPoint());
        } catch (IncompleteRegionException ignored) {
        }
    }
}
