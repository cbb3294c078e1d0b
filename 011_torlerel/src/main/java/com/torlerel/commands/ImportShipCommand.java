/*
 * Registers /importship, which places a registered structure by name at a player's position.
 * Filenames are tab-completed from the structure registry. With a target argument, the target's
 * level and block position are used; otherwise the level and position come from the calling
 * player's command source. Both paths end in doPlace, which checks the name against the registry
 * and builds a PlacementContext naming who spawned the structure and which UUIDs may own it. It
 * then hands off to StructurePlacer.placeStructure and reports the result. Owners come from
 * buildAllowedOwners: the target plus, when available, the members of the target's FTB Teams team.
 */
package com.torlerel.commands;

import com.torlerel.DeepSpaceMod;
import com.torlerel.structures.DeepSpaceStructureRegistry;
import com.torlerel.structures.PlacementContext;
import com.torlerel.structures.PlacementResult;
import com.torlerel.structures.StructurePlacer;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * /importship <filename> [target]
 *
 * Admin command to spawn a named structure NBT file near a player
 * using the same placeStructure() entry point as StructurePlacer.
 *
 * Unknown filename → error logged to console only.
 * Placement failure → logged, and the result message is sent via StructurePlacer.
 *
 * Usage:
 *   /importship CrashedFrigate SomePlayer
 *   /importship GasStationA SomePlayer
 */
public class ImportShipCommand {

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // filename takes a single word; the executes attached directly to filename runs without a
        // target, while the nested target argument resolves to one ServerPlayer.
        LiteralArgumentBuilder<CommandSourceStack> cmd =
                Commands.m_82127_("importship")
                        .requires(src -> src.m_6761_(2))
                        .then(Commands.m_82129_("filename", StringArgumentType.word())
                                .suggests(this::suggestFilenames)
                                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                        .executes(ctx -> executeWithTarget(
                                                ctx,
                                                StringArgumentType.getString(ctx, "filename"),
                                                EntityArgument.m_91474_(ctx, "target")
                                        ))
                                )
                                .executes(ctx -> executeNoTarget(
                                        ctx,
                                        StringArgumentType.getString(ctx, "filename")
                                ))
                        );

        event.getDispatcher().register(cmd);
        DeepSpaceMod.LOGGER.info("[ImportShip] /importship registered.");
    }

    // -------------------------------------------------------------------------
    // Tab completion
    // -------------------------------------------------------------------------

    private CompletableFuture<Suggestions> suggestFilenames(
            CommandContext<CommandSourceStack> ctx,
            SuggestionsBuilder builder
    ) {
        // Matching is a case-insensitive prefix test, but each suggestion keeps the registry's own
        // spelling; an empty remainder matches every name.
        String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String name : DeepSpaceStructureRegistry.getInstance().getAllNames()) {
            if (name.toLowerCase(Locale.ROOT).startsWith(remaining)) builder.suggest(name);
        }
        return builder.buildFuture();
    }

    // -------------------------------------------------------------------------
    // Execution
    // -------------------------------------------------------------------------

    private int executeWithTarget(
            CommandContext<CommandSourceStack> ctx,
            String filename,
            ServerPlayer targetPlayer
    ) {
        CommandSourceStack src = ctx.getSource();
        String targetUsername = targetPlayer.m_7755_().getString();
        ServerLevel level = targetPlayer.m_284548_();
        // The target's level and current block position are used, so the structure lands by the
        // target regardless of where the caller stands.
        BlockPos origin = targetPlayer.m_20183_();
        return doPlace(src, filename, targetUsername, level, origin, targetPlayer);
    }

    private int executeNoTarget(CommandContext<CommandSourceStack> ctx, String filename) {
        CommandSourceStack src = ctx.getSource();

        // Without a target a player must run the command, because the caller's name becomes the
        // username and the caller is passed on as the target player.
        if (!(src.m_81373_() instanceof ServerPlayer)) {
            src.m_81352_(Component.m_237113_(
                    "[importship] When run from server console, the USERNAME argument is required. " +
                    "Usage: /importship <filename> <username>"));
            return 0;
        }

        ServerPlayer caller = (ServerPlayer) src.m_81373_();
        String username = caller.m_7755_().getString();
        // Level and origin are taken from the command source rather than from the caller entity.
        ServerLevel level = src.m_81372_();
        BlockPos origin = BlockPos.m_274446_(src.m_81371_());

        return doPlace(src, filename, username, level, origin, caller);
    }

    // -------------------------------------------------------------------------
    // Placement
    // -------------------------------------------------------------------------

    private int doPlace(
            CommandSourceStack src,
            String filename,
            String targetUsername,
            ServerLevel level,
            BlockPos origin,
            ServerPlayer targetPlayer
    ) {
        // ---- Find the named structure ----------------------------------------
        if (!DeepSpaceStructureRegistry.getInstance().has(filename)) {
            // An unknown name is reported only in the server log, in a line carrying the name,
            // target, dimension id, origin and ERROR_FILENAME_MISSING; the caller gets no chat
            // message and the command returns 0.
            String msg = "[DeepSpace] [StructurePlacer] " + filename + " for " + targetUsername
                    + " @ " + level.m_46472_().m_135782_().toString()
                    + " [" + origin.m_123341_() + "," + origin.m_123342_() + "," + origin.m_123343_() + "]"
                    + " - RESULT: " + PlacementResult.ERROR_FILENAME_MISSING.name();

            DeepSpaceMod.LOGGER.warn("[ImportShip] Unknown file: {}. {}", filename, msg);

            return 0;
        }

        // ---- Build PlacementContext for claiming -----------------------------
        UUID targetUUID = targetPlayer != null ? targetPlayer.m_20148_() : null;
        // A null target gives a null UUID and an empty owner set; otherwise the owners include the
        // target's UUID.
        Set<UUID> allowedOwners = buildAllowedOwners(targetPlayer);

        // The spawner name is the executing player's name, or console for any other source, so
        // with a target it can differ from the target's name.
        PlacementContext context = PlacementContext.spawned(
                src.m_81373_() instanceof ServerPlayer sp
                        ? sp.m_7755_().getString() : "console",
                targetUUID,
                allowedOwners
        );

        DeepSpaceMod.LOGGER.info(
                "[ImportShip] Placing {} near {} ...",
                filename, targetUsername);

        // ---- Place via StructurePlacer ---------------------------------------
        PlacementResult result = StructurePlacer.placeStructure(
                level, origin, filename, context
        );

        // ---- Send result message when there is a target player ---------------
        if (targetPlayer != null) {
            // The result message goes out whenever a target player exists, for success and failure
            // alike.
            StructurePlacer.sendResultMessage(
                    level, filename, targetUsername, origin, result
            );
        }

        // Returns 1 only when placement reports success and 0 for every other result, each logged
        // with its outcome.
        if (result.isSuccess()) {
            DeepSpaceMod.LOGGER.info(
                    "[ImportShip] {} placed successfully near {}.", filename, targetUsername);
            return 1;
        } else {
            DeepSpaceMod.LOGGER.warn(
                    "[ImportShip] Placement failed for {} near {}: {}",
                    filename, targetUsername, result.name());
            return 0;
        }
    }

    // -------------------------------------------------------------------------
    // Ownership helpers
    // -------------------------------------------------------------------------

    /**
     * The target player plus, when FTB Teams is present (looked up by reflection),
     * the members of the target's team.
     */
    private static Set<UUID> buildAllowedOwners(ServerPlayer targetPlayer) {
        // A null target yields the immutable empty set.
        if (targetPlayer == null) return Collections.emptySet();

        Set<UUID> owners = new HashSet<>();
        owners.add(targetPlayer.m_20148_());

        // FTB Teams is reached through reflection so no compile-time dependency is needed; any
        // exception here, such as the class being absent, is swallowed and the set keeps only the
        // target.
        try {
            Class<?> teamsApiClass = Class.forName("dev.ftb.mods.ftbteams.api.FTBTeamsAPI");
            Method apiMethod = teamsApiClass.getMethod("api");
            Object api = apiMethod.invoke(null);

            Method getTeamMethod =
                    api.getClass().getMethod("getPlayerTeam", UUID.class);
            Object team = getTeamMethod.invoke(api, targetPlayer.m_20148_());

            if (team != null) {
                Method getMembers =
                        team.getClass().getMethod("getMembers");
                Object memberSet = getMembers.invoke(team);
                // Only a Set result is read and only its UUID members are added; the HashSet
                // ignores the target if it also appears as a member.
                if (memberSet instanceof Set<?> ms) {
                    for (Object member : ms) {
                        if (member instanceof UUID uid) owners.add(uid);
                    }
                }
            }
        } catch (Exception ignored) {}

        return owners;
    }
}
