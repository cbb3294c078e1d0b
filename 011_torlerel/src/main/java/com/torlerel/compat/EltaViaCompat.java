package com.torlerel.compat;

import com.torlerel.DeepSpaceMod;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * EltaVia integration for:
 *  A. CO2 plant growth: crops inside oxygen fields need CO2 coverage, and grow
 *     at roughly 3× speed (two extra random ticks) inside CO2 coverage
 *  B. Fire damage 1.5× at positions with oxygen coverage but no CO2 coverage
 *
 * All EltaVia API calls go through EltaViaBridge (plain reflection, no mixin).
 */
public final class EltaViaCompat {

    private EltaViaCompat() {}

    /**
     * Stops a second registration, which would make every handler run twice per event.
     */
    private static boolean registered = false;

    /**
     * Set per thread while the extra ticks run. Post events fired by those ticks are then ignored,
     * which stops the handler from recursing into itself.
     */
    public static final ThreadLocal<Boolean> EXTRA_CO2_GROWTH_TICK = ThreadLocal.withInitial(() -> false);

    public static void register() {
        if (registered) return;
        registered = true;
        MinecraftForge.EVENT_BUS.register(EltaViaCompat.class);
        DeepSpaceMod.LOGGER.info(
                "[DeepSpace/EltaViaCompat] Plant-growth CO2 gate, CO2 3x boost, " +
                "and pure-O2 fire damage 1.5x registered."
        );
    }

    /* ---- A. Plant growth: CO2 required + 3× boost post-tick ---- */

    /**
     * Pre-tick: inside a EltaVia oxygen field, crops only grow where there is
     * also CO2 coverage. Outside any oxygen field growth is left alone.
     */
    @SubscribeEvent
    public static void onCropGrowPre(BlockEvent.CropGrowEvent.Pre event) {
        if (event.getLevel().m_5776_()) return;

        BlockPos pos = event.getPos();

        /* No oxygen field at all \u2192 leave growth alone */
        if (!EltaViaBridge.hasAnyActiveOxygenField(event.getLevel(), pos)) return;

        /* Oxygen field present but NO CO2 coverage \u2192 suppress growth. */
        if (!EltaViaBridge.hasCO2Coverage(event.getLevel(), pos)) {
            // Only positions inside an oxygen field without CO2 are denied. Everywhere else the
            // result is left at its default.
            event.setResult(Event.Result.DENY);
        }
        /* Oxygen field + CO\u2082 coverage \u2192 normal growth via natural random tick */
    }

    /** Post-tick: two extra random ticks at CO2-covered positions. */
    @SubscribeEvent
    public static void onCropGrowPost(BlockEvent.CropGrowEvent.Post event) {
        if (event.getLevel().m_5776_()) return;
        if (EXTRA_CO2_GROWTH_TICK.get()) return; // re-entrant guard
        BlockPos pos = event.getPos();
        // Unlike the pre-tick, this does not check for an oxygen field. CO2 coverage alone enables
        // the bonus.
        if (!EltaViaBridge.hasCO2Coverage(event.getLevel(), pos)) return;

        ServerLevel level = (ServerLevel) event.getLevel();
        RandomSource random = level.m_213780_();
        EXTRA_CO2_GROWTH_TICK.set(true);
        try {
            // The state is read again before the second tick, because the first tick may change or
            // replace the block. One natural tick plus two extra gives about 3× growth.
            BlockState firstState = level.m_8055_(pos);
            if (!firstState.m_60795_()) firstState.m_222972_(level, pos, random);
            BlockState secondState = level.m_8055_(pos);
            if (!secondState.m_60795_()) secondState.m_222972_(level, pos, random);
        } finally {
            // Cleared in finally so that a throwing tick cannot leave later Post events on this
            // thread ignored forever.
            EXTRA_CO2_GROWTH_TICK.set(false);
        }
    }

    /* ---- B. Fire damage 1.5× where there is oxygen coverage but no CO2 coverage ---- */
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;
        if (!event.getSource().m_269533_(DamageTypeTags.f_268745_)) return;

        BlockPos pos = event.getEntity().m_20183_();
        boolean hasO2  = EltaViaBridge.hasOxygenCoverage(event.getEntity().m_9236_(), pos);
        // Both queries return false when EltaVia is absent, so damage is then left unchanged.
        boolean hasCO2 = EltaViaBridge.hasCO2Coverage(event.getEntity().m_9236_(), pos);
        if (hasO2 && !hasCO2) {
            // For example, 4.0 damage becomes 6.0.
            event.setAmount(event.getAmount() * 1.5f);
        }
    }
}
