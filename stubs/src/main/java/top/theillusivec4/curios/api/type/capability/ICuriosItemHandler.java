// Stand-in for Curios' ICuriosItemHandler: an entity's curio slots by slot type.
package top.theillusivec4.curios.api.type.capability;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

public interface ICuriosItemHandler {
    Optional<ICurioStacksHandler> getStacksHandler(String identifier);

    /** puts the stack into the slot (the slot type is made if missing) */
    void setEquippedCurio(String identifier, int index, ItemStack stack);

    List<SlotResult> findCurios(Predicate<ItemStack> filter);

    boolean isEquipped(Item item);
}
