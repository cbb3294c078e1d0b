// Stand-in for Minecraft's WalkAnimationState: the limb swing of a walking entity, eased towards a target speed.
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speed;
    private float position;

    /** update(float, float): eases the speed towards the target by the given share and moves the swing on */
    public void m_267566_(float targetSpeed, float lerp) {
        speed += (targetSpeed - speed) * lerp;
        position += speed;
    }
}
