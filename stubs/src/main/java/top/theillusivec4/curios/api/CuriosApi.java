// Stand-in for Curios' CuriosApi: each living entity has a curios inventory (kept while the entity object lives); a
// slot type gets 1 slot when first used.
package top.theillusivec4.curios.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.ItemStackHandler;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

public final class CuriosApi {
    private static final Map<LivingEntity, Inventory> INVENTORIES = new WeakHashMap<>();

    private CuriosApi() {}

    public static synchronized LazyOptional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        // Inventories sit in a static weak map keyed by entity object, not in a capability, and
        // are never saved.
        Inventory inv = INVENTORIES.computeIfAbsent(entity, e -> new Inventory());
        return LazyOptional.of(() -> inv);
    }

    public static final class Inventory implements ICuriosItemHandler {
        private final Map<String, Stacks> slots = new LinkedHashMap<>();

        @Override
        public Optional<ICurioStacksHandler> getStacksHandler(String identifier) {
            return Optional.ofNullable(slots.get(identifier));
        }

        @Override
        public void setEquippedCurio(String identifier, int index, ItemStack stack) {
            // A missing slot type is made here with index + 1 slots (index 2 gives 3); Curios
            // ignores unknown slot types.
            Stacks s = slots.computeIfAbsent(identifier, id -> new Stacks(Math.max(1, index + 1)));
            if (index < s.getSlots()) s.getStacks().setStackInSlot(index, stack);
        }

        @Override
        public List<SlotResult> findCurios(Predicate<ItemStack> filter) {
            List<SlotResult> out = new ArrayList<>();
            slots.forEach((id, s) -> {
                for (int i = 0; i < s.getSlots(); i++) {
                    ItemStack stack = s.getStacks().getStackInSlot(i);
                    if (filter.test(stack)) out.add(new SlotResult(id, i, stack));
                }
            });
            return out;
        }

        @Override
        public boolean isEquipped(Item item) {
            return !findCurios(stack -> !stack.m_41619_() && stack.m_41720_() == item).isEmpty();
        }
    }

    public static final class Stacks implements ICurioStacksHandler {
        private final ItemStackHandler stacks;

        private Stacks(int size) {
            this.stacks = new ItemStackHandler(size);
        }

        @Override public ItemStackHandler getStacks() { return stacks; }
        @Override public int getSlots() { return stacks.getSlots(); }
    }
}
