// Stand-in for Minecraft's RegistryAccess: the game's registries by registry key (here those of Forge's registry
// manager, the same for the server and every level).
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraftforge.registries.RegistryManager;

public interface RegistryAccess extends HolderLookup.Provider {
    /** registry(ResourceKey) */
    <E> Optional<Registry<E>> m_6632_(ResourceKey<? extends Registry<? extends E>> registryKey);

    /** registryOrThrow(ResourceKey) */
    default <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> registryKey) {
        return this.<E>m_6632_(registryKey).orElseThrow(() -> new IllegalStateException("Missing registry: " + registryKey));
    }

    @Override
    default <T> Optional<HolderLookup.RegistryLookup<T>> m_254861_(ResourceKey<? extends Registry<? extends T>> registryKey) {
        return this.<T>m_6632_(registryKey).map(Registry::m_255331_);
    }

    interface Frozen extends RegistryAccess {
    }

    /** The registries of Forge's registry manager. */
    final class ImmutableRegistryAccess implements Frozen {
        public static final ImmutableRegistryAccess ACTIVE = new ImmutableRegistryAccess();

        private ImmutableRegistryAccess() {
        }

        @Override
        @SuppressWarnings("unchecked")
        public <E> Optional<Registry<E>> m_6632_(ResourceKey<? extends Registry<? extends E>> registryKey) {
            return Optional.of(RegistryManager.ACTIVE.getRegistry((ResourceKey<Registry<E>>) registryKey));
        }
    }
}
