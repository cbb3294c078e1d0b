// Stand-in for MellaRo Money's MoneyManager: the money API over the running server's MoneyWSD.
package mellaro.money.api;

import java.util.UUID;

import mellaro.money.storage.MoneyWSD;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.server.ServerLifecycleHooks;

public class MoneyManager {
    private static final MoneyManager INSTANCE = new MoneyManager();

    public static MoneyManager get() {
        return INSTANCE;
    }

    private MoneyWSD data() {
        return MoneyWSD.get(ServerLifecycleHooks.getCurrentServer().m_129783_());
    }

    public double getBalance(ResourceLocation accountType, UUID uuid) {
        return data().getBalance(accountType, uuid);
    }

    public boolean changeBalance(ResourceLocation accountType, UUID uuid, double delta) {
        return data().changeBalance(accountType, uuid, delta);
    }
}
