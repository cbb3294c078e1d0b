// Stand-in for AE2's mod class: registers the AE2 blocks the stand-in holds (the ME drive, the ME controller and the
// cable bus, with their block entity types) and the storage bus item on AE2's mod bus.
package appeng.core;

import appeng.core.definitions.AEBlockEntities;
import appeng.core.definitions.AEBlocks;
import appeng.core.definitions.AEParts;

import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod("ae2")
public class AppEngStandIn {
    public AppEngStandIn(FMLJavaModLoadingContext context) {
        AEBlocks.REGISTER.register(context.getModEventBus());
        AEBlockEntities.REGISTER.register(context.getModEventBus());
        AEParts.REGISTER.register(context.getModEventBus());
    }
}
