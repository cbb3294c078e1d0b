// Stand-in for Ad Astra's TemperatureApiImpl: the dimension's temperature; outside -50..70 °C a ticked entity takes
// 1 damage unless a Cold/HotTemperatureTickEvent listener says no.
package earth.terrarium.adastra.common.systems;

import earth.terrarium.adastra.api.events.AdAstraEvents;
import earth.terrarium.adastra.api.systems.PlanetData;
import earth.terrarium.adastra.api.systems.TemperatureApi;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class TemperatureApiImpl implements TemperatureApi {
    @Override
    public short getTemperature(Level level, BlockPos pos) {
        // The pos argument is ignored in this stub, so every position gets its dimension's
        // temperature, whereas Ad Astra also counts temperatures set at positions.
        return PlanetData.of(level.m_46472_()).temperature();
    }

    @Override
    public void entityTick(ServerLevel level, LivingEntity entity) {
        short t = getTemperature(level, entity.m_20183_());
        boolean hurt = t < -50 ? AdAstraEvents.ColdTemperatureTickEvent.fire(level, entity)
                : t > 70 && AdAstraEvents.HotTemperatureTickEvent.fire(level, entity);
        if (hurt) entity.m_6469_(level.m_269111_().m_269264_(), 1.0f);
    }
}
