/*
 * Turns a model part's pivot, rotation and scale into a block-unit matrix: pixel offsets are
 * divided by 16 after extraX is added to x, then rotation in Z, Y, X order and scale are applied.
 */
package com.syvatro.newphone.client.zphone;

import net.minecraft.client.model.geom.ModelPart;

import org.joml.Matrix4f;

public final class PhoneCallPoseGeometry {
    private PhoneCallPoseGeometry() {
    }

    public static Matrix4f part(final ModelPart part, final float extraX) {
        return new Matrix4f()
                .translate((part.f_104200_ + extraX) / 16F, part.f_104201_ / 16F, part.f_104202_ / 16F)
                .rotateZYX(part.f_104205_, part.f_104204_, part.f_104203_)
                .scale(part.f_233553_, part.f_233554_, part.f_233555_);
    }
}
