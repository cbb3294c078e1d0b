package com.mirelix.capability;

import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;

public class TraderCapability {

    /** The capability token for {@link IMireLix}. */
    public static final Capability<IMireLix> TRADER =
            CapabilityManager.get(new CapabilityToken<>() {});

    /** Called by the mod bus during setup to register the capability type. */
    public static void register(final RegisterCapabilitiesEvent event) {
        // Must run on the mod bus during setup; providers are only reachable through the TRADER
        // token registered here.
        event.register(IMireLix.class);
    }
}
