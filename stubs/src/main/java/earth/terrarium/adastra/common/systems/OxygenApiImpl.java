// Stand-in for Ad Astra's OxygenApiImpl: oxygen positions kept per dimension; at an entity's oxygen tick, where its
// eyes have no oxygen it breathes from a full space suit's tank (1 mB a tick call) while that holds oxygen; an entity
// without oxygen (after the EntityOxygenEvent listeners had their say) takes 1 drowning damage per tick call.
package earth.terrarium.adastra.common.systems;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import earth.terrarium.adastra.api.events.AdAstraEvents;
import earth.terrarium.adastra.api.systems.OxygenApi;
import earth.terrarium.adastra.api.systems.PlanetData;
import earth.terrarium.adastra.common.items.armor.SpaceSuitItem;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class OxygenApiImpl implements OxygenApi {
    private final Map<ResourceKey<Level>, Set<BlockPos>> oxygen = new ConcurrentHashMap<>();

    private Set<BlockPos> positions(Level level) {
        return oxygen.computeIfAbsent(level.m_46472_(), k -> ConcurrentHashMap.newKeySet());
    }

    @Override
    public boolean hasOxygen(Level level) {
        return PlanetData.of(level.m_46472_()).oxygen();
    }

    @Override
    public boolean hasOxygen(Level level, BlockPos pos) {
        return hasOxygen(level) || positions(level).contains(pos.m_7949_());
    }

    @Override
    public void setOxygen(Level level, Collection<BlockPos> positions, boolean hasOxygen) {
        Set<BlockPos> set = positions(level);
        for (BlockPos pos : positions) {
            if (hasOxygen) set.add(pos.m_7949_());
            else set.remove(pos);
        }
    }

    @Override
    public void removeOxygen(Level level, Collection<BlockPos> positions) {
        setOxygen(level, positions, false);
    }

    @Override
    public void entityTick(ServerLevel level, LivingEntity entity) {
        boolean has = hasOxygen(level, BlockPos.m_274446_(entity.m_146892_()));
        boolean fromSuit = !has && SpaceSuitItem.hasOxygen(entity);
        if (!AdAstraEvents.EntityOxygenEvent.fire(entity, has || fromSuit)) entity.m_6469_(level.m_269111_().m_269063_(), 1.0f);
        else if (fromSuit) SpaceSuitItem.consumeOxygen(entity, 1);
    }
}
