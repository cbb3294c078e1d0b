package dev.weltedor.skyfront.drone;

import dev.weltedor.skyfront.compat.sbw.SbwCompat;
import dev.weltedor.skyfront.compat.sbw.SbwVehicles;
import dev.weltedor.skyfront.config.SkyfrontConfig;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * FPV drop and impact warheads.
 */
public final class GrenadeAttachments {

    /** The impact grenade. */
    public static final ResourceLocation RGO_GRENADE = new ResourceLocation("superbwarfare", "rgo_grenade");

    /** The smoke canister — dropped, never detonated. */
    public static final ResourceLocation M18_SMOKE_GRENADE = new ResourceLocation("superbwarfare", "m18_smoke_grenade");

    /** The TBG rocket. */
    public static final ResourceLocation RPG_ROCKET_TBG = new ResourceLocation("superbwarfare", "rpg_rocket_tbg");

    /** The standard rocket — a smaller blast than the TBG's. */
    public static final ResourceLocation RPG_ROCKET_STANDARD = new ResourceLocation("superbwarfare", "rpg_rocket_standard");

    /** The mortar shell. */
    public static final ResourceLocation MORTAR_SHELL = new ResourceLocation("superbwarfare", "mortar_shell");

    /** A C4 charge. */
    public static final ResourceLocation C4_BOMB = new ResourceLocation("superbwarfare", "c4_bomb");

    /**
     * What a warhead deals.
     *
     * @param blast      vanilla explosion power
     * @param sbwDamage  damage dealt to SBW vehicles around the blast
     * @param sbwRadius  how far the vehicle damage reaches, in blocks
     * @param effect     SBW explosion effect level, {@code 0}..{@code 2}
     */
    private record Warhead(float blast, float sbwDamage, float sbwRadius, int effect) {}

    /** The warhead an attachment carries, or {@code null} for something that deals no harm itself. */
    @Nullable
    private static Warhead warhead(ResourceLocation id) {
        // The smoke canister has no row here, so it deals no harm and isExplosive is false for it.
        if (C4_BOMB.equals(id)) return new Warhead(9.0F, 300.0F, 10.0F, 2);
        if (RPG_ROCKET_TBG.equals(id)) return new Warhead(9.0F, 150.0F, 11.0F, 2);
        if (RPG_ROCKET_STANDARD.equals(id)) return new Warhead(4.0F, 80.0F, 5.0F, 1);
        if (RGO_GRENADE.equals(id)) return new Warhead(5.0F, 130.0F, 10.0F, 0);
        if (MORTAR_SHELL.equals(id)) return new Warhead(6.0F, 100.0F, 8.0F, 1);
        return null;
    }

    /** Whether this stack can be attached to a drone. */
    public static boolean isAttachable(ItemStack stack) {
        if (stack.m_41619_()) return false;
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        return RGO_GRENADE.equals(id) || M18_SMOKE_GRENADE.equals(id)
                || isRocket(stack) || C4_BOMB.equals(id);
    }

    /** Whether this stack is one of the RPG rockets. */
    public static boolean isRocket(ItemStack stack) {
        if (stack.m_41619_()) return false;
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        return RPG_ROCKET_STANDARD.equals(id) || RPG_ROCKET_TBG.equals(id);
    }

    /** Whether this stack is a mortar shell. */
    public static boolean isMortarShell(ItemStack stack) {
        return !stack.m_41619_()
                && MORTAR_SHELL.equals(BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()));
    }

    /** Damage dealt by a direct hit with this attachment; {@code 0} for anything else. */
    public static float hitDamage(ItemStack stack) {
        if (stack.m_41619_()) return 0.0F;
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        // Direct-hit damage is separate from the warhead. The standard rocket hits harder than the
        // TBG even though its blast is smaller.
        if (RPG_ROCKET_STANDARD.equals(id)) return 340.0F;
        if (RPG_ROCKET_TBG.equals(id)) return 250.0F;
        if (MORTAR_SHELL.equals(id)) return 60.0F;
        return 0.0F;
    }

    /** Whether this stack can be released as a dropped entity. */
    public static boolean isDroppable(ItemStack stack) {
        if (stack.m_41619_()) return false;
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        return RGO_GRENADE.equals(id) || M18_SMOKE_GRENADE.equals(id);
    }

    /** Whether this stack carries a warhead. */
    public static boolean isExplosive(ItemStack stack) {
        return !stack.m_41619_() && warhead(BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_())) != null;
    }

    /** How an attachment is posed on the drone. */
    public record Mount(float y, float z, float yaw, float pitch, float roll, float scale,
                        @Nullable ResourceLocation display) {
        /** The SBW model to draw in place of the item, or {@code null} to draw the item. */
        @Nullable
        public ResourceLocation display() { return display; }
    }

    /**
     * Mount fields are offsets, angles in degrees, and a render scale. BALL is also the fallback
     * pose.
     */
    private static final Mount BALL = new Mount(0.06F, 0.0F, 0.0F, 0.0F, 0.0F, 0.85F, null);
    private static final Mount CANISTER = new Mount(-0.02F, 0.0F, 0.0F, 90.0F, 0.0F, 0.85F, null);
    /**
     * Each rocket is drawn as the SBW model named by its own id, with a different z offset per
     * rocket.
     */
    private static final Mount ROCKET = new Mount(-0.02F, 1.5F, 0.0F, 0.0F, 0.0F, 0.85F,
            RPG_ROCKET_TBG);

    private static final Mount ROCKET_STANDARD = new Mount(-0.02F, 1.27F, 0.0F, 0.0F, 0.0F, 0.85F,
            RPG_ROCKET_STANDARD);
    private static final Mount CHARGE = new Mount(0.1F, 0.0F, 90.0F, 0.0F, -180.0F, 0.9F,
            new ResourceLocation("superbwarfare", "c4"));

    /** Share of the drone's velocity a released attachment keeps. */
    private static final double INHERITED_MOTION = 0.2;
    /** Extra downward speed given to a released attachment. */
    private static final double SEPARATION_SPEED = 0.15;

    /** Smoke-canister fuse length, in ticks. */
    private static final int SMOKE_FUSE_TICKS = 40;

    /** The pose of an attachment on the drone. */
    public static Mount mountOf(ItemStack stack) {
        // An empty stack still gets a pose, so callers never receive null.
        if (stack.m_41619_()) return BALL;
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        if (M18_SMOKE_GRENADE.equals(id)) return CANISTER;
        if (RPG_ROCKET_TBG.equals(id)) return ROCKET;
        if (RPG_ROCKET_STANDARD.equals(id)) return ROCKET_STANDARD;
        if (C4_BOMB.equals(id)) return CHARGE;
        return BALL;
    }

    /**
     * Detonates the attachment's warhead at {@code at}; does nothing for a stack without one.
     *
     * @param source   the entity the explosion comes from
     * @param attacker who is credited with the blast
     */
    public static void detonate(ServerLevel level, ItemStack attachment, Vec3 at,
                                @Nullable Entity source, @Nullable Entity attacker) {
        // An item with no warhead row takes the early return, so a non-explosive or empty stack
        // detonates nothing.
        Warhead warhead = warhead(BuiltInRegistries.f_257033_.m_7981_(attachment.m_41720_()));
        if (warhead == null) return;
        detonateWarhead(level, at, source, attacker, warhead.blast(), warhead.sbwDamage(),
                warhead.sbwRadius(), warhead.effect());
    }

    /**
     * A vanilla explosion plus, with SBW loaded, its explosion effect and, when there is a source,
     * damage to the SBW vehicles around it.
     */
    public static void detonateWarhead(ServerLevel level, Vec3 at, @Nullable Entity source,
                                       @Nullable Entity attacker, float blast, float sbwDamage,
                                       float sbwRadius, int effect) {
        // Fire is off. Block breaking follows the config: TNT interaction breaks blocks, NONE
        // leaves them.
        level.m_254877_(source, blastDamage(level, source, attacker), null, at.f_82479_, at.f_82480_, at.f_82481_,
                blast, false,
                SkyfrontConfig.doExplosionsBreakBlocks() ? Level.ExplosionInteraction.TNT
                        : Level.ExplosionInteraction.NONE);
        if (SbwCompat.isLoaded()) {
            SbwVehicles.spawnExplosionEffect(level, at, effect);
            // Vehicle damage is skipped when there is no source entity, but the SBW effect still
            // plays.
            if (source != null) {
                SbwVehicles.damageVehiclesAround(level, source, attacker, at, sbwDamage, sbwRadius);
            }
        }
    }

    /** Explosion damage coming from {@code source} and credited to {@code attacker}. */
    private static DamageSource blastDamage(
            ServerLevel level, @Nullable Entity source, @Nullable Entity attacker) {
        return level.m_269111_().m_269036_(source, attacker);
    }

    /** A small explosion that breaks no blocks, with particles. */
    public static void breakUp(ServerLevel level, Vec3 at, @Nullable Entity source,
                               @Nullable Entity attacker) {
        // Power 1 with interaction NONE, so this never breaks blocks, whatever the config says.
        level.m_254877_(source, blastDamage(level, source, attacker), null, at.f_82479_, at.f_82480_, at.f_82481_,
                1.0F, false, Level.ExplosionInteraction.NONE);
        level.m_8767_(ParticleTypes.f_123755_, at.f_82479_, at.f_82480_, at.f_82481_, 12, 0.3, 0.2, 0.3, 0.02);
        level.m_8767_(ParticleTypes.f_175834_, at.f_82479_, at.f_82480_, at.f_82481_, 8, 0.25, 0.2, 0.25, 0.05);
    }

    /** The sound and particles of a burst, without an explosion. */
    public static void breakUpHarmlessly(ServerLevel level, Vec3 at) {
        // Only sound and particles; no explosion is created, so nothing is damaged.
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11913_,
                SoundSource.NEUTRAL, 0.6F, 1.6F);
        level.m_8767_(ParticleTypes.f_123813_, at.f_82479_, at.f_82480_, at.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        level.m_8767_(ParticleTypes.f_123755_, at.f_82479_, at.f_82480_, at.f_82481_, 12, 0.3, 0.2, 0.3, 0.02);
        level.m_8767_(ParticleTypes.f_175834_, at.f_82479_, at.f_82480_, at.f_82481_, 8, 0.25, 0.2, 0.25, 0.05);
    }

    /** Whether this stack is the smoke canister. */
    public static boolean isSmokeCanister(ItemStack stack) {
        return !stack.m_41619_()
                && M18_SMOKE_GRENADE.equals(BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()));
    }

    /**
     * Spawns the entity named by the attachment's item id at {@code pos}, carrying part of the
     * drone's velocity.
     *
     * @return whether an entity was spawned
     */
    public static boolean release(ServerLevel level, @Nullable ServerPlayer pilot,
                                  ItemStack attachment, Vec3 pos, Vec3 droneVelocity) {
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(attachment.m_41720_());
        // The entity type is looked up under the item's own id. An item with no same-named entity
        // type spawns nothing, and the method returns false.
        Entity store = EntityType.m_20632_(id.toString())
                .map(type -> type.m_20615_(level)).orElse(null);
        if (store == null) return false;

        // The pilot owns the released projectile.
        if (store instanceof Projectile projectile) {
            // The owner is set even when the pilot is null.
            projectile.m_5602_(pilot);
        }

        // A smoke canister gets its fuse on release.
        if (isSmokeCanister(attachment)) {
            // The tag is loaded before the position, velocity and rotation below are set, so those
            // later values are the ones that stick.
            CompoundTag fuse = new CompoundTag();
            fuse.m_128405_("Fuse", SMOKE_FUSE_TICKS);
            store.m_20258_(fuse);
        }

        store.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        // Example: with drone velocity (1.0, 0.5, 0.0), the result is (0.2, -0.15, 0.0), because
        // upward speed is dropped. With (0, -1, 0), the y component becomes -0.35.
        Vec3 leftBehind = new Vec3(
                droneVelocity.f_82479_ * INHERITED_MOTION,
                // Always moving down, away from the drone.
                Math.min(droneVelocity.f_82480_, 0.0) * INHERITED_MOTION - SEPARATION_SPEED,
                droneVelocity.f_82481_ * INHERITED_MOTION);
        store.m_20256_(leftBehind);
        // Yaw and pitch are taken from the release velocity; 57.295776 converts radians to
        // degrees.
        float yaw = (float) (Mth.m_14136_(leftBehind.f_82479_, leftBehind.f_82481_) * 57.295776F);
        float pitch = (float) (Mth.m_14136_(leftBehind.f_82480_, leftBehind.m_165924_()) * 57.295776F);
        store.m_146922_(yaw);
        store.m_146926_(pitch);
        // The previous-tick angles are set to match, so the first frame does not turn in from
        // zero.
        store.f_19859_ = yaw;
        store.f_19860_ = pitch;
        // This is the result of adding the entity to the level.
        return level.m_7967_(store);
    }

    private GrenadeAttachments() {}
}
