/*
 * Registers /ds structure near and /ds structure list, both behind a source predicate called with
 * 2, each taking an optional radius of at least 1 that falls back to DEFAULT_RADIUS. Both handlers
 * first require a player source and a non-null player level, then query the shared
 * StructureRadiusMapImpl.INSTANCE: near asks for the single closest RegisteredStructure, list for
 * every one in range. Each hit becomes a chat line whose coordinates can be clicked to teleport
 * into deepspace:deep_space, followed by the truncated distance and the template's NBT filename.
 * Errors are shown in 0xFF5555 text, results in 0x55FF55 with 0xFF55FF coordinates.
 */
package com.torlerel.commands;

import com.torlerel.structures.RegisteredStructure;
import com.torlerel.structures.StructureRadiusMapImpl;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.util.List;
import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class StructureCommand {
    
    /**
     * Used whenever the radius argument is left out; an explicit radius must be 1 or more, as the
     * integer argument enforces.
     */
    private static final int DEFAULT_RADIUS = 10000; // 10000 block detection radius
    
    /**
     * The predicate sits on the structure node, so it guards both subcommands; each subcommand
     * runs with either the parsed radius or the default.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
            Commands.m_82127_("ds")
                .then(Commands.m_82127_("structure")
                    .requires(source -> source.m_6761_(2))
                    .then(Commands.m_82127_("near")
                        .then(Commands.m_82129_("radius", IntegerArgumentType.integer(1))
                            .executes(context -> {
                                int radius = IntegerArgumentType.getInteger(context, "radius");
                                return executeNear(context.getSource(), radius);
                            })
                        )
                        .executes(context -> executeNear(context.getSource(), DEFAULT_RADIUS))
                    )
                    .then(Commands.m_82127_("list")
                        .then(Commands.m_82129_("radius", IntegerArgumentType.integer(1))
                            .executes(context -> {
                                int radius = IntegerArgumentType.getInteger(context, "radius");
                                return executeList(context.getSource(), radius);
                            })
                        )
                        .executes(context -> executeList(context.getSource(), DEFAULT_RADIUS))
                    )
                )
        );
    }
    
    /**
     * Returns 0 only when the source is not a player or the level is null; a search that finds
     * nothing still returns 1.
     */
    private static int executeNear(CommandSourceStack source, int radius) {
        if (!(source.m_81373_() instanceof ServerPlayer player)) {
            source.m_81352_(Component.m_237113_("[DS] Command can only be run by a player.")
                .m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(0xFF5555))));
            return 0;
        }
        
        // A null level stops the command before the map is queried.
        ServerLevel level = player.m_284548_();
        if (level == null) {
            source.m_81352_(Component.m_237113_("[DS] Deep Space dimension is not loaded.")
                .m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(0xFF5555))));
            return 0;
        }
        
        BlockPos playerPos = player.m_20183_();
        Optional<RegisteredStructure> nearest = StructureRadiusMapImpl.INSTANCE
            .findNearestStructure(level, playerPos, radius);
        
        if (nearest.isPresent()) {
            RegisteredStructure structure = nearest.get();
            // Copies the stored structure location into a block position so it can be measured
            // against the player's block position and printed.
            BlockPos structurePos = new BlockPos(
                structure.location.x,
                structure.location.y,
                structure.location.z
            );
            
            // Measured from the player's block position, not exact coordinates; the cast below
            // truncates, so 50.9 is printed as 50.
            double distance = Math.sqrt(playerPos.m_123331_(structurePos));
            
            // The click command runs tp inside deepspace:deep_space, so it lands in that dimension
            // whatever dimension the player is in.
            Component coords = Component.m_237113_("(" + structurePos.m_123341_() + ", " + structurePos.m_123342_() + ", " + structurePos.m_123343_() + ")")
                .m_130948_(Style.f_131099_
                    .m_131148_(TextColor.m_131266_(0xFF55FF))
                    .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, 
                        "/execute in deepspace:deep_space run tp @s " + structurePos.m_123341_() + " " + structurePos.m_123342_() + " " + structurePos.m_123343_()))
                    .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, 
                        Component.m_237113_("Click to teleport")))
                );
            
            Component message = Component.m_237113_("[DS] Closest structure: ")
                .m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(0x55FF55)))
                .m_7220_(coords)
                .m_7220_(Component.m_237113_(" distance " + (int)distance + " " + structure.template.nbtFilename)
                    .m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(0x55FF55))));
            
            // The supplier hands back the already built message; false is passed as the flag for
            // every result here.
            source.m_288197_(() -> message, false);
        } else {
            source.m_288197_(() -> Component.m_237113_("[DS] No structure found within " + radius + " blocks.")
                .m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(0xFF5555))), false);
        }
        
        // 1 is returned whether or not a structure was found, unlike executeList, which returns 0
        // when empty.
        return 1;
    }
    
    private static int executeList(CommandSourceStack source, int radius) {
        if (!(source.m_81373_() instanceof ServerPlayer player)) {
            source.m_81352_(Component.m_237113_("[DS] Command can only be run by a player.")
                .m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(0xFF5555))));
            return 0;
        }
        
        ServerLevel level = player.m_284548_();
        if (level == null) {
            source.m_81352_(Component.m_237113_("[DS] Deep Space dimension is not loaded.")
                .m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(0xFF5555))));
            return 0;
        }
        
        // Unlike near, this query also passes a value read from the level and returns a list,
        // which may hold several structures.
        List<RegisteredStructure> structures = StructureRadiusMapImpl.INSTANCE
            .getStructuresInRadius(level, level.m_7328_(), player.m_20183_(), radius);
        
        // An empty list gives a red notice and result 0.
        if (structures.isEmpty()) {
            source.m_288197_(() -> Component.m_237113_("[DS] No structures found within " + radius + " blocks.")
                .m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(0xFF5555))), false);
            return 0;
        }
        
        // List each structure with text like "Structure: (1234, 68, 5678) distance [Distance] [NBTName]"
        for (RegisteredStructure structure : structures) {
            // One chat line per structure, in the order the map returned them; nothing here sorts
            // or caps the list.
            BlockPos pos = new BlockPos(
                structure.location.x,
                structure.location.y,
                structure.location.z
            );
            
            // Same truncated block-position distance as near, with the player position read again
            // on each pass.
            double distance = Math.sqrt(player.m_20183_().m_123331_(pos));
            
            Component coords = Component.m_237113_("(" + pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_() + ")")
                .m_130948_(Style.f_131099_
                    .m_131148_(TextColor.m_131266_(0xFF55FF))
                    .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, 
                        "/execute in deepspace:deep_space run tp @s " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_()))
                    .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, 
                        Component.m_237113_("Click to teleport")))
                );
            
            Component message = Component.m_237113_("[DS] Structure: ")
                .m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(0x55FF55)))
                .m_7220_(coords)
                .m_7220_(Component.m_237113_(" distance " + (int)distance + " " + structure.template.nbtFilename)
                    .m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(0x55FF55))));
            
            source.m_288197_(() -> message, false);
        }
        
        // Returns 1 for any non-empty list, not the number of structures listed.
        return 1;
    }
}
