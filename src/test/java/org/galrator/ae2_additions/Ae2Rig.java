package org.galrator.ae2_additions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import appeng.api.config.Actionable;
import appeng.api.networking.GridHelper;
import appeng.api.networking.IGrid;
import appeng.api.networking.IManagedGridNode;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.IStorageProvider;
import appeng.api.storage.MEStorage;
import appeng.api.storage.StorageCells;
import appeng.api.storage.cells.StorageCell;
import appeng.blockentity.networking.ControllerBlockEntity;
import io.ejekta.bountiful.content.BountyItem;
import io.ejekta.bountiful.content.board.BoardBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.BackpackItem;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.wrapper.BackpackWrapper;

/**
 * What the tests put into the world around the mod: an AE2 controller with a drive beside it (holding cells or a
 * plain item storage), a backpack, a bounty board, bounties and bread. The other mods are stand-ins that register no
 * blocks or items, so these are registered here once, under the test namespace.
 */
public final class Ae2Rig {
    public static Block controllerBlock;
    public static BlockEntityType<ControllerBlockEntity> controllerType;
    public static Block boardBlock;
    public static BlockEntityType<BoardBlockEntity> boardType;
    public static BackpackItem backpack;
    public static BountyItem bounty;
    public static Item bread;

    private Ae2Rig() {
    }

    public static synchronized void registerOnce() {
        if (controllerBlock != null) return;
        controllerBlock = Registry.m_122961_(BuiltInRegistries.f_256975_, "test:controller", new TestEntityBlock(() -> controllerType, ControllerBlockEntity::new));
        controllerType = Registry.m_122961_(BuiltInRegistries.f_257049_, "test:controller",
                new BlockEntityType<>((pos, state) -> new ControllerBlockEntity(controllerType, pos, state), Set.of(controllerBlock), null));
        boardBlock = Registry.m_122961_(BuiltInRegistries.f_256975_, "test:bounty_board", new TestEntityBlock(() -> boardType, BoardBlockEntity::new));
        boardType = Registry.m_122961_(BuiltInRegistries.f_257049_, "test:bounty_board",
                new BlockEntityType<>((pos, state) -> new BoardBlockEntity(boardType, pos, state), Set.of(boardBlock), null));
        backpack = Registry.m_122961_(BuiltInRegistries.f_257033_, "test:backpack", new BackpackItem(27, 4));
        bounty = Registry.m_122961_(BuiltInRegistries.f_257033_, "test:bounty", new BountyItem());
        bread = Registry.m_122961_(BuiltInRegistries.f_257033_, "test:bread",
                new Item(new Item.Properties().m_41489_(new FoodProperties.Builder().m_38760_(5).m_38758_(0.6F).m_38767_())));
    }

    interface BeFactory<T extends BlockEntity> {
        T make(BlockEntityType<?> type, BlockPos pos, BlockState state);
    }

    public static final class TestEntityBlock extends Block implements EntityBlock {
        private final java.util.function.Supplier<BlockEntityType<?>> type;
        private final BeFactory<?> factory;

        @SuppressWarnings({"unchecked", "rawtypes"})
        TestEntityBlock(java.util.function.Supplier type, BeFactory<?> factory) {
            super(BlockBehaviour.Properties.m_284310_());
            this.type = type;
            this.factory = factory;
        }

        @Override
        public BlockEntity m_142194_(BlockPos pos, BlockState state) {
            return factory.make(type.get(), pos, state);
        }
    }

    /** An item storage of the usual kind: holds what goes in, gives out what it holds. */
    public static final class ItemStore implements MEStorage {
        final Map<AEKey, Long> amounts = new LinkedHashMap<>();

        @Override
        public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
            if (mode == Actionable.MODULATE) amounts.merge(what, amount, Long::sum);
            return amount;
        }

        @Override
        public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
            long have = amounts.getOrDefault(what, 0L);
            long taken = Math.min(have, amount);
            if (mode == Actionable.MODULATE) {
                if (have - taken > 0) amounts.put(what, have - taken);
                else amounts.remove(what);
            }
            return taken;
        }

        @Override
        public void getAvailableStacks(KeyCounter out) {
            amounts.forEach(out::add);
        }

        @Override
        public Component getDescription() {
            return Component.m_237113_("item store");
        }

        public void put(Item item, long amount) {
            amounts.merge(AEItemKey.of(item, null), amount, Long::sum);
            amounts.values().removeIf(v -> v <= 0);
        }

        public long count(Item item) {
            return amounts.getOrDefault(AEItemKey.of(item, null), 0L);
        }
    }

    /** An ME drive: a grid node that mounts the storages (or the cells' inventories) it holds. */
    public static final class Drive implements IStorageProvider {
        final List<MEStorage> storages = new ArrayList<>();
        final IManagedGridNode node = GridHelper.createManagedNode(this, (owner, n) -> { });

        Drive() {
            node.addService(IStorageProvider.class, this);
        }

        /** Puts a cell in: its inventory comes from the cell handler registered for it, as in a drive. */
        public StorageCell insertCell(ItemStack cell) {
            StorageCell[] inv = new StorageCell[1];
            inv[0] = StorageCells.getCellInventory(cell, () -> inv[0].persist());
            storages.add(inv[0]);
            return inv[0];
        }

        @Override
        public void mountInventories(appeng.api.storage.IStorageMounts mounts) {
            for (MEStorage s : storages) mounts.mount(s);
        }
    }

    /** Places a controller at pos and a drive on top of it; they form one grid once the level has ticked. */
    public static Drive network(ServerLevel level, BlockPos pos) {
        registerOnce();
        level.m_46597_(pos, controllerBlock.m_49966_());
        Drive drive = new Drive();
        drive.node.create(level, pos.m_7494_());
        level.m_46463_();
        return drive;
    }

    /** A controller with a drive holding one plain item storage. */
    public static ItemStore networkWithStore(ServerLevel level, BlockPos pos) {
        ItemStore store = new ItemStore();
        network(level, pos).storages.add(store);
        return store;
    }

    public static IGrid grid(ServerLevel level, BlockPos controllerPos) {
        return ((ControllerBlockEntity) level.m_7702_(controllerPos)).getMainNode().getGrid();
    }

    /** A backpack with the given upgrades installed, put into the player's last free inventory slot. */
    public static ItemStack giveBackpack(ServerPlayer player, ItemStack... upgrades) {
        registerOnce();
        ItemStack pack = new ItemStack(backpack);
        BackpackWrapper wrapper = BackpackWrapper.fromStack(pack);
        for (int i = 0; i < upgrades.length; i++) wrapper.getUpgradeHandler().setStackInSlot(i, upgrades[i]);
        int slot = 35;
        while (!player.m_150109_().m_8020_(slot).m_41619_()) slot--;
        player.m_150109_().m_6836_(slot, pack);
        return pack;
    }

    /** The player right-clicks the block at pos with what is in the main hand, as the game client would send it. */
    public static InteractionResult useOn(ServerPlayer player, BlockPos pos) {
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false);
        return player.f_8941_.m_7179_(player, player.m_9236_(), player.m_21120_(InteractionHand.MAIN_HAND), InteractionHand.MAIN_HAND, hit);
    }
}
