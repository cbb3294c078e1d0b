// Stand-in for Minecraft's MenuType: a registered kind of menu and the constructor that builds it.
package net.minecraft.world.inventory;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.network.IContainerFactory;

public class MenuType<T extends AbstractContainerMenu> implements IForgeMenuType<T> {
    /** GENERIC_9x1 */
    public static final MenuType<ChestMenu> f_39957_ = register("generic_9x1", ChestMenu::m_39234_);
    /** GENERIC_9x2 */
    public static final MenuType<ChestMenu> f_39958_ = register("generic_9x2", ChestMenu::m_39243_);
    /** GENERIC_9x3 */
    public static final MenuType<ChestMenu> f_39959_ = register("generic_9x3", ChestMenu::m_39255_);
    /** GENERIC_9x6 */
    public static final MenuType<ChestMenu> f_39962_ = register("generic_9x6", ChestMenu::m_39258_);
    /** MERCHANT */
    public static final MenuType<MerchantMenu> f_39975_ = register("merchant", MerchantMenu::new);

    private final MenuSupplier<T> constructor;

    /**
     * This stub ignores the required feature set, and register passes null for it. Minecraft
     * stores the set for requiredFeatures and gives vanilla menu types the vanilla set.
     */
    public MenuType(MenuSupplier<T> constructor, FeatureFlagSet requiredFeatures) {
        this.constructor = constructor;
    }

    private static <T extends AbstractContainerMenu> MenuType<T> register(String id, MenuSupplier<T> constructor) {
        return Registry.m_122961_(BuiltInRegistries.f_256818_, id, new MenuType<>(constructor, null));
    }

    /** create(int, Inventory) */
    public T m_39985_(int containerId, Inventory inventory) {
        return constructor.m_39994_(containerId, inventory);
    }

    /** Forge: builds the menu from the extra data the server wrote when it opened it. */
    @Override
    public T create(int windowId, Inventory playerInv, FriendlyByteBuf extraData) {
        return constructor instanceof IContainerFactory<T> factory ? factory.create(windowId, playerInv, extraData) : m_39985_(windowId, playerInv);
    }

    public interface MenuSupplier<T extends AbstractContainerMenu> {
        /** create(int, Inventory) */
        T m_39994_(int containerId, Inventory inventory);
    }
}
