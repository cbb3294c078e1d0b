/*
 * Wraps every broadcastChanges call of an AE2 ME storage menu in a per-player viewer context kept
 * by InfiniteCellInventory. Any cell lookups made during that broadcast can then see which player
 * is viewing.
 */
package org.galrator.ae2_additions.mixin;

import appeng.menu.me.common.MEStorageMenu;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.galrator.ae2_additions.cell.InfiniteCellInventory;
import org.galrator.ae2_additions.util.DebugLogger;

/**
 * 截胡 AE2 的 MEStorageMenu.broadcastChanges()，
 * 让整个 broadcastChanges 流程在"看到该玩家状态的无限cell"环境中运行。
 *
 * HEAD 处在广播开始前设置玩家上下文，RETURN 处在广播结束后清理上下文。
 */
@Mixin(value = MEStorageMenu.class, remap = false)
public abstract class MEStorageMenuMixin {

    @Inject(method = "broadcastChanges", at = @At("HEAD"))
    private void ae2Additions$beginViewerContext(CallbackInfo ci) {
        // The player comes from the menu's player inventory (its f_35978_ field), so the context
        // is keyed by the UUID of the player who owns this menu.
        Player player = ((MEStorageMenu) (Object) this).getPlayerInventory().f_35978_;
        // With no player, no context is begun, but the RETURN hook below still runs.
        if (player != null) {
            InfiniteCellInventory.beginViewerContext(player.m_20148_());
            DebugLogger.debug("MEStorageMenuMixin beginViewerContext: player={}, menu={}",
                player.m_6302_(), this.getClass().getName());
        }
    }

    @Inject(method = "broadcastChanges", at = @At("RETURN"))
    private void ae2Additions$endViewerContext(CallbackInfo ci) {
        // Runs whether or not HEAD began a context, so this call must cope with ending a context
        // that was never started.
        InfiniteCellInventory.endViewerContext();
    }
}
