package dev.weltedor.skyfront.drone.entity;

import dev.weltedor.skyfront.drone.GrenadeAttachments;
import dev.weltedor.skyfront.drone.registry.DroneItems;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The FPV drone: an {@link InterceptorDroneEntity} that carries a rocket or mortar shell.
 * Without a store attached it breaks up harmlessly instead of exploding and deals no ram damage.
 */
public class FpvDroneEntity extends InterceptorDroneEntity {

    /** Minimum approach speed (blocks/tick) for a collision with blocks to fuse the attached store. */
    private static final double FUSE_SPEED = 0.15;

    public FpvDroneEntity(EntityType<? extends FpvDroneEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public Osd osdStyle() {
        return Osd.BETAFLIGHT_GPS;
    }

    @Override
    public boolean analogVideo() {
        return true;
    }

    @Override
    public double topSpeedKmh() {
        return 111;
    }

    @Override
    protected double thrustToWeight() {
        return super.thrustToWeight() * 1.3;
    }

    @Override
    protected double agility() {
        return 1.3;
    }

    @Override
    public ItemStack packedItem() {
        return new ItemStack(DroneItems.FPV_DRONE.get());
    }

    @Override
    protected boolean carriesStores() {
        return true;
    }

    @Override
    protected boolean canCarry(ItemStack ammo) {
        return GrenadeAttachments.isRocket(ammo) || GrenadeAttachments.isMortarShell(ammo);
    }

    @Override
    public boolean storesFollowAttitude() {
        return true;
    }

    private static final GrenadeAttachments.Mount PG7VM =
            new GrenadeAttachments.Mount(-0.11f, 1.37f, 0.0f, 0f, 0.0f, 0.85f,
                    new ResourceLocation("superbwarfare", "rpg_rocket_standard"));

    public static final double STAND_HEIGHT = 0.225;

    /** Mount for a mortar shell. */
    private static final GrenadeAttachments.Mount MORTAR =
            new GrenadeAttachments.Mount(-0.065f, 0.0f, 0.0f, 0f, 0.0f, 0.9f, GrenadeAttachments.MORTAR_SHELL);

    /** Mount for the TBG rocket. */
    private static final GrenadeAttachments.Mount YASIN =
            new GrenadeAttachments.Mount(-0.11f, 1.5f, 0.0f, 0f, 0.0f, 0.85f,
                    new ResourceLocation("superbwarfare", "rpg_rocket_tbg"));

    /** Standard and TBG rockets and mortar shells get this drone's own mounts; anything else keeps its default. */
    @Override
    public GrenadeAttachments.Mount mountFor(ItemStack ammo) {
        GrenadeAttachments.Mount own = GrenadeAttachments.mountOf(ammo);
        // Rockets are matched only by the path of their display id; the namespace is ignored. A
        // null display skips both rocket checks.
        if (own.display() != null && own.display().m_135815_().equals("rpg_rocket_standard")) {
            return PG7VM;
        }
        if (own.display() != null && own.display().m_135815_().equals("rpg_rocket_tbg")) {
            return YASIN;
        }
        // The rocket checks run first, so a store matching both a rocket path and a mortar shell
        // gets the rocket mount.
        if (GrenadeAttachments.isMortarShell(ammo)) {
            return MORTAR;
        }
        return own;
    }

    @Override
    protected void goOff(ServerLevel level, @Nullable Entity attacker) {
        // Without a store the drone breaks up rather than exploding.
        if (!hasAttachment()) {
            // Nothing aboard to explode.
            GrenadeAttachments.breakUpHarmlessly(level, m_20182_());
            return;
        }
        goOffWithStore(level, attacker);
    }

    @Override
    protected double ramSpeed() {
        // Without a store the drone only goes off at crash speed.
        return hasAttachment() ? super.ramSpeed() : crashSpeed();
    }

    @Override
    protected float impactSpeed(Vec3 travel, @Nullable DroneEntity.Ram ram) {
        // This applies only to contacts that are not a ram. FUSE_SPEED 0.15 blocks/tick is 3
        // blocks/s. The float cast can round below the double crashSpeed, and nextUp moves the
        // result one step higher so it stays strictly above crashSpeed.
        if (hasAttachment() && ram == null && (f_19862_ || f_19863_)
                && travel.m_82553_() >= FUSE_SPEED) {
            // Hitting a block fast enough with a store attached counts as at least a crash.
            return Math.nextUp((float) Math.max(travel.m_82553_(), crashSpeed()));
        }
        return super.impactSpeed(travel, ram);
    }

    @Override
    protected float ramDamage() {
        // Ramming without a store does no damage.
        if (!hasAttachment()) {
            return 0.0f;
        }
        float hit = GrenadeAttachments.hitDamage(getAttachment());
        // A store reporting zero or negative hit damage falls back to the base ram damage.
        return hit > 0.0f ? hit : super.ramDamage();
    }
}
