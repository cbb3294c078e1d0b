// Stand-in for Forge's IForgeItem: the hooks Forge adds to items (client extensions, capabilities of its stacks).
package net.minecraftforge.common.extensions;

import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.common.capabilities.ICapabilityProvider;

public interface IForgeItem {
    /** Gives the item's client extensions to the consumer; none by default. */
    default void initializeClient(Consumer<IClientItemExtensions> consumer) {
    }

    /** The capability provider a new stack of this item starts with (nbt: its saved capability data), or null. */
    default ICapabilityProvider initCapabilities(ItemStack stack, CompoundTag nbt) {
        return null;
    }
}
