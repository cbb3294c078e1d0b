package com.mirelix.capability;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;

/**
 * Serves {@link TraderCapability#TRADER} for one entity. Nothing is serialized here: the
 * offers live in the entity's persistent data, which {@link MireLix} reads and writes.
 */
public class TraderProvider implements ICapabilityProvider {

    private final LazyOptional<IMireLix> instance;

    public TraderProvider(Entity entity) {
        this.instance = LazyOptional.of(() -> new MireLix(entity));
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        return TraderCapability.TRADER.orEmpty(cap, instance);
    }

    /** Called when the entity's capabilities are invalidated. */
    public void invalidate() {
        instance.invalidate();
    }
}
