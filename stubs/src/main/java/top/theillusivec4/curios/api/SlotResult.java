// Stand-in for Curios' SlotResult: a stack found in a curio slot, with the slot's id and index.
package top.theillusivec4.curios.api;

import net.minecraft.world.item.ItemStack;

public record SlotResult(String identifier, int index, ItemStack stack) {
}
