/*
 * Draws the Shahed item in hand and in inventories through GeckoLib's item renderer, using a
 * ShahedItemModel built once per renderer instance.
 */
package dev.weltedor.skyfront.client.renderer;

import dev.weltedor.skyfront.client.model.ShahedItemModel;
import dev.weltedor.skyfront.item.ShahedItem;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/** Inventory/hand renderer for the Shahed item. */
@OnlyIn(Dist.CLIENT)
public class ShahedItemRenderer extends GeoItemRenderer<ShahedItem> {

    public ShahedItemRenderer() {
        super(new ShahedItemModel());
    }
}
