// Stand-in for Minecraft's Bootstrap: makes the game's own registry content (air, vanilla blocks and items) exist
// before the mods register theirs.
package net.minecraft.server;

public class Bootstrap {
    private static boolean done;

    /** bootStrap() */
    public static synchronized void m_135870_() {
        if (done) return;
        done = true;
        for (String name : new String[]{"net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.Items"}) {
            try {
                Class.forName(name, true, Bootstrap.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
