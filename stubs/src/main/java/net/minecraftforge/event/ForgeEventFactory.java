// Stand-in for Forge's ForgeEventFactory: posts the Forge events the game fires, for the host's code to call where
// the game would (player ticks, login and logout, entities joining and leaving levels, block placing, respawn,
// dimension change, cloning, crafting, tracking, item use, spawn checks, crop growth, levels, chunks, tags, reloads).
package net.minecraftforge.event;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.Event;

public class ForgeEventFactory {
    public static void firePlayerLoggedIn(Player player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    public static void firePlayerLoggedOut(Player player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
    }

    public static void onPlayerPreTick(Player player) {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
    }

    public static void onPlayerPostTick(Player player) {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
    }

    /** True when a listener kept the entity out of the level. */
    public static boolean onEntityJoinLevel(Entity entity, Level level) {
        return MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, level));
    }

    public static void onEntityLeaveLevel(Entity entity, Level level) {
        MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, level));
    }

    /** True when a listener stopped the entity placing the block. */
    public static boolean onBlockPlace(Entity entity, LevelAccessor level, BlockPos pos, BlockState placed, BlockState placedAgainst) {
        return MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, placed, placedAgainst, entity));
    }

    /** The state a fluid makes at pos (a listener may change it), or the current state when cancelled. */
    public static BlockState fireFluidPlaceBlockEvent(LevelAccessor level, BlockPos pos, BlockPos liquidPos, BlockState state) {
        BlockEvent.FluidPlaceBlockEvent event = new BlockEvent.FluidPlaceBlockEvent(level, pos, liquidPos, state);
        return MinecraftForge.EVENT_BUS.post(event) ? event.getOriginalState() : event.getNewState();
    }

    public static void firePlayerRespawnEvent(Player player, boolean endConquered) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, endConquered));
    }

    public static void firePlayerChangedDimensionEvent(Player player, ResourceKey<Level> fromDim, ResourceKey<Level> toDim) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player, fromDim, toDim));
    }

    public static void onPlayerClone(Player newPlayer, Player oldPlayer, boolean wasDeath) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(newPlayer, oldPlayer, wasDeath));
    }

    public static void firePlayerCraftingEvent(Player player, ItemStack crafted, Container craftMatrix) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(player, crafted, craftMatrix));
    }

    /** The stack left after the entity finished using an item (listeners may replace it). */
    public static ItemStack onItemUseFinish(LivingEntity entity, ItemStack item, int duration, ItemStack result) {
        LivingEntityUseItemEvent.Finish event = new LivingEntityUseItemEvent.Finish(entity, item, duration, result);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getResultStack();
    }

    /** Whether the mob may spawn here: a listener's ALLOW or DENY, else the game's own check. */
    public static boolean checkSpawnPosition(Mob mob, ServerLevelAccessor level, MobSpawnType spawnType, boolean gameAllows) {
        MobSpawnEvent.PositionCheck event = new MobSpawnEvent.PositionCheck(mob, level, spawnType);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getResult() == Event.Result.DEFAULT ? gameAllows : event.getResult() == Event.Result.ALLOW;
    }

    public static void onLevelLoad(LevelAccessor level) {
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Load(level));
    }

    public static void onLevelUnload(LevelAccessor level) {
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(level));
    }

    public static void onChunkLoad(ChunkAccess chunk, LevelAccessor level, boolean newChunk) {
        MinecraftForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, level, newChunk));
    }

    public static void onTagsUpdated(RegistryAccess registryAccess, boolean fromClientPacket) {
        MinecraftForge.EVENT_BUS.post(new TagsUpdatedEvent(registryAccess, fromClientPacket));
    }

    /** The reload listeners mods add for a server data (re)load, to run after the game's own. */
    public static List<PreparableReloadListener> onResourceReload(RegistryAccess registryAccess) {
        AddReloadListenerEvent event = new AddReloadListenerEvent(registryAccess);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getListeners();
    }
}
