package lu.zendarix.expandedae;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import appeng.api.inventories.InternalInventory;
import brachy.modularui.factory.PosGuiData;
import brachy.modularui.screen.UISettings;
import brachy.modularui.value.sync.PanelSyncManager;
import brachy.modularui.widgets.ButtonWidget;
import brachy.modularui.widgets.layout.Flow;
import com.gregtechceu.gtceu.api.machine.mui.MachineUIPanelBuilder;
import com.gregtechceu.gtceu.api.registry.registrate.GTRegistrate;
import com.gregtechceu.gtceu.integration.ae2.machine.MEPatternBufferPartMachine;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ExpandedAEClientTest {
    private static final List<String> lines = new ArrayList<>();
    private static Minecraft mc;

    @BeforeAll
    static void start() throws Exception {
        mc = Main.start(Files.createTempDirectory("client"), lines::add);
        ExpandedAETest.patternBuffer = GTRegistrate.create("gtceu").machine("me_pattern_buffer", MEPatternBufferPartMachine::new).register();
    }

    @AfterAll
    static void stop() {
        mc.stop();
    }

    @Test
    void theMultiplyButtonScalesThePatternsByTheModifierKeysHeld() {
        ServerLevel level = (ServerLevel) mc.serverPlayer().m_9236_();
        MEPatternBufferPartMachine buffer = ExpandedAETest.buffer(level, new BlockPos(2, 64, 3), mc::tick);
        InternalInventory slots = buffer.getTerminalPatternInventory();
        slots.setItemDirect(0, ExpandedAETest.pattern(2, 4, 2));

        PanelSyncManager sync = new PanelSyncManager();
        MachineUIPanelBuilder panel = buffer.getPanelBuilder(new PosGuiData(mc.serverPlayer(), buffer.m_58899_()), sync, new UISettings());
        Flow left = new Flow();
        panel.leftConfigurators().accept(left);
        ButtonWidget<?> multiply = (ButtonWidget<?>) left.getChildren().get(left.getChildren().size() - 1);

        Main.handleInputLine(mc, "key key.keyboard.left.control down");
        multiply.press(0);
        assertArrayEquals(new long[] {16, 0, 32, 16}, ExpandedAETest.amounts(slots.getStackInSlot(0), level));

        Main.handleInputLine(mc, "key key.keyboard.left.shift down");
        multiply.press(1);
        Main.handleInputLine(mc, "key key.keyboard.left.shift up");
        Main.handleInputLine(mc, "key key.keyboard.left.control up");
        assertArrayEquals(new long[] {1, 0, 2, 1}, ExpandedAETest.amounts(slots.getStackInSlot(0), level));
    }
}
