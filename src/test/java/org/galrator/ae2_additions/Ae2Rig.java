package org.galrator.ae2_additions;

import java.util.UUID;

import appeng.api.networking.IGrid;
import appeng.api.stacks.AEItemKey;
import appeng.api.storage.MEStorage;
import appeng.blockentity.networking.ControllerBlockEntity;
import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.wrapper.BackpackWrapper;
import org.galrator.ae2_additions.cell.IInfiniteCell;
import org.galrator.ae2_additions.cell.InfiniteCellSavedData;

/**
 * What the tests put into the world around the mod, from the blocks and items the other mods' stand-ins register: an
 * ME controller (ae2:controller) with an ME drive (ae2:drive) on top holding cells, backpacks
 * (sophisticatedbackpacks:backpack) with upgrades.
 */
public final class Ae2Rig {
    private Ae2Rig() {
    }

    public static Item item(String id) {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
    }

    public static Block block(String id) {
        return ForgeRegistries.BLOCKS.getValue(new ResourceLocation(id));
    }

    /** The console places a controller at pos and a drive on top of it whose bays hold the cells
     *  (setblock ... ae2:drive{inv:{item0:...}}); they form one grid once the level has ticked. */
    public static MEStorage network(ServerLevel level, BlockPos pos, ItemStack... cells) {
        CompoundTag inv = new CompoundTag();
        for (int bay = 0; bay < cells.length; bay++) inv.m_128365_("item" + bay, cells[bay].m_41739_(new CompoundTag()));
        MinecraftServer server = level.m_7654_();
        String at = pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_();
        server.m_129892_().m_230957_(server.m_129893_(), "setblock " + at + " ae2:controller");
        server.m_129892_().m_230957_(server.m_129893_(), "setblock " + pos.m_123341_() + " " + (pos.m_123342_() + 1) + " "
                + pos.m_123343_() + " ae2:drive{inv:" + inv + "}");
        level.m_46463_();
        return grid(level, pos).getStorageService().getInventory();
    }

    /** A network whose drive holds one infinite cell: what the upgrades take from and give to. */
    public static MEStorage networkWithCell(ServerLevel level, BlockPos pos) {
        return network(level, pos, new ItemStack(AE2AdditionsMod.INFINITE_STORAGE_CELL.get()));
    }

    public static IGrid grid(ServerLevel level, BlockPos controllerPos) {
        return ((ControllerBlockEntity) level.m_7702_(controllerPos)).getMainNode().getGrid();
    }

    /** The cell in a bay of the drive on top of the controller, as the drive holds it now. */
    public static ItemStack cell(ServerLevel level, BlockPos controllerPos, int bay) {
        return ItemStack.m_41712_(level.m_7702_(controllerPos.m_7494_()).m_187482_().m_128469_("inv").m_128469_("item" + bay));
    }

    /** How many of the item the infinite cell in the drive's first bay really holds. */
    public static long stored(ServerLevel level, BlockPos controllerPos, Item item) {
        UUID id = IInfiniteCell.getCellId(cell(level, controllerPos, 0));
        Object2LongOpenHashMap<appeng.api.stacks.AEKey> storage = id == null ? null : InfiniteCellSavedData.get(level.m_7654_()).peekCellStorage(id);
        return storage == null ? 0 : storage.getLong(AEItemKey.of(item, null));
    }

    /** A backpack with the given upgrades installed, put into the player's last free inventory slot. */
    public static ItemStack giveBackpack(ServerPlayer player, ItemStack... upgrades) {
        ItemStack pack = new ItemStack(item("sophisticatedbackpacks:backpack"));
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
