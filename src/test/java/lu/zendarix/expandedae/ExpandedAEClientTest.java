/*
 * Drives a real client against its integrated server to check the pattern buffer panel's multiply
 * button end to end, as a player would use it. One client is started for the whole class in a
 * temporary directory, collecting its output lines, and stopped after all tests. The test reuses
 * the server-side helpers of ExpandedAETest to place the buffer, build a pattern and read the
 * pattern's amounts back as a flat array.
 */
package lu.zendarix.expandedae;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import appeng.api.inventories.InternalInventory;
import com.gregtechceu.gtceu.api.machine.mui.MachineUIScreen;
import com.gregtechceu.gtceu.integration.ae2.machine.MEPatternBufferPartMachine;
import host.ClientInput;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ExpandedAEClientTest {
    private static final List<String> lines = new ArrayList<>();
    private static Minecraft mc;

    @BeforeAll
    static void start() throws Exception {
        mc = Main.start(Files.createTempDirectory("client"), lines::add);
    }

    @AfterAll
    static void stop() {
        mc.stop();
    }

    @Test
    void theMultiplyButtonOnThePatternBuffersPanelScalesThePatternsByTheModifierKeysHeld() {
        ServerLevel level = (ServerLevel) mc.serverPlayer().m_9236_();
        BlockPos pos = mc.serverPlayer().m_20183_().m_7918_(0, 1, 2);
        // The buffer is placed near the player so that lookAt can aim at it and the right click
        // below opens its panel.
        MEPatternBufferPartMachine buffer = ExpandedAETest.buffer(level, pos, mc::tick);
        mc.serverPlayer().m_21008_(InteractionHand.MAIN_HAND, ExpandedAETest.pattern(2, 4, 2));
        ClientInput.lookAt(mc, Vec3.m_82512_(pos));
        ClientInput.input(mc, "key key.mouse.right");
        MachineUIScreen panel = assertInstanceOf(MachineUIScreen.class, mc.f_91080_);
        int left = panel.getGuiLeft(), top = panel.getGuiTop();
        // Used below as the column of the held pattern in the panel's hotbar row, where slots
        // start at x offset 16 and sit 18 pixels apart.
        int hand = mc.f_91074_.m_150109_().f_35977_;

        // the pattern in hand goes into the buffer's first slot; the button left of the panel is clicked with ctrl held
        ClientInput.input(mc, "click " + (left + 16 + hand * 18) + " " + (top + 150), "click " + (left + 16) + " " + (top + 26),
                "key key.keyboard.left.control down", "click " + (left - 11) + " " + (top + 13));
        InternalInventory slots = buffer.getTerminalPatternInventory();
        // Ctrl with a left click multiplies every amount by 8: the pattern built with 2 iron, 4
        // cobblestone and 2 gold reads {2, 0, 4, 2} and becomes {16, 0, 32, 16}.
        assertArrayEquals(new long[] {16, 0, 32, 16}, ExpandedAETest.amounts(slots.getStackInSlot(0), level));

        ClientInput.input(mc, "key key.keyboard.left.shift down", "click " + (left - 11) + " " + (top + 13) + " 1",
                "key key.keyboard.left.shift up", "key key.keyboard.left.control up");
        // Shift and ctrl with button 1 divide by 16, so {16, 0, 32, 16} goes to {1, 0, 2, 1}; both
        // keys are released afterwards so later input starts with no modifier held.
        assertArrayEquals(new long[] {1, 0, 2, 1}, ExpandedAETest.amounts(slots.getStackInSlot(0), level));
    }
}
