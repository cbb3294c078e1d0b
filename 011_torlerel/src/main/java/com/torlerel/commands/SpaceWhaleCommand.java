/*
 * Registers the /spacewhale command tree, gated by a source predicate called with 2, with three
 * literal subcommands. spawn builds a Space Whale at the caller's position with its height raised
 * to at least 140, initialises it and adds it to the level. migrate and progress hand the source's
 * server to the shared MigrationManager.INSTANCE. Each branch reports back to the source and
 * returns its Brigadier result: 1 on success, 0 on failure, and for progress the number of whales
 * moved.
 */
package com.torlerel.commands;

import com.torlerel.entity.MigrationManager;
import com.torlerel.entity.SpaceWhaleEntity;
import com.torlerel.init.DSEntities;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * /spacewhale spawn     — spawn a Space Whale at the source position (altitude 140+).
 * /spacewhale migrate   — trigger a migration event (spawns whales from the south).
 * /spacewhale progress  — advance all live migrating whales to the retreat phase.
 */
public class SpaceWhaleCommand {

    /**
     * Only an instance method, so this object itself must be registered on the event bus; it just
     * hands the dispatcher to the static register below.
     */
    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("spacewhale")
                .requires(src -> src.m_6761_(2))
                .then(Commands.m_82127_("spawn").executes(ctx -> {
                    CommandSourceStack src = ctx.getSource();
                    ServerLevel level = src.m_81372_();
                    Vec3 pos = src.m_81371_();

                    // Entity creation can yield null, so that case is reported and the command
                    // returns 0 before anything is positioned.
                    SpaceWhaleEntity whale = DSEntities.SPACE_WHALE.get().m_20615_(level);
                    if (whale == null) {
                        src.m_81352_(Component.m_237113_("[SpaceWhale] Failed to create entity."));
                        return 0;
                    }
                    // Raises the height but never lowers it: a source at y 64 spawns the whale at
                    // 140, one at y 200 keeps 200.
                    double spawnY = Math.max(pos.f_82480_, 140.0);
                    // Position must be set before the initialisation call below, because that call
                    // reads the whale's block position to fetch its local context.
                    whale.m_6034_(pos.f_82479_, spawnY, pos.f_82481_);
                    whale.m_20242_(true);
                    whale.m_6518_(level, level.m_6436_(whale.m_20183_()),
                            MobSpawnType.COMMAND, null, null);
                    // Added to the level only after position and initialisation, so it enters the
                    // world fully set up.
                    level.m_7967_(whale);

                    src.m_288197_(() -> Component.m_237113_(
                            "Spawned Space Whale at " + (int)pos.f_82479_ + ", " + (int)spawnY + ", " + (int)pos.f_82481_)
                            .m_130940_(ChatFormatting.GREEN), true);
                    return 1;
                }))
                .then(Commands.m_82127_("migrate").executes(ctx -> {
                    CommandSourceStack src = ctx.getSource();
                    MigrationManager.INSTANCE.triggerMigration(src.m_81377_());
                    src.m_288197_(() -> Component.m_237113_(
                            "Migration event triggered. Whales spawning from the south.")
                            .m_130940_(ChatFormatting.GREEN), true);
                    return 1;
                }))
                .then(Commands.m_82127_("progress").executes(ctx -> {
                    CommandSourceStack src = ctx.getSource();
                    int count = MigrationManager.INSTANCE.progressMigration(src.m_81377_());
                    // Zero advanced gives a yellow notice sent with false instead of true, and the
                    // command then returns 0.
                    if (count == 0) {
                        src.m_288197_(() -> Component.m_237113_(
                                "No migrating Space Whales found to advance.")
                                .m_130940_(ChatFormatting.YELLOW), false);
                    } else {
                        src.m_288197_(() -> Component.m_237119_()
                                .m_7220_(Component.m_237113_("Sent ").m_130940_(ChatFormatting.GREEN))
                                .m_7220_(Component.m_237113_(String.valueOf(count)).m_130940_(ChatFormatting.WHITE))
                                .m_7220_(Component.m_237113_(" migration whale(s) into retreat phase.").m_130940_(ChatFormatting.GREEN)),
                                true);
                    }
                    // Returning the count makes the result equal the number of whales advanced,
                    // e.g. 3 when three were sent.
                    return count;
                }))
        );
    }
}
