/*
 * Defines a rapid-fire turret that takes any item carrying a bullet item tag as ammo and spawns
 * one round per shot toward the target. Before ammo is consumed it records the registry id of the
 * item in slot 0, and the next spawned round is stamped with that id. The two overrides share
 * lastAmmoId, so the id is only right for a shot if consumeAmmo ran before spawnProjectile for
 * that same shot.
 */
package com.eltavia.blockentity;

import com.eltavia.entity.projectile.PdcRoundEntity;
import com.eltavia.registry.EltaViaBlockEntities;
import com.eltavia.registry.EltaViaEntities;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Point-Defense Cannon turret — rapid-fire rounds at the target position.
 * Low heat per shot and very short cooldown. Accepts any item in the bullet tag.
 */
public class PdcTurretBlockEntity extends AmmoTurretBlockEntity {

    /** GunsWithoutRoses bullet item tag. */
    private static final TagKey<Item> BULLET_TAG = TagKey.m_203882_(
            Registries.f_256913_,
            new ResourceLocation("gunswithoutroses", "bullet"));

    /**
     * Id string of the last ammo seen by consumeAmmo, in namespace:path form such as
     * "examplemod:round". It is null before any shot or when slot 0 held no tagged item, and this
     * class does not save it.
     */
    @Nullable private String lastAmmoId = null;

    public PdcTurretBlockEntity(BlockPos pos, BlockState state) {
        super(EltaViaBlockEntities.PDC_TURRET.get(), pos, state);
    }

    @Override public boolean isAmmo(ItemStack stack) { return stack.m_204117_(BULLET_TAG); }
    @Override public String getTurretType() { return "pdc"; }

    /**
     * At 3 heat per shot, 26 shots add 78 heat, which stays under the 80 cap; a 27th shot would
     * take it to 81.
     */
    @Override public int  getMaxHeat()        { return 80; }
    @Override public int  getHeatPerShot()    { return 3; }
    @Override public int  getCooldownTicks()  { return 2; }
    @Override public long getEnergyPerShot()  { return 4096L; }
    @Override public long getInputVoltage()         { return 2048L; }
    @Override public long getInputAmperage()        { return 4L; }
    @Override public long getIdleEnergyPerTick()    { return 8192L; }

    @Override
    protected boolean consumeAmmo(Level level) {
        // Remember which ammo we fired so we embed the right id into the round
        ItemStack stack = inventory.getStackInSlot(0);
        // The slot is read before delegating because the delegated call may take the item out of
        // the slot. The id is updated even if that call then returns false.
        lastAmmoId = !stack.m_41619_() && isAmmo(stack)
                ? BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).toString()
                : null;
        return super.consumeAmmo(level);
    }

    @Override
    protected void spawnProjectile(Level level, BlockPos pos, net.minecraft.world.phys.Vec3 target) {
        PdcRoundEntity round = new PdcRoundEntity(EltaViaEntities.PDC_ROUND.get(), level);
        round.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5);
        round.setTargetPos(target);
        round.setOwnerShipUUID(shipUUID);
        round.setOwnerTurretUUID(turretUUID);
        round.setAmmoId(lastAmmoId); // may be null
        level.m_7967_(round);
    }

    public static void tick(Level level, BlockPos pos, BlockState state,
                            com.eltavia.blockentity.PdcTurretBlockEntity be) {
        BaseTurretBlockEntity.tick(level, pos, state, be);
    }
}
