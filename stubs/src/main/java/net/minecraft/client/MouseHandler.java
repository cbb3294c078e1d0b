// Stand-in for Minecraft's MouseHandler: the pointer position (window pixels) and grab state; there is no device.
// The client start feeds moves, presses and scrolls, which go to the open screen (in GUI coordinates, with Forge's
// ScreenEvent around them) or, with no screen, to the key mappings bound to mouse buttons, as in the game.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;
    private boolean mouseGrabbed;
    private int activeButton = -1;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    private double guiX() {
        return xpos * minecraft.m_91268_().m_85445_() / minecraft.m_91268_().m_85441_();
    }

    private double guiY() {
        return ypos * minecraft.m_91268_().m_85446_() / minecraft.m_91268_().m_85442_();
    }

    /** onMove(long, double, double) */
    public void m_91561_(long window, double x, double y) {
        double dx = (x - xpos) * minecraft.m_91268_().m_85445_() / minecraft.m_91268_().m_85441_();
        double dy = (y - ypos) * minecraft.m_91268_().m_85446_() / minecraft.m_91268_().m_85442_();
        xpos = x;
        ypos = y;
        Screen screen = minecraft.f_91080_;
        if (screen == null) return;
        screen.m_94757_(guiX(), guiY());
        if (activeButton != -1 && !MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseDragged.Pre(screen, guiX(), guiY(), activeButton, dx, dy))) {
            screen.m_7979_(guiX(), guiY(), activeButton, dx, dy);
        }
    }

    /** onPress(long, int, int, int): action 1 presses, 0 releases. */
    public void m_91530_(long window, int button, int action, int modifiers) {
        if (MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(button, action, modifiers))) return;
        boolean pressed = action == 1;
        activeButton = pressed ? button : -1;
        Screen screen = minecraft.f_91080_;
        if (screen != null) {
            if (pressed) {
                if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, guiX(), guiY(), button))) {
                    screen.m_6375_(guiX(), guiY(), button);
                }
            } else if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonReleased.Pre(screen, guiX(), guiY(), button))) {
                screen.m_6348_(guiX(), guiY(), button);
            }
        } else {
            InputConstants.Key key = InputConstants.Type.MOUSE.m_84895_(button);
            KeyMapping.m_90837_(key, pressed);
            if (pressed) KeyMapping.m_90835_(key);
        }
        MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Post(button, action, modifiers));
    }

    /** onScroll(long, double, double) */
    public void m_91526_(long window, double xOffset, double yOffset) {
        if (MinecraftForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(yOffset, guiX(), guiY()))) return;
        Screen screen = minecraft.f_91080_;
        if (screen != null && !MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseScrolled.Pre(screen, guiX(), guiY(), yOffset))) {
            screen.m_6050_(guiX(), guiY(), yOffset);
        }
    }

    /** xpos() */
    public double m_91589_() {
        return xpos;
    }

    /** ypos() */
    public double m_91594_() {
        return ypos;
    }

    /** isMouseGrabbed() */
    public boolean m_91600_() {
        return mouseGrabbed;
    }

    /** grabMouse() */
    public void m_91601_() {
        mouseGrabbed = true;
    }

    /** releaseMouse() */
    public void m_91602_() {
        mouseGrabbed = false;
    }
}
