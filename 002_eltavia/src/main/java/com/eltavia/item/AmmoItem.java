/*
 * Builds the tooltip for a turret ammunition item. After the base tooltip it adds one "Used in"
 * line naming the turret string given at construction, then the extra lines.
 */
package com.eltavia.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Turret ammunition item.
 */
public class AmmoItem extends Item {

    private final String turretName;
    private final String[] extraLines;

    public AmmoItem(Properties props, String turretName, String... extraLines) {
        super(props);
        this.turretName = turretName;
        this.extraLines = extraLines;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        tooltip.add(Component.m_237113_("§7Used in: §f" + turretName));
        // Extra lines are added verbatim as literal components, in the order they were passed.
        // With no extra arguments the loop adds nothing.
        for (String line : extraLines) {
            tooltip.add(Component.m_237113_(line));
        }
    }
}
