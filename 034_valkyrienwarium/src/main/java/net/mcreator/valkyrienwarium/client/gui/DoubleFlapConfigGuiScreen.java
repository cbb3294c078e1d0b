/*
 * Builds a client-side control panel with two side-by-side groups of indicator icons and clickable
 * buttons for a menu tied to block coordinates x, y, z. Each frame the screen draws an unlit icon
 * in every slot, then calls a Return*Procedure for each slot with the menu's world and
 * coordinates, and draws a lit icon over the slot when it returns true. The left group uses the
 * unnumbered procedures and the right group the "2" procedures. Clicking any of the eighteen
 * buttons sends a DoubleFlapConfigGuiButtonMessage carrying the button id and coordinates to the
 * server, and also runs the same id through handleButtonAction locally for the menu's player.
 * Buttons are registered in the menu's static guistate map as they are built.
 */
package net.mcreator.valkyrienwarium.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.HashMap;

import net.mcreator.valkyrienwarium.ValkyrienWariumMod;
import net.mcreator.valkyrienwarium.network.DoubleFlapConfigGuiButtonMessage;
import net.mcreator.valkyrienwarium.procedures.ReturnNoControl2Procedure;
import net.mcreator.valkyrienwarium.procedures.ReturnNoControlProcedure;
import net.mcreator.valkyrienwarium.procedures.ReturnPitch2MinusProcedure;
import net.mcreator.valkyrienwarium.procedures.ReturnPitch2PlusProcedure;
import net.mcreator.valkyrienwarium.procedures.ReturnPitchMinusProcedure;
import net.mcreator.valkyrienwarium.procedures.ReturnPitchPlusProcedure;
import net.mcreator.valkyrienwarium.procedures.ReturnRoll2MinusProcedure;
import net.mcreator.valkyrienwarium.procedures.ReturnRoll2PlusProcedure;
import net.mcreator.valkyrienwarium.procedures.ReturnRollMinusProcedure;
import net.mcreator.valkyrienwarium.procedures.ReturnRollPlusProcedure;
import net.mcreator.valkyrienwarium.procedures.ReturnThrottle2MinusProcedure;
import net.mcreator.valkyrienwarium.procedures.ReturnThrottle2PlusProcedure;
import net.mcreator.valkyrienwarium.procedures.ReturnThrottleMinusProcedure;
import net.mcreator.valkyrienwarium.procedures.ReturnThrottlePlusProcedure;
import net.mcreator.valkyrienwarium.procedures.ReturnYaw2MinusProcedure;
import net.mcreator.valkyrienwarium.procedures.ReturnYaw2PlusProcedure;
import net.mcreator.valkyrienwarium.procedures.ReturnYawMinusProcedure;
import net.mcreator.valkyrienwarium.procedures.ReturnYawPlusProcedure;
import net.mcreator.valkyrienwarium.world.inventory.DoubleFlapConfigGuiMenu;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ImageButton;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Rows sit at vertical offsets -76 (plus and minus signs), -49 pitch, -22 yaw, 5 roll, 32 throttle
 * and 59 none. Columns sit at -82 and -55 for the left group and 17 and 44 for the right, so each
 * pair is 27 apart, which leaves a 3-pixel gap between 24-pixel icons. Indicators and buttons
 * share the same coordinates, so moving one means moving the other.
 */
public class DoubleFlapConfigGuiScreen extends AbstractContainerScreen<DoubleFlapConfigGuiMenu> {
	/**
	 * Static and taken from the menu class, so every open instance of this screen and the menu
	 * share one map, and each call to m_7856_ overwrites the same "button:" keys.
	 */
	private final static HashMap<String, Object> guistate = DoubleFlapConfigGuiMenu.guistate;
	private final Level world;
	/**
	 * Coordinates copied from the menu. They are passed unchanged to every Return*Procedure on
	 * each frame and to every outgoing button message.
	 */
	private final int x, y, z;
	private final Player entity;
	/**
	 * Ids do not follow row order in the left group: 0 to 2 are yaw, roll and throttle at -82, 3
	 * to 5 are the same rows at -55, 6 and 7 are pitch at -82 and -55, and 8 is the none slot. Ids
	 * 9 to 17 run row by row through the right group.
	 */
	ImageButton imagebutton_basicbutton;
	ImageButton imagebutton_basicbutton1;
	ImageButton imagebutton_basicbutton2;
	ImageButton imagebutton_basicbutton3;
	ImageButton imagebutton_basicbutton4;
	ImageButton imagebutton_basicbutton5;
	ImageButton imagebutton_basicbutton6;
	ImageButton imagebutton_basicbutton7;
	ImageButton imagebutton_basicbutton8;
	ImageButton imagebutton_basicbutton9;
	ImageButton imagebutton_basicbutton10;
	ImageButton imagebutton_basicbutton11;
	ImageButton imagebutton_basicbutton12;
	ImageButton imagebutton_basicbutton13;
	ImageButton imagebutton_basicbutton14;
	ImageButton imagebutton_basicbutton15;
	ImageButton imagebutton_basicbutton16;
	ImageButton imagebutton_basicbutton17;

	/**
	 * Takes world, coordinates and player from the menu rather than from the inventory argument,
	 * so the procedures and messages always target the menu's block and player.
	 */
	public DoubleFlapConfigGuiScreen(DoubleFlapConfigGuiMenu container, Inventory inventory, Component text) {
		super(container, inventory, text);
		this.world = container.world;
		this.x = container.x;
		this.y = container.y;
		this.z = container.z;
		this.entity = container.entity;
		// Both sizes are zeroed. The background texture call passes these as its draw and texture
		// size, so that call covers a zero-sized area, and every visible element is placed by
		// fixed offsets around f_97735_, f_97736_.
		this.f_97726_ = 0;
		this.f_97727_ = 0;
	}

	/**
	 * Background image drawn first in m_7286_, at the f_97726_ by f_97727_ size set in the
	 * constructor.
	 */
	private static final ResourceLocation texture = new ResourceLocation("valkyrien_warium:textures/screens/double_flap_config_gui.png");

	/**
	 * m_280273_ is drawn before the base pass and m_280072_ after it, so whatever the first paints
	 * sits beneath the panel and whatever the last paints sits above it.
	 */
	@Override
	public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
		this.m_280273_(guiGraphics);
		super.m_88315_(guiGraphics, mouseX, mouseY, partialTicks);
		this.m_280072_(guiGraphics, mouseX, mouseY);
	}

	@Override
	protected void m_7286_(GuiGraphics guiGraphics, float partialTicks, int gx, int gy) {
		// The shader colour is reset to opaque white so the icons are not tinted by an earlier
		// colour. Blending is switched on so transparent pixels in the icon textures let the unlit
		// layer or background show through.
		RenderSystem.setShaderColor(1, 1, 1, 1);
		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		guiGraphics.m_280163_(texture, this.f_97735_, this.f_97736_, 0, 0, this.f_97726_, this.f_97727_, this.f_97726_, this.f_97727_);

		// Every slot first gets its unlit image. The lit images below are drawn over the same 24
		// by 24 area, so this unlit pass must stay ahead of them or the unlit image would cover a
		// lit one.
		guiGraphics.m_280163_(new ResourceLocation("valkyrien_warium:textures/screens/unlitpitch.png"), this.f_97735_ + -82, this.f_97736_ + -49, 0, 0, 24, 24, 24, 24);

		guiGraphics.m_280163_(new ResourceLocation("valkyrien_warium:textures/screens/unlitpitch.png"), this.f_97735_ + -55, this.f_97736_ + -49, 0, 0, 24, 24, 24, 24);

		guiGraphics.m_280163_(new ResourceLocation("valkyrien_warium:textures/screens/unlityaw.png"), this.f_97735_ + -82, this.f_97736_ + -22, 0, 0, 24, 24, 24, 24);

		guiGraphics.m_280163_(new ResourceLocation("valkyrien_warium:textures/screens/unlityaw.png"), this.f_97735_ + -55, this.f_97736_ + -22, 0, 0, 24, 24, 24, 24);

		guiGraphics.m_280163_(new ResourceLocation("valkyrien_warium:textures/screens/unlitroll.png"), this.f_97735_ + -82, this.f_97736_ + 5, 0, 0, 24, 24, 24, 24);

		guiGraphics.m_280163_(new ResourceLocation("valkyrien_warium:textures/screens/unlitroll.png"), this.f_97735_ + -55, this.f_97736_ + 5, 0, 0, 24, 24, 24, 24);

		guiGraphics.m_280163_(new ResourceLocation("valkyrien_warium:textures/screens/unlitarrowup.png"), this.f_97735_ + -55, this.f_97736_ + 32, 0, 0, 24, 24, 24, 24);

		guiGraphics.m_280163_(new ResourceLocation("valkyrien_warium:textures/screens/unlitarrowup.png"), this.f_97735_ + -82, this.f_97736_ + 32, 0, 0, 24, 24, 24, 24);

		// Each procedure is queried on every frame with the menu's world and coordinates, so an
		// indicator changes as soon as its procedure's result does, without reopening the screen.
		// A true result lays the lit image exactly over the unlit one. For example,
		// ReturnThrottlePlusProcedure lights the arrow at (-82, 32), the slot where button 2 also
		// sits.
		if (ReturnThrottlePlusProcedure.execute(world, x, y, z))
			guiGraphics.m_280163_(new ResourceLocation("valkyrien_warium:textures/screens/litarrowup.png"), this.f_97735_ + -82, this.f_97736_ + 32, 0, 0, 24, 24, 24, 24);

		if (ReturnThrottleMinusProcedure.execute(world, x, y, z))
			guiGraphics.m_280163_(new ResourceLocation("valkyrien_warium:textures/screens/litarrowup.png"), this.f_97735_ + -55, this.f_97736_ + 32, 0, 0, 24, 24, 24, 24);

		if (ReturnRollPlusProcedure.execute(world, x, y, z))
			guiGraphics.m_280163_(new ResourceLocation("valkyrien_warium:textures/screens/litroll.png"), this.f_97735_ + -82, this.f_97736_ + 5, 0, 0, 24, 24, 24, 24);

		if (ReturnRollMinusProcedure.execute(world, x, y, z))
			guiGraphics.m_280163_(new ResourceLocation("valkyrien_warium:textures/screens/litroll.png"), this.f_97735_ + -55, this.f_97736_ + 5, 0, 0, 24, 24, 24, 24);

		if (ReturnYawPlusProcedure.execute(world, x, y, z))
			guiGraphics.m_280163_(new ResourceLocation("valkyrien_warium:textures/screens/lityaw.png"), this.f_97735_ + -82, this.f_97736_ + -22, 0, 0, 24, 24, 24, 24);

		if (ReturnYawMinusProcedure.execute(world, x, y, z))
			guiGraphics.m_280163_(new ResourceLocation("valkyrien_warium:textures/screens/lityaw.png"), this.f_97735_ + -55, this.f_97736_ + -22, 0, 0, 24, 24, 24, 24);

		if (ReturnPitchPlusProcedure.execute(world, x, y, z))
			guiGraphics.m_280163_(new ResourceLocation("valkyrien_warium:textures/screens/litpitch.png"), this.f_97735_ + -82, this.f_97736_ + -49, 0, 0, 24, 24, 24, 24);

		if (ReturnPitchMinusProcedure.execute(world, x, y, z))
			guiGraphics.m_280163_(new ResourceLocation("valkyrien_warium:textures/screens/litpitch.png"), this.f_97735_ + -55, this.f_97736_ + -49, 0, 0, 24, 24, 24, 24);

		// Plus and minus signs head the left columns at row -76. This row has no button or
		// indicator.
		guiGraphics.m_280163_(new ResourceLocation("valkyrien_warium:textures/screens/plussign.png"), this.f_97735_ + -82, this.f_97736_ + -76, 0, 0, 24, 24, 24, 24);

		guiGraphics.m_280163_(new ResourceLocation("valkyrien_warium:textures/screens/minussign.png"), this.f_97735_ + -55, this.f_97736_ + -76, 0, 0, 24, 24, 24, 24);

		// The none row has only one slot per group, at x -82 here and at 17 on the right. No minus
		// slot exists at -55 or 44 for this row.
		guiGraphics.m_280163_(new ResourceLocation("valkyrien_warium:textures/screens/unlitnull.png"), this.f_97735_ + -82, this.f_97736_ + 59, 0, 0, 24, 24, 24, 24);

		if (ReturnNoControlProcedure.execute(world, x, y, z))
			guiGraphics.m_280163_(new ResourceLocation("valkyrien_warium:textures/screens/litnull.png"), this.f_97735_ + -82, this.f_97736_ + 59, 0, 0, 24, 24, 24, 24);

		// The right group repeats the left layout shifted 99 pixels to the right (-82 + 99 = 17,
		// -55 + 99 = 44). Its unlit images are all drawn before its lit images, just like the left
		// group.
		guiGraphics.m_280163_(new ResourceLocation("valkyrien_warium:textures/screens/plussign.png"), this.f_97735_ + 17, this.f_97736_ + -76, 0, 0, 24, 24, 24, 24);

		guiGraphics.m_280163_(new ResourceLocation("valkyrien_warium:textures/screens/minussign.png"), this.f_97735_ + 44, this.f_97736_ + -76, 0, 0, 24, 24, 24, 24);

		guiGraphics.m_280163_(new ResourceLocation("valkyrien_warium:textures/screens/unlitpitch.png"), this.f_97735_ + 17, this.f_97736_ + -49, 0, 0, 24, 24, 24, 24);

		guiGraphics.m_280163_(new ResourceLocation("valkyrien_warium:textures/screens/unlitpitch.png"), this.f_97735_ + 44, this.f_97736_ + -49, 0, 0, 24, 24, 24, 24);

		guiGraphics.m_280163_(new ResourceLocation("valkyrien_warium:textures/screens/unlityaw.png"), this.f_97735_ + 17, this.f_97736_ + -22, 0, 0, 24, 24, 24, 24);

		guiGraphics.m_280163_(new ResourceLocation("valkyrien_warium:textures/screens/unlityaw.png"), this.f_97735_ + 44, this.f_97736_ + -22, 0, 0, 24, 24, 24, 24);

		guiGraphics.m_280163_(new ResourceLocation("valkyrien_warium:textures/screens/unlitroll.png"), this.f_97735_ + 17, this.f_97736_ + 5, 0, 0, 24, 24, 24, 24);

		guiGraphics.m_280163_(new ResourceLocation("valkyrien_warium:textures/screens/unlitroll.png"), this.f_97735_ + 44, this.f_97736_ + 5, 0, 0, 24, 24, 24, 24);

		guiGraphics.m_280163_(new ResourceLocation("valkyrien_warium:textures/screens/unlitarrowup.png"), this.f_97735_ + 17, this.f_97736_ + 32, 0, 0, 24, 24, 24, 24);

		guiGraphics.m_280163_(new ResourceLocation("valkyrien_warium:textures/screens/unlitarrowup.png"), this.f_97735_ + 44, this.f_97736_ + 32, 0, 0, 24, 24, 24, 24);

		guiGraphics.m_280163_(new ResourceLocation("valkyrien_warium:textures/screens/unlitnull.png"), this.f_97735_ + 17, this.f_97736_ + 59, 0, 0, 24, 24, 24, 24);

		// Right-group indicators use the "2" procedures. Each one lights the slot 99 pixels to the
		// right of its left-group counterpart.
		if (ReturnPitch2PlusProcedure.execute(world, x, y, z))
			guiGraphics.m_280163_(new ResourceLocation("valkyrien_warium:textures/screens/litpitch.png"), this.f_97735_ + 17, this.f_97736_ + -49, 0, 0, 24, 24, 24, 24);

		if (ReturnPitch2MinusProcedure.execute(world, x, y, z))
			guiGraphics.m_280163_(new ResourceLocation("valkyrien_warium:textures/screens/litpitch.png"), this.f_97735_ + 44, this.f_97736_ + -49, 0, 0, 24, 24, 24, 24);

		if (ReturnYaw2PlusProcedure.execute(world, x, y, z))
			guiGraphics.m_280163_(new ResourceLocation("valkyrien_warium:textures/screens/lityaw.png"), this.f_97735_ + 17, this.f_97736_ + -22, 0, 0, 24, 24, 24, 24);

		if (ReturnYaw2MinusProcedure.execute(world, x, y, z))
			guiGraphics.m_280163_(new ResourceLocation("valkyrien_warium:textures/screens/lityaw.png"), this.f_97735_ + 44, this.f_97736_ + -22, 0, 0, 24, 24, 24, 24);

		if (ReturnRoll2PlusProcedure.execute(world, x, y, z))
			guiGraphics.m_280163_(new ResourceLocation("valkyrien_warium:textures/screens/litroll.png"), this.f_97735_ + 17, this.f_97736_ + 5, 0, 0, 24, 24, 24, 24);

		if (ReturnRoll2MinusProcedure.execute(world, x, y, z))
			guiGraphics.m_280163_(new ResourceLocation("valkyrien_warium:textures/screens/litroll.png"), this.f_97735_ + 44, this.f_97736_ + 5, 0, 0, 24, 24, 24, 24);

		if (ReturnThrottle2PlusProcedure.execute(world, x, y, z))
			guiGraphics.m_280163_(new ResourceLocation("valkyrien_warium:textures/screens/litarrowup.png"), this.f_97735_ + 17, this.f_97736_ + 32, 0, 0, 24, 24, 24, 24);

		if (ReturnThrottle2MinusProcedure.execute(world, x, y, z))
			guiGraphics.m_280163_(new ResourceLocation("valkyrien_warium:textures/screens/litarrowup.png"), this.f_97735_ + 44, this.f_97736_ + 32, 0, 0, 24, 24, 24, 24);

		if (ReturnNoControl2Procedure.execute(world, x, y, z))
			guiGraphics.m_280163_(new ResourceLocation("valkyrien_warium:textures/screens/litnull.png"), this.f_97735_ + 17, this.f_97736_ + 59, 0, 0, 24, 24, 24, 24);

		// Blending is switched back off so later rendering does not inherit the state enabled at
		// the start of this method.
		RenderSystem.disableBlend();
	}

	/**
	 * Called with a key code and two further ints, and returns whether the key was consumed.
	 */
	@Override
	public boolean m_7933_(int key, int b, int c) {
		// 256 is the GLFW key code for Escape. This branch runs m_6915_ on f_91074_ and returns
		// true, so the base handler never sees Escape. Every other key goes to the base handler.
		if (key == 256) {
			this.f_96541_.f_91074_.m_6915_();
			return true;
		}
		return super.m_7933_(key, b, c);
	}

	/**
	 * Labels are drawn at the same vertical offsets as the icon rows. Their x of -28 starts 3
	 * pixels past the right edge of the left minus column (-55 + 24 = -31), which places the text
	 * between the two groups.
	 */
	@Override
	protected void m_280003_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
		// The text comes from translation keys, so language files supply the wording. The colour
		// value is the same for the first four labels.
		guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("gui.valkyrien_warium.double_flap_config_gui.label_pitch"), -28, -49, -16724992, false);
		guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("gui.valkyrien_warium.double_flap_config_gui.label_yaw"), -28, -22, -16724992, false);
		guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("gui.valkyrien_warium.double_flap_config_gui.label_roll"), -28, 5, -16724992, false);
		guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("gui.valkyrien_warium.double_flap_config_gui.label_throttle"), -28, 32, -16724992, false);
		// The none label uses a different colour value from the other four labels.
		guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("gui.valkyrien_warium.double_flap_config_gui.label_none"), -28, 59, -12334080, false);
	}

	/**
	 * Builds all eighteen buttons at fixed offsets from f_97735_ and f_97736_. The offsets are
	 * read when this method runs, so the buttons only move when it runs again.
	 */
	@Override
	public void m_7856_() {
		// The base m_7856_ runs before any button is built, so the f_97735_ and f_97736_ values
		// read below are the ones the base class holds after its own setup.
		super.m_7856_();
		// The ImageButton arguments give position, a 24 by 24 size, texture origin (0, 0), and a
		// vertical offset of 24 for the hovered state. The 24 by 48 atlas therefore holds the
		// normal frame above the hovered frame. This button sits on the left yaw plus slot at
		// (-82, -22).
		imagebutton_basicbutton = new ImageButton(this.f_97735_ + -82, this.f_97736_ + -22, 24, 24, 0, 0, 24, new ResourceLocation("valkyrien_warium:textures/screens/atlas/imagebutton_basicbutton.png"), 24, 48, e -> {
			// The server is sent the id and coordinates. handleButtonAction is also called locally
			// with the same id, so the client applies the action for this player without waiting
			// for the server.
			ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new DoubleFlapConfigGuiButtonMessage(0, x, y, z));
			DoubleFlapConfigGuiButtonMessage.handleButtonAction(entity, 0, x, y, z);
		});
		// The button is stored under "button:" plus its field name, so code reading guistate can
		// reach it by that key. The entry is replaced each time m_7856_ runs.
		guistate.put("button:imagebutton_basicbutton", imagebutton_basicbutton);
		this.m_142416_(imagebutton_basicbutton);
		imagebutton_basicbutton1 = new ImageButton(this.f_97735_ + -82, this.f_97736_ + 5, 24, 24, 0, 0, 24, new ResourceLocation("valkyrien_warium:textures/screens/atlas/imagebutton_basicbutton1.png"), 24, 48, e -> {
			ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new DoubleFlapConfigGuiButtonMessage(1, x, y, z));
			DoubleFlapConfigGuiButtonMessage.handleButtonAction(entity, 1, x, y, z);
		});
		guistate.put("button:imagebutton_basicbutton1", imagebutton_basicbutton1);
		this.m_142416_(imagebutton_basicbutton1);
		imagebutton_basicbutton2 = new ImageButton(this.f_97735_ + -82, this.f_97736_ + 32, 24, 24, 0, 0, 24, new ResourceLocation("valkyrien_warium:textures/screens/atlas/imagebutton_basicbutton2.png"), 24, 48, e -> {
			ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new DoubleFlapConfigGuiButtonMessage(2, x, y, z));
			DoubleFlapConfigGuiButtonMessage.handleButtonAction(entity, 2, x, y, z);
		});
		guistate.put("button:imagebutton_basicbutton2", imagebutton_basicbutton2);
		this.m_142416_(imagebutton_basicbutton2);
		imagebutton_basicbutton3 = new ImageButton(this.f_97735_ + -55, this.f_97736_ + -22, 24, 24, 0, 0, 24, new ResourceLocation("valkyrien_warium:textures/screens/atlas/imagebutton_basicbutton3.png"), 24, 48, e -> {
			ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new DoubleFlapConfigGuiButtonMessage(3, x, y, z));
			DoubleFlapConfigGuiButtonMessage.handleButtonAction(entity, 3, x, y, z);
		});
		guistate.put("button:imagebutton_basicbutton3", imagebutton_basicbutton3);
		this.m_142416_(imagebutton_basicbutton3);
		imagebutton_basicbutton4 = new ImageButton(this.f_97735_ + -55, this.f_97736_ + 5, 24, 24, 0, 0, 24, new ResourceLocation("valkyrien_warium:textures/screens/atlas/imagebutton_basicbutton4.png"), 24, 48, e -> {
			ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new DoubleFlapConfigGuiButtonMessage(4, x, y, z));
			DoubleFlapConfigGuiButtonMessage.handleButtonAction(entity, 4, x, y, z);
		});
		guistate.put("button:imagebutton_basicbutton4", imagebutton_basicbutton4);
		this.m_142416_(imagebutton_basicbutton4);
		imagebutton_basicbutton5 = new ImageButton(this.f_97735_ + -55, this.f_97736_ + 32, 24, 24, 0, 0, 24, new ResourceLocation("valkyrien_warium:textures/screens/atlas/imagebutton_basicbutton5.png"), 24, 48, e -> {
			ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new DoubleFlapConfigGuiButtonMessage(5, x, y, z));
			DoubleFlapConfigGuiButtonMessage.handleButtonAction(entity, 5, x, y, z);
		});
		guistate.put("button:imagebutton_basicbutton5", imagebutton_basicbutton5);
		this.m_142416_(imagebutton_basicbutton5);
		// Ids 6 and 7 are the left pitch row at -49, even though that row sits above the rows for
		// ids 0 to 5.
		imagebutton_basicbutton6 = new ImageButton(this.f_97735_ + -82, this.f_97736_ + -49, 24, 24, 0, 0, 24, new ResourceLocation("valkyrien_warium:textures/screens/atlas/imagebutton_basicbutton6.png"), 24, 48, e -> {
			ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new DoubleFlapConfigGuiButtonMessage(6, x, y, z));
			DoubleFlapConfigGuiButtonMessage.handleButtonAction(entity, 6, x, y, z);
		});
		guistate.put("button:imagebutton_basicbutton6", imagebutton_basicbutton6);
		this.m_142416_(imagebutton_basicbutton6);
		imagebutton_basicbutton7 = new ImageButton(this.f_97735_ + -55, this.f_97736_ + -49, 24, 24, 0, 0, 24, new ResourceLocation("valkyrien_warium:textures/screens/atlas/imagebutton_basicbutton7.png"), 24, 48, e -> {
			ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new DoubleFlapConfigGuiButtonMessage(7, x, y, z));
			DoubleFlapConfigGuiButtonMessage.handleButtonAction(entity, 7, x, y, z);
		});
		guistate.put("button:imagebutton_basicbutton7", imagebutton_basicbutton7);
		this.m_142416_(imagebutton_basicbutton7);
		// Id 8 is the only button in the left none row, at (-82, 59), which is the slot lit by
		// ReturnNoControlProcedure.
		imagebutton_basicbutton8 = new ImageButton(this.f_97735_ + -82, this.f_97736_ + 59, 24, 24, 0, 0, 24, new ResourceLocation("valkyrien_warium:textures/screens/atlas/imagebutton_basicbutton8.png"), 24, 48, e -> {
			ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new DoubleFlapConfigGuiButtonMessage(8, x, y, z));
			DoubleFlapConfigGuiButtonMessage.handleButtonAction(entity, 8, x, y, z);
		});
		guistate.put("button:imagebutton_basicbutton8", imagebutton_basicbutton8);
		this.m_142416_(imagebutton_basicbutton8);
		// Right-group buttons begin here. They go row by row, plus column at 17 then minus column
		// at 44, which gives 9/10 pitch, 11/12 yaw, 13/14 roll and 15/16 throttle.
		imagebutton_basicbutton9 = new ImageButton(this.f_97735_ + 17, this.f_97736_ + -49, 24, 24, 0, 0, 24, new ResourceLocation("valkyrien_warium:textures/screens/atlas/imagebutton_basicbutton9.png"), 24, 48, e -> {
			ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new DoubleFlapConfigGuiButtonMessage(9, x, y, z));
			DoubleFlapConfigGuiButtonMessage.handleButtonAction(entity, 9, x, y, z);
		});
		guistate.put("button:imagebutton_basicbutton9", imagebutton_basicbutton9);
		this.m_142416_(imagebutton_basicbutton9);
		imagebutton_basicbutton10 = new ImageButton(this.f_97735_ + 44, this.f_97736_ + -49, 24, 24, 0, 0, 24, new ResourceLocation("valkyrien_warium:textures/screens/atlas/imagebutton_basicbutton10.png"), 24, 48, e -> {
			ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new DoubleFlapConfigGuiButtonMessage(10, x, y, z));
			DoubleFlapConfigGuiButtonMessage.handleButtonAction(entity, 10, x, y, z);
		});
		guistate.put("button:imagebutton_basicbutton10", imagebutton_basicbutton10);
		this.m_142416_(imagebutton_basicbutton10);
		imagebutton_basicbutton11 = new ImageButton(this.f_97735_ + 17, this.f_97736_ + -22, 24, 24, 0, 0, 24, new ResourceLocation("valkyrien_warium:textures/screens/atlas/imagebutton_basicbutton11.png"), 24, 48, e -> {
			ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new DoubleFlapConfigGuiButtonMessage(11, x, y, z));
			DoubleFlapConfigGuiButtonMessage.handleButtonAction(entity, 11, x, y, z);
		});
		guistate.put("button:imagebutton_basicbutton11", imagebutton_basicbutton11);
		this.m_142416_(imagebutton_basicbutton11);
		imagebutton_basicbutton12 = new ImageButton(this.f_97735_ + 44, this.f_97736_ + -22, 24, 24, 0, 0, 24, new ResourceLocation("valkyrien_warium:textures/screens/atlas/imagebutton_basicbutton12.png"), 24, 48, e -> {
			ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new DoubleFlapConfigGuiButtonMessage(12, x, y, z));
			DoubleFlapConfigGuiButtonMessage.handleButtonAction(entity, 12, x, y, z);
		});
		guistate.put("button:imagebutton_basicbutton12", imagebutton_basicbutton12);
		this.m_142416_(imagebutton_basicbutton12);
		imagebutton_basicbutton13 = new ImageButton(this.f_97735_ + 17, this.f_97736_ + 5, 24, 24, 0, 0, 24, new ResourceLocation("valkyrien_warium:textures/screens/atlas/imagebutton_basicbutton13.png"), 24, 48, e -> {
			ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new DoubleFlapConfigGuiButtonMessage(13, x, y, z));
			DoubleFlapConfigGuiButtonMessage.handleButtonAction(entity, 13, x, y, z);
		});
		guistate.put("button:imagebutton_basicbutton13", imagebutton_basicbutton13);
		this.m_142416_(imagebutton_basicbutton13);
		imagebutton_basicbutton14 = new ImageButton(this.f_97735_ + 44, this.f_97736_ + 5, 24, 24, 0, 0, 24, new ResourceLocation("valkyrien_warium:textures/screens/atlas/imagebutton_basicbutton14.png"), 24, 48, e -> {
			ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new DoubleFlapConfigGuiButtonMessage(14, x, y, z));
			DoubleFlapConfigGuiButtonMessage.handleButtonAction(entity, 14, x, y, z);
		});
		guistate.put("button:imagebutton_basicbutton14", imagebutton_basicbutton14);
		this.m_142416_(imagebutton_basicbutton14);
		imagebutton_basicbutton15 = new ImageButton(this.f_97735_ + 17, this.f_97736_ + 32, 24, 24, 0, 0, 24, new ResourceLocation("valkyrien_warium:textures/screens/atlas/imagebutton_basicbutton15.png"), 24, 48, e -> {
			ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new DoubleFlapConfigGuiButtonMessage(15, x, y, z));
			DoubleFlapConfigGuiButtonMessage.handleButtonAction(entity, 15, x, y, z);
		});
		guistate.put("button:imagebutton_basicbutton15", imagebutton_basicbutton15);
		this.m_142416_(imagebutton_basicbutton15);
		imagebutton_basicbutton16 = new ImageButton(this.f_97735_ + 44, this.f_97736_ + 32, 24, 24, 0, 0, 24, new ResourceLocation("valkyrien_warium:textures/screens/atlas/imagebutton_basicbutton16.png"), 24, 48, e -> {
			ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new DoubleFlapConfigGuiButtonMessage(16, x, y, z));
			DoubleFlapConfigGuiButtonMessage.handleButtonAction(entity, 16, x, y, z);
		});
		guistate.put("button:imagebutton_basicbutton16", imagebutton_basicbutton16);
		this.m_142416_(imagebutton_basicbutton16);
		// Id 17 is the last button and the only one in the right none row, at (17, 59), which is
		// the slot lit by ReturnNoControl2Procedure.
		imagebutton_basicbutton17 = new ImageButton(this.f_97735_ + 17, this.f_97736_ + 59, 24, 24, 0, 0, 24, new ResourceLocation("valkyrien_warium:textures/screens/atlas/imagebutton_basicbutton17.png"), 24, 48, e -> {
			ValkyrienWariumMod.PACKET_HANDLER.sendToServer(new DoubleFlapConfigGuiButtonMessage(17, x, y, z));
			DoubleFlapConfigGuiButtonMessage.handleButtonAction(entity, 17, x, y, z);
		});
		guistate.put("button:imagebutton_basicbutton17", imagebutton_basicbutton17);
		this.m_142416_(imagebutton_basicbutton17);
	}
}
