package dev.weltedor.skyfront.drone.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.weltedor.skyfront.drone.DroneMod;
import dev.weltedor.skyfront.drone.GrenadeAttachments;
import dev.weltedor.skyfront.drone.entity.DroneEntity;
import dev.weltedor.skyfront.drone.entity.InterceptorDroneEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;

/**
 * Draws a drone entity from a .glb model, plus whatever item it carries.
 *
 * Models are read once per {@code #reload} and cached; a model that fails to
 * load is remembered and not retried until the next reload.
 */
public class DroneRenderer<T extends DroneEntity> extends EntityRenderer<T> {
    /**
     * Each model location must also appear in MODELS, or it is only loaded lazily on first draw
     * instead of at reload.
     */
    public static final ResourceLocation RECON_MODEL = DroneMod.id("models/entity/drone.glb");
    /** Multiplies the model's own vertices. */
    public static final float RECON_SCALE = 0.025f;

    public static final ResourceLocation FPV_MODEL = DroneMod.id("models/entity/p1sun.glb");
    /** One model unit per block. */
    public static final float FPV_SCALE = 1.0f;
    /**
     * Body pitch (deg) at which the FPV airframe reads as level.
     * See {@link #tailSitter(float)}.
     */
    public static final float FPV_LEVEL_AT_PITCH = -40.7f;

    public static final ResourceLocation MOLNIYA_MODEL = DroneMod.id("models/entity/molniya.glb");
    public static final ResourceLocation FPV_QUAD_MODEL = DroneMod.id("models/entity/fpv.glb");
    public static final float FPV_QUAD_SCALE = 1.2f;
    public static final float MOLNIYA_SCALE = 1.4f;
    /** Same as FPV_LEVEL_AT_PITCH, for Molniya. */
    public static final float MOLNIYA_LEVEL_AT_PITCH = -21.1f;

    /**
     * Only these are loaded eagerly by reload. Any other location, such as the stand model, loads
     * on its first model() call.
     */
    private static final List<ResourceLocation> MODELS = List.of(RECON_MODEL, FPV_MODEL, MOLNIYA_MODEL, FPV_QUAD_MODEL);

    /** Which models' propellers spin. */
    private static final Map<ResourceLocation, Boolean> SPIN_PROPELLERS = Map.of(RECON_MODEL, true, FPV_MODEL, true, MOLNIYA_MODEL, true, FPV_QUAD_MODEL, true);

    /**
     * Static, so every renderer shares these caches, including DroneStandRenderer. A location is
     * in at most one of LOADED and FAILED between reloads.
     */
    private static final Map<ResourceLocation, GlbModel> LOADED = new HashMap<>();
    private static final Map<ResourceLocation, Boolean> FAILED = new HashMap<>();

    private final ResourceLocation model;
    private final float scale;
    /** Centre the model on x/z. */
    private final boolean centreOnBounds;
    /** Extra pitch applied on top of the drone's attitude. */
    private final ModelTrim trim;

    /** A render-time trim on top of the drone's attitude. */
    @FunctionalInterface
    public interface ModelTrim {
        /** Degrees about the X axis. */
        float degrees(DroneEntity drone, float partialTick);
    }

    /** No trim. */
    public static final ModelTrim AS_HELD = (drone, partialTick) -> 0f;

    /**
     * Counteracts a share (0..1) of the body pitch, fading out smoothly
     * between 50 and 85 degrees of pitch.
     */
    public static ModelTrim gentlerLean(float share) {
        return (drone, partialTick) -> {
            float pitch = drone.bodyPitch(partialTick);
            // t is 0 up to |pitch| 50 and 1 from 85 on. With share 0.5 and pitch 30 the trim is
            // -15; at 67.5 t is 0.5, the ease is 0.5, and the trim halves.
            float t = Mth.m_14036_((Math.abs(pitch) - 50f) / 35f, 0f, 1f);
            return -pitch * share * (1f - t * t * (3f - 2f * t));
        };
    }

    /**
     * Smoothly tips an upright-modelled airframe by up to (90 - |levelAtPitch|)
     * degrees as the pitch approaches levelAtPitch, in the pitch's direction.
     */
    static float bodyTip(float pitch, float levelAtPitch) {
        float level = Math.abs(levelAtPitch);
        // A level near 0 would divide by zero below, and one of 90 or more would give no tip or a
        // negative one.
        if (level < 0.001f || level >= 90f) return 0f;
        // With levelAtPitch -40.7 the maximum tip is 49.3. At pitch -20.35 t is 0.5, giving
        // -24.65; from |pitch| 40.7 on, pitch plus tip reaches ±90.
        float t = Mth.m_14036_(Math.abs(pitch) / level, 0f, 1f);
        return Math.signum(pitch) * (90f - level) * (t * t * (3f - 2f * t));
    }


    /**
     * Tips the airframe by bodyTip for the current body pitch. Wrecks get no trim, because the
     * render methods skip it.
     */
    public static ModelTrim tailSitter(float levelAtPitch) {
        return (drone, partialTick) -> bodyTip(drone.bodyPitch(partialTick), levelAtPitch);
    }

    /**
     * Tips an interceptor's body by up to -levelAtPitch as it speeds up from
     * its trim speed to its top speed; no trim for other drones.
     */
    public static ModelTrim fastCruise(float levelAtPitch) {
        return (drone, partialTick) -> {
            if (!(drone instanceof InterceptorDroneEntity plane)) return 0f;
            // Speed per tick, measured against the entity's previous position.
            double speed = Math.sqrt(drone.m_20275_(drone.f_19854_, drone.f_19855_, drone.f_19856_));
            double cruise = plane.trimSpeed();
            double top = plane.topSpeedPerTick();
            // The blend runs on squared speeds. With cruise 0.5 and top 1.0 the span is 0.75; a
            // speed of 0.75 gives t≈0.417, eased≈0.376, about 7.9 degrees at levelAtPitch -21.1.
            double span = top * top - cruise * cruise;
            // A top speed at or below trim speed gives no span to blend over, so there is no trim.
            if (span <= 1.0e-6) return 0f;
            float t = (float) Mth.m_14008_((speed * speed - cruise * cruise) / span, 0.0, 1.0);
            float eased = t * t * (3f - 2f * t);
            return -levelAtPitch * eased;
        };
    }

    public DroneRenderer(EntityRendererProvider.Context context) {
        this(context, RECON_MODEL, RECON_SCALE, false);
    }

    public DroneRenderer(EntityRendererProvider.Context context, ResourceLocation model, float scale, boolean centreOnBounds) {
        this(context, model, scale, centreOnBounds, AS_HELD);
    }

    public DroneRenderer(EntityRendererProvider.Context context, ResourceLocation model, float scale, boolean centreOnBounds, ModelTrim trim) {
        super(context);
        this.model = model;
        this.scale = scale;
        this.centreOnBounds = centreOnBounds;
        this.trim = trim;
        this.f_114477_ = 0.5f;
        this.f_114478_ = 0.4f;
    }

    /** Re-reads every model from the resource manager. */
    public static void reload(ResourceManager resources) {
        // Clearing FAILED too lets a model that failed earlier be tried again.
        LOADED.clear();
        FAILED.clear();

        for (ResourceLocation model : MODELS) {
            load(resources, model);
        }
    }

    @Nullable
    private static GlbModel load(ResourceManager resources, ResourceLocation location) {
        try {
            // The propeller flag defaults to true for locations not in SPIN_PROPELLERS.
            GlbModel loaded = GlbModel.load(resources, location, SPIN_PROPELLERS.getOrDefault(location, true));
            LOADED.put(location, loaded);
            DroneMod.LOGGER.info("Loaded drone model {} ({} triangles, {} animated groups, resting {} model units above the entity origin)",
                    location, loaded.triangleCount(), loaded.animatedGroupCount(), -loaded.minY());
            return loaded;
        } catch (Exception exception) {
            // Remembered so a broken model is not re-read every frame.
            FAILED.put(location, true);
            DroneMod.LOGGER.error("Could not load drone model {}", location, exception);
            return null;
        }
    }

    @Nullable
    public static GlbModel model(ResourceLocation location) {
        GlbModel loaded = LOADED.get(location);
        // A failed location returns null until the next reload, so callers must cope with null.
        if (loaded == null && !FAILED.containsKey(location)) {
            // Loaded lazily if asked for before the first reload.
            loaded = load(Minecraft.m_91087_().m_91098_(), location);
        }
        return loaded;
    }

    @Nullable
    private GlbModel model() {
        return model(model);
    }

    @Override
    public void m_7392_(T drone, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int light) {
        GlbModel glb = model();
        if (glb != null) {
            poseStack.m_85836_();
            // Lift the model so its lowest point sits at the entity origin.
            poseStack.m_252880_(0f, -glb.minY() * scale, 0f);
            Quaternionf attitude = drone.isWrecked() ? drone.wreckRotation(partialTick)
                    : drone.renderRotation(partialTick);
            if (attitude != null) {
                poseStack.m_252781_(attitude);
            } else {
                // No attitude quaternion: yaw, pitch and roll by hand.
                poseStack.m_252781_(Axis.f_252436_.m_252977_(180f - entityYaw));
                float pitch = drone.isWrecked() ? -drone.m_5686_(partialTick) : drone.bodyPitch(partialTick);
                float roll = drone.isWrecked() ? drone.getRoll(partialTick) : drone.bodyRoll(partialTick);
                if (pitch != 0f) poseStack.m_252781_(Axis.f_252529_.m_252977_(pitch));
                // Bank into a turn.
                if (roll != 0f) poseStack.m_252781_(Axis.f_252403_.m_252977_(roll));
            }
            // Scaling comes after the rotation, so the centring and trim translations below are in
            // model units.
            poseStack.m_85841_(scale, scale, scale);
            if (centreOnBounds) {
                poseStack.m_252880_(-glb.centreX(), 0f, -glb.centreZ());
            }

            // Model trim about the model's centre, after the world orientation
            // above. Skipped once wrecked.
            float tip = drone.isWrecked() ? 0f : trim.degrees(drone, partialTick);
            if (tip != 0f) {
                // The pivot is the centre of the model's bounds. Translating there and back makes
                // the trim rotate about that point, not the entity origin.
                float midY = glb.minY() + glb.height() / 2f;
                poseStack.m_252880_(glb.centreX(), midY, glb.centreZ());
                poseStack.m_252781_(Axis.f_252529_.m_252977_(tip));
                poseStack.m_252880_(-glb.centreX(), -midY, -glb.centreZ());
            }

            glb.render(poseStack, buffers, light, OverlayTexture.f_118083_, drone.getPropPhase(partialTick));
            poseStack.m_85849_();
        }

        // The attached item hangs off the body.
        renderAttachment(drone, entityYaw, partialTick, poseStack, buffers, light);

        super.m_7392_(drone, entityYaw, partialTick, poseStack, buffers, light);
    }

    /**
     * Hang the mounted item off the drone body (or the wreck).
     */
    private void renderAttachment(DroneEntity drone, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int light) {
        if (!drone.hasAttachment()) return;

        Minecraft minecraft = Minecraft.m_91087_();
        ItemStack attachment = drone.getAttachment();
        GrenadeAttachments.Mount mount = drone.mountFor(attachment);

        poseStack.m_85836_();

        // Carry the airframe's live attitude so the round banks into turns
        // and rolls with a wreck, if this drone's stores follow it.
        Quaternionf attitude = !drone.storesFollowAttitude() ? null
                : drone.isWrecked() ? drone.wreckRotation(partialTick) : drone.renderRotation(partialTick);
        GlbModel glb = model();
        if (attitude != null && glb != null) {
            // This mirrors the body transform in world units: no scale has been applied yet, so
            // minY and midY are multiplied by scale here.
            float lift = -glb.minY() * scale;
            poseStack.m_252880_(0f, lift, 0f);
            poseStack.m_252781_(attitude);

            // Apply the body trim about the model's mid-height.
            float tip = drone.isWrecked() ? 0f : trim.degrees(drone, partialTick);
            if (tip != 0f) {
                // Unlike the body, the pivot stays at x/z 0, because this pose has no centring
                // step.
                float midY = (glb.minY() + glb.height() / 2f) * scale;
                poseStack.m_252880_(0f, midY, 0f);
                poseStack.m_252781_(Axis.f_252529_.m_252977_(tip));
                poseStack.m_252880_(0f, -midY, 0f);
            }
            // Undoing the lift leaves the mount's y offset measured along the rotated body axes.
            poseStack.m_252880_(0f, mount.y() - lift, 0f);
        } else {
            // Without a live attitude, face along the entity yaw.
            poseStack.m_252880_(0f, mount.y(), 0f);
            poseStack.m_252781_(Axis.f_252436_.m_252977_(180f - entityYaw));
        }
        // Mount offsets and rotations apply after the body pose, so they are relative to the
        // airframe; the mount's scale comes last.
        poseStack.m_252880_(0f, 0f, mount.z());
        if (mount.yaw() != 0f) poseStack.m_252781_(Axis.f_252436_.m_252977_(mount.yaw()));
        if (mount.pitch() != 0f) poseStack.m_252781_(Axis.f_252529_.m_252977_(mount.pitch()));
        if (mount.roll() != 0f) poseStack.m_252781_(Axis.f_252403_.m_252977_(mount.roll()));

        poseStack.m_85841_(mount.scale(), mount.scale(), mount.scale());

        BedrockStoreModel round = mount.display() != null ? BedrockStoreModel.forProjectile(mount.display()) : null;
        if (round != null) {
            round.render(poseStack, buffers, light);
        } else {
            // Items without a Bedrock round model fall back to the ordinary ground-item render.
            minecraft.m_91291_().m_269128_(attachment, ItemDisplayContext.GROUND, light, OverlayTexture.f_118083_, poseStack, buffers, drone.m_9236_(), 0);
        }
        poseStack.m_85849_();
    }

    @Override
    public ResourceLocation m_5478_(T drone) {
        return model;
    }
}
