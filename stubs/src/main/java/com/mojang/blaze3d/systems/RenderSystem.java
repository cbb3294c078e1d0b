// Stand-in for Minecraft's RenderSystem: render state calls. The state that callers read back (projection matrix and
// its sorting, the model-view stack, the shader, shader colour and textures) is kept; nothing is drawn.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import org.joml.Matrix4f;

/**
 * The GL state calls have empty bodies here, while the game's RenderSystem passes them on to
 * OpenGL.
 */
public class RenderSystem {
    private static final PoseStack MODEL_VIEW_STACK = new PoseStack();
    private static final Matrix4f MODEL_VIEW_MATRIX = new Matrix4f();
    private static final float[] SHADER_COLOR = {1.0F, 1.0F, 1.0F, 1.0F};
    private static final Object[] SHADER_TEXTURES = new Object[12];
    private static Matrix4f projectionMatrix = new Matrix4f();
    private static Matrix4f savedProjectionMatrix = new Matrix4f();
    private static VertexSorting vertexSorting = VertexSorting.f_276450_;
    private static VertexSorting savedVertexSorting = VertexSorting.f_276450_;
    private static ShaderInstance shader;

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void blendFunc(GlStateManager.SourceFactor source, GlStateManager.DestFactor dest) {
    }

    public static void enableDepthTest() {
    }

    public static void disableDepthTest() {
    }

    public static void depthMask(boolean flag) {
    }

    public static void enableCull() {
    }

    public static void disableCull() {
    }

    public static void colorMask(boolean r, boolean g, boolean b, boolean a) {
    }

    public static void disableScissor() {
    }

    public static void lineWidth(float width) {
    }

    public static void clear(int mask, boolean checkError) {
    }

    public static void bindTexture(int texture) {
    }

    public static void setShaderColor(float r, float g, float b, float a) {
        SHADER_COLOR[0] = r;
        SHADER_COLOR[1] = g;
        SHADER_COLOR[2] = b;
        SHADER_COLOR[3] = a;
    }

    public static void setShaderTexture(int unit, int textureId) {
        SHADER_TEXTURES[unit] = textureId;
    }

    public static void setShaderTexture(int unit, ResourceLocation texture) {
        // Stores the ResourceLocation itself, whereas the game stores the id of the texture that
        // the texture manager holds for it.
        SHADER_TEXTURES[unit] = texture;
    }

    public static void setShader(Supplier<ShaderInstance> supplier) {
        shader = supplier.get();
    }

    public static void setProjectionMatrix(Matrix4f matrix, VertexSorting sorting) {
        projectionMatrix = new Matrix4f(matrix);
        vertexSorting = sorting;
    }

    public static Matrix4f getProjectionMatrix() {
        return projectionMatrix;
    }

    public static VertexSorting getVertexSorting() {
        return vertexSorting;
    }

    public static void backupProjectionMatrix() {
        savedProjectionMatrix = projectionMatrix;
        savedVertexSorting = vertexSorting;
    }

    public static void restoreProjectionMatrix() {
        projectionMatrix = savedProjectionMatrix;
        vertexSorting = savedVertexSorting;
    }

    public static PoseStack getModelViewStack() {
        return MODEL_VIEW_STACK;
    }

    /** Copies the top of the model-view stack into the model-view matrix. */
    public static void applyModelViewMatrix() {
        // Writes into one shared matrix, so a matrix got earlier from getModelViewMatrix changes
        // too; the game swaps in a fresh copy instead.
        MODEL_VIEW_MATRIX.set(MODEL_VIEW_STACK.m_85850_().m_252922_());
    }

    public static Matrix4f getModelViewMatrix() {
        return MODEL_VIEW_MATRIX;
    }
}
