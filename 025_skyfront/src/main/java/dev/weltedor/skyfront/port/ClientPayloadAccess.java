/*
 * Returns the client's local player, or null when there is none; the class loads only on the
 * client side.
 */
package dev.weltedor.skyfront.port;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.jetbrains.annotations.Nullable;

@OnlyIn(Dist.CLIENT)
final class ClientPayloadAccess {
    @Nullable
    static Player player() {
        return Minecraft.m_91087_().f_91074_;
    }

    private ClientPayloadAccess() {
    }
}
