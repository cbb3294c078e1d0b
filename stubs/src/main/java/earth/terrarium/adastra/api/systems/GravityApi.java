// Stand-in for Ad Astra's GravityApi: the gravity at a position or on an entity (the dimension's).
package earth.terrarium.adastra.api.systems;

import earth.terrarium.adastra.common.systems.GravityApiImpl;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public interface GravityApi {
    GravityApi API = new GravityApiImpl();

    float getGravity(Level level, BlockPos pos);

    float getGravity(Entity entity);

    void entityTick(Level level, LivingEntity entity, Vec3 travelVector, BlockPos movementAffectingPos);
}
