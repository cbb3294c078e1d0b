// Stand-in for AE2's Capabilities: the Forge capability through which blocks offer ME storage.
package appeng.capabilities;

import appeng.api.storage.MEStorage;

import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;

public final class Capabilities {
    public static final Capability<MEStorage> STORAGE = CapabilityManager.get(new CapabilityToken<>() {
    });

    private Capabilities() {
    }
}
