// Stand-in for AE2's AEBlockEntities: the block entity types of the AE2 blocks the stand-in holds (the ME drive, the
// ME controller and the cable bus), registered on AE2's mod bus.
package appeng.core.definitions;

import appeng.blockentity.networking.CableBusBlockEntity;
import appeng.blockentity.networking.ControllerBlockEntity;
import appeng.blockentity.storage.DriveBlockEntity;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class AEBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> REGISTER = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "ae2");
    public static final RegistryObject<BlockEntityType<DriveBlockEntity>> DRIVE = REGISTER.register("drive",
            () -> BlockEntityType.Builder.m_155273_(DriveBlockEntity::new, AEBlocks.DRIVE.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<ControllerBlockEntity>> CONTROLLER = REGISTER.register("controller",
            () -> BlockEntityType.Builder.<ControllerBlockEntity>m_155273_((pos, state) -> new ControllerBlockEntity(AEBlockEntities.CONTROLLER.get(), pos, state),
                    AEBlocks.CONTROLLER.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<CableBusBlockEntity>> CABLE_BUS = REGISTER.register("cable_bus",
            () -> BlockEntityType.Builder.m_155273_(CableBusBlockEntity::new, AEBlocks.CABLE_BUS.get()).m_58966_(null));

    private AEBlockEntities() {
    }
}
