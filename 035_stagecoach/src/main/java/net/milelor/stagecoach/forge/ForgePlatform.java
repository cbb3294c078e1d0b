/*
 * Answers the common code's loader-neutral Platform queries with Forge and vanilla calls, each a
 * one-line delegation. The networking methods only fill or forward to ForgeNetwork, which owns the
 * channel and does all encoding and dispatch.
 */
package net.milelor.stagecoach.forge;

import com.mojang.authlib.GameProfile;

import java.nio.file.Path;

import net.milelor.stagecoach.StagecoachItem;
import net.milelor.stagecoach.block.StagecoachBlock;
import net.milelor.stagecoach.platform.Platform;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLPaths;

/** Forge implementation of the seams from {@link Platform}. */
final class ForgePlatform implements Platform {

    @Override
    public Path configDir() {
        return FMLPaths.CONFIGDIR.get();
    }

    @Override
    public boolean isModLoaded(String modId) {
        return ModList.get().isLoaded(modId);
    }

    @Override
    public boolean isFakePlayer(ServerPlayer player) {
        // Any FakePlayer counts, including those other mods create, not only ones returned by
        // fakePlayer below.
        return player instanceof FakePlayer;
    }

    @Override
    public ServerPlayer fakePlayer(ServerLevel world, GameProfile profile) {
        // Forge's factory caches fake players by profile, so repeated calls for the same profile
        // and level can return the same instance.
        return FakePlayerFactory.get(world, profile);
    }

    @Override
    public CreativeModeTab.Builder itemGroupBuilder() {
        return CreativeModeTab.builder();
    }

    @Override
    public StagecoachItem createItem(StagecoachBlock block, Item.Properties settings) {
        return new ForgeStagecoachItem(block, settings);
    }

    @Override
    public void registerServerReceiver(ResourceLocation channel, ServerReceiver receiver) {
        // Only fills the shared map that ForgeNetwork.handle reads for each incoming packet. A
        // second registration for the same channel replaces the first.
        ForgeNetwork.SERVER_RECEIVERS.put(channel, receiver);
    }

    @Override
    public void sendToPlayer(ServerPlayer player, ResourceLocation channel, FriendlyByteBuf buf) {
        ForgeNetwork.sendToPlayer(player, channel, buf);
    }
}
