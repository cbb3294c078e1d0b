/*
 * Once per client tick, handles each queued press of the BlockZ switch key. When the player's held
 * stack is a block item, the handler opens the variant selector screen for that stack.
 */
package net.ralsavo.betterblockz.client.input;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.ralsavo.betterblockz.client.keymap.ModKeyMappings;
import net.ralsavo.betterblockz.client.screen.BlockZVariantSelectorScreen;

// ========== Switch Key Handler ==========
@Mod.EventBusSubscriber(modid = "betterblockz", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class KeyInputHandler {
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so the presses are read once per tick rather than once
        // per phase.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // The loop repeats while m_90859_ reports true, so several presses in one tick each get a
        // pass.
        while (ModKeyMappings.getBlockzSwitch().m_90859_()) {
            // Returning here, rather than skipping one press, leaves any remaining presses for a
            // later tick while f_91074_ is null or f_91080_ is set.
            if (mc.f_91074_ == null || mc.f_91080_ != null) return;
            // The screen itself finds the held block's variants and closes when there are none.
            ItemStack stack = mc.f_91074_.m_21205_();
            if (stack.m_41720_() instanceof BlockItem) {
                mc.m_91152_(new BlockZVariantSelectorScreen(stack));
            }
        }
    }
}
