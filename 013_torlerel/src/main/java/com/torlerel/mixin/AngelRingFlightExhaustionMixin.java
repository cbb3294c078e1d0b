/*
 * Adds thirst exhaustion, and the same amount through player.m_36324_(), to a server player in
 * survival or adventure who is flying with the angel ring equipped. It hooks the end of
 * Player.checkMovementStatistics. Each call returns early unless every condition holds, then turns
 * the movement delta into an exhaustion amount.
 */
package com.torlerel.mixin;

import com.torlerel.compat.AngelRingFlightExhaustionCompat;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import toughasnails.api.thirst.IThirst;
import toughasnails.api.thirst.ThirstHelper;

@Mixin(Player.class)
public abstract class AngelRingFlightExhaustionMixin {
    /**
     * Gives exhaustion per block moved: for example, 2 blocks in one call gives 2 × 0.075 = 0.15.
     */
    private static final double FLIGHT_EXHAUSTION_PER_BLOCK = 0.075D;
    /**
     * Sets the lowest distance used, so a call with a zero delta still gives 0.05 × 0.075 =
     * 0.00375 exhaustion.
     */
    private static final double MINIMUM_FLIGHT_BLOCKS_PER_TICK = 0.05D;

    @Inject(
            method = "checkMovementStatistics(DDD)V",
            at = @At("RETURN")
    )
    private void deepspace$addAngelRingFlightExhaustion(double dx, double dy, double dz, CallbackInfo ci) {
        // Only ServerPlayer instances continue, and the pattern variable is used for every later
        // check.
        if (!((Object) this instanceof ServerPlayer player)) {
            return;
        }
        if (player.m_9236_().f_46443_) {
            return;
        }

        GameType gameType = player.f_8941_.m_9290_();
        // Creative and spectator players return here and are never charged.
        if (gameType != GameType.SURVIVAL && gameType != GameType.ADVENTURE) {
            return;
        }
        // If any one of these seven player checks is true, no exhaustion is added.
        if (player.m_20159_() || player.m_6069_() || player.m_204029_(FluidTags.f_13131_)
                || player.m_20069_() || player.m_6147_() || player.m_20096_()
                || player.m_21255_()) {
            return;
        }

        Abilities abilities = player.m_150110_();
        // Both of these ability flags must be set.
        if (!abilities.f_35936_ || !abilities.f_35935_) {
            return;
        }
        // The reflective ring lookup runs only after the cheaper checks have passed.
        if (!AngelRingFlightExhaustionCompat.isAngelRingEquipped(player)) {
            return;
        }

        double distanceSquared = dx * dx + dy * dy + dz * dz;
        double distance = Math.sqrt(distanceSquared);
        // A NaN or infinite delta skips this call without adding exhaustion.
        if (!Double.isFinite(distance) || distance < 0.0D) {
            return;
        }

        // When hovering, the movement statistics callback can report a zero delta. In that case
        // use a very small per-tick delta so sustained flight still produces thirst exhaustion.
        double effectiveDistance = Math.max(distance, MINIMUM_FLIGHT_BLOCKS_PER_TICK);
        float exhaustion = (float) (effectiveDistance * FLIGHT_EXHAUSTION_PER_BLOCK);

        // When thirst is not enabled, neither thirst nor food exhaustion is added, even though the
        // amount has already been computed.
        if (!AngelRingFlightExhaustionCompat.isThirstIntegrationAvailable()) {
            return;
        }
        try {
            IThirst thirst = ThirstHelper.getThirst(player);
            // A player with no thirst data gets no exhaustion.
            if (thirst == null) {
                return;
            }

            thirst.addExhaustion(exhaustion);
            // Flight also adds the same amount to regular food exhaustion.
            player.m_36324_().m_38703_(exhaustion);
        } catch (LinkageError | RuntimeException ignored) {
            // Skip the exhaustion when the thirst integration fails.
        }
    }
}
