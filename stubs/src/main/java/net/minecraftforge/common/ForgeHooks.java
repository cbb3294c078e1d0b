// Stand-in for Forge's ForgeHooks: the hooks the game calls into Forge (chat, block breaking, interactions, totems,
// creative tab contents) and the entity attributes mods gave at load.
package net.minecraftforge.common;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.fml.ModLoader;

public class ForgeHooks {
    /** Attribute suppliers of mod entity types, from EntityAttributeCreationEvent. */
    public static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> FORGE_ATTRIBUTES = new LinkedHashMap<>();
    /** Attributes (with base values) mods added to entity types, from EntityAttributeModificationEvent. */
    public static final Map<EntityType<? extends LivingEntity>, Map<Attribute, Double>> ATTRIBUTE_ADDITIONS = new LinkedHashMap<>();

    public static Map<EntityType<? extends LivingEntity>, AttributeSupplier> getAttributesView() {
        return Collections.unmodifiableMap(FORGE_ATTRIBUTES);
    }

    /** Posts ServerChatEvent; the message to broadcast, or null when a listener cancelled it. */
    public static Component onServerChatSubmittedEvent(ServerPlayer player, String plain, Component message) {
        ServerChatEvent event = new ServerChatEvent(player, plain, message);
        return MinecraftForge.EVENT_BUS.post(event) ? null : event.getMessage();
    }

    /** Posts BlockEvent.BreakEvent for a player breaking a block; the experience to drop, or -1 when cancelled. */
    public static int onBlockBreakEvent(Level level, ServerPlayer player, BlockPos pos) {
        BlockEvent.BreakEvent event = new BlockEvent.BreakEvent(level, pos, level.m_8055_(pos), player);
        return MinecraftForge.EVENT_BUS.post(event) ? -1 : event.getExpToDrop();
    }

    /** The result to use instead of the interaction when a listener cancelled it, else null. */
    public static InteractionResult onInteractEntity(Player player, Entity entity, InteractionHand hand) {
        PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(player, hand, entity);
        return MinecraftForge.EVENT_BUS.post(event) ? event.getCancellationResult() : null;
    }

    public static InteractionResult onInteractEntityAt(Player player, Entity entity, Vec3 localPos, InteractionHand hand) {
        PlayerInteractEvent.EntityInteractSpecific event = new PlayerInteractEvent.EntityInteractSpecific(player, hand, entity, localPos);
        return MinecraftForge.EVENT_BUS.post(event) ? event.getCancellationResult() : null;
    }

    /** Posts RightClickBlock; the caller reads isCanceled, getUseBlock, getUseItem and getCancellationResult. */
    public static PlayerInteractEvent.RightClickBlock onRightClickBlock(Player player, InteractionHand hand, BlockPos pos, BlockHitResult hit) {
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit);
        MinecraftForge.EVENT_BUS.post(event);
        return event;
    }

    /** Posts LeftClickBlock; the caller reads isCanceled. */
    public static PlayerInteractEvent.LeftClickBlock onLeftClickBlock(Player player, BlockPos pos, Direction face) {
        PlayerInteractEvent.LeftClickBlock event = new PlayerInteractEvent.LeftClickBlock(player, pos, face);
        MinecraftForge.EVENT_BUS.post(event);
        return event;
    }

    public static InteractionResult onItemRightClick(Player player, InteractionHand hand) {
        PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(player, hand);
        return MinecraftForge.EVENT_BUS.post(event) ? event.getCancellationResult() : null;
    }

    /** Builds a creative tab's contents: its own generator, then what mods add through BuildCreativeModeTabContentsEvent. */
    public static void onCreativeModeTabBuildContents(CreativeModeTab tab, ResourceKey<CreativeModeTab> tabKey, CreativeModeTab.DisplayItemsGenerator original,
                                                      CreativeModeTab.ItemDisplayParameters params, CreativeModeTab.Output output) {
        original.m_257865_(params, output);
        ModLoader.postEvent(new BuildCreativeModeTabContentsEvent(tab, tabKey, params, output));
    }
}
