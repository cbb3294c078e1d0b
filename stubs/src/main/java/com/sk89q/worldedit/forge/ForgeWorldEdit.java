// Stand-in for WorldEdit's ForgeWorldEdit: the loaded WorldEdit (its mod object), with one session per player. A player
// (operator level 2, as WorldEdit's Forge permissions need) sets the corners of a cuboid selection with //pos1 and
// //pos2 (the player's block position) or with the wand (minecraft:wooden_axe): left click on a block for the first
// corner, right click for the second; a wand click selects instead of breaking or using the block.
package com.sk89q.worldedit.forge;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.sk89q.worldedit.LocalSession;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.selector.CuboidRegionSelector;
import com.sk89q.worldedit.world.World;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.fml.common.Mod;

@Mod("worldedit")
public class ForgeWorldEdit {
    public static ForgeWorldEdit inst;

    private final Map<UUID, LocalSession> sessions = new ConcurrentHashMap<>();

    public ForgeWorldEdit() {
        inst = this;
        MinecraftForge.EVENT_BUS.addListener(this::onRegisterCommands);
        MinecraftForge.EVENT_BUS.addListener(this::onLeftClickBlock);
        MinecraftForge.EVENT_BUS.addListener(this::onRightClickBlock);
    }

    public LocalSession getSession(ServerPlayer player) {
        return sessions.computeIfAbsent(player.m_20148_(), id -> new LocalSession());
    }

    private void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(position("/pos1", true));
        event.getDispatcher().register(position("/pos2", false));
    }

    private LiteralArgumentBuilder<CommandSourceStack> position(String name, boolean primary) {
        return LiteralArgumentBuilder.<CommandSourceStack>literal(name).requires(source -> source.m_6761_(2)).executes(context -> {
            ServerPlayer player = context.getSource().m_81375_();
            select(player, player.m_20183_(), primary);
            return 1;
        });
    }

    /** Sets a corner of the player's selection in the player's world and, when it moved, tells the player. */
    private void select(ServerPlayer player, BlockPos pos, boolean primary) {
        World world = ForgeAdapter.adapt(player.m_284548_());
        LocalSession session = getSession(player);
        CuboidRegionSelector selector = session.getRegionSelector(world);
        if (selector == null) session.setRegionSelector(world, selector = new CuboidRegionSelector(world, null, null));
        BlockVector3 at = BlockVector3.at(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        if (primary ? selector.selectPrimary(at) : selector.selectSecondary(at))
            selector.explainSelection(ForgeAdapter.adaptPlayer(player), primary);
    }

    private static boolean holdsWand(ServerPlayer player) {
        return player.m_21205_().m_150930_(Items.f_42423_) && player.m_20310_(2);
    }

    private void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !holdsWand(player)) return;
        select(player, event.getPos(), true);
        event.setCanceled(true);
    }

    private void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || event.getHand() != InteractionHand.MAIN_HAND || !holdsWand(player)) return;
        select(player, event.getPos(), false);
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }
}
