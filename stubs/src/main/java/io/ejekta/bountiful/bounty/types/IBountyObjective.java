// Stand-in for Bountiful's IBountyObjective: an entry kind a player works towards.
package io.ejekta.bountiful.bounty.types;

import net.minecraft.world.entity.player.Player;

import io.ejekta.bountiful.bounty.BountyDataEntry;

public interface IBountyObjective extends IBountyType {
    Progress getProgress(BountyDataEntry data, Player player);
}
