/*
 * Registers two identical Brigadier command trees, under "ae2a" and "ae2_additions", when Forge
 * fires its command registration event. Each tree prints help at its bare root and offers a debug
 * flag that is written to config and pushed to the logger, a status summary, and cell subcommands
 * backed by InfiniteCellSavedData. Listing cells and suggesting UIDs only read saved data that is
 * already loaded. Giving a cell requires a UUID the saved data knows, builds a fresh cell item
 * tagged with it, and persists that item's inventory before handing it to the player.
 */
package org.galrator.ae2_additions.command;

import appeng.api.storage.cells.StorageCell;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.galrator.ae2_additions.AE2AdditionsMod;
import org.galrator.ae2_additions.cell.IInfiniteCell;
import org.galrator.ae2_additions.cell.InfiniteCellInventory;
import org.galrator.ae2_additions.cell.InfiniteCellItem;
import org.galrator.ae2_additions.cell.InfiniteCellSavedData;
import org.galrator.ae2_additions.config.Config;
import org.galrator.ae2_additions.util.DebugLogger;

/**
 * Commands for server admins.
 *
 * <p>Provides debug mode toggle, infinite cell listing, and controlled delivery
 * of already instantiated infinite cell UUIDs.</p>
 *
 * <p>Command tree: {@code /ae2a [debug|status|cell]} or {@code /ae2_additions [debug|status|cell]}
 * <ul>
 *   <li>{@code /ae2a debug set <true|false>} - Set debug mode</li>
 *   <li>{@code /ae2a debug get} - Get current debug mode status</li>
 *   <li>{@code /ae2a cell list} - List all instantiated infinite cell UUIDs</li>
 *   <li>{@code /ae2a cell give <player> <cell_uid>} - Give a cell to a player</li>
 * </ul>
 *
 * <p>"ae2a" is the short alias; "ae2_additions" is the full command name.</p>
 */
@Mod.EventBusSubscriber(modid = "ae2_additions", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AE2Command {

    private static final String ROOT_LITERAL = "ae2a";
    private static final String FULL_ROOT_LITERAL = "ae2_additions";
    /**
     * Uses the server's default time zone, so listed times follow the host clock rather than the
     * admin's own.
     */
    private static final DateTimeFormatter TIME_FORMATTER = DateTimeFormatter
        .ofPattern("yyyy-MM-dd HH:mm:ss")
        .withZone(ZoneId.systemDefault());

    /**
     * Used when the UID parses as a UUID but the saved data has no cell registered under it.
     */
    private static final DynamicCommandExceptionType INVALID_CELL_ID =
        new DynamicCommandExceptionType(value -> Component.m_237113_("未找到无限磁盘 UID: " + value));
    /**
     * Used when the argument is not a parsable UUID string at all, before any saved data is
     * consulted.
     */
    private static final DynamicCommandExceptionType MALFORMED_CELL_ID =
        new DynamicCommandExceptionType(value -> Component.m_237113_("无效的无限磁盘 UID: " + value));

    /**
     * Suggests the stored cell UUIDs as strings. When the saved data is not present, it returns an
     * empty suggestion set instead of creating the data.
     */
    private static final SuggestionProvider<CommandSourceStack> CELL_ID_SUGGESTIONS = (context, builder) -> {
        InfiniteCellSavedData data = InfiniteCellSavedData.getIfPresent(context.getSource().m_81377_());
        if (data == null) {
            return builder.buildFuture();
        }
        return SharedSuggestionProvider.m_82981_(data.getCellIds().stream().map(UUID::toString), builder);
    };

    private AE2Command() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Both roots are built by separate calls rather than one redirecting to the other, so
        // every subcommand works under either name.
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // Register short alias /ae2a
        dispatcher.register(buildRootCommand(ROOT_LITERAL));

        // Register full name /ae2_additions
        dispatcher.register(buildRootCommand(FULL_ROOT_LITERAL));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> buildRootCommand(String literal) {
        // A requires predicate on the root hides the root and all of its children, so the
        // subcommands below carry no checks of their own. Running the bare root prints help and
        // returns 1.
        return Commands.m_82127_(literal)
            .requires(source -> source.m_6761_(2))
            .then(buildDebugCommand())
            .then(buildStatusCommand())
            .then(buildCellCommand())
            .executes(ctx -> {
                sendHelp(ctx.getSource());
                return 1;
            });
    }

    private static ArgumentBuilder<CommandSourceStack, ?> buildCellCommand() {
        return Commands.m_82127_("cell")
            .then(Commands.m_82127_("list")
                .executes(AE2Command::listCells))
            .then(Commands.m_82127_("give")
                .then(buildDirectGiveCommand()));
    }

    private static ArgumentBuilder<CommandSourceStack, ?> buildDebugCommand() {
        return Commands.m_82127_("debug")
            .then(Commands.m_82127_("set")
                .then(Commands.m_82129_("value", BoolArgumentType.bool())
                    .executes(ctx -> {
                        // The value is set in config, then the config file is saved, then the
                        // logger flag is updated, so the running state matches what the next load
                        // would read.
                        boolean value = BoolArgumentType.getBool(ctx, "value");
                        Config.DEBUG_MODE.set(value);
                        Config.SPEC.save();
                        DebugLogger.setDebugEnabled(value);
                        ctx.getSource().m_288197_(() -> Component.m_237113_(
                            "调试模式已" + (value ? "§a开启" : "§c关闭")), true);
                        return 1;
                    })))
            .then(Commands.m_82127_("get")
                .executes(ctx -> {
                    // Reports the stored config value, not the logger's own flag, so it shows what
                    // the last set wrote.
                    boolean current = Config.DEBUG_MODE.get();
                    ctx.getSource().m_288197_(() -> Component.m_237113_(
                        "调试模式当前状态: " + (current ? "§a开启" : "§c关闭")), false);
                    return 1;
                }));
    }

    private static ArgumentBuilder<CommandSourceStack, ?> buildStatusCommand() {
        return Commands.m_82127_("status")
            .executes(ctx -> {
                // Only the debug line reflects live state; the storage cell line is fixed text.
                ctx.getSource().m_288197_(() -> Component.m_237113_(
                    "§6=== AE2 Additions 状态 ==="), false);
                ctx.getSource().m_288197_(() -> Component.m_237113_(
                    "§7调试模式: " + (Config.DEBUG_MODE.get() ? "§a开启" : "§c关闭")), false);
                ctx.getSource().m_288197_(() -> Component.m_237113_(
                    "§7无限存储元件: §a已启用"), false);
                return 1;
            });
    }

    private static ArgumentBuilder<CommandSourceStack, ?> buildDirectGiveCommand() {
        return Commands.m_82129_("player", EntityArgument.m_91466_())
            .then(Commands.m_82129_("cell_uid", StringArgumentType.word())
                .suggests(CELL_ID_SUGGESTIONS)
                .executes(AE2Command::giveCell));
    }

    /**
     * The UID is parsed before saved data is touched. For example "abc" fails with
     * MALFORMED_CELL_ID, while a well-formed UUID with no stored cell fails with INVALID_CELL_ID.
     */
    private static int giveCell(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = EntityArgument.m_91474_(context, "player");
        String rawCellId = StringArgumentType.getString(context, "cell_uid");

        UUID cellId;
        try {
            cellId = UUID.fromString(rawCellId);
        } catch (IllegalArgumentException exception) {
            throw MALFORMED_CELL_ID.create(rawCellId);
        }

        // Uses get here, whereas listing and suggestions use getIfPresent and handle a null
        // result.
        InfiniteCellSavedData data = InfiniteCellSavedData.get(context.getSource().m_81377_());
        if (!data.hasCell(cellId)) {
            throw INVALID_CELL_ID.create(cellId);
        }

        // The new stack carries only the UUID. An InfiniteCellInventory is wrapped around it with
        // a null third argument and persisted at once, so whatever persist writes is on the stack
        // before the player receives it.
        ItemStack stack = new ItemStack(AE2AdditionsMod.INFINITE_STORAGE_CELL.get());
        IInfiniteCell.setCellId(stack, cellId);
        StorageCell storageCell = new InfiniteCellInventory(stack,
            (InfiniteCellItem) AE2AdditionsMod.INFINITE_STORAGE_CELL.get(), null);
        storageCell.persist();

        // If adding to the inventory returns false, the stack goes through the second player call
        // instead of being left unused inside the command.
        if (!player.m_150109_().m_36054_(stack)) {
            player.m_36176_(stack, false);
        }

        context.getSource().m_288197_(() -> Component.m_237113_(
            "已发放无限磁盘 UID: " + cellId), true);
        return 1;
    }

    /**
     * Returns the number of listed cells as the command result, or 0 when the data is absent or
     * holds no cells. Each cell produces three lines: a header, the last player and the last time.
     */
    private static int listCells(CommandContext<CommandSourceStack> context) {
        InfiniteCellSavedData data = InfiniteCellSavedData.getIfPresent(context.getSource().m_81377_());
        if (data == null) {
            context.getSource().m_81352_(Component.m_237113_("当前服务端未加载无限磁盘数据。"));
            return 0;
        }

        List<UUID> cellIds = data.getCellIds();
        if (cellIds.isEmpty()) {
            context.getSource().m_81352_(Component.m_237113_("当前没有已实例化的无限磁盘 UID。"));
            return 0;
        }

        context.getSource().m_288197_(() -> Component.m_237113_(
            "已实例化的无限磁盘 UID 共 " + cellIds.size() + " 个："), false);

        for (UUID cellId : cellIds) {
            // The audit info may be null; both formatters below turn a null record into the
            // placeholder text.
            InfiniteCellSavedData.CellAuditInfo auditInfo = data.getCellAuditInfo(cellId);
            context.getSource().m_288197_(() -> formatCellHeader(cellId), false);
            context.getSource().m_288197_(() -> formatCellAuditLine("最后玩家", getLastPlayerName(auditInfo)), false);
            context.getSource().m_288197_(() -> formatCellAuditLine("最后时间", formatOperateTime(auditInfo)), false);
        }

        return cellIds.size();
    }

    /**
     * The label is gold and the UUID yellow, so the header stands out from the grey audit lines
     * beneath it.
     */
    private static Component formatCellHeader(UUID cellId) {
        return Component.m_237113_("磁盘 UUID: ").m_130940_(ChatFormatting.GOLD)
            .m_7220_(Component.m_237113_(cellId.toString()).m_130940_(ChatFormatting.YELLOW));
    }

    /**
     * The two-space indent nests each audit line under its cell header.
     */
    private static Component formatCellAuditLine(String label, String value) {
        return Component.m_237113_("  " + label + ": ").m_130940_(ChatFormatting.GRAY)
            .m_7220_(Component.m_237113_(value).m_130940_(ChatFormatting.WHITE));
    }

    private static String getLastPlayerName(InfiniteCellSavedData.CellAuditInfo auditInfo) {
        // A null record, a null name and a blank name all produce the same placeholder.
        if (auditInfo == null || auditInfo.playerName() == null || auditInfo.playerName().isBlank()) {
            return "无";
        }
        return auditInfo.playerName();
    }

    private static String formatOperateTime(InfiniteCellSavedData.CellAuditInfo auditInfo) {
        if (auditInfo == null) {
            return "无";
        }
        return formatOperateTime(auditInfo.operateAt());
    }

    private static String formatOperateTime(long operateAt) {
        // Zero or negative values mean no recorded operation. Positive values are read as epoch
        // milliseconds.
        if (operateAt <= 0L) {
            return "无";
        }

        // If formatting fails, for instance on an instant outside the formatter's range, the
        // placeholder is shown and the rest of the listing still prints.
        try {
            return TIME_FORMATTER.format(Instant.ofEpochMilli(operateAt));
        } catch (Exception ignored) {
            return "无";
        }
    }

    /**
     * The help text is fixed and names the short alias throughout; only the last line shows the
     * full prefix.
     */
    private static void sendHelp(CommandSourceStack source) {
        source.m_288197_(() -> Component.m_237113_("§6=== AE2 Additions 命令帮助 ==="), false);
        source.m_288197_(() -> Component.m_237113_("§7/ae2a status §8- 查看模组状态"), false);
        source.m_288197_(() -> Component.m_237113_("§7/ae2a debug set <true|false> §8- 设置调试模式"), false);
        source.m_288197_(() -> Component.m_237113_("§7/ae2a cell list §8- 列出全部已实例化无限磁盘 UID"), false);
        source.m_288197_(() -> Component.m_237113_("§7/ae2a cell give <玩家> <磁盘UID> §8- 发放已实例化的无限磁盘"), false);
        source.m_288197_(() -> Component.m_237113_("§7/ae2_additions cell list §8- 完整前缀入口"), false);
    }
}
