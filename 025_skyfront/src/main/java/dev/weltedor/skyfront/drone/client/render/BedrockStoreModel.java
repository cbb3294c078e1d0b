package dev.weltedor.skyfront.drone.client.render;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.weltedor.skyfront.drone.DroneMod;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.util.GsonHelper;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * A projectile model read from a Bedrock {@code .geo.json} file and baked into
 * textured quads.
 *
 * <p>Bones, cubes (box or per-face UVs) and poly meshes are read; bones named in
 * {@link #SKIPPED}, their children, and mesh polygons reaching out past
 * {@link #FIN_RADIUS} from the model's axis are left out.
 */
@OnlyIn(Dist.CLIENT)
public final class BedrockStoreModel {
    /** Bones left out together with all their children. */
    private static final Set<String> SKIPPED = Set.of("flare", "wing");
    /** A vertex further from the 3D model's own axis than this is part of a flat blade. */
    private static final double FIN_RADIUS = 0.25;

    /**
     * Texture of the whole model; every quad is drawn with this one texture.
     */
    private final ResourceLocation texture;
    /**
     * Each array holds 4 vertices of 8 floats (x, y, z, u, v, nx, ny, nz), with positions in
     * blocks and UVs in 0..1.
     */
    private final List<float[]> quads;
    /** Tip to tail along -Z, in blocks. */
    private final float length;

    private BedrockStoreModel(ResourceLocation texture, List<float[]> quads) {
        this.texture = texture;
        this.quads = quads;
        // Tip to tail along -Z.
        float axis = 0.0F;
        for (float[] quad : quads) {
            for (int v = 0; v < 4; v++) {
                // Offset 2 in each 8-float vertex is z.
                axis = Math.min(axis, quad[v * 8 + 2]);
            }
        }
        // The most negative z, negated, so the length is never below 0.
        this.length = -axis;
    }

    public float length() {
        return length;
    }

    // --- loading ---------------------------------------------------------------

    private static final Map<ResourceLocation, BedrockStoreModel> LOADED = new HashMap<>();
    /**
     * Entries here and in LOADED are never removed in this class, so each entity id is read at
     * most once; after a failure the id stays null.
     */
    private static final Set<ResourceLocation> MISSING = new HashSet<>();

    /** The model for a projectile entity, or null when none is found or it cannot be read. */
    @Nullable
    public static BedrockStoreModel forProjectile(ResourceLocation entity) {
        BedrockStoreModel cached = LOADED.get(entity);
        if (cached != null) {
            return cached;
        }
        if (MISSING.contains(entity)) {
            return null;
        }
        String ns = entity.m_135827_();
        String path = entity.m_135815_();
        try {
            // The geometry and the texture are looked up separately, by the same path.
            BedrockStoreModel model = read(
                    new ResourceLocation(ns, "models/bedrock/projectile/" + path + ".geo.json"),
                    new ResourceLocation(ns, "textures/bedrock/projectile/" + path + ".png"), null);

            // Otherwise fall back to the older geo/ file, with its own texture and frame.
            Legacy legacy = LEGACY.get(path);
            // The legacy file is tried only when the new path has no resource. A new file that
            // exists but fails to parse lands in the catch and is never retried from geo/.
            if (model == null && legacy != null) {
                model = read(new ResourceLocation(ns, "geo/" + path + ".geo.json"),
                        new ResourceLocation(ns, legacy.texture()), legacy.frame());
            }
            if (model == null) {
                MISSING.add(entity);
                return null;
            }
            LOADED.put(entity, model);
            return model;
        } catch (Exception e) {
            // A model that fails to read must not become a crash on every render tick.
            DroneMod.LOGGER.warn("Could not read the store model for {}", entity, e);
            MISSING.add(entity);
            return null;
        }
    }

    /**
     * A fallback model under {@code geo/}: its texture, and the frame applied to
     * every baked vertex and normal to lay it out like the projectile models.
     */
    private record Legacy(String texture, Matrix4f frame) {}

    /** The frame read() is about to apply, so addMesh measures fins in framed axes; null when none. */
    @Nullable
    private static Matrix4f meshFrame;

    /**
     * Keyed by path alone, so an entry applies whatever the id's namespace is. JOML composes
     * translate then rotateX as T*R, so a vertex is rotated first and then shifted.
     */
    private static final Map<String, Legacy> LEGACY = Map.of(
            "rpg_rocket_standard", new Legacy("textures/entity/rpg_rocket_standard.png",
                    new Matrix4f().translate(0.0F, 0.0002F, 0.0068F).rotateX((float) Math.toRadians(-90))),
            "rpg_rocket_tbg", new Legacy("textures/entity/rpg_rocket_tbg.png",
                    new Matrix4f().translate(0.0017F, -0.0009F, 0.006F).scale(1.1235F).rotateX((float) Math.toRadians(-90))),
            "mortar_shell", new Legacy("textures/entity/mortar.png",
                    new Matrix4f().translate(0.0F, -0.0001F, -0.2809F).rotateX((float) Math.toRadians(90))),
            "c4", new Legacy("textures/item/c4.png", new Matrix4f()));

    @Nullable
    private static BedrockStoreModel read(ResourceLocation geo, ResourceLocation texture, @Nullable Matrix4f frame)
            throws IOException {
        Optional<Resource> resource = Minecraft.m_91087_().m_91098_().m_213713_(geo);
        // An absent file gives null rather than an exception, which lets forProjectile fall
        // through to the legacy path.
        if (resource.isEmpty()) {
            return null;
        }
        JsonObject root;
        try (Reader reader = new InputStreamReader(resource.get().m_215507_(), StandardCharsets.UTF_8)) {
            root = GsonHelper.m_13859_(reader);
        }
        List<float[]> quads;
        meshFrame = frame;
        try {
            quads = build(root);
        } finally {
            meshFrame = null;
        }
        if (frame != null) {
            for (float[] quad : quads) {
                for (int v = 0; v < 4; v++) {
                    int i = v * 8;
                    Vector3f corner = frame.transformPosition(new Vector3f(quad[i], quad[i + 1], quad[i + 2]));
                    // The direction transform ignores translation. normalize undoes the uniform
                    // 1.1235 scale in one frame.
                    Vector3f normal = frame.transformDirection(
                            new Vector3f(quad[i + 5], quad[i + 6], quad[i + 7])).normalize();
                    // Written back into the same arrays; the list was built fresh by build above.
                    quad[i] = corner.x;
                    quad[i + 1] = corner.y;
                    quad[i + 2] = corner.z;
                    quad[i + 5] = normal.x;
                    quad[i + 6] = normal.y;
                    quad[i + 7] = normal.z;
                }
            }
        }
        return new BedrockStoreModel(texture, quads);
    }

    // --- drawing ---------------------------------------------------------------

    /**
     * Draws the quads onto {@code buffers}. The pose is left exactly where it was
     * -- nothing here translates or scales it.
     */
    public void render(PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        VertexConsumer buffer = buffers.m_6299_(RenderType.m_110458_(texture));
        PoseStack.Pose pose = poseStack.m_85850_();
        for (float[] quad : quads) {
            for (int v = 0; v < 4; v++) {
                int i = v * 8;
                // Normals go through the pose's normal matrix and are renormalized, so a scaled
                // pose does not change lighting intensity.
                Vector3f normal = pose.m_252943_().transform(new Vector3f(quad[i + 5], quad[i + 6], quad[i + 7])).normalize();
                buffer.m_252986_(pose.m_252922_(), quad[i], quad[i + 1], quad[i + 2])
                        .m_6122_(255, 255, 255, 255)
                        .m_7421_(quad[i + 3], quad[i + 4])
                        .m_86008_(OverlayTexture.f_118083_)
                        .m_85969_(packedLight)
                        .m_5601_(normal.x, normal.y, normal.z)
                        .m_5752_();
            }
        }
    }

    // --- the Bedrock geometry --------------------------------------------------

    private static List<float[]> build(JsonObject root) {
        // Only the first geometry entry is used. A missing key throws, which forProjectile records
        // as missing.
        JsonObject geometry = root.getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
        JsonObject description = geometry.getAsJsonObject("description");
        float texW = GsonHelper.m_13820_(description, "texture_width", 16.0F);
        float texH = GsonHelper.m_13820_(description, "texture_height", 16.0F);

        // If two bones share a name, the later one replaces the earlier.
        Map<String, JsonObject> bones = new HashMap<>();
        for (JsonElement element : geometry.getAsJsonArray("bones")) {
            JsonObject bone = element.getAsJsonObject();
            bones.put(GsonHelper.m_13906_(bone, "name"), bone);
        }

        // Each bone's matrix is built once and reused by its children.
        Map<String, Matrix4f> placed = new HashMap<>();
        List<float[]> quads = new ArrayList<>();

        for (JsonObject bone : bones.values()) {
            if (skipped(bone, bones)) {
                continue;
            }
            // Placed in file units; the division by 16 into blocks happens per vertex in addCube
            // and addMesh.
            Matrix4f matrix = boneMatrix(GsonHelper.m_13906_(bone, "name"), bones, placed);
            if (bone.has("cubes")) {
                for (JsonElement element : bone.getAsJsonArray("cubes")) {
                    addCube(element.getAsJsonObject(), matrix, texW, texH, quads);
                }
            }
            if (bone.has("poly_mesh")) {
                addMesh(bone.getAsJsonObject("poly_mesh"), matrix, texW, texH, quads);
            }
        }
        return quads;
    }

    /** True if the bone, or any ancestor, is one of {@link #SKIPPED}. */
    private static boolean skipped(JsonObject bone, Map<String, JsonObject> bones) {
        // The walk stops at a bone with no parent, or whose parent name is not among the bones.
        for (JsonObject at = bone; at != null; at = at.has("parent") ? bones.get(GsonHelper.m_13906_(at, "parent")) : null) {
            if (SKIPPED.contains(GsonHelper.m_13906_(at, "name"))) {
                return true;
            }
        }
        return false;
    }

    /** The matrix placing a bone's geometry, composed with its parents'. */
    private static Matrix4f boneMatrix(String name, Map<String, JsonObject> bones, Map<String, Matrix4f> placed) {
        Matrix4f known = placed.get(name);
        if (known != null) {
            return known;
        }
        JsonObject bone = bones.get(name);
        Vector3f pivot = mirrored(vec(bone, "pivot"));
        // The rotation is left unmirrored; rotation() handles its signs.
        Vector3f r = vec(bone, "rotation");
        // Bedrock: around the pivot, then out to the parent's frame.
        Matrix4f local = new Matrix4f()
                .translate(pivot)
                .mul(rotation(r))
                .translate(-pivot.x, -pivot.y, -pivot.z);
        // A parent name with no matching bone is treated as no parent, and the bone becomes a
        // root.
        String parent = bone.has("parent") ? GsonHelper.m_13906_(bone, "parent") : null;
        // Copy the parent's matrix: it is cached and shared by its other children.
        Matrix4f matrix = parent != null && bones.containsKey(parent)
                ? new Matrix4f(boneMatrix(parent, bones, placed)).mul(local)
                : local;
        placed.put(name, matrix);
        return matrix;
    }

    /** A Bedrock rotation in degrees as a matrix. */
    private static Matrix4f rotation(Vector3f degrees) {
        // JOML gives Rz*Ry*Rx, so a point is turned about X first, then Y, then Z. The x and y
        // angles are negated; z is not.
        return new Matrix4f()
                .rotateZ((float) Math.toRadians(degrees.z))
                .rotateY((float) Math.toRadians(-degrees.y))
                .rotateX((float) Math.toRadians(-degrees.x));
    }

    private static void addCube(JsonObject cube, Matrix4f bone, float texW, float texH, List<float[]> quads) {
        Vector3f origin = vec(cube, "origin");
        Vector3f size = vec(cube, "size");
        float inflate = GsonHelper.m_13820_(cube, "inflate", 0.0F);
        // Bedrock's x axis is mirrored against Minecraft's.
        Vector3f from = new Vector3f(-(origin.x + size.x) - inflate, origin.y - inflate, origin.z - inflate);
        Vector3f to = new Vector3f(from).add(size).add(2 * inflate, 2 * inflate, 2 * inflate);

        Vector3f pivot = mirrored(vec(cube, "pivot"));
        // The cube's own rotation turns about its pivot inside the bone's frame.
        Matrix4f matrix = new Matrix4f(bone)
                .translate(pivot)
                .mul(rotation(vec(cube, "rotation")))
                .translate(-pivot.x, -pivot.y, -pivot.z);

        Map<String, float[]> faces = new HashMap<>();
        // With no uv, no face is added, and the cube draws nothing.
        JsonElement uv = cube.get("uv");
        if (uv != null && uv.isJsonArray()) {
            float u = uv.getAsJsonArray().get(0).getAsFloat();
            float v = uv.getAsJsonArray().get(1).getAsFloat();
            // Box UV layout uses whole-pixel sizes. Example: u, v = 0 and size 2×3×4 give north =
            // (4, 4)..(6, 7).
            float sx = (float) Math.floor(size.x);
            float sy = (float) Math.floor(size.y);
            float sz = (float) Math.floor(size.z);
            faces.put("north", new float[]{u + sz, v + sz, u + sz + sx, v + sz + sy});
            faces.put("east", new float[]{u, v + sz, u + sz, v + sz + sy});
            faces.put("south", new float[]{u + 2 * sz + sx, v + sz, u + 2 * sz + 2 * sx, v + sz + sy});
            faces.put("west", new float[]{u + sz + sx, v + sz, u + 2 * sz + sx, v + sz + sy});
            faces.put("up", new float[]{u + sz + sx, v + sz, u + sz, v});
            faces.put("down", new float[]{u + sz + 2 * sx, v, u + sz + sx, v + sz});
        } else if (uv != null && uv.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : uv.getAsJsonObject().entrySet()) {
                // A face lacking "uv" or "uv_size" throws, and the whole model read fails.
                JsonObject face = entry.getValue().getAsJsonObject();
                JsonArray at = face.getAsJsonArray("uv");
                JsonArray span = face.getAsJsonArray("uv_size");
                float u = at.get(0).getAsFloat();
                float v = at.get(1).getAsFloat();
                float su = span.get(0).getAsFloat();
                float sv = span.get(1).getAsFloat();
                // The top and bottom are drawn with their UVs flipped in both directions.
                boolean flat = entry.getKey().equals("up") || entry.getKey().equals("down");
                faces.put(entry.getKey(), flat
                        ? new float[]{u + su, v + sv, u, v}
                        : new float[]{u, v, u + su, v + sv});
            }
        }

        // Face names other than the six are dropped by faceQuad returning null.
        for (Map.Entry<String, float[]> face : faces.entrySet()) {
            Vector3f[] corners = faceQuad(from, to, face.getKey());
            if (corners == null) {
                continue;
            }
            float[] uvRect = face.getValue();
            // UV pairs follow faceQuad's corner order (top, bottom, bottom, top), so the two
            // tables must change together.
            float[][] uvs = {
                    {uvRect[0], uvRect[1]}, {uvRect[0], uvRect[3]},
                    {uvRect[2], uvRect[3]}, {uvRect[2], uvRect[1]}};
            float[] quad = new float[32];
            // The unrotated face normal, carried through the same transform the corners take.
            Vector3f normal = normalOf(face.getKey());
            matrix.transformDirection(normal).normalize();
            for (int v = 0; v < 4; v++) {
                // The corner is copied because transformPosition writes into its argument. The
                // division maps 16 file units to 1 block.
                Vector3f position = matrix.transformPosition(new Vector3f(corners[v])).div(16.0F);
                put(quad, v, position, uvs[v][0] / texW, uvs[v][1] / texH, normal);
            }
            quads.add(quad);
        }
    }

    /**
     * Adds a poly mesh's polygons as quads. Polygons with fewer than three corners,
     * with no area, or reaching past {@link #FIN_RADIUS} from the axis are left out.
     */
    private static void addMesh(JsonObject mesh, Matrix4f bone, float texW, float texH, List<float[]> quads) {
        JsonArray positions = mesh.getAsJsonArray("positions");
        JsonArray uvs = mesh.getAsJsonArray("uvs");
        // When false, the mesh UVs are in pixels and get divided by the texture size.
        boolean normalized = GsonHelper.m_13855_(mesh, "normalized_uvs", false);
        for (JsonElement polyElement : mesh.getAsJsonArray("polys")) {
            JsonArray poly = polyElement.getAsJsonArray();
            int count = poly.size();
            if (count < 3) {
                continue;
            }
            Vector3f[] points = new Vector3f[count];
            float[][] texels = new float[count][2];
            // A polygon with any corner that far from the axis is a fin and is skipped.
            boolean fin = false;
            for (int v = 0; v < count; v++) {
                JsonArray corner = poly.get(v).getAsJsonArray();
                // Corner entry 0 indexes positions and entry 2 indexes uvs. Entry 1 is not read;
                // the normal comes from the corners instead.
                JsonArray position = positions.get(corner.get(0).getAsInt()).getAsJsonArray();
                // x negated, as for cubes, to match Minecraft's mirrored x axis.
                Vector3f p = new Vector3f(
                        -position.get(0).getAsFloat(), position.get(1).getAsFloat(), position.get(2).getAsFloat());
                points[v] = bone.transformPosition(p).div(16.0F);
                // Distance from the Z axis, in blocks. Example: a corner at (0.2, 0.2) is 0.283
                // out and marks the polygon a fin.
                Vector3f axial = meshFrame == null ? points[v] : meshFrame.transformPosition(new Vector3f(points[v]));
                if (Math.hypot(axial.x, axial.y) > FIN_RADIUS) {
                    fin = true;
                }
                JsonArray texel = uvs.get(corner.get(2).getAsInt()).getAsJsonArray();
                float u = texel.get(0).getAsFloat();
                float v_ = texel.get(1).getAsFloat();
                if (!normalized) {
                    u /= texW;
                    v_ /= texH;
                }
                texels[v][0] = u;
                // v is flipped: 0.25 in the file becomes 0.75.
                texels[v][1] = 1.0F - v_;
            }
            if (fin) {
                continue;
            }
            // Only the first three corners set the normal, and their winding decides which side it
            // faces.
            Vector3f normal = new Vector3f(points[1]).sub(points[0]).cross(new Vector3f(points[2]).sub(points[0]));
            // Near-zero length means those corners are collinear or repeated.
            if (normal.lengthSquared() < 1.0E-12F) {
                continue;
            }
            normal.normalize();
            float[] quad = new float[32];
            for (int v = 0; v < 4; v++) {
                // A triangle becomes a degenerate quad by repeating its last corner.
                int idx = Math.min(v, count - 1);
                put(quad, v, points[idx], texels[idx][0], texels[idx][1], normal);
            }
            quads.add(quad);
        }
    }

    /**
     * Writes vertex v at offset v*8 in the layout described on quads.
     */
    private static void put(float[] quad, int v, Vector3f p, float u, float v_, Vector3f n) {
        int i = v * 8;
        quad[i] = p.x;
        quad[i + 1] = p.y;
        quad[i + 2] = p.z;
        quad[i + 3] = u;
        quad[i + 4] = v_;
        quad[i + 5] = n.x;
        quad[i + 6] = n.y;
        quad[i + 7] = n.z;
    }

    /** Corners of one face of the box from {@code a} to {@code b}, or null for an unknown face. */
    @Nullable
    private static Vector3f[] faceQuad(Vector3f a, Vector3f b, String face) {
        return switch (face) {
            case "north" -> new Vector3f[]{p(b.x, b.y, a.z), p(b.x, a.y, a.z), p(a.x, a.y, a.z), p(a.x, b.y, a.z)};
            case "south" -> new Vector3f[]{p(a.x, b.y, b.z), p(a.x, a.y, b.z), p(b.x, a.y, b.z), p(b.x, b.y, b.z)};
            case "west" -> new Vector3f[]{p(a.x, b.y, a.z), p(a.x, a.y, a.z), p(a.x, a.y, b.z), p(a.x, b.y, b.z)};
            case "east" -> new Vector3f[]{p(b.x, b.y, b.z), p(b.x, a.y, b.z), p(b.x, a.y, a.z), p(b.x, b.y, a.z)};
            case "up" -> new Vector3f[]{p(a.x, b.y, a.z), p(a.x, b.y, b.z), p(b.x, b.y, b.z), p(b.x, b.y, a.z)};
            case "down" -> new Vector3f[]{p(a.x, a.y, b.z), p(a.x, a.y, a.z), p(b.x, a.y, a.z), p(b.x, a.y, b.z)};
            default -> null;
        };
    }

    /** The face's outward normal, unrotated. */
    private static Vector3f normalOf(String face) {
        // addCube calls this only after faceQuad accepted the name, so the default is not reached
        // from there.
        return switch (face) {
            case "north" -> new Vector3f(0, 0, -1);
            case "south" -> new Vector3f(0, 0, 1);
            case "west" -> new Vector3f(-1, 0, 0);
            case "east" -> new Vector3f(1, 0, 0);
            case "up" -> new Vector3f(0, 1, 0);
            case "down" -> new Vector3f(0, -1, 0);
            default -> new Vector3f(1, 0, 0);
        };
    }

    private static Vector3f p(float x, float y, float z) {
        return new Vector3f(x, y, z);
    }

    /** A vector in the file's space (no mirror applied); absent reads as zero. */
    private static Vector3f vec(JsonObject object, String key) {
        // A present key with fewer than three numbers throws instead.
        if (!object.has(key)) {
            return new Vector3f();
        }
        JsonArray array = object.getAsJsonArray(key);
        return new Vector3f(array.get(0).getAsFloat(), array.get(1).getAsFloat(), array.get(2).getAsFloat());
    }

    /** A file-space point with its x mirrored into Minecraft's axes. */
    private static Vector3f mirrored(Vector3f p) {
        return new Vector3f(-p.x, p.y, p.z);
    }
}
