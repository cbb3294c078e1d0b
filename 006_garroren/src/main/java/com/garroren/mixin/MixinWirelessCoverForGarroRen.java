/*
 * Extends the wireless energy receive cover so it works on GarroRen block entities. It lets the
 * cover attach there and records an owner UUID on the block entity when the cover is attached.
 * When the cover's own UUID lookup returns null, it falls back to that stored UUID. It also
 * replaces the per-tick energy transfer with its own. The stored owner UUID is the state these
 * hooks share: it is written only in the attach hook, and while it is null the energy hook moves
 * nothing. Each hook first resolves the block entity at the cover holder's position and leaves the
 * cover's normal behaviour untouched when that is not a GarroRen.
 */
package com.garroren.mixin;

import com.garroren.GarroRen;
import com.garroren.blockentity.GarroRenBlockEntity;
import com.gregtechceu.gtceu.api.capability.GTCapabilityHelper;
import com.gregtechceu.gtceu.api.capability.IEnergyContainer;
import com.gregtechceu.gtceu.api.cover.CoverBehavior;
import com.hepdd.gtmthings.api.machine.IWirelessEnergyContainerHolder;
import com.hepdd.gtmthings.api.misc.WirelessEnergyContainer;
import com.hepdd.gtmthings.common.cover.WirelessEnergyReceiveCover;
import com.hepdd.gtmthings.utils.TeamUtil;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 无线能量覆盖为我们的 GarroRen 提供能量分发：
 * 1. 覆盖本身可以正常附加在方块上（挖矿机 BE）
 * 2. UUID 获取：若位于 GarroRen BE 上，则返回该 BE 存储的无线 owner UUID
 * 3. 每 Tick：若 GarroRen 无电能容器或容量不足，则跳过取用
 */
@Mixin(value = WirelessEnergyReceiveCover.class, remap = false)
public abstract class MixinWirelessCoverForGarroRen extends CoverBehavior implements IWirelessEnergyContainerHolder {

    /**
     * Upper bound on the energy requested per tick in the replacement transfer.
     */
    @Shadow @Final private long energyPerTick;

    // 满足父类构造器要求，不会被实际调用
    private MixinWirelessCoverForGarroRen() { super(null, null, null); }

    @Inject(method = "canAttach", at = @At("RETURN"), cancellable = true)
    private void garroren$canAttach(CallbackInfoReturnable<Boolean> cir) {
        // Only a false result is overridden; attachments the cover already allows stay as they
        // are.
        if (Boolean.TRUE.equals(cir.getReturnValue())) return;
        if (this.coverHolder == null) return;
        Level level = this.coverHolder.getLevel();
        if (level == null) return;
        BlockEntity be = level.m_7702_(this.coverHolder.getBlockPos());
        if (be instanceof GarroRenBlockEntity) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "onAttached", at = @At("TAIL"))
    private void garroren$onAttached(ItemStack itemStack, ServerPlayer player, CallbackInfo ci) {
        // With no player there is nobody to record as owner, so the stored UUID is left as it was.
        if (this.coverHolder == null || player == null) return;
        Level level = this.coverHolder.getLevel();
        if (level == null) return;
        BlockEntity be = level.m_7702_(this.coverHolder.getBlockPos());
        if (be instanceof GarroRenBlockEntity garroRen) {
            UUID resolvedUUID;
            // Prefers the team UUID of the placing player; if the team lookup throws anything, the
            // player's own UUID is stored instead, so attaching never fails on that lookup.
            try {
                resolvedUUID = TeamUtil.getTeamUUID(player.m_20148_());
            } catch (Throwable t) {
                resolvedUUID = player.m_20148_();
            }
            garroRen.setWirelessOwnerUUID(resolvedUUID);
            GarroRen.LOGGER.info("[GarroRen] Wireless cover attached @ {} side={} -> wirelessOwner={}", coverHolder.getBlockPos(), attachedSide, resolvedUUID);
        }
    }

    @Inject(method = "getUUID", at = @At("RETURN"), cancellable = true)
    private void garroren$getUUID(CallbackInfoReturnable<UUID> cir) {
        // 若已有值，尊重原行为
        if (cir.getReturnValue() != null) return;
        if (this.coverHolder == null) return;
        Level level = this.coverHolder.getLevel();
        if (level == null) return;
        BlockEntity be = level.m_7702_(this.coverHolder.getBlockPos());
        if (be instanceof GarroRenBlockEntity garroRen) {
            UUID uuid = garroRen.getWirelessOwnerUUID();
            // A null stored UUID leaves the original null result in place.
            if (uuid != null) cir.setReturnValue(uuid);
        }
    }

    @Inject(method = "updateEnergy", at = @At("HEAD"), cancellable = true)
    private void garroren$updateEnergy(CallbackInfo ci) {
        if (this.coverHolder == null) return;
        Level level = this.coverHolder.getLevel();
        if (level == null) return;
        BlockPos pos = this.coverHolder.getBlockPos();
        BlockEntity be = level.m_7702_(pos);
        if (be instanceof GarroRenBlockEntity garroRen) {
            // 始终取消原逻辑
            ci.cancel();
            try {
                UUID uuid = garroRen.getWirelessOwnerUUID();
                if (uuid == null) return;
                // 使用 attachedSide（GTM cover 基类字段）
                IEnergyContainer container = GTCapabilityHelper.getEnergyContainer(level, pos, this.attachedSide);
                if (container == null) return;
                long canInsert = container.getEnergyCanBeInserted();
                if (canInsert <= 0) return;
                // Requests the smaller of the free space and energyPerTick; for example, 500 free
                // with energyPerTick 2048 asks for 500.
                long want = Math.min(canInsert, this.energyPerTick);
                if (want <= 0) return;
                WirelessEnergyContainer wireless = this.getWirelessEnergyContainer();
                if (wireless == null) return;
                // 无线端放电（返回实际移除），再注入本地
                long removed = wireless.removeEnergy(want, null);
                if (removed > 0) {
                    long accepted = container.addEnergy(removed);
                    // For example, if 500 is removed but only 300 accepted, the difference of 200
                    // is added back to the wireless container.
                    if (accepted < removed) {
                        // 超容量 -> 退回差额
                        wireless.addEnergy(removed - accepted, null);
                    }
                }
            } catch (Throwable t) {
                // Any error ends this tick's transfer with only a warning that carries the
                // exception message.
                GarroRen.LOGGER.warn("[GarroRen] Wireless energy delivery error: {}", t.getMessage());
            }
        }
    }
}
