/*
 * Draws a bent two-segment arm on the player model for each arm whose hand holds an MPHONE-type
 * phone during its call animation. Mod-bus events register a wide and a slim arm mesh and attach
 * one layer per skin renderer. Each frame the layer reads the animation progress per arm, places
 * shoulder, wrist and elbow points from the arm and head poses, and stretches one mesh segment
 * between each pair. The nested Visibility handler hides that side's model parts for the same
 * render and restores their earlier flags afterwards.
 */
package com.syvatro.newphone.client.zphone;

import com.syvatro.newphone.PhoneInventoryUtil;
import com.syvatro.newphone.phone.animation.PhoneCallPlacement;
import com.syvatro.newphone.phone.device.PhoneDeviceType;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "newphone", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class PhoneCallPlayerLayer
        extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    /**
     * Wide and slim arm meshes; layers bakes the one that matches each skin's renderer.
     */
    private static final ModelLayerLocation NORMAL = new ModelLayerLocation(
            new ResourceLocation("newphone", "call_arm"), "main");
    private static final ModelLayerLocation SLIM = new ModelLayerLocation(
            new ResourceLocation("newphone", "call_arm_slim"), "main");

    /**
     * Baked parts named right0, right1, left0 and left1, each with a _sleeve twin; segment looks
     * them up by name.
     */
    private final ModelPart mesh;
    private final boolean slim;

    private PhoneCallPlayerLayer(final PlayerRenderer renderer, final ModelPart mesh,
            final boolean slim) {
        super(renderer);
        this.mesh = mesh;
        this.slim = slim;
    }

    @SubscribeEvent
    public static void definitions(final EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(NORMAL, () -> definition(false));
        event.registerLayerDefinition(SLIM, () -> definition(true));
    }

    @SubscribeEvent
    public static void layers(final EntityRenderersEvent.AddLayers event) {
        // Only the skin named "slim" gets the slim mesh, and every other skin uses the wide one.
        // Null renderers are skipped.
        for (final String skin : event.getSkins()) {
            final PlayerRenderer renderer = (PlayerRenderer) event.getSkin(skin);
            final boolean slim = skin.equals("slim");

            if (renderer != null) {
                renderer.m_115326_(new PhoneCallPlayerLayer(renderer,
                        event.getEntityModels().m_171103_(slim ? SLIM : NORMAL), slim));
            }
        }
    }

    // Builds two arm segments per side, each with an optional sleeve overlay.
    private static LayerDefinition definition(final boolean slim) {
        final MeshDefinition mesh = new MeshDefinition();
        final float width = slim ? 3 : 4;

        for (final String side : new String[] { "right", "left" }) {
            for (int segment = 0; segment < 2; segment++) {
                for (final boolean sleeve : new boolean[] { false, true }) {
                    final boolean right = side.equals("right");
                    // UV origins follow the 64x64 skin layout: right arm (40,16), right sleeve
                    // (40,32), left arm (32,48), left sleeve (48,48). Segment 1 starts 6 rows
                    // lower, so right1_sleeve samples from (40,38).
                    final int u = right ? 40 : sleeve ? 48 : 32;
                    final int v = right ? sleeve ? 32 : 16 : 48;
                    // Each cube is centred on x, runs 6 pixels along +y from its origin and is 4
                    // deep; the sleeve copy is inflated by 0.25.
                    mesh.m_171576_().m_171599_(side + segment + (sleeve ? "_sleeve" : ""),
                            CubeListBuilder.m_171558_()
                                    .m_171514_(u, v + 6 * segment)
                                    .m_171488_(-width / 2f, 0, -2, width, 6, 4,
                                            new CubeDeformation(sleeve ? 0.25F : 0)),
                            PartPose.f_171404_);
                }
            }
        }

        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    /**
     * The arm maps to the main hand when it is the entity's main arm, and to the off hand
     * otherwise. Progress is 0 unless that hand holds a phone of type MPHONE, so other phones
     * leave the arm alone.
     */
    public static float progress(final LivingEntity player, final HumanoidArm arm) {
        final InteractionHand hand = player.m_5737_() == arm ? InteractionHand.MAIN_HAND
                : InteractionHand.OFF_HAND;
        return PhoneInventoryUtil.isPhone(player.m_21120_(hand))
                && PhoneInventoryUtil.deviceType(player.m_21120_(hand)) == PhoneDeviceType.MPHONE
                        ? PhoneCallAnimation.progress(player, hand)
                        : 0.0F;
    }

    @Override
    public void m_6494_(final PoseStack pose, final MultiBufferSource buffers, final int light,
            final AbstractClientPlayer player, final float walk, final float walkAmount,
            final float partial, final float age, final float yaw, final float pitch) {
        final PlayerModel<AbstractClientPlayer> model = this.m_117386_();
        // Transform built from the head part's current pose, passed to PhoneCallPlacement.grip to
        // derive the wrist target.
        final Matrix4f head = PhoneCallPoseGeometry.part(model.f_102808_, 0);

        for (final HumanoidArm arm : HumanoidArm.values()) {
            final float amount = progress(player, arm);
            // This is the same 0.001 threshold as Visibility.before, so an arm is redrawn here
            // when its model parts were hidden there.
            if (amount <= 0.001F) {
                continue;
            }

            final int side = arm == HumanoidArm.RIGHT ? 1 : -1;
            final ModelPart bone = side == 1 ? model.f_102811_ : model.f_102812_;
            final Matrix4f neutral = PhoneCallPoseGeometry.part(bone, 0);
            // centre is the x of the arm's mid-line relative to its pivot: -1/16 for a wide right
            // arm and +0.5/16 for a slim left one. Shoulder and idle wrist lie 0.75 blocks apart
            // on that line, the length of two 0.375-block segments.
            final float centre = -side * (this.slim ? 0.5F : 1) / 16F;
            final Vector3f shoulder = neutral
                    .transformPosition(new Vector3f(centre, -0.125F, 0));
            final Vector3f idleWrist = neutral
                    .transformPosition(new Vector3f(centre, 0.625F, 0));
            final Vector3f wrist = new Vector3f(idleWrist)
                    .lerp(PhoneCallPlacement.grip(head, side), amount);
            // lerp mutates straight, so elbow is that same vector. It sits at the shoulder-wrist
            // midpoint at amount 0 and moves to the PhoneCallPlacement.elbow point at amount 1.
            final Vector3f straight = new Vector3f(shoulder).lerp(wrist, 0.5F);
            final Vector3f elbow = straight.lerp(
                    PhoneCallPlacement.elbow(shoulder, wrist, side), amount);

            this.segment(pose, buffers, light, player, side, 0, shoulder, elbow);
            this.segment(pose, buffers, light, player, side, 1, elbow, wrist);
        }
    }

    // Stretches a 6-pixel segment along the line from start to end.
    private void segment(final PoseStack pose, final MultiBufferSource buffers, final int light,
            final AbstractClientPlayer player, final int side, final int segment,
            final Vector3f start, final Vector3f end) {
        final Vector3f delta = new Vector3f(end).sub(start);
        final float length = delta.length();
        // Skipping near-zero lengths keeps the normalising and the scaling below from dividing by
        // zero.
        if (length < 0.0001F) {
            return;
        }

        pose.m_85836_();
        pose.m_252880_(start.x, start.y, start.z);
        // div normalises delta in place; the rotation turns +y, along which the 6-pixel cube runs,
        // onto the segment direction.
        pose.m_252781_(new Quaternionf().rotationTo(new Vector3f(0, 1, 0),
                delta.div(length)));
        // Scaling y by length/0.375 makes the 0.375-block cube end exactly at end; for example, a
        // 0.3-block segment gets scale 0.8.
        pose.m_85841_(1, length / 0.375F, 1);

        final String key = (side == 1 ? "right" : "left") + segment;
        this.mesh.m_171324_(key).m_104301_(pose,
                buffers.m_6299_(RenderType.m_110446_(player.m_108560_())),
                light, OverlayTexture.f_118083_);

        // The sleeve overlay is drawn only when the player shows that side's sleeve part.
        if (player.m_36170_(side == 1 ? PlayerModelPart.RIGHT_SLEEVE
                : PlayerModelPart.LEFT_SLEEVE)) {
            this.mesh.m_171324_(key + "_sleeve").m_104301_(pose, buffers.m_6299_(
                    RenderType.m_110473_(player.m_108560_())),
                    light, OverlayTexture.f_118083_);
        }
        pose.m_85849_();
    }

    // Hides the vanilla arms while the call layer draws its own, then restores them.
    @Mod.EventBusSubscriber(modid = "newphone", value = Dist.CLIENT)
    public static final class Visibility {
        /**
         * Saved visibility per renderer, in the order right arm, left arm and the two parts hidden
         * with them. Identity keys let the wide and slim renderers each keep their own entry
         * between Pre and Post.
         */
        private static final Map<PlayerRenderer, boolean[]> previous = new IdentityHashMap<>();

        @SubscribeEvent
        public static void before(final RenderPlayerEvent.Pre event) {
            final PlayerModel<AbstractClientPlayer> model = event.getRenderer().m_7200_();
            final boolean right = progress(event.getEntity(), HumanoidArm.RIGHT) > 0.001F;
            final boolean left = progress(event.getEntity(), HumanoidArm.LEFT) > 0.001F;
            // Nothing is saved when neither arm is animated, so after finds no entry and leaves
            // the model alone.
            if (!right && !left) {
                return;
            }

            // All four flags are saved even if only one side is hidden, so after can restore each
            // one unconditionally.
            previous.put(event.getRenderer(), new boolean[] { model.f_102811_.f_104207_,
                    model.f_102812_.f_104207_, model.f_103375_.f_104207_, model.f_103374_.f_104207_ });
            if (right) {
                model.f_102811_.f_104207_ = false;
                model.f_103375_.f_104207_ = false;
            }
            if (left) {
                model.f_102812_.f_104207_ = false;
                model.f_103374_.f_104207_ = false;
            }
        }

        @SubscribeEvent
        public static void after(final RenderPlayerEvent.Post event) {
            final boolean[] saved = previous.remove(event.getRenderer());
            if (saved == null) {
                return;
            }

            final PlayerModel<AbstractClientPlayer> model = event.getRenderer().m_7200_();
            model.f_102811_.f_104207_ = saved[0];
            model.f_102812_.f_104207_ = saved[1];
            model.f_103375_.f_104207_ = saved[2];
            model.f_103374_.f_104207_ = saved[3];
        }
    }
}
