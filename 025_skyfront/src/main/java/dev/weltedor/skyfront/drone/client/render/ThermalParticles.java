package dev.weltedor.skyfront.drone.client.render;

import java.util.Map;

import net.minecraft.client.particle.Particle;

/**
 * Classifies a particle class by name, so the thermal pass can give a particle the heat of the
 * effect its name suggests, including particles from other mods. Matching is on the binary class
 * name, so nothing from those mods is imported.
 */
public final class ThermalParticles {

    /**
     * COLD is the fallback for any class with no named ancestor, so it reads as zero heat and is
     * not mottled.
     */
    private enum Kind { FLASH, FIRE, SMOKE, FRAGMENT, COLD }

    /** Known particle classes by binary name; subclasses inherit the kind of their nearest named ancestor. */
    private static final Map<String, Kind> NAMED = Map.ofEntries(
            Map.entry("net.minecraft.client.particle.HugeExplosionParticle", Kind.FLASH),
            Map.entry("net.minecraft.client.particle.ExplodeParticle", Kind.SMOKE),
            Map.entry("net.minecraft.client.particle.FlameParticle", Kind.FIRE),
            Map.entry("net.minecraft.client.particle.LavaParticle", Kind.FIRE),
            Map.entry("net.minecraft.client.particle.FireworkParticles$SparkParticle", Kind.FIRE),
            Map.entry("net.minecraft.client.particle.FireworkParticles$OverlayParticle", Kind.FLASH),
            Map.entry("net.minecraft.client.particle.PlayerCloudParticle", Kind.SMOKE),
            Map.entry("net.minecraft.client.particle.SmokeParticle", Kind.SMOKE),
            Map.entry("net.minecraft.client.particle.CampfireSmokeParticle", Kind.SMOKE),
            // Our own particles.
            Map.entry("dev.weltedor.skyfront.particle.FlashParticle", Kind.FLASH),
            Map.entry("dev.weltedor.skyfront.particle.EmberParticle", Kind.FIRE),
            Map.entry("dev.weltedor.skyfront.particle.BlackSmokeParticle", Kind.SMOKE),
            Map.entry("dev.weltedor.skyfront.particle.ShrapnelParticle", Kind.FRAGMENT),
            Map.entry("dev.weltedor.skyfront.particle.DebrisParticle", Kind.FRAGMENT),
            // Superb Warfare's explosion and smoke particles.
            Map.entry("com.atsuishio.superbwarfare.client.particle.CustomFlareParticle", Kind.FLASH),
            Map.entry("com.atsuishio.superbwarfare.client.particle.CannonMuzzleFlareParticle", Kind.FLASH),
            Map.entry("com.atsuishio.superbwarfare.client.particle.FireStarParticle", Kind.FIRE),
            Map.entry("com.atsuishio.superbwarfare.client.particle.WhiteStarParticle", Kind.FIRE),
            Map.entry("com.atsuishio.superbwarfare.client.particle.CustomCloudParticle", Kind.SMOKE),
            Map.entry("com.atsuishio.superbwarfare.client.particle.CustomSmokeParticle", Kind.SMOKE),
            Map.entry("com.atsuishio.superbwarfare.client.particle.RisingSmokeParticle", Kind.SMOKE),
            Map.entry("com.atsuishio.superbwarfare.client.particle.ExplosionDebrisParticle", Kind.FRAGMENT));

    /**
     * ClassValue keeps one result per class, so the superclass walk runs only the first time a
     * particle class is seen and later calls reuse it.
     */
    private static final ClassValue<Kind> KINDS = new ClassValue<>() {
        @Override
        protected Kind computeValue(Class<?> type) {
            // The walk starts at the most-derived class and stops before Object. The first match
            // wins, so an entry for a subclass overrides its parent's. Names are binary names, so
            // nested classes need '$'.
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                Kind kind = NAMED.get(c.getName());
                if (kind != null) return kind;
            }
            // Any particle, from any mod, whose chain hits no entry in NAMED ends up here.
            return Kind.COLD;
        }
    };

    /**
     * How hot this particle is, 0 cold to 1 hot, at the given point in its life.
     *
     * Flashes and fire stay hot for their whole life; smoke and fragments cool as they age.
     */
    public static float heat(Particle particle, int age, int lifetime) {
        // life is age as a fraction of lifetime, clamped to 0..1. A lifetime of zero or less
        // counts as new (life 0) instead of dividing by zero. For example, age 30 of lifetime 40
        // gives 0.75, so smoke is 0.98 - 0.14*0.75 = 0.875.
        float life = lifetime > 0 ? Math.min(1f, Math.max(0f, age / (float) lifetime)) : 0f;
        return switch (KINDS.get(particle.getClass())) {
            case FLASH -> 1f;
            case FIRE -> 0.97f;
            // Smoke cools from 0.98 when new to 0.84 at the end of its life. Fragments cool from
            // 0.96 to 0.78.
            case SMOKE -> 0.98f - 0.14f * life;
            case FRAGMENT -> 0.96f - 0.18f * life;
            case COLD -> 0f;
        };
    }

    /** Whether this particle is smoke or a fragment. */
    public static boolean mottled(Particle particle) {
        Kind kind = KINDS.get(particle.getClass());
        return kind == Kind.SMOKE || kind == Kind.FRAGMENT;
    }

    private ThermalParticles() {}
}
