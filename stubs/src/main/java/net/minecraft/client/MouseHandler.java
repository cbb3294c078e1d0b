// Stand-in for Minecraft's MouseHandler: the pointer position (window pixels) and grab state; there is no device.
// The client start feeds moves, presses and scrolls, which go to the open screen (in GUI coordinates, with Forge's
// ScreenEvent around them) or, with no screen, to the key mappings bound to mouse buttons, as in the game; the grabbed
// mouse's movement turns the player (on the move and again each frame).
package net.minecraft.client;

import com.mojang.blaze3d.Blaze3D;
import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;
    /** mouseGrabbed */
    private boolean f_91520_;
    /** accumulatedDX, accumulatedDY: the grabbed mouse's movement not yet turned into a turn */
    private double f_91516_;
    private double f_91517_;
    /** lastMouseEventTime */
    private double f_91519_;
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

    /** onMove(long, double, double): over a screen the pointer moves on it; with the mouse grabbed the movement is
     * gathered for turning the player */
    public void m_91561_(long window, double x, double y) {
        double dx = (x - xpos) * minecraft.m_91268_().m_85445_() / minecraft.m_91268_().m_85441_();
        double dy = (y - ypos) * minecraft.m_91268_().m_85446_() / minecraft.m_91268_().m_85442_();
        double movedX = x - xpos;
        double movedY = y - ypos;
        xpos = x;
        ypos = y;
        Screen screen = minecraft.f_91080_;
        if (screen != null) {
            screen.m_94757_(guiX(), guiY());
            if (activeButton != -1 && !MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseDragged.Pre(screen, guiX(), guiY(), activeButton, dx, dy))) {
                screen.m_7979_(guiX(), guiY(), activeButton, dx, dy);
            }
        } else if (f_91520_ && minecraft.m_91302_()) {
            f_91516_ += movedX;
            f_91517_ += movedY;
        }
        turnPlayer();
    }

    /** turnPlayer(): the gathered movement turns the player, scaled by the mouse sensitivity (Y inverted if set) */
    public void turnPlayer() {
        f_91519_ = Blaze3D.m_83640_();
        LocalPlayer player = minecraft.f_91074_;
        if (f_91520_ && minecraft.m_91302_() && player != null) {
            double sensitivity = minecraft.f_91066_.m_231964_().m_231551_() * 0.6 + 0.2;
            double scale = sensitivity * sensitivity * sensitivity * 8.0 * 0.15;
            double invertY = minecraft.f_91066_.m_231820_().m_231551_() ? -1.0 : 1.0;
            player.m_146922_(player.m_146908_() + (float) (f_91516_ * scale));
            player.m_146926_(Math.max(-90.0F, Math.min(90.0F, player.m_146909_() + (float) (f_91517_ * scale * invertY))));
        }
        f_91516_ = 0.0;
        f_91517_ = 0.0;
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
        return f_91520_;
    }

    /** grabMouse() */
    public void m_91601_() {
        f_91520_ = true;
    }

    /** releaseMouse() */
    public void m_91602_() {
        f_91520_ = false;
    }
}
