/*
 * A builder whose setters only store values and return this. render() consumes them in one pass:
 * it pushes the pose, translates by the offset, optionally spins the item, draws it with the
 * GROUND display context and pops. Because of the push and pop, the caller's pose stack comes back
 * unchanged. The pose and buffer must be set before render(), and light and overlay stay 0 unless
 * combined is called.
 */
package com.bradedex.utils.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.joml.Quaternionf;

/**
 * Renders one item stack, set up in a chain:
 * init(stack).pose(matrix).buffer(buffer).combined(light, overlay).pos(x, y, z).rotate().render().
 * pos moves the item, rotate makes it turn about its vertical axis with the level's time.
 */
public class UtilRenderItem {
	
	private final ItemStack stack;
	private PoseStack pose;
	private MultiBufferSource buffer;
	private int combinedLight;
	private int combinedOverlay;
	private double x, y, z;
	private boolean rotate;
	
	private UtilRenderItem(ItemStack stack) {
		this.stack = stack;
	}
	
	public static UtilRenderItem init(ItemStack stack) {
		return new UtilRenderItem(stack);
	}
	
	public UtilRenderItem pose(PoseStack pose) {
		this.pose = pose;
		return this;
	}
	
	public UtilRenderItem buffer(MultiBufferSource buffer) {
		this.buffer = buffer;
		return this;
	}
	
	public UtilRenderItem combined(int combinedLight, int combinedOverlay) {
		this.combinedLight = combinedLight;
		this.combinedOverlay = combinedOverlay;
		return this;
	}
	
	public UtilRenderItem pos(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
		return this;
	}
	
	public UtilRenderItem rotate() {
		this.rotate = true;
		return this;
	}
	
	public void render() {
		Minecraft mc = Minecraft.m_91087_();
		Level level = mc.f_91073_;
		pose.m_85836_();
		pose.m_85837_(x, y, z);
		if (rotate && level != null)
			pose.m_252781_(new Quaternionf().fromAxisAngleDeg(0, 1, 0, (level.m_46467_() % 360) * 2f));
		mc.m_91291_().m_269128_(stack, ItemDisplayContext.GROUND, combinedLight, combinedOverlay, pose, buffer, level, 0);
		pose.m_85849_();
	}
}
