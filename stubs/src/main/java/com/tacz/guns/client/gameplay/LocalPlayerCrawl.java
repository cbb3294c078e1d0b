// Stand-in for TACZ's LocalPlayerCrawl: the client half; puts the local player into the crawl pose and clears it.
package com.tacz.guns.client.gameplay;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Pose;

public class LocalPlayerCrawl {
    private final LocalPlayer player;

    public LocalPlayerCrawl(LocalPlayer player) {
        this.player = player;
    }

    public void setCrawlPose(boolean crawling) {
        player.setForcedPose(crawling ? Pose.SWIMMING : null);
    }
}
