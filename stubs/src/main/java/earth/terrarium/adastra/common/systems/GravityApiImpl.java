// Stand-in for Ad Astra's GravityApiImpl: the dimension's gravity; in zero gravity an entity keeps drifting with its
// motion plus a little of its travel input.
package earth.terrarium.adastra.common.systems;

import earth.terrarium.adastra.api.systems.GravityApi;
import earth.terrarium.adastra.api.systems.PlanetData;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class GravityApiImpl implements GravityApi {
    @Override
    public float getGravity(Level level, BlockPos pos) {
        return PlanetData.of(level.m_46472_()).gravity();
    }

    @Override
    public float getGravity(Entity entity) {
        return getGravity(entity.m_9236_(), entity.m_20183_());
    }

    @Override
    public void entityTick(Level level, LivingEntity entity, Vec3 travelVector, BlockPos movementAffectingPos) {
        entity.m_20256_(entity.m_20184_().m_82549_(travelVector.m_82490_(0.02)));
        entity.m_6478_(net.minecraft.world.entity.MoverType.SELF, entity.m_20184_());
    }
}
