/*
 * Sends a TerminalPickPacket holding the stack under the cursor or crosshair when the pick mapping
 * fires. Two handlers act only while f_91080_ is null and two run on Forge screen events. All four
 * go through trySendPickPacket, which checks the player, the connection and that an
 * ITerminalPickCompat is registered before choosing a target. With a screen open, the target is
 * the hovered container slot, then JEI's hovered stack. Otherwise it is the clone stack of the hit
 * block or the spawn egg of the hit entity.
 */
package org.galrator.ae2_additions.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.galrator.ae2_additions.compat.ITerminalPickCompat;
import org.galrator.ae2_additions.compat.ModCompatManager;
import org.galrator.ae2_additions.network.NetworkHandler;
import org.galrator.ae2_additions.network.TerminalPickPacket;

@Mod.EventBusSubscriber(modid = "ae2_additions", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class TerminalPickClientHandler {
	private TerminalPickClientHandler() {
	}

	@SubscribeEvent
	public static void onWorldMouseInput(InputEvent.MouseButton.Pre event) {
		Minecraft mc = Minecraft.m_91087_();
		// Input while f_91080_ is set belongs to the screen handlers below, and only action 1
		// (press) triggers a pick.
		if (mc.f_91080_ != null || event.getAction() != 1) {
			return;
		}

		InputConstants.Key input = InputConstants.Type.MOUSE.m_84895_(event.getButton());
		if (matchesTerminalPick(input)) {
			boolean sent = trySendPickPacket();
			// The event is also cancelled when nothing was sent but shouldConsumePickInput passes.
			// When m_7500_ is true nothing is sent and nothing is cancelled, so the button keeps
			// its normal use.
			if (shouldConsumePickInput(mc) || sent) {
				event.setCanceled(true);
			}
		}
	}

	@SubscribeEvent
	public static void onWorldKeyInput(InputEvent.Key event) {
		Minecraft mc = Minecraft.m_91087_();
		if (mc.f_91080_ != null || event.getAction() != 1) {
			return;
		}

		InputConstants.Key input = InputConstants.m_84827_(event.getKey(), event.getScanCode());
		if (matchesTerminalPick(input)) {
			// World key presses are never cancelled here, even when a packet went out.
			trySendPickPacket();
		}
	}

	@SubscribeEvent
	public static void onGuiMouseInput(ScreenEvent.MouseButtonPressed.Pre event) {
		InputConstants.Key input = InputConstants.Type.MOUSE.m_84895_(event.getButton());
		// Inside a screen the input is cancelled only when a packet actually went out, so a click
		// that finds no target behaves as usual.
		if (matchesTerminalPick(input) && trySendPickPacket()) {
			event.setCanceled(true);
		}
	}

	@SubscribeEvent
	public static void onGuiKeyInput(ScreenEvent.KeyPressed.Pre event) {
		InputConstants.Key input = InputConstants.m_84827_(event.getKeyCode(), event.getScanCode());
		if (matchesTerminalPick(input) && trySendPickPacket()) {
			event.setCanceled(true);
		}
	}

	private static boolean matchesTerminalPick(InputConstants.Key input) {
		return KeyMappings.TERMINAL_PICK != null && KeyMappings.TERMINAL_PICK.isActiveAndMatches(input);
	}

	private static boolean shouldConsumePickInput(Minecraft mc) {
		LocalPlayer player = mc.f_91074_;
		return player != null && !player.m_7500_();
	}

	private static boolean trySendPickPacket() {
		Minecraft mc = Minecraft.m_91087_();
		LocalPlayer player = mc.f_91074_;
		// Each failed precondition returns false so that callers leave the input event alone.
		if (player == null || mc.m_91403_() == null || player.m_7500_()) {
			return false;
		}
		if (ModCompatManager.getInstance().getCompat(ITerminalPickCompat.class).isEmpty()) {
			return false;
		}

		ItemStack target = getCurrentTarget(mc, player);
		if (target.m_41619_()) {
			return false;
		}

		// The context comes from f_91080_ at send time, matching the branch getCurrentTarget just
		// took.
		NetworkHandler.sendToServer(new TerminalPickPacket(target.m_255036_(1),
				mc.f_91080_ != null ? TerminalPickPacket.PickContext.GUI : TerminalPickPacket.PickContext.WORLD));
		return true;
	}

	private static ItemStack getCurrentTarget(Minecraft mc, LocalPlayer player) {
		if (mc.f_91080_ != null) {
			ItemStack guiTarget = getGuiTarget(mc);
			return guiTarget.m_41619_() ? ItemStack.f_41583_ : guiTarget;
		}
		return getWorldTarget(mc, player);
	}

	private static ItemStack getGuiTarget(Minecraft mc) {
		if (mc.f_91080_ instanceof AbstractContainerScreen<?> containerScreen) {
			Slot slot = containerScreen.getSlotUnderMouse();
			// A container slot takes priority over JEI, and it is used only when m_6657_ is true.
			if (slot != null && slot.m_6657_()) {
				return slot.m_7993_().m_255036_(1);
			}
		}

		ItemStack jeiTarget = JeiIngredientHelper.getItemStackUnderMouse().orElse(ItemStack.f_41583_);
		if (!jeiTarget.m_41619_()) {
			return jeiTarget;
		}

		return ItemStack.f_41583_;
	}

	private static ItemStack getWorldTarget(Minecraft mc, LocalPlayer player) {
		HitResult hitResult = mc.f_91077_;
		if (hitResult == null) {
			return ItemStack.f_41583_;
		}
		// Block hits give the state's clone stack and entity hits give a spawn egg; any other hit
		// type gives no target.
		if (hitResult.m_6662_() == HitResult.Type.BLOCK) {
			return getBlockTarget(player, hitResult);
		}
		if (hitResult.m_6662_() == HitResult.Type.ENTITY) {
			return getEntityTarget((EntityHitResult) hitResult);
		}
		return ItemStack.f_41583_;
	}

	private static ItemStack getBlockTarget(LocalPlayer player, HitResult hitResult) {
		if (hitResult instanceof BlockHitResult blockHitResult) {
			Level level = player.m_9236_();
			BlockPos pos = blockHitResult.m_82425_();
			BlockState state = level.m_8055_(pos);
			// A state that passes m_60795_ yields no target and never reaches getCloneItemStack.
			if (state.m_60795_()) {
				return ItemStack.f_41583_;
			}
			return state.getCloneItemStack(hitResult, level, pos, player);
		}
		return ItemStack.f_41583_;
	}

	private static ItemStack getEntityTarget(EntityHitResult entityHitResult) {
		return getSpawnEgg(entityHitResult.m_82443_().m_6095_()).map(ItemStack::new).orElse(ItemStack.f_41583_);
	}

	private static Optional<SpawnEggItem> getSpawnEgg(EntityType<?> entityType) {
		// Scans every registered item on each call and returns the first SpawnEggItem whose
		// m_43228_ result, for a fresh stack's m_41783_ value, equals the entity type. An entity
		// with no matching egg gives no target.
		for (Item item : ForgeRegistries.ITEMS.getValues()) {
			if (item instanceof SpawnEggItem spawnEggItem) {
				ItemStack stack = new ItemStack(spawnEggItem);
				if (spawnEggItem.m_43228_(stack.m_41783_()) == entityType) {
					return Optional.of(spawnEggItem);
				}
			}
		}
		return Optional.empty();
	}
}
