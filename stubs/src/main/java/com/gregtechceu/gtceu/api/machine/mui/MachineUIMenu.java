// Stand-in for GTCEu's machine UI (the ModularUI screen a machine opens), menu side: a player who uses a machine that has
// a panel (MetaMachine.getPanelBuilder) gets this menu: the server builds the panel with its sync manager and opens the
// menu with the machine's position; the client builds the same panel from its copy of the machine, and the synced
// actions its widgets call travel to the server's panel on GTCEu's UI channel. An AE2 pattern container's patterns are
// the menu's first slots (9 a row, from 8,18), the player's inventory the others (from 8,84), as in the game's chests.
package com.gregtechceu.gtceu.api.machine.mui;

import javax.annotation.Nullable;

import appeng.api.inventories.InternalInventory;
import appeng.helpers.patternprovider.PatternContainer;

import brachy.modularui.factory.PosGuiData;
import brachy.modularui.screen.UISettings;
import brachy.modularui.value.sync.PanelSyncManager;

import com.gregtechceu.gtceu.GTCEu;
import com.gregtechceu.gtceu.api.machine.MetaMachine;
import com.gregtechceu.gtceu.api.registry.registrate.GTRegistrate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.RegistryObject;

public class MachineUIMenu extends AbstractContainerMenu {
    public static final RegistryObject<MenuType<MachineUIMenu>> TYPE = GTRegistrate.create(GTCEu.MOD_ID)
            .entry(Registries.f_256798_, "machine_ui", () -> IForgeMenuType.create(MachineUIMenu::new));
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(GTCEu.id("mui"), () -> "1", "1"::equals, "1"::equals);

    static {
        CHANNEL.registerMessage(0, SyncedAction.class, SyncedAction::write, SyncedAction::read, (msg, ctx) -> {
            ServerPlayer sender = ctx.get().getSender();
            ctx.get().enqueueWork(() -> {
                if (sender != null && sender.f_36096_ instanceof MachineUIMenu menu && menu.f_38840_ == msg.containerId())
                    menu.syncManager.callSyncedAction(msg.name(), buf -> buf.writeBytes(msg.data()));
            });
            ctx.get().setPacketHandled(true);
        }, java.util.Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }

    /** A synced action a client's panel asks the server's panel to run, with the data written for it. */
    private record SyncedAction(int containerId, String name, byte[] data) {
        void write(FriendlyByteBuf buf) {
            buf.m_130130_(containerId);
            buf.m_130070_(name);
            buf.m_130087_(data);
        }

        static SyncedAction read(FriendlyByteBuf buf) {
            return new SyncedAction(buf.m_130242_(), buf.m_130277_(), buf.m_130052_());
        }
    }

    private final MetaMachine machine;
    private final PanelSyncManager syncManager;
    @Nullable
    private MachineUIPanelBuilder panel;
    private final int machineSlots;

    private MachineUIMenu(int containerId, Inventory inventory, @Nullable MetaMachine machine, PanelSyncManager syncManager,
                          @Nullable MachineUIPanelBuilder panel) {
        super(TYPE.get(), containerId);
        this.machine = machine;
        this.syncManager = syncManager;
        this.panel = panel;
        int slots = 0;
        if (machine instanceof PatternContainer patterns) {
            Container container = container(patterns.getTerminalPatternInventory());
            for (; slots < container.m_6643_(); slots++) m_38897_(new Slot(container, slots, 8 + slots % 9 * 18, 18 + slots / 9 * 18));
        }
        this.machineSlots = slots;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) m_38897_(new Slot(inventory, col + (row + 1) * 9, 8 + col * 18, 84 + row * 18));
        }
        for (int col = 0; col < 9; col++) m_38897_(new Slot(inventory, col, 8 + col * 18, 142));
    }

    /** The client's side, from the machine's position the server wrote: its synced actions go to the server. */
    private MachineUIMenu(int containerId, Inventory inventory, FriendlyByteBuf extraData) {
        this(containerId, inventory, MetaMachine.getMachine(inventory.f_35978_.m_9236_(), extraData.m_130135_()), new PanelSyncManager(), null);
        syncManager.setRemote((name, data) -> {
            byte[] bytes = new byte[data.readableBytes()];
            data.readBytes(bytes);
            CHANNEL.sendToServer(new SyncedAction(f_38840_, name, bytes));
        });
        if (machine != null) panel = machine.getPanelBuilder(new PosGuiData(inventory.f_35978_, machine.m_58899_()), syncManager, new UISettings());
    }

    /** Registers the menu type (GTCEu's content registers as it loads). */
    public static void init() {
    }

    /** The server opens the machine's panel for the player; PASS when the machine has none. */
    public static InteractionResult open(ServerPlayer player, MetaMachine machine) {
        PanelSyncManager syncManager = new PanelSyncManager();
        BlockPos pos = machine.m_58899_();
        MachineUIPanelBuilder panel = machine.getPanelBuilder(new PosGuiData(player, pos), syncManager, new UISettings());
        if (panel == null) return InteractionResult.PASS;
        NetworkHooks.openScreen(player, new SimpleMenuProvider((id, inventory, p) -> new MachineUIMenu(id, inventory, machine, syncManager, panel),
                machine.m_58900_().m_60734_().m_49954_()), pos);
        return InteractionResult.SUCCESS;
    }

    /** The panel this side built (the client's from its copy of the machine). */
    @Nullable
    public MachineUIPanelBuilder getPanel() {
        return panel;
    }

    @Override
    public boolean m_6875_(Player player) {
        return machine != null && !machine.m_58901_() && player.m_20275_(machine.m_58899_().m_123341_() + 0.5,
                machine.m_58899_().m_123342_() + 0.5, machine.m_58899_().m_123343_() + 0.5) <= 64.0;
    }

    /** quickMoveStack: the machine's slots and the player's inventory trade the stack. */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack before = stack.m_41777_();
        boolean moved = index < machineSlots ? m_38903_(stack, machineSlots, f_38839_.size(), true) : m_38903_(stack, 0, machineSlots, false);
        if (!moved) return ItemStack.f_41583_;
        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.m_6654_();
        return before;
    }

    /** The internal inventory as the game's slots see it. */
    private Container container(InternalInventory inventory) {
        return new Container() {
            @Override
            public int m_6643_() {
                return inventory.size();
            }

            @Override
            public ItemStack m_8020_(int slot) {
                return inventory.getStackInSlot(slot);
            }

            @Override
            public ItemStack m_7407_(int slot, int amount) {
                ItemStack stack = inventory.getStackInSlot(slot);
                if (stack.m_41619_() || amount <= 0) return ItemStack.f_41583_;
                ItemStack rest = stack.m_41777_();
                ItemStack taken = rest.m_41620_(amount);
                inventory.setItemDirect(slot, rest);
                return taken;
            }

            @Override
            public ItemStack m_8016_(int slot) {
                ItemStack stack = inventory.getStackInSlot(slot);
                inventory.setItemDirect(slot, ItemStack.f_41583_);
                return stack;
            }

            @Override
            public void m_6836_(int slot, ItemStack stack) {
                inventory.setItemDirect(slot, stack);
            }

            @Override
            public void m_6596_() {
                machine.markAsChanged();
            }

            @Override
            public boolean m_6542_(Player player) {
                return m_6875_(player);
            }

            @Override
            public void m_6211_() {
                for (int i = 0; i < inventory.size(); i++) inventory.setItemDirect(i, ItemStack.f_41583_);
            }
        };
    }
}
