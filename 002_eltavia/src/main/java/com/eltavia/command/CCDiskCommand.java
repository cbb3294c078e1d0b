/*
 * Registers the /ccdisk command tree with Brigadier, where every actual piece of work is delegated
 * to CCDiskHelper. The give branch takes a player and a single-word disk name, offers the helper's
 * pack names as suggestions and hands all three values to CCDiskHelper.giveDisk. The list branch
 * fetches the same names and reports them to the caller. Neither branch keeps any state between
 * calls.
 */
package com.eltavia.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.eltavia.EltaViaMod;
import com.eltavia.integration.cctweaked.CCDiskHelper;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;

/**
 * {@code /ccdisk} command — utilities for the ComputerCraft disk system.
 *
 * <p>Sub-commands:
 * <ul>
 *   <li>{@code /ccdisk give <player> <diskName>} — gives a disk to the player.</li>
 *   <li>{@code /ccdisk list} — lists all available disk pack names from the mod jar.</li>
 * </ul>
 *
 * <p>Only usable by ops (permission level 2+).
 */
public final class CCDiskCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
            Commands.m_82127_("ccdisk")
                .requires(src -> src.m_6761_(2))
                .then(Commands.m_82127_("give")
                    .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("diskName", StringArgumentType.word())
                            .suggests((ctx, builder) -> {
                                // The names are fetched again each time suggestions are requested,
                                // so the offered list follows whatever the helper reports at that
                                // moment.
                                CCDiskHelper.getAvailableDiskNames()
                                            .forEach(builder::suggest);
                                return builder.buildFuture();
                            })
                            .executes(ctx -> CCDiskHelper.giveDisk(
                                ctx.getSource(),
                                EntityArgument.m_91474_(ctx, "player"),
                                StringArgumentType.getString(ctx, "diskName")
                            ))
                        )
                    )
                )
                .then(Commands.m_82127_("list")
                    .executes(ctx -> {
                        // The number of names found becomes the command's result: 0 when the jar
                        // holds no packs, 3 when it holds three.
                        List<String> names = CCDiskHelper.getAvailableDiskNames();
                        if (names.isEmpty()) {
                            // The empty case is sent through the same source call that the other
                            // commands use for their error messages.
                            ctx.getSource().m_81352_(
                                Component.m_237113_("[CCDisk] No disk packs found in the EltaVia jar.")
                            );
                        } else {
                            // The message is built inside a supplier, so the joined string is only
                            // created when the source actually asks for it.
                            ctx.getSource().m_288197_(
                                () -> Component.m_237113_("[CCDisk] Available disk packs: " + String.join(", ", names)),
                                false
                            );
                        }
                        return names.size();
                    })
                )
        );
        // This is logged once per registration, not once per use of the command.
        EltaViaMod.LOGGER.info("[EltaVia] Registered /ccdisk (give <player> <diskName>, list)");
    }

    /**
     * All members are static, so the class is never instantiated.
     */
    private CCDiskCommand() {}
}
