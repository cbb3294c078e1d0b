/*
 * Gives a payload handler the related player, which may be null, and a way to queue work.
 */
package dev.weltedor.skyfront.port;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

public interface IPayloadContext {
    @Nullable
    Player player();

    CompletableFuture<Void> enqueueWork(Runnable work);
}
