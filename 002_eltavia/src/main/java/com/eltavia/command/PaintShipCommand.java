/*
 * Registers /paintship and runs it in a fixed order. It parses the colour into an opaque ARGB
 * value, or into the reset sentinel -1. It then picks the nearest active ship core to the target
 * player and forces a rescan of that ship. Every ShipHullColorBlockEntity found among the ship and
 * interior positions gets the new colour. Finally it sends sync packets to all players in the
 * ship's level and reports how many blocks were painted.
 */
package com.eltavia.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.eltavia.EltaViaMod;
import com.eltavia.blockentity.ShipCoreBlockEntity;
import com.eltavia.blockentity.ShipHullColorBlockEntity;
import com.eltavia.network.PaintShipSyncPacket;
import com.eltavia.network.EltaViaNetwork;
import com.eltavia.ship.ShipScanner;
import com.eltavia.ship.ShipStructure;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.PacketDistributor;

/**
 * {@code /paintship <target> <color>} — Paints (or resets) the loaded ship nearest
 * to {@code <target>}.
 *
 * <ul>
 *   <li><b>color</b>: a dye colour name from {@link DyeColor} (e.g. {@code red},
 *       {@code light_blue}) or the word {@code reset}.</li>
 *   <li>The nearest ship is determined by the squared distance between the player's
 *       block position and each active {@link ShipCoreBlockEntity}; ships in other
 *       dimensions are only chosen if none is in the player's dimension.</li>
 * </ul>
 */
public class PaintShipCommand {

    /** Suggestions for the {@code color} argument — all DyeColor names + "reset". */
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_COLORS = (ctx, builder) -> {
        // Suggestions are matched by prefix against the lowercased input, so an empty input offers
        // all of them. Typing "r" offers reset and red, and "li" offers the light_blue, light_gray
        // and lime names.
        String remaining = builder.getRemainingLowerCase();
        if ("reset".startsWith(remaining)) builder.suggest("reset");
        for (DyeColor dye : DyeColor.values()) {
            // Each dye's own name string is both the thing matched and the thing suggested, so
            // suggestions always round-trip through dyeFromName.
            if (dye.m_41065_().startsWith(remaining)) builder.suggest(dye.m_41065_());
        }
        return builder.buildFuture();
    };

    /**
     * Registers the {@code /paintship} command tree.
     *
     * @param dispatcher the command dispatcher
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Only the color node has an executes handler, so a command that stops after the target is
        // incomplete and never reaches execute.
        dispatcher.register(
                Commands.m_82127_("paintship")
                        .requires(src -> src.m_6761_(2))
                        .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                .then(Commands.m_82129_("color", StringArgumentType.word())
                                        .suggests(SUGGEST_COLORS)
                                        .executes(ctx -> execute(ctx, StringArgumentType.getString(ctx, "color"))))));

        EltaViaMod.LOGGER.info("[EltaVia] /paintship command registered.");
    }

    private static int execute(CommandContext<CommandSourceStack> ctx, String colorArg)
            throws CommandSyntaxException {

        CommandSourceStack src = ctx.getSource();

        // ------------------------------------------------------------------ parse colour
        int targetArgb;
        // "reset" is matched without regard to case, and the -1 sentinel is passed unchanged to
        // setColor and to the sync packets.
        if (colorArg.equalsIgnoreCase("reset")) {
            targetArgb = -1; // Sentinel for reset
        } else {
            DyeColor dye = dyeFromName(colorArg);
            if (dye == null) {
                src.m_81352_(Component.m_237113_("§c[EltaVia] §fUnknown colour: §e"
                        + colorArg + "§f. Use a dye colour name (e.g. §ewhite§f, §elime§f) or §ereset§f."));
                return 0;
            }
            // The OR forces the top byte to 0xFF, making the colour fully opaque: a value of
            // 0x3C44AA becomes 0xFF3C44AA.
            targetArgb = 0xFF000000 | dye.m_41070_();
        }

        // ------------------------------------------------------------------ locate player
        ServerPlayer targetPlayer = EntityArgument.m_91474_(ctx, "target");
        // The profile name is used only for feedback and log text.
        String username = targetPlayer.m_36316_().getName();

        // ------------------------------------------------------------------ find nearest ship
        ShipCoreBlockEntity core = findNearestShip(targetPlayer);
        // findNearestShip returns null when no active core has a level.
        if (core == null) {
            src.m_81352_(Component.m_237113_(
                    "§c[EltaVia] §fNo loaded ship found near §e" + username + "§f."));
            return 0;
        }

        Level level = core.m_58904_();
        // The pattern binding supplies serverLevel, which the block-entity lookups and the watcher
        // list below need.
        if (!(level instanceof ServerLevel serverLevel)) {
            src.m_81352_(Component.m_237113_(
                    "§c[EltaVia] §fShip's level is not available."));
            return 0;
        }

        // ------------------------------------------------------------------ scan + paint
        ShipScanner.ScanReport report = core.forceRescan();
        ShipStructure structure = report.structure();
        // A rescan that yields no structure counts as a failure, and the report's message explains
        // it to the caller.
        if (structure == null) {
            src.m_81352_(Component.m_237113_(
                    "§c[EltaVia] §fShip scan failed near §e" + username + "§f: §7" + report.message()));
            return 0;
        }

        // Merging both sets into one HashSet paints a position only once, even if it appears as
        // both a ship block and an interior block.
        Set<BlockPos> allPositions = new HashSet<>();
        allPositions.addAll(structure.getShipBlocks());
        allPositions.addAll(structure.getInteriorBlocks());

        List<BlockPos> paintedPositions = new ArrayList<>();
        // Positions without a ShipHullColorBlockEntity are skipped silently, so the count covers
        // only blocks that actually took the colour.
        for (BlockPos pos : allPositions) {
            BlockEntity be = serverLevel.m_7702_(pos);
            if (be instanceof ShipHullColorBlockEntity colorBE) {
                colorBE.setColor(targetArgb);
                paintedPositions.add(pos);
            }
        }

        // Broadcast to watchers in the same dimension
        List<PaintShipSyncPacket> packets = PaintShipSyncPacket.of(targetArgb, paintedPositions);
        // The packets are sent individually to every player in the ship's level, whatever their
        // distance from the ship.
        List<ServerPlayer> dimPlayers = serverLevel.m_6907_();
        for (PaintShipSyncPacket pkt : packets) {
            for (ServerPlayer watcher : dimPlayers) {
                EltaViaNetwork.CHANNEL.send(
                        PacketDistributor.PLAYER.with(() -> watcher), pkt);
            }
        }

        // Parsing has already succeeded by this point, so dyeFromName returns a dye here.
        String colorDisplay = colorArg.equalsIgnoreCase("reset")
                ? "§7reset (stripped)"
                : "§" + chatColorCode(dyeFromName(colorArg)) + colorArg + "§f";

        String shipName  = core.getShipName();
        int    paintedCount = paintedPositions.size();
        // The true flag and the supplier are passed to the same source call used by /ccdisk list.
        src.m_288197_(() -> Component.m_237113_(
                "§a[EltaVia] §fPainted §e" + paintedCount
                + "§f hull block(s) on ship §b" + shipName
                + "§f (near §e" + username + "§f) → " + colorDisplay + "§f."),
                true);

        EltaViaMod.LOGGER.info(
                "[EltaVia] /paintship: painted {} hull block(s) on ship '{}' near player '{}' → color={}",
                paintedCount, shipName, username, colorArg);

        // A ship with no colour-capable blocks returns 0, the same as the error paths.
        return paintedPositions.size();
    }

    // -------------------------------------------------------------------------
    // Helpers
    // -------------------------------------------------------------------------

    /**
     * Returns the closest active ship to {@code player} (squared distance), preferring the player's dimension.
     */
    @Nullable
    private static ShipCoreBlockEntity findNearestShip(ServerPlayer player) {
        // Distances are measured between whole block positions, not exact entity coordinates.
        BlockPos playerPos = player.m_20183_();
        ResourceLocation playerDim = player.m_9236_().m_46472_().m_135782_();

        return ShipCoreBlockEntity.getAllActiveCores().stream()
                .filter(c -> c.m_58904_() != null)
                .min(Comparator.comparingDouble(c -> {
                    // Dimensions are compared by their resource location.
                    boolean sameDim = c.m_58904_().m_46472_().m_135782_().equals(playerDim);
                    // Penalise cross-dimension ships far above any in-same-dim distance
                    double dimPenalty = sameDim ? 0.0 : 1e9;
                    BlockPos cp = c.m_58899_();
                    double dx = cp.m_123341_() - playerPos.m_123341_();
                    double dy = cp.m_123342_() - playerPos.m_123342_();
                    double dz = cp.m_123343_() - playerPos.m_123343_();
                    // dx, dy and dz are doubles, so the squares are computed in double arithmetic
                    // rather than int.
                    return dimPenalty + dx * dx + dy * dy + dz * dz;
                }))
                .orElse(null);
    }

    /**
     * Looks up a {@link DyeColor} by its vanilla colour name (case-insensitive).
     */
    @Nullable
    private static DyeColor dyeFromName(String name) {
        // The match ignores case, so "RED" and "Red" both find the red dye.
        if (name == null) return null;
        for (DyeColor dye : DyeColor.values()) {
            if (dye.m_41065_().equalsIgnoreCase(name)) return dye;
        }
        return null;
    }

    /**
     * Returns the Minecraft section-sign colour code character that best represents a DyeColor
     * in chat. Used only for cosmetic feedback messages.
     */
    private static String chatColorCode(@Nullable DyeColor dye) {
        // A null dye falls back to code "f". Several dyes share a code: magenta and pink both map
        // to "d", and orange and brown both map to "6".
        if (dye == null) return "f";
        return switch (dye) {
            case WHITE      -> "f";
            case ORANGE     -> "6";
            case MAGENTA    -> "d";
            case LIGHT_BLUE -> "b";
            case YELLOW     -> "e";
            case LIME       -> "a";
            case PINK       -> "d";
            case GRAY       -> "8";
            case LIGHT_GRAY -> "7";
            case CYAN       -> "3";
            case PURPLE     -> "5";
            case BLUE       -> "9";
            case BROWN      -> "6";
            case GREEN      -> "2";
            case RED        -> "c";
            case BLACK      -> "0";
        };
    }
}
