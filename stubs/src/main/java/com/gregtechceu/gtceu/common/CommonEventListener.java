// Stand-in for GTCEu's CommonEventListener: GTCEu's Forge-bus handler that attaches capabilities to each block entity
// (GTCEu's own EU-to-FE adapter is not part of this stand-in, so it attaches nothing).
package com.gregtechceu.gtceu.common;

import com.gregtechceu.gtceu.GTCEu;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = GTCEu.MOD_ID)
public class CommonEventListener {
    @SubscribeEvent
    public static void registerBlockEntityCapabilities(AttachCapabilitiesEvent<BlockEntity> event) {
    }
}
