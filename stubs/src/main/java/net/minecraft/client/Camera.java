// Stand-in for Minecraft's Camera: the view position and angles, set up each frame from the camera entity (its eye
// position and rotation, as in first person).
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.f_82478_;
    private float xRot;
    private float yRot;

    /** setup(BlockGetter, Entity, boolean, boolean, float) */
    public void m_90575_(BlockGetter level, Entity entity, boolean detached, boolean mirrored, float partialTick) {
        m_90572_(entity.m_5675_(partialTick), entity.m_5686_(partialTick));
        Vec3 eye = entity.m_20299_(partialTick);
        m_90584_(eye.f_82479_, eye.f_82480_, eye.f_82481_);
    }

    /** setRotation(float, float) */
    protected void m_90572_(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    /** setPosition(double, double, double) */
    protected void m_90584_(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
    }

    /** Sets the angles Forge's ComputeCameraAngles gave. */
    public void setAnglesInternal(float yaw, float pitch) {
        this.yRot = yaw;
        this.xRot = pitch;
    }

    /** getPosition() */
    public Vec3 m_90583_() {
        return position;
    }

    /** getXRot() */
    public float m_90589_() {
        return xRot;
    }

    /** getYRot() */
    public float m_90590_() {
        return yRot;
    }
}
