// Stand-in for Sophisticated Backpacks' CapabilityBackpackWrapper: the capability a backpack stack answers with its
// wrapper.
package net.p3pp3rf1y.sophisticatedbackpacks.api;

import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.wrapper.IBackpackWrapper;

/**
 * Keeps the one capability handle that Forge's CapabilityManager gives for the type token, and
 * returns it on every call.
 */
public final class CapabilityBackpackWrapper {
    private static final Capability<IBackpackWrapper> BACKPACK_WRAPPER_CAPABILITY = CapabilityManager.get(new CapabilityToken<>() {
    });

    private CapabilityBackpackWrapper() {
    }

    public static Capability<IBackpackWrapper> getCapabilityInstance() {
        return BACKPACK_WRAPPER_CAPABILITY;
    }
}
