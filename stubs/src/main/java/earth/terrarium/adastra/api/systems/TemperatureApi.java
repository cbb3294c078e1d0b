// Stand-in for Ad Astra's TemperatureApi: the temperature at a position (the dimension's).
package earth.terrarium.adastra.api.systems;

import earth.terrarium.adastra.common.systems.TemperatureApiImpl;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public interface TemperatureApi {
    TemperatureApi API = new TemperatureApiImpl();

    short getTemperature(Level level, BlockPos pos);

    void entityTick(ServerLevel level, LivingEntity entity);
}
