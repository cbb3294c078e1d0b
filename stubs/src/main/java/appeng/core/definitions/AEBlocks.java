// Stand-in for AE2's AEBlocks: the AE2 blocks the project names (quartz glass as its block item), the ME drive, the
// ME controller and the cable bus (the part host), registered on AE2's mod bus.
package appeng.core.definitions;

import appeng.block.networking.CableBusBlock;
import appeng.block.networking.ControllerBlock;
import appeng.block.storage.DriveBlock;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class AEBlocks {
    public static final ItemDefinition<Item> QUARTZ_GLASS = new ItemDefinition<>("quartz_glass", new Item(new Item.Properties()));
    public static final DeferredRegister<Block> REGISTER = DeferredRegister.create(ForgeRegistries.BLOCKS, "ae2");
    public static final RegistryObject<DriveBlock> DRIVE = REGISTER.register("drive", DriveBlock::new);
    public static final RegistryObject<ControllerBlock> CONTROLLER = REGISTER.register("controller", ControllerBlock::new);
    public static final RegistryObject<CableBusBlock> CABLE_BUS = REGISTER.register("cable_bus", CableBusBlock::new);

    private AEBlocks() {
    }
}
