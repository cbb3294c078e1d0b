// Stand-in for GTCEu's CommonEventListener: GTCEu's handler that attaches capabilities to block entities (GTCEu's own
// EU-to-FE adapter is not part of this stand-in, so it attaches nothing).
package com.gregtechceu.gtceu.common;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.event.AttachCapabilitiesEvent;

public class CommonEventListener {
    public static void registerBlockEntityCapabilities(AttachCapabilitiesEvent<BlockEntity> event) {
    }
}
