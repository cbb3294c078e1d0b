/*
 * Teleports the executing player to a ship core they may access, chosen by name or as the nearest
 * one, and charges a fixed price by dispatching other server commands. execute runs in a fixed
 * order. It reads the balance by sending a money command into a capturing source, then resolves
 * the core with findTargetShip and searches for a standing spot with findSafeSpotNearCore. Only
 * then does it dispatch the take and lottery commands and move the player. When isSinglePlayer is
 * set, both economy steps are skipped. Suggestions, the name lookup and the nearest-core search
 * all apply the same FTBTeamsIntegration access test.
 */
package com.eltavia.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.eltavia.EltaViaMod;
import com.eltavia.blockentity.ShipCoreBlockEntity;
import com.eltavia.integration.ftbteams.FTBTeamsIntegration;

import java.util.Collection;
import java.util.Comparator;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * {@code /ship [shipName]}
 *
 * <p>Teleports the executing player to an accessible ship. Costs <b>$1</b>
 * deducted from the player's balance and adds 1 to the lottery pot on every
 * use.</p>
 *
 * <p>In singleplayer both costs are skipped.
 * Balance-read failures are treated as insufficient — fail closed.</p>
 *
 * <p>Suggestions show ship names the player can access (owner or FTB Teams
 * member).</p>
 */
public class ShipCommand {

    /**
     * deductBalance formats this with %.0f, so only whole-dollar values reach the money command
     * unchanged. The lottery pot gets a separate literal 1, not this value.
     */
    private static final double TELEPORT_COST = 1.0;

    // ── Suggestion provider ────────────────────────────────────────────────────

    private static final SuggestionProvider<CommandSourceStack> SUGGEST_SHIP_NAMES =
            (ctx, builder) -> {
                // getPlayer gives null when the source yields no player, and then nothing is
                // suggested.
                ServerPlayer player = getPlayer(ctx.getSource());
                if (player == null) return builder.buildFuture();
                String remaining = builder.getRemainingLowerCase();
                UUID playerUUID = player.m_20148_();
                // If two accessible cores share a name, both are suggested, but findTargetShip
                // returns whichever one it meets first.
                for (ShipCoreBlockEntity core :
                        ShipCoreBlockEntity.getAllActiveCores()) {
                    if (!FTBTeamsIntegration.canAccessShip(
                            playerUUID, core.getOwnerUUID())) continue;
                    String name = core.getShipName();
                    if (name.toLowerCase().startsWith(remaining)) {
                        builder.suggest(name);
                    }
                }
                return builder.buildFuture();
            };

    // ── Registration ──────────────────────────────────────────────────────────

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The name argument is optional: without it execute gets null and the nearest accessible
        // core is used. No permission requirement is attached.
        dispatcher.register(Commands.m_82127_("ship")
                .executes(ctx -> execute(ctx, null))
                .then(Commands.m_82129_("ship_name", StringArgumentType.word())
                        .suggests(SUGGEST_SHIP_NAMES)
                        .executes(ctx -> execute(ctx,
                                StringArgumentType.getString(ctx, "ship_name")))));

        EltaViaMod.LOGGER.info("[EltaVia] /ship command registered.");
    }

    // ── Execution ─────────────────────────────────────────────────────────────

    private static int execute(CommandContext<CommandSourceStack> ctx,
                                @Nullable String shipNameArg) {

        CommandSourceStack src    = ctx.getSource();
        ServerPlayer       player = getPlayer(src);

        if (player == null) {
            src.m_81352_(Component.m_237113_("§c[EltaVia] §fPlayers only."));
            return 0;
        }

        UUID    playerUUID     = player.m_20148_();
        // This single flag gates both the balance read and the later charge, so in singleplayer
        // readBalance is never called.
        boolean isSinglePlayer = !player.f_8924_.m_6982_();

        // 1. Balance check (multiplayer only)
        if (!isSinglePlayer) {
            // readBalance returns -1.0 on every failure path. That is below TELEPORT_COST, so the
            // teleport is refused.
            double balance = readBalance(player);
            if (balance < TELEPORT_COST) {
                player.m_213846_(Component.m_237113_(
                        "§c[EltaVia] §fInsufficient balance for teleport. " +
                        "You need §e$" + String.format("%.0f", TELEPORT_COST) + "§f but have §e$" +
                        String.format("%.2f", balance) + "§f."));
                return 0;
            }
        }

        // 2. Resolve target ship
        ShipCoreBlockEntity target = findTargetShip(player, playerUUID, shipNameArg);
        if (target == null) {
            if (shipNameArg != null) {
                player.m_213846_(Component.m_237113_(
                        "§c[EltaVia] §fNo accessible ship named \"§e" +
                        shipNameArg + "§f\" found."));
            } else {
                player.m_213846_(Component.m_237113_(
                        "§c[EltaVia] §fNo accessible ship found. " +
                        "Make sure your ship is loaded (be in the same dimension or nearby)."));
            }
            return 0;
        }

        // 3. Find a safe landing position near the core
        BlockPos safePos = findSafeSpotNearCore(target);
        if (safePos == null) {
            player.m_213846_(Component.m_237113_(
                    "§c[EltaVia] §fCould not find a safe spot near \"§e" +
                    target.getShipName() + "§f\". Try boarding manually."));
            return 0;
        }

        // 4. Deduct cost and fill lottery pot BEFORE teleporting
        if (!isSinglePlayer) {
            deductBalance(player, TELEPORT_COST);
            addToLotteryPot(player, 1);
        }

        // 5. Teleport
        ServerLevel destLevel = (ServerLevel) target.m_58904_();
        if (destLevel == null) {
            player.m_213846_(Component.m_237113_(
                    "§c[EltaVia] §fShip level is not loaded. Cannot teleport."));
            return 0;
        }

        final BlockPos fp       = safePos;
        final String   shipName = target.getShipName();
        // Adding 0.5 to X and Z puts the player at the middle of the found block, and Y is that
        // block's bottom face.
        player.m_8999_(destLevel,
                fp.m_123341_() + 0.5, fp.m_123342_(), fp.m_123343_() + 0.5,
                player.m_146908_(), player.m_146909_());

        // No cost text is appended in singleplayer, matching the skipped charge.
        String costNote = isSinglePlayer ? "" :
                " §e$" + String.format("%.0f", TELEPORT_COST) + "§f deducted.";
        player.m_213846_(Component.m_237113_(
                "§a[EltaVia] §fTeleported to ship \"§e" + shipName +
                "§f\"." + costNote));
        return 1;
    }

    // ── Ship resolution ───────────────────────────────────────────────────────

    @Nullable
    private static ShipCoreBlockEntity findTargetShip(ServerPlayer player,
                                                       UUID playerUUID,
                                                       @Nullable String nameArg) {
        // With a name, returns the first accessible core whose name matches ignoring case.
        // Lower-casing the argument first does not change what equalsIgnoreCase accepts. This
        // branch does not check for a null level; such a core then fails in findSafeSpotNearCore
        // with the "safe spot" message. Without a name, it uses the same scoring as the
        // nearest-core search in the refuel command.
        Collection<ShipCoreBlockEntity> allCores =
                ShipCoreBlockEntity.getAllActiveCores();

        if (nameArg != null) {
            String lowerName = nameArg.toLowerCase();
            for (ShipCoreBlockEntity core : allCores) {
                if (!FTBTeamsIntegration.canAccessShip(
                        playerUUID, core.getOwnerUUID())) continue;
                if (core.getShipName().equalsIgnoreCase(lowerName)) return core;
            }
            return null;
        }

        BlockPos playerPos = player.m_20183_();
        net.minecraft.resources.ResourceLocation playerDim =
                player.m_9236_().m_46472_().m_135782_();

        return allCores.stream()
                .filter(c -> FTBTeamsIntegration.canAccessShip(
                        playerUUID, c.getOwnerUUID()))
                .filter(c -> c.m_58904_() != null)
                .min(Comparator.comparingDouble(c -> {
                    // Example: a player at (0,64,0) and a core at (3,60,4) in the same dimension
                    // score 9 + 16 + 16 = 41. Any core in another dimension starts at 1e9.
                    boolean sameDim = c.m_58904_().m_46472_().m_135782_().equals(playerDim);
                    double dimPenalty = sameDim ? 0.0 : 1_000_000_000.0;
                    BlockPos cp = c.m_58899_();
                    double dx = cp.m_123341_() - playerPos.m_123341_();
                    double dy = cp.m_123342_() - playerPos.m_123342_();
                    double dz = cp.m_123343_() - playerPos.m_123343_();
                    return dimPenalty + dx * dx + dy * dy + dz * dz;
                }))
                .orElse(null);
    }

    // ── Safe landing-spot search ───────────────────────────────────────────────

    @Nullable
    private static BlockPos findSafeSpotNearCore(ShipCoreBlockEntity core) {
        if (core.m_58904_() == null) return null;

        Level    level   = core.m_58904_();
        BlockPos corePos = core.m_58899_();

        // Scans straight up from the core for the first feet position where floorSolid, feetAir
        // and headAir are all true, trying dy 1 through 32. Example: a core at y=70 first tests
        // feet y=71, whose floor is the core block itself.
        for (int dy = 1; dy <= 32; dy++) {
            BlockPos feet  = corePos.m_6630_(dy);
            BlockPos head  = feet.m_6630_(1);
            BlockPos floor = feet.m_6625_(1);

            BlockState floorState = level.m_8055_(floor);
            BlockState feetState  = level.m_8055_(feet);
            BlockState headState  = level.m_8055_(head);

            boolean floorSolid = floorState.m_280296_();
            boolean feetAir    = feetState.m_60795_();
            boolean headAir    = headState.m_60795_();

            if (floorSolid && feetAir && headAir) return feet;
        }

        // If the column yields nothing, the four side neighbours one block up are tried. Each of
        // them has its floor at the core's own Y level.
        for (int[] offset : new int[][]{{1,1,0},{-1,1,0},{0,1,1},{0,1,-1}}) {
            BlockPos feet  = corePos.m_7918_(offset[0], offset[1], offset[2]);
            BlockPos head  = feet.m_6630_(1);
            BlockPos floor = feet.m_6625_(1);
            if (level.m_8055_(floor).m_280296_()
                    && level.m_8055_(feet).m_60795_()
                    && level.m_8055_(head).m_60795_()) {
                return feet;
            }
        }

        // The last fallback is the block directly above the core, returned without any check.
        return corePos.m_6630_(1);
    }

    // ── Economy helpers ────────────────────────────────────────────────────────

    private static double readBalance(ServerPlayer player) {
        // Builds a command source whose message sink stores the text of the latest message. It
        // runs the money balance command as that source at permission level 4, then takes the
        // first $-prefixed number from the captured text. Example: "Balance: $12.50" parses to
        // 12.5. Each message overwrites the previous one, so only the last survives. "$1,200"
        // would match only the 1.
        final AtomicReference<String> captured = new AtomicReference<>("");
        CommandSourceStack captureSource = new CommandSourceStack(
            new CommandSource() {
                @Override public void m_213846_(Component msg) { captured.set(msg.getString()); }
                @Override public boolean m_6999_()  { return true; }
                @Override public boolean m_7028_()  { return true; }
                @Override public boolean m_6102_()  { return false; }
            },
            player.m_20182_(), player.m_20155_(), player.m_284548_(),
            4, player.m_7755_().getString(), player.m_5446_(),
            player.f_8924_, player);
        // Any exception during dispatch makes the method return -1.0, so the caller treats the
        // player as unable to pay.
        try {
            player.f_8924_.m_129892_().m_230957_(captureSource,
                    "money admin byName balance " + player.m_7755_().getString());
        } catch (Exception e) {
            EltaViaMod.LOGGER.warn("[EltaVia:/ship] Balance check threw: {}", e.getMessage());
            return -1.0;
        }
        String raw = captured.get();
        Matcher m = Pattern.compile("\\$([0-9]+(?:\\.[0-9]+)?)").matcher(raw);
        if (m.find()) {
            try { return Double.parseDouble(m.group(1)); }
            catch (NumberFormatException ignored) {}
        }
        // Reached when the pattern finds nothing or the number fails to parse; both cases give
        // -1.0.
        EltaViaMod.LOGGER.warn("[EltaVia:/ship] Could not parse balance from: {}", raw);
        return -1.0;
    }

    /**
     * Runs the take command through a command source obtained from the server, with the amount
     * formatted without decimals, so 1.0 becomes "1". Exceptions are logged and the teleport
     * continues.
     */
    private static void deductBalance(ServerPlayer player, double amount) {
        try {
            player.f_8924_.m_129892_().m_230957_(
                player.f_8924_.m_129893_(),
                "money admin byName take "
                    + player.m_7755_().getString() + " "
                    + String.format("%.0f", amount));
        } catch (Exception e) {
            EltaViaMod.LOGGER.error("[EltaVia:/ship] Balance deduction threw: {}", e.getMessage());
        }
    }

    /**
     * Adds the integer amount to the pot through the lottery admin command. An exception is only
     * logged as a warning.
     */
    private static void addToLotteryPot(ServerPlayer player, int amount) {
        try {
            player.f_8924_.m_129892_().m_230957_(
                player.f_8924_.m_129893_(),
                "lottery admin addpot " + amount);
        } catch (Exception e) {
            EltaViaMod.LOGGER.warn("[EltaVia:/ship] lottery addpot threw: {}", e.getMessage());
        }
    }

    /**
     * Any exception from the player lookup becomes null. Both the suggestion provider and execute
     * treat null as "not a player".
     */
    @Nullable
    private static ServerPlayer getPlayer(CommandSourceStack src) {
        try { return src.m_81375_(); }
        catch (Exception e) { return null; }
    }
}
