package dallelin.core.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

import dallelin.core.common.item.IToolMode;
import dallelin.core.common.network.PacketToolMode;

/**
 * How the player changes the mode of the held IToolMode item (the tooltip line
 * info.dallelincore.mode.change): the mode key (M by default) moves to the next mode; the mouse
 * wheel with shift held moves to the next (wheel down) or previous (wheel up) mode. The core ships
 * inside the endertanks mod, so its handlers are that mod's.
 */
public class ToolModeKeyHandler
{
	private static final KeyMapping MODE_KEY = new KeyMapping("key.dallelincore.mode", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_M, "key.categories.dallelincore");

	/** Asks the server to change the mode when the main hand holds an IToolMode item; false otherwise. */
	private static boolean changeHeldMode(boolean reverse)
	{
		Minecraft mc = Minecraft.m_91087_();
		if (mc.f_91074_ == null || mc.f_91080_ != null || !(mc.f_91074_.m_21205_().m_41720_() instanceof IToolMode)) return false;
		PacketToolMode.CHANNEL.sendToServer(new PacketToolMode(reverse));
		return true;
	}

	@Mod.EventBusSubscriber(modid = "endertanks", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
	public static class MOD
	{
		@SubscribeEvent
		public static void onRegisterKeys(RegisterKeyMappingsEvent event) { event.register(MODE_KEY); }
	}

	@Mod.EventBusSubscriber(modid = "endertanks", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
	public static class FORGE
	{
		@SubscribeEvent
		public static void onClientTick(TickEvent.ClientTickEvent event)
		{
			if (event.phase != TickEvent.Phase.END) return;
			while (MODE_KEY.m_90859_()) changeHeldMode(false);
		}

		@SubscribeEvent
		public static void onScroll(InputEvent.MouseScrollingEvent event)
		{
			// Taken from the hotbar only when it changed a mode.
			if (event.getScrollDelta() != 0 && Screen.m_96638_() && changeHeldMode(event.getScrollDelta() > 0)) event.setCanceled(true);
		}
	}
}
