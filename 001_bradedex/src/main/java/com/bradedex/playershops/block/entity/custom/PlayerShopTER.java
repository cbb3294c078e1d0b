/*
 * Draws the shop's display on a player shop block each frame: the item it buys, shown flat with an
 * "x" count, then the item it sells, placed by UtilRenderItem with its own count, then a "Qty:"
 * line giving how many full sales the stock allows. All drawing happens inside one outer pose
 * opened after the block's FACING is read, so every later offset is in the turned frame. Each part
 * then opens and closes its own nested pose. Nothing is drawn unless the entity sits in a
 * ClientLevel and the block there is still a PlayerShopBlock.
 */
package com.bradedex.playershops.block.entity.custom;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.vertex.PoseStack;
import com.bradedex.playershops.block.custom.PlayerShopBlock;
import com.bradedex.utils.client.UtilRenderItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Quaternionf;

public class PlayerShopTER implements BlockEntityRenderer<PlayerShopBlockEntity>{
	
	/**
	 * The context is not kept; the font and item renderer are fetched from Minecraft on every
	 * render call instead.
	 */
	public PlayerShopTER(BlockEntityRendererProvider.Context ctx) {
		
	}
	
	@Override
	public void m_6922_(PlayerShopBlockEntity tile, float partialTickTime, PoseStack matrix, MultiBufferSource buffer,	int combinedLight, int combinedOverlay) {
		float xTranslate, yTranslate, zTranslate;
		if (tile==null)
			return;
		
		if (tile.m_58904_()!=null&tile.m_58904_() instanceof ClientLevel) {
			ClientLevel world = (ClientLevel)tile.m_58904_();
			BlockState state = world.m_8055_(tile.m_58899_());
			
			// Stops drawing if the block at this position is no longer a shop, since FACING is
			// read from this state next.
			if (!(state.m_60734_() instanceof PlayerShopBlock))
				return;
			
			matrix.m_85836_();
			// Each case turns the pose about the vertical line through the block centre by moving
			// there, rotating and moving back. EAST, UP and DOWN get no turn, so EAST is the frame
			// in which all offsets below are laid out.
			switch (state.m_61143_(PlayerShopBlock.FACING)) {
			case SOUTH:
				matrix.m_85837_(0.5d, 0, 0.5d);
				matrix.m_252781_(new Quaternionf().fromAxisAngleDeg(0, -1, 0, 90));
				matrix.m_85837_(-0.5d, 0, -0.5d);
				break;
			case WEST:
				matrix.m_85837_(0.5d, 0, 0.5d);
				matrix.m_252781_(new Quaternionf().fromAxisAngleDeg(0, -1, 0, 180));
				matrix.m_85837_(-0.5d, 0, -0.5d);
				break;
			case NORTH:
				matrix.m_85837_(0.5d, 0, 0.5d);
				matrix.m_252781_(new Quaternionf().fromAxisAngleDeg(0, -1, 0, 270));
				matrix.m_85837_(-0.5d, 0, -0.5d);
				break;
			case UP:
			case DOWN:
			case EAST:
			default:
				break;
			}
			
			Font font = Minecraft.m_91087_().f_91062_;
			ItemRenderer renderItem = Minecraft.m_91087_().m_91291_();
			ItemStack renderStack = tile.getBuyingItemStack();
			
			if (!renderStack.m_41619_()) {				
				// The model decides whether the item counts as 3D, and that choice picks both the
				// lighting call and the scale below.
				BakedModel itemModel = renderItem.m_174264_(renderStack, null, null, 0);
				boolean render3D = itemModel.m_7539_();
				
				if (render3D)
					Lighting.m_84931_();
				else
					Lighting.m_84930_();
				
				xTranslate = 1.001f;
				yTranslate = -0.2f;
				zTranslate = 0.665f;				

				matrix.m_85836_();
				matrix.m_252880_(xTranslate, yTranslate, zTranslate);
				matrix.m_252781_(new Quaternionf().fromAxisAngleDeg(0, 1, 0, 180));
				// The zero x scale squashes the item flat along that axis; 3D models get 0.666 on
				// the other two axes and flat items 0.5.
				matrix.m_85841_(0f, render3D?0.666f:0.5f, render3D?0.666f:0.5f);
				if (render3D) {
					matrix.m_252781_(new Quaternionf().fromAxisAngleDeg(0, 0, 1, 30));
					matrix.m_85837_(0, -0.1d, 0);
				}
				matrix.m_252781_(new Quaternionf().fromAxisAngleDeg(0, -1, 0, render3D?45:90));
				// The model already fetched above is passed in, so it is not looked up again for
				// the draw.
				renderItem.m_115143_(renderStack, ItemDisplayContext.GROUND, false, matrix, buffer, combinedLight, combinedOverlay, itemModel);
				matrix.m_85849_();
				
				//RENDER DETAILS
				//Quantity
				matrix.m_85836_();
				matrix.m_252880_(xTranslate, yTranslate, zTranslate);
				matrix.m_252781_(new Quaternionf().fromAxisAngleDeg(0, -1, 0, 90));
				matrix.m_252781_(new Quaternionf().fromAxisAngleDeg(0, 0, -1, 180));
				matrix.m_85841_(0.028f, 0.028f, 0.028f);
				// After the 0.028 scale these offsets are in font units, and this shift places the
				// count next to the bought item.
				matrix.m_252880_(4.65f, -5.8f, 0f);
				//Shrink and shift two-digit counts
				if (renderStack.m_41613_()>9) {
					// A count such as 16 is drawn at 65% size and moved 1.75 units along the
					// turned y axis, so both digits fit where one would.
					matrix.m_85841_(0.65f, 0.65f, 0.65f);
					matrix.m_85837_(0, 1.75d, 0);
				}
				font.m_272078_("x"+renderStack.m_41613_(), 0, 0, 0, false, matrix.m_85850_().m_252922_(), buffer, Font.DisplayMode.NORMAL, 0, 0, false);
				matrix.m_85849_();
			}
			
			//RENDER SELL STACK
			ItemStack renderStack2 = tile.getSellingItemStack();
			if (!renderStack2.m_41619_()) {
				matrix.m_85836_();
				// The sell item gets its own pose because the builder's pos and rotate steps
				// change the matrix.
				UtilRenderItem.init(renderStack2).pose(matrix).buffer(buffer).combined(combinedLight, combinedOverlay).pos(0.5d, 0.25d, 0.5d).rotate().render();
				matrix.m_85849_();
				
				//RENDER DETAILS
				//Quantity
				matrix.m_85836_();
				matrix.m_85841_(0.0125f, 0.0125f, 0.0125f);
				matrix.m_252781_(new Quaternionf().fromAxisAngleDeg(0, 0, -1, 180));
				matrix.m_252781_(new Quaternionf().fromAxisAngleDeg(0, -1, 0, 270));
				matrix.m_252781_(new Quaternionf().fromAxisAngleDeg(-1, 0, 0, 0));
				// Two-digit counts start 3 units further left so the text stays in place; the
				// -80.001 depth sets the text just in front of the face.
				matrix.m_85837_(renderStack2.m_41613_()>9?-48.5d:-45.5d, -18.5d, -80.001d);
				font.m_272078_("x"+renderStack2.m_41613_(), 0, 0, 0, false, matrix.m_85850_().m_252922_(), buffer, Font.DisplayMode.NORMAL, 0, 0, false);
				matrix.m_85849_();
			}		

			//RENDER STOCK
			int stock = tile.stockItemHandler.getStackInSlot(0).m_41619_() || renderStack2.m_41619_() ? 0 : (int) Math.floor((float)tile.stockItemHandler.getStackInSlot(0).m_41613_()/(float)renderStack2.m_41613_());
			matrix.m_85836_();
			matrix.m_85841_(0.0125f, 0.0125f, 0.0125f);
			matrix.m_252781_(new Quaternionf().fromAxisAngleDeg(0, 0, -1, 180));
			matrix.m_252781_(new Quaternionf().fromAxisAngleDeg(0, -1, 0, 270));
			matrix.m_252781_(new Quaternionf().fromAxisAngleDeg(-1, 0, 0, 0));
			// The start moves 3 units left for each extra digit, so 7 starts at -53.5, 12 at -56.5
			// and 150 at -59.5.
			matrix.m_85837_(stock > 99 ? -59.5d : stock > 9 ? -56.5d : -53.5d, -8.5d, -80.001d);
			font.m_272078_("Qty: "+stock, 0, 0, 0, false, matrix.m_85850_().m_252922_(), buffer, Font.DisplayMode.NORMAL, 0, 0, false);
			matrix.m_85849_();

			// Closes the facing pose opened before the switch.
			matrix.m_85849_();
		}
	}
}
