/*
 * Compiles the thermal shaders when the shader registration event fires on the mod bus, and keeps
 * each one in its own static slot, which holds null if its compile fails. Callers fetch the
 * shaders through static getters. The solid, cutout, translucent and entity-solid getters pass
 * through feed, which rewrites that shader's environment uniforms from the current level on every
 * call. The other getters return the stored instance unchanged.
 */
package dev.weltedor.skyfront.drone.client.render;

import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.weltedor.skyfront.drone.DroneMod;
import dev.weltedor.skyfront.drone.client.ThermalVision;

import java.io.IOException;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

/**
 * The custom thermal shaders, registered from the mod bus's shader registration event.
 */
@Mod.EventBusSubscriber(modid = "sfw", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ThermalShaders {

    /**
     * Each slot is filled by the consumer passed to registerShader, and is null until registration
     * runs or after a failed compile.
     */
    @Nullable private static ShaderInstance solid;
    @Nullable private static ShaderInstance cutout;
    @Nullable private static ShaderInstance translucent;
    @Nullable private static ShaderInstance entitySolid;
    @Nullable private static ShaderInstance sky;
    @Nullable private static ShaderInstance screen;
    @Nullable private static ShaderInstance mask;
    @Nullable private static ShaderInstance analog;
    @Nullable private static ShaderInstance particle;

    /**
     * Each registration pairs a shader resource name with the vertex format its program expects.
     * thermal_screen and analog_feed use the same format as the quad ThermalScreenPass builds.
     */
    @SubscribeEvent
    public static void register(final RegisterShadersEvent event) {
        registerOne(event, "rendertype_solid_thermal", DefaultVertexFormat.f_85811_,
                loaded -> solid = loaded);
        registerOne(event, "rendertype_cutout_thermal", DefaultVertexFormat.f_85811_,
                loaded -> cutout = loaded);
        registerOne(event, "rendertype_translucent_thermal", DefaultVertexFormat.f_85811_,
                loaded -> translucent = loaded);
        registerOne(event, "rendertype_entity_solid_thermal", DefaultVertexFormat.f_85812_,
                loaded -> entitySolid = loaded);
        registerOne(event, "sky_thermal", DefaultVertexFormat.f_85814_, loaded -> sky = loaded);
        registerOne(event, "thermal_screen", DefaultVertexFormat.f_85817_, loaded -> screen = loaded);
        registerOne(event, "thermal_mask", DefaultVertexFormat.f_85812_, loaded -> mask = loaded);
        // The in-world analog camera feed.
        registerOne(event, "analog_feed", DefaultVertexFormat.f_85817_, loaded -> analog = loaded);
        registerOne(event, "particle_thermal", DefaultVertexFormat.f_85813_, loaded -> particle = loaded);

        DroneMod.LOGGER.info("Registered the thermal camera's core shaders");
    }

    // Failure-isolated compilation: a shader that will not compile leaves its slot null and logs
    // an error, instead of stopping the remaining registrations.
    private static void registerOne(final RegisterShadersEvent event, String name,
                                    VertexFormat format,
                                    Consumer<ShaderInstance> target) {
        try {
            event.registerShader(new ShaderInstance(event.getResourceProvider(),
                    DroneMod.id(name), format), target);
        } catch (IOException | RuntimeException e) {
            // Setting the slot to null means no earlier instance stays in it after this compile
            // fails.
            target.accept(null);
            DroneMod.LOGGER.error("Could not compile the {} shader on this graphics driver; that effect is off", name, e);
        }
    }

    /** Whether the solid and entity-solid thermal shaders both loaded. */
    public static boolean loaded() {
        // The cutout, translucent, sky, screen, mask, analog and particle slots are not checked,
        // so true does not mean every shader loaded.
        return solid != null && entitySolid != null;
    }

    /** Whether thermal vision is currently on. */
    public static boolean active() {
        return ThermalVision.isOn();
    }

    /**
     * The uniforms are written on every call, so each fetch reflects the level at that moment; a
     * null slot returns null without touching anything.
     */
    @Nullable public static ShaderInstance solid() { return feed(solid); }
    @Nullable public static ShaderInstance cutout() { return feed(cutout); }
    @Nullable public static ShaderInstance translucent() { return feed(translucent); }
    @Nullable public static ShaderInstance entitySolid() { return feed(entitySolid); }
    /**
     * Returned as stored, with no environment uniforms written.
     */
    @Nullable public static ShaderInstance particle() { return particle; }
    @Nullable public static ShaderInstance sky() { return sky; }
    @Nullable public static ShaderInstance analog() { return analog; }
    @Nullable public static ShaderInstance mask() { return mask; }
    @Nullable public static ShaderInstance screen() { return screen; }

    /**
     * Fills the shader's environment uniforms (biome, ambient, weather, time) with live values from
     * the current level and returns the shader. Uniforms are looked up by name, and one the shader
     * does not declare is skipped.
     */
    @Nullable
    private static ShaderInstance feed(@Nullable ShaderInstance shader) {
        if (shader == null) return null;

        Minecraft minecraft = Minecraft.m_91087_();
        Level level = minecraft.f_91073_;

        // Defaults used when there is no level or m_91288_ returns null: biome 0.5, weather 1,
        // ambient 0.12.
        float biome = 0.5f;
        float weather = 1.0f;
        float ambient = 0.12f;

        if (level != null && minecraft.m_91288_() != null) {
            biome = level.m_204166_(minecraft.m_91288_().m_20183_()).m_203334_().m_47554_();
            // Scales m_46722_(1.0f) by 0.35 and subtracts it from 1, so a value of 1 gives weather
            // 0.65 and a value of 0 leaves it at 1.
            weather = 1.0f - level.m_46722_(1.0f) * 0.35f;
            // Ambient rises with the biome's temperature, and a little more by day.
            float cold01 = Math.max(0f, Math.min(1f, (biome + 0.5f) / 2.5f));
            // Uses the same clamp as the screen pass but from a base of 0.06: a biome value of 0.8
            // gives 0.06 + 0.052 = 0.112, plus 0.04 when m_46461_ is true.
            ambient = 0.06f + cold01 * 0.10f + (level.m_46461_() ? 0.04f : 0f);
        }

        setFloat(shader, "biomeTemp", biome);
        setFloat(shader, "ambientTemp", ambient);
        setFloat(shader, "weatherMod", weather);
        // Fraction of the current day.
        setFloat(shader, "gameTime", level != null ? (level.m_46467_() % 24000L) / 24000.0f : 0.0f);
        // m_46467_ modulo 100000 always fits in an int. The same value modulo 24000 feeds
        // gameTime, so 30000 gives 6000 / 24000 = 0.25.
        setInt(shader, "frameCount", level != null ? (int) (level.m_46467_() % 100000L) : 0);
        // A fixed value, written on every call whether or not a level exists.
        setFloat(shader, "entityTemp", 0.92f);

        return shader;
    }

    /**
     * Looks the uniform up by name on each call; when the shader does not declare it the lookup
     * gives null and nothing is written.
     */
    private static void setFloat(ShaderInstance shader, String name, float value) {
        Uniform uniform = shader.m_173348_(name);
        if (uniform != null) uniform.m_5985_(value);
    }

    /**
     * Works like setFloat but goes through the integer setter, for int uniforms such as
     * frameCount.
     */
    private static void setInt(ShaderInstance shader, String name, int value) {
        Uniform uniform = shader.m_173348_(name);
        if (uniform != null) uniform.m_142617_(value);
    }

    private ThermalShaders() {}
}
