/*
 * Takes a fuel type, finds the target player's closest accessible ship core, rescans it, and fills
 * each thruster of the matching tier up to capacity. execute runs the steps in order: fromId
 * checks the argument, findNearestShipForPlayer picks the core, and forceRescan supplies the block
 * positions to walk. For each position, refuelFluid or refuelUranium returns a Result, and execute
 * tallies these into three counters. The rescan has to succeed before the loop, because the
 * positions come only from its report. The command returns the number of thrusters that actually
 * took fuel.
 */
package com.eltavia.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.eltavia.EltaViaMod;
import com.eltavia.blockentity.ShipCoreBlockEntity;
import com.eltavia.blockentity.ShipThrusterBlockEntity;
import com.eltavia.integration.ftbteams.FTBTeamsIntegration;
import com.eltavia.ship.ShipScanner;

import java.util.Comparator;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.fluids.capability.templates.FluidTank;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * {@code /refuelship <fuel_type> <target>}
 *
 * Finds the ship core nearest the target player that they can access (owned or
 * shared), triggers a fresh scan, then fills every thruster of the matching tier
 * with the requested GTCEu fuel.
 *
 * <h3>Fuel types</h3>
 * <ul>
 *   <li>{@code gtceu:rocket_fuel}   → T1 thrusters (fluid)</li>
 *   <li>{@code gtceu:uranium_ingot} → T2 thrusters (item)</li>
 *   <li>{@code gtceu:star_matter}   → T4 thrusters (fluid)</li>
 * </ul>
 *
 * <p>Permissions: op level 2.</p>
 */
public class RefuelShipCommand {

    // ── Fuel type registry ────────────────────────────────────────────────────

    private enum FuelKind {
        /**
         * Each constant pairs a fuel id with the single thruster tier it serves and says whether
         * it goes in as items (true) or as fluid (false). No constant has tier 3, so this command
         * never refuels T3 thrusters.
         */
        ROCKET_FUEL  ("gtceu:rocket_fuel",   1, false),
        URANIUM_INGOT("gtceu:uranium_ingot",  2, true ),
        STAR_MATTER  ("gtceu:star_matter",    4, false);

        final String  id;
        final int     thrusterTier;
        final boolean isItem;

        FuelKind(String id, int thrusterTier, boolean isItem) {
            this.id            = id;
            this.thrusterTier  = thrusterTier;
            this.isItem        = isItem;
        }

        @Nullable
        static FuelKind fromId(String input) {
            // Matches the fixed ids one by one, ignoring case, so "GTCEU:Rocket_Fuel" resolves to
            // ROCKET_FUEL. Any other input gives null, which execute reports back before returning
            // 0.
            for (FuelKind k : values()) {
                if (k.id.equalsIgnoreCase(input)) return k;
            }
            return null;
        }
    }

    // ── Suggestion provider ────────────────────────────────────────────────────

    private static final SuggestionProvider<CommandSourceStack> SUGGEST_FUEL_TYPES =
            (ctx, builder) -> {
                // The remaining input, lower-cased, is tested as a prefix of each id. Typing
                // "gtceu:r" suggests only gtceu:rocket_fuel, and empty input suggests all three.
                String remaining = builder.getRemainingLowerCase();
                for (FuelKind kind : FuelKind.values()) {
                    if (kind.id.startsWith(remaining)) builder.suggest(kind.id);
                }
                return builder.buildFuture();
            };

    // ── Registration ──────────────────────────────────────────────────────────

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // fuel_type is parsed as a resource location and passed on in its string form. An id typed
        // without a namespace therefore comes back as "minecraft:..." and matches no FuelKind.
        dispatcher.register(Commands.m_82127_("refuelship")
                .requires(src -> src.m_6761_(2))
                .then(Commands.m_82129_("fuel_type", ResourceLocationArgument.m_106984_())
                        .suggests(SUGGEST_FUEL_TYPES)
                        .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                .executes(ctx -> execute(ctx,
                                        ResourceLocationArgument.m_107011_(ctx, "fuel_type")
                                                .toString())))));

        EltaViaMod.LOGGER.info("[EltaVia] /refuelship command registered.");
    }

    // ── Execution ─────────────────────────────────────────────────────────────

    private static int execute(CommandContext<CommandSourceStack> ctx, String fuelTypeArg)
            throws CommandSyntaxException {

        CommandSourceStack src = ctx.getSource();

        // 1. Validate fuel type
        FuelKind fuelKind = FuelKind.fromId(fuelTypeArg);
        if (fuelKind == null) {
            src.m_81352_(Component.m_237113_(
                    "§c[EltaVia] §fUnknown fuel type: §e" + fuelTypeArg + "§f. " +
                    "Valid: gtceu:rocket_fuel, gtceu:uranium_ingot, gtceu:star_matter"));
            return 0;
        }

        // 2. Resolve target player
        ServerPlayer targetPlayer = EntityArgument.m_91474_(ctx, "target");
        // The profile name is used only inside the messages below.
        String username = targetPlayer.m_36316_().getName();

        // 3. Find nearest accessible ship core
        ShipCoreBlockEntity core = findNearestShipForPlayer(targetPlayer);
        // Null means no core with a non-null level is accessible to this player. The player's
        // position only ranks the candidates; it never excludes one.
        if (core == null) {
            src.m_81352_(Component.m_237113_(
                    "§c[EltaVia] §fNo loaded ship found for §e" + username + "§f. " +
                    "The ship's chunks must be loaded and the ship must be owned by " +
                    "(or shared with) the target player."));
            return 0;
        }

        // 4. Force rescan
        ShipScanner.ScanReport report = core.forceRescan();
        // The block list walked in step 5 comes from this report. A failed scan stops here, before
        // any thruster is touched, and echoes the report's message.
        if (!report.isSuccess()) {
            src.m_81352_(Component.m_237113_(
                    "§c[EltaVia] §fShip scan failed: §e" + report.message()));
            return 0;
        }

        // A null level passes the cast unchanged, so the null check that follows still catches it.
        ServerLevel level = (ServerLevel) core.m_58904_();
        if (level == null) {
            src.m_81352_(Component.m_237113_("§c[EltaVia] §fShip level is not loaded."));
            return 0;
        }

        // 5. Refuel
        int refueled   = 0;
        int alreadyFull = 0;
        int notInReg    = 0;

        for (BlockPos pos : report.structure().getShipBlocks()) {
            BlockEntity be = level.m_7702_(pos);
            // Block entities that are not thrusters, and thrusters of another tier, are skipped
            // and not counted at all.
            if (be instanceof ShipThrusterBlockEntity thruster
                    && thruster.getTier() == fuelKind.thrusterTier) {
                // isItem chooses the path: URANIUM_INGOT goes into the item slot, and the two
                // fluid kinds go into the tank.
                Result r = fuelKind.isItem
                        ? refuelUranium(thruster, fuelKind.id)
                        : refuelFluid(thruster, fuelKind.id);
                switch (r) {
                    case REFUELED        -> refueled++;
                    case ALREADY_FULL    -> alreadyFull++;
                    case NOT_IN_REGISTRY -> notInReg++;
                }
            }
        }

        String shipName = core.getShipName();
        int    total    = refueled + alreadyFull + notInReg;

        // Full and unregistered outcomes still add to total, so 0 here means no matching thruster
        // was found at all.
        if (total == 0) {
            src.m_81352_(Component.m_237113_(
                    "§c[EltaVia] §fNo T" + fuelKind.thrusterTier +
                    " thrusters found on §e" + username + "§f\u2019s ship " +
                    "\u201c§e" + shipName + "§f\u201d."));
            return 0;
        }

        // A missing registry entry is logged once per command, not once per thruster. The summary
        // sent to the source leaves these thrusters out of both shown counts.
        if (notInReg > 0) {
            EltaViaMod.LOGGER.warn("[EltaVia:/refuelship] " +
                    "'{}' not found in Forge registry.", fuelKind.id);
        }

        // Final copies are needed because the message supplier lambda can only capture effectively
        // final locals, and both counters change inside the loop.
        final int fRefueled  = refueled;
        final int fFull      = alreadyFull;
        src.m_288197_(() -> Component.m_237113_(
                "§a[EltaVia] §fRefueled §e" + fRefueled +
                "§f T" + fuelKind.thrusterTier + " thruster" +
                (fRefueled == 1 ? "" : "s") + " with §e" + fuelKind.id +
                "§f on §e" + username + "§f\u2019s ship \u201c§e" + shipName +
                "§f\u201d." + (fFull > 0 ? " §7(" + fFull + " already full)" : "")), true);

        // This can be 0 while the success message still goes out, for example when every matching
        // thruster was already full.
        return refueled;
    }

    // ── Fluid refuelling ──────────────────────────────────────────────────────

    private enum Result { REFUELED, ALREADY_FULL, NOT_IN_REGISTRY }

    /**
     * Looks up the fluid by id, then offers exactly the tank's free space. Example: capacity 16000
     * with 4000 stored gives space 12000, so a 12000 mB stack is filled with EXECUTE. The two
     * Fluids constants are rejected just like a null lookup. If the tank accepts nothing, for
     * instance because it already holds a different fluid, the thruster counts as ALREADY_FULL.
     */
    private static Result refuelFluid(ShipThrusterBlockEntity thruster, String fluidId) {
        Fluid fluid = ForgeRegistries.FLUIDS.getValue(new ResourceLocation(fluidId));
        if (fluid == null || fluid == Fluids.f_76191_ || fluid == Fluids.f_76192_)
            return Result.NOT_IN_REGISTRY;

        FluidTank tank = thruster.getFluidTank();
        int space = tank.getCapacity() - tank.getFluidAmount();
        if (space <= 0) return Result.ALREADY_FULL;

        int filled = tank.fill(new FluidStack(fluid, space), IFluidHandler.FluidAction.EXECUTE);
        if (filled > 0) {
            thruster.m_6596_();
            return Result.REFUELED;
        }
        return Result.ALREADY_FULL;
    }

    // ── Item refuelling (uranium ingots) ──────────────────────────────────────

    private static Result refuelUranium(ShipThrusterBlockEntity thruster, String itemId) {
        // Works like refuelFluid but on slot 0 of the thruster's item handler. The constant
        // compared against here is treated the same as a missing entry. Example: slot limit 64
        // with 10 items present offers a stack of 54, and subtracting insertItem's remainder gives
        // the number inserted. If slot 0 holds a different item, nothing merges and the result is
        // ALREADY_FULL.
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(itemId));
        if (item == null || item == Items.f_41852_) return Result.NOT_IN_REGISTRY;

        ItemStackHandler handler = thruster.getItemHandler();
        int current  = handler.getStackInSlot(0).m_41613_();
        int slotMax  = handler.getSlotLimit(0);
        int space    = slotMax - current;
        if (space <= 0) return Result.ALREADY_FULL;

        ItemStack toInsert   = new ItemStack(item, space);
        ItemStack remainder  = handler.insertItem(0, toInsert, false);
        int inserted         = space - remainder.m_41613_();
        if (inserted > 0) {
            thruster.m_6596_();
            return Result.REFUELED;
        }
        return Result.ALREADY_FULL;
    }

    // ── Ship resolution (player-scoped) ───────────────────────────────────────

    @Nullable
    private static ShipCoreBlockEntity findNearestShipForPlayer(ServerPlayer player) {
        // Ranks accessible cores by squared distance plus 1e9 when the dimension identifier
        // differs. A same-dimension core therefore beats one elsewhere unless it is more than
        // about 31,600 blocks away. Example: a core 100 blocks off in the same dimension scores
        // 10,000, while one 10 blocks off in another dimension scores 1,000,000,100. Cores with a
        // null level are filtered out first, because the comparator dereferences the level.
        UUID playerUUID = player.m_20148_();
        BlockPos playerPos = player.m_20183_();
        net.minecraft.resources.ResourceLocation playerDim =
                player.m_9236_().m_46472_().m_135782_();

        return ShipCoreBlockEntity.getAllActiveCores().stream()
                .filter(c -> c.m_58904_() != null)
                .filter(c -> FTBTeamsIntegration.canAccessShip(playerUUID, c.getOwnerUUID()))
                .min(Comparator.comparingDouble(c -> {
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
}
