/*
 * Item that flips the first boolean block-state property named "lit" on the clicked block. When it
 * applies the change, m_6225_ writes the new state with flag 3, shows the player a "Connected" or
 * "Disconnected" status, and plays a sound at the block. m_7373_ picks one of two tooltip
 * translation keys derived from the item's own key.
 */
package net.ralsavo.betterblockz.item.custom;

import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BlockDisconnectItem extends Item {
    public BlockDisconnectItem(Item.Properties props) {
        super(props);
    }

    @Override
    public @NotNull InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        BlockPos pos = context.m_8083_();
        BlockState state = level.m_8055_(pos);

        // While level.f_46443_ is true, SUCCESS is returned for a matching property and PASS
        // otherwise. The toggle, message and sound happen only when it is false.

        for (var prop : state.m_61147_()) {
            // Look for a boolean property named "lit"
            if (prop instanceof BooleanProperty booleanProp && prop.m_61708_().equals("lit")) {
                if (level.f_46443_) return InteractionResult.SUCCESS;
                // currentValue holds the value from before the toggle and drives the message: lit
                // true becomes false, and the player sees "Disconnected".
                boolean currentValue = state.m_61143_(booleanProp);

                // Toggle connection (turning lit off disconnects, turning it on connects)
                level.m_7731_(pos, state.m_61124_(booleanProp, !currentValue), 3);

                String status = currentValue ? "Disconnected" : "Connected";
                // When m_43723_ is null, only the status message is skipped; the toggle and sound
                // still happen.
                if (context.m_43723_() != null) {
                    context.m_43723_().m_5661_(Component.m_237113_(status), true);
                }

                // Play a click sound
                level.m_5594_(null, pos, SoundEvents.f_12216_.m_203334_(), SoundSource.BLOCKS, 1.0f, 1.5f);
                // Returning here ends the scan after the first matching property.
                return InteractionResult.SUCCESS;
            }
        }
        // This is reached, on either side, for any block with no boolean "lit" property, and the
        // use is left unhandled.
        return InteractionResult.PASS;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, @NotNull List<Component> tooltip, @NotNull TooltipFlag flag) {
        // The tooltip keys are built by appending to the item's key K: K.shift.line1 when
        // Screen.m_96638_() is true, and K.tooltip otherwise. Each of these keys needs a
        // translation to show readable text.
        String baseKey = stack.m_41720_().m_5524_();
        if (Screen.m_96638_()) {
            tooltip.add(Component.m_237115_(baseKey + ".shift.line1"));
        } else {
            tooltip.add(Component.m_237115_(baseKey + ".tooltip"));
        }
    }
}
