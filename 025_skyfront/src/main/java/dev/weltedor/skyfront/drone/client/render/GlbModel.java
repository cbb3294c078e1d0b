package dev.weltedor.skyfront.drone.client.render;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.weltedor.skyfront.drone.DroneMod;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.MissingTextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.GsonHelper;

import org.joml.AxisAngle4f;
import org.joml.Matrix3fc;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Minimal GLB (binary glTF 2.0) loader + renderer. Reads triangle meshes with their node
 * transforms, embedded base-colour textures and rotation animation channels. Nodes driven by a
 * rotation channel and, optionally, propeller-named nodes become animated groups that are rotated
 * at render time by {@code animTime}.
 *
 * <p>Each triangle is emitted as a quad whose fourth vertex repeats the third. Only float vertex
 * attributes are supported; other accessor component types are rejected. */
public final class GlbModel {
    private static final int MAGIC = 0x46546C67; // "glTF"
    private static final int CHUNK_JSON = 0x4E4F534A;
    private static final int CHUNK_BIN = 0x004E4942;
    private static final int MODE_TRIANGLES = 4;
    private static final int FLOAT = 5126, UNSIGNED_BYTE = 5121, UNSIGNED_SHORT = 5123, UNSIGNED_INT = 5125;
    /** Fallback spin rate, in radians per unit of {@code animTime}, for groups without a track. */
    private static final float SPIN_RADIANS = 1.0F;

    /** One triangle soup with its baked base-colour texture. */
    private record Part(float[] positions, float[] normals, float[] uvs, int[] indices, ResourceLocation texture) {}

    /** Geometry under a moving node: rendered in {@code restTransform · R(t)}, where the driving
     * track (if any) supplies R(t) and the fallback spins about the node's local Y. The geometry
     * is baked in the node's own space, the rest transform is in model space, and a group nested
     * under another ({@code parent}) also moves as that one does. */
    private record AnimatedGroup(Matrix4f restTransform, @Nullable AnimTrack track, List<Part> parts,
                                 @Nullable AnimatedGroup parent) {}

    /** Whether a node is named like a propeller ("prop1", "propeller_2", ...). */
    private static boolean isPropeller(JsonObject node) {
        String name = GsonHelper.m_13851_(node, "name", "");
        // Case-insensitive: "Prop1", "propeller_2" and "PROP-3" match, while "prop" with no digits
        // or "propA" do not.
        return name.matches("(?i)^prop(eller)?[_ -]?\\d+$");
    }

    /** A node's rotation keyframes (a glTF rotation-channel sampler): slerped between keys, and
     * continued past the end of the clip by repeating the rotation accrued over one lap. */
    private static final class AnimTrack {
        private final float[] times;
        private final Quaternionf[] values;
        private final float duration;
        /** The rotation accrued over one full lap (last key composed with the inverse of the
         * first). */
        private final AxisAngle4f perLap;

        /**
         * Expects at least one key and four floats per key in x, y, z, w order; an empty times
         * array fails when the duration is read from the last key.
         */
        AnimTrack(float[] times, float[] flatRotations) {
            this.times = times;
            this.values = new Quaternionf[times.length];
            for (int i = 0; i < times.length; i++) {
                values[i] = new Quaternionf(flatRotations[i * 4], flatRotations[i * 4 + 1],
                        flatRotations[i * 4 + 2], flatRotations[i * 4 + 3]);
            }
            this.duration = times[times.length - 1];
            // Net rotation from the first key to the last. For example, keys running from identity
            // to 90° about Y give 90° about Y added per lap.
            Quaternionf net = new Quaternionf(values[values.length - 1])
                    .mul(new Quaternionf(values[0]).conjugate());
            this.perLap = new AxisAngle4f(net);
        }

        Quaternionf sample(float time) {
            if (duration <= 0 || times.length == 1) return new Quaternionf(values[0]);
            // Floor rather than truncation keeps negative times working. With time -0.5 and
            // duration 2, lap is -1 and local is 1.5, so the lap rotation is applied backwards
            // once.
            int lap = (int) Math.floor(time / duration);
            float local = time - lap * duration;
            int hi = 1;
            while (hi < times.length - 1 && times[hi] < local) hi++;
            int lo = hi - 1;
            float span = times[hi] - times[lo];
            // Two keys with the same time give a zero span, so the earlier key's value is used
            // instead of dividing by zero.
            float p = span > 0 ? (local - times[lo]) / span : 0f;
            p = Math.max(0f, Math.min(1f, p)); // clamp before the first key and after the last
            Quaternionf in = new Quaternionf(values[lo]).slerp(values[hi], p);
            // Within the first lap the slerped value is returned as is. Later laps premultiply the
            // accrued per-lap rotation scaled by the lap count: at 2.5 laps of a 90° track that is
            // 180° on top of the mid-clip pose.
            if (lap == 0) return in;
            Quaternionf extra = new Quaternionf().fromAxisAngleRad(perLap.x, perLap.y, perLap.z, perLap.angle * lap);
            return extra.mul(in);
        }

        /** This track with every key expressed relative to {@code rest}, i.e. rest⁻¹ · key. */
        private AnimTrack relativeTo(Quaternionf rest) {
            Quaternionf inv = new Quaternionf(rest).conjugate();
            float[] flat = new float[values.length * 4];
            for (int i = 0; i < values.length; i++) {
                Quaternionf q = new Quaternionf(inv).mul(values[i]);
                flat[i * 4] = q.x; flat[i * 4 + 1] = q.y; flat[i * 4 + 2] = q.z; flat[i * 4 + 3] = q.w;
            }
            return new AnimTrack(times, flat);
        }
    }

    private final List<Part> staticParts;
    private final List<AnimatedGroup> animatedGroups;
    /** Model-space bounds measured at load. */
    private final float minY, centreX, centreZ, sizeX, sizeZ, height;

    private GlbModel(List<Part> staticParts, List<AnimatedGroup> animatedGroups) {
        this.staticParts = staticParts;
        this.animatedGroups = animatedGroups;
        // Extent in rest position, over static parts and animated groups alike.
        float[] bounds = {Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE};
        for (Part p : staticParts) {
            measure(p.positions(), null, bounds);
        }
        for (AnimatedGroup g : animatedGroups) {
            for (Part p : g.parts()) measure(p.positions(), g.restTransform(), bounds);
        }
        // bounds[0] keeps its start value only when no vertex was measured. All sizes and centres
        // are then zero.
        boolean any = bounds[0] != Float.MAX_VALUE;
        this.centreX = any ? (bounds[0] + bounds[2]) / 2F : 0;
        this.centreZ = any ? (bounds[1] + bounds[3]) / 2F : 0;
        this.minY = any ? bounds[4] : 0;
        this.sizeX = any ? bounds[2] - bounds[0] : 0;
        this.sizeZ = any ? bounds[3] - bounds[1] : 0;
        this.height = any ? bounds[5] - bounds[4] : 0;
    }

    private static void measure(float[] positions, @Nullable Matrix4f transform, float[] bounds) {
        Vector3f v = new Vector3f();
        // A trailing partial triple of floats is skipped rather than read past the end.
        for (int i = 0; i + 2 < positions.length; i += 3) {
            v.set(positions[i], positions[i + 1], positions[i + 2]);
            if (transform != null) transform.transformPosition(v);
            bounds[0] = Math.min(bounds[0], v.x);
            bounds[1] = Math.min(bounds[1], v.z);
            bounds[2] = Math.max(bounds[2], v.x);
            bounds[3] = Math.max(bounds[3], v.z);
            bounds[4] = Math.min(bounds[4], v.y);
            bounds[5] = Math.max(bounds[5], v.y);
        }
    }

    public float sizeX() { return sizeX; }
    public float sizeZ() { return sizeZ; }
    public float height() { return height; }
    /** Total triangle count over static and animated parts. */
    public int triangleCount() {
        // Each index triple is one triangle; leftover indices past the last full triple are not
        // counted.
        return staticParts.stream().mapToInt(p -> p.indices().length / 3).sum()
                + animatedGroups.stream().flatMap(g -> g.parts().stream()).mapToInt(p -> p.indices().length / 3).sum();
    }
    /** Number of animated groups. */
    public int animatedGroupCount() { return animatedGroups.size(); }
    /** Lowest vertex in model space. */
    public float minY() { return minY; }
    /** Model-space X/Z centre of the measured bounds. */
    public float centreX() { return centreX; }
    public float centreZ() { return centreZ; }

    /** Silhouette of the whole model under {@code r}, in rest position: {@code minX,maxX,minY,maxY}
     * of {@code r.transform(v)} over every vertex of the body and the animated parts, followed by
     * the rotated depth of the bounds centre. All zero when the model has no vertices. */
    public float[] silhouette(Matrix3fc r) {
        // Layout is minX, maxX, minY, maxY, then depth, which is filled in after projecting.
        float[] s = { Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, 0 };
        Vector3f v = new Vector3f();
        for (Part p : staticParts) project(p.positions(), null, r, v, s);
        for (AnimatedGroup g : animatedGroups) {
            for (Part p : g.parts()) project(p.positions(), g.restTransform(), r, v, s);
        }
        if (s[0] == Float.MAX_VALUE) return new float[5];
        // Depth = the rotated bounds centre.
        s[4] = r.transform(centreX, minY + height / 2, centreZ, v).z;
        return s;
    }

    private static void project(float[] positions, @Nullable Matrix4f transform, Matrix3fc r, Vector3f v, float[] s) {
        for (int i = 0; i + 2 < positions.length; i += 3) {
            v.set(positions[i], positions[i + 1], positions[i + 2]);
            if (transform != null) transform.transformPosition(v);
            r.transform(v);
            s[0] = Math.min(s[0], v.x); s[1] = Math.max(s[1], v.x);
            s[2] = Math.min(s[2], v.y); s[3] = Math.max(s[3], v.y);
        }
    }

    public static GlbModel load(ResourceManager resources, ResourceLocation id, boolean extractPropellers) throws IOException {
        byte[] data;
        try (InputStream in = resources.m_215593_(id).m_215507_()) {
            data = in.readAllBytes();
        }
        ByteBuffer buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        // Only the first 12 header bytes are needed. Version and total length are read to advance
        // the buffer but are not checked.
        if (buf.remaining() < 12 || buf.getInt() != MAGIC) throw new IOException(id + " is not a glb file");
        buf.getInt(); // version
        buf.getInt(); // total length

        JsonObject json = null;
        byte[] binChunk = new byte[0];
        // Chunk length is clamped to what remains, so a short final chunk is read partially. A
        // later JSON or BIN chunk replaces an earlier one.
        while (buf.remaining() >= 8) {
            int chunkLength = buf.getInt();
            int chunkType = buf.getInt();
            byte[] chunk = new byte[Math.min(chunkLength, buf.remaining())];
            buf.get(chunk);
            if (chunkType == CHUNK_JSON) json = GsonHelper.m_13864_(new String(chunk, StandardCharsets.UTF_8));
            else if (chunkType == CHUNK_BIN) binChunk = chunk;
        }
        if (json == null) throw new IOException(id + " has no JSON chunk");

        // Textures are resolved before any geometry because readPrimitive looks them up by
        // material index.
        ResourceLocation[] textures = uploadTextures(json, binChunk, id);
        Map<Integer, AnimTrack> tracks = readAnimationTracks(json, binChunk);

        List<Part> statics = new ArrayList<>();
        List<AnimatedGroup> animated = new ArrayList<>();
        // Every scene root starts from an identity parent transform.
        for (int scene : sceneRoots(json)) {
            collectNode(json, binChunk, scene, new Matrix4f(), textures, statics, animated, tracks, null, null, extractPropellers);
        }
        // Throws only when no primitive yielded a part. A part whose index list is empty still
        // counts.
        if (statics.isEmpty() && animated.isEmpty()) throw new IOException(id + " contains no triangle geometry");
        return new GlbModel(statics, animated);
    }

    /* =================================================================================================
     * Rendering: static parts are drawn under the current pose; animated groups get their rest
     * transform plus a rotation driven by {@code animTime}.
     * ================================================================================================= */
    public void render(PoseStack poseStack, MultiBufferSource buffers, int light, int overlay, float animTime) {
        // Static parts are drawn under the pose as it is. Each group changes the pose only inside
        // its own push and pop in renderGroup.
        renderParts(staticParts, poseStack.m_85850_(), buffers, light, overlay);
        for (int gi = 0; gi < animatedGroups.size(); gi++) renderGroup(gi, poseStack, buffers, light, overlay, animTime);
    }

    /** The group's rest-pose translation, the point its rotation is applied about. */
    public Vector3f groupPivot(int index) {
        return animatedGroups.get(index).restTransform().getTranslation(new Vector3f());
    }

    /** The group's geometry-bounds centre in model space, or its pivot when it has no vertices. */
    public Vector3f groupCentre(int index) {
        AnimatedGroup g = animatedGroups.get(index);
        Vector3f lo = new Vector3f(Float.POSITIVE_INFINITY), hi = new Vector3f(Float.NEGATIVE_INFINITY);
        for (Part p : g.parts()) {
            float[] pos = p.positions();
            for (int i = 0; i + 2 < pos.length; i += 3) {
                lo.min(new Vector3f(pos[i], pos[i + 1], pos[i + 2]));
                hi.max(new Vector3f(pos[i], pos[i + 1], pos[i + 2]));
            }
        }
        // lo starts at +infinity, so lo.x > hi.x only when the group has no complete vertex.
        if (lo.x > hi.x) return groupPivot(index);
        // The centre is taken in node space, where group geometry is baked, then moved into model
        // space by the rest transform. lo.add modifies lo in place.
        return g.restTransform().transformPosition(lo.add(hi).mul(0.5f));
    }

    /** Render ONE animated group (the motion of the groups enclosing it, its rest transform, then
     * the pose at {@code animTime} — its rotation track, or the fallback spin about local Y). */
    public void renderGroup(int index, PoseStack poseStack, MultiBufferSource buffers, int light, int overlay, float animTime) {
        AnimatedGroup g = animatedGroups.get(index);
        poseStack.m_85836_();
        followParents(g.parent(), poseStack, animTime);
        Vector3f pivot = g.restTransform().getTranslation(new Vector3f());
        Quaternionf restRot = g.restTransform().getNormalizedRotation(new Quaternionf());
        Vector3f restScale = g.restTransform().getScale(new Vector3f());
        // Order matters: pivot, then rest rotation, then the sampled rotation, then the rest scale
        // (applied to the geometry first, as in glTF's T·R·S). The animation therefore turns the
        // geometry about the node's own origin and axes.
        poseStack.m_252880_(pivot.x, pivot.y, pivot.z);
        poseStack.m_252781_(restRot);
        // Fallback spin: an animTime of π gives half a turn about local Y.
        poseStack.m_252781_(g.track() != null ? g.track().sample(animTime)
                : new Quaternionf().rotateY(animTime * SPIN_RADIANS));
        poseStack.m_85841_(restScale.x, restScale.y, restScale.z);
        renderParts(g.parts(), poseStack.m_85850_(), buffers, light, overlay);
        poseStack.m_85849_();
    }

    /** Turns the pose as the enclosing groups, outermost first, are turned at {@code animTime}:
     * each about its pivot, as renderGroup turns it. */
    private static void followParents(@Nullable AnimatedGroup p, PoseStack poseStack, float animTime) {
        if (p == null) return;
        followParents(p.parent(), poseStack, animTime);
        Vector3f pivot = p.restTransform().getTranslation(new Vector3f());
        Quaternionf restRot = p.restTransform().getNormalizedRotation(new Quaternionf());
        poseStack.m_252880_(pivot.x, pivot.y, pivot.z);
        poseStack.m_252781_(restRot);
        poseStack.m_252781_(p.track() != null ? p.track().sample(animTime)
                : new Quaternionf().rotateY(animTime * SPIN_RADIANS));
        poseStack.m_252781_(restRot.conjugate());
        poseStack.m_252880_(-pivot.x, -pivot.y, -pivot.z);
    }

    private static void renderParts(List<Part> parts, PoseStack.Pose pose, MultiBufferSource buffers, int light, int overlay) {
        for (Part p : parts) {
            VertexConsumer vc = buffers.m_6299_(RenderType.m_110458_(p.texture()));
            float[] pos = p.positions(), nor = p.normals(), uv = p.uvs();
            int[] idx = p.indices();
            for (int t = 0; t + 2 < idx.length; t += 3) {
                int a = idx[t], b = idx[t + 1], c = idx[t + 2];
                vertex(vc, pose, pos, nor, uv, a, light, overlay);
                vertex(vc, pose, pos, nor, uv, b, light, overlay);
                vertex(vc, pose, pos, nor, uv, c, light, overlay);
                // The fourth vertex keeps every triangle at four vertices. Without it, every later
                // vertex would fall into the wrong quad.
                vertex(vc, pose, pos, nor, uv, c, light, overlay); // degenerate closing vertex for the missing 4th
            }
        }
    }

    private static void vertex(VertexConsumer vc, PoseStack.Pose pose, float[] pos, float[] nor, float[] uv, int i, int light, int overlay) {
        // The normal goes through the pose's normal matrix and is renormalised, because scale in
        // the pose changes its length.
        Vector3f n = pose.m_252943_().transform(new Vector3f(nor[i * 3], nor[i * 3 + 1], nor[i * 3 + 2])).normalize();
        // Vertex colour is opaque white, so the texture colour is used unchanged.
        vc.m_252986_(pose.m_252922_(), pos[i * 3], pos[i * 3 + 1], pos[i * 3 + 2])
          .m_6122_(255, 255, 255, 255)
          .m_7421_(uv[i * 2], uv[i * 2 + 1])
          .m_86008_(overlay)
          .m_85969_(light)
          .m_5601_(n.x, n.y, n.z)
          .m_5752_();
    }

    /* =================================================================================================
     * glTF parsing
     * ================================================================================================= */

    private static int[] sceneRoots(JsonObject json) {
        int scene = GsonHelper.m_13824_(json, "scene", 0);
        JsonArray scenes = GsonHelper.m_13832_(json, "scenes", new JsonArray());
        // If the scene index is past the end, or there are no scenes, every node becomes a root,
        // including nodes that are also listed as children.
        if (scene < scenes.size()) {
            JsonArray nodes = GsonHelper.m_13832_(scenes.get(scene).getAsJsonObject(), "nodes", new JsonArray());
            int[] roots = new int[nodes.size()];
            for (int i = 0; i < roots.length; i++) roots[i] = nodes.get(i).getAsInt();
            return roots;
        }
        int count = GsonHelper.m_13832_(json, "nodes", new JsonArray()).size();
        int[] all = new int[count];
        for (int i = 0; i < count; i++) all[i] = i;
        return all;
    }

    private static void collectNode(JsonObject json, byte[] bin, int nodeIndex, Matrix4f parent, ResourceLocation[] textures,
                                    List<Part> statics, List<AnimatedGroup> animated, Map<Integer, AnimTrack> tracks,
                                    @Nullable List<Part> group, @Nullable AnimatedGroup enclosing, boolean extractPropellers) {
        JsonObject node = GsonHelper.m_13933_(json, "nodes").get(nodeIndex).getAsJsonObject();
        // Parent times local, so a child's transform composes after all of its ancestors'.
        Matrix4f world = new Matrix4f(parent).mul(localTransform(node));
        Matrix4f geometryTransform = world;
        List<Part> target = group;
        AnimTrack track = tracks.get(nodeIndex);
        // Keys are absolute local rotations while the rest transform already holds this node's own
        // rotation, so the group is driven by the change from that rotation.
        if (track != null) track = track.relativeTo(localTransform(node).getNormalizedRotation(new Quaternionf()));
        // Children of an animated node get an identity parent. A nested animated node's
        // accumulated transform is therefore relative to the enclosing group's node, and the
        // enclosing rest transform takes it to model space; it becomes a separate group.
        if (track != null || (extractPropellers && isPropeller(node))) {
            // An animated node keeps its accumulated transform, in model space, as the rest
            // transform; its own geometry and its children are baked in node space.
            List<Part> own = new ArrayList<>();
            enclosing = new AnimatedGroup(enclosing != null ? new Matrix4f(enclosing.restTransform()).mul(world)
                    : new Matrix4f(world), track, own, enclosing);
            animated.add(enclosing);
            target = own;
            geometryTransform = new Matrix4f();
        }
        if (node.has("mesh")) {
            JsonObject mesh = GsonHelper.m_13933_(json, "meshes").get(GsonHelper.m_13927_(node, "mesh")).getAsJsonObject();
            for (JsonElement pe : GsonHelper.m_13933_(mesh, "primitives")) {
                Part part = readPrimitive(json, bin, pe.getAsJsonObject(), geometryTransform, textures);
                // Outside any animated group, target is null and the part goes to the static list.
                if (part != null) (target != null ? target : statics).add(part);
            }
        }
        for (JsonElement c : GsonHelper.m_13832_(node, "children", new JsonArray())) {
            collectNode(json, bin, c.getAsInt(), geometryTransform, textures, statics, animated, tracks, target, enclosing, extractPropellers);
        }
    }

    /**
     * Every "rotation" channel in the document, keyed by the node it drives. Channels with other
     * paths, or without a target node, are ignored.
     */
    private static Map<Integer, AnimTrack> readAnimationTracks(JsonObject json, byte[] bin) {
        Map<Integer, AnimTrack> tracks = new HashMap<>();
        for (JsonElement ae : GsonHelper.m_13832_(json, "animations", new JsonArray())) {
            JsonObject anim = ae.getAsJsonObject();
            JsonArray samplers = GsonHelper.m_13933_(anim, "samplers");
            for (JsonElement ce : GsonHelper.m_13933_(anim, "channels")) {
                JsonObject channel = ce.getAsJsonObject();
                JsonObject target = GsonHelper.m_13930_(channel, "target");
                // Translation, scale and weight channels are skipped. A second rotation channel
                // for the same node replaces the first.
                if (!target.has("node") || !"rotation".equals(GsonHelper.m_13906_(target, "path"))) continue;
                JsonObject sampler = samplers.get(GsonHelper.m_13927_(channel, "sampler")).getAsJsonObject();
                float[] times = readFloats(json, bin, GsonHelper.m_13927_(sampler, "input"), 1);
                float[] flat = readFloats(json, bin, GsonHelper.m_13927_(sampler, "output"), 4);
                // times is read with one component per key and flat with four, matching the x, y,
                // z, w order the track constructor expects.
                tracks.put(GsonHelper.m_13927_(target, "node"), new AnimTrack(times, flat));
            }
        }
        return tracks;
    }

    /** Column-major matrix or TRS node → local transform. */
    private static Matrix4f localTransform(JsonObject node) {
        if (node.has("matrix")) {
            float[] m = floats(GsonHelper.m_13933_(node, "matrix"));
            // Reads 16 floats; an array shorter than 16 fails here.
            return new Matrix4f().set(m); // JOML is column-major like glTF
        }
        float[] t = node.has("translation") ? floats(GsonHelper.m_13933_(node, "translation")) : new float[]{0, 0, 0};
        float[] r = node.has("rotation") ? floats(GsonHelper.m_13933_(node, "rotation")) : new float[]{0, 0, 0, 1}; // xyzw
        float[] s = node.has("scale") ? floats(GsonHelper.m_13933_(node, "scale")) : new float[]{1, 1, 1};
        // Composes as translation · rotation · scale, so scale is applied first and translation
        // last.
        return new Matrix4f().translationRotateScale(t[0], t[1], t[2], r[0], r[1], r[2], r[3], s[0], s[1], s[2]);
    }

    /** One triangle primitive with {@code transform} baked into its positions and normals, or
     * {@code null} for non-triangle primitives and primitives without positions. */
    @Nullable
    private static Part readPrimitive(JsonObject json, byte[] bin, JsonObject primitive, Matrix4f transform,
                                      ResourceLocation[] textures) {
        if (GsonHelper.m_13824_(primitive, "mode", MODE_TRIANGLES) != MODE_TRIANGLES) return null;
        JsonObject attributes = GsonHelper.m_13930_(primitive, "attributes");
        if (!attributes.has("POSITION")) return null;
        float[] pos = readFloats(json, bin, GsonHelper.m_13927_(attributes, "POSITION"), 3);
        int vertexCount = pos.length / 3;
        float[] nor = attributes.has("NORMAL")
                ? readFloats(json, bin, GsonHelper.m_13927_(attributes, "NORMAL"), 3) : new float[pos.length];
        float[] uv = attributes.has("TEXCOORD_0")
                ? readFloats(json, bin, GsonHelper.m_13927_(attributes, "TEXCOORD_0"), 2) : new float[vertexCount * 2];
        Vector3f v = new Vector3f();
        for (int i = 0; i < vertexCount; i++) {
            v.set(pos[i * 3], pos[i * 3 + 1], pos[i * 3 + 2]);
            // The transform is baked into the arrays in place; the rendered and measured geometry
            // is the transformed one.
            transform.transformPosition(v);
            pos[i * 3] = v.x; pos[i * 3 + 1] = v.y; pos[i * 3 + 2] = v.z;
            v.set(nor[i * 3], nor[i * 3 + 1], nor[i * 3 + 2]);
            // The threshold is on squared length, so normals shorter than 1e-4 count as missing.
            if (v.lengthSquared() > 1e-8f) transform.transformDirection(v).normalize();
            else v.set(0, 1, 0); // missing or zero normal: point up
            nor[i * 3] = v.x; nor[i * 3 + 1] = v.y; nor[i * 3 + 2] = v.z;
        }
        int[] idx;
        if (primitive.has("indices")) {
            idx = readIndices(json, bin, GsonHelper.m_13927_(primitive, "indices"));
        } else {
            // Without indices, vertices are taken in order. Six vertices give triangles 0-1-2 and
            // 3-4-5.
            idx = new int[vertexCount];
            for (int i = 0; i < vertexCount; i++) idx[i] = i;
        }
        int material = GsonHelper.m_13824_(primitive, "material", -1);
        // A missing material, an out-of-range index, or a material with no base-colour texture
        // falls back to the missing-texture sprite.
        ResourceLocation texture = material >= 0 && material < textures.length && textures[material] != null
                ? textures[material] : MissingTextureAtlasSprite.m_118071_();
        return new Part(pos, nor, uv, idx, texture);
    }

    /** Upload every embedded image as a dynamic texture named {@code glb/<base>_<n>} and map each
     * material to its base-colour texture (null where there is none). */
    private static ResourceLocation[] uploadTextures(JsonObject json, byte[] bin, ResourceLocation id) {
        JsonArray materials = GsonHelper.m_13832_(json, "materials", new JsonArray());
        JsonArray textures = GsonHelper.m_13832_(json, "textures", new JsonArray());
        JsonArray images = GsonHelper.m_13832_(json, "images", new JsonArray());
        // Keeps only the lower-cased file name without its .glb extension, with other characters
        // replaced. For example, "models/Big Drone.glb" gives "big_drone".
        String base = id.m_135815_().replaceAll("^.*/", "").replaceAll("\\.glb$", "").toLowerCase(Locale.ROOT)
                .replaceAll("[^a-z0-9_]", "_");

        ResourceLocation[] imageTex = new ResourceLocation[images.size()];
        for (int i = 0; i < images.size(); i++) {
            JsonObject image = images.get(i).getAsJsonObject();
            try {
                if (!image.has("bufferView")) {
                    DroneMod.LOGGER.warn("{}: image {} has no bufferView (external URIs are unsupported)", id, i);
                    continue;
                }
                byte[] png = readBufferView(json, bin, GsonHelper.m_13927_(image, "bufferView"));
                NativeImage nativeImage = NativeImage.m_85058_(new ByteArrayInputStream(png));
                ResourceLocation texId = DroneMod.id("glb/" + base + "_" + i);
                Minecraft.m_91087_().m_91097_().m_118495_(texId, new DynamicTexture(nativeImage));
                imageTex[i] = texId;
            } catch (Exception e) {
                DroneMod.LOGGER.error("{}: failed to decode embedded image {}", id, i, e);
            }
        }

        // materials[i] → texture[tex].source → image id
        ResourceLocation[] matTex = new ResourceLocation[Math.max(materials.size(), 1)];
        for (int i = 0; i < materials.size(); i++) {
            JsonObject material = materials.get(i).getAsJsonObject();
            JsonObject pbr = GsonHelper.m_13841_(material, "pbrMetallicRoughness", new JsonObject());
            if (!pbr.has("baseColorTexture")) continue;
            int texRef = GsonHelper.m_13927_(GsonHelper.m_13930_(pbr, "baseColorTexture"), "index");
            // A texture index outside the textures array leaves the material untextured instead of
            // throwing.
            if (texRef < 0 || texRef >= textures.size()) continue;
            int source = GsonHelper.m_13824_(textures.get(texRef).getAsJsonObject(), "source", -1);
            if (source >= 0 && source < imageTex.length) matTex[i] = imageTex[source];
        }
        return matTex;
    }

    /* =================================================================================================
     * Accessor decoding
     * ================================================================================================= */

    private static float[] readFloats(JsonObject json, byte[] bin, int accessorIndex, int components) {
        JsonObject accessor = GsonHelper.m_13933_(json, "accessors").get(accessorIndex).getAsJsonObject();
        int componentType = GsonHelper.m_13927_(accessor, "componentType");
        if (componentType != FLOAT) {
            // Only plain 32-bit float accessors are decoded.
            throw new IllegalArgumentException("accessor " + accessorIndex + ": only float attributes are supported");
        }
        int count = GsonHelper.m_13927_(accessor, "count");
        ByteBuffer view = accessorBuffer(json, bin, accessor);
        // Defaults to tightly packed data: a float vec3 is 12 bytes apart. An interleaved view
        // with byteStride 32 puts elements 32 bytes apart instead.
        int stride = accessorStride(json, accessor, components * 4);
        float[] out = new float[count * components];
        for (int i = 0; i < count; i++) {
            int base = i * stride;
            for (int c = 0; c < components; c++) out[i * components + c] = view.getFloat(base + c * 4);
        }
        return out;
    }

    private static int[] readIndices(JsonObject json, byte[] bin, int accessorIndex) {
        JsonObject accessor = GsonHelper.m_13933_(json, "accessors").get(accessorIndex).getAsJsonObject();
        int componentType = GsonHelper.m_13927_(accessor, "componentType");
        int count = GsonHelper.m_13927_(accessor, "count");
        ByteBuffer view = accessorBuffer(json, bin, accessor);
        int size = switch (componentType) {
            case UNSIGNED_BYTE -> 1;
            case UNSIGNED_SHORT -> 2;
            case UNSIGNED_INT -> 4;
            default -> throw new IllegalArgumentException("accessor " + accessorIndex + ": bad index type " + componentType);
        };
        int stride = accessorStride(json, accessor, size);
        int[] out = new int[count];
        for (int i = 0; i < count; i++) {
            int at = i * stride;
            out[i] = switch (size) {
                // Masking reads the stored bytes as unsigned, so 0xFF is index 255 rather than -1.
                case 1 -> view.get(at) & 0xFF;
                case 2 -> view.getShort(at) & 0xFFFF;
                default -> view.getInt(at);
            };
        }
        return out;
    }

    /** A little-endian view positioned at this accessor's first element. */
    private static ByteBuffer accessorBuffer(JsonObject json, byte[] bin, JsonObject accessor) {
        int viewIndex = GsonHelper.m_13927_(accessor, "bufferView");
        JsonObject view = GsonHelper.m_13933_(json, "bufferViews").get(viewIndex).getAsJsonObject();
        // View offset plus accessor offset: a view at 64 with an accessor offset of 12 starts at
        // byte 76 of the BIN chunk.
        int offset = GsonHelper.m_13824_(view, "byteOffset", 0) + GsonHelper.m_13824_(accessor, "byteOffset", 0);
        // After slice, index 0 is the accessor's first element, so callers use element offsets
        // only. The byte order must be set after slice because a slice starts big-endian.
        return ByteBuffer.wrap(bin, offset, bin.length - offset).slice().order(ByteOrder.LITTLE_ENDIAN);
    }

    /** Byte stride between consecutive elements: the view's {@code byteStride}, or the packed
     * element size when the view has none. */
    private static int accessorStride(JsonObject json, JsonObject accessor, int packedStride) {
        JsonObject view = GsonHelper.m_13933_(json, "bufferViews").get(GsonHelper.m_13927_(accessor, "bufferView")).getAsJsonObject();
        int stride = GsonHelper.m_13824_(view, "byteStride", 0);
        return stride > 0 ? stride : packedStride;
    }

    private static byte[] readBufferView(JsonObject json, byte[] bin, int viewIndex) {
        JsonObject view = GsonHelper.m_13933_(json, "bufferViews").get(viewIndex).getAsJsonObject();
        int offset = GsonHelper.m_13824_(view, "byteOffset", 0);
        int length = GsonHelper.m_13927_(view, "byteLength");
        byte[] out = new byte[length];
        // A view reaching past the BIN chunk throws here; for images, that is caught per image in
        // uploadTextures.
        System.arraycopy(bin, offset, out, 0, length);
        return out;
    }

    private static float[] floats(JsonArray array) {
        float[] out = new float[array.size()];
        for (int i = 0; i < out.length; i++) out[i] = array.get(i).getAsFloat();
        return out;
    }
}
