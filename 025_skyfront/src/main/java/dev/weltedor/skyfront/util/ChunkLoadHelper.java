package dev.weltedor.skyfront.util;

import java.lang.reflect.Method;
import java.util.Comparator;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Держит чанки под Шахедом загруженными.
 *
 * <p>Два режима:
 * <ul>
 *   <li><b>Forge</b> — только ванильные тикеты {@link TicketType}.</li>
 *   <li><b>Гибридное Bukkit/Paper ядро</b> — те же тикеты плюс асинхронная загрузка
 *       {@code World#getChunkAtAsync(x, z, true)} через рефлексию.</li>
 * </ul>
 */
public final class ChunkLoadHelper {
    private static final Logger LOGGER = LogManager.getLogger("SFW-ChunkLoader");
    private static final int TICKET_LIFETIME_TICKS = 60;

    /** Собственный тип тикета для чанков Шахеда. */
    public static final TicketType<ChunkPos> SHAHED_TICKET =
            TicketType.m_9465_("skyfront_shahed", java.util.Comparator.comparingLong(ChunkPos::m_45588_), 60);

    private enum Mode { UNKNOWN, FORGE_TICKETS, YOUER_ASYNC }

    /**
     * Shared by all levels: the first level passed to detect decides it, and it is never reset to
     * UNKNOWN.
     */
    private static Mode mode = Mode.UNKNOWN;
    private static Method getBukkitWorld;
    private static Method getChunkAtAsync;
    /** Радиус тикета вокруг центра в {@link #keepTicking}. */
    private static final int TICKING_RADIUS = 3;

    private ChunkLoadHelper() {
    }

    /**
     * Однократно определяет режим через рефлексию: если доступны Bukkit и
     * {@code getChunkAtAsync}, включается асинхронная загрузка, иначе — только тикеты.
     */
    private static void detect(ServerLevel level) {
        if (mode != Mode.UNKNOWN) return;
        try {
            Class.forName("org.bukkit.Bukkit"); // проверка наличия Bukkit
            // Any failure here, including a missing class or method, lands in the catch and
            // selects ticket-only mode.
            Method getWorld = level.getClass().getMethod("getWorld");
            Object bukkitWorld = getWorld.invoke(level);
            Method async = bukkitWorld.getClass()
                    .getMethod("getChunkAtAsync", int.class, int.class, boolean.class);
            // Only the Method objects are cached; requestAsync fetches the world again for each
            // level it gets.
            getBukkitWorld = getWorld;
            getChunkAtAsync = async;
            mode = Mode.YOUER_ASYNC;
            LOGGER.info("[SFW] Hybrid Bukkit/Paper core detected - use ASYNC chunk loading");
        } catch (Throwable t) {
            // Bukkit недоступен — только ванильные тикеты под Forge.
            mode = Mode.FORGE_TICKETS;
            LOGGER.info("[SFW] Forge server \u2014 use vanilla chunk loading");
        }
    }

    /**
     * Держит {@code center} тикающим: тикет радиуса {@code TICKING_RADIUS} и, на гибридном ядре,
     * асинхронная загрузка центра.
     */
    public static void keepTicking(ServerLevel level, ChunkPos center) {
        detect(level);
        ServerChunkCache chunks = level.m_7726_();
        // The ticket is added before the async request, so the chunk is held even if that request
        // fails.
        chunks.m_8387_(SHAHED_TICKET, center, TICKING_RADIUS, center);
        requestAsync(level, center);
    }

    /**
     * Держит {@code center} загруженным тикетом радиуса 0; асинхронная загрузка запрашивается,
     * только если чанк сейчас не загружен.
     */
    public static void keepLoaded(ServerLevel level, ChunkPos center) {
        detect(level);
        level.m_7726_().m_8387_(SHAHED_TICKET, center, 0, center);
        if (level.m_7726_().m_7131_(center.f_45578_, center.f_45579_) == null) {
            requestAsync(level, center);
        }
    }

    /**
     * Упреждающая подгрузка следующего чанка: тикет радиуса 0 и асинхронная загрузка на гибридном ядре.
     */
    public static void preloadAhead(ServerLevel level, ChunkPos next) {
        detect(level);
        level.m_7726_().m_8387_(SHAHED_TICKET, next, 0, next);
        requestAsync(level, next);
    }

    /**
     * Does nothing outside YOUER_ASYNC mode, so callers can invoke it unconditionally.
     */
    private static void requestAsync(ServerLevel level, ChunkPos target) {
        if (mode != Mode.YOUER_ASYNC) {
            return;
        }
        // При ошибке асинхронная загрузка отключается насовсем.
        try {
            Object bukkitWorld = getBukkitWorld.invoke(level);
            getChunkAtAsync.invoke(bukkitWorld, target.f_45578_, target.f_45579_, true);
        } catch (Throwable t) {
            // Lasts for the rest of the process: detect never runs again because mode is no longer
            // UNKNOWN.
            mode = Mode.FORGE_TICKETS;
            LOGGER.warn("[SFW] Paper async chunk load failed, falling back to vanilla chunk tickets only", t);
        }
    }

    public static ChunkPos chunkAt(double x, double z) {
        // The y value does not affect the chunk, so 0 is passed.
        return new ChunkPos(BlockPos.m_274561_(x, 0.0, z));
    }
}
