// Stand-in for Ad Astra's AdAstraEvents: listener lists; a tick event goes on only if every listener returns true,
// EntityOxygenEvent passes the oxygen answer through each listener.
package earth.terrarium.adastra.api.events;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class AdAstraEvents {
    private AdAstraEvents() {}

    @FunctionalInterface
    public interface OxygenTickEvent {
        List<OxygenTickEvent> LISTENERS = new CopyOnWriteArrayList<>();

        boolean tick(ServerLevel level, LivingEntity entity);

        static void register(OxygenTickEvent listener) { LISTENERS.add(listener); }

        static boolean fire(ServerLevel level, LivingEntity entity) {
            for (OxygenTickEvent l : LISTENERS) if (!l.tick(level, entity)) return false;
            return true;
        }
    }

    @FunctionalInterface
    public interface TemperatureTickEvent {
        List<TemperatureTickEvent> LISTENERS = new CopyOnWriteArrayList<>();

        boolean tick(ServerLevel level, LivingEntity entity);

        static void register(TemperatureTickEvent listener) { LISTENERS.add(listener); }

        static boolean fire(ServerLevel level, LivingEntity entity) {
            for (TemperatureTickEvent l : LISTENERS) if (!l.tick(level, entity)) return false;
            return true;
        }
    }

    @FunctionalInterface
    public interface ColdTemperatureTickEvent {
        List<ColdTemperatureTickEvent> LISTENERS = new CopyOnWriteArrayList<>();

        boolean tick(ServerLevel level, LivingEntity entity);

        static void register(ColdTemperatureTickEvent listener) { LISTENERS.add(listener); }

        static boolean fire(ServerLevel level, LivingEntity entity) {
            for (ColdTemperatureTickEvent l : LISTENERS) if (!l.tick(level, entity)) return false;
            return true;
        }
    }

    @FunctionalInterface
    public interface HotTemperatureTickEvent {
        List<HotTemperatureTickEvent> LISTENERS = new CopyOnWriteArrayList<>();

        boolean tick(ServerLevel level, LivingEntity entity);

        static void register(HotTemperatureTickEvent listener) { LISTENERS.add(listener); }

        static boolean fire(ServerLevel level, LivingEntity entity) {
            for (HotTemperatureTickEvent l : LISTENERS) if (!l.tick(level, entity)) return false;
            return true;
        }
    }

    /** A block's environment tick (the block's temperature in °C). */
    @FunctionalInterface
    public interface EnvironmentTickEvent {
        List<EnvironmentTickEvent> LISTENERS = new CopyOnWriteArrayList<>();

        boolean tick(ServerLevel level, BlockPos pos, BlockState state, short temperature);

        static void register(EnvironmentTickEvent listener) { LISTENERS.add(listener); }

        static boolean fire(ServerLevel level, BlockPos pos, BlockState state, short temperature) {
            for (EnvironmentTickEvent l : LISTENERS) if (!l.tick(level, pos, state, temperature)) return false;
            return true;
        }
    }

    @FunctionalInterface
    public interface GravityTickEvent {
        List<GravityTickEvent> LISTENERS = new CopyOnWriteArrayList<>();

        boolean tick(Level level, LivingEntity entity, Vec3 travelVector, BlockPos movementAffectingPos);

        static void register(GravityTickEvent listener) { LISTENERS.add(listener); }

        static boolean fire(Level level, LivingEntity entity, Vec3 travelVector, BlockPos movementAffectingPos) {
            for (GravityTickEvent l : LISTENERS) if (!l.tick(level, entity, travelVector, movementAffectingPos)) return false;
            return true;
        }
    }

    @FunctionalInterface
    public interface ZeroGravityTickEvent {
        List<ZeroGravityTickEvent> LISTENERS = new CopyOnWriteArrayList<>();

        boolean tick(Level level, LivingEntity entity, Vec3 travelVector, BlockPos movementAffectingPos);

        static void register(ZeroGravityTickEvent listener) { LISTENERS.add(listener); }

        static boolean fire(Level level, LivingEntity entity, Vec3 travelVector, BlockPos movementAffectingPos) {
            for (ZeroGravityTickEvent l : LISTENERS) if (!l.tick(level, entity, travelVector, movementAffectingPos)) return false;
            return true;
        }
    }

    @FunctionalInterface
    public interface EntityOxygenEvent {
        List<EntityOxygenEvent> LISTENERS = new CopyOnWriteArrayList<>();

        boolean hasOxygen(Entity entity, boolean hasOxygen);

        static void register(EntityOxygenEvent listener) { LISTENERS.add(listener); }

        static boolean fire(Entity entity, boolean hasOxygen) {
            for (EntityOxygenEvent l : LISTENERS) hasOxygen = l.hasOxygen(entity, hasOxygen);
            return hasOxygen;
        }
    }
}
