/*
 * Paints warm entities in flat or graded heat colours instead of their textures, for thermal
 * vision with or without a shader pack. Without a pack, render draws every warm entity in reach
 * straight into the shared HEAT batch. With a pack, renderSignatures draws only the entities in
 * IN_SIGHT into its own mask buffers; refreshSight rebuilds that set at most once per tick from
 * block raycasts. HeatBuffers decides which of an entity's render types become heat and which are
 * dropped, and HeatVertices rewrites the colour of each vertex it lets through. The first body's
 * screen position and the counts are left in static fields for ThermalPackPass to probe and log.
 */
package dev.weltedor.skyfront.drone.client.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.weltedor.skyfront.drone.DroneMod;
import dev.weltedor.skyfront.drone.client.DroneControl;
import dev.weltedor.skyfront.drone.client.DroneSignalLoss;
import dev.weltedor.skyfront.drone.client.ThermalVision;
import dev.weltedor.skyfront.drone.entity.DroneEntity;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Marker;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector4f;

/**
 * Draws warm entities in the heat grade instead of their skins: directly under the vanilla thermal
 * shaders, and into the silhouette mask when a shader pack is loaded.
 */
public final class ThermalHeatRenderer {

    /** Distance up to which entities give off visible heat. */
    private static final double REACH = 320.0;

    /**
     * Fully opaque colours. HOT marks entities that pass the first test in warmthOf, and
     * renderSignatures maps HOT to SIGNATURE_HOT and anything else to SIGNATURE_WARM.
     */
    private static final int HOT = 0xFFFFFFFF;
    private static final int WARM = 0xFFC8C8C8;

    /** Ids of the warm entities in reach with a clear line from the camera, refreshed once per tick. */
    private static final Set<Integer> IN_SIGHT = new HashSet<>();

    /**
     * Long.MIN_VALUE makes sure the first refreshSight call never matches a real tick and always
     * rebuilds the set.
     */
    private static long sightTick = Long.MIN_VALUE;

    /** Mask brightness of hot and warm bodies. */
    private static final float SIGNATURE_HOT = 0.95F;
    private static final float SIGNATURE_WARM = 0.84F;

    /** Own buffers for the shader pack mask pass. */
    private static MultiBufferSource.BufferSource packBuffer;

    /** Warm bodies in reach at the last sight refresh, and the time of the last report. */
    private static int warmNear;
    private static long lastReport;

    /** ARGB heat colour of an entity, or 0 when it gives off no heat. */
    private static int warmthOf(Entity entity) {
        // Order matters: this test comes before the LivingEntity test, so players and anything
        // passing m_6060_ get HOT and never drop to WARM.
        if (entity.m_6060_() || entity instanceof Player) return HOT;
        if (entity instanceof LivingEntity) return WARM;
        if (entity instanceof ItemEntity || entity instanceof ExperienceOrb
                || entity instanceof HangingEntity || entity instanceof FallingBlockEntity
                || entity instanceof Display || entity instanceof Marker
                || entity instanceof AreaEffectCloud || entity instanceof AbstractArrow) {
            // Inert objects are warm only while something rides them.
            return entity.m_20197_().isEmpty() ? 0 : WARM;
        }
        // Anything not listed above counts as warm, so only the listed inert kinds can ever return
        // 0.
        return WARM;
    }

    public static void render(PoseStack poseStack, Camera camera, float partialTick) {
        Minecraft minecraft = Minecraft.m_91087_();
        DroneEntity drone = DroneControl.drone();
        // Any of these conditions skips the whole pass, so nothing is drawn and the dispatcher is
        // left untouched.
        if (!ThermalVision.isOn() || minecraft.f_91073_ == null || !ThermalVision.isAvailable(drone)
                || DroneSignalLoss.isActive()
                // Under a shader pack the bodies are drawn by renderSignatures instead.
                || ThermalShaders.loaded()) {
            return;
        }

        Vec3 cam = camera.m_90583_();
        EntityRenderDispatcher dispatcher = minecraft.m_91290_();
        MultiBufferSource.BufferSource shared = minecraft.m_91269_().m_110104_();
        // Every warm body shares this single HeatBuffers. Its color and machine fields are set
        // again before each entity is dispatched.
        HeatBuffers buffers = new HeatBuffers(shared.m_6299_(ThermalRenderTypes.HEAT));

        // Shadows give off no heat.
        dispatcher.m_114468_(false);
        // The finally block re-enables the dispatcher flag even if an entity renderer throws, so
        // normal rendering is not left with shadows switched off.
        try {
            for (Entity entity : minecraft.f_91073_.m_104735_()) {
                // Skips the drone and the entity returned by m_91288_, so the operator's own
                // viewpoint does not show up as a heat source.
                if (entity == drone || entity == minecraft.m_91288_() || entity.m_213877_()) {
                    continue;
                }
                int warmth = warmthOf(entity);
                // The value of m_20238_ is compared with REACH squared, 320 × 320 = 102400, so a
                // body counts up to 320 blocks from the camera.
                if (warmth == 0 || entity.m_20238_(cam) > REACH * REACH) {
                    continue;
                }
                buffers.color = warmth;
                // Non-living entities only pass through the body layers that
                // HeatBuffers.isHeatedEntityType accepts.
                buffers.machine = !(entity instanceof LivingEntity);

                // Taking away the camera position makes the offsets camera-relative before they
                // reach the dispatcher.
                double x = Mth.m_14139_(partialTick, entity.f_19790_, entity.m_20185_()) - cam.f_82479_;
                double y = Mth.m_14139_(partialTick, entity.f_19791_, entity.m_20186_()) - cam.f_82480_;
                double z = Mth.m_14139_(partialTick, entity.f_19792_, entity.m_20189_()) - cam.f_82481_;
                float yaw = Mth.m_14179_(partialTick, entity.f_19859_, entity.m_146908_());
                dispatcher.m_114384_(entity, x, y, z, yaw, partialTick, poseStack, buffers, 0xF000F0);
            }
        } finally {
            dispatcher.m_114468_(true);
        }

        // The heat batch is drawn with an identity model-view matrix.
        PoseStack view = RenderSystem.getModelViewStack();
        view.m_85836_();
        view.m_166856_();
        RenderSystem.applyModelViewMatrix();
        // Popping in finally restores the model-view stack even if the batch draw fails. The
        // second applyModelViewMatrix then uploads the restored matrix again.
        try {
            shared.m_109912_(ThermalRenderTypes.HEAT);
        } finally {
            view.m_85849_();
            RenderSystem.applyModelViewMatrix();
        }
    }

    // ----- shader packs -----

    /** Draws the warm bodies in sight into the shader pack's silhouette mask. */
    public static void renderSignatures(PoseStack poseStack, Vec3 cam, float partialTick) {
        // Zeroed before any early return, so a pass that draws nothing never leaves stale values
        // for the pixel probe in ThermalPackPass.
        bodiesDrawn = 0;
        bodyInFront = false;

        Minecraft minecraft = Minecraft.m_91087_();
        DroneEntity drone = DroneControl.drone();
        if (minecraft.f_91073_ == null || !ThermalVision.isAvailable(drone)
                || DroneSignalLoss.isActive()) {
            return;
        }

        // IN_SIGHT must be current before the loop, because it is the only occlusion test this
        // pass applies.
        refreshSight(minecraft, cam);

        EntityRenderDispatcher dispatcher = minecraft.m_91290_();

        // With a mask shader the vertices keep their textures and go to a mask type per render type;
        // otherwise everything goes into one flat mask batch.
        HeatBuffers buffers = ThermalShaders.mask() != null
                ? new HeatBuffers(packBuffers())
                : new HeatBuffers(packBuffers().m_6299_(ThermalRenderTypes.HEAT_MASK));

        // Counted locally and published to bodiesDrawn only after the loop. Readers therefore see
        // either 0 or the finished count.
        int bodies = 0;
        dispatcher.m_114468_(false);
        try {
            for (Entity entity : minecraft.f_91073_.m_104735_()) {
                if (entity == drone || entity == minecraft.m_91288_() || entity.m_213877_()
                        || !IN_SIGHT.contains(entity.m_19879_())) {
                    continue;
                }
                int warmth = warmthOf(entity);
                if (warmth == 0) continue;

                double x = Mth.m_14139_(partialTick, entity.f_19790_, entity.m_20185_()) - cam.f_82479_;
                double y = Mth.m_14139_(partialTick, entity.f_19791_, entity.m_20186_()) - cam.f_82480_;
                double z = Mth.m_14139_(partialTick, entity.f_19792_, entity.m_20189_()) - cam.f_82481_;

                // Bodies are graded slightly brighter towards the top.
                float lift = Math.max(0.2F, entity.m_20206_());
                buffers.heat.grade((float) y, lift,
                        warmth == HOT ? SIGNATURE_HOT : SIGNATURE_WARM);
                buffers.machine = !(entity instanceof LivingEntity);

                float yaw = Mth.m_14179_(partialTick, entity.f_19859_, entity.m_146908_());
                dispatcher.m_114384_(entity, x, y, z, yaw, partialTick, poseStack, buffers, 0xF000F0);
                // Only the first body drawn is projected. Its point is half the m_20206_ value
                // above its y.
                if (++bodies == 1) {
                    // Screen position of the first body, for the periodic report and pixel probe.
                    Vector4f clip = new Vector4f((float) x, (float) y + entity.m_20206_() * 0.5F,
                            (float) z, 1.0F);
                    // Model-view and then projection give clip coordinates. Dividing by w turns
                    // them into normalised device coordinates from -1 to 1. When w ≤ 0 the point
                    // is behind the camera and there is nothing to divide.
                    RenderSystem.getModelViewMatrix().transform(clip);
                    RenderSystem.getProjectionMatrix().transform(clip);
                    firstOnScreen = clip.w > 0.0F
                            ? String.format(Locale.ROOT, "(%.2f, %.2f)", clip.x / clip.w, clip.y / clip.w)
                            : "behind the camera";

                    bodyInFront = clip.w > 0.0F;
                    bodyNdcX = bodyInFront ? clip.x / clip.w : 0.0F;
                    bodyNdcY = bodyInFront ? clip.y / clip.w : 0.0F;
                }
            }
        } finally {
            dispatcher.m_114468_(true);
            // Grading is switched off in finally, so later position calls on this vertex consumer
            // write the flat colour again.
            buffers.heat.ungrade();
        }

        // Called once, after every body has been rendered into the private buffer source.
        packBuffers().m_109911_();
        bodiesDrawn = bodies;
    }

    private static String firstOnScreen = "-";

    /**
     * Package-private so that ThermalPackPass can read the last pass's results when it places the
     * pixel probe.
     */
    static boolean bodyInFront;
    static float bodyNdcX, bodyNdcY;
    static int bodiesDrawn;

    /**
     * Created on first use with a 1 << 18 = 262144-byte builder, then reused by every later mask
     * pass.
     */
    private static MultiBufferSource.BufferSource packBuffers() {
        if (packBuffer == null) {
            packBuffer = MultiBufferSource.m_109898_(new BufferBuilder(1 << 18));
        }
        return packBuffer;
    }

    /** Logs the counts of the last mask pass together with the given pixel probe. */
    static void report(String probe) {
        // Resets the five-second window that reportDue checks. lastReport starts at 0, so the
        // first check after start-up is already due.
        lastReport = System.currentTimeMillis();
        DroneMod.LOGGER.info(
                "Thermal under a shader pack: {} warm bodies in reach, {} in sight, {} drawn, first at {}{}",
                warmNear, IN_SIGHT.size(), bodiesDrawn, bodiesDrawn > 0 ? firstOnScreen : "-", probe);
    }

    static boolean reportDue() {
        return System.currentTimeMillis() - lastReport >= 5_000;
    }

    private static void refreshSight(Minecraft minecraft, Vec3 cam) {
        // Keyed on the value of m_46467_, so any number of frames within the same tick reuse one
        // set of ray tests.
        long tick = minecraft.f_91073_.m_46467_();
        if (tick == sightTick) return;
        sightTick = tick;

        IN_SIGHT.clear();
        warmNear = 0;
        Entity viewer = minecraft.m_91288_();
        for (Entity entity : minecraft.f_91073_.m_104735_()) {
            // Uses the same warmth and reach tests as render, so warmNear counts every candidate,
            // whether or not it is visible.
            if (entity == viewer || warmthOf(entity) == 0
                    || entity.m_20238_(cam) > REACH * REACH) {
                continue;
            }
            warmNear++;
            if (inSight(minecraft, cam, entity, viewer)) {
                IN_SIGHT.add(entity.m_19879_());
            }
        }
    }

    /** True when a ray from the camera reaches the body at its feet, middle or head without hitting a block. */
    private static boolean inSight(Minecraft minecraft, Vec3 cam, Entity entity,
                                   @Nullable Entity viewer) {
        // Three sample points on the vertical line through the box centre. Example: a box from y
        // 64 with height 1.8 is tested at 64.27, 64.9 and 65.62.
        AABB box = entity.m_20191_();
        Vec3 mid = box.m_82399_();
        for (double height : new double[]{0.15, 0.5, 0.9}) {
            Vec3 point = new Vec3(mid.f_82479_, box.f_82289_ + box.m_82376_() * height, mid.f_82481_);
            // Only block collision shapes stop the ray, because fluids are set to NONE. The
            // context entity falls back to the target itself when there is no viewer.
            BlockHitResult hit = minecraft.f_91073_.m_45547_(new ClipContext(
                    cam, point, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE,
                    viewer != null ? viewer : entity));
            // One clear ray is enough. The body counts as hidden only when all three rays hit a
            // block.
            if (hit.m_6662_() == HitResult.Type.MISS) return true;
        }
        return false;
    }

    /** Routes an entity's geometry into heat vertices, or discards it. */
    private static final class HeatBuffers implements MultiBufferSource {
        /**
         * A single HeatVertices handles every render type the entity asks for. In textured mode
         * its target is replaced on each accepted request.
         */
        private final HeatVertices heat;
        private final VertexConsumer discard = new DiscardVertices();
        private int color;
        private boolean machine;
        @Nullable
        private final MultiBufferSource.BufferSource textured;

        /**
         * Flat mode: every accepted vertex is written as position plus colour into this one
         * consumer.
         */
        private HeatBuffers(VertexConsumer target) {
            heat = new HeatVertices(target);
            textured = null;
        }

        /**
         * Textured mode: the vertex consumer starts with no delegate and gets a target per render
         * type in m_6299_.
         */
        private HeatBuffers(MultiBufferSource.BufferSource textured) {
            heat = new HeatVertices(null);
            this.textured = textured;
        }

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            // Quads only, no text, and non-living entities only through their body layers.
            if (type.m_173186_() == VertexFormat.Mode.QUADS && !isText(type) && (!machine || isHeatedEntityType(type))) {
                if (textured != null) {
                    // In textured mode only types using the f_85812_ vertex format are passed
                    // through. Other formats are dropped as well.
                    if (type.m_110508_() != DefaultVertexFormat.f_85812_) {
                        return discard;
                    }
                    // Maps the requested type to its mask counterpart and forwards the full vertex
                    // stream there.
                    heat.target = textured.m_6299_(ThermalRenderTypes.maskTypeOf(type));
                    heat.passThrough = true;
                }
                heat.color = color;
                return heat;
            }
            return discard;
        }

        private static boolean isText(RenderType type) {
            return nameOf(type).startsWith("text");
        }

        private static boolean isHeatedEntityType(RenderType type) {
            String name = nameOf(type);
            return name.equals("entity_cutout_no_cull") || name.equals("entity_cutout_no_cull_z_offset")
                    || name.equals("entity_translucent");
        }

        /** Name of a render type, taken from its "RenderType[name:...]" description. */
        private static String nameOf(RenderType type) {
            String description = type.toString();
            if (!description.startsWith("RenderType[")) {
                return description;
            }
            // Index 11 is the length of "RenderType[". Example: "RenderType[entity_translucent:…"
            // yields "entity_translucent". Without a colon, everything after the prefix is
            // returned.
            int end = description.indexOf(':', 11);
            return end < 0 ? description.substring(11) : description.substring(11, end);
        }
    }

    /**
     * Replaces an entity's vertex colours with heat. Either writes position and heat colour to a
     * flat delegate, or passes the vertex on to a textured target with its colour replaced.
     */
    private static final class HeatVertices implements VertexConsumer {
        private VertexConsumer delegate;
        private int color;
        @Nullable
        private VertexConsumer target;
        private boolean passThrough;
        private float lastTemperature;
        private boolean graded;
        private float floorY;
        private float height;
        private float temperature;

        private HeatVertices(VertexConsumer delegate) {
            this.delegate = delegate;
        }

        private void grade(float floorY, float height, float temperature) {
            graded = true;
            this.floorY = floorY;
            this.height = height;
            this.temperature = temperature;
        }

        private void ungrade() {
            graded = false;
        }

        @Override
        public VertexConsumer m_5483_(double x, double y, double z) {
            if (passThrough) {
                // Works out the graded temperature here because the colour call that follows the
                // position uses lastTemperature. Positions must therefore arrive before colours,
                // as this code assumes.
                float up = Mth.m_14036_(((float) y - floorY) / height, 0.0F, 1.0F);
                lastTemperature = temperature * (0.86F + 0.14F * up);
                target.m_5483_(x, y, z);
                return this;
            }
            if (!graded) {
                // Ends the vertex at once with only position and colour. Texture, light and normal
                // calls that follow are ignored, because those methods forward only in
                // pass-through mode.
                delegate.m_5483_(x, y, z).m_193479_(color).m_5752_();
                return this;
            }
            float up = Mth.m_14036_(((float) y - floorY) / height, 0.0F, 1.0F);
            float t = temperature * (0.86F + 0.14F * up);
            // Blue is scaled to 90%, which gives the graded heat a slightly warm tint.
            delegate.m_5483_(x, y, z).m_85950_(t, t, t * 0.9F, 1.0F).m_5752_();
            return this;
        }

        @Override
        public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
            if (passThrough) {
                float t = lastTemperature;
                // The incoming red, green and blue are replaced by the temperature, and the
                // original alpha is kept, scaled to 0–1.
                target.m_85950_(t, t, t, alpha / 255.0F);
            }
            return this;
        }

        @Override
        public VertexConsumer m_7421_(float u, float v) {
            if (passThrough) {
                target.m_7421_(u, v);
            }
            return this;
        }

        @Override
        public VertexConsumer m_7122_(int u, int v) {
            if (passThrough) {
                target.m_7122_(u, v);
            }
            return this;
        }

        @Override
        public VertexConsumer m_7120_(int u, int v) {
            if (passThrough) {
                target.m_7120_(u, v);
            }
            return this;
        }

        @Override
        public VertexConsumer m_5601_(float x, float y, float z) {
            if (passThrough) {
                target.m_5601_(x, y, z);
            }
            return this;
        }

        @Override
        public void m_5752_() {
            // Flat and graded vertices were already ended in m_5483_, so nothing is ended here in
            // those modes.
            if (passThrough) {
                target.m_5752_();
            }
        }

        public void m_7404_(int red, int green, int blue, int alpha) {
        }

        public void m_141991_() {
        }
    }

    /** Swallows every vertex. */
    private static final class DiscardVertices implements VertexConsumer {
        @Override
        public VertexConsumer m_5483_(double x, double y, double z) {
            return this;
        }

        @Override
        public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
            return this;
        }

        @Override
        public VertexConsumer m_7421_(float u, float v) {
            return this;
        }

        @Override
        public VertexConsumer m_7122_(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer m_7120_(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer m_5601_(float x, float y, float z) {
            return this;
        }

        @Override
        public void m_5752_() {
        }

        public void m_7404_(int red, int green, int blue, int alpha) {
        }

        public void m_141991_() {
        }
    }

    private ThermalHeatRenderer() {
    }
}
