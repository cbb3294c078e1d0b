/*
 * Builds the EltaVia chat command tree, registers it, and runs each subcommand: ship warps,
 * ownership, bookmarks, waypoints, coordinate sharing and trading-machine approvals. Most ship
 * commands follow one sequence. They resolve the calling player, find the nearest Ship Core with
 * findCore, check power, refuse while a warp is active, force a rescan, then hand the scanned
 * structure to WarpPlanner with a callback. That callback stores the plan on the core and, for
 * direct commands, starts warmup through WarpExecutor. The core's pending plan is the state that
 * /wd plan, /wd warp, /wd status, /wd decline and /wd cancel share, and replies use clickable chat
 * text that re-runs these same commands.
 */
package com.eltavia.command;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.eltavia.EltaViaMod;
import com.eltavia.blockentity.ShipCoreBlockEntity;
import com.eltavia.bookmark.WarpBookmark;
import com.eltavia.bookmark.WarpBookmarkManager;
import com.eltavia.integration.adastra.AdAstraIntegration;
import com.eltavia.integration.ftbchunks.FTBChunksIntegration;
import com.eltavia.integration.ftbteams.FTBTeamsIntegration;
import com.eltavia.integration.gtceu.GTCEuIntegration;
import com.eltavia.integration.gtceu.ShipComputationRegistry;
import com.eltavia.ship.ShipScanner;
import com.eltavia.ship.ShipStructure;
import com.eltavia.ship.WarpState;
import com.eltavia.warp.WarpExecutor;
import com.eltavia.warp.WarpPlan;
import com.eltavia.warp.WarpPlanner;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;

/**
 * Brigadier command tree.
 *
 * Tree structure:
 *   /eltavia  (alias: /wd)
 *   ├── help
 *   ├── status
 *   ├── cancel
 *   ├── decline
 *   ├── takeoff
 *   ├── land
 *   ├── back
 *   ├── rtp
 *   ├── abandon
 *   ├── owner     <username>
 *   ├── rename    <name>
 *   ├── waypoint  <name> <x> <y> <z> <dim>
 *   ├── plan   <planet>  [x] [y] [z]
 *   ├── warp   <planet>  [x] [y] [z]
 *   ├── bookmark
 *   │   ├── save   <name> [--confirm]
 *   │   ├── list   [page]
 *   │   ├── warp   <name>
 *   │   ├── delete <name>
 *   │   └── info   <name>
 *   └── dep_respond <pos_key> <decision>
 *   /sharecoords
 *
 * Planet argument uses ResourceLocationArgument so the player can type
 * "minecraft:overworld" or use tab-completion for Ad Astra dimension IDs.
 */
public class EltaViaCommands {

    // ── Suggestion providers ──────────────────────────────────────────────

    private static final SuggestionProvider<CommandSourceStack> SUGGEST_PLANETS =
        (ctx, builder) -> {
            // Suggestions are filtered against the lowercased rest of the typed argument, and each
            // id is lowercased too before the prefix test, so typing "AD_EX" still matches the
            // ad_extendra entries.
            String remaining = builder.getRemainingLowerCase();
            List<String> all = AdAstraIntegration.getKnownDimensionIds();
            // Fixed ids are appended after the Ad Astra list: deep space, the Ad Extendra bodies
            // with their orbit variants, and the asteroid belt. No loaded-mod check guards these
            // additions, so they are offered in every case.
            all.add("deepspace:deep_space");
            // Ad Extendra planets and their orbits.
            all.add("ad_extendra:b");
            all.add("ad_extendra:b_orbit");
            all.add("ad_extendra:ceres");
            all.add("ad_extendra:ceres_orbit");
            all.add("ad_extendra:eris");
            all.add("ad_extendra:eris_orbit");
            all.add("ad_extendra:gonggong");
            all.add("ad_extendra:gonggong_orbit");
            all.add("ad_extendra:haumea");
            all.add("ad_extendra:haumea_orbit");
            all.add("ad_extendra:jupiter");
            all.add("ad_extendra:jupiter_orbit");
            all.add("ad_extendra:makemake");
            all.add("ad_extendra:makemake_orbit");
            all.add("ad_extendra:neptune");
            all.add("ad_extendra:neptune_orbit");
            all.add("ad_extendra:orcus");
            all.add("ad_extendra:orcus_orbit");
            all.add("ad_extendra:pluto");
            all.add("ad_extendra:pluto_orbit");
            all.add("ad_extendra:quaoar");
            all.add("ad_extendra:quaoar_orbit");
            all.add("ad_extendra:saturn");
            all.add("ad_extendra:saturn_orbit");
            all.add("ad_extendra:sedna");
            all.add("ad_extendra:sedna_orbit");
            all.add("ad_extendra:uranus");
            all.add("ad_extendra:uranus_orbit");
            // Asteroid belt
            all.add("sogcore:asteroid_belt");
            all.add("sogcore:asteroid_belt_orbit");
            // Only entries containing ':' are suggested, so a bare name in the known-dimension
            // list is skipped; typed without a namespace, the ResourceLocationArgument would read
            // it under the default namespace.
            for (String p : all) {
                if (p.contains(":") && p.toLowerCase().startsWith(remaining)) {
                    builder.suggest(p);
                }
            }
            return builder.buildFuture();
        };

    /**
     * Completes bookmark names for the bookmark warp, delete and info subcommands, drawn only from
     * the calling player's own list.
     */
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_BOOKMARKS =
        (ctx, builder) -> {
            // Bookmarks are stored per player UUID, so without a player (getPlayer returned null)
            // the builder is completed with no entries.
            ServerPlayer player = getPlayer(ctx.getSource());
            if (player == null) return builder.buildFuture();
            String remaining = builder.getRemainingLowerCase();
            // Each saved bookmark name is offered when it starts with the lowercased remainder of
            // the argument.
            WarpBookmarkManager.list(ctx.getSource().m_81377_(), player.m_20148_()).stream()
                .map(WarpBookmark::name)
                .filter(n -> n.startsWith(remaining))
                .forEach(builder::suggest);
            return builder.buildFuture();
        };

    /** Tab-completion for /wd owner — returns currently online player usernames. */
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_ONLINE_PLAYERS =
        (ctx, builder) -> {
            // Player names are lowercased only for the comparison; the suggestion itself keeps the
            // original capitalisation.
            String remaining = builder.getRemainingLowerCase();
            ctx.getSource().m_81377_().m_6846_().m_11314_().stream()
                .map(p -> p.m_7755_().getString())
                .filter(n -> n.toLowerCase().startsWith(remaining))
                .forEach(builder::suggest);
            return builder.buildFuture();
        };

    // ── Registration ──────────────────────────────────────────────────────

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The tree is built once, and its root literal is itself named eltavia.
        LiteralArgumentBuilder<CommandSourceStack> tree = buildTree();
        // Register the full tree as a node, then point /eltavia and /wd at it.
        dispatcher.register(Commands.m_82127_("eltavia").redirect(dispatcher.register(tree)));
        // /wd looks up the eltavia child from the root, so it must run after the line above. A
        // redirect forwards all further arguments, which gives /wd every subcommand of the tree.
        dispatcher.register(Commands.m_82127_("wd").redirect(dispatcher.getRoot().getChild("eltavia")));
        // /sharecoords is a top-level standalone command — no redirect.
        dispatcher.register(Commands.m_82127_("sharecoords").executes(EltaViaCommands::cmdShareCoords));
        EltaViaMod.LOGGER.info("[EltaVia] Commands registered (/eltavia, /wd, /sharecoords)");
    }

    private static LiteralArgumentBuilder<CommandSourceStack> buildTree() {
        // The bare root runs cmdHelp, so typing only /eltavia or /wd prints the help list. Plan
        // and warp attach executes both to the planet node and to the final z node, so they accept
        // zero or all three coordinates; one or two coordinates alone form an incomplete command.
        return Commands.m_82127_("eltavia")
            .executes(EltaViaCommands::cmdHelp)

            // ── help ──────────────────────────────────────────────────────
            .then(Commands.m_82127_("help")
                .executes(EltaViaCommands::cmdHelp))

            // ── status ────────────────────────────────────────────────────
            .then(Commands.m_82127_("status")
                .executes(EltaViaCommands::cmdStatus))

            // ── cancel ────────────────────────────────────────────────────
            .then(Commands.m_82127_("cancel")
                .executes(EltaViaCommands::cmdCancel))

            // ── decline ───────────────────────────────────────────────────
            .then(Commands.m_82127_("decline")
                .executes(EltaViaCommands::cmdDecline))

            // ── takeoff ───────────────────────────────────────────────────
            .then(Commands.m_82127_("takeoff")
                .executes(EltaViaCommands::cmdTakeoff))

            // ── land ──────────────────────────────────────────────────────
            .then(Commands.m_82127_("land")
                .executes(EltaViaCommands::cmdLand))

            // ── back ──────────────────────────────────────────────────────
            .then(Commands.m_82127_("back")
                .executes(EltaViaCommands::cmdBack))

            // ── rtp ───────────────────────────────────────────────────────
            // Pick a random destination within 100k blocks and plan a warp there.
            .then(Commands.m_82127_("rtp")
                .executes(EltaViaCommands::cmdRtp))

            // ── abandon ───────────────────────────────────────────────────
            // Release ownership of the ship so any player can claim it by
            // right-clicking the core.
            .then(Commands.m_82127_("abandon")
                .executes(EltaViaCommands::cmdAbandon))

            // ── owner ─────────────────────────────────────────────────────
            // Transfer ownership to another player. Callable by the current
            // owner or a teammate.
            .then(Commands.m_82127_("owner")
                .then(Commands.m_82129_("username", StringArgumentType.word())
                    .suggests(SUGGEST_ONLINE_PLAYERS)
                    .executes(ctx -> cmdOwner(ctx, StringArgumentType.getString(ctx, "username")))))

            // ── rename ────────────────────────────────────────────────────
            .then(Commands.m_82127_("rename")
                .then(Commands.m_82129_("name", StringArgumentType.word())
                    .executes(ctx -> cmdRename(ctx, StringArgumentType.getString(ctx, "name")))))

            // ── waypoint ──────────────────────────────────────────────────
            .then(Commands.m_82127_("waypoint")
                .then(Commands.m_82129_("wp_name", StringArgumentType.word())
                    .then(Commands.m_82129_("wp_x", IntegerArgumentType.integer())
                        .then(Commands.m_82129_("wp_y", IntegerArgumentType.integer())
                            .then(Commands.m_82129_("wp_z", IntegerArgumentType.integer())
                                .then(Commands.m_82129_("wp_dim", StringArgumentType.word())
                                    .executes(ctx -> cmdAddWaypoint(ctx,
                                        StringArgumentType.getString(ctx, "wp_name"),
                                        IntegerArgumentType.getInteger(ctx, "wp_x"),
                                        IntegerArgumentType.getInteger(ctx, "wp_y"),
                                        IntegerArgumentType.getInteger(ctx, "wp_z"),
                                        StringArgumentType.getString(ctx, "wp_dim")))))))))

            // ── plan ──────────────────────────────────────────────────────
            // /wd plan <planet> [x y z]
            .then(Commands.m_82127_("plan")
                .then(Commands.m_82129_("planet", ResourceLocationArgument.m_106984_())
                    .suggests(SUGGEST_PLANETS)
                    .executes(ctx -> cmdPlan(ctx,
                        ResourceLocationArgument.m_107011_(ctx, "planet").toString(), null))
                    .then(Commands.m_82129_("x", IntegerArgumentType.integer())
                        .then(Commands.m_82129_("y", IntegerArgumentType.integer())
                            .then(Commands.m_82129_("z", IntegerArgumentType.integer())
                                .executes(ctx -> cmdPlan(ctx,
                                    ResourceLocationArgument.m_107011_(ctx, "planet").toString(),
                                    new BlockPos(
                                        IntegerArgumentType.getInteger(ctx, "x"),
                                        IntegerArgumentType.getInteger(ctx, "y"),
                                        IntegerArgumentType.getInteger(ctx, "z")
                                    )))))))
            )

            // ── warp ──────────────────────────────────────────────────────
            // /wd warp <planet> [x y z]
            .then(Commands.m_82127_("warp")
                .then(Commands.m_82129_("planet", ResourceLocationArgument.m_106984_())
                    .suggests(SUGGEST_PLANETS)
                    .executes(ctx -> cmdWarp(ctx,
                        ResourceLocationArgument.m_107011_(ctx, "planet").toString(), null))
                    .then(Commands.m_82129_("x", IntegerArgumentType.integer())
                        .then(Commands.m_82129_("y", IntegerArgumentType.integer())
                            .then(Commands.m_82129_("z", IntegerArgumentType.integer())
                                .executes(ctx -> cmdWarp(ctx,
                                    ResourceLocationArgument.m_107011_(ctx, "planet").toString(),
                                    new BlockPos(
                                        IntegerArgumentType.getInteger(ctx, "x"),
                                        IntegerArgumentType.getInteger(ctx, "y"),
                                        IntegerArgumentType.getInteger(ctx, "z")
                                    )))))))
            )

            // ── bookmark ──────────────────────────────────────────────────
            // /wd bookmark  ...
            .then(Commands.m_82127_("bookmark")
                .executes(EltaViaCommands::cmdBookmarkHelp)

                // save — saves current ship position as a named bookmark
                .then(Commands.m_82127_("save")
                    .then(Commands.m_82129_("name", StringArgumentType.word())
                        .executes(ctx -> cmdBookmarkSave(ctx, StringArgumentType.getString(ctx, "name"), false))
                        .then(Commands.m_82127_("--confirm")
                            .executes(ctx -> cmdBookmarkSave(ctx, StringArgumentType.getString(ctx, "name"), true)))))

                // list — paginated list of all saved bookmarks
                .then(Commands.m_82127_("list")
                    .executes(ctx -> cmdBookmarkList(ctx, 1))
                    .then(Commands.m_82129_("page", IntegerArgumentType.integer(1))
                        .executes(ctx -> cmdBookmarkList(ctx, IntegerArgumentType.getInteger(ctx, "page")))))

                // warp — warp directly to a saved bookmark
                .then(Commands.m_82127_("warp")
                    .then(Commands.m_82129_("name", StringArgumentType.word())
                        .suggests(SUGGEST_BOOKMARKS)
                        .executes(ctx -> cmdBookmarkWarp(ctx, StringArgumentType.getString(ctx, "name")))))

                // delete — delete a saved bookmark
                .then(Commands.m_82127_("delete")
                    .then(Commands.m_82129_("name", StringArgumentType.word())
                        .suggests(SUGGEST_BOOKMARKS)
                        .executes(ctx -> cmdBookmarkDelete(ctx, StringArgumentType.getString(ctx, "name")))))

                // info — show full details and ACTION buttons for a bookmark
                .then(Commands.m_82127_("info")
                    .then(Commands.m_82129_("name", StringArgumentType.word())
                        .suggests(SUGGEST_BOOKMARKS)
                        .executes(ctx -> cmdBookmarkInfo(ctx, StringArgumentType.getString(ctx, "name"))))))

            // ── dependency approval response ──────────────────────────────
            .then(Commands.m_82127_("dep_respond")
                .then(Commands.m_82129_("pos_key", StringArgumentType.word())
                    .then(Commands.m_82129_("decision", StringArgumentType.word())
                        .executes(ctx -> cmdDepRespond(ctx,
                            StringArgumentType.getString(ctx, "pos_key"),
                            StringArgumentType.getString(ctx, "decision"))))));
    }

    // ── Executors ─────────────────────────────────────────────────────────

    // ── /wd help ──────────────────────────────────────────────────────────

    private static int cmdHelp(CommandContext<CommandSourceStack> ctx) {
        // Prints a fixed list and always returns 1. It never looks for a player or a core, so it
        // works from any command source.
        CommandSourceStack src = ctx.getSource();
        src.m_288197_(() -> header("EltaVia Help"), false);
        src.m_288197_(() -> cmdEntry("/wd status",           "Scan ship and show status"),              false);
        src.m_288197_(() -> cmdEntry("/wd plan <planet> [x y z]", "Preview warp, then ACCEPT/DECLINE"), false);
        src.m_288197_(() -> cmdEntry("/wd warp <planet> [x y z]", "Begin warp warmup immediately"),     false);
        src.m_288197_(() -> cmdEntry("/wd back",             "Return to last warp origin"),             false);
        src.m_288197_(() -> cmdEntry("/wd takeoff",          "Launch to orbit"),                        false);
        src.m_288197_(() -> cmdEntry("/wd land",             "Land from orbit"),                        false);
        src.m_288197_(() -> cmdEntry("/wd cancel",           "Abort active warp"),                      false);
        src.m_288197_(() -> cmdEntry("/wd rename <name>",         "Set this ship's display name"),          false);
        src.m_288197_(() -> cmdEntry("/wd rtp",                  "Random-teleport ship within 100k blocks"),false);
        src.m_288197_(() -> cmdEntry("/wd owner <username>",     "Transfer ship ownership to a player"),   false);
        src.m_288197_(() -> cmdEntry("/wd abandon",              "Release ownership so anyone can claim it"), false);
        src.m_288197_(() -> cmdEntry("/wd bookmark",             "Saved warp destinations"),               false);
        // The 8-block figure matches findCore, which scans a cube of plus or minus 8 on each axis
        // around the player.
        src.m_288197_(() -> hint("Must be within 8 blocks of a Ship Core."), false);
        return 1;
    }

    // ── /wd status ────────────────────────────────────────────────────────

    private static int cmdStatus(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = getPlayer(src);
        // Each ship command opens with the same guard chain. A missing player, no core in
        // findCore's cube, or an unpowered core each ends the command with result 0 before any
        // scan is done.
        if (player == null) return error(src, "Players only.");

        ShipCoreBlockEntity core = findCore(player);
        if (core == null) return error(src, "No Ship Core found within 8 blocks.");
        if (!checkPowered(src, core)) return 0;

        // forceRescan runs on every status call instead of reading the core's cached structure, so
        // the report reflects the blocks as they stand now.
        ShipScanner.ScanReport report = core.forceRescan();

        src.m_288197_(() -> header("Ship Status"), false);

        // On a failed scan only hull validity, the reason and the warp state are shown, and the
        // command returns 0; the CWU, plan and summary rows below all need a valid structure.
        if (!report.isSuccess()) {
            src.m_288197_(() -> statusRow("Hull", "§cINVALID"), false);
            src.m_288197_(() -> statusRow("Reason", "§c" + report.message()), false);
            src.m_288197_(() -> statusRow("State", "§7" + core.getWarpState().name()), false);
            return 0;
        }

        ShipStructure ship = report.structure();
        // Colour prefixes are §a (green) when a check passes and §c (red) when it fails; each flag
        // is computed once here and reused by the rows below.
        String sc = ship.isSealed()           ? "§a" : "§c";
        String tc = ship.hasSufficientThrust() ? "§a" : "§c";
        String ac = ship.hasEnoughAirlocks()  ? "§a" : "§c";

        // Resolve owner display name.
        String ownerDisplay = core.getOwnerDisplayName(src.m_81377_());

        src.m_288197_(() -> statusRow("Name",       "§e" + core.getShipName()),          false);
        src.m_288197_(() -> statusRow("Tier",       "§e" + ship.getTier().displayName),   false);
        src.m_288197_(() -> statusRow("Owner",      "§e" + ownerDisplay),                 false);
        src.m_288197_(() -> statusRow("Sealed",     sc + (ship.isSealed() ? "YES" : "BREACH DETECTED")), false);
        src.m_288197_(() -> statusRow("Airlocks",   ac + ship.getAirlockCount() + " (need >=2)"),         false);
        src.m_288197_(() -> statusRow("Mass",       "§f" + ship.getMass() + " blocks"),   false);
        // Lift is printed against mass, but its colour comes from hasSufficientThrust, not from
        // comparing the two numbers here.
        src.m_288197_(() -> statusRow("Lift",       tc + ship.getTotalLift() + " / " + ship.getMass()), false);
        src.m_288197_(() -> statusRow("Thrusters",  "§f" + ship.getThrusterCount()),      false);
        src.m_288197_(() -> statusRow("Dimension",  "§b" + ship.getDimension()),          false);
        src.m_288197_(() -> statusRow("Position",   "§f" + fmtPos(ship.getCorePos())),    false);
        src.m_288197_(() -> statusRow("Warp State",
            warpStateColor(core.getWarpState()) + core.getWarpState().name()),             false);

        // ── CWU check via GTCEuIntegration ────────────────────────────────
        // Layer 1 (structure) is checked by ship.isWarpReady() below.
        // Layer 2 (CWU) is checked here; without GTCEu no CWU is available.
        int cwuRequired  = ShipComputationRegistry.getRequiredCWUt(ship.getMass());
        final int cwuAvailable;
        // Without GTCEu the available CWU is fixed at 0. The CWU row is then green only when the
        // requirement for this mass is also 0, and any positive requirement makes the summary
        // report missing CWU once the structure passes.
        if (EltaViaMod.GTCEU_LOADED) {
            ServerLevel sl = (ServerLevel) player.m_9236_();
            cwuAvailable = GTCEuIntegration.scanShipCWUt(ship, sl, Integer.MAX_VALUE, true);
        } else {
            cwuAvailable = 0;
        }

        final int cwuAvailFinal = cwuAvailable;
        final int cwuReqFinal   = cwuRequired;
        // Example: 48 available against 64 required gives a red "48 / 64" row and cwuOk false,
        // while 64 against 64 passes because the test is >=.
        String cwuColor = cwuAvailFinal >= cwuReqFinal ? "§a" : "§c";
        src.m_288197_(() -> statusRow("CWU/t", cwuColor + cwuAvailFinal + "§7 / §f" + cwuReqFinal), false);
        boolean cwuOk = cwuAvailFinal >= cwuReqFinal;

        // The Plan row appears only for a stored plan that is still valid; a null or invalid plan
        // is left out without a message.
        if (core.getPendingPlan() != null && core.getPendingPlan().isValid()) {
            WarpPlan p = core.getPendingPlan();
            src.m_288197_(() -> statusRow("Plan", "§e-> " + p.getDestinationDimension()
                + " " + fmtPos(p.getDestinationCore())), false);
        }
        // The Last Origin row is shown only when the core has recorded an origin dimension from an
        // earlier warp.
        if (core.getLastWarpOriginDim() != null) {
            src.m_288197_(() -> statusRow("Last Origin",
                "§7" + core.getLastWarpOriginDim().m_135815_()
                + " " + fmtPos(core.getLastWarpOriginPos())), false);
        }

        // Build a single clear summary line instead of a list of separate warnings.
        // Layer 1 (structure) via ship.isWarpReady(); layer 2 (CWU) from above.
        boolean structureOk = ship.isWarpReady();
        // One summary line is chosen by priority: structure problems first, then CWU, then ready.
        // A ship that fails both checks shows only the structure message, so the CWU error appears
        // only after the hull is fixed.
        final String summary;
        if (!structureOk) {
            summary = "§cFix issues above before warping.";
        } else if (!cwuOk) {
            summary = "§cERROR: Missing CWU §7— connect an HPCA via optical fiber to a Ship Computation Receiver.";
        } else {
            summary = "§aShip ready! Use §e/wd plan <planet>§a to plan.";
        }
        src.m_288197_(() -> hint(summary), false);

        // Returns 1 even when the summary lists problems, because the scan itself succeeded; on
        // this path only a failed scan returns 0.
        return 1;
    }

    // ── /wd plan <planet> [x y z] ─────────────────────────────────────────

    private static int cmdPlan(CommandContext<CommandSourceStack> ctx,
        String planet, BlockPos dest) {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = getPlayer(src);
        if (player == null) return error(src, "Players only.");

        ShipCoreBlockEntity core = findCore(player);
        if (core == null) return error(src, "No Ship Core found within 8 blocks.");
        if (!checkPowered(src, core)) return 0;
        // Planning is refused while getWarpState().isActive() is true, and the callback below
        // checks the same condition again before storing anything.
        if (core.getWarpState().isActive())
            return error(src, "warp_in_progress: A warp is already active. Use §e/wd cancel§c to abort.");

        // On this path the planet text comes from a ResourceLocationArgument turned back into a
        // string, so it always contains ':' when it reaches resolveDim.
        ResourceLocation dimId = resolveDim(planet);
        if (dimId == null)
            return error(src, "unknown_planet: \"" + planet + "\" not recognised. Try tab-complete.");

        // The structure handed to the planner comes from this fresh scan, never from an earlier
        // plan.
        ShipScanner.ScanReport scan = core.forceRescan();
        if (!scan.isSuccess())
            return error(src, "Ship scan failed: " + scan.message());

        // This notice prints before the planner is called; the plan itself is shown only from
        // inside the callback.
        src.m_288197_(() -> hint("§7Planning warp to §e" + dimId + "§7..."), false);

        MinecraftServer server = src.m_81377_();
        ShipStructure structure = scan.structure();

        // The command returns 1 as soon as the request is handed to the planner. The callback
        // decides what the player sees, so an invalid plan is reported through error() without
        // changing that result.
        WarpPlanner.planAsync(server, player, structure, dimId, dest, plan -> {
            // If a warp is active by the time the callback runs, the plan is dropped silently: it
            // is neither stored nor shown.
            if (core.getWarpState().isActive()) return;
            if (!plan.isValid()) {
                error(src, planErrorMsg(plan));
                return;
            }
            // The stored plan is what the /wd warp shortcut reuses, what /wd status lists as Plan,
            // and what /wd decline and /wd cancel clear.
            core.setPendingPlan(plan);

            src.m_288197_(() -> header("Warp Plan"), false);
            src.m_288197_(() -> statusRow("Destination",  "§e" + plan.getDestinationDimension()),                               false);
            src.m_288197_(() -> statusRow("Coordinates",  "§f" + fmtPos(plan.getDestinationCore())),                            false);
            src.m_288197_(() -> statusRow("Ship Tier",    "§e" + plan.getShip().getTier().displayName),                          false);
            src.m_288197_(() -> statusRow("Mass",         "§f" + plan.getShip().getMass() + " blocks"),                          false);
            src.m_288197_(() -> statusRow("Fuel/Thruster","§f" + String.format("%.2f units", plan.getFuelPerThruster())),         false);
            src.m_288197_(() -> statusRow("Warmup",       "§f" + formatDuration(plan.getWarmupTicks())),                         false);

            // Accept/Decline buttons
            // Determine the actual warp command (preserve coords if given)
            String warpCmd = (dest != null)
                ? String.format("/wd warp %s %d %d %d", planet, dest.m_123341_(), dest.m_123342_(), dest.m_123343_())
                : "/wd warp " + planet;

            // ACCEPT re-runs /wd warp with the planet text as typed and, when they were given, the
            // same x y z. For example, planning ad_astra:moon 100 70 -20 yields /wd warp
            // ad_astra:moon 100 70 -20, so cmdWarp receives the same arguments that produced this
            // plan.
            MutableComponent accept = Component.m_237113_("  [ §aACCEPT§r ]  ")
                .m_130948_(Style.f_131099_
                    .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, warpCmd))
                    .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_("Click to accept and start warmup")))
                    .m_131136_(true));
            // DECLINE runs /wd decline, which clears the stored plan on the nearest core.
            MutableComponent decline = Component.m_237113_("[ §cDECLINE§r ]")
                .m_130948_(Style.f_131099_
                    .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/wd decline"))
                    .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_("Click to decline")))
                    .m_131136_(true));
            // Both buttons share one line after a two-space indent, appended in the order ACCEPT,
            // then DECLINE.
            src.m_288197_(() -> Component.m_237113_("  ").m_7220_(accept).m_7220_(decline), false);
        });

        return 1;
    }

    // ── /wd warp <planet> [x y z] ─────────────────────────────────────────

    private static int cmdWarp(CommandContext<CommandSourceStack> ctx,
        String planet, BlockPos dest) {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = getPlayer(src);
        if (player == null) return error(src, "Players only.");

        ShipCoreBlockEntity core = findCore(player);
        if (core == null) return error(src, "No Ship Core found within 8 blocks.");
        if (!checkPowered(src, core)) return 0;
        if (core.getWarpState().isActive())
            return error(src, "warp_in_progress: A warp is already active. Use §e/wd cancel§c to abort.");

        ResourceLocation dimId = resolveDim(planet);
        if (dimId == null)
            return error(src, "unknown_planet: \"" + planet + "\" not recognised.");

        ShipScanner.ScanReport scan = core.forceRescan();
        if (!scan.isSuccess())
            return error(src, "Ship scan failed: " + scan.message());

        // Single-call shortcut: if there is already a valid plan to the same dimension and the
        // same requested coordinates (or none on both) from a prior /wd plan, skip re-planning
        // and take it directly to warmup.
        // Otherwise plan inline and immediately begin warmup without showing ACCEPT/DECLINE.
        WarpPlan existing = core.getPendingPlan();
        // The shortcut needs a stored, still-valid plan whose dimension equals the resolved dimId
        // and whose requested coordinates equal dest. Objects.equals counts two nulls as equal and
        // a null against a position as different, so a warp given without coordinates can reuse
        // only a plan whose getDestinationXYZ is also null.
        if (existing != null && existing.isValid()
                && existing.getDestinationDimension().equals(dimId)
                && Objects.equals(existing.getDestinationXYZ(), dest)) {
            // The reused plan goes straight to warmup with no new planner call; the fresh scan
            // above acts only as a gate and is not put into the plan.
            WarpExecutor.beginWarmup(src.m_81377_(), player, core, existing);
            src.m_288197_(() -> Component.m_237113_("§a[EltaVia] §fWarp plan accepted."), false);
            String dur = formatDuration(existing.getWarmupTicks());
            src.m_288197_(() -> Component.m_237113_("§e[EltaVia] §fWarming up... (" + dur + ")"), false);
            return 1;
        }

        // With no matching plan, a new one is requested and, if valid, stored and started at once,
        // with no ACCEPT or DECLINE step.
        MinecraftServer server = src.m_81377_();
        ShipStructure structure = scan.structure();

        WarpPlanner.planAsync(server, player, structure, dimId, dest, plan -> {
            // A pending plan to another position (PLANNING) is replaced by this one.
            if (core.getWarpState().isActive()) return;
            // An invalid plan is reported with the status key from planErrorMsg, and nothing is
            // stored.
            if (!plan.isValid()) {
                error(src, planErrorMsg(plan));
                return;
            }
            core.setPendingPlan(plan);
            // The core holds this plan as its pending plan before beginWarmup is called with the
            // same object.
            WarpExecutor.beginWarmup(server, player, core, plan);
            src.m_288197_(() -> Component.m_237113_("§a[EltaVia] §fWarp plan accepted."), false);
            String dur = formatDuration(plan.getWarmupTicks());
            src.m_288197_(() -> Component.m_237113_("§e[EltaVia] §fWarming up... (" + dur + ")"), false);
        });
        return 1;
    }

    // ── /wd back ──────────────────────────────────────────────────────────

    private static int cmdBack(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = getPlayer(src);
        if (player == null) return error(src, "Players only.");

        ShipCoreBlockEntity core = findCore(player);
        if (core == null) return error(src, "No Ship Core found within 8 blocks.");
        if (!checkPowered(src, core)) return 0;
        if (core.getWarpState().isActive())
            return error(src, "warp_in_progress: A warp is already active. Use §e/wd cancel§c to abort.");

        // The return target is whatever origin the core last recorded, and both the dimension and
        // the position must be present or the command stops before scanning.
        ResourceLocation originDim = core.getLastWarpOriginDim();
        BlockPos originPos = core.getLastWarpOriginPos();

        if (originDim == null || originPos == null)
            return error(src, "no_origin: No previous warp recorded for this ship.");

        ShipScanner.ScanReport scan = core.forceRescan();
        if (!scan.isSuccess())
            return error(src, "Ship scan failed: " + scan.message());

        src.m_288197_(() -> hint("§7Returning to §e" + originDim.m_135815_()
            + "§7 " + fmtPos(originPos) + "§7..."), false);

        // The origin position is passed as the destination coordinates, the same argument cmdPlan
        // fills from a typed x y z.
        MinecraftServer server = src.m_81377_();
        ShipStructure structure = scan.structure();

        // Plan to last origin then immediately accept and execute
        WarpPlanner.planAsync(server, player, structure, originDim, originPos, plan -> {
            // A valid return plan is stored and warmup begins at once; an invalid one is reported
            // with its status key.
            if (!plan.isValid()) {
                error(src, planErrorMsg(plan));
                return;
            }
            core.setPendingPlan(plan);
            WarpExecutor.beginWarmup(server, player, core, plan);
            src.m_288197_(() -> Component.m_237113_("§a[EltaVia] §fReturning to origin."), false);
            String dur = formatDuration(plan.getWarmupTicks());
            src.m_288197_(() -> Component.m_237113_("§e[EltaVia] §fWarming up... (" + dur + ")"), false);
        });
        return 1;
    }

    // ── /wd cancel ────────────────────────────────────────────────────────

    private static int cmdCancel(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = getPlayer(src);
        if (player == null) return error(src, "Players only.");

        ShipCoreBlockEntity core = findCore(player);
        if (core == null) return error(src, "No Ship Core found within 8 blocks.");
        if (!checkPowered(src, core)) return 0;

        // Only IDLE counts as nothing to cancel, so every other state, PLANNING and ABORTED
        // included, goes on. The IDLE case returns 0 but shows a gray hint, not an error.
        if (core.getWarpState() == WarpState.IDLE) {
            src.m_288197_(() -> hint("§7No active warp to cancel."), false);
            return 0;
        }

        // The pending plan is cleared first, so even with no cached structure the stored plan is
        // gone and the cancel message still prints.
        core.setPendingPlan(null);
        if (core.getCachedStructure() != null) {
            // WarpExecutor is addressed by the ship id from the core's cached structure, so
            // stopping a running warp needs a structure from an earlier scan.
            WarpExecutor.cancel(core.getCachedStructure().getShipId(), player);
        }

        src.m_288197_(() -> Component.m_237113_("§c[EltaVia] §fWarp cancelled."), false);
        return 1;
    }

    // ── /wd decline ───────────────────────────────────────────────────────

    private static int cmdDecline(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = getPlayer(src);
        if (player == null) return error(src, "Players only.");
        ShipCoreBlockEntity core = findCore(player);
        // Decline needs neither power nor a core in range. With no core it only prints the
        // message, and it returns 1 either way.
        if (core != null) {
            core.setPendingPlan(null);
        }
        src.m_288197_(() -> Component.m_237113_("§c[EltaVia] §fWarp plan declined."), false);
        return 1;
    }

    // ── /wd takeoff ───────────────────────────────────────────────────────

    private static int cmdTakeoff(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = getPlayer(src);
        if (player == null) return error(src, "Players only.");

        ShipCoreBlockEntity core = findCore(player);
        if (core == null) return error(src, "No Ship Core found within 8 blocks.");
        if (!checkPowered(src, core)) return 0;

        if (core.getWarpState().isActive())
            return error(src, "warp_in_progress: A warp is already active. Use §e/wd cancel§c to abort.");

        ShipScanner.ScanReport scan = core.forceRescan();
        if (!scan.isSuccess())
            return error(src, "Ship scan failed: " + scan.message());

        // The orbit is looked up from the scanned ship's current dimension; a null means there is
        // no orbit mapping for it, and takeoff is refused.
        ResourceLocation orbitDim = AdAstraIntegration.getOrbitForSurface(scan.structure().getDimension());
        if (orbitDim == null)
            return error(src, "takeoff_unavailable: §e" + scan.structure().getDimension()
                + "§c has no orbit. Use §e/wd warp§c for direct jumps.");

        MinecraftServer server = src.m_81377_();
        ShipStructure structure = scan.structure();
        ResourceLocation destOrbit = orbitDim;

        // Null coordinates leave the arrival point to the planner. A valid plan is stored and
        // warmup starts at once, as with /wd warp.
        WarpPlanner.planAsync(server, player, structure, destOrbit, null, plan -> {
            if (!plan.isValid()) { error(src, planErrorMsg(plan)); return; }
            // The plan is stored on the core before warmup, so /wd cancel and /wd status see it
            // during the countdown.
            core.setPendingPlan(plan);
            WarpExecutor.beginWarmup(server, player, core, plan);
            String dur = formatDuration(plan.getWarmupTicks());
            src.m_288197_(() -> Component.m_237113_("§e[EltaVia] §fLaunching to §e"
                + destOrbit.m_135815_() + "§f. Warming up... (" + dur + ")"), false);
        });
        return 1;
    }

    // ── /wd land ──────────────────────────────────────────────────────────

    private static int cmdLand(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = getPlayer(src);
        if (player == null) return error(src, "Players only.");

        ShipCoreBlockEntity core = findCore(player);
        if (core == null) return error(src, "No Ship Core found within 8 blocks.");
        if (!checkPowered(src, core)) return 0;

        if (core.getWarpState().isActive())
            return error(src, "warp_in_progress: A warp is already active. Use §e/wd cancel§c to abort.");

        ShipScanner.ScanReport scan = core.forceRescan();
        if (!scan.isSuccess())
            return error(src, "Ship scan failed: " + scan.message());

        // This reverses takeoff: the current dimension must be an orbit that maps to a surface, or
        // landing is refused with a hint to use /wd warp.
        ResourceLocation surfaceDim = AdAstraIntegration.getSurfaceForOrbit(scan.structure().getDimension());
        if (surfaceDim == null)
            return error(src, "land_unavailable: §e" + scan.structure().getDimension()
                + "§c is not an orbit. Use §e/wd warp§c for direct jumps.");

        MinecraftServer server = src.m_81377_();
        ShipStructure structure = scan.structure();
        ResourceLocation destSurface = surfaceDim;

        WarpPlanner.planAsync(server, player, structure, destSurface, null, plan -> {
            if (!plan.isValid()) { error(src, planErrorMsg(plan)); return; }
            core.setPendingPlan(plan);
            WarpExecutor.beginWarmup(server, player, core, plan);
            String dur = formatDuration(plan.getWarmupTicks());
            src.m_288197_(() -> Component.m_237113_("§e[EltaVia] §fDescending to §e"
                + destSurface.m_135815_() + "§f. Warming up... (" + dur + ")"), false);
        });
        return 1;
    }

    // ── /wd rename <name> ─────────────────────────────────────────────────

    private static int cmdRename(CommandContext<CommandSourceStack> ctx, String name) {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = getPlayer(src);
        if (player == null) return error(src, "Players only.");

        ShipCoreBlockEntity core = findCore(player);
        // Rename, abandon and owner need a core in range but, unlike the warp commands, do not
        // check power or the warp state.
        if (core == null) return error(src, "No Ship Core found within 8 blocks.");

        // setShipName returns null on success or an error key on rejection. The three known keys
        // map to the messages below, and any other key is shown raw after "Invalid name:".
        String errKey = core.setShipName(name);
        if (errKey != null) {
            String msg = switch (errKey) {
                case "name_empty"         -> "Name must not be empty.";
                case "name_too_long"      -> "Name must be 32 characters or fewer.";
                case "name_invalid_chars" -> "Name may only contain letters, numbers, _, -, and .";
                default                   -> "Invalid name: " + errKey;
            };
            return error(src, msg);
        }

        String displayName = name; // effective final copy for lambda
        src.m_288197_(() -> Component.m_237113_(
            "§a[EltaVia] §fShip renamed to \"§e" + displayName + "§f\"."), false);
        return 1;
    }

    // ── /wd abandon ───────────────────────────────────────────────────────

    /**
     * Reset the ship to unowned so it can be claimed again by anyone.
     * Only the current owner may call this.
     */
    private static int cmdAbandon(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = getPlayer(src);
        if (player == null) return error(src, "Players only.");

        ShipCoreBlockEntity core = findCore(player);
        if (core == null) return error(src, "No Ship Core found within 8 blocks.");

        UUID currentOwner = core.getOwnerUUID();
        UUID executor = player.m_20148_();

        // Checks run in order: an unowned ship first, then the caller's identity. Only the exact
        // owner UUID passes; there is no team exception here as there is in /wd owner.
        if (currentOwner == null) {
            return error(src, "This ship is already unowned.");
        }
        if (!executor.equals(currentOwner)) {
            return error(src, "You are not the owner of this ship. Only the current owner can abandon it.");
        }

        String shipName = core.getShipName();
        // Clearing the UUID and setting the owner type "neutral" together mark the ship unowned,
        // and cmdOwner then treats the null owner as open to anyone.
        core.setOwnerUUID(null);
        core.setOwnerType("neutral");

        src.m_288197_(() -> Component.m_237113_(
            "§a[EltaVia] §fShip \"§e" + shipName + "§f\" is now unowned. "
            + "The next player to right-click the Ship Core will become its new owner."), false);
        return 1;
    }

    // ── /wd owner <username> ──────────────────────────────────────────────

    /**
     * Transfer ship ownership to the named player.
     * If the target player is online their UUID is resolved directly,
     * otherwise the server's GameProfileCache is consulted.
     * Allowed for the current owner, a teammate (FTB Teams), or anyone if
     * the ship is unowned.
     */
    private static int cmdOwner(CommandContext<CommandSourceStack> ctx, String username) {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = getPlayer(src);
        if (player == null) return error(src, "Players only.");

        ShipCoreBlockEntity core = findCore(player);
        if (core == null) return error(src, "No Ship Core found within 8 blocks.");

        // ── Permission check: owner OR same FTB Teams team ────────────────
        UUID currentOwner = core.getOwnerUUID();
        UUID executor = player.m_20148_();
        // A null owner counts as the caller being the owner, so on an unowned ship anyone in range
        // may assign ownership. isTeamMate is evaluated only when isOwner is false, so
        // currentOwner is never null when isSameTeam is called.
        boolean isOwner = (currentOwner == null) || executor.equals(currentOwner);
        boolean isTeamMate = !isOwner
            && EltaViaMod.FTB_TEAMS_LOADED
            && FTBTeamsIntegration.isSameTeam(executor, currentOwner);

        if (!isOwner && !isTeamMate) {
            return error(src, "You are not the owner of this ship and not in the same team.");
        }

        // ── Resolve target UUID ───────────────────────────────────────────
        ServerPlayer targetOnline = src.m_81377_().m_6846_().m_11255_(username);
        // Online players are looked up first, and the profile cache is the fallback for offline
        // names. targetName comes from the player or the profile found, not from the typed text.
        UUID targetUUID;
        String targetName;

        if (targetOnline != null) {
            targetUUID = targetOnline.m_20148_();
            targetName = targetOnline.m_7755_().getString();
        } else {
            // Fall back to the server's GameProfileCache.
            GameProfileCache profileCache = src.m_81377_().m_129927_();
            // A null cache is treated like a missing profile, so the lookup ends in "not found"
            // instead of failing.
            Optional<GameProfile> profileOpt = profileCache != null
                ? profileCache.m_10996_(username) : Optional.empty();
            if (profileOpt.isEmpty()) {
                return error(src, "Player \"§e" + username + "§f\" not found.");
            }
            GameProfile profile = profileOpt.get();
            targetUUID = profile.getId();
            targetName = profile.getName();
        }

        String shipName = core.getShipName();
        // Ownership is set to the target even when the target is the caller or already owns the
        // ship; nothing here rejects a transfer to the same player.
        core.setOwnerUUID(targetUUID);
        core.setOwnerType("player");

        String targetDisplayName = targetName; // effective final for lambda
        src.m_288197_(() -> Component.m_237113_(
            "§a[EltaVia] §fOwnership of \"§e" + shipName + "§f\" transferred to §e"
                + targetDisplayName + "§f."), false);

        // Notify the new owner if they're online.
        if (targetOnline != null) {
            // Only an online target is told about the transfer; an offline target gets no message
            // from this command.
            targetOnline.m_213846_(Component.m_237113_(
                "§a[EltaVia] §fYou have received ownership of ship \"§e" + shipName
                + "§f\" from §e" + player.m_7755_().getString() + "§f."));
        }
        return 1;
    }

    // ── /wd rtp ───────────────────────────────────────────────────────────

    private static int cmdRtp(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = getPlayer(src);
        if (player == null) return error(src, "Players only.");

        ShipCoreBlockEntity core = findCore(player);
        if (core == null) return error(src, "No Ship Core found within 8 blocks.");
        if (!checkPowered(src, core)) return 0;

        if (core.getWarpState().isActive())
            return error(src, "warp_in_progress: A warp is already active. Use §e/wd cancel§c to abort.");

        ShipScanner.ScanReport scan = core.forceRescan();
        if (!scan.isSuccess())
            return error(src, "Ship scan failed: " + scan.message());

        // The random destination stays in the dimension the player is standing in.
        ResourceLocation dimId = player.m_9236_().m_46472_().m_135782_();
        src.m_288197_(() -> hint("§7Finding random destination in §e"
            + dimId.m_135815_() + "§7 (up to 100k blocks)..."), false);

        MinecraftServer server = src.m_81377_();
        ShipStructure structure = scan.structure();

        // Unlike /wd warp, the result is only stored and shown here; warmup starts only when the
        // player clicks ACCEPT.
        WarpPlanner.planAsyncRtp(server, player, structure, dimId, plan -> {
            // As in cmdPlan, a result that arrives while a warp is active is dropped without a
            // message.
            if (core.getWarpState().isActive()) return;
            if (!plan.isValid()) {
                error(src, planErrorMsg(plan));
                return;
            }
            core.setPendingPlan(plan);

            src.m_288197_(() -> header("RTP Warp Plan"), false);
            src.m_288197_(() -> statusRow("Destination",  "§e" + plan.getDestinationDimension()), false);
            src.m_288197_(() -> statusRow("Coordinates",  "§f" + fmtPos(plan.getDestinationCore())), false);
            src.m_288197_(() -> statusRow("Ship Tier",    "§e" + plan.getShip().getTier().displayName), false);
            src.m_288197_(() -> statusRow("Mass",         "§f" + plan.getShip().getMass() + " blocks"), false);
            src.m_288197_(() -> statusRow("Fuel/Thruster","§f" + String.format("%.2f units", plan.getFuelPerThruster())), false);
            src.m_288197_(() -> statusRow("Warmup",       "§f" + formatDuration(plan.getWarmupTicks())), false);

            // ACCEPT carries the chosen coordinates explicitly, for example /wd warp
            // minecraft:overworld 41250 72 -8800, so clicking it warps to this random point rather
            // than asking for a new one.
            BlockPos dest = plan.getDestinationCore();
            String warpCmd = String.format("/wd warp %s %d %d %d",
                dimId, dest.m_123341_(), dest.m_123342_(), dest.m_123343_());
            MutableComponent accept = Component.m_237113_("  [ §aACCEPT§r ]  ")
                .m_130948_(Style.f_131099_
                    .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, warpCmd))
                    .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_("Click to accept and start warmup")))
                    .m_131136_(true));
            MutableComponent decline = Component.m_237113_("[ §cDECLINE§r ]")
                .m_130948_(Style.f_131099_
                    .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/wd decline"))
                    .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_("Click to decline")))
                    .m_131136_(true));
            src.m_288197_(() -> Component.m_237113_("  ").m_7220_(accept).m_7220_(decline), false);
        });
        return 1;
    }

    // ══════════════════════════════════════════════════════════════════════
    // /wd bookmark — saved warp destinations
    // ══════════════════════════════════════════════════════════════════════

    private static final int BOOKMARKS_PER_PAGE = 5;

    /**
     * These three values set the width of the list divider. The dash count is derived from them
     * once, and the integer division drops the remainder: 312 / 9 leaves 6 px unused.
     */
    private static final int CHAT_LINE_WIDTH_PX     = 320;
    private static final int SEPARATOR_CHAR_PX      = 9;
    private static final int SEPARATOR_INDENT_PX    = 8;
    private static final int SEPARATOR_DASH_COUNT   =
        (CHAT_LINE_WIDTH_PX - SEPARATOR_INDENT_PX) / SEPARATOR_CHAR_PX;

    // ── Help ──────────────────────────────────────────────────────────────

    private static int cmdBookmarkHelp(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        src.m_288197_(() -> bookmarkHeader("EltaVia Bookmarks"), false);

        // A local record keeps each command with its description for the loop below. Each line
        // uses SUGGEST_COMMAND, which places the full command text in the chat box instead of
        // running it.
        record Entry(String cmd, String desc) {}
        List.of(
            new Entry("/wd bookmark save <n>",    "Save ship's current location"),
            new Entry("/wd bookmark list [page]", "List saved bookmarks"),
            new Entry("/wd bookmark warp <n>",    "Warp to a saved bookmark"),
            new Entry("/wd bookmark delete <n>",  "Delete a bookmark"),
            new Entry("/wd bookmark info <n>",    "Show bookmark details")
        ).forEach(e -> src.m_288197_(() ->
            Component.m_237119_()
                .m_7220_(Component.m_237113_("  " + e.cmd())
                    .m_130948_(Style.f_131099_
                        .m_131140_(ChatFormatting.YELLOW)
                        .m_131142_(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, e.cmd()))
                        .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                            Component.m_237113_(e.cmd())))))
                .m_7220_(Component.m_237113_("  -- " + e.desc())
                    .m_130940_(ChatFormatting.GRAY)),
            false));

        // The 50 in this hint is the same limit that cmdBookmarkSave enforces, so the two must
        // change together.
        src.m_288197_(() -> bookmarkHint(
            Component.m_237113_("Bookmarks are per-player. Max 50.")
                .m_130940_(ChatFormatting.GRAY)), false);
        return 1;
    }

    // ── save ──────────────────────────────────────────────────────────────

    private static int cmdBookmarkSave(CommandContext<CommandSourceStack> ctx,
                                       String rawName, boolean confirmed) {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = getPlayer(src);
        if (player == null) return bookmarkError(src, "Players only.");

        // Length is checked on the raw text before validateName. After that only the returned name
        // is used, and a null return means invalid characters.
        if (rawName.length() > 32)
            return bookmarkError(src, "Bookmark name must be 32 characters or fewer.");

        String name = WarpBookmark.validateName(rawName);
        if (name == null)
            return bookmarkError(src, "Bookmark name may only contain letters, numbers, _, -, and .");

        ShipCoreBlockEntity core = findCore(player);
        if (core == null) return bookmarkError(src, "No Ship Core found within 8 blocks.");

        // Power is checked inline rather than through checkPowered, so this error uses the same
        // component style as the other bookmark messages.
        if (!core.isPowered()) {
            src.m_81352_(Component.m_237119_()
                .m_7220_(Component.m_237113_("[EltaVia] ").m_130940_(ChatFormatting.RED))
                .m_7220_(Component.m_237113_("Ship Core is unpowered.").m_130940_(ChatFormatting.WHITE)));
            return 0;
        }

        // The bookmark records the core position from a fresh scan, so a ship whose scan fails
        // cannot be bookmarked.
        ShipScanner.ScanReport scan = core.forceRescan();
        if (!scan.isSuccess())
            return bookmarkError(src, "Ship scan failed: " + scan.message());

        ShipStructure ship = scan.structure();
        MinecraftServer server = src.m_81377_();
        UUID uuid = player.m_20148_();

        // savedAt is the current time in epoch milliseconds; cmdBookmarkInfo later subtracts it
        // from the time of the request to show the age.
        WarpBookmark bm = new WarpBookmark(
            name,
            ship.getDimension().toString(),
            ship.getCorePos().m_123341_(),
            ship.getCorePos().m_123342_(),
            ship.getCorePos().m_123343_(),
            System.currentTimeMillis());

        // ── Conflict check ────────────────────────────────────────────────
        // Only runs when --confirm is absent (first attempt).
        // If the bookmark already exists, show a confirmation prompt with
        // colour-coded buttons and return success so the player isn't sent
        // to the error formatter.
        if (!confirmed) {
            // Without --confirm, an existing entry with the same name stops the save and shows the
            // old and new locations. Nothing is written, and the result is 1.
            Optional<WarpBookmark> existing = WarpBookmarkManager.find(server, uuid, name);
            if (existing.isPresent()) {
                WarpBookmark old = existing.get();

                // ── Info block: old vs new ────────────────────────────────
                src.m_288197_(() ->
                    Component.m_237119_()
                        .m_7220_(Component.m_237113_("[EltaVia] ").m_130940_(ChatFormatting.YELLOW))
                        .m_7220_(Component.m_237113_("Bookmark ").m_130940_(ChatFormatting.WHITE))
                        .m_7220_(Component.m_237113_("\"" + name + "\"").m_130940_(ChatFormatting.YELLOW))
                        .m_7220_(Component.m_237113_(" already exists.").m_130940_(ChatFormatting.WHITE)),
                    false);

                src.m_288197_(() ->
                    Component.m_237119_()
                        .m_7220_(Component.m_237113_("  Old: ").m_130940_(ChatFormatting.GRAY))
                        .m_7220_(Component.m_237113_(
                            old.dimension() + " " + old.x() + ", " + old.y() + ", " + old.z())
                            .m_130940_(ChatFormatting.DARK_GRAY)),
                    false);

                src.m_288197_(() ->
                    Component.m_237119_()
                        .m_7220_(Component.m_237113_("  New: ").m_130940_(ChatFormatting.GRAY))
                        .m_7220_(Component.m_237113_(
                            bm.dimension() + " " + bm.x() + ", " + bm.y() + ", " + bm.z())
                            .m_130940_(ChatFormatting.WHITE)),
                    false);

                // ── [ OVERWRITE ] / [ CANCEL ] buttons ───────────────────
                // Placed on a dedicated line so they stand out as action
                // prompts and are not confused with the info text above.
                final String confirmCmd = "/wd bookmark save " + name + " --confirm";

                // OVERWRITE re-runs the same save with --confirm. That skips this block and goes
                // on to the limit check and the save, which replaces the entry.
                MutableComponent overwriteBtn = Component.m_237113_("  [ OVERWRITE ]  ")
                    .m_130948_(Style.f_131099_
                        .m_131140_(ChatFormatting.GREEN)
                        .m_131136_(true)
                        .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, confirmCmd))
                        .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                            Component.m_237113_(
                                "Click to overwrite bookmark \"" + name + "\""))));

                // Reuse the existing /wd decline command as the cancel action —
                // it clears the pending plan and prints a confirmation.
                MutableComponent cancelBtn = Component.m_237113_("[ CANCEL ]")
                    .m_130948_(Style.f_131099_
                        .m_131140_(ChatFormatting.RED)
                        .m_131136_(true)
                        .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/wd decline"))
                        .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                            Component.m_237113_("Cancel — keep the old bookmark"))));

                src.m_288197_(() ->
                    Component.m_237113_("  ").m_7220_(overwriteBtn).m_7220_(cancelBtn),
                    false);

                // Return success — the conflict is a prompt, not an error.
                return 1;
            }
        }

        // ── Limit checks ──────────────────────────────────────────────────
        boolean nameExists = WarpBookmarkManager.find(server, uuid, name).isPresent();
        // The existence check runs again here because the lookup above is skipped under --confirm.
        // The 50-entry cap applies only to new names: with 50 saved, a 51st new name is refused,
        // while re-saving one of the 50 goes ahead.
        if (!nameExists && WarpBookmarkManager.get(server).getBookmarks(uuid).size() >= 50) {
            src.m_81352_(Component.m_237119_()
                .m_7220_(Component.m_237113_("[EltaVia] ").m_130940_(ChatFormatting.RED))
                .m_7220_(Component.m_237113_("Bookmark limit reached (50). Delete one with ")
                    .m_130940_(ChatFormatting.WHITE))
                .m_7220_(Component.m_237113_("/wd bookmark delete <n>").m_130940_(ChatFormatting.YELLOW))
                .m_7220_(Component.m_237113_(".").m_130940_(ChatFormatting.WHITE)));
            return 0;
        }

        // Reached either for a new name under the cap or for an existing name after --confirm.
        WarpBookmarkManager.save(server, uuid, bm, true);

        // Confirmed success block
        src.m_288197_(() -> bookmarkHeader("EltaVia"), false);
        src.m_288197_(() -> bookmarkHint(
            Component.m_237113_("Bookmark Saved!").m_130940_(ChatFormatting.GREEN)), false);
        src.m_288197_(() -> bookmarkRow("Name",
            Component.m_237113_(bm.name()).m_130940_(ChatFormatting.YELLOW)), false);
        src.m_288197_(() -> bookmarkRow("Dimension",
            Component.m_237113_(bm.dimension()).m_130940_(ChatFormatting.AQUA)), false);
        src.m_288197_(() -> bookmarkRow("Position",
            Component.m_237113_(bm.x() + ", " + bm.y() + ", " + bm.z())
                .m_130940_(ChatFormatting.WHITE)), false);
        return 1;
    }

    // ── list ──────────────────────────────────────────────────────────────

    private static int cmdBookmarkList(CommandContext<CommandSourceStack> ctx, int page) {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = getPlayer(src);
        if (player == null) return bookmarkError(src, "Players only.");

        // The empty case is handled before pagination, so totalPages is never 0 in the range check
        // below.
        List<WarpBookmark> all = WarpBookmarkManager.list(
            src.m_81377_(), player.m_20148_());

        // Empty state
        if (all.isEmpty()) {
            // The empty state returns 1 and prints guidance instead of an error, and any page
            // argument is ignored.
            src.m_288197_(() -> bookmarkHeader("Bookmarks"), false);
            src.m_288197_(() -> bookmarkHint(
                Component.m_237113_("No bookmarks saved yet.")
                    .m_130940_(ChatFormatting.GRAY)), false);
            src.m_288197_(() -> bookmarkHint(
                Component.m_237119_()
                    .m_7220_(Component.m_237113_("Use ").m_130940_(ChatFormatting.GRAY))
                    .m_7220_(Component.m_237113_("/wd bookmark save <n>")
                        .m_130940_(ChatFormatting.YELLOW))
                    .m_7220_(Component.m_237113_(" to save the ship's current location.")
                        .m_130940_(ChatFormatting.GRAY))),
                false);
            return 1;
        }

        // Pagination
        int totalPages = (int) Math.ceil((double) all.size() / BOOKMARKS_PER_PAGE);
        // totalPages rounds up: 12 bookmarks at 5 per page give ceil(2.4) = 3. The page argument
        // has a minimum of 1, so from the command tree only pages past the end reach this error.
        if (page < 1 || page > totalPages) {
            src.m_81352_(Component.m_237119_()
                .m_7220_(Component.m_237113_("[EltaVia] ").m_130940_(ChatFormatting.RED))
                .m_7220_(Component.m_237113_("Page " + page + " does not exist. Valid range: 1 – " + totalPages + ".")
                    .m_130940_(ChatFormatting.WHITE)));
            return 0;
        }

        // For page 3 of 12 entries, from = 10 and to = min(15, 12) = 12, which shows entries 11
        // and 12. The subList is a view over all and is used only within this call.
        int from = (page - 1) * BOOKMARKS_PER_PAGE;
        int to   = Math.min(from + BOOKMARKS_PER_PAGE, all.size());
        List<WarpBookmark> slice = all.subList(from, to);

        // The header shows the current and total page, for example "Bookmarks (Page 2 / 3)".
        src.m_288197_(() -> bookmarkHeader("Bookmarks (Page " + page + " / " + totalPages + ")"), false);

        // Column header
        src.m_288197_(() ->
            Component.m_237113_("  #  Name             Dimension                   X       Y     Z")
                .m_130940_(ChatFormatting.GRAY),
            false);

        // Separator
        src.m_288197_(EltaViaCommands::bookmarkDivider, false);

        // Rows
        for (int i = 0; i < slice.size(); i++) {
            WarpBookmark bm = slice.get(i);
            // Row numbers continue across pages (from + i + 1), so a bookmark keeps its place in
            // the overall list order.
            final int num = from + i + 1;
            // The fixed-width fields line up under the column header only while values fit. A name
            // longer than 16 characters or a dimension id longer than 28 pushes the rest of its
            // row to the right.
            MutableComponent row =
                Component.m_237119_()
                    .m_7220_(Component.m_237113_(String.format("  %2d  ", num))
                        .m_130940_(ChatFormatting.GRAY))
                    .m_7220_(Component.m_237113_(String.format("%-16s ", bm.name()))
                        .m_130940_(ChatFormatting.YELLOW))
                    .m_7220_(Component.m_237113_(String.format("%-28s ", bm.dimension()))
                        .m_130940_(ChatFormatting.AQUA))
                    .m_7220_(Component.m_237113_(String.format("%6d %5d %5d  ",
                        bm.x(), bm.y(), bm.z()))
                        .m_130940_(ChatFormatting.WHITE))
                    .m_7220_(Component.m_237113_("[ Warp ]")
                        .m_130948_(Style.f_131099_
                            .m_131140_(ChatFormatting.GREEN)
                            .m_131136_(true)
                            .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND,
                                "/wd bookmark warp " + bm.name()))
                            .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                                Component.m_237113_("Warp to " + bm.name()
                                    + " (" + bm.dimension() + " "
                                    + bm.x() + ", " + bm.y() + ", " + bm.z() + ")")))));
            // row is declared inside the loop, so each lambda captures its own component.
            src.m_288197_(() -> row, false);
        }

        // Pagination buttons
        src.m_288197_(EltaViaCommands::bookmarkDivider, false);

        boolean hasPrev = page > 1;
        boolean hasNext = page < totalPages;

        // On the first or last page the inactive button is plain dark gray with no click event,
        // which keeps both buttons in place.
        MutableComponent prevBtn = hasPrev
            ? Component.m_237113_("  [ ◄ Prev ]")
                .m_130948_(Style.f_131099_
                    .m_131140_(ChatFormatting.YELLOW)
                    .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND,
                        "/wd bookmark list " + (page - 1))))
            : Component.m_237113_("  [ ◄ Prev ]")
                .m_130940_(ChatFormatting.DARK_GRAY);

        MutableComponent nextBtn = hasNext
            ? Component.m_237113_("  [ Next ► ]")
                .m_130948_(Style.f_131099_
                    .m_131140_(ChatFormatting.YELLOW)
                    .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND,
                        "/wd bookmark list " + (page + 1))))
            : Component.m_237113_("  [ Next ► ]")
                .m_130940_(ChatFormatting.DARK_GRAY);

        src.m_288197_(() ->
            prevBtn.m_7220_(Component.m_237113_("                          ")).m_7220_(nextBtn),
            false);

        return 1;
    }

    // ── warp ──────────────────────────────────────────────────────────────

    private static int cmdBookmarkWarp(CommandContext<CommandSourceStack> ctx, String name) {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = getPlayer(src);
        if (player == null) return bookmarkError(src, "Players only.");

        // The typed name is lowercased before the lookup, as it is in delete and info.
        Optional<WarpBookmark> opt = WarpBookmarkManager.find(
            src.m_81377_(), player.m_20148_(), name.toLowerCase());

        if (opt.isEmpty()) return bookmarkErrorNotFound(src, name);

        WarpBookmark bm = opt.get();

        // Confirm intent before executing
        src.m_288197_(() ->
            Component.m_237119_()
                .m_7220_(Component.m_237113_("  Bookmark ").m_130940_(ChatFormatting.GRAY))
                .m_7220_(Component.m_237113_("\"" + bm.name() + "\"").m_130940_(ChatFormatting.YELLOW))
                .m_7220_(Component.m_237113_(" → ").m_130940_(ChatFormatting.GRAY))
                .m_7220_(Component.m_237113_(bm.dimension() + " " + bm.x() + ", " + bm.y() + ", " + bm.z())
                    .m_130940_(ChatFormatting.AQUA)),
            false);

        // Delegates to cmdWarp with the stored dimension text and position. The bookmark therefore
        // passes through the same core, power, scan and plan-reuse checks as a typed /wd warp, and
        // cmdWarp's result becomes this command's result.
        BlockPos dest = new net.minecraft.core.BlockPos(bm.x(), bm.y(), bm.z());
        return cmdWarp(ctx, bm.dimension(), dest);
    }

    // ── delete ────────────────────────────────────────────────────────────

    private static int cmdBookmarkDelete(CommandContext<CommandSourceStack> ctx, String name) {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = getPlayer(src);
        if (player == null) return bookmarkError(src, "Players only.");

        // Deletion and the printed name both use the lowercased form. A false return means nothing
        // matched and gives the not-found message with the name as typed.
        boolean deleted = WarpBookmarkManager.delete(
            src.m_81377_(), player.m_20148_(), name.toLowerCase());

        if (!deleted) return bookmarkErrorNotFound(src, name);

        String lowerName = name.toLowerCase();
        src.m_288197_(() ->
            Component.m_237119_()
                .m_7220_(Component.m_237113_("[EltaVia] ").m_130940_(ChatFormatting.RED))
                .m_7220_(Component.m_237113_("Bookmark ").m_130940_(ChatFormatting.WHITE))
                .m_7220_(Component.m_237113_("\"" + lowerName + "\"").m_130940_(ChatFormatting.YELLOW))
                .m_7220_(Component.m_237113_(" deleted.").m_130940_(ChatFormatting.WHITE)),
            false);
        return 1;
    }

    // ── info ──────────────────────────────────────────────────────────────

    private static int cmdBookmarkInfo(CommandContext<CommandSourceStack> ctx, String name) {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = getPlayer(src);
        if (player == null) return bookmarkError(src, "Players only.");

        Optional<WarpBookmark> opt = WarpBookmarkManager.find(
            src.m_81377_(), player.m_20148_(), name.toLowerCase());

        if (opt.isEmpty()) return bookmarkErrorNotFound(src, name);

        WarpBookmark bm = opt.get();
        // For example, 5,400,000 ms elapsed is 5,400 s, or 90 minutes, which formatAge reports as
        // "1 hour ago".
        String age = formatAge(System.currentTimeMillis() - bm.savedAt());

        src.m_288197_(() -> bookmarkHeader("Bookmark Info"), false);
        src.m_288197_(() -> bookmarkRow("Name",
            Component.m_237113_(bm.name()).m_130940_(ChatFormatting.YELLOW)), false);
        src.m_288197_(() -> bookmarkRow("Dimension",
            Component.m_237113_(bm.dimension()).m_130940_(ChatFormatting.AQUA)), false);
        src.m_288197_(() -> bookmarkRow("X",
            Component.m_237113_(String.valueOf(bm.x())).m_130940_(ChatFormatting.WHITE)), false);
        src.m_288197_(() -> bookmarkRow("Y",
            Component.m_237113_(String.valueOf(bm.y())).m_130940_(ChatFormatting.WHITE)), false);
        src.m_288197_(() -> bookmarkRow("Z",
            Component.m_237113_(String.valueOf(bm.z())).m_130940_(ChatFormatting.WHITE)), false);
        src.m_288197_(() -> bookmarkRow("Saved",
            Component.m_237113_(age).m_130940_(ChatFormatting.DARK_GRAY)), false);
        // An empty line separates the details from the Warp and Delete buttons.
        src.m_288197_(() -> Component.m_237113_(""), false);

        // Action buttons
        String hoverWarp = "Warp to " + bm.name() + " (" + bm.dimension()
            + " " + bm.x() + ", " + bm.y() + ", " + bm.z() + ")";
        String hoverDel  = "Permanently delete bookmark \"" + bm.name() + "\"";
        // Both buttons run their command directly with the stored name, and Delete has no
        // confirmation step.
        MutableComponent warpBtn = Component.m_237113_("  [ Warp ]  ")
            .m_130948_(Style.f_131099_
                .m_131140_(ChatFormatting.GREEN)
                .m_131136_(true)
                .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND,
                    "/wd bookmark warp " + bm.name()))
                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                    Component.m_237113_(hoverWarp))));
        MutableComponent deleteBtn = Component.m_237113_("[ Delete ]")
            .m_130948_(Style.f_131099_
                .m_131140_(ChatFormatting.RED)
                .m_131136_(true)
                .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND,
                    "/wd bookmark delete " + bm.name()))
                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                    Component.m_237113_(hoverDel))));
        src.m_288197_(() -> warpBtn.m_7220_(deleteBtn), false);
        return 1;
    }

    // ── WarpPlan error formatting ──────────────────────────────────────────

    private static String planErrorMsg(WarpPlan plan) {
        // Maps each listed plan status to a short key, and every other status falls to "error".
        // For example, INVALID_HULL with the message "Hull breach" gives "not_sealed: Hull
        // breach".
        String prefix = switch (plan.getStatus()) {
            case INSUFFICIENT_THRUST -> "insufficient_thrust";
            case INSUFFICIENT_FUEL   -> "insufficient_fuel";
            case DESTINATION_BLOCKED -> "destination_blocked";
            case PERMISSION_DENIED   -> "permission_denied";
            case TIER_RESTRICTED     -> "tier_restricted";
            case UNKNOWN_DIMENSION   -> "unknown_planet";
            case INVALID_HULL        -> "not_sealed";
            default                  -> "error";
        };
        return prefix + ": " + plan.getMessage();
    }

    // ── Bookmark styling helpers ───────────────────────────────────────────

    /** Styled header: bold title between two struck-through gaps. */
    private static MutableComponent bookmarkHeader(String title) {
        // Produces the same layout as header() but with Style objects instead of § codes: runs of
        // eight struck-through spaces on both sides of a bold yellow title.
        return Component.m_237119_()
            .m_7220_(Component.m_237113_("        ")
                .m_130948_(Style.f_131099_.m_131140_(ChatFormatting.DARK_GRAY).m_178522_(true)))
            .m_7220_(Component.m_237113_(" "))
            .m_7220_(Component.m_237113_(title)
                .m_130948_(Style.f_131099_.m_131140_(ChatFormatting.YELLOW).m_131136_(true)))
            .m_7220_(Component.m_237113_(" "))
            .m_7220_(Component.m_237113_("        ")
                .m_130948_(Style.f_131099_.m_131140_(ChatFormatting.DARK_GRAY).m_178522_(true)));
    }

    /** Styled detail row: grey label, coloured value. */
    private static MutableComponent bookmarkRow(String label, MutableComponent value) {
        // The label is gray with a two-space indent, and the value keeps whatever style the caller
        // gave it.
        return Component.m_237119_()
            .m_7220_(Component.m_237113_("  " + label + ": ").m_130940_(ChatFormatting.GRAY))
            .m_7220_(value);
    }

    /** Indented informational hint. */
    private static MutableComponent bookmarkHint(MutableComponent body) {
        return Component.m_237113_("  ").m_7220_(body);
    }

    /**
     * Separator whose dash count is computed from the chat-line pixel budget:
     * dashes = (CHAT_LINE_WIDTH_PX − SEPARATOR_INDENT_PX) / SEPARATOR_CHAR_PX.
     * With the constants above: 312 / 9 = 34 dashes.
     */
    private static MutableComponent bookmarkDivider() {
        return Component.m_237113_("  " + "─".repeat(SEPARATOR_DASH_COUNT))
            .m_130940_(ChatFormatting.DARK_GRAY);
    }

    /** Red error line with a custom message. */
    private static int bookmarkError(CommandSourceStack src, String detail) {
        // Returns 0 so that callers can end a command with return bookmarkError(...).
        src.m_81352_(Component.m_237119_()
            .m_7220_(Component.m_237113_("[EltaVia] ").m_130940_(ChatFormatting.RED))
            .m_7220_(Component.m_237113_(detail).m_130940_(ChatFormatting.WHITE)));
        return 0;
    }

    /** Consistent "no bookmark named X" error line. */
    private static int bookmarkErrorNotFound(CommandSourceStack src, String name) {
        // The name is quoted as the player typed it, even though the lookups use the lowercased
        // form.
        src.m_81352_(Component.m_237119_()
            .m_7220_(Component.m_237113_("[EltaVia] ").m_130940_(ChatFormatting.RED))
            .m_7220_(Component.m_237113_("No bookmark named ").m_130940_(ChatFormatting.WHITE))
            .m_7220_(Component.m_237113_("\"" + name + "\"").m_130940_(ChatFormatting.YELLOW))
            .m_7220_(Component.m_237113_(" found. Use ").m_130940_(ChatFormatting.WHITE))
            .m_7220_(Component.m_237113_("/wd bookmark list").m_130940_(ChatFormatting.YELLOW))
            .m_7220_(Component.m_237113_(" to see your bookmarks.").m_130940_(ChatFormatting.WHITE)));
        return 0;
    }

    // ── /wd waypoint ─────────────────────────────────────────────────────

    /**
     * Create an FTB Chunks waypoint in the player's waypoint list.
     * Delegates to {@link FTBChunksIntegration#addWaypoint} if FTB Chunks is loaded.
     */
    private static int cmdAddWaypoint(CommandContext<CommandSourceStack> ctx,
            String name, int x, int y, int z, String dimEscaped) {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = getPlayer(src);
        // The player check comes before the FTB Chunks check, so a source without a player gets
        // "Players only." in every case.
        if (player == null) return error(src, "Players only.");
        if (!EltaViaMod.FTB_CHUNKS_LOADED) {
            src.m_81352_(Component.m_237113_("[EltaVia] FTB Chunks is not loaded."));
            return 0;
        }
        // Restore namespace separator: dimensions use ":" but it is escaped as "__"
        // in the click command because a word argument cannot contain ":".
        String dimStr = dimEscaped.replace("__", ":");
        // For example, minecraft__the_nether becomes minecraft:the_nether before it is passed on.
        // The command returns 1 once the call returns and does not report whether a waypoint was
        // added.
        FTBChunksIntegration.addWaypoint(player, name, x, y, z, dimStr);
        return 1;
    }

    // ── /sharecoords ──────────────────────────────────────────────────────

    /**
     * Broadcast the caller's current location to every player on the server.
     * Includes two interactive buttons:
     *   [Warp]     — runs /wd plan <dim> <x> <y> <z>
     *   [Waypoint] — runs /wd waypoint DROPPED_PIN <x> <y> <z> <dim>
     */
    private static int cmdShareCoords(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = getPlayer(src);
        if (player == null) return error(src, "Players only.");

        // Uses the player's own block position and dimension with no ship core involved, so it
        // works anywhere.
        BlockPos pos = player.m_20183_();
        String   dim = player.m_9236_().m_46472_().m_135782_().toString();
        int      x = pos.m_123341_();
        int      y = pos.m_123342_();
        int      z = pos.m_123343_();

        // The Warp button runs /wd plan, not /wd warp, so whoever clicks it first sees the plan
        // and its ACCEPT/DECLINE buttons before anything starts.
        String warpCmd     = "/wd plan " + dim + " " + x + " " + y + " " + z;
        // Escape ":" in dim so it parses as a single word argument.
        String waypointCmd = "/wd waypoint DROPPED_PIN " + x + " " + y + " " + z
            + " " + dim.replace(":", "__");

        // The sharing player's name appears in the message and in both hover tooltips.
        MutableComponent msg = Component.m_237119_()
            .m_7220_(Component.m_237113_("[ShareCoords] ")
                .m_130948_(Style.f_131099_.m_131140_(ChatFormatting.GOLD).m_131136_(true)))
            .m_7220_(Component.m_237113_(player.m_7755_().getString())
                .m_130940_(ChatFormatting.YELLOW))
            .m_7220_(Component.m_237113_(" shared location: ")
                .m_130940_(ChatFormatting.WHITE))
            .m_7220_(Component.m_237113_("(" + dim + " : " + x + " " + y + " " + z + ")")
                .m_130940_(ChatFormatting.AQUA))
            .m_7220_(Component.m_237113_(" "))
            // [Warp] button
            .m_7220_(Component.m_237113_("[Warp]")
                .m_130948_(Style.f_131099_
                    .m_131140_(ChatFormatting.GREEN)
                    .m_131136_(true)
                    .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, warpCmd))
                    .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                        Component.m_237113_("Plan a warp to "
                            + player.m_7755_().getString() + "'s location")))))
            .m_7220_(Component.m_237113_(" "))
            // [Waypoint] button
            .m_7220_(Component.m_237113_("[Waypoint]")
                .m_130948_(Style.f_131099_
                    .m_131140_(ChatFormatting.LIGHT_PURPLE)
                    .m_131136_(true)
                    .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, waypointCmd))
                    .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                        Component.m_237113_("Create an FTB Chunks waypoint at "
                            + player.m_7755_().getString() + "'s location")))));

        src.m_81377_().m_6846_().m_240416_(msg, false);
        return 1;
    }

    // ── Shared Utilities ──────────────────────────────────────────────────

    private static ServerPlayer getPlayer(CommandSourceStack src) {
        // Any exception from the lookup becomes null, and every command that needs a player turns
        // that null into "Players only.".
        try { return src.m_81375_(); }
        catch (Exception e) { return null; }
    }

    private static boolean checkPowered(CommandSourceStack src, ShipCoreBlockEntity core) {
        // Prints its own error, so callers just return 0 without adding a message.
        if (!core.isPowered()) {
            src.m_81352_(Component.m_237113_("§c[EltaVia] §fError: Ship Core is unpowered."));
            return false;
        }
        return true;
    }

    private static ShipCoreBlockEntity findCore(ServerPlayer player) {
        // Checks every offset from -8 to 8 on each axis, 17 × 17 × 17 = 4,913 positions, so the
        // range is a cube: a core at offset (8, 8, 8) is found though it lies about 13.9 blocks
        // away.
        BlockPos p = player.m_20183_();
        ServerLevel level = (ServerLevel) player.m_9236_();
        ShipCoreBlockEntity closest = null;
        double closestDist = Double.MAX_VALUE;
        for (int dx = -8; dx <= 8; dx++)
            for (int dy = -8; dy <= 8; dy++)
                for (int dz = -8; dz <= 8; dz++) {
                    var be = level.m_7702_(p.m_7918_(dx, dy, dz));
                    if (be instanceof ShipCoreBlockEntity c) {
                        // Squared distance is enough for comparing. The strict < keeps the first
                        // core found on a tie, in loop order with dx, then dy, then dz rising from
                        // -8.
                        double dist = dx * dx + dy * dy + dz * dz;
                        if (dist < closestDist) { closestDist = dist; closest = c; }
                    }
                }
        return closest;
    }

    /**
     * Resolve a planet input to a ResourceLocation.
     * The ResourceLocationArgument already parses "namespace:path" from the
     * player's command; this also handles bare short-names by trying Ad Astra.
     */
    private static ResourceLocation resolveDim(String input) {
        // Strip surrounding quotes
        input = input.trim();
        // Quotes are removed only when both ends use the same kind, so "moon" and 'moon' lose them
        // but "moon' keeps both.
        if ((input.startsWith("\"") && input.endsWith("\""))
            || (input.startsWith("'") && input.endsWith("'"))) {
            input = input.substring(1, input.length() - 1);
        }

        // If Ad Astra is loaded, it can do a short-name scan
        if (EltaViaMod.AD_ASTRA_LOADED) {
            // When Ad Astra's name lookup finds a match, it wins over every rule below.
            ResourceLocation found = AdAstraIntegration.findDimensionByName(input);
            if (found != null) return found;
        }

        // Try as direct namespace:path
        if (input.contains(":")) {
            // Text with ':' that ResourceLocation rejects drops through to the short-name switch
            // instead of failing here.
            try { return new ResourceLocation(input); }
            catch (Exception ignored) {}
        }

        // Planet short-name match
        return switch (input.toLowerCase()) {
            // Short names are matched without regard to case. Anything unmatched is taken as an Ad
            // Astra path with spaces turned into underscores, so "glacio" becomes ad_astra:glacio.
            case "end"                      -> new ResourceLocation("minecraft", "the_end");
            case "deep_space","deepspace"   -> new ResourceLocation("deepspace", "deep_space");
            default -> new ResourceLocation("ad_astra", input.replace(" ", "_"));
        };
    }

    // ── Message Builders ──────────────────────────────────────────────────

    private static String warpStateColor(WarpState s) {
        // A switch expression over an enum with no default must cover every constant, so adding a
        // WarpState value stops this from compiling until it is given a colour.
        return switch (s) {
            case IDLE       -> "§7";
            case PLANNING   -> "§e";
            case WARMING_UP -> "§6";
            case WARPING    -> "§c";
            case ABORTED    -> "§4";
        };
    }

    private static String fmtPos(BlockPos pos) {
        return pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_();
    }

    private static String formatDuration(int ticks) {
        // Ticks convert at 20 per second. Under a minute one decimal is kept, so 50 ticks gives
        // "2.5s"; from a minute up only whole seconds appear, so 1,500 ticks is 75 s, shown as "1m
        // 15s".
        int s = ticks / 20;
        if (s >= 60) return (s / 60) + "m " + (s % 60) + "s";
        return String.format("%.1fs", ticks / 20.0);
    }

    private static String formatAge(long ms) {
        // Every step uses integer division, so values truncate: 119 s reads "1 minute ago", and 47
        // hours reads "1 day ago".
        long s = ms / 1000;
        if (s < 60) return s + " seconds ago";
        long m = s / 60;
        if (m < 60) return m + (m == 1 ? " minute" : " minutes") + " ago";
        long h = m / 60;
        if (h < 24) return h + (h == 1 ? " hour"   : " hours")   + " ago";
        long d = h / 24;
        return d + (d == 1 ? " day" : " days") + " ago";
    }

    private static Component header(String title) {
        // The § codes give dark gray (§8), strikethrough (§m), reset (§r), yellow (§e) and bold
        // (§l), which puts eight struck spaces on each side of the title.
        return Component.m_237113_(
            "§8§m        §r §e§l" + title + " §r§8§m        ");
    }

    private static Component statusRow(String label, String value) {
        // The label is gray, and §r resets it so that the value's own colour code takes effect.
        return Component.m_237113_("  §7" + label + ": §r" + value);
    }

    /**
     * The click suggests only the first word of cmd, so every help entry puts "/wd" in the chat
     * box, while the hover shows the full syntax such as "/wd plan <planet> [x y z]".
     */
    private static Component cmdEntry(String cmd, String desc) {
        // Make the command clickable; cmd already starts with "/"
        return Component.m_237113_("  §e" + cmd + " §7-- " + desc)
            .m_130948_(Style.f_131099_
                .m_131142_(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, cmd.split(" ")[0]))
                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                    Component.m_237113_(cmd))));
    }

    private static Component hint(String text) {
        return Component.m_237113_("  " + text);
    }

    // ── Dependency approval responses ────────────────────────────────────

    /**
     * /wd dep_respond <pos_key> <accept|decline>
     * Answers a pending dependency approval request of a trading machine.
     * pos_key is the trading machine's position as "x_y_z".
     */
    private static int cmdDepRespond(CommandContext<CommandSourceStack> ctx,
            String posKey, String decision) {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = getPlayer(src);
        if (player == null) return error(src, "Players only.");

        // Parse "x_y_z"
        String[] parts = posKey.split("_");
        // Splitting on "_" still gives three parts with negative coordinates: "-5_64_-12" becomes
        // -5, 64 and -12. Any other part count, or a part that is not an integer, is rejected.
        if (parts.length != 3) return error(src, "Invalid position key: " + posKey);
        int px, py, pz;
        try {
            px = Integer.parseInt(parts[0]);
            py = Integer.parseInt(parts[1]);
            pz = Integer.parseInt(parts[2]);
        } catch (NumberFormatException e) {
            return error(src, "Invalid position key: " + posKey);
        }

        net.minecraft.server.level.ServerLevel sl = src.m_81372_();
        net.minecraft.core.BlockPos machinePos = new net.minecraft.core.BlockPos(px, py, pz);
        // The block entity is read at the parsed position in the ServerLevel obtained from the
        // command source.
        net.minecraft.world.level.block.entity.BlockEntity be = sl.m_7702_(machinePos);

        if (be instanceof com.eltavia.blockentity.TradingMachineBlockEntity tm) {
            // The decision word is checked only after a machine is found, so a bad position
            // reports "No Trading Machine" even when the decision is also invalid. Case is
            // ignored, so ACCEPT and Decline both work.
            boolean accept = decision.equalsIgnoreCase("accept");
            if (!accept && !decision.equalsIgnoreCase("decline")) {
                return error(src, "Decision must be 'accept' or 'decline'.");
            }
            com.eltavia.blockentity.TradingMachineBlockEntity.ApprovalState state =
                tm.getApprovalState();
            // Checks run in order: a request must be pending, and then the caller's UUID must
            // equal the one it was sent to; only then is the answer passed to the machine.
            if (!state.pending) {
                src.m_81352_(Component.m_237113_("§c[EltaVia] No pending approval request from that machine."));
                return 0;
            }
            if (!player.m_20148_().equals(state.requestedUUID)) {
                src.m_81352_(Component.m_237113_("§c[EltaVia] This request was not sent to you."));
                return 0;
            }
            tm.respondDependencyApproval(accept);
            src.m_288197_(() -> Component.m_237113_(
                accept ? "§a[EltaVia] Dependency approval granted."
                       : "§c[EltaVia] Dependency approval declined."), false);
            return 1;
        }

        // Reached when the block entity there is not a Trading Machine, including when there is
        // none, and the underscores are shown as commas.
        return error(src, "No Trading Machine found at " + posKey.replace("_", ", "));
    }

    /**
     * Prefixes a red [EltaVia] tag, shows the message in white, and returns 0, so every caller can
     * end with return error(...).
     */
    private static int error(CommandSourceStack src, String msg) {
        src.m_81352_(Component.m_237113_("§c[EltaVia] §f" + msg));
        return 0;
    }
}
