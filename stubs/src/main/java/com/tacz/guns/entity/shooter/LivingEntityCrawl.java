// Stand-in for TACZ's LivingEntityCrawl: puts a crawling shooter into the swimming (crawl) pose and clears it after.
package com.tacz.guns.entity.shooter;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;

public class LivingEntityCrawl {
    private final LivingEntity shooter;

    public LivingEntityCrawl(LivingEntity shooter) {
        this.shooter = shooter;
    }

    public void setCrawlPose(boolean crawling) {
        if (shooter instanceof Player player) player.setForcedPose(crawling ? Pose.SWIMMING : null);
    }
}
