/*
 * Extends the wireless energy receive cover so it can serve this mod's machine blocks and, when
 * that mod is on the classpath, an external ship scanner found by reflection. canAttach is widened
 * only when the original refuses. onAttached records an owner UUID on the block, and getUUID falls
 * back to that stored owner when the cover has none. updateEnergy takes over for supported blocks,
 * moving EU from the owner's wireless network into the block's energy capability, while every
 * other block keeps the original behaviour; the HEAD hooks on canAttach, onAttached, onLoad and
 * onRemoved only log.
 */
package com.eltavia.mixin;

import com.gregtechceu.gtceu.api.capability.GTCapabilityHelper;
import com.gregtechceu.gtceu.api.capability.IEnergyContainer;
import com.gregtechceu.gtceu.api.cover.CoverBehavior;
import com.hepdd.gtmthings.api.machine.IWirelessEnergyContainerHolder;
import com.hepdd.gtmthings.api.misc.WirelessEnergyContainer;
import com.hepdd.gtmthings.common.cover.WirelessEnergyReceiveCover;
import com.hepdd.gtmthings.utils.TeamUtil;
import com.eltavia.EltaViaMod;
import com.eltavia.blockentity.BaseTurretBlockEntity;
import com.eltavia.blockentity.DehumidifierBlockEntity;
import com.eltavia.blockentity.ShipCoreBlockEntity;
import com.eltavia.blockentity.ShipLaserBlockEntity;
import com.eltavia.blockentity.ShipNavCoreBlockEntity;
import com.eltavia.blockentity.ShipThrusterBlockEntity;
import com.eltavia.blockentity.TradingMachineBlockEntity;
import com.eltavia.blockentity.WeaponsCoreBlockEntity;

import java.lang.reflect.Method;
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
 * Lets the wireless energy receive cover work on <strong>EltaVia</strong> blocks: it may be attached
 * to them, takes its owner from the block, and feeds the block from the owner's wireless energy network.
 *
 * <p>Supported blocks: Ship Core, Ship Nav Core, Ship Laser, Dehumidifier, Ship Thruster T3,
 * Weapons Core, Base Turret, Trading Machine, DeepSpace's Ship Scanner. Other blocks keep the
 * original cover behaviour.
 */
@Mixin(value = WirelessEnergyReceiveCover.class, remap = false)
public abstract class MixinWirelessEnergyReceiveCover extends CoverBehavior implements IWirelessEnergyContainerHolder {

    /**
     * Bound by Shadow to the target cover's own field; updateEnergy uses it as the upper limit of
     * EU pulled from the network on each call.
     */
    @Shadow @Final private long energyPerTick;

    /** Game tick of the last updateEnergy() logging event, used to prevent log flooding. */
    private long eltavia$lastTickLog = -1L;
    /** Logging interval in game ticks (200 ticks = 10 seconds at 20 TPS). */
    private static final long ELTAVIA_TICK_LOG_INTERVAL = 200L;

    private static final boolean eltavia$CLINIT_LOGGED;

    static {
        // 此 log 在类被首次引用时输出，确认 mixin 的 transformer 已应用到 WirelessEnergyReceiveCover。
        EltaViaMod.LOGGER.info("[EltaVia][Mixin] MixinWirelessEnergyReceiveCover class loaded — mixin transformer has applied to com.hepdd.gtmthings.common.cover.WirelessEnergyReceiveCover");
        eltavia$CLINIT_LOGGED = true;

        // Initialise DeepSpace reflection; the field initialisers below run afterwards and reset it,
        // so it is initialised again lazily by eltavia$isShipScanner().
        eltavia$initDeepspaceReflection();
    }

    // ----- DeepSpace reflection (com.torlerel.blocks.ShipScannerBlockEntity) -----
    private static boolean eltavia$deepspaceReflectInit = false;
    /**
     * Declared after the static block, so these initialisers run later and clear whatever it set.
     * That is why every use goes through eltavia$initDeepspaceReflection() first.
     */
    private static Class<?>  eltavia$shipScannerClass       = null;
    /**
     * Both handles stay null when the scanner class or a method is missing, and every caller
     * checks for null before invoking.
     */
    private static Method    eltavia$getWirelessOwnerUUID  = null;
    private static Method    eltavia$setWirelessOwnerUUID  = null;

    private MixinWirelessEnergyReceiveCover() {
        super(null, null, null); // 实际不会被实例化，仅满足 Java 语法
    }

    /**
     * The flag is set before the lookup, so a failed lookup is not retried on later calls and the
     * handles simply stay null.
     */
    private static void eltavia$initDeepspaceReflection() {
        if (eltavia$deepspaceReflectInit) {
            return;
        }
        eltavia$deepspaceReflectInit = true;
        try {
            // Class.forName throws ClassNotFoundException when the scanner's mod is absent, which
            // is logged at info level as an expected case rather than a warning.
            eltavia$shipScannerClass = Class.forName(
                    "com.torlerel.blocks.ShipScannerBlockEntity");
            eltavia$getWirelessOwnerUUID = eltavia$shipScannerClass.getMethod("getWirelessOwnerUUID");
            // If this lookup fails, the class and getter stay assigned, so scanners are still
            // recognised but eltavia$setScannerUUID does nothing.
            eltavia$setWirelessOwnerUUID  = eltavia$shipScannerClass.getMethod(
                    "setWirelessOwnerUUID", java.util.UUID.class);
            EltaViaMod.LOGGER.info("[EltaVia][Mixin] DeepSpace ShipScannerBlockEntity reflection initialised.");
        } catch (ClassNotFoundException e) {
            EltaViaMod.LOGGER.info("[EltaVia][Mixin] DeepSpace not on classpath; ShipScanner wireless cover disabled.");
        } catch (Exception e) {
            EltaViaMod.LOGGER.warn("[EltaVia][Mixin] DeepSpace reflection failed: {}", e.getMessage());
        }
    }

    /**
     * Also the lazy entry point to reflection for every caller; isInstance(null) is false, so a
     * missing block entity is never taken for a scanner.
     */
    private static boolean eltavia$isShipScanner(BlockEntity be) {
        eltavia$initDeepspaceReflection();
        return eltavia$shipScannerClass != null && eltavia$shipScannerClass.isInstance(be);
    }

    /**
     * Does not initialise reflection itself; it is only reached after eltavia$isShipScanner
     * matched, which already did so. Any failure of the call, including a result that is not a
     * UUID, yields null, which getUUID treats as no owner.
     */
    private static UUID eltavia$getScannerUUID(BlockEntity be) {
        if (eltavia$getWirelessOwnerUUID == null) {
            return null;
        }
        try {
            return (UUID) eltavia$getWirelessOwnerUUID.invoke(be);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same precondition as the getter; a failed call is logged and otherwise ignored, so the
     * attach still completes without an owner.
     */
    private static void eltavia$setScannerUUID(BlockEntity be, UUID uuid) {
        if (eltavia$setWirelessOwnerUUID == null) {
            return;
        }
        try {
            eltavia$setWirelessOwnerUUID.invoke(be, uuid);
        } catch (Exception e) {
            EltaViaMod.LOGGER.warn("[EltaVia][Mixin] setScannerUUID failed: {}", e.getMessage());
        }
    }

    /** Whether the block entity is a EltaVia block the cover supports (thrusters only at tier 3). */
    private static boolean isEltaViaBlock(BlockEntity be) {
        if (be instanceof ShipCoreBlockEntity) return true;
        if (be instanceof ShipNavCoreBlockEntity) return true;
        if (be instanceof ShipLaserBlockEntity) return true;
        if (be instanceof DehumidifierBlockEntity) return true;
        // A thruster of any other tier returns false here at once, so it keeps the original cover
        // behaviour everywhere.
        if (be instanceof ShipThrusterBlockEntity t) return t.getTier() == 3;
        if (be instanceof WeaponsCoreBlockEntity) return true;
        if (be instanceof BaseTurretBlockEntity) return true;
        if (be instanceof TradingMachineBlockEntity) return true;
        // This check comes last, so reflection is only touched when no EltaVia type matched.
        if (eltavia$isShipScanner(be)) return true;
        return false;
    }

    // ================================================================
    // canAttach() — 原版拒绝时，对 EltaVia 方块在 RETURN 处覆盖为 true。
    // 不入侵：仅在原版拒绝时修正，不改变原版已允许的行为。
    // ================================================================

    @Inject(method = "canAttach", at = @At("HEAD"))
    private void eltavia$canAttachHead(CallbackInfoReturnable<Boolean> cir) {
        // coverHolder may be null at this point, so the position is null-guarded; this hook never
        // changes the result.
        BlockPos pos = (coverHolder != null) ? coverHolder.getBlockPos() : null;
        EltaViaMod.LOGGER.info("[EltaVia][Mixin] canAttach() HEAD called @ {} side={}",
                pos, attachedSide);
    }

    @Inject(method = "canAttach", at = @At("RETURN"), cancellable = true)
    private void eltavia$canAttach(CallbackInfoReturnable<Boolean> cir) {
        // Boolean.TRUE.equals treats a null return value as a refusal.
        boolean original = Boolean.TRUE.equals(cir.getReturnValue());
        BlockPos pos = (coverHolder != null) ? coverHolder.getBlockPos() : null;
        // An attach the original already allows is never touched, so other blocks keep the
        // original rule.
        if (original) {
            EltaViaMod.LOGGER.info("[EltaVia][Mixin] canAttach() RETURN @ {} -> true (original)", pos);
            return;
        }
        // 原版拒绝 → 只有 EltaVia 支持的方块才覆盖，其他一律不入侵
        Level level = coverHolder.getLevel();
        // Looks up the block entity at the cover's position; a null level gives null, which the
        // support check rejects.
        BlockEntity be = (level != null) ? level.m_7702_(pos) : null;
        // isEltaViaBlock(null) is false, so be is non-null in this branch.
        if (isEltaViaBlock(be)) {
            // cancellable = true on the injection is what lets setReturnValue replace the refusal
            // at RETURN.
            cir.setReturnValue(true);
            EltaViaMod.LOGGER.info("[EltaVia][Mixin] canAttach() RETURN @ {} -> true (overridden, be={})",
                    pos, be.getClass().getSimpleName());
        } else {
            EltaViaMod.LOGGER.info("[EltaVia][Mixin] canAttach() RETURN @ {} -> false (not a supported EltaVia block; be={})",
                    pos, be != null ? be.getClass().getSimpleName() : "null");
        }
    }

    // ================================================================
    // onAttached() — TAIL 处按放置玩家（经 FTB Teams 解析为团队 UUID，失败时用玩家 UUID）
    // 写入 EltaVia 方块的 owner UUID，供后续 getUUID/updateEnergy 使用。
    // ================================================================

    @Inject(method = "onAttached", at = @At("HEAD"))
    private void eltavia$onAttachedHead(ItemStack stack, ServerPlayer player, CallbackInfo ci) {
        // player may be null here, so its profile name is read behind a null check.
        BlockPos pos = (coverHolder != null) ? coverHolder.getBlockPos() : null;
        EltaViaMod.LOGGER.info("[EltaVia][Mixin] onAttached() HEAD called @ {} side={} player={}",
                pos, attachedSide, player != null ? player.m_36316_().getName() : "null");
    }

    @Inject(method = "onAttached", at = @At("TAIL"))
    private void eltavia$onAttached(ItemStack stack, ServerPlayer player, CallbackInfo ci) {
        BlockPos pos = (coverHolder != null) ? coverHolder.getBlockPos() : null;
        // Without a player there is no one to record as owner, so the block stays unclaimed and
        // getUUID returns null for it unless the original cover already has an owner.
        if (player == null) {
            EltaViaMod.LOGGER.info("[EltaVia][Mixin] onAttached() TAIL @ {} -> player is null, skipping auto-claim", pos);
            return;
        }
        UUID resolvedUUID;
        try {
            // Resolves the player to a team UUID; any Throwable, including a linkage error from
            // the team lookup, falls back to the player's own UUID.
            resolvedUUID = TeamUtil.getTeamUUID(player.m_20148_());
        } catch (Throwable t) {
            resolvedUUID = player.m_20148_();
        }

        Level level = coverHolder.getLevel();
        BlockEntity be = (level != null) ? level.m_7702_(pos) : null;

        // --- Ship Core: use existing claimByPlayer ---
        if (be instanceof ShipCoreBlockEntity core) {
            // Ship Core keeps its own claim logic and is given the player, not resolvedUUID;
            // getUUID later maps its owner through TeamUtil.
            core.claimByPlayer(player);
            EltaViaMod.LOGGER.info("[EltaVia][Mixin] onAttached() TAIL @ {} -> Ship Core owner={}",
                    pos, core.getOwnerUUID());
            return;
        }
        // --- Ship Nav Core ---
        if (be instanceof ShipNavCoreBlockEntity nav) {
            // Set the player as owner only if none is set yet
            if (nav.getOwnerUUID() == null) {
                // Stores the raw player UUID, not resolvedUUID, because getUUID converts Nav Core
                // owners through TeamUtil; an existing owner is kept, so another player attaching
                // a cover does not take it over.
                nav.setOwnerUUID(player.m_20148_());
            }
            EltaViaMod.LOGGER.info("[EltaVia][Mixin] onAttached() TAIL @ {} -> Ship Nav Core owner={}",
                    pos, nav.getOwnerUUID());
            return;
        }
        // --- Ship Thruster T3 ---
        if (be instanceof ShipThrusterBlockEntity thruster && thruster.getTier() == 3) {
            // Lower-tier thrusters skip this branch, match nothing below and only reach the final
            // log.
            thruster.setOwnerUUID(resolvedUUID);
            EltaViaMod.LOGGER.info("[EltaVia][Mixin] onAttached() TAIL @ {} -> T3 Thruster wirelessOwner={} (resolved from player={} via FTB Teams)",
                    pos, resolvedUUID, player.m_20148_());
            return;
        }
        // --- Dehumidifier ---
        if (be instanceof DehumidifierBlockEntity dh) {
            // From here on each block stores resolvedUUID directly, and getUUID returns it with no
            // further team lookup.
            dh.setWirelessOwnerUUID(resolvedUUID);
            EltaViaMod.LOGGER.info("[EltaVia][Mixin] onAttached() TAIL @ {} -> Dehumidifier wirelessOwner={} (resolved from player={} via FTB Teams)",
                    pos, resolvedUUID, player.m_20148_());
            return;
        }
        // --- Ship Laser ---
        if (be instanceof ShipLaserBlockEntity laser) {
            // The laser's setter is setOwner, while getUUID reads the value back through
            // getOwnerUUID.
            laser.setOwner(resolvedUUID);
            EltaViaMod.LOGGER.info("[EltaVia][Mixin] onAttached() TAIL @ {} -> {} wirelessOwner={} (resolved from player={} via FTB Teams)",
                    pos, be.getClass().getSimpleName(), resolvedUUID, player.m_20148_());
            return;
        }
        // --- Weapons Core ---
        if (be instanceof WeaponsCoreBlockEntity weaponsCore) {
            weaponsCore.setWirelessOwnerUUID(resolvedUUID);
            EltaViaMod.LOGGER.info("[EltaVia][Mixin] onAttached() TAIL @ {} -> WeaponsCore wirelessOwner={} (resolved from player={} via FTB Teams)",
                    pos, resolvedUUID, player.m_20148_());
            return;
        }
        if (be instanceof BaseTurretBlockEntity turret) {
            turret.setWirelessOwnerUUID(resolvedUUID);
            EltaViaMod.LOGGER.info("[EltaVia][Mixin] onAttached() TAIL @ {} -> {} wirelessOwner={} (resolved from player={} via FTB Teams)",
                    pos, be.getClass().getSimpleName(), resolvedUUID, player.m_20148_());
            return;
        }
        // --- Trading Machine ---
        if (be instanceof TradingMachineBlockEntity tm) {
            // An existing owner is kept; only an unowned machine is claimed with resolvedUUID.
            if (tm.getOwnerUUID() == null) {
                tm.setOwner(resolvedUUID);
            }
            EltaViaMod.LOGGER.info("[EltaVia][Mixin] onAttached() TAIL @ {} -> TradingMachine wirelessOwner={} (resolved from player={} via FTB Teams)",
                    pos, resolvedUUID, player.m_20148_());
            return;
        }
        // --- DeepSpace Ship Scanner ---
        if (eltavia$isShipScanner(be)) {
            // Checked last so reflection is only consulted when no compiled type matched.
            eltavia$setScannerUUID(be, resolvedUUID);
            EltaViaMod.LOGGER.info("[EltaVia][Mixin] onAttached() TAIL @ {} -> ShipScannerBlockEntity wirelessOwner={} (resolved from player={} via FTB Teams)",
                    pos, resolvedUUID, player.m_20148_());
            return;
        }

        EltaViaMod.LOGGER.info("[EltaVia][Mixin] onAttached() TAIL @ {} -> not a supported EltaVia block (be={})",
                pos, be != null ? be.getClass().getSimpleName() : "null");
    }

    // ================================================================
    // onLoad() — 仅记录日志。
    // ================================================================

    @Inject(method = "onLoad", at = @At("HEAD"))
    private void eltavia$onLoadHead(CallbackInfo ci) {
        BlockPos pos = (coverHolder != null) ? coverHolder.getBlockPos() : null;
        // The original onLoad runs unchanged after this hook.
        EltaViaMod.LOGGER.info("[EltaVia][Mixin] onLoad() HEAD called @ {} side={}",
                pos, attachedSide);
    }

    // ================================================================
    // onRemoved() — 仅记录日志。
    // ================================================================

    @Inject(method = "onRemoved", at = @At("HEAD"))
    private void eltavia$onRemovedHead(CallbackInfo ci) {
        BlockPos pos = (coverHolder != null) ? coverHolder.getBlockPos() : null;
        // The original onRemoved runs unchanged after this hook; the owner stored on the block is
        // not cleared here.
        EltaViaMod.LOGGER.info("[EltaVia][Mixin] onRemoved() HEAD called @ {} side={}",
                pos, attachedSide);
    }

    // ================================================================
    // getUUID() — 原版返回 null 时，改用 EltaVia 方块记录的 owner；
    // Ship Core / Nav Core 的 owner 经 TeamUtil 转为团队 UUID。
    // ================================================================

    @Inject(method = "getUUID", at = @At("RETURN"), cancellable = true)
    private void eltavia$getUUID(CallbackInfoReturnable<UUID> cir) {
        // The cover's own owner takes priority; the block's owner is only a fallback when the
        // original returns null.
        UUID original = cir.getReturnValue();
        BlockPos pos = (coverHolder != null) ? coverHolder.getBlockPos() : null;
        if (original != null) {
            EltaViaMod.LOGGER.debug("[EltaVia][Mixin] getUUID() RETURN @ {} -> {} (original)", pos, original);
            return;
        }
        Level level = coverHolder.getLevel();
        BlockEntity be = (level != null) ? level.m_7702_(pos) : null;

        UUID uuid = null;

        // Ship Core and Nav Core hold a player UUID, so it is converted to a team UUID here, while
        // the other blocks already hold the UUID resolved in onAttached.
        if (be instanceof ShipCoreBlockEntity core) {
            UUID owner = core.getOwnerUUID();
            if (owner != null) uuid = TeamUtil.getTeamUUID(owner);
        } else if (be instanceof ShipNavCoreBlockEntity nav) {
            UUID owner = nav.getOwnerUUID();
            if (owner != null) uuid = TeamUtil.getTeamUUID(owner);
        } else if (be instanceof ShipThrusterBlockEntity thruster && thruster.getTier() == 3) {
            // onAttached stores the already-resolved team UUID → return directly
            uuid = thruster.getOwnerUUID();
        } else if (be instanceof DehumidifierBlockEntity dh) {
            uuid = dh.getWirelessOwnerUUID();
        } else if (be instanceof ShipLaserBlockEntity laser) {
            uuid = laser.getOwnerUUID();
        } else if (be instanceof WeaponsCoreBlockEntity weaponsCore) {
            uuid = weaponsCore.getWirelessOwnerUUID();
        } else if (be instanceof BaseTurretBlockEntity turret) {
            uuid = turret.getWirelessOwnerUUID();
        } else if (be instanceof TradingMachineBlockEntity tm) {
            uuid = tm.getOwnerUUID();
        } else if (eltavia$isShipScanner(be)) {
            // Scanner last, as in isEltaViaBlock; a failed reflective call gives null here.
            uuid = eltavia$getScannerUUID(be);
        }

        // Leaving the return value untouched keeps the original null, so updateEnergy sees no
        // owner and does nothing.
        if (uuid == null) {
            EltaViaMod.LOGGER.debug("[EltaVia][Mixin] getUUID() RETURN @ {} -> null (no owner; be={})",
                    pos, be != null ? be.getClass().getSimpleName() : "null");
            return;
        }
        // be is non-null here because only a matched block type can set uuid.
        cir.setReturnValue(uuid);
        EltaViaMod.LOGGER.debug("[EltaVia][Mixin] getUUID() RETURN @ {} -> {} (from be={})",
                pos, uuid, be.getClass().getSimpleName());
    }

    // ================================================================
    // updateEnergy() — 对 EltaVia 方块接管：
    // 从所有者的无线能量网络提取至多 energyPerTick 的 EU 存入方块的能量容器，
    // 容器未接收的部分退回无线网络；其他方块交由原版处理。
    // ================================================================

    @Inject(method = "updateEnergy", at = @At("HEAD"), cancellable = true)
    private void eltavia$updateEnergy(CallbackInfo ci) {
        BlockPos pos = (coverHolder != null) ? coverHolder.getBlockPos() : null;
        Level level = (coverHolder != null) ? coverHolder.getLevel() : null;
        long now = (level != null) ? level.m_46467_() : 0L;
        // Throttles messages per cover instance: true on the first call, then once at least
        // ELTAVIA_TICK_LOG_INTERVAL ticks have passed since the last logged tick. Example: last
        // log at tick 1000, a call at tick 1150 stays quiet (150 < 200), one at tick 1200 logs.
        boolean shouldLog = (eltavia$lastTickLog < 0L) || (now - eltavia$lastTickLog >= ELTAVIA_TICK_LOG_INTERVAL);

        try {
            if (level == null) {
                if (shouldLog) {
                    EltaViaMod.LOGGER.info("[EltaVia][Mixin] updateEnergy() -> level is null, skipping");
                    eltavia$lastTickLog = 0L;
                }
                // Cancelled too, since with no level the original has no block to reach either.
                ci.cancel();
                return;
            }

            BlockEntity be = level.m_7702_(pos);
            // The block entity is looked up on every call rather than cached, so a replaced block
            // is seen at once.
            if (!isEltaViaBlock(be)) {
                // Not a EltaVia block — let the original implementation handle it
                if (shouldLog) {
                    EltaViaMod.LOGGER.debug("[EltaVia][Mixin] updateEnergy() @ {} -> not a EltaVia block (be={}), letting original run",
                            pos, be != null ? be.getClass().getSimpleName() : "null");
                }
                // Returning without cancel lets the original updateEnergy run for non-EltaVia
                // blocks.
                return;
            }

            // Get UUID through the (patched) getUUID(), which falls back to the block's owner
            UUID uuid = ((WirelessEnergyReceiveCover) (Object) this).getUUID();
            // The cast through Object lets the mixin call the target's public getUUID, which at
            // runtime includes the RETURN hook above, so block owners are found. Without an owner
            // no network can be chosen, and the original is still cancelled for this supported
            // block.
            if (uuid == null) {
                if (shouldLog) {
                    EltaViaMod.LOGGER.info("[EltaVia][Mixin] updateEnergy() @ {} -> no owner UUID; cover does nothing. Place the cover with a player to claim it.", pos);
                    eltavia$lastTickLog = now;
                }
                ci.cancel();
                return;
            }

            // 获取本地面的 IEnergyContainer（负载端）
            IEnergyContainer energyContainer = GTCapabilityHelper.getEnergyContainer(level, pos, attachedSide);
            // The capability is queried on the side the cover is attached to; a block exposing no
            // energy container there cannot be fed.
            if (energyContainer == null) {
                if (shouldLog) {
                    EltaViaMod.LOGGER.info("[EltaVia][Mixin] updateEnergy() @ {} side={} -> IEnergyContainer capability is null; cannot deposit EU", pos, attachedSide);
                    eltavia$lastTickLog = now;
                }
                ci.cancel();
                return;
            }

            // 计算实际可接受量
            long canInsert = energyContainer.getEnergyCanBeInserted();
            // A full container ends the tick without touching the network.
            if (canInsert <= 0) {
                ci.cancel();
                return;
            }
            // Worked example: canInsert 500 with energyPerTick 2048 gives want 500; with canInsert
            // 5000 the cover rate caps it at 2048.
            long want = Math.min(canInsert, energyPerTick);
            // Guards a zero or negative energyPerTick, so no request for nothing or a negative
            // amount reaches the network.
            if (want <= 0) {
                ci.cancel();
                return;
            }

            // 获取所有者的无线能量容器
            WirelessEnergyContainer wireless = getWirelessEnergyContainer();
            // getWirelessEnergyContainer comes from the holder interface; a null result leaves the
            // block unfed this tick.
            if (wireless == null) {
                if (shouldLog) {
                    EltaViaMod.LOGGER.info("[EltaVia][Mixin] updateEnergy() @ {} uuid={} -> wireless container lookup returned null", pos, uuid);
                    eltavia$lastTickLog = now;
                }
                ci.cancel();
                return;
            }

            // 从无线能量池中提取
            long removed = wireless.removeEnergy(want, null);

            // 存入本地能量容器
            if (removed > 0) {
                // Only EU actually taken is offered to the block; removed can be below want when
                // the network holds less.
                long accepted = energyContainer.addEnergy(removed);
                // 如果本地容器接受量 < 提取量，差额退回无线能量池
                if (accepted < removed) {
                    // The refund keeps energy conserved. Example: want 500, the network gives 300,
                    // the block accepts 250, so 50 goes back to the network.
                    wireless.addEnergy(removed - accepted, null);
                    EltaViaMod.LOGGER.warn("[EltaVia][Mixin] updateEnergy() @ {} -> refunded {} EU to wireless network (container rejected)",
                            pos, removed - accepted);
                }
            }

            // Cancelling after the transfer stops the original updateEnergy from moving energy a
            // second time.
            ci.cancel();
        } catch (Throwable t) {
            EltaViaMod.LOGGER.error("[EltaVia][Mixin] updateEnergy() @ {} -> CRASH", pos, t);
            // Any error is logged with its stack trace and the original is cancelled even then,
            // whatever the block, so a failure never falls through to the original logic.
            ci.cancel();
        }
    }
}
