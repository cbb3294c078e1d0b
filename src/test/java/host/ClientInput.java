package host;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.phys.Vec3;

/** Input to the client start for tests: its input lines, clicks on a container screen's slots, and the player turned
 * to look at a point. */
public final class ClientInput {
    private ClientInput() {
    }

    /** Input lines of the client start, a tick after each. */
    public static void input(Minecraft mc, String... lines) {
        for (String line : lines) {
            Main.handleInputLine(mc, line);
            mc.tick();
        }
    }

    /** The input line that clicks the open container screen's slot of that index (button 0 left, 1 right). */
    public static String clickSlot(Minecraft mc, int index, int button) {
        AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) mc.f_91080_;
        Slot slot = screen.m_6262_().m_38853_(index);
        return "click " + (screen.getGuiLeft() + slot.f_40220_ + 8) + " " + (screen.getGuiTop() + slot.f_40221_ + 8) + " " + button;
    }

    /** Turns the player to look at the point; the client takes the turn on the tick that follows. */
    public static void lookAt(Minecraft mc, Vec3 at) {
        ServerPlayer player = mc.serverPlayer();
        Vec3 d = at.m_82546_(player.m_146892_());
        player.m_146922_((float) Math.toDegrees(-Math.atan2(d.f_82479_, d.f_82481_)));
        player.m_146926_((float) Math.toDegrees(-Math.atan2(d.f_82480_, Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_))));
        mc.tick();
    }
}
