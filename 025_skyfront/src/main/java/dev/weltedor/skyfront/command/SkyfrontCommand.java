/*
 * Builds the permission-gated /skyfront command tree and the chat replies it sends. The attack
 * branch keeps the start chunk ticking, then spawns a ShahedEntity that flies from a start point
 * toward a block target in "low" or "high" mode. The config branch reads and changes
 * SkyfrontConfig values, reloads them from file and then broadcasts the drone tuning. The map
 * branch clears WorldMapData and restarts the shared WorldMapScanner, or reports scan progress.
 * Small builders (toggle, change) and message helpers (line, value, onOff, zoneState, say) keep
 * the tree short and make every reply follow the same key-and-style pattern.
 */
package dev.weltedor.skyfront.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import dev.weltedor.skyfront.config.SkyfrontConfig;
import dev.weltedor.skyfront.drone.DroneTuningSync;
import dev.weltedor.skyfront.entity.ShahedEntity;
import dev.weltedor.skyfront.util.ChunkLoadHelper;
import dev.weltedor.skyfront.worldmap.WorldMapData;
import dev.weltedor.skyfront.worldmap.WorldMapScanner;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public class SkyfrontCommand {

    /**
     * Style values handed to each message's style lambda. TITLE marks headings and scan progress,
     * LABEL marks label text, VALUE marks plain values, and GOOD and BAD mark on/enabled and
     * off/disabled outcomes.
     */
    private static final int TITLE = 0xFFFF55;
    private static final int LABEL = 0xAAAAAA;
    private static final int VALUE = 0x55FFFF;
    private static final int GOOD = 0x55FF55;
    private static final int BAD = 0xFF5555;

    /**
     * Picks between two translation keys rather than formatting the boolean, so "on" and "off"
     * follow the client language. showConfig, toggle and zoneState all reuse it.
     */
    private static MutableComponent onOff(boolean value) {
        return value
                ? Component.m_237115_("command.sfw.config.on").m_130938_(s -> s.m_178520_(GOOD))
                : Component.m_237115_("command.sfw.config.off").m_130938_(s -> s.m_178520_(BAD));
    }

    /**
     * A bare "config" runs showConfig, and each child literal narrows the output. "particles" does
     * not use toggle because its node also prints the multiplier and has its own "multiplier"
     * child, so it wires enable and disable through change directly.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> configCommand() {
        return Commands.m_82127_("config")
                .executes(SkyfrontCommand::showConfig)
                .then(Commands.m_82127_("reload")
                        .executes(SkyfrontCommand::reloadConfig))
                .then(Commands.m_82127_("particles")
                        .executes(ctx -> {
                            // Reading the "particles" node alone prints both the flag and the
                            // multiplier, since both settings live under this node.
                            say(ctx, line("command.sfw.config.particles", onOff(SkyfrontConfig.areExplosionParticlesEnabled())));
                            say(ctx, line("command.sfw.config.particle_mult", value(SkyfrontConfig.getParticleMultiplier())));
                            return 1;
                        })
                        .then(change("enable", () -> SkyfrontConfig.setExplosionParticlesEnabled(true),
                                "command.sfw.config.particles.enabled", GOOD))
                        .then(change("disable", () -> SkyfrontConfig.setExplosionParticlesEnabled(false),
                                "command.sfw.config.particles.disabled", BAD))
                        .then(Commands.m_82127_("multiplier")
                                .then(Commands.m_82129_("value", IntegerArgumentType.integer(0, 500))
                                        .executes(ctx -> {
                                            // Brigadier has already rejected any value outside
                                            // 0..500 before this lambda runs, so amount is always
                                            // within that range here.
                                            int amount = IntegerArgumentType.getInteger(ctx, "value");
                                            SkyfrontConfig.setParticleMultiplier(amount);
                                            // The new amount is inserted as the translation
                                            // argument, so the reply echoes the stored number.
                                            ctx.getSource().m_288197_(() -> Component
                                                    .m_237110_("command.sfw.config.particle_mult.set", amount)
                                                    .m_130938_(s -> s.m_178520_(GOOD)), true);
                                            return 1;
                                        }))))
                .then(toggle("blockDamage", "command.sfw.config.block_damage",
                        SkyfrontConfig::doExplosionsBreakBlocks, SkyfrontConfig::setExplosionsBreakBlocks))
                .then(toggle("sounds", "command.sfw.config.sounds",
                        SkyfrontConfig::areCustomExplosionSoundsEnabled, SkyfrontConfig::setCustomExplosionSoundsEnabled))
                .then(Commands.m_82127_("zone")
                        .executes(ctx -> {
                            // The zone node shows both list states, each followed by its zone
                            // count from zoneState.
                            say(ctx, line("command.sfw.config.blacklist", blacklistState()));
                            say(ctx, line("command.sfw.config.whitelist", whitelistState()));
                            return 1;
                        })
                        .then(toggle("blacklist", "command.sfw.config.blacklist",
                                SkyfrontConfig::isBlacklistEnabled, SkyfrontConfig::setBlacklistEnabled))
                        .then(toggle("whitelist", "command.sfw.config.whitelist",
                                SkyfrontConfig::isWhitelistEnabled, SkyfrontConfig::setWhitelistEnabled)));
    }

    /**
     * Returns 0 and reports the expected path when no file was found, so no broadcast happens and
     * the existing values stay in place. Otherwise it returns 1 even if some entries were
     * rejected.
     */
    private static int reloadConfig(CommandContext<CommandSourceStack> ctx) {
        SkyfrontConfig.ReloadResult result = SkyfrontConfig.reloadFromFile();
        if (!result.fileFound()) {
            ctx.getSource().m_81352_(Component.m_237110_(
                    "command.sfw.config.reload.missing", "config/skyfront-common.toml"));
            return 0;
        }
        // The broadcast runs only after a successful file read, so the pushed tuning comes from
        // the freshly reloaded values. The source's server is passed in.
        DroneTuningSync.broadcast(ctx.getSource().m_81377_());
        ctx.getSource().m_288197_(() -> Component
                .m_237110_("command.sfw.config.reload.done", result.changed())
                .m_130938_(s -> s.m_178520_(GOOD)), true);
        // Rejected entry names are joined into one message, for example ["a", "b"] becomes "a, b".
        // This is sent as an extra message after the success line and does not change the return
        // value.
        if (!result.rejected().isEmpty()) {
            ctx.getSource().m_81352_(Component.m_237110_(
                    "command.sfw.config.reload.rejected", String.join(", ", result.rejected())));
        }
        return 1;
    }

    /**
     * Prints a TITLE heading and then one LABEL line per setting, in a fixed order. The file path
     * is the same literal used in the reload-missing message, so the two must be kept in step if
     * the path changes.
     */
    private static int showConfig(CommandContext<CommandSourceStack> ctx) {
        ctx.getSource().m_288197_(() -> Component.m_237115_("command.sfw.config.title")
                .m_130938_(s -> s.m_178520_(TITLE)), false);
        say(ctx, line("command.sfw.config.particles", onOff(SkyfrontConfig.areExplosionParticlesEnabled())));
        say(ctx, line("command.sfw.config.particle_mult", value(SkyfrontConfig.getParticleMultiplier())));
        say(ctx, line("command.sfw.config.block_damage", onOff(SkyfrontConfig.doExplosionsBreakBlocks())));
        say(ctx, line("command.sfw.config.sounds", onOff(SkyfrontConfig.areCustomExplosionSoundsEnabled())));
        say(ctx, line("command.sfw.config.blacklist", blacklistState()));
        say(ctx, line("command.sfw.config.whitelist", whitelistState()));
        say(ctx, line("command.sfw.config.file",
                Component.m_237113_("config/skyfront-common.toml").m_130938_(s -> s.m_178520_(VALUE))));
        return 1;
    }

    /**
     * Builds a literal with three behaviours: bare, it prints the current value; "enable" and
     * "disable" set it. The result keys are derived by suffix, so "command.sfw.config.sounds"
     * yields ".sounds.enabled" and ".sounds.disabled". current is read when the command runs, not
     * when the tree is built.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> toggle(
            String name, String key, BooleanSupplier current, Consumer<Boolean> set) {
        return Commands.m_82127_(name)
                .executes(ctx -> {
                    say(ctx, line(key, onOff(current.getAsBoolean())));
                    return 1;
                })
                .then(change("enable", () -> set.accept(true), key + ".enabled", GOOD))
                .then(change("disable", () -> set.accept(false), key + ".disabled", BAD));
    }

    /**
     * Runs the action first and only then sends doneKey in the given color. A thrown exception
     * therefore skips the confirmation. Returns 1 so brigadier counts one success.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> change(
            String name, Runnable action, String doneKey, int color) {
        return Commands.m_82127_(name)
                .executes(ctx -> {
                    action.run();
                    ctx.getSource().m_288197_(() -> Component.m_237115_(doneKey)
                            .m_130938_(s -> s.m_178520_(color)), true);
                    return 1;
                });
    }

    /**
     * Pairs the blacklist flag with the current FORBIDDEN_ZONES entries, which are read fresh on
     * each call.
     */
    private static MutableComponent blacklistState() {
        return zoneState(SkyfrontConfig.isBlacklistEnabled(), SkyfrontConfig.FORBIDDEN_ZONES.get());
    }

    /**
     * Same as blacklistState, but for the whitelist flag and ALLOWED_ZONES.
     */
    private static MutableComponent whitelistState() {
        return zoneState(SkyfrontConfig.isWhitelistEnabled(), SkyfrontConfig.ALLOWED_ZONES.get());
    }

    /**
     * Counts zones as the packed array length divided by four with integer division, so 12 entries
     * give 3 zones and 13 would also give 3. The enabled state is shown regardless of the count,
     * so "on" with zero zones is possible.
     */
    private static MutableComponent zoneState(boolean enabled, List<? extends String> zones) {
        int count = SkyfrontConfig.packZones(zones).length / 4;
        return onOff(enabled).m_7220_(Component.m_237110_("command.sfw.config.zone_count", count)
                .m_130938_(s -> s.m_178520_(LABEL)));
    }

    /**
     * String.valueOf accepts any object, so a null value is shown as the text "null" instead of
     * throwing.
     */
    private static MutableComponent value(Object value) {
        return Component.m_237113_(String.valueOf(value)).m_130938_(s -> s.m_178520_(VALUE));
    }

    /**
     * Wraps the argument as the single parameter of key, with the label style on the outer
     * component.
     */
    private static MutableComponent line(String key, Component argument) {
        return Component.m_237110_(key, argument).m_130938_(s -> s.m_178520_(LABEL));
    }

    /**
     * Passes false as the second argument, unlike change, reloadConfig and the attack handlers,
     * which pass true. All the read-only listings go through here.
     */
    private static void say(CommandContext<CommandSourceStack> ctx, Component message) {
        ctx.getSource().m_288197_(() -> message, false);
    }

    /**
     * Every branch sits behind the requires check with argument 2, so sources that fail it can't
     * see or run any subcommand. The attack path is "attack shahed <start> <target> low|high"; the
     * mode literal is the last node and carries the executes.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.m_82127_("skyfront")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82127_("attack")
                                .then(Commands.m_82127_("shahed")
                                        .then(Commands.m_82129_("start", Vec3Argument.m_120841_())
                                                .then(Commands.m_82129_("target", BlockPosArgument.m_118239_())
                                                        .then(Commands.m_82127_("low")
                                                                .executes(ctx -> {
                                                                    // start is parsed as an exact Vec3 and target as a
                                                                    // BlockPos. A Vec3 built from target is handed to
                                                                    // preloadChunks, which uses only start.
                                                                    Vec3 start = Vec3Argument.m_120844_(ctx, "start");
                                                                    BlockPos target = BlockPosArgument.m_264582_(ctx, "target");
                                                                    ServerLevel level = ctx.getSource().m_81372_();
                                                                    preloadChunks(level, start, Vec3.m_82512_(target));
                                                                    // Chunks are preloaded before the entity is created
                                                                    // and added, so the spawn chunk is already held
                                                                    // ticking when the level receives it. The mode is
                                                                    // passed as the plain string "low".
                                                                    ShahedEntity shahed = new ShahedEntity(
                                                                            level, start,
                                                                            target,
                                                                            "low"
                                                                    );

                                                                    level.m_7967_(shahed);

                                                                    ctx.getSource().m_288197_(() ->
                                                                            Component.m_237115_("command.sfw.shahed.low")
                                                                            .m_130938_(s -> s.m_178520_(GOOD)),
                                                                            true
                                                                    );
                                                                    return 1;
                                                                }))
                                                        .then(Commands.m_82127_("high")
                                                                .executes(ctx -> {
                                                                    // Identical to the low branch except for the mode
                                                                    // string "high" and the reply key. A change to one
                                                                    // branch usually needs the same change in the other.
                                                                    Vec3 start = Vec3Argument.m_120844_(ctx, "start");
                                                                    BlockPos target = BlockPosArgument.m_264582_(ctx, "target");
                                                                    ServerLevel level = ctx.getSource().m_81372_();
                                                                    preloadChunks(level, start, Vec3.m_82512_(target));
                                                                    ShahedEntity shahed = new ShahedEntity(
                                                                            level, start,
                                                                            target,
                                                                            "high"
                                                                    );

                                                                    level.m_7967_(shahed);
                                                                    ctx.getSource().m_288197_(() ->
                                                                                    Component.m_237115_("command.sfw.shahed.high")
                                                                                    .m_130938_(s -> s.m_178520_(GOOD)),
                                                                            true
                                                                    );
                                                                    return 1;
                                                                })
                                                                )))))
                        .then(configCommand())
                        .then(Commands.m_82127_("map")
                                .then(Commands.m_82127_("rescan")
                                        .executes(ctx -> {
                                            // WorldMapData is fetched for the sender's level, but
                                            // the scanner comes from getInstance() with no level,
                                            // so one scanner object serves every rescan.
                                            ServerLevel level = ctx.getSource().m_81372_();
                                            WorldMapData data = WorldMapData.get(level);

                                            // Clear existing data and start new scan
                                            data.clear();
                                            // Clearing runs before startScan, so colors from an
                                            // older scan are not mixed with new results.
                                            WorldMapScanner.getInstance().startScan(level);

                                            ctx.getSource().m_288197_(() ->
                                                    Component.m_237113_("Map rescan started")
                                                            .m_130938_(s -> s.m_178520_(GOOD)), true);
                                            return 1;
                                        }))
                                .then(Commands.m_82127_("status")
                                        .executes(ctx -> {
                                            // The scanner is checked before the saved data, so a
                                            // running scan reports progress, for example
                                            // "Scanning: 40/256 chunks", even when the data
                                            // already holds a finished scan.
                                            WorldMapScanner scanner = WorldMapScanner.getInstance();
                                            ServerLevel level = ctx.getSource().m_81372_();
                                            WorldMapData data = WorldMapData.get(level);

                                            if (scanner.isScanning()) {
                                                ctx.getSource().m_288197_(() ->
                                                        Component.m_237113_(String.format("Scanning: %d/%d chunks",
                                                                        scanner.getProgress(), scanner.getTotalChunks()))
                                                                .m_130938_(s -> s.m_178520_(TITLE)), false);
                                            } else if (data.isScanComplete()) {
                                                // Reached only when no scan is running and the
                                                // level's data marks the scan complete; it shows the
                                                // stored color count.
                                                ctx.getSource().m_288197_(() ->
                                                        Component.m_237113_(String.format("Scan complete: %d chunk colors",
                                                                        data.getColorCount()))
                                                                .m_130938_(s -> s.m_178520_(GOOD)), false);
                                            } else {
                                                // Covers a level with no completed scan and no scan
                                                // in progress; the command still returns 1.
                                                ctx.getSource().m_288197_(() ->
                                                        Component.m_237113_("Map not scanned")
                                                                .m_130938_(s -> s.m_178520_(BAD)), false);
                                            }
                                            return 1;
                                        }))));
    }

    private static void preloadChunks(ServerLevel level, Vec3 start, Vec3 target) {
        // Only the start chunk is kept ticking; the target position is not used.
        net.minecraft.world.level.ChunkPos spawn =
                ChunkLoadHelper.chunkAt(start.f_82479_, start.f_82481_);
        // The chunk comes from start's x and z only, so the start height never affects which chunk
        // is held.
        ChunkLoadHelper.keepTicking(level, spawn);
    }
}
