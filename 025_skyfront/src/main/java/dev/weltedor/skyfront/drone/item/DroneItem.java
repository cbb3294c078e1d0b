/*
 * Places a drone entity when used on a block. If the item is rail-only, it refuses. Otherwise the
 * server creates the entity from the supplied type and turns it to the player's yaw. It then sets
 * the drone on the floor that floorUnder finds below the offset position. An FpvDroneEntity also
 * gets a DroneStandEntity holding it, added to the level before the drone, and the stack loses one
 * item afterwards.
 */
package dev.weltedor.skyfront.drone.item;

import dev.weltedor.skyfront.client.ItemRenderers;
import dev.weltedor.skyfront.drone.entity.DroneEntity;
import dev.weltedor.skyfront.drone.entity.DroneStandEntity;
import dev.weltedor.skyfront.drone.entity.FpvDroneEntity;
import dev.weltedor.skyfront.drone.registry.DroneEntities;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * Spawns a drone next to the clicked block face, standing on the floor below it. FPV variants
 * also put down a launcher stand holding the drone.
 */
public class DroneItem extends Item {

    /**
     * Resolved with get() at each placement rather than in the constructor, so the supplier only
     * has to yield a type once the item is used.
     */
    private final Supplier<? extends EntityType<? extends DroneEntity>> type;
    // Rail-only drones can't be placed by hand; they only go out through a launcher.
    private final boolean railOnly;

    public DroneItem(Properties properties) {
        // Defaults to DroneEntities.DRONE and to placement by hand.
        this(properties, DroneEntities.DRONE);
    }

    public DroneItem(Properties properties, Supplier<? extends EntityType<? extends DroneEntity>> type) {
        this(properties, type, false);
    }

    public DroneItem(Properties properties, Supplier<? extends EntityType<? extends DroneEntity>> type, boolean railOnly) {
        super(properties);
        this.type = type;
        this.railOnly = railOnly;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                return ItemRenderers.forItem(DroneItem.this);
            }
        });
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        // Rail-only items return FAIL before any entity is created; the red message is sent only
        // when level.f_46443_ is false and the context has a player.
        if (railOnly) {
            // Tell the player this drone needs a launcher.
            if (!level.f_46443_ && context.m_43723_() != null) {
                context.m_43723_().m_5661_(
                        Component.m_237115_("msg.sfw.place.launcher_only").m_130940_(ChatFormatting.RED), true);
            }
            return InteractionResult.FAIL;
        }
        // Only a ServerLevel spawns anything; any other level returns early without creating an
        // entity or touching the stack.
        if (!(level instanceof ServerLevel serverLevel)) {
            return InteractionResult.m_19078_(true);
        }
        BlockPos face = context.m_8083_().m_121945_(context.m_43719_());

        DroneEntity drone = type.get().m_20615_(level);
        // A null from the entity factory aborts placement and leaves the stack untouched.
        if (drone == null) {
            return InteractionResult.FAIL;
        }
        Player player = context.m_43723_();
        // Match the player's facing.
        drone.m_146922_(player != null ? player.m_146908_() : 0.0F);

        double anchorY = floorUnder(level, face);

        // FPV drones get a stand on the floor and sit 0.225 above it. With the floor at y 64.0 and
        // the offset block at x 10, z -3, the stand goes to (10.5, 64.0, -2.5) and the drone to
        // (10.5, 64.225, -2.5). If the stand cannot be created, the drone is still raised.
        if (drone instanceof FpvDroneEntity) {
            DroneStandEntity stand = DroneEntities.DRONE_STAND.get().m_20615_(level);
            if (stand != null) {
                stand.m_6034_(face.m_123341_() + 0.5, anchorY, face.m_123343_() + 0.5);
                stand.holding(drone);
                serverLevel.m_7967_(stand);
            }
            // Sits on top of the launcher stand.
            drone.m_6034_(face.m_123341_() + 0.5, anchorY + 0.225, face.m_123343_() + 0.5);
        } else {
            drone.m_6034_(face.m_123341_() + 0.5, anchorY, face.m_123343_() + 0.5);
        }
        serverLevel.m_7967_(drone);

        ItemStack stack = context.m_43722_();
        // The stack shrinks by one when there is no player or when the player's
        // m_150110_().f_35937_ flag is false.
        if (player == null || !player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        return InteractionResult.CONSUME;
    }

    /** Y of the floor below {@code face}, found by a short downward ray; the block's own Y if nothing is hit. */
    private static double floorUnder(Level level, BlockPos face) {
        // The ray runs from just under the top of the offset block to one block below it. For y 64
        // it spans 64.999 to 63.0, so a full block at y 63 is hit at its top, giving 64.0.
        Vec3 start = new Vec3(face.m_123341_() + 0.5, face.m_123342_() + 0.999, face.m_123343_() + 0.5);
        Vec3 end = start.m_82492_(0.0, 1.999, 0.0);
        BlockHitResult hit = level.m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, (Entity) null));
        return hit.m_6662_() == HitResult.Type.MISS ? face.m_123342_() : hit.m_82450_().f_82480_;
    }
}
