/*
 * Client-side container screen for the block at x, y, z. On every draw it shows four digit
 * sprites, whose offsets come from the four TransponderDigitNIndexProcedure calls, and a lock
 * indicator from TransponderLockReturnProcedure. Each digit column has a plus button above it and
 * a minus button below it, and a ninth button sits on the lock. Every button sends a
 * TransponderConfigurationButtonMessage with its id (0 to 8) and the block coordinates to the
 * server, then calls the same static handler locally with the player. World, position and player
 * are copied from the menu in the constructor and captured by the button lambdas, and each button
 * is also stored in a static map shared with the menu class.
 */
package net.mcreator.valkyrienwarium.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.HashMap;

import net.mcreator.valkyrienwarium.ValkyrienWariumMod;
import net.mcreator.valkyrienwarium.network.TransponderConfigurationButtonMessage;
import net.mcreator.valkyrienwarium.procedures.TransponderDigit1IndexProcedure;
import net.mcreator.valkyrienwarium.procedures.TransponderDigit2IndexProcedure;
import net.mcreator.valkyrienwarium.procedures.TransponderDigit3IndexProcedure;
import net.mcreator.valkyrienwarium.procedures.TransponderDigit4IndexProcedure;
import net.mcreator.valkyrienwarium.procedures.TransponderLockReturnProcedure;
import net.mcreator.valkyrienwarium.world.inventory.TransponderConfigurationMenu;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ImageButton;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class TransponderConfigurationScreen extends AbstractContainerScreen<TransponderConfigurationMenu> {
	/**
	 * This is the same map object as TransponderConfigurationMenu.guistate. Being static, it keeps
	 * only the buttons from the most recent build under each "button:..." key.
	 */
	private static final HashMap<String, Object> guistate = TransponderConfigurationMenu.guistate;

	private final Level world;
	/**
	 * Block position passed to every procedure query and every button message.
	 */
	private final int x, y, z;
	private final Player entity;

	ImageButton imagebutton_plussign;
	ImageButton imagebutton_plussign1;
	ImageButton imagebutton_plussign2;
	ImageButton imagebutton_plussign3;
	ImageButton imagebutton_minussign;
	ImageButton imagebutton_minussign1;
	ImageButton imagebutton_minussign2;
	ImageButton imagebutton_minussign3;
	ImageButton imagebutton_basicbutton;

	public TransponderConfigurationScreen(TransponderConfigurationMenu container, Inventory inventory, Component text) {
		super(container, inventory, text);
		this.world = container.world;
		this.x = container.x;
		this.y = container.y;
		this.z = container.z;
		this.entity = container.entity;
		// Both fields start at 0 and are what the background draw passes as its size arguments.
		// All other sprites and buttons are placed at fixed offsets from f_97735_ and f_97736_.
		this.f_97726_ = 0;
		this.f_97727_ = 0;
	}

	private static final ResourceLocation texture = new ResourceLocation("valkyrien_warium:textures/screens/transponder_configuration.png");

	@Override
	public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
		// Layering follows call order: the first call's output is drawn before the inherited
		// drawing, and the last call's output lands on top of it.
		this.m_280273_(guiGraphics);
		super.m_88315_(guiGraphics, mouseX, mouseY, partialTicks);
		this.m_280072_(guiGraphics, mouseX, mouseY);
	}

	@Override
	protected void m_7286_(GuiGraphics guiGraphics, float partialTicks, int gx, int gy) {
		// Resets the tint to opaque white and enables standard alpha blending for the sprites. It
		// is disabled again after the last sprite so later drawing starts from plain state.
		RenderSystem.setShaderColor(1, 1, 1, 1);
		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		guiGraphics.m_280163_(texture, this.f_97735_, this.f_97736_, 0, 0, this.f_97726_, this.f_97727_, this.f_97726_, this.f_97727_);

		// The unlit lock is always drawn, and the lit lock is drawn over the same (14, -11) spot
		// only when TransponderLockReturnProcedure returns true. The id-8 button occupies that
		// same spot.
		guiGraphics.m_280163_(new ResourceLocation("valkyrien_warium:textures/screens/unlitlock.png"), this.f_97735_ + 14, this.f_97736_ + -11, 0, 0, 24, 24, 24, 24);
		if (TransponderLockReturnProcedure.execute(world, x, y, z))
			guiGraphics.m_280163_(new ResourceLocation("valkyrien_warium:textures/screens/litlock.png"), this.f_97735_ + 14, this.f_97736_ + -11, 0, 0, 24, 24, 24, 24);

		// The four sprites sit 23 apart at x offsets -91, -68, -45 and -22. Left to right they
		// show digits 1, 2, 3 and 4, even though they are drawn in the order 3, 4, 2, 1. Each
		// source offset is the procedure result cast to int first, then times 9: a result of 7.9
		// becomes 7 and gives 63.
		guiGraphics.m_280163_(new ResourceLocation("valkyrien_warium:textures/screens/greennodeselectionsprite.png"), this.f_97735_ + -45, this.f_97736_ + -5, 0,
				Mth.m_14045_(((int) TransponderDigit3IndexProcedure.execute(world, x, y, z) * 9), 0, 90), 20, 9, 20, 99);

		guiGraphics.m_280163_(new ResourceLocation("valkyrien_warium:textures/screens/greennodeselectionsprite.png"), this.f_97735_ + -22, this.f_97736_ + -5, 0,
				Mth.m_14045_(((int) TransponderDigit4IndexProcedure.execute(world, x, y, z) * 9), 0, 90), 20, 9, 20, 99);

		guiGraphics.m_280163_(new ResourceLocation("valkyrien_warium:textures/screens/greennodeselectionsprite.png"), this.f_97735_ + -68, this.f_97736_ + -5, 0,
				Mth.m_14045_(((int) TransponderDigit2IndexProcedure.execute(world, x, y, z) * 9), 0, 90), 20, 9, 20, 99);

		// Leftmost column (digit 1); its plus and minus buttons are the -93 ones, ids 3 and 7.
		guiGraphics.m_280163_(new ResourceLocation("valkyrien_warium:textures/screens/greennodeselectionsprite.png"), this.f_97735_ + -91, this.f_97736_ + -5, 0,
				Mth.m_14045_(((int) TransponderDigit1IndexProcedure.execute(world, x, y, z) * 9), 0, 90), 20, 9, 20, 99);

		RenderSystem.disableBlend();
	}

	@Override
	public boolean m_7933_(int key, int b, int c) {
		// Key code 256 is consumed: it calls m_6915_ on f_96541_.f_91074_ and returns true without
		// reaching the superclass. Any other key falls through to the inherited handler.
		if (key == 256) {
			this.f_96541_.f_91074_.m_6915_();
			return true;
		}
		return super.m_7933_(key, b, c);
	}

	@Override
	protected void m_280003_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
	}

	@Override
	public void m_7856_() {
		// Buttons are built after the superclass call, using f_97735_ and f_97736_ as they stand
		// at this point.
		super.m_7856_();
		// Plus buttons sit at y -34, and each x offset is 2 left of a digit sprite's offset: -24
		// for digit 4, -47 for digit 3, -70 for digit 2 and -93 for digit 1. Ids 0 to 3 therefore
		// count columns from right to left.
		imagebutton_plussign = new ImageButton(this.f_97735_ + -24, this.f_97736_ + -34, 24, 24, 0, 0, 24,
				new ResourceLocation("valkyrien_warium:textures/screens/atlas/imagebutton_plussign.png"), 24, 48, e -> {
					// Sends the id and coordinates to the server, then calls the same static
					// handler here with this screen's player.
					ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new TransponderConfigurationButtonMessage(0, x, y, z));
					TransponderConfigurationButtonMessage.handleButtonAction(entity, 0, x, y, z);
				});
		// Registered in the shared map under "button:" plus the field name, then handed to
		// m_142416_.
		guistate.put("button:imagebutton_plussign", imagebutton_plussign);
		this.m_142416_(imagebutton_plussign);
		imagebutton_plussign1 = new ImageButton(this.f_97735_ + -47, this.f_97736_ + -34, 24, 24, 0, 0, 24,
				new ResourceLocation("valkyrien_warium:textures/screens/atlas/imagebutton_plussign1.png"), 24, 48, e -> {
					ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new TransponderConfigurationButtonMessage(1, x, y, z));
					TransponderConfigurationButtonMessage.handleButtonAction(entity, 1, x, y, z);
				});
		guistate.put("button:imagebutton_plussign1", imagebutton_plussign1);
		this.m_142416_(imagebutton_plussign1);
		imagebutton_plussign2 = new ImageButton(this.f_97735_ + -70, this.f_97736_ + -34, 24, 24, 0, 0, 24,
				new ResourceLocation("valkyrien_warium:textures/screens/atlas/imagebutton_plussign2.png"), 24, 48, e -> {
					ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new TransponderConfigurationButtonMessage(2, x, y, z));
					TransponderConfigurationButtonMessage.handleButtonAction(entity, 2, x, y, z);
				});
		guistate.put("button:imagebutton_plussign2", imagebutton_plussign2);
		this.m_142416_(imagebutton_plussign2);
		imagebutton_plussign3 = new ImageButton(this.f_97735_ + -93, this.f_97736_ + -34, 24, 24, 0, 0, 24,
				new ResourceLocation("valkyrien_warium:textures/screens/atlas/imagebutton_plussign3.png"), 24, 48, e -> {
					ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new TransponderConfigurationButtonMessage(3, x, y, z));
					TransponderConfigurationButtonMessage.handleButtonAction(entity, 3, x, y, z);
				});
		guistate.put("button:imagebutton_plussign3", imagebutton_plussign3);
		this.m_142416_(imagebutton_plussign3);
		// Minus row at y 8, 42 below the plus row. Ids 4 to 7 follow the same right-to-left column
		// order, so ids 0 and 4 both belong to the digit-4 column.
		imagebutton_minussign = new ImageButton(this.f_97735_ + -24, this.f_97736_ + 8, 24, 24, 0, 0, 24,
				new ResourceLocation("valkyrien_warium:textures/screens/atlas/imagebutton_minussign.png"), 24, 48, e -> {
					ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new TransponderConfigurationButtonMessage(4, x, y, z));
					TransponderConfigurationButtonMessage.handleButtonAction(entity, 4, x, y, z);
				});
		guistate.put("button:imagebutton_minussign", imagebutton_minussign);
		this.m_142416_(imagebutton_minussign);
		imagebutton_minussign1 = new ImageButton(this.f_97735_ + -47, this.f_97736_ + 8, 24, 24, 0, 0, 24,
				new ResourceLocation("valkyrien_warium:textures/screens/atlas/imagebutton_minussign1.png"), 24, 48, e -> {
					ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new TransponderConfigurationButtonMessage(5, x, y, z));
					TransponderConfigurationButtonMessage.handleButtonAction(entity, 5, x, y, z);
				});
		guistate.put("button:imagebutton_minussign1", imagebutton_minussign1);
		this.m_142416_(imagebutton_minussign1);
		imagebutton_minussign2 = new ImageButton(this.f_97735_ + -70, this.f_97736_ + 8, 24, 24, 0, 0, 24,
				new ResourceLocation("valkyrien_warium:textures/screens/atlas/imagebutton_minussign2.png"), 24, 48, e -> {
					ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new TransponderConfigurationButtonMessage(6, x, y, z));
					TransponderConfigurationButtonMessage.handleButtonAction(entity, 6, x, y, z);
				});
		guistate.put("button:imagebutton_minussign2", imagebutton_minussign2);
		this.m_142416_(imagebutton_minussign2);
		imagebutton_minussign3 = new ImageButton(this.f_97735_ + -93, this.f_97736_ + 8, 24, 24, 0, 0, 24,
				new ResourceLocation("valkyrien_warium:textures/screens/atlas/imagebutton_minussign3.png"), 24, 48, e -> {
					ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new TransponderConfigurationButtonMessage(7, x, y, z));
					TransponderConfigurationButtonMessage.handleButtonAction(entity, 7, x, y, z);
				});
		guistate.put("button:imagebutton_minussign3", imagebutton_minussign3);
		this.m_142416_(imagebutton_minussign3);
		// Id 8 shares the (14, -11) offset and 24 by 24 size of the lock sprites drawn in the
		// background.
		imagebutton_basicbutton = new ImageButton(this.f_97735_ + 14, this.f_97736_ + -11, 24, 24, 0, 0, 24,
				new ResourceLocation("valkyrien_warium:textures/screens/atlas/imagebutton_basicbutton.png"), 24, 48, e -> {
					ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new TransponderConfigurationButtonMessage(8, x, y, z));
					TransponderConfigurationButtonMessage.handleButtonAction(entity, 8, x, y, z);
				});
		guistate.put("button:imagebutton_basicbutton", imagebutton_basicbutton);
		this.m_142416_(imagebutton_basicbutton);
	}
}
