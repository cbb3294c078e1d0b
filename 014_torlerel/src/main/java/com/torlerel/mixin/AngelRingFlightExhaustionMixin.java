/*
 * Mixin into Player that runs when checkMovementStatistics returns and adds food exhaustion in
 * proportion to the distance moved while a server-side player flies with an angel ring. It keeps
 * only server players in survival or adventure mode and rejects several movement-state checks.
 * Only after those checks does it query AngelRingFlightExhaustionCompat, so the reflective Curios
 * lookup comes last.
 */
package com.torlerel.mixin;

import com.torlerel.compat.AngelRingFlightExhaustionCompat;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Player.class)
public abstract class AngelRingFlightExhaustionMixin {
    /**
     * For example, a move of (3, 0, 4) covers 5 blocks and adds 5 * 0.075 = 0.375 exhaustion.
     */
    private static final double FLIGHT_EXHAUSTION_PER_BLOCK = 0.075D;

    @Inject(method = "checkMovementStatistics(DDD)V", at = @At("RETURN"))
    private void deepspace$addAngelRingFlightExhaustion(double dx, double dy, double dz, CallbackInfo ci) {
        Player player = (Player) (Object) this;

        // Client-side players and players whose level has f_46443_ set are skipped.
        if (!(player instanceof ServerPlayer serverPlayer) || serverPlayer.m_9236_().f_46443_) {
            return;
        }

        GameType gameType = serverPlayer.f_8941_.m_9290_();
        if ((gameType != GameType.SURVIVAL && gameType != GameType.ADVENTURE)
                || serverPlayer.m_20159_()
                || serverPlayer.m_6069_()
                || serverPlayer.m_204029_(FluidTags.f_13131_)
                || serverPlayer.m_20069_()
                || serverPlayer.m_6147_()
                || serverPlayer.m_20096_()
                || serverPlayer.m_21255_()
                || !serverPlayer.m_150110_().f_35936_
                || !serverPlayer.m_150110_().f_35935_) {
            return;
        }

        if (!AngelRingFlightExhaustionCompat.isAngelRingEquipped(serverPlayer)) {
            return;
        }

        double movementDistance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Zero movement adds nothing, and NaN or infinite deltas are skipped so a non-finite value
        // never reaches m_36399_.
        if (movementDistance > 0.0D && Double.isFinite(movementDistance)) {
            serverPlayer.m_36399_((float) (movementDistance * FLIGHT_EXHAUSTION_PER_BLOCK));
        }
    }
}
