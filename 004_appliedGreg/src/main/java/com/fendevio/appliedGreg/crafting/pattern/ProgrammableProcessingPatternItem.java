/*
 * Processing pattern item that stores an extra integer named Configuration in its NBT. Encode
 * writes the value after the base pattern encoding, and the tooltip shows it. Decode builds an
 * AEEncodeAbleProcessingPattern from the stored key.
 */
package com.fendevio.appliedGreg.crafting.pattern;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.crafting.pattern.AEProcessingPattern;
import appeng.crafting.pattern.ProcessingPatternItem;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class ProgrammableProcessingPatternItem extends ProcessingPatternItem {
    public ProgrammableProcessingPatternItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(
            ItemStack stack,
            Level level,
            List<Component> lines,
            TooltipFlag advancedTooltips
    ) {
        super.m_7373_(stack, level, lines, advancedTooltips);

        // Untagged stacks show only the base tooltip; tagged stacks also get a translated line
        // carrying the Configuration value.
        CompoundTag tag = stack.m_41783_();
        if (tag == null) {
            return;
        }
        lines.add(Component.m_237110_(
                "applied_greg.tooltip.configuration",
                stack.m_41783_().m_128451_("Configuration")
        ));
    }

    @Override
    public AEProcessingPattern decode(AEItemKey what, Level level) {
        // A pattern needs NBT to decode, so null or untagged keys yield null. Any exception thrown
        // while building the pattern is swallowed, so a malformed pattern also yields null instead
        // of failing.
        if (what == null || !what.hasTag()) {
            return null;
        }
        try {
            return new AEEncodeAbleProcessingPattern(what);
        } catch (Exception ignored) {
        }
        return null;
    }

    public ItemStack encode(
            GenericStack[] sparseInputs,
            GenericStack[] sparseOutputs,
            int configuration
    ) {
        var encoded = encode(sparseInputs, sparseOutputs);


        // The configuration is written as an int next to the data the two-argument encode already
        // put on the stack.
        var tag = encoded.m_41784_();
        tag.m_128405_("Configuration", configuration);

        return encoded;
    }
}
