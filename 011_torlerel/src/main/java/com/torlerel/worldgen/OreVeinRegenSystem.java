package com.torlerel.worldgen;

import com.torlerel.DeepSpaceMod;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

/**
 * Regenerates GT bedrock ore veins in the Deep Space dimension over time.
 *
 * GT ore veins are finite: each vein has {@code operationsRemaining}, and
 * once it drains to zero the vein produces nothing.
 *
 * This system wakes every 5 minutes (6000 ticks), reads the Deep Space
 * level's {@code BedrockOreVeinSavedData.veinOres} map, and bumps every
 * entry below {@link #MAX_OPERATIONS} by +8, capped at {@link #MAX_OPERATIONS}.
 * The live entries are mutated through reflection on the GT API, and the
 * saved data is marked dirty when anything changed.
 *
 * Cadence: every ~5 minutes per server. Per cycle the work is O(veins).
 */
@Mod.EventBusSubscriber(modid = "deepspace")
public final class OreVeinRegenSystem {

    /** Upper bound for a vein's remaining operations after regeneration. */
    public static final int MAX_OPERATIONS = 160;

    private OreVeinRegenSystem() {}

    /** Server ticks between regen passes — 5 minutes at 20 TPS. */
    private static final int REGEN_INTERVAL_TICKS = 6000;
    /** Per-cycle regeneration amount. An entry at 0 needs ceil(cap/this) cycles. */
    private static final int REGEN_AMOUNT = 8;

    /**
     * Counts only END-phase ticks while gtceu is loaded; static, so one counter is shared by the
     * whole server.
     */
    private static int tickCounter = 0;

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Each server tick fires START and END; keeping END counts every tick once.
        if (event.phase != TickEvent.Phase.END) return;
        if (!ModList.get().isLoaded("gtceu")) return;
        // Pre-increment: the pass runs on the 6000th counted tick, then the counter restarts.
        if (++tickCounter < REGEN_INTERVAL_TICKS) return;
        tickCounter = 0;

        MinecraftServer server = event.getServer();
        if (server == null) return;
        ServerLevel deepSpaceLevel = findDeepSpaceLevel(server);
        if (deepSpaceLevel == null) return;

        regenVeins(deepSpaceLevel);
    }

    private static ServerLevel findDeepSpaceLevel(MinecraftServer server) {
        for (ServerLevel level : server.m_129785_()) {
            ResourceKey<Level> key = level.m_46472_();
            // Matches the dimension id deepspace:deep_space by namespace and path.
            if ("deepspace".equals(key.m_135782_().m_135827_())
                    && "deep_space".equals(key.m_135782_().m_135815_())) {
                return level;
            }
        }
        return null;
    }

    private static void regenVeins(ServerLevel level) {
        try {
            Class<?> savedDataClass = Class.forName(
                    "com.gregtechceu.gtceu.api.data.worldgen.bedrockore.BedrockOreVeinSavedData");
            Method getOrCreate = savedDataClass.getMethod("getOrCreate", ServerLevel.class);
            // getOrCreate is static, hence the null receiver.
            Object savedData = getOrCreate.invoke(null, level);
            if (savedData == null) return;

            Field veinOresField = savedDataClass.getField("veinOres");
            @SuppressWarnings("unchecked")
            HashMap<Object, Object> veinOres =
                    (HashMap<Object, Object>) veinOresField.get(savedData);

            Class<?> entryClass = Class.forName(
                    "com.gregtechceu.gtceu.api.data.worldgen.bedrockore.OreVeinWorldEntry");
            Method getOps = entryClass.getMethod("getOperationsRemaining");
            Method setOps = entryClass.getMethod("setOperationsRemaining", int.class);
            int regenCount = 0;

            // Entries are changed in place; the map itself is not modified during iteration.
            for (Object entry : veinOres.values()) {
                if (entry == null) continue;
                int current = (Integer) getOps.invoke(entry);
                // Entries already at or above the cap are left as they are, never lowered.
                if (current >= MAX_OPERATIONS) continue;

                // Example: 0 reaches 160 after 20 passes (100 minutes); 157 becomes 160.
                int newOps = Math.min(current + REGEN_AMOUNT, MAX_OPERATIONS);
                setOps.invoke(entry, newOps);
                regenCount++;
            }

            if (regenCount > 0) {
                try {
                    // Without marking dirty the raised values may not be saved with the level; a
                    // failure here is ignored and the count is still logged.
                    // Inherited SavedData#setDirty(), looked up by its runtime (SRG) name.
                    Method setDirty = savedDataClass.getMethod("m_77762_");
                    setDirty.invoke(savedData);
                } catch (Exception ignored) {}
                DeepSpaceMod.LOGGER.debug(
                        "[OreVeinRegen] Regenerated {} ore veins in Deep Space (+{} ops each)",
                        regenCount, REGEN_AMOUNT);
            }
        } catch (ClassNotFoundException ignored) {
            // GT not installed.
        } catch (Exception e) {
            // Other reflection failures are logged and the pass runs again on the next interval.
            DeepSpaceMod.LOGGER.warn(
                    "[OreVeinRegen] Regen pass failed: {} ({})",
                    e.getClass().getSimpleName(), e.getMessage());
        }
    }
}
