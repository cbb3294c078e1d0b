// Stand-in for Minecraft's Screenshot: takes an image of a render target (empty, as nothing is drawn) and writes it
// as a PNG under <game dir>/screenshots, reporting the file name through the callback as the game does.
package net.minecraft.client;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.Consumer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;
import net.minecraft.network.chat.Component;

public class Screenshot {
    /** grab(File, RenderTarget, Consumer) */
    public static void m_92289_(File gameDirectory, RenderTarget target, Consumer<Component> messageConsumer) {
        NativeImage image = m_92279_(target);
        File dir = new File(gameDirectory, "screenshots");
        dir.mkdirs();
        String stamp = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss").format(new Date());
        File file = new File(dir, stamp + ".png");
        for (int i = 1; file.exists(); i++) file = new File(dir, stamp + "_" + i + ".png");
        try {
            image.m_85056_(file);
            messageConsumer.accept(Component.m_237110_("screenshot.success", file.getName()));
        } catch (Exception e) {
            messageConsumer.accept(Component.m_237110_("screenshot.failure", e.getMessage()));
        } finally {
            image.close();
        }
    }

    /** takeScreenshot(RenderTarget) */
    public static NativeImage m_92279_(RenderTarget target) {
        NativeImage image = new NativeImage(target.f_83915_, target.f_83916_, false);
        image.m_85045_(0, true);
        image.m_85122_();
        return image;
    }
}
