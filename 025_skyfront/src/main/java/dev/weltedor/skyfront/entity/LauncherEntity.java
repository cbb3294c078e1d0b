/*
 * Puts a Shahed or Molniya drone onto the launcher's sloped rail when a player right-clicks it
 * with the matching item, and packs the drone or the launcher back into items. railPoint turns a
 * fraction t along the rail into a world position turned by the launcher yaw, and railAhead gives
 * the rail length still ahead of that point. The shared state is the occupant UUID and the
 * accumulated damage. Every read of the occupant goes through seatedOccupant, which forgets it
 * once it no longer resolves to a nearby seated drone.
 */
package dev.weltedor.skyfront.entity;

import dev.weltedor.skyfront.drone.entity.DroneEntity;
import dev.weltedor.skyfront.drone.entity.InterceptorDroneEntity;
import dev.weltedor.skyfront.drone.entity.MolniyaDroneEntity;
import dev.weltedor.skyfront.drone.registry.DroneEntities;
import dev.weltedor.skyfront.drone.registry.DroneItems;
import dev.weltedor.skyfront.item.ModItems;
import dev.weltedor.skyfront.item.ShahedItem;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Пусковая установка HIMARS. Правый клик с Шахедом или Молнией — положить дрона на рельс.
 */
public class LauncherEntity extends Entity {

    /** Масштаб модели. */
    public static final float SCALE = 1.20F;

    /** Модельные координаты опорной точки модели, в пикселях. */
    public static final double CENTRE_X = 8.0;
    /**
     * CENTRE_Z is subtracted from the rail's model Z in railPoint, so rail offsets are measured
     * from the entity's own position.
     */
    public static final double CENTRE_Z = 10.705;

    // Концы рельса — в модельных пикселях.
    private static final double RAIL_LOW_Z = -8.834;
    private static final double RAIL_LOW_Y = 13.161;
    private static final double RAIL_HIGH_Z = 31.194;
    private static final double RAIL_HIGH_Y = 22.035;
    /**
     * RAIL_LENGTH is the straight distance between the two ends, which differ by 40.028 in Z and
     * 8.874 in Y: sqrt(40.028² + 8.874²) ≈ 41.0. RAIL_PITCH matches their slope, since atan(8.874
     * / 40.028) ≈ 12.5 degrees, so moving an end means updating both constants.
     */
    private static final double RAIL_LENGTH = 41.0;

    /** Угол подъёма рельса (градусы). */
    public static final float RAIL_PITCH = 12.5F;

    /** Доля длины рельса, на которой стоит Шахед. */
    private static final double SHAHED_SEAT = 0.53;

    /** Доля длины рельса, на которой стоит Молния. */
    private static final double MOLNIYA_SEAT = 0.50;

    // Прочность установки: накопленный урон, при котором она ломается.
    private static final float BREAK_DAMAGE = 8.0F;

    /** UUID дрона, стоящего на рельсе. */
    @Nullable
    private UUID occupant;

    /** Накопленный урон. */
    private float damage;

    public LauncherEntity(EntityType<? extends LauncherEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    public boolean m_6087_() {
        // True until m_213877_ reports the entity removed.
        return !m_213877_();
    }

    @Override
    public boolean m_6094_() {
        // Установку нельзя толкать.
        return false;
    }

    /** Предмет, который выдаёт выбор средней кнопкой мыши. */
    @Override
    public ItemStack m_142340_() {
        return new ItemStack(ModItems.LAUNCHER.get());
    }

    /** Мировая точка на рельсе. t=0 у нижнего конца, t=1 у верхнего. */
    public Vec3 railPoint(double t) {
        // SCALE / 16 converts model pixels to blocks, here 1.2 / 16 = 0.075. Z is taken relative
        // to CENTRE_Z before scaling, while Y is scaled as it is.
        double s = SCALE / 16.0;
        double z = (Mth.m_14139_(t, RAIL_LOW_Z, RAIL_HIGH_Z) - CENTRE_Z) * s;
        double y = Mth.m_14139_(t, RAIL_LOW_Y, RAIL_HIGH_Y) * s;

        // The Z offset turns with the yaw: at yaw 0 it lies along +Z, and at yaw 90 sin is 1 and
        // cos is 0, so it lands on -X. Y is never rotated.
        double rad = Math.toRadians(m_146908_());
        return m_20182_().m_82520_(
                -Math.sin(rad) * z,
                y,
                Math.cos(rad) * z
        );
    }

    /** Длина рельса от точки t до верхнего конца, в блоках. */
    public double railAhead(double t) {
        // For the Shahed seat t = 0.53 this is 0.47 × 41 × 0.075 ≈ 1.44 blocks, and at t = 1 it is
        // zero.
        return (1.0 - t) * RAIL_LENGTH * SCALE / 16.0;
    }

    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        // Клик по установке в приседе — свернуть её обратно в предмет.
        if (player.m_6144_()) {
            // Only the server packs up; both sides return the result of m_19078_ for the client
            // flag.
            if (m_9236_() instanceof ServerLevel) packUp(player);
            return InteractionResult.m_19078_(m_9236_().f_46443_);
        }

        ItemStack stack = player.m_21120_(hand);

        boolean shahed = stack.m_41720_() instanceof ShahedItem;
        boolean molniya = stack.m_150930_(DroneItems.MOLNIYA_DRONE.get());

        if (!shahed && !molniya) return InteractionResult.PASS;

        // Clients stop here with SUCCESS; only the server checks the rail and spawns the drone.
        if (!(m_9236_() instanceof ServerLevel server)) return InteractionResult.SUCCESS;

        // This check also drops a stale occupant UUID, so a rail freed by launch or breakage
        // accepts a new drone.
        if (occupied(server)) {
            player.m_5661_(Component.m_237115_("msg.sfw.launcher.occupied").m_130940_(ChatFormatting.RED), true);
            return InteractionResult.FAIL;
        }

        Entity placed;

        if (shahed) {
            ShahedEntity drone = new ShahedEntity(ModEntities.SHAHED.get(), server);
            // Stack data, including the UUID, must be applied before m_7967_ adds the entity
            // below.
            ShahedItem.applyStackData(drone, server, stack);
            // Both drone kinds sit 0.02 blocks above the rail point. The Shahed gets the negated
            // yaw and the remaining rail length; the Molniya gets the yaw unchanged and no length.
            drone.seatOnRail(railPoint(SHAHED_SEAT).m_82520_(0, 0.02, 0), -m_146908_(),
                    RAIL_PITCH, railAhead(SHAHED_SEAT));

            placed = drone;
            // The whole hand stack is replaced in every game mode; ShahedItem limits its stacks to
            // one.
            player.m_21008_(hand, ItemStack.f_41583_);
        } else {
            var molniyaEntity = (MolniyaDroneEntity) DroneEntities.MOLNIYA_DRONE.get()
                    .m_20615_(server);

            // If no entity is created, nothing spawns and the item is kept.
            if (molniyaEntity == null) return InteractionResult.FAIL;

            molniyaEntity.seatOnRail(railPoint(MOLNIYA_SEAT).m_82520_(0, 0.02, 0), m_146908_(), RAIL_PITCH);

            placed = molniyaEntity;

            // One Molniya item is taken only while the player's f_35937_ flag is false.
            if (!player.m_150110_().f_35937_) {
                stack.m_41774_(1);
            }
        }

        server.m_7967_(placed);

        // Recorded after spawning, so later seatedOccupant lookups can find the drone.
        occupant = placed.m_20148_();

        return InteractionResult.CONSUME;
    }

    private boolean occupied(ServerLevel server) {
        return seatedOccupant(server) != null;
    }

    @Nullable
    private Entity seatedOccupant(ServerLevel server) {
        if (occupant == null) return null;

        Entity there = server.m_8791_(occupant);

        boolean seated = (there instanceof ShahedEntity shahed && shahed.isOnRail())
                || (there instanceof InterceptorDroneEntity plane && plane.isRailSeated());

        // The drone counts only while it sits on a rail and m_20280_ to this launcher is at most
        // 16. Otherwise, including a failed lookup, the UUID is dropped.
        if (!seated || there.m_20280_(this) > 16.0) {
            occupant = null;
            return null;
        }

        return there;
    }

    /** Снимает с рельса дрона, а если рельс пуст — сворачивает саму установку. */
    public void packUp(Player player) {
        if (!(m_9236_() instanceof ServerLevel server) || m_213877_()) return;

        Entity drone = seatedOccupant(server);
        // Cleared before acting, so a second click never reaches the same drone.
        occupant = null;

        if (drone instanceof ShahedEntity shahed) {
            // The Shahed goes to the player as an item built from its current state, then its
            // entity is discarded.
            giveOrDrop(player, shahed.toItem());
            shahed.discardAsItem();
            // Сама установка остаётся; предмет HIMARS не отдаём.
            return;
        }

        if (drone instanceof DroneEntity plane) {
            // Other drones pack themselves up for the player, and the launcher stays.
            plane.packUpFor(player, true);
            return;
        }

        // На рельсе ничего не было — просто сворачиваем саму установку.
        giveOrDrop(player, new ItemStack(ModItems.LAUNCHER.get()));
        // Only an empty rail lets the launcher itself become an item again.
        m_146870_();
    }

    private static void giveOrDrop(Player player, ItemStack stack) {
        // When m_36054_ does not take the stack, it is passed to m_36176_ instead.
        if (!player.m_150109_().m_36054_(stack)) {
            player.m_36176_(stack, false);
        }
    }

    /** Выкидывает то, что сидит на установке, на землю. */
    private void dropOccupant() {
        if (m_9236_() instanceof ServerLevel server) {
            Entity drone = seatedOccupant(server);

            occupant = null;

            if (drone instanceof ShahedEntity shahed) {
                shahed.m_19983_(shahed.toItem());
                shahed.discardAsItem();
            } else if (drone instanceof DroneEntity plane) {
                plane.dropAsItem();
            }
        }
        // Cleared outside the server branch too, so the field also ends up empty on the client.
        occupant = null;
    }

    // -------------------------------------------------------------------------
    // Прочность
    // -------------------------------------------------------------------------

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Ignored on the client, after removal, and for sources that m_6673_ rejects.
        if (m_9236_().f_46443_ || m_213877_() || m_6673_(source)) return false;

        // Игрок в креативе ломает установку сразу, без выпадения предмета.
        if (source.m_7639_() instanceof Player player && player.m_150110_().f_35937_) {
            breakApart(false);
            return true;
        }

        // Damage adds up across hits: hits of 3, 3 and 2 reach BREAK_DAMAGE 8 on the third.
        // m_5834_ runs on every counted hit.
        damage += amount;
        m_5834_();

        if (damage >= BREAK_DAMAGE) {
            breakApart(true);
        }
        return true;
    }

    /** @param drop выбросить предмет установки. */
    private void breakApart(boolean drop) {
        // The drone is dropped first, while its UUID is still known. The removal hook that
        // m_146870_ triggers then finds the occupant null and does nothing.
        dropOccupant();
        if (drop) {
            m_19983_(new ItemStack(ModItems.LAUNCHER.get()));
        }
        m_146870_();
    }

    /**
     * При уничтожении установки дрон с рельса выбрасывается на землю.
     */
    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Covers removals that bypass breakApart, only on the server and when reason.m_146965_
        // holds.
        if (!m_9236_().f_46443_ && reason.m_146965_()) {
            dropOccupant();
        }

        super.m_142687_(reason);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Without an Occupant key the rail starts empty.
        occupant = tag.m_128403_("Occupant") ? tag.m_128342_("Occupant") : null;
        damage = tag.m_128457_("Damage");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // Damage is saved, so progress toward BREAK_DAMAGE survives reloads.
        if (occupant != null) tag.m_128362_("Occupant", occupant);
        tag.m_128350_("Damage", damage);
    }
}
