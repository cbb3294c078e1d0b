package de.calvalor.absoluteafkcinema.client;

import net.minecraft.world.phys.Vec3;

/**
 * One frame of the virtual camera: where it stands, where it looks (degrees, as Minecraft counts
 * them), its roll in degrees and the factor applied to the field of view.
 */
public record CameraPose(Vec3 pos, float yaw, float pitch, float roll, float fovScale) {

    /** A pose at {@code pos} turned toward {@code look}. */
    public static CameraPose lookingAt(Vec3 pos, Vec3 look, float roll, float fovScale) {
        float[] angles = CamMath.lookAt(pos, look);
        return new CameraPose(pos, angles[0], angles[1], roll, fovScale);
    }

    /** The same view, moved to {@code pos}. */
    public CameraPose withPos(Vec3 pos) {
        return new CameraPose(pos, yaw, pitch, roll, fovScale);
    }
}
