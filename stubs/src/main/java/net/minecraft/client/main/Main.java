// Stand-in for Minecraft's client main class: the client start. It loads the mods for the client side (posting the
// client registration events: key mappings, layer definitions and renderers, particles, colours, shaders, overlays,
// reload listeners), starts an integrated server in-process under run/ (or the folder given as first argument) with
// one local player (name from the second argument, "Player" by default), then runs client ticks 20 times a second
// until standard input ends (one input line per tick). Nothing is drawn. Input lines are host words standing for the
// player at the keyboard:
//   key <key> [down|up]   taps a key or mouse button (or holds/releases it); <key> is a name like key.keyboard.e or
//                         key.mouse.right, or a GLFW key code; shift/control/alt/super held by earlier "down"
//                         lines are its modifiers
//   type <text>           types the characters into the open screen
//   mouse <x> <y>         moves the pointer to GUI coordinates
//   click <x> <y> [button] clicks at GUI coordinates (button 0 left, 1 right)
//   scroll <amount>       scrolls the mouse wheel
//   screen                prints the open screen's class, then what it shows: each slot holding an item and the item
//                         carried on the pointer (a container screen), and each visible button with its label, at the
//                         GUI point of its centre
// Any other line goes to the integrated server's console (commands, join/leave, execute as ...).
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.server.Bootstrap;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.loading.mixin.MixinAgent;
import net.minecraftforge.fml.loading.FMLPaths;

public class Main {
    private static final String EOF = "\u0000eof";

    /** Loads the mods (once per program; the registration events are posted again for each later start) and starts
     * the client in the given game folder with its integrated server and the local player logged in. */
    public static Minecraft start(Path gameDir, String playerName, Consumer<String> console) {
        FMLPaths.setGameDir(gameDir);
        Bootstrap.m_135870_();
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + playerName).getBytes(StandardCharsets.UTF_8));
        Minecraft mc = new Minecraft(gameDir.toFile(), new User(playerName, id), console);
        if (ModLoader.loadedDist() == null) ModLoader.load(Dist.CLIENT, mc::postClientRegistrations);
        else mc.postClientRegistrations();
        MixinAgent.checkFailures();
        mc.startIntegratedServer();
        return mc;
    }

    public static Minecraft start(Path gameDir, Consumer<String> console) {
        return start(gameDir, "Player", console);
    }

    /** One input line (see the class comment). */
    public static void handleInputLine(Minecraft mc, String line) {
        String trimmed = line.trim();
        if (trimmed.isEmpty()) return;
        String[] w = trimmed.split("\\s+");
        Window window = mc.m_91268_();
        long handle = window.m_85439_();
        switch (w[0]) {
            case "key" -> {
                InputConstants.Key key = w[1].matches("-?\\d+") ? InputConstants.Type.KEYSYM.m_84895_(Integer.parseInt(w[1]))
                        : InputConstants.m_84851_(w[1]);
                boolean mouse = key.m_84868_() == InputConstants.Type.MOUSE;
                int mods = heldModifiers();
                for (int action : w.length < 3 ? new int[] {1, 0} : new int[] {w[2].equals("down") ? 1 : 0}) {
                    if (mouse) mc.f_91067_.m_91530_(handle, key.m_84873_(), action, mods);
                    else mc.f_91068_.m_90893_(handle, key.m_84873_(), 0, action, mods);
                }
            }
            case "type" -> trimmed.substring(4).trim().codePoints().forEach(c -> mc.f_91068_.m_90889_(handle, c, 0));
            case "mouse", "click" -> {
                double x = Double.parseDouble(w[1]) * window.m_85441_() / window.m_85445_();
                double y = Double.parseDouble(w[2]) * window.m_85442_() / window.m_85446_();
                mc.f_91067_.m_91561_(handle, x, y);
                if (w[0].equals("click")) {
                    int button = w.length > 3 ? Integer.parseInt(w[3]) : 0;
                    mc.f_91067_.m_91530_(handle, button, 1, 0);
                    mc.f_91067_.m_91530_(handle, button, 0, 0);
                }
            }
            case "scroll" -> mc.f_91067_.m_91526_(handle, 0, Double.parseDouble(w[1]));
            case "screen" -> printScreen(mc);
            default -> net.minecraft.server.Main.handleConsoleLine(mc.m_91092_(), trimmed);
        }
    }

    /** The "screen" line (see the class comment). */
    private static void printScreen(Minecraft mc) {
        Screen screen = mc.f_91080_;
        mc.printToConsole(screen == null ? "no screen" : screen.getClass().getName());
        if (screen instanceof AbstractContainerScreen<?> container) {
            AbstractContainerMenu menu = container.m_6262_();
            for (Slot slot : menu.f_38839_) {
                if (slot.m_6657_()) mc.printToConsole("  slot " + slot.f_40219_ + " at " + (container.getGuiLeft() + slot.f_40220_ + 8) + " "
                        + (container.getGuiTop() + slot.f_40221_ + 8) + ": " + slot.m_7993_());
            }
            if (!menu.m_142621_().m_41619_()) mc.printToConsole("  carried: " + menu.m_142621_());
        }
        if (screen == null) return;
        for (GuiEventListener child : screen.m_6702_()) {
            if (child instanceof AbstractButton button && button.f_93624_) mc.printToConsole("  button \"" + button.m_6035_().getString() + "\" at "
                    + (button.m_252754_() + button.m_5711_() / 2) + " " + (button.m_252907_() + button.m_93694_() / 2));
        }
    }

    /** GLFW's modifier bits (shift 1, control 2, alt 4, super 8) for the left or right modifier keys held now. */
    private static int heldModifiers() {
        int mods = 0;
        for (int bit = 0; bit < 4; bit++) {
            if (InputConstants.m_84830_(0L, 340 + bit) || InputConstants.m_84830_(0L, 344 + bit)) mods |= 1 << bit;
        }
        return mods;
    }

    public static void main(String[] args) throws Exception {
        if (!MixinAgent.active()) {
            MixinAgent.relaunch(Main.class, args);
            return;
        }
        Path gameDir = Path.of(args.length > 0 ? args[0] : "run");
        Minecraft mc = start(gameDir, args.length > 1 ? args[1] : "Player", System.out::println);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException e) {
                System.err.println("Reading standard input failed: " + e);
            }
            lines.add(EOF);
        }, "Input reader");
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        while (mc.m_91092_().m_130010_()) {
            String line = lines.poll();
            if (EOF.equals(line)) break;
            if (line != null) {
                try {
                    handleInputLine(mc, line);
                } catch (RuntimeException e) {
                    mc.printToConsole("Bad input line \"" + line + "\": " + e);
                }
            }
            mc.tick();
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) TimeUnit.NANOSECONDS.sleep(wait);
        }
        mc.stop();
    }
}
