package com.eltavia.item;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * Ship Weapon Targeter item.
 *
 * Right-click a turret with this item to select it.
 * Right-click a Weapons Core with a selected turret in hand to bind them together.
 * Right-click a Ship Core to select it, then a Weapons Core to assign that ship's identity.
 *
 * NBT layout:
 *   LinkedTurretPos  : long (BlockPos)
 *   LinkedTurretUUID : UUID stored as int-array
 *   LinkedTurretType : String
 *   LinkedShipCoreUUID : UUID stored as int-array (for WeaponsCore linking)
 */
public class ShipWeaponTargeterItem extends Item {

    private static final String NBT_TURRET_POS  = "LinkedTurretPos";
    private static final String NBT_TURRET_UUID = "LinkedTurretUUID";
    private static final String NBT_TURRET_TYPE = "LinkedTurretType";
    private static final String NBT_SHIP_CORE_UUID = "LinkedShipCoreUUID";

    public ShipWeaponTargeterItem(Properties props) {
        super(props);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        tooltip.add(Component.m_237113_("§7Right-click a turret §f(main hand) §7to select it,"));
        tooltip.add(Component.m_237113_("§7then right-click a §eWeapons Core §7to link it."));
        tooltip.add(Component.m_237113_("§7Right-click a §6Ship Core §7to select it as own ship,"));
        tooltip.add(Component.m_237113_("§7then right-click a §eWeapons Core §7to bind it (definitive own-ship identity)."));
    }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        // All NBT and block-entity changes happen after this early return.
        if (ctx.m_43725_().m_5776_()) return InteractionResult.SUCCESS;

        net.minecraft.world.level.block.entity.BlockEntity be =
                ctx.m_43725_().m_7702_(ctx.m_8083_());

        ItemStack stack = ctx.m_43722_();

        // Selecting a turret leaves any stored ship core UUID in place. The Weapons Core branch
        // checks that key first, so a pending ship-core assignment still takes precedence.
        if (be instanceof com.eltavia.blockentity.BaseTurretBlockEntity turret) {
            // Store the selected turret's identity
            CompoundTag tag = stack.m_41784_();
            // The position is packed as a long so the turret block entity can be looked up again
            // when linking.
            tag.m_128356_(NBT_TURRET_POS, ctx.m_8083_().m_121878_());
            tag.m_128362_(NBT_TURRET_UUID, turret.getTurretUUID());
            tag.m_128359_(NBT_TURRET_TYPE, turret.getTurretType());
            ctx.m_43723_().m_213846_(Component.m_237110_(
                    "item.eltavia.ship_weapon_targeter.turret_selected",
                    turret.getTurretType()));
            return InteractionResult.SUCCESS;
        }

        // Clears the turret keys so the next Weapons Core click assigns ship identity instead of
        // linking a stale turret.
        if (be instanceof com.eltavia.blockentity.ShipCoreBlockEntity shipCore) {
            // Select this ship as "own-ship" identity to hand to a Weapons Core
            CompoundTag tag = stack.m_41784_();
            tag.m_128362_(NBT_SHIP_CORE_UUID, shipCore.getShipUUID());
            tag.m_128473_(NBT_TURRET_UUID);
            tag.m_128473_(NBT_TURRET_POS);
            tag.m_128473_(NBT_TURRET_TYPE);
            ctx.m_43723_().m_213846_(Component.m_237115_("item.eltavia.ship_weapon_targeter.ship_core_selected"));
            return InteractionResult.SUCCESS;
        }

        if (be instanceof com.eltavia.blockentity.WeaponsCoreBlockEntity core) {
            CompoundTag tag = stack.m_41784_();

            // If a Ship Core was selected, assign its UUID to the Weapons Core as definitive identity
            if (tag.m_128441_(NBT_SHIP_CORE_UUID)) {
                UUID shipCoreUUID = tag.m_128342_(NBT_SHIP_CORE_UUID);
                core.setShipUUID(shipCoreUUID);
                core.m_6596_();
                tag.m_128473_(NBT_SHIP_CORE_UUID);
                ctx.m_43723_().m_213846_(Component.m_237115_("item.eltavia.ship_weapon_targeter.ship_core_linked"));
                return InteractionResult.SUCCESS;
            }

            // Otherwise link the stored turret to this Weapons Core
            if (!tag.m_128441_(NBT_TURRET_UUID)) {
                ctx.m_43723_().m_213846_(Component.m_237115_("item.eltavia.ship_weapon_targeter.no_turret_selected"));
                return InteractionResult.FAIL;
            }

            UUID turretUUID = tag.m_128342_(NBT_TURRET_UUID);
            net.minecraft.core.BlockPos turretPos = net.minecraft.core.BlockPos.m_122022_(
                    tag.m_128454_(NBT_TURRET_POS));
            String turretType = tag.m_128461_(NBT_TURRET_TYPE);

            // Apply the Weapons Core UUID to the turret
            net.minecraft.world.level.block.entity.BlockEntity turretBe =
                    ctx.m_43725_().m_7702_(turretPos);
            // The turret is found by its stored position. If no turret is there, the selection is
            // kept so another attempt can be made.
            if (turretBe instanceof com.eltavia.blockentity.BaseTurretBlockEntity turret) {
                turret.setLinkedCoreUUID(core.getCoreUUID());
                // The turret's ship UUID is inherited from the Weapons Core
                turret.setShipUUID(core.getShipUUID());
                turret.m_6596_();
                // Register turret on the Weapons Core
                core.addLinkedTurret(turretUUID, turretType);
                core.m_6596_();
                // The selection is cleared only after a successful link, so one selection links
                // one turret.
                tag.m_128473_(NBT_TURRET_UUID);
                tag.m_128473_(NBT_TURRET_POS);
                tag.m_128473_(NBT_TURRET_TYPE);
                ctx.m_43723_().m_213846_(Component.m_237115_("item.eltavia.ship_weapon_targeter.linked"));
            } else {
                ctx.m_43723_().m_213846_(Component.m_237115_("item.eltavia.ship_weapon_targeter.turret_not_found"));
            }
            return InteractionResult.SUCCESS;
        }

        // Other blocks pass with the stored selection unchanged.
        return InteractionResult.PASS;
    }
}
