package host;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/** Input to the client start for tests: its input lines, and the player turned to look at a point. */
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

    /** Turns the player to look at the point; the client takes the turn on the tick that follows. */
    public static void lookAt(Minecraft mc, Vec3 at) {
        ServerPlayer player = mc.serverPlayer();
        Vec3 d = at.m_82546_(player.m_146892_());
        player.m_146922_((float) Math.toDegrees(-Math.atan2(d.f_82479_, d.f_82481_)));
        player.m_146926_((float) Math.toDegrees(-Math.atan2(d.f_82480_, Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_))));
        mc.tick();
    }
}
