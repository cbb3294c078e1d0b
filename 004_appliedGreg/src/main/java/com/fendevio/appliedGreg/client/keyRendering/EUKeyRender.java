package com.fendevio.appliedGreg.client.keyRendering;

import appeng.api.client.IAEKeyRenderHandler;

import com.fendevio.appliedGreg.api.EUEnergyKey;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

/**
 * AE's renderer for EU stacks in its screens.
 */
public class EUKeyRender implements IAEKeyRenderHandler<EUEnergyKey> {
    /** The key type's name, "EU". */
    @Override
    public Component getDisplayName(EUEnergyKey stack) {
        return stack.getType().getDescription();
    }

    /** The name, then the mod that adds EU to AE. */
    @Override
    public List<Component> getTooltip(EUEnergyKey stack) {
        return List.of(getDisplayName(stack), Component.m_237113_("Applied Greg").m_130940_(ChatFormatting.BLUE).m_130940_(ChatFormatting.ITALIC));
    }
}
