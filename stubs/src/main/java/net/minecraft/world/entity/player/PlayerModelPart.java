// Stand-in for Minecraft's PlayerModelPart: a toggleable layer of the player skin (only drawn on a client).
package net.minecraft.world.entity.player;

public enum PlayerModelPart {
    CAPE, JACKET, LEFT_SLEEVE, RIGHT_SLEEVE, LEFT_PANTS_LEG, RIGHT_PANTS_LEG, HAT
}
