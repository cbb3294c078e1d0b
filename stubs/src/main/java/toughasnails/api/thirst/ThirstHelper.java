// Stand-in for Tough As Nails' ThirstHelper: thirst is on; each player has thirst data (kept while the player object
// lives).
package toughasnails.api.thirst;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.player.Player;

public final class ThirstHelper {
    private static final Map<Player, IThirst> THIRST = new WeakHashMap<>();

    private ThirstHelper() {}

    public static boolean isThirstEnabled() {
        // Fixed true; Tough As Nails reads its config.
        return true;
    }

    public static synchronized IThirst getThirst(Player player) {
        return THIRST.computeIfAbsent(player, p -> new IThirst() {
            private int thirst = 20;
            private float hydration = 2.0f;
            private float exhaustion;

            @Override public int getThirst() { return thirst; }
            @Override public float getHydration() { return hydration; }
            @Override public float getExhaustion() { return exhaustion; }

            @Override
            public void addExhaustion(float amount) {
                exhaustion = Math.min(exhaustion + amount, 40.0f);
                // Drains every whole step at once; Tough As Nails drains one per tick.
                while (exhaustion >= 4.0f) {
                    exhaustion -= 4.0f;
                    if (hydration > 0f) hydration = Math.max(hydration - 1.0f, 0f);
                    else thirst = Math.max(thirst - 1, 0);
                }
            }
        });
    }
}
