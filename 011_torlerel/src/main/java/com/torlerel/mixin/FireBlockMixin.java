package com.torlerel.mixin;

import com.torlerel.compat.EltaViaBridge;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FireBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Fire behaviour inside EltaVia gas fields.
 *
 * <p>Two hooks on {@link FireBlock} randomTick:
 *
 * <ol>
 *   <li><b>HEAD @Inject:</b> when the block is inside any active oxygen field, cancels
 *       the random tick and only schedules another fire tick.</li>
 *   <li><b>RETURN @Inject:</b> in pure-O_2 zones (oxygen coverage present, CO_2 field
 *       absent) runs {@code randomTick} up to two more times while the block is still fire.
 *       Reentrancy is guarded by a {@link ThreadLocal} boolean flag.</li>
 * </ol>
 */
@Mixin(value = FireBlock.class, priority = 2000)
public class FireBlockMixin {

    /**
     * ThreadLocal flag that prevents both injections from acting on the extra
     * randomTick calls made by the RETURN injection.
     */
    private static final ThreadLocal<Boolean> EXTRA_O2_FIRE_TICK = ThreadLocal.withInitial(() -> false);

    /**
     * If any active oxygen field contains this block, skip the random tick and
     * schedule a fire tick 1–5 ticks later instead.
     */
    @Inject(
        method   = "randomTick(Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/core/BlockPos;Lnet/minecraft/util/RandomSource;)V",
        at       = @At("HEAD"),
        cancellable = true,
        require  = 0
    )
    private void deepspace$preserveFireInGasZone(BlockState state, ServerLevel level,
                                                 BlockPos pos, RandomSource random,
                                                 CallbackInfo ci) {
        // Extra ticks started by the RETURN hook bypass this check and behave as vanilla random
        // ticks.
        if (EXTRA_O2_FIRE_TICK.get()) return;
        if (!EltaViaBridge.hasAnyActiveOxygenField(level, pos)) return;

        // Cancelling here also skips the RETURN hook for this call, so extra ticks never happen
        // inside an active oxygen field.
        ci.cancel();
        // Instead of a random tick, a scheduled tick follows after 1 + nextInt(5), which is 1 to 5
        // ticks.
        level.m_186460_(pos, Blocks.f_50083_, 1 + random.m_188503_(5));
    }

    /**
     * In pure-O_2 zones (oxygen coverage, no CO_2 field) run up to two extra
     * randomTick calls so fire acts faster.
     *
     * <p>Conditions checked each call:
     * <ul>
     *   <li>EXTRA_O2_FIRE_TICK flag is NOT set (not already a re-entrant call)</li>
     *   <li>Block at pos is still fire</li>
     *   <li>EltaVia reports oxygen coverage</li>
     *   <li>EltaVia does NOT report CO_2 coverage at this block</li>
     * </ul>
     *
     * <p>The extra calls run with the flag set, so they trigger no further extra
     * calls and no runaway recursion is possible.
     */
    @Inject(
        method   = "randomTick(Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/core/BlockPos;Lnet/minecraft/util/RandomSource;)V",
        at       = @At("RETURN"),
        require  = 0
    )
    private void deepspace$pureO2FireSpread(BlockState state, ServerLevel level,
                                             BlockPos pos, RandomSource random,
                                             CallbackInfo ci) {
        if (EXTRA_O2_FIRE_TICK.get()) return;

        // The vanilla tick may already have replaced the block, so the state is read again.
        BlockState currentState = level.m_8055_(pos);
        if (!currentState.m_60713_(Blocks.f_50083_)) return;

        boolean hasO2  = EltaViaBridge.hasOxygenCoverage(level, pos);
        boolean hasCO2 = EltaViaBridge.hasCO2Coverage(level, pos);
        if (!hasO2 || hasCO2) return;

        // The flag is set before the extra calls so that nested HEAD and RETURN hooks return
        // early. Being a ThreadLocal, it does not affect ticks on other threads.
        EXTRA_O2_FIRE_TICK.set(true);
        try {
            // Each extra call re-reads the state, because the previous tick may have removed or
            // changed the block.
            if (level.m_8055_(pos).m_60713_(Blocks.f_50083_)) {
                ((FireBlock)(Object)this).m_213898_(
                    level.m_8055_(pos), level, pos, random);
            }
            if (level.m_8055_(pos).m_60713_(Blocks.f_50083_)) {
                ((FireBlock)(Object)this).m_213898_(
                    level.m_8055_(pos), level, pos, random);
            }
        } finally {
            // Cleared in finally so that an exception cannot leave the flag set and disable both
            // hooks on this thread.
            EXTRA_O2_FIRE_TICK.set(false);
        }
    }
}
