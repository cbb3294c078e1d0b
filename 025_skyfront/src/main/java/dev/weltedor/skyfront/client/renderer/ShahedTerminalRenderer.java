/*
 * Draws the terminal block entity as one GLB model, fetched each frame via DroneRenderer.model,
 * and skips the draw when that returns null. The yaw comes from the block state's FACING property
 * through frontToward. The block's own packed light and overlay pass straight to the model.
 */
package dev.weltedor.skyfront.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.weltedor.skyfront.block.ShahedTerminalBlock;
import dev.weltedor.skyfront.block.entity.ShahedTerminalBlockEntity;
import dev.weltedor.skyfront.drone.DroneMod;
import dev.weltedor.skyfront.drone.client.render.DroneRenderer;
import dev.weltedor.skyfront.drone.client.render.GlbModel;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Shahed terminal renderer: draws {@code models/block/shahed_terminal.glb}
 * with the drone GLB pipeline, rotated around the block center toward the
 * block's facing.
 */
@OnlyIn(Dist.CLIENT)
public class ShahedTerminalRenderer implements BlockEntityRenderer<ShahedTerminalBlockEntity> {

    public static final ResourceLocation MODEL = DroneMod.id("models/block/shahed_terminal.glb");

    public ShahedTerminalRenderer(final BlockEntityRendererProvider.Context context) {}

    @Override
    public void m_6922_(final ShahedTerminalBlockEntity terminal, final float partialTicks,
                        final PoseStack stack, final MultiBufferSource buffers,
                        final int packedLight, final int packedOverlay) {
        final GlbModel model = DroneRenderer.model(MODEL);
        // Returning before the push keeps the pose stack balanced when no model is available.
        if (model == null) {
            return;
        }
        final Direction facing = terminal.m_58900_().m_61143_(ShahedTerminalBlock.FACING);
        stack.m_85836_();
        // Shifting to the block center before the rotation, and back after it, makes the turn
        // pivot on (0.5, 0.5) instead of the block corner. Without this pair, the model would
        // swing outside its block for most facings.
        stack.m_252880_(0.5f, 0f, 0.5f);
        stack.m_252781_(Axis.f_252436_.m_252977_(frontToward(facing)));
        stack.m_252880_(-0.5f, 0f, -0.5f);
        model.render(stack, buffers, packedLight, packedOverlay, 0f);
        stack.m_85849_();
    }

    /** Model yaw that turns the model's front toward {@code facing}. */
    static float frontToward(final Direction facing) {
        // Example: a direction whose m_122435_() is 90 gives -90 - 90 = -180 degrees, and one
        // returning 0 gives -90.
        return -facing.m_122435_() - 90f;
    }
}
