// Stand-in for Jade's WailaCommonRegistration: the server data providers the plugins registered, per block entity
// class.
package snownee.jade.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.entity.BlockEntity;
import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.IWailaCommonRegistration;

public final class WailaCommonRegistration implements IWailaCommonRegistration {
    public static final WailaCommonRegistration INSTANCE = new WailaCommonRegistration();
    /**
     * Kept in registration order and never sorted, while Jade orders providers by priority.
     */
    private final List<Map.Entry<IServerDataProvider<BlockAccessor>, Class<? extends BlockEntity>>> blockDataProviders = new ArrayList<>();

    private WailaCommonRegistration() {
    }

    @Override
    public synchronized void registerBlockDataProvider(IServerDataProvider<BlockAccessor> dataProvider, Class<? extends BlockEntity> blockEntityClass) {
        blockDataProviders.add(Map.entry(dataProvider, blockEntityClass));
    }

    public synchronized List<Map.Entry<IServerDataProvider<BlockAccessor>, Class<? extends BlockEntity>>> getBlockDataProviders() {
        return List.copyOf(blockDataProviders);
    }
}
