package dev.welvotra.leashall.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.welvotra.leashall.custom.CustomLeashEntry;
import dev.welvotra.leashall.custom.CustomLeashPhysics;
import dev.welvotra.leashall.custom.CustomLeashRope;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Draws the cached custom leashes as sagging, camera-facing ribbons, one triangle strip per rope.
 */
public final class CustomLeashRibbonRenderer {

    private CustomLeashRibbonRenderer() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * The pose stack holds the view rotation, so vertices are placed relative to the camera. Entries
     * whose target or holder is not known to this client are skipped; a failure in one entry goes
     * to onEntryError and the others are still drawn. Returns how many ropes were drawn.
     */
    public static int drawSnapshotRopes(PoseStack poseStack, Vec3 cameraPosition, Consumer<Throwable> onEntryError) {
        var minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        var entries = CustomLeashSnapshotCache.getEntries(level);
        if (entries.isEmpty()) {
            return 0;
        }

        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        int drawn = 0;
        for (var entry : entries) {
            try {
                if (drawEntry(level, buffers, pose, cameraPosition, entry)) {
                    drawn++;
                }
            } catch (Throwable failure) {
                onEntryError.accept(failure);
            }
        }
        return drawn;
    }

    private static boolean drawEntry(ClientLevel level, MultiBufferSource.BufferSource buffers, Matrix4f pose,
                                     Vec3 cameraPosition, CustomLeashEntry entry) {
        var target = entry.getLivingTargetOrNull(level);
        if (target == null) {
            return false;
        }
        var holderAnchor = entry.getHolderAnchorOrNull(level);
        if (holderAnchor == null) {
            return false;
        }

        var points = CustomLeashRope.getSagPoints(CustomLeashPhysics.getAnchor(target), holderAnchor);
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110475_());
        for (int index = 0; index < points.size(); index++) {
            var point = points.get(index);
            var relative = point.m_82546_(cameraPosition);
            var side = CustomLeashRope.getRibbonOffset(relative, CustomLeashRope.getDirectionAt(points, index));
            int light = LevelRenderer.m_109541_(level, BlockPos.m_274446_(point));
            addVertex(consumer, pose, relative.m_82549_(side), light);
            addVertex(consumer, pose, relative.m_82546_(side), light);
        }
        // Each rope is its own strip, so it is ended before the next rope starts.
        buffers.m_109912_(RenderType.m_110475_());
        return true;
    }

    private static void addVertex(VertexConsumer consumer, Matrix4f pose, Vec3 position, int light) {
        consumer.m_252986_(pose, (float) position.f_82479_, (float) position.f_82480_, (float) position.f_82481_)
                .m_6122_(CustomLeashRope.RED, CustomLeashRope.GREEN, CustomLeashRope.BLUE, CustomLeashRope.ALPHA)
                .m_85969_(light)
                .m_5752_();
    }
}
