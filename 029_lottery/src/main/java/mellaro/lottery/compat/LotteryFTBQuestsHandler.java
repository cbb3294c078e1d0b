package mellaro.lottery.compat;

import dev.ftb.mods.ftbquests.quest.BaseQuestFile;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.ItemTask;
import dev.ftb.mods.ftbquests.quest.task.Task;

import mellaro.lottery.scheduler.LotteryDrawEngine;
import mellaro.lottery.storage.LotteryWSD;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Optional FTB Quests compat: every Doge Coin submitted for a quest adds
 * {@code doge_coin_count * 0.25} to the lottery pot.
 *
 * <p>Strategy: poll each team's per-task progress on a slow tick cadence
 * (every 20 server ticks = ~1 s) and compare against the last seen value
 * stored in an in-memory map. When the delta is positive, that's a "submit"
 * and we credit the pot and notify team members.</p>
 *
 * <p>Detection target: {@code ItemTask(gtmutils:doge_coin)}; progress is
 * tracked per team and task id.</p>
 */
public class LotteryFTBQuestsHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger("dicemclottery.ftbquests");
    private static final ResourceLocation DOGE_COIN_RL =
            new ResourceLocation("gtmutils", "doge_coin");
    private static final double DOGE_COIN_RATE = 0.25;
    private static final int CHECK_INTERVAL_TICKS = 20;
    private static final int TASK_CACHE_REFRESH_TICKS = 200;

    /** teamId → taskId → last-tracked progress. */
    private final Map<UUID, Map<Long, Long>> lastKnownProgress = new HashMap<>();

    /**
     * Cached list of ItemTasks targeting doge_coin. Refreshed every
     * 200 ticks.
     */
    private final List<ItemTask> dogeTaskCache = new ArrayList<>();

    private int ticksSinceLastCheck = 0;
    /**
     * Starts at the threshold so the first check after startup builds the cache at once.
     */
    private int ticksSinceTaskCacheRefresh = TASK_CACHE_REFRESH_TICKS;

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // END phase only, so the counters advance once per server tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (event.side != LogicalSide.SERVER) return;

        ticksSinceLastCheck++;
        // This counter keeps growing while the quest file is unavailable. The cache is then
        // rebuilt on the first check once it is. With a 20-tick cadence and a 200-tick threshold,
        // that is every tenth check.
        ticksSinceTaskCacheRefresh++;
        if (ticksSinceLastCheck < CHECK_INTERVAL_TICKS) return;
        ticksSinceLastCheck = 0;

        ServerQuestFile sqf = ServerQuestFile.INSTANCE;
        if (sqf == null || !sqf.isServerSide()) return;

        if (ticksSinceTaskCacheRefresh >= TASK_CACHE_REFRESH_TICKS) {
            ticksSinceTaskCacheRefresh = 0;
            refreshDogeTaskCache(sqf);
        }
        // The cache is also empty when the task list could not be read, so polling pauses until
        // the next refresh.
        if (dogeTaskCache.isEmpty()) return;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        Collection<TeamData> allTeams = sqf.getAllTeamData();
        for (TeamData teamData : allTeams) {
            // Only inspect teams with at least one online member — saves the
            // work for offline teams.
            if (teamData.getOnlineMembers().isEmpty()) continue;
            UUID teamId = teamData.getTeamId();
            // While a team is offline its baseline is not updated. Progress made meanwhile is
            // credited once a member is online again.
            Map<Long, Long> teamProgress = lastKnownProgress.computeIfAbsent(teamId, k -> new HashMap<>());

            for (ItemTask dogeTask : dogeTaskCache) {
                long taskId = dogeTask.id;
                long currentProgress = teamData.getProgress(dogeTask);
                // -1 means no baseline yet; real progress is never expected to be negative.
                long lastProgress = teamProgress.getOrDefault(taskId, -1L);

                if (lastProgress == -1L) {
                    // First time we've seen this team + task — record the
                    // current value as a baseline without crediting the pot
                    // (we have no delta to compute yet).
                    teamProgress.put(taskId, currentProgress);
                    continue;
                }

                // A drop in progress (for example a reset) credits nothing, but the baseline still
                // moves down at the end. Coins submitted again after a reset are credited again.
                long delta = currentProgress - lastProgress;
                if (delta > 0) {
                    // Example: progress 4 → 10 gives a delta of 6, so 6 × 0.25 = 1.5 is added.
                    double potAdd = delta * DOGE_COIN_RATE;
                    LotteryDrawEngine.addToPot(server, potAdd);
                    String teamName = teamData.getName();
                    LOGGER.info("[dicemclottery] FTB Quests: team '{}' submitted {} doge_coin, adding ${} to lottery pot (new pot: ${})",
                            teamName, delta, LotteryDrawEngine.fmt(potAdd),
                            LotteryDrawEngine.fmt(LotteryWSD.get(server).pot));
                    String msg = "[Lottery] " + delta + " Doge Coin submitted by your team — $"
                            + LotteryDrawEngine.fmt(potAdd) + " added to the pot!";
                    Component comp = Component.m_237113_(msg);
                    // Only online members that are ServerPlayer instances receive the message.
                    for (var member : teamData.getOnlineMembers()) {
                        if (member instanceof ServerPlayer sp) {
                            sp.m_213846_(comp);
                        }
                    }
                }
                // The baseline is stored for every delta, positive or not, so each coin is
                // credited once.
                teamProgress.put(taskId, currentProgress);
            }
        }
    }

    /** Rebuild the doge_coin ItemTask cache from the current quest file. */
    private void refreshDogeTaskCache(BaseQuestFile sqf) {
        // Cleared before fetching, so a failure leaves no stale tasks behind.
        dogeTaskCache.clear();
        List<Task> allTasks;
        try {
            allTasks = sqf.getAllTasks();
        } catch (Exception e) {
            LOGGER.warn("[dicemclottery] Failed to get FTB Quests task list: {}", e.getMessage());
            return;
        }
        for (Task task : allTasks) {
            if (task instanceof ItemTask itemTask) {
                ItemStack stack = itemTask.getItemStack();
                if (stack == null || stack.m_41619_()) continue;
                ResourceLocation itemRl = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
                // The registry key may be null; calling equals on the constant handles that
                // without a check.
                if (DOGE_COIN_RL.equals(itemRl)) {
                    dogeTaskCache.add(itemTask);
                }
            }
        }
        if (!dogeTaskCache.isEmpty()) {
            LOGGER.info("[dicemclottery] Found {} FTB Quests doge_coin ItemTask(s) to monitor.", dogeTaskCache.size());
        }
    }

    /**
     * Called when the quest book is reloaded/resynced; drops cached state so
     * we recompute deltas from the new baseline.
     */
    public void onQuestFileReloaded() {
        // The next poll re-baselines every team. Submissions between the last poll and the reload
        // are not credited.
        lastKnownProgress.clear();
        dogeTaskCache.clear();
        // Forces a cache rebuild on the next check.
        ticksSinceTaskCacheRefresh = TASK_CACHE_REFRESH_TICKS;
        LOGGER.info("[dicemclottery] FTB Quests compat: progress cache cleared due to quest reload.");
    }
}
