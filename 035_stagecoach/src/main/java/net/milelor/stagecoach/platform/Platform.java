package net.milelor.stagecoach.platform;

import com.mojang.authlib.GameProfile;

import java.nio.file.Path;

import net.milelor.stagecoach.StagecoachItem;
import net.milelor.stagecoach.block.StagecoachBlock;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;

/**
 * Platform abstraction - the only place the common code touches anything loader-specific.
 *
 * <p>The loader entrypoint installs one instance via {@link #install}; {@link #get()} throws if it was
 * never called.
 */
public interface Platform {

    /** A single server-side packet receiver. */
    @FunctionalInterface
    interface ServerReceiver {
        void receive(MinecraftServer server, ServerPlayer sender, FriendlyByteBuf buf);
    }

    /** Where this loader keeps config files. */
    Path configDir();

    boolean isModLoaded(String modId);

    boolean isFakePlayer(ServerPlayer player);

    /** A fake player for {@code profile} in {@code level}. */
    ServerPlayer fakePlayer(ServerLevel level, GameProfile profile);

    /** A builder for Stagecoach's creative tab. */
    CreativeModeTab.Builder itemGroupBuilder();

    /** Creates the coach block-item. */
    StagecoachItem createItem(StagecoachBlock block, Item.Properties props);

    void registerServerReceiver(ResourceLocation channel, ServerReceiver receiver);

    /** Send {@code buf} to {@code player} on the custom-payload {@code channel}. */
    void sendToPlayer(ServerPlayer player, ResourceLocation channel, FriendlyByteBuf buf);

    final class Holder {
        /**
         * volatile so an instance installed by the loader entrypoint on one thread is seen by
         * get() on any other thread.
         */
        private static volatile Platform instance;

        private Holder() {
        }
    }

    /**
     * Fails fast with IllegalStateException instead of returning null, so a call made before
     * install() breaks at the call site.
     */
    static Platform get() {
        Platform platform = Holder.instance;
        if (platform == null) {
            throw new IllegalStateException("Stagecoach: no platform installed (the loader entrypoint has not run)");
        }
        return platform;
    }

    /**
     * Each call replaces the previous instance; nothing here prevents a second install.
     */
    static void install(Platform platform) {
        Holder.instance = platform;
    }
}
