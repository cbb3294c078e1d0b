/*
 * Builds JOML matrices that move the held phone from the hand to the ear during a call, and places
 * the arm's elbow. align forms the start pose from heldItem and a caller's idle transform and the
 * end pose from atEar. It interpolates the two with blend and re-expresses the result relative to
 * the hand. The side argument mirrors X offsets and Y turns by its sign, and offsets are written
 * in sixteenths.
 */
package com.syvatro.newphone.phone.animation;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class PhoneCallPlacement {
    public static final float EAR_X = 4.65F / 16F;
    public static final float EAR_Y = -0.25F;

    private PhoneCallPlacement() {}

    /**
     * Builds the bobbing sway plus the pitch and yaw lag applied to the
     * held phone.
     */
    public static Matrix4f viewMovement(
            float phase, float bob, float pitchLag, float yawLag) {
        // At phase 0.5, side is 1 and down about 0, so the phone shifts bob*0.5 sideways, moves no
        // lower and rolls 3*bob degrees.
        float side = (float) Math.sin(phase * Math.PI);
        float down = (float) Math.cos(phase * Math.PI);
        return new Matrix4f()
                .translate(side * bob * 0.5F, -Math.abs(down * bob), 0F)
                .rotateZ((float) Math.toRadians(side * bob * 3F))
                .rotateX((float) Math.toRadians(
                        Math.abs(Math.cos(phase * Math.PI - 0.2D) * bob) * 5D))
                .rotateX((float) Math.toRadians(pitchLag))
                .rotateY((float) Math.toRadians(yawLag));
    }

    public static Matrix4f heldItem(int side) {
        return new Matrix4f()
                .rotateX(-(float) Math.PI / 2F)
                .rotateY((float) Math.PI)
                .translate(side / 16F, 0.125F, -0.625F);
    }

    public static Matrix4f atEar(Matrix4f head, int side) {
        return new Matrix4f(head)
                .translate(-side * EAR_X, EAR_Y, 0F)
                .rotateX((float) Math.PI)
                .rotateY(-side * (float) Math.PI / 2F)
                .scale(0.78F)
                .translate(-5F / 16F, -0.840725F, -0.021875F);
    }

    public static Vector3f grip(Matrix4f head, int side) {
        return head.transformPosition(new Vector3f(-side * 5.8F / 16F,
                -2.2F / 16F, 0.2F / 16F));
    }

    public static Matrix4f align(Matrix4f arm, Matrix4f head, Matrix4f idle,
            int side, float progress) {
        Matrix4f hand = new Matrix4f(arm).mul(heldItem(side));
        // The -0.5 shift here and the +0.5 after blending cancel at progress 0. There blend copies
        // start and the inverse of hand cancels hand, leaving exactly idle.
        Matrix4f start = new Matrix4f(hand).mul(idle).translate(-0.5F, -0.5F, -0.5F);
        Matrix4f end = atEar(head, side);
        return new Matrix4f(hand).invert()
                .mul(blend(start, end, progress)).translate(0.5F, 0.5F, 0.5F);
    }

    public static Matrix4f blend(Matrix4f a, Matrix4f b, float progress) {
        float p = Math.max(0F, Math.min(1F, progress));
        if (p == 0F) return new Matrix4f(a);
        if (p == 1F) return new Matrix4f(b);
        // Translation and scale are interpolated linearly and rotation by slerp of normalised
        // quaternions, then recombined. The ends above return copies, so p=0 or p=1 reproduces an
        // input exactly.
        Vector3f translation = a.getTranslation(new Vector3f())
                .lerp(b.getTranslation(new Vector3f()), p);
        Vector3f scale = a.getScale(new Vector3f())
                .lerp(b.getScale(new Vector3f()), p);
        Quaternionf rotation = a.getUnnormalizedRotation(new Quaternionf()).normalize()
                .slerp(b.getUnnormalizedRotation(new Quaternionf()).normalize(), p);
        return new Matrix4f().translationRotateScale(translation, rotation, scale);
    }

    /** Places the elbow between shoulder and wrist, bent outward and back. */
    public static Vector3f elbow(Vector3f shoulder, Vector3f wrist, int side) {
        Vector3f delta = new Vector3f(wrist).sub(shoulder);
        float distance = delta.length();
        if (distance < 0.0001F) return new Vector3f(shoulder);
        Vector3f direction = delta.div(distance);
        Vector3f bend = new Vector3f(-side * 0.25F, 0F, -1F);
        // Removes the part of bend that lies along the shoulder-wrist line, leaving a unit vector
        // perpendicular to it.
        bend.sub(new Vector3f(direction).mul(bend.dot(direction))).normalize();
        float limb = 6F / 16F;
        // Both segments are 6/16 long, so the elbow sits off the midpoint by sqrt(L²-d²/4). For
        // d=0.5 that is sqrt(0.140625-0.0625)≈0.28, and beyond d=0.75 the offset is 0 and the arm
        // is straight.
        float offset = (float) Math.sqrt(Math.max(0F,
                limb * limb - distance * distance * 0.25F));
        return new Vector3f(shoulder).lerp(wrist, 0.5F).add(bend.mul(offset));
    }
}
