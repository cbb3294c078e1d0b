package com.eltavia.mixin;

import com.eltavia.EltaViaMod;
import com.eltavia.integration.mellaro.BridgeLedger;
import com.eltavia.integration.mellaro.ClientDicePhantomHandler;
import com.eltavia.integration.mellaro.CombinedAtmMoneyHandler;
import com.eltavia.integration.mellaro.DiceAtmMoneyHandler;
import com.eltavia.network.PacketSyncDiceBalance;
import com.eltavia.network.EltaViaNetwork;

import io.github.lightman314.lightmanscurrency.api.capability.money.IMoneyHandler;
import io.github.lightman314.lightmanscurrency.api.capability.money.MoneyHandler;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.PacketDistributor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Wraps the LC ATM money handler with a MellaRo handler.
 *
 * <p>At {@code GetATMMoneyHandler} return, the vanilla LC handler (if any) is combined with a
 * MellaRo handler: {@link DiceAtmMoneyHandler} on the server, {@link ClientDicePhantomHandler}
 * on the client.</p>
 *
 * <h3>Diagnostic logging (tag [EltaVia/Bridge])</h3>
 * <ol>
 *   <li>Method entry: player class + name</li>
 *   <li>Vanilla handler returned by LC</li>
 *   <li>MellaRo balance sent to the client</li>
 *   <li>Combined handler returned to LC</li>
 * </ol>
 */
@Mixin(targets = "io.github.lightman314.lightmanscurrency.common.impl.MoneyAPIImpl", remap = false)
public class MixinMoneyAPIImplDice {

    /**
     * Always replaces LC's result; LC's own handler survives only as the first half of a
     * CombinedAtmMoneyHandler.
     */
    @Inject(method = "GetATMMoneyHandler",
            at = @At("RETURN"),
            cancellable = true,
            remap = false)
    private void eltavia$appendDiceHandler(
            Player player,
            Container container,
            CallbackInfoReturnable<IMoneyHandler> cir) {

        EltaViaMod.LOGGER.info("[EltaVia/Bridge] GetATMMoneyHandler called — player class: {}, name: {}",
                player.getClass().getSimpleName(), player.m_7755_().getString());

        // Null when LC produced no handler; in that case the MellaRo handler is returned on its
        // own.
        IMoneyHandler vanilla = cir.getReturnValue();

        // Client path — use phantom MellaRo handler
        if (!(player instanceof ServerPlayer sp)) {
            // Any player that is not a ServerPlayer takes this path; no ledger sync and no packet
            // happen here.
            EltaViaMod.LOGGER.info("[EltaVia/Bridge] Client path — wrapping with phantom MellaRo handler");
            ClientDicePhantomHandler diceHandler = new ClientDicePhantomHandler(player);
            // The cast through Object compiles regardless of declared types; at runtime
            // diceHandler must implement IMoneyHandler or a ClassCastException is thrown.
            MoneyHandler combined = vanilla == null
                    ? diceHandler
                    : new CombinedAtmMoneyHandler(vanilla, (IMoneyHandler) (Object) diceHandler);
            EltaViaMod.LOGGER.info("[EltaVia/Bridge] Setting client combined handler: {}", combined.getClass().getName());
            cir.setReturnValue(combined);
            return;
        }

        // Sync the MellaRo balance into the LC bank before building the handler.
        BridgeLedger.syncDiceToLCBank(sp);

        EltaViaMod.LOGGER.info("[EltaVia/Bridge] Vanilla handler: {}",
                vanilla == null ? "null" : vanilla.getClass().getName());

        // Push the raw MellaRo balance to the client.
        double diceBalance = BridgeLedger.rawDiceBalanceForPlayer(sp);
        EltaViaMod.LOGGER.info("[EltaVia/Bridge] Sending MellaRo balance {} to client for {}", diceBalance, sp.m_7755_().getString());
        // Sent only to this player. It carries the raw MellaRo balance read after the sync above,
        // not the combined total.
        EltaViaNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> sp),
                new PacketSyncDiceBalance(sp.m_20148_(), diceBalance));

        // A new handler is built on every call, bound to this player.
        DiceAtmMoneyHandler diceHandler = new DiceAtmMoneyHandler(sp);
        MoneyHandler combined = vanilla == null
                ? diceHandler
                : new CombinedAtmMoneyHandler(vanilla, (IMoneyHandler) (Object) diceHandler);

        EltaViaMod.LOGGER.info("[EltaVia/Bridge] Setting combined handler: {}", combined.getClass().getName());
        cir.setReturnValue(combined);
    }
}
