// Stand-in for Ad Astra's OxygenApi: where there is oxygen (the dimension's air, or positions set by code).
package earth.terrarium.adastra.api.systems;

import java.util.Collection;

import earth.terrarium.adastra.common.systems.OxygenApiImpl;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public interface OxygenApi {
    OxygenApi API = new OxygenApiImpl();

    boolean hasOxygen(Level level);

    boolean hasOxygen(Level level, BlockPos pos);

    void setOxygen(Level level, Collection<BlockPos> positions, boolean oxygen);

    void removeOxygen(Level level, Collection<BlockPos> positions);

    void entityTick(ServerLevel level, LivingEntity entity);
}
