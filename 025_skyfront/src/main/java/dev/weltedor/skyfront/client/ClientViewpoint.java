package dev.weltedor.skyfront.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Позиція точки огляду на клієнті: сутність камери, інакше гравець, інакше нуль.
 */
public final class ClientViewpoint {

    /**
     * The camera entity comes first, so spectating measures from the spectated entity.
     * Vec3.f_82478_ is the fallback when there is neither a camera entity nor a player.
     */
    public static Vec3 position() {
        Minecraft minecraft = Minecraft.m_91087_();
        Entity camera = minecraft.m_91288_();
        if (camera != null) return camera.m_20182_();
        return minecraft.f_91074_ != null ? minecraft.f_91074_.m_20182_() : Vec3.f_82478_;
    }

    private ClientViewpoint() {}
}
