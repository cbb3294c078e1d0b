package dev.weltedor.skyfront.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.PlayerInfo;

/** Оцінка затримки для інтерполяції сутностей, якими керує сервер. */
public final class ClientLatency {

    private static final double MS_PER_TICK = 50.0;
    /**
     * The lead is capped at 6 ticks, which is 300 ms.
     */
    private static final double MAX_LEAD_TICKS = 6.0;

    /**
     * Вік останнього пакета сервера в тіках (50 мс). Ping з tab-list - це RTT, тому
     * в один бік береться половина; результат обмежено MAX_LEAD_TICKS.
     */
    public static double packetAgeTicks() {
        Minecraft minecraft = Minecraft.m_91087_();
        // With no player or no connection there is no lead.
        if (minecraft.f_91074_ == null || minecraft.m_91403_() == null) return 0.0;
        PlayerInfo info = minecraft.m_91403_().m_104949_(minecraft.f_91074_.m_20148_());
        if (info == null) return 0.0;
        // A negative ping counts as 0. Ping 120 gives 1.2 ticks, and ping 800 gives 8 ticks,
        // capped to 6.
        double oneWayMs = Math.max(0, info.m_105330_()) / 2.0;
        return Math.min(oneWayMs / MS_PER_TICK, MAX_LEAD_TICKS);
    }

    private ClientLatency() {}
}
