// Stand-in for Minecraft's PoseStack: a stack of pose and normal matrices (JOML), transformed for real.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> poseStack = new ArrayDeque<>();

    public PoseStack() {
        poseStack.add(new Pose(new Matrix4f(), new Matrix3f()));
    }

    /** translate(double, double, double) */
    public void m_85837_(double x, double y, double z) {
        m_252880_((float) x, (float) y, (float) z);
    }

    /** translate(float, float, float) */
    public void m_252880_(float x, float y, float z) {
        poseStack.getLast().pose.translate(x, y, z);
    }

    /** scale(float, float, float) */
    public void m_85841_(float x, float y, float z) {
        Pose p = poseStack.getLast();
        p.pose.scale(x, y, z);
        if (x == y && y == z) {
            if (x < 0) p.normal.scale(-1.0F);
            return;
        }
        float ix = 1.0F / x, iy = 1.0F / y, iz = 1.0F / z;
        // k is the cube root of the product of the three inverse scales; Minecraft's PoseStack
        // uses the inverse cube root of that product instead, so normals here differ from the
        // game's after an uneven scale.
        float k = (float) Math.cbrt(ix * iy * iz);
        p.normal.scale(k * ix, k * iy, k * iz);
    }

    /** mulPose(Quaternionf) */
    public void m_252781_(Quaternionf rotation) {
        Pose p = poseStack.getLast();
        p.pose.rotate(rotation);
        p.normal.rotate(rotation);
    }

    /** mulPoseMatrix(Matrix4f) */
    public void m_252931_(Matrix4f matrix) {
        poseStack.getLast().pose.mul(matrix);
    }

    /** pushPose() */
    public void m_85836_() {
        Pose p = poseStack.getLast();
        poseStack.addLast(new Pose(new Matrix4f(p.pose), new Matrix3f(p.normal)));
    }

    /** popPose() */
    public void m_85849_() {
        poseStack.removeLast();
    }

    /** last() */
    public Pose m_85850_() {
        return poseStack.getLast();
    }

    /** setIdentity() */
    public void m_166856_() {
        Pose p = poseStack.getLast();
        p.pose.identity();
        p.normal.identity();
    }

    public static final class Pose {
        final Matrix4f pose;
        final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        /** pose() */
        public Matrix4f m_252922_() {
            return pose;
        }

        /** normal() */
        public Matrix3f m_252943_() {
            return normal;
        }
    }
}
