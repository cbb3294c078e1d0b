// Stand-in for Minecraft's PreparableReloadListener: something reloaded when the packs are (re)loaded.
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.util.profiling.ProfilerFiller;

public interface PreparableReloadListener {
    /** reload(PreparationBarrier, ResourceManager, ProfilerFiller, ProfilerFiller, Executor, Executor) */
    CompletableFuture<Void> m_5540_(PreparationBarrier barrier, ResourceManager manager, ProfilerFiller prepareProfiler,
                                    ProfilerFiller applyProfiler, Executor backgroundExecutor, Executor gameExecutor);

    interface PreparationBarrier {
        /** wait(T) */
        <T> CompletableFuture<T> m_6769_(T value);
    }
}
