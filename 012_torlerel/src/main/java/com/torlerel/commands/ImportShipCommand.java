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

import java.util.Collections;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * /importship <filename> [target] — places a registered structure near the target player,
 * or near the calling player when no target is given.
 *
 * Requirements:
 *   • Caller must have permission level 2 or above
 *   • File must be known to DeepSpaceStructureRegistry
 *   • From the server console the target argument is required
 *
 * The result message is sent to the target player.
 */
public class ImportShipCommand {

    /**
     * This is an instance method, so it only fires if an instance of this class is registered on
     * the Forge event bus. Registering the class itself only picks up static handlers.
     */
    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // The filename node has both a "target" child and its own executes, so the target is
        // optional. With a target, executeWithTarget runs; without one, executeNoTarget runs.
        // StringArgumentType.word() accepts one unquoted word, so structure names containing
        // spaces cannot be typed here.
        LiteralArgumentBuilder<CommandSourceStack> cmd =
            Commands.m_82127_("importship")
                .requires(src -> src.m_6761_(2))           // OP level 2+
                .then(Commands.m_82129_("filename", StringArgumentType.word())
                    .suggests(this::suggestFilenames)
                    .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                        .executes(ctx -> executeWithTarget(
                            ctx,
                            StringArgumentType.getString(ctx, "filename"),
                            EntityArgument.m_91474_(ctx, "target"))))
                    .executes(ctx -> executeNoTarget(
                        ctx,
                        StringArgumentType.getString(ctx, "filename"))));

        event.getDispatcher().register(cmd);
        DeepSpaceMod.LOGGER.info("[ImportShip] /importship registered.");
    }

    // ── Tab-completion ────────────────────────────────────────────────────────

    private CompletableFuture<Suggestions> suggestFilenames(
            CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder) {
        // Matching is a case-insensitive prefix match using Locale.ROOT, so it does not change
        // with the server's locale. Suggestions keep the registry's own casing. An empty input
        // matches every name.
        String remaining = builder.getRemaining().toLowerCase(java.util.Locale.ROOT);
        for (String name : DeepSpaceStructureRegistry.getInstance().getAllNames()) {
            if (name.toLowerCase(java.util.Locale.ROOT).startsWith(remaining)) {
                builder.suggest(name);
            }
        }
        return builder.buildFuture();
    }

    // ── Execute: named player target ─────────────────────────────────────────

    private int executeWithTarget(CommandContext<CommandSourceStack> ctx,
                                   String filename, ServerPlayer targetPlayer) {
        CommandSourceStack src = ctx.getSource();
        String targetUsername  = targetPlayer.m_7755_().getString();
        // Level and origin both come from the target player, not the caller. A console or a caller
        // in another level still places the structure beside the target.
        net.minecraft.server.level.ServerLevel  level = targetPlayer.m_284548_();
        BlockPos                                origin = targetPlayer.m_20183_();

        return doPlace(src, filename, targetUsername, level, origin, targetPlayer);
    }

    // ── Execute: no explicit target (uses own position) ──────────────────────

    private int executeNoTarget(CommandContext<CommandSourceStack> ctx, String filename) {
        CommandSourceStack src = ctx.getSource();
        // Any source that is not a ServerPlayer, such as the console, gets usage text. Returning 0
        // makes Brigadier count the command as failed.
        if (!(src.m_81373_() instanceof ServerPlayer)) {
            // Not run by a player → tell them how to use it
            src.m_81352_(Component.m_237113_(
                "[importship] When run from server console, the USERNAME argument is required. "
                + "Usage: /importship <filename> <username>"));
            return 0;
        }
        ServerPlayer caller    = (ServerPlayer) src.m_81373_();
        String       username  = caller.m_7755_().getString();
        net.minecraft.server.level.ServerLevel level  = src.m_81372_();
        BlockPos                               origin = BlockPos.m_274446_(src.m_81371_());

        return doPlace(src, filename, username, level, origin, caller);
    }

    // ── Shared placement logic ────────────────────────────────────────────────

    private int doPlace(CommandSourceStack src,
                        String filename, String targetUsername,
                        net.minecraft.server.level.ServerLevel level,
                        BlockPos origin, ServerPlayer targetPlayer) {

        // Validate filename exists in registry; unknown files are only logged
        if (!DeepSpaceStructureRegistry.getInstance().has(filename)) {
            // This builds a result-style line tagged ERROR_FILENAME_MISSING, but it only goes to
            // the log. Nothing is placed, and no message reaches the caller or the target.
            String msg = "[DeepSpace] [StructurePlacer] " + filename
                    + " for " + targetUsername
                    + " @ " + level.m_46472_().m_135782_()
                    + " [" + origin.m_123341_() + "," + origin.m_123342_() + "," + origin.m_123343_() + "]"
                    + " - RESULT: " + PlacementResult.ERROR_FILENAME_MISSING.name();
            DeepSpaceMod.LOGGER.warn("[ImportShip] Unknown file: {}. {}", filename, msg);
            return 0;
        }

        // Build placement context for admin command
        java.util.UUID targetUUID   = (targetPlayer != null) ? targetPlayer.m_20148_() : null;
        java.util.Set<java.util.UUID> allowedOwners = buildAllowedOwners(targetPlayer);
        // The placer name is the caller's name, or "console" for other sources. Ownership goes to
        // the target, so a placement made for someone else records both.
        PlacementContext context = PlacementContext.spawned(
                src.m_81373_() instanceof ServerPlayer sp
                        ? sp.m_7755_().getString() : "console",
                targetUUID, allowedOwners);

        DeepSpaceMod.LOGGER.info("[ImportShip] Placing {} near {} ...", filename, targetUsername);

        PlacementResult result = StructurePlacer.placeStructure(level, origin, filename, context);

        // Send player-facing result message
        if (targetPlayer != null) {
            StructurePlacer.sendResultMessage(level, filename, targetUsername, origin, result);
        }

        if (result.isSuccess()) {
            DeepSpaceMod.LOGGER.info("[ImportShip] {} placed successfully near {}.", filename, targetUsername);
            // Brigadier treats the returned int as the result count, so 1 means success and 0
            // means failure.
            return 1; // Brigadier success
        } else {
            DeepSpaceMod.LOGGER.warn("[ImportShip] Placement failed for {} near {}: {}",
                    filename, targetUsername, result.name());
            return 0; // Brigadier failure
        }
    }

    /**
     * FTBTeams integration: builds the allowed-owner set for the placed ship.
     * At minimum the target player's own UUID is included. If FTBTeams is present,
     * its team membership is resolved via reflection (soft dependency).
     */
    private static java.util.Set<java.util.UUID> buildAllowedOwners(ServerPlayer targetPlayer) {
        // Collections.emptySet() is immutable, so callers must not add to the set returned when
        // there is no target.
        if (targetPlayer == null) return Collections.emptySet();

        // The set drops duplicates, so the target's UUID reappearing in the team members is stored
        // once.
        java.util.Set<java.util.UUID> owners = new java.util.HashSet<>();
        owners.add(targetPlayer.m_20148_());

        // Any failure here leaves the owners as just the target: missing class, missing method, a
        // thrown call or an unexpected result type.
        try {
            // Soft resolution via reflection to avoid hard compile dependency
            Class<?> teamsApiClass = Class.forName("dev.ftb.mods.ftbteams.api.FTBTeamsAPI");
            // api() is static, hence the null receiver.
            java.lang.reflect.Method apiMethod = teamsApiClass.getMethod("api");
            Object api = apiMethod.invoke(null);
            java.lang.reflect.Method getTeamMethod =
                    api.getClass().getMethod("getPlayerTeam", java.util.UUID.class);
            Object team = getTeamMethod.invoke(api, targetPlayer.m_20148_());
            if (team != null) {
                java.lang.reflect.Method getMembers = team.getClass().getMethod("getMembers");
                Object memberSet = getMembers.invoke(team);
                // A non-Set result and any non-UUID members are skipped without error.
                if (memberSet instanceof java.util.Set<?> ms) {
                    for (Object member : ms) {
                        if (member instanceof java.util.UUID uid) owners.add(uid);
                    }
                }
            }
        } catch (Exception ignored) {
            // FTBTeams not present or API shape differs — owner = target player only
        }

        return owners;
    }
}
