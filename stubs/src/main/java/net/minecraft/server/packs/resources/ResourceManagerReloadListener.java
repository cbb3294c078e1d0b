// Stand-in for Minecraft's ResourceManagerReloadListener: a reload listener that reloads in one step on the game thread.
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.util.profiling.ProfilerFiller;

@FunctionalInterface
public interface ResourceManagerReloadListener extends PreparableReloadListener {
    @Override
    default CompletableFuture<Void> m_5540_(PreparationBarrier barrier, ResourceManager manager, ProfilerFiller prepareProfiler,
                                           ProfilerFiller applyProfiler, Executor backgroundExecutor, Executor gameExecutor) {
        return barrier.m_6769_(null).thenRunAsync(() -> m_6213_(manager), gameExecutor);
    }

    /** onResourceManagerReload(ResourceManager) */
    void m_6213_(ResourceManager manager);
}
