// Stand-in for Minecraft's PlayerRenderer: the player renderer with the player model (wide or slim); the hand
// renders draw nothing.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;

public class PlayerRenderer extends LivingEntityRenderer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    public PlayerRenderer(EntityRendererProvider.Context context, boolean slim) {
        // Unlike Minecraft, no layers such as armor, held items or cape are added here, so
        // rendering a player runs none.
        super(context, new PlayerModel<>(context.m_174023_(slim ? ModelLayers.f_171166_ : ModelLayers.f_171162_), slim), 0.5F);
    }

    @Override
    public ResourceLocation m_5478_(AbstractClientPlayer player) {
        return player.m_108560_();
    }

    /** renderRightHand(PoseStack, MultiBufferSource, int, AbstractClientPlayer) */
    public void m_117770_(PoseStack pose, MultiBufferSource buffers, int packedLight, AbstractClientPlayer player) {
    }

    /** renderLeftHand(PoseStack, MultiBufferSource, int, AbstractClientPlayer) */
    public void m_117813_(PoseStack pose, MultiBufferSource buffers, int packedLight, AbstractClientPlayer player) {
    }
}
