/*
 * Block item whose tooltip list gets an optional per-block line, then a shared line, then five
 * more lines when Screen.m_96638_() is true.
 */
package net.ralsavo.betterblockz.item.custom;

import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TooltipBlockItem extends BlockItem {
    public TooltipBlockItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    @Override
    public void m_7373_(@NotNull ItemStack stack, @Nullable Level world, @NotNull List<Component> tooltip, @NotNull TooltipFlag flag) {
        String rawKey = stack.m_41720_().m_5524_();
        // The regex strips only an underscore plus digits at the very end, so
        // block.betterblockz.stone_3 uses the key of block.betterblockz.stone, while stone_3a
        // keeps its full key.
        String baseKey = rawKey.replaceAll("_[0-9]+$", ""); // remove numeric suffix
        // The per-block line appears only when m_6722_ returns true for baseKey plus .tooltip, so
        // it always comes before the shared lines.
        if (Language.m_128107_().m_6722_(baseKey + ".tooltip")) {
            tooltip.add(Component.m_237115_(baseKey + ".tooltip"));
        }
        tooltip.add(Component.m_237115_("tooltip.betterblockz.block"));
        if (Screen.m_96638_()) {
            tooltip.add(Component.m_237115_("tooltip.betterblockz.block.shift"));
            // Lines two and three take, as an argument, a component built by m_237117_ from a key
            // name.
            tooltip.add(Component.m_237110_("tooltip.betterblockz.block.shift.line2", Component.m_237117_("key.betterblockz.scroll_modifier")));
            tooltip.add(Component.m_237110_("tooltip.betterblockz.block.shift.line3", Component.m_237117_("key.betterblockz.switch")));
            tooltip.add(Component.m_237115_("tooltip.betterblockz.block.shift.line4"));
            tooltip.add(Component.m_237115_("tooltip.betterblockz.block.shift.line5"));
        }
    }

}
