/*
 * Hooks the player inventory's setChanged so that each change to a server-side player's inventory
 * flags that player through RefillInventoryHooks.markDirty.
 */
package org.galrator.ae2_additions.mixin;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.galrator.ae2_additions.compat.backpack.RefillInventoryHooks;

@Mixin(Inventory.class)
public abstract class PlayerInventoryMixin {

    /**
     * Shadow of the inventory's owning player field, declared final to match the target class.
     */
    @Shadow
    @Final
    public Player f_35978_;

    @Inject(method = "setChanged", at = @At("HEAD"))
    private void ae2Additions$markRefillDirty(CallbackInfo ci) {
        // The instanceof check skips client-side players, so only server players are ever flagged.
        if (this.f_35978_ instanceof ServerPlayer serverPlayer) {
            RefillInventoryHooks.markDirty(serverPlayer);
        }
    }
}
