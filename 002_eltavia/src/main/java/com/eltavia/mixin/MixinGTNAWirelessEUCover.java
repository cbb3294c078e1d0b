package com.eltavia.mixin;

import com.gregtechceu.gtceu.api.capability.ICoverable;
import com.gregtechceu.gtceu.api.cover.CoverBehavior;
import com.eltavia.blockentity.BaseTurretBlockEntity;
import com.eltavia.blockentity.DehumidifierBlockEntity;
import com.eltavia.blockentity.ShipCoreBlockEntity;
import com.eltavia.blockentity.ShipLaserBlockEntity;
import com.eltavia.blockentity.ShipNavCoreBlockEntity;
import com.eltavia.blockentity.ShipThrusterBlockEntity;
import com.eltavia.blockentity.TradingMachineBlockEntity;
import com.eltavia.blockentity.WeaponsCoreBlockEntity;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Ensures GTNA's WirelessEUCoverBase can attach to EltaVia machines.
 *
 * <p>This mixin uses {@code @Pseudo} since its target class belongs to GTNA.
 * It adds a RETURN injection to {@code canAttach()} that forces {@code true}
 * when the cover holder is a compatible EltaVia block entity.</p>
 */
@Pseudo
@Mixin(targets = "com.raishxn.gtna.common.cover.WirelessEUCoverBase", remap = false)
public abstract class MixinGTNAWirelessEUCover extends CoverBehavior {

    /**
     * Only satisfies CoverBehavior's constructor at compile time; Mixin merges members into the
     * target class, so this class is never instantiated itself.
     */
    private MixinGTNAWirelessEUCover() { super(null, null, null); }

    /**
     * The flag is set before the lookups, so a missing class is looked up once and never retried.
     */
    private static boolean gtna$initDone = false;
    private static Class<?> gtna$shipScannerClass = null;
    private static Class<?> gtna$garroRenClass = null;

    /**
     * Optional classes are resolved by name so this mixin loads without those mods; a missing
     * class leaves its field null and its check below is skipped.
     */
    private static void gtna$init() {
        if (gtna$initDone) return;
        gtna$initDone = true;
        try { gtna$shipScannerClass = Class.forName("com.torlerel.blocks.ShipScannerBlockEntity"); } catch (ClassNotFoundException ignored) {}
        try { gtna$garroRenClass = Class.forName("com.garroren.blockentity.GarroRenBlockEntity"); } catch (ClassNotFoundException ignored) {}
    }

    /**
     * Null is never compatible. Thrusters count only at tier 3; every other tier falls through to
     * false.
     */
    private static boolean gtna$isCompatible(BlockEntity be) {
        if (be == null) return false;
        gtna$init();
        // 1. ShipCore
        if (be instanceof ShipCoreBlockEntity) return true;
        // 2. ShipNavCore
        if (be instanceof ShipNavCoreBlockEntity) return true;
        // 3. ShipThruster Tier 3
        if (be instanceof ShipThrusterBlockEntity t && t.getTier() == 3) return true;
        // 4. Dehumidifier
        if (be instanceof DehumidifierBlockEntity) return true;
        // 5. ShipLaser
        if (be instanceof ShipLaserBlockEntity) return true;
        // 6. WeaponsCore
        if (be instanceof WeaponsCoreBlockEntity) return true;
        // 7. BaseTurret
        if (be instanceof BaseTurretBlockEntity) return true;
        // 8. TradingMachine
        if (be instanceof TradingMachineBlockEntity) return true;
        // 9. ShipScanner (reflection)
        if (gtna$shipScannerClass != null && gtna$shipScannerClass.isInstance(be)) return true;
        // 10. GarroRen (reflection)
        if (gtna$garroRenClass != null && gtna$garroRenClass.isInstance(be)) return true;
        return false;
    }

    /**
     * RETURN injection: if canAttach() returned false, re-check using compatible logic.
     * We read the cover holder from the inherited `coverHolder` field.
     */
    @Inject(method = "canAttach", at = @At("RETURN"), cancellable = true)
    private void eltavia$gtnaCanAttach(CallbackInfoReturnable<Boolean> cir) {
        // Only a false result is reconsidered, so this can widen where the cover attaches but
        // never narrows GTNA's own decision.
        if (Boolean.TRUE.equals(cir.getReturnValue())) return;
        // Access the cover holder via the inherited field
        ICoverable ch = this.coverHolder;
        // With no holder or no level there is nothing to inspect, so GTNA's refusal stands.
        if (ch == null) return;
        Level level = ch.getLevel();
        if (level == null) return;
        // The block entity at the holder's position decides compatibility.
        BlockEntity be = level.m_7702_(ch.getBlockPos());
        if (gtna$isCompatible(be)) {
            cir.setReturnValue(true);
        }
    }
}
