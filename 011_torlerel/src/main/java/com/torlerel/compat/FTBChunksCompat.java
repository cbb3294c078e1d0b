package com.torlerel.compat;

import com.torlerel.DeepSpaceMod;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.fml.ModList;

/**
 * Soft-dependency compat for FTB Chunks (FTB team).
 * All FTB Chunks API calls are reflective via cached Method/Constructor handles. On manager/API failure,
 * the checks degrade to "not claimed".
 */
public final class FTBChunksCompat {

    private FTBChunksCompat() {}

    /**
     * Evaluated once when the class initialises; later mod list changes are not seen.
     */
    private static final boolean FTBCHUNKS_LOADED =
            ModList.get().isLoaded("ftbchunks");

    private static volatile boolean reflectionReady  = false;
    private static volatile boolean reflectionFailed  = false;

    // API instance methods -- see FTBChunksAPI.API
    private static Method      mApi;              // static: FTBChunksAPI.api()
    private static Method      mIsManagerLoaded;  // instance: API.isManagerLoaded()
    private static Method      mGetManager;       // instance: API.getManager()
    private static Method      mGetChunk;         // instance: ClaimedChunkManager.getChunk(ChunkDimPos)
    private static Constructor<?> ctorChunkDimPos; // ChunkDimPos(ResourceKey, int, int)

    /**
     * Returns true if the chunk at the given coordinates is claimed by any FTB Chunks player/team.
     * Returns false if FTB Chunks is not installed, manager not loaded, or chunk not claimed.
     */
    public static boolean isChunkClaimed(ServerLevel level, int chunkX, int chunkZ) {
        if (!FTBCHUNKS_LOADED)  return false;
        // Once setup has failed it is never retried; every check reports "not claimed".
        if (reflectionFailed)   return false;

        try {
            if (!reflectionReady) initReflection();
            if (reflectionFailed) return false;

            Object api = mApi.invoke(null);

            // A null result fails on unboxing, is caught below, and reports "not claimed".
            Boolean managerLoaded = (Boolean) mIsManagerLoaded.invoke(api);
            if (!managerLoaded) return false;

            Object manager = mGetManager.invoke(api);
            if (manager == null) return false;

            Object dimPos  = ctorChunkDimPos.newInstance(level.m_46472_(), chunkX, chunkZ);
            Object claimed = mGetChunk.invoke(manager, dimPos);

            return claimed != null;

        } catch (Exception e) {
            DeepSpaceMod.LOGGER.debug("[FTBChunksCompat] Claim check failed [{},{}]: {}",
                    chunkX, chunkZ, e.getMessage());
            return false;
        }
    }

    /**
     * Returns true if a chunk is claimed by someone NOT in allowedOwners.
     * A chunk whose owner team is in allowedOwners, or whose owner counts claimantUUID as an ally,
     * is treated as allowed.
     */
    public static boolean isChunkClaimedByOther(ServerLevel level,
                                                 int chunkX, int chunkZ,
                                                 Set<UUID> allowedOwners,
                                                 UUID claimantUUID) {
        if (!FTBCHUNKS_LOADED) return false;
        if (reflectionFailed)  return false;

        try {
            if (!reflectionReady) initReflection();
            if (reflectionFailed) return false;

            Object api = mApi.invoke(null);
            Boolean managerLoaded = (Boolean) mIsManagerLoaded.invoke(api);
            if (!managerLoaded) return false;

            Object manager = mGetManager.invoke(api);
            if (manager == null) return false;

            Object dimPos  = ctorChunkDimPos.newInstance(level.m_46472_(), chunkX, chunkZ);
            Object claimed = mGetChunk.invoke(manager, dimPos);
            if (claimed == null) return false; // unclaimed — always safe

            // Claimed, nobody is allowed and no claimant to check as an ally -- treat as claimed by another team.
            if ((allowedOwners == null || allowedOwners.isEmpty()) && claimantUUID == null) return true;

            // Try to resolve the owner UUID via claimed.getTeamData().
            try {
                Method getTeamData = claimed.getClass().getMethod("getTeamData");
                Object teamData = getTeamData.invoke(claimed);
                if (teamData == null) return true; // claimed but no team data — assume other's

                // teamData.getTeam() -> FTBTeam; team.getId() -> UUID owner team id.
                // Failures here leave the owner unknown.
                java.util.UUID ownerUUID = null;
                try {
                    Method getTeam = teamData.getClass().getMethod("getTeam");
                    Object team = getTeam.invoke(teamData);
                    if (team != null) {
                        Method getId = team.getClass().getMethod("getId");
                        Object id = getId.invoke(team);
                        // An id that is not a UUID leaves the owner unknown, so only the ally
                        // check can still allow the chunk.
                        if (id instanceof java.util.UUID uid) ownerUUID = uid;
                    }
                } catch (Exception ignored) {
                    // owner stays unknown; fall through to the ally check
                }

                // An allowed owner wins before any ally check; an unknown owner never matches
                // here.
                if (ownerUUID != null && allowedOwners != null && allowedOwners.contains(ownerUUID)) return false;
                // Without a claimant no ally check is possible, so a claim not owned by an allowed
                // team counts as another's.
                if (claimantUUID == null) return true;

                // A missing isAlly method throws into the inner catch and so counts as claimed by
                // another.
                Method isAlly = teamData.getClass().getMethod("isAlly", UUID.class);
                Object ally = isAlly.invoke(teamData, claimantUUID);
                if (Boolean.TRUE.equals(ally)) {
                    DeepSpaceMod.LOGGER.debug(
                            "[FTBChunksCompat] Allowing claimed chunk [{},{}]: claimant {} is an FTB Chunks ally of claim owner {}.",
                            chunkX, chunkZ, claimantUUID, ownerUUID);
                    return false;
                }
                return true;
            } catch (Exception e) {
                DeepSpaceMod.LOGGER.debug(
                        "[FTBChunksCompat] Could not evaluate FTB Chunks claim ownership/alliance [{},{}]: {}",
                        chunkX, chunkZ, e.getMessage());
                // Once a chunk is known to be claimed, a failed ownership or ally lookup counts as
                // claimed by another, unlike the outer catch, which reports "not claimed".
                return true;
            }
        } catch (Exception e) {
            DeepSpaceMod.LOGGER.debug("[FTBChunksCompat] Claim-by-other check failed [{},{}]: {}",
                    chunkX, chunkZ, e.getMessage());
            // Any failure before the claim is found, including setup or manager lookup, reports
            // "not claimed".
            return false;
        }
    }

    /**
     * Runs at most once per successful setup; any missing class or method, or a null API instance,
     * lands in the catch and disables claim checks for the rest of the process.
     */
    private static void initReflection() {
        try {
            Class<?> apiClass         = Class.forName("dev.ftb.mods.ftbchunks.api.FTBChunksAPI");
            // Loaded only to confirm the nested API type exists, so init fails early when it does
            // not.
            Class.forName("dev.ftb.mods.ftbchunks.api.FTBChunksAPI$API");
            Class<?> managerClass     = Class.forName("dev.ftb.mods.ftbchunks.api.ClaimedChunkManager");
            Class<?> dimPosClass      = Class.forName("dev.ftb.mods.ftblibrary.math.ChunkDimPos");

            // FTBChunksAPI.api() — static, returns FTBChunksAPI.API instance
            mApi = apiClass.getMethod("api");

            // API instance methods (resolved from the actual returned object's class)
            Object apiInst = mApi.invoke(null);
            // Looked up on the runtime class of the returned instance rather than on a declared
            // interface type.
            mIsManagerLoaded = apiInst.getClass().getMethod("isManagerLoaded");
            mGetManager      = apiInst.getClass().getMethod("getManager");

            mGetChunk = managerClass.getMethod("getChunk", dimPosClass);

            ctorChunkDimPos = dimPosClass.getConstructor(
                    ResourceKey.class, int.class, int.class);

            reflectionReady = true;
            DeepSpaceMod.LOGGER.info(
                    "[FTBChunksCompat] Claim checking active " +
                    "(ftb-library-2001.2.10 + ftb-chunks-2001.3.6).");

        } catch (Exception e) {
            reflectionFailed = true;
            DeepSpaceMod.LOGGER.warn(
                    "[FTBChunksCompat] Could not init claim checking: {}. " +
                    "Generation will proceed without FTBChunks claim safety.", e.getMessage());
        }
    }
}
