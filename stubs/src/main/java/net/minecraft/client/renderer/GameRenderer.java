// Stand-in for Minecraft's GameRenderer: each frame sets up the main camera from the camera entity (with Forge's
// ComputeCameraAngles) and computes the field of view (with Forge's ComputeFov), as the game does before drawing;
// nothing is drawn. No shader is compiled, so the shader getters answer none.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;

public class GameRenderer {
    /** minecraft */
    private final Minecraft f_109059_;
    /** renderBuffers */
    private final RenderBuffers f_109064_;
    private final Camera mainCamera = new Camera();

    public GameRenderer(Minecraft minecraft, RenderBuffers renderBuffers) {
        this.f_109059_ = minecraft;
        this.f_109064_ = renderBuffers;
    }

    /** getMainCamera() */
    public Camera m_109153_() {
        return mainCamera;
    }

    /** render(float, long, boolean) */
    public void m_109093_(float partialTick, long nanoTime, boolean renderLevel) {
        if (renderLevel && f_109059_.f_91073_ != null) m_109089_(partialTick, nanoTime, new PoseStack());
        f_109059_.m_91265_();
    }

    /** renderLevel(float, long, PoseStack): the camera and field of view of the frame. */
    public void m_109089_(float partialTick, long nanoTime, PoseStack pose) {
        Entity entity = f_109059_.m_91288_() == null ? f_109059_.f_91074_ : f_109059_.m_91288_();
        if (entity == null) return;
        CameraType type = f_109059_.f_91066_.m_92176_();
        mainCamera.m_90575_(f_109059_.f_91073_, entity, !type.m_90612_(), type == CameraType.THIRD_PERSON_FRONT, partialTick);
        ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(this, mainCamera, partialTick,
                mainCamera.m_90590_(), mainCamera.m_90589_(), 0.0F);
        MinecraftForge.EVENT_BUS.post(angles);
        mainCamera.setAnglesInternal(angles.getYaw(), angles.getPitch());
        m_109141_(mainCamera, partialTick, true);
    }

    /** getFov(Camera, float, boolean) */
    public double m_109141_(Camera camera, float partialTick, boolean useFovSetting) {
        double value = useFovSetting ? f_109059_.f_91066_.m_231837_().m_231551_() : 70.0;
        ViewportEvent.ComputeFov event = new ViewportEvent.ComputeFov(this, camera, partialTick, value, useFovSetting);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getFOV();
    }

    /** getPositionShader() */
    public static ShaderInstance m_172757_() {
        return null;
    }

    /** getPositionColorShader() */
    public static ShaderInstance m_172811_() {
        return null;
    }

    /** getPositionColorTexShader() */
    public static ShaderInstance m_172814_() {
        return null;
    }

    /** getPositionTexShader() */
    public static ShaderInstance m_172817_() {
        return null;
    }

    /** getPositionTexColorShader() */
    public static ShaderInstance m_172820_() {
        return null;
    }

    public static ShaderInstance getRendertypeSolidShader() {
        return null;
    }

    public static ShaderInstance getRendertypeCutoutShader() {
        return null;
    }

    public static ShaderInstance getRendertypeCutoutMippedShader() {
        return null;
    }

    public static ShaderInstance getRendertypeTranslucentShader() {
        return null;
    }

    public static ShaderInstance getRendertypeEntityCutoutNoCullShader() {
        return null;
    }

    public static ShaderInstance getRendertypeEntityTranslucentShader() {
        return null;
    }

    public static ShaderInstance getParticleShader() {
        return null;
    }
}
