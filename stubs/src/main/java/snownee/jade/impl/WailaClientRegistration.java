// Stand-in for Jade's WailaClientRegistration: the tooltip providers (per block class) and ray-trace callbacks the
// plugins registered, and the tooltip they make for a block the player looks at (callbacks may swap the target, the
// server data providers fill its data, then the component providers add the lines).
package snownee.jade.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import snownee.jade.api.Accessor;
import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.callback.JadeRayTraceCallback;
import snownee.jade.api.config.IPluginConfig;

/**
 * Registrations are kept in plain lists, and tooltip() builds a whole tooltip in one local call,
 * whereas Jade splits that work between client and server.
 */
public final class WailaClientRegistration implements IWailaClientRegistration {
    public static final WailaClientRegistration INSTANCE = new WailaClientRegistration();
    private static final IPluginConfig CONFIG = new IPluginConfig() {
    };
    /**
     * Kept in registration order and never sorted, while Jade orders providers by priority.
     */
    private final List<Map.Entry<IBlockComponentProvider, Class<? extends Block>>> blockComponents = new ArrayList<>();
    private final List<JadeRayTraceCallback> rayTraceCallbacks = new ArrayList<>();

    private WailaClientRegistration() {
    }

    @Override
    public synchronized void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> blockClass) {
        blockComponents.add(Map.entry(provider, blockClass));
    }

    @Override
    public synchronized void addRayTraceCallback(JadeRayTraceCallback callback) {
        rayTraceCallbacks.add(callback);
    }

    @Override
    public BlockAccessor.Builder blockAccessor() {
        return new BlockAccessorImpl.Builder();
    }

    public synchronized List<Map.Entry<IBlockComponentProvider, Class<? extends Block>>> getBlockComponents() {
        return List.copyOf(blockComponents);
    }

    public synchronized List<JadeRayTraceCallback> getRayTraceCallbacks() {
        return List.copyOf(rayTraceCallbacks);
    }

    /** The tooltip lines for the block the hit points at, as seen by the player. */
    public List<Component> tooltip(Player player, Level level, BlockHitResult hit) {
        BlockAccessor original = new BlockAccessorImpl.Builder().level(level).player(player).hit(hit)
                .blockState(level.m_8055_(hit.m_82425_())).blockEntity(level.m_7702_(hit.m_82425_())).build();
        Accessor<?> accessor = original;
        for (JadeRayTraceCallback callback : getRayTraceCallbacks()) accessor = callback.onRayTrace(hit, accessor, original);
        List<Component> lines = new ArrayList<>();
        if (!(accessor instanceof BlockAccessor block)) return lines;
        CompoundTag data = block.getServerData();
        BlockEntity be = block.getBlockEntity();
        // Runs the server data providers in this same call, on the given level, while Jade asks
        // the server for this data over the network.
        for (Map.Entry<IServerDataProvider<BlockAccessor>, Class<? extends BlockEntity>> e : WailaCommonRegistration.INSTANCE.getBlockDataProviders())
            if (e.getValue().isInstance(be)) e.getKey().appendServerData(data, block);
        for (Map.Entry<IBlockComponentProvider, Class<? extends Block>> e : getBlockComponents())
            if (e.getValue().isInstance(block.getBlock())) e.getKey().appendTooltip(lines::add, block, CONFIG);
        return lines;
    }
}
