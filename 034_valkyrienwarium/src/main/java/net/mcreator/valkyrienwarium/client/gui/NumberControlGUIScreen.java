/*
 * Client-side container screen for the block at x, y, z. On every draw it shows a lock indicator,
 * a sprite whose source offset comes from ChannelReturnProcedure, and two strings from
 * DelayReturnProcedure and ClicksReturnProcedure, all read fresh from the world. It also offers
 * seven image buttons. Each button sends a NumberControlGUIButtonMessage carrying its id (0 to 6)
 * and the block coordinates to the server, then calls the same static handler locally with the
 * player. World, position and player are copied from the menu in the constructor and captured by
 * the button lambdas, and every button is also stored in a static map shared with the menu class.
 */
package net.mcreator.valkyrienwarium.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.HashMap;

import net.mcreator.valkyrienwarium.ValkyrienWariumMod;
import net.mcreator.valkyrienwarium.network.NumberControlGUIButtonMessage;
import net.mcreator.valkyrienwarium.procedures.ChannelReturnProcedure;
import net.mcreator.valkyrienwarium.procedures.ClicksReturnProcedure;
import net.mcreator.valkyrienwarium.procedures.DelayReturnProcedure;
import net.mcreator.valkyrienwarium.procedures.ReturnClickLockProcedure;
import net.mcreator.valkyrienwarium.world.inventory.NumberControlGUIMenu;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ImageButton;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class NumberControlGUIScreen extends AbstractContainerScreen<NumberControlGUIMenu> {
	/**
	 * This is the same map object as NumberControlGUIMenu.guistate, not a copy. Because it is
	 * static, each time the buttons are built the same "button:..." keys are overwritten with the
	 * newest instances.
	 */
	private static final HashMap<String, Object> guistate = NumberControlGUIMenu.guistate;

	private final Level world;
	/**
	 * Block position the screen works on; it goes into every button message and every procedure
	 * query.
	 */
	private final int x, y, z;
	private final Player entity;

	ImageButton imagebutton_unlitplussbutton;
	ImageButton imagebutton_unlitminusbutton;
	ImageButton imagebutton_unlitplussbutton1;
	ImageButton imagebutton_unlitminusbutton1;
	ImageButton imagebutton_unlitplussbutton2;
	ImageButton imagebutton_unlitminusbutton2;
	ImageButton imagebutton_basicbutton;

	public NumberControlGUIScreen(NumberControlGUIMenu container, Inventory inventory, Component text) {
		super(container, inventory, text);
		this.world = container.world;
		this.x = container.x;
		this.y = container.y;
		this.z = container.z;
		this.entity = container.entity;
		// Both fields start at 0, and the background draw passes these same fields as its size
		// arguments. Every sprite and button is instead placed at a fixed offset from f_97735_ and
		// f_97736_.
		this.f_97726_ = 0;
		this.f_97727_ = 0;
	}

	private static final ResourceLocation texture = new ResourceLocation("valkyrien_warium:textures/screens/number_control_gui.png");

	@Override
	public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
		// Call order sets layering: whatever the first call draws goes down before the inherited
		// drawing, and the last call runs after it, so its output lands on top.
		this.m_280273_(guiGraphics);
		super.m_88315_(guiGraphics, mouseX, mouseY, partialTicks);
		this.m_280072_(guiGraphics, mouseX, mouseY);
	}

	@Override
	protected void m_7286_(GuiGraphics guiGraphics, float partialTicks, int gx, int gy) {
		// Resets the tint to opaque white and turns on standard alpha blending so transparent
		// sprite areas show what lies beneath. Blending is switched off again at the end so later
		// drawing is unaffected.
		RenderSystem.setShaderColor(1, 1, 1, 1);
		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		guiGraphics.m_280163_(texture, this.f_97735_, this.f_97736_, 0, 0, this.f_97726_, this.f_97727_, this.f_97726_, this.f_97727_);

		// The unlit lock is always drawn. When ReturnClickLockProcedure returns true, the lit lock
		// is drawn over the identical spot, which is also where the id-6 button sits.
		guiGraphics.m_280163_(new ResourceLocation("valkyrien_warium:textures/screens/unlitlock.png"), this.f_97735_ + -112, this.f_97736_ + -16, 0, 0, 24, 24, 24, 24);
		if (ReturnClickLockProcedure.execute(world, x, y, z))
			guiGraphics.m_280163_(new ResourceLocation("valkyrien_warium:textures/screens/litlock.png"), this.f_97735_ + -112, this.f_97736_ + -16, 0, 0, 24, 24, 24, 24);

		// The (int) cast applies to the procedure result before the multiply, so 2.7 becomes 2 and
		// gives 18. The product is passed to Mth.m_14045_ with bounds 0 and 108, which is 12 steps
		// of 9, against the 117 passed last.
		guiGraphics.m_280163_(new ResourceLocation("valkyrien_warium:textures/screens/greennodeselectionsprite2.png"), this.f_97735_ + -11, this.f_97736_ + -9, 0,
				Mth.m_14045_(((int) ChannelReturnProcedure.execute(world, x, y, z) * 9), 0, 108), 20, 9, 20, 117);

		RenderSystem.disableBlend();
	}

	@Override
	public boolean m_7933_(int key, int b, int c) {
		// Key code 256 is consumed here: it calls m_6915_ on f_96541_.f_91074_ and returns true,
		// so the inherited handler never sees it. Every other key goes to the superclass.
		if (key == 256) {
			this.f_96541_.f_91074_.m_6915_();
			return true;
		}
		return super.m_7933_(key, b, c);
	}

	@Override
	protected void m_280003_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
		// Both strings are fetched on every draw, so what is shown follows the block's current
		// state with no caching in the screen. They are drawn in the same colour at offsets (25,
		// -9) and (-84, -10).
		guiGraphics.m_280056_(this.f_96547_, DelayReturnProcedure.execute(world, x, y, z), 25, -9, -12829636, false);
		guiGraphics.m_280056_(this.f_96547_, ClicksReturnProcedure.execute(world, x, y, z), -84, -10, -12829636, false);
	}

	@Override
	public void m_7856_() {
		super.m_7856_();
		// There are three columns at x offsets -65, -13 and 39, each with a plus button at y -36
		// and a minus button at y 3. Ids 0/1 belong to the -13 column, 2/3 to the 39 column and
		// 4/5 to the -65 column, so ids do not run left to right.
		imagebutton_unlitplussbutton = new ImageButton(this.f_97735_ + -13, this.f_97736_ + -36, 24, 24, 0, 0, 24,
				new ResourceLocation("valkyrien_warium:textures/screens/atlas/imagebutton_unlitplussbutton.png"), 24, 48, e -> {
					// Sends the id and coordinates to the server, then invokes the same static
					// handler directly here with this screen's player.
					ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new NumberControlGUIButtonMessage(0, x, y, z));
					NumberControlGUIButtonMessage.handleButtonAction(entity, 0, x, y, z);
				});
		// Stored under "button:" plus the field name so code reading the shared map can look the
		// widget up, then handed to m_142416_.
		guistate.put("button:imagebutton_unlitplussbutton", imagebutton_unlitplussbutton);
		this.m_142416_(imagebutton_unlitplussbutton);
		imagebutton_unlitminusbutton = new ImageButton(this.f_97735_ + -13, this.f_97736_ + 3, 24, 24, 0, 0, 24,
				new ResourceLocation("valkyrien_warium:textures/screens/atlas/imagebutton_unlitminusbutton.png"), 24, 48, e -> {
					ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new NumberControlGUIButtonMessage(1, x, y, z));
					NumberControlGUIButtonMessage.handleButtonAction(entity, 1, x, y, z);
				});
		guistate.put("button:imagebutton_unlitminusbutton", imagebutton_unlitminusbutton);
		this.m_142416_(imagebutton_unlitminusbutton);
		imagebutton_unlitplussbutton1 = new ImageButton(this.f_97735_ + 39, this.f_97736_ + -36, 24, 24, 0, 0, 24,
				new ResourceLocation("valkyrien_warium:textures/screens/atlas/imagebutton_unlitplussbutton1.png"), 24, 48, e -> {
					ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new NumberControlGUIButtonMessage(2, x, y, z));
					NumberControlGUIButtonMessage.handleButtonAction(entity, 2, x, y, z);
				});
		guistate.put("button:imagebutton_unlitplussbutton1", imagebutton_unlitplussbutton1);
		this.m_142416_(imagebutton_unlitplussbutton1);
		imagebutton_unlitminusbutton1 = new ImageButton(this.f_97735_ + 39, this.f_97736_ + 3, 24, 24, 0, 0, 24,
				new ResourceLocation("valkyrien_warium:textures/screens/atlas/imagebutton_unlitminusbutton1.png"), 24, 48, e -> {
					ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new NumberControlGUIButtonMessage(3, x, y, z));
					NumberControlGUIButtonMessage.handleButtonAction(entity, 3, x, y, z);
				});
		guistate.put("button:imagebutton_unlitminusbutton1", imagebutton_unlitminusbutton1);
		this.m_142416_(imagebutton_unlitminusbutton1);
		imagebutton_unlitplussbutton2 = new ImageButton(this.f_97735_ + -65, this.f_97736_ + -36, 24, 24, 0, 0, 24,
				new ResourceLocation("valkyrien_warium:textures/screens/atlas/imagebutton_unlitplussbutton2.png"), 24, 48, e -> {
					ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new NumberControlGUIButtonMessage(4, x, y, z));
					NumberControlGUIButtonMessage.handleButtonAction(entity, 4, x, y, z);
				});
		guistate.put("button:imagebutton_unlitplussbutton2", imagebutton_unlitplussbutton2);
		this.m_142416_(imagebutton_unlitplussbutton2);
		imagebutton_unlitminusbutton2 = new ImageButton(this.f_97735_ + -65, this.f_97736_ + 3, 24, 24, 0, 0, 24,
				new ResourceLocation("valkyrien_warium:textures/screens/atlas/imagebutton_unlitminusbutton2.png"), 24, 48, e -> {
					ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new NumberControlGUIButtonMessage(5, x, y, z));
					NumberControlGUIButtonMessage.handleButtonAction(entity, 5, x, y, z);
				});
		guistate.put("button:imagebutton_unlitminusbutton2", imagebutton_unlitminusbutton2);
		this.m_142416_(imagebutton_unlitminusbutton2);
		// Id 6 uses the same (-112, -16) offset and 24 by 24 size as the lock sprites drawn in the
		// background.
		imagebutton_basicbutton = new ImageButton(this.f_97735_ + -112, this.f_97736_ + -16, 24, 24, 0, 0, 24,
				new ResourceLocation("valkyrien_warium:textures/screens/atlas/imagebutton_basicbutton.png"), 24, 48, e -> {
					ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new NumberControlGUIButtonMessage(6, x, y, z));
					NumberControlGUIButtonMessage.handleButtonAction(entity, 6, x, y, z);
				});
		guistate.put("button:imagebutton_basicbutton", imagebutton_basicbutton);
		this.m_142416_(imagebutton_basicbutton);
	}
}
