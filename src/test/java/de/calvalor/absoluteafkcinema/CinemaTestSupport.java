package de.calvalor.absoluteafkcinema;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import de.calvalor.absoluteafkcinema.AbsoluteAfkCinemaConfig.Option;
import de.calvalor.absoluteafkcinema.AbsoluteAfkCinemaConfig.ReturnStyle;
import de.calvalor.absoluteafkcinema.client.CinemaController;
import de.calvalor.absoluteafkcinema.client.shot.Shot;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.resources.sounds.SoundInstance;

/** The client of a test class and what its tests share: input lines, ticks, and a clean cinema between tests. */
final class CinemaTestSupport {
    static final AbsoluteAfkCinemaConfig cfg = AbsoluteAfkCinemaConfig.INSTANCE;
    static final CinemaController cinema = CinemaController.INSTANCE;

    final Minecraft mc;
    final List<String> lines;

    CinemaTestSupport(Minecraft mc, List<String> lines) {
        this.mc = mc;
        this.lines = lines;
    }

    /** One input line of the client start, then the console lines it printed. */
    List<String> input(String line) {
        int from = lines.size();
        Main.handleInputLine(mc, line);
        return new ArrayList<>(lines.subList(from, lines.size()));
    }

    /** n client ticks, then the console lines they printed. */
    List<String> ticks(int n) {
        int from = lines.size();
        for (int i = 0; i < n; i++) mc.tick();
        return new ArrayList<>(lines.subList(from, lines.size()));
    }

    /** F8 pressed, and the tick that reads it. */
    void startByKey() {
        input("key 297");
        mc.tick();
        if (!cinema.isActive()) throw new AssertionError("F8 did not start the cinema");
    }

    /** Ticks (in real time) until the hand-back is over. */
    void waitForHandBack() throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (cinema.isShowing() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            mc.tick();
        }
        if (cinema.isShowing()) throw new AssertionError("the hand-back did not end");
    }

    /** Ends any cinema, closes the screen and puts every option and the view back to the defaults, except that
     * hand-backs are instant unless a test asks for one. */
    void reset() throws InterruptedException {
        mc.m_91152_(null);
        cfg.returnStyle.set(ReturnStyle.INSTANT);
        cinema.stop();
        waitForHandBack();
        for (String section : cfg.sectionNames()) for (Option<?> o : cfg.options(section)) o.reset();
        cfg.returnStyle.set(ReturnStyle.INSTANT);
        mc.f_91066_.m_92157_(CameraType.FIRST_PERSON);
        mc.f_91066_.f_92062_ = false;
        mc.m_91118_(mc.f_91074_);
        // the tick notices where earlier clicks left the pointer, so that does not count as input later
        mc.tick();
    }

    static Shot shot() {
        return (Shot) field(cinema, "shot");
    }

    static SoundInstance track() {
        return (SoundInstance) field(field(cinema, "music"), "current");
    }

    static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
