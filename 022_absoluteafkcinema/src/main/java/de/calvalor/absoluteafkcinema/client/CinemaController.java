package de.calvalor.absoluteafkcinema.client;

import de.calvalor.absoluteafkcinema.AbsoluteAfkCinema;
import de.calvalor.absoluteafkcinema.AbsoluteAfkCinemaConfig;
import de.calvalor.absoluteafkcinema.AbsoluteAfkCinemaConfig.ReturnStyle;
import de.calvalor.absoluteafkcinema.client.shot.Shot;
import de.calvalor.absoluteafkcinema.client.shot.ShotFactory;
import de.calvalor.absoluteafkcinema.client.target.EntityTarget;
import de.calvalor.absoluteafkcinema.client.target.TargetFinder;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.Util;
import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * The cinema's state machine: starting on idle, picking shots, and handing the view back to the
 * player when it stops.
 */
public final class CinemaController {

    /**
     * Single shared controller. Its state is read and written from the tick, input and per-frame
     * hooks below.
     */
    public static final CinemaController INSTANCE = new CinemaController();

    /** Fade-in length of the first shot. */
    private static final int START_FADE_MS = 800;
    /**
     * Used on cuts that fade. A hard cut uses 0 instead.
     */
    private static final int CUT_FADE_MS = 350;
    /**
     * Time for the letterbox bars to slide in after start. See barScale.
     */
    private static final int BAR_SLIDE_MS = 700;
    /** Input only counts as "input" after this long, so the click that toggled us on does not toggle us off. */
    private static final long INPUT_GRACE_MS = 400;

    // Return-flight tuning: up to the reference distance the configured time is used, farther away it stretches.
    private static final double RETURN_REFERENCE_BLOCKS = 12.0;
    /**
     * Caps the stretch of the fly-back time. At 12 blocks or less the configured time is used as
     * is, and at 21.6 or more it is 1.8 times longer. Example: 18 blocks gives 1.5, so 1000 ms
     * becomes 1500 ms.
     */
    private static final double RETURN_MAX_STRETCH = 1.8;
    /** Share of the fly-back spent swinging around the player. */
    private static final double SWING_PART = 0.6;
    /** Where the swing ends: behind the player and slightly above. */
    private static final double BEHIND_DISTANCE = 3.0;
    private static final double BEHIND_RISE = 0.35;

    /**
     * Blocks ahead along the player's look direction where both fly-back styles end their look
     * target.
     */
    private static final double FOCUS_LEAD = 4.0;

    // Dive-bomb: pull up high behind the player, then drop down onto their view.
    private static final double DIVE_HEIGHT = 48.0;
    /**
     * Horizontal distance behind the pivot of the dive's apex.
     */
    private static final double DIVE_SET_BACK = 6.0;
    /**
     * Peak FOV gain: sin(pi * 0.5) = 1, so the FOV is multiplied by 1.3 at t = 0.5.
     */
    private static final double DIVE_WIDEN = 0.3;
    /**
     * Share of the dive spent climbing. The remaining 0.55 is the fall.
     */
    private static final double DIVE_RISE = 0.45;

    private final AbsoluteAfkCinemaConfig cfg = AbsoluteAfkCinemaConfig.INSTANCE;
    private final RandomSource rng = RandomSource.m_216327_();
    private final TargetFinder finder = new TargetFinder();
    private final ShotFactory factory = new ShotFactory();
    /** Insertion-ordered on purpose: the oldest entry is dropped first. */
    private final Deque<Object> recentKeys = new ArrayDeque<>();
    private final CinemaMusic music = new CinemaMusic();

    /**
     * start ends a running hand-back first, and stop clears this before beginReturn runs. So after
     * either call, active and returning are never both true.
     */
    private boolean active;
    private boolean returning;
    /**
     * Makes restoreCameraAndHud run at most once per hand-back. start and beginReturn clear it.
     */
    private boolean viewRestored;
    private long startedMs;
    private long returnStartMs;
    private long returnMs;
    private int shotCount;

    private Shot shot;
    private CameraPose lastPose;
    /** The pose the hand-back starts from. */
    private CameraPose returnFrom;
    /**
     * Bar height at the moment of stopping, so the bars shrink from where they were rather than
     * from full.
     */
    private float barAtStop;

    /**
     * An allowed container screen hidden while the cinema runs. It is offered back on stop.
     */
    private Screen parkedScreen;
    /**
     * Saved in start, before the cinema overwrites them. They are put back during or at the end of
     * the hand-back.
     */
    private CameraType previousCameraType;
    private boolean previousHideGui;
    /**
     * Lets the frame hook ask for a new shot. Only tick picks one.
     */
    private boolean pendingNextShot;
    /**
     * The settings-key hint appears once while this controller lives, not on every start.
     */
    private boolean hintShown;

    private CinemaController() {}

    public boolean isActive() {
        return active;
    }

    /** True while the view is still being driven: either actively, or handing back to the player. */
    public boolean isShowing() {
        return active || returning;
    }

    public long startedMs() {
        return startedMs;
    }

    public CameraPose lastPose() {
        return lastPose;
    }

    /** Whether the cinema may run while this screen is open: container screens, if configured. */
    public static boolean canRunBehind(Screen screen) {
        return screen instanceof AbstractContainerScreen<?>
                && AbsoluteAfkCinemaConfig.INSTANCE.whileInventoryOpen.get();
    }

    /** Once per client tick. */
    public void tick() {
        Minecraft mc = Minecraft.m_91087_();
        // A running hand-back goes to its end, with no start or stop checks in between.
        if (returning) {
            tickReturn(mc);
            return;
        }
        if (!active) {
            if (shouldStart(mc)) {
                start(false);
            }
            return;
        }
        if (shouldStop(mc)) {
            stop();
            return;
        }

        music.tick();

        long now = Util.m_137550_();
        // Any of these means the shot cannot go on.
        if (shot == null || pendingNextShot || !shot.isValid() || shot.isSpoiled() || shot.isFinished(now)) {
            nextShot(mc, now);
        }
    }

    /** Called on player input; stops the cinema once the grace period has passed. */
    public void onInput() {
        // Input during a hand-back does nothing here. Only an active cinema is stopped.
        if (active && Util.m_137550_() - startedMs > INPUT_GRACE_MS) {
            stop();
        }
    }

    public void toggle() {
        if (active) {
            stop();
        } else {
            Minecraft mc = Minecraft.m_91087_();
            // A manual start skips the idle, config and screen checks of shouldStart. It needs
            // only a player and a world.
            if (mc.f_91074_ != null && mc.f_91073_ != null) {
                start(true);
            }
        }
    }

    private boolean shouldStart(Minecraft mc) {
        if (!cfg.enabled.get()) return false;
        if (mc.f_91074_ == null || mc.f_91073_ == null) return false;
        if (mc.m_91104_()) return false;
        // Another mod is driving the camera.
        if (mc.m_91288_() != null && mc.m_91288_() != mc.f_91074_) return false;
        if (mc.f_91074_.m_21224_() || mc.f_91074_.m_5833_()) return false;
        if (cfg.onlyWhenWindowFocused.get() && !mc.m_91302_()) return false;
        // idleSeconds is in seconds and idleMillis in ms. Example: 120 needs 120000 ms idle.
        if (IdleTracker.idleMillis() < cfg.idleSeconds.get() * 1000L) return false;
        if (mc.f_91080_ != null && !canRunBehind(mc.f_91080_)) return false;
        return true;
    }

    /**
     * The enabled and window-focus settings are checked only before starting, so changing them
     * does not end a running cinema.
     */
    private boolean shouldStop(Minecraft mc) {
        if (mc.f_91074_ == null || mc.f_91073_ == null) return true;
        if (mc.f_91080_ != null && !canRunBehind(mc.f_91080_)) return true;
        if (mc.f_91074_.m_21224_()) return true;
        if (mc.m_91288_() != null && mc.m_91288_() != mc.f_91074_) return true;
        if (cfg.exitOnDamage.get() && mc.f_91074_.f_20916_ > 0) return true;
        return false;
    }

    private void start(boolean manual) {
        Minecraft mc = Minecraft.m_91087_();
        // A hand-back still running is finished first.
        if (returning) {
            // Restoring first makes the camera type and HUD flag saved below the player's own, not
            // the ones the cinema set.
            restoreView(mc);
        }
        viewRestored = false;
        active = true;
        startedMs = Util.m_137550_();
        shotCount = 0;
        shot = null;
        lastPose = null;
        recentKeys.clear();

        // Only an allowed container screen is hidden. Any other screen stays open after a manual
        // start, and the next tick's shouldStop ends the cinema.
        parkScreen(mc);
        previousCameraType = mc.f_91066_.m_92176_();
        previousHideGui = mc.f_91066_.f_92062_;
        mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
        if (cfg.hideHud.get()) {
            mc.f_91066_.f_92062_ = true;
        }

        // The first shot starts on startedMs, so its fade-in and the bar slide share one clock.
        nextShot(mc, startedMs);
        music.start();

        if (cfg.showStartMessage.get() && mc.f_91074_ != null) {
            mc.f_91074_.m_5661_(Component.m_237115_("absoluteafkcinema.message.started"), false);
            if (!hintShown) {
                hintShown = true;
                mc.f_91074_.m_5661_(Component.m_237110_(
                        "absoluteafkcinema.message.hint", ClientSetup.SETTINGS_KEY.m_90863_()), false);
            }
        }
        AbsoluteAfkCinema.LOGGER.debug("Absolute AFK Cinema started ({})", manual ? "manual" : "idle");
    }

    /** Ends the cinema. Safe to call twice. */
    public void stop() {
        // A second call, or a call during a hand-back, ends here.
        if (!active) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // Must be read before active is cleared, because barScale depends on it.
        barAtStop = barScale();
        active = false;
        shot = null;
        pendingNextShot = false;

        // Done before beginReturn: a container screen put back here makes beginReturn choose an
        // instant hand-back.
        unparkScreen(mc);
        music.stop();
        // Restart the idle timer so the cinema does not start again right away.
        IdleTracker.touch();

        if (!beginReturn(mc)) {
            restoreView(mc);
        }
        AbsoluteAfkCinema.LOGGER.debug("Absolute AFK Cinema stopped ({})",
                returning ? cfg.returnStyle.get() + " hand-back over " + returnMs + "ms" : "instant");
    }

    /** Starts the fly-back, if there is one to fly. Returns whether a hand-back is now running. */
    private boolean beginReturn(Minecraft mc) {
        int configured = cfg.returnMillis.get();
        // A configured time of zero or less also means instant.
        if (cfg.returnStyle.get() == ReturnStyle.INSTANT || configured <= 0) return false;
        // No pose to fly from, no world, or a screen is open: hand back instantly.
        if (lastPose == null || mc.f_91074_ == null || mc.f_91073_ == null) return false;
        if (mc.f_91080_ != null) return false;

        double blocks = lastPose.pos().m_82554_(mc.f_91074_.m_20299_(1.0F));
        // Example: 30 blocks gives 2.5, clamped to 1.8. 6 blocks gives 0.5, clamped to 1.0.
        double scale = Mth.m_14008_(blocks / RETURN_REFERENCE_BLOCKS, 1.0, RETURN_MAX_STRETCH);
        returning = true;
        viewRestored = false;
        returnStartMs = Util.m_137550_();
        // Only FLY stretches its duration with distance.
        returnMs = Math.round(configured * (cfg.returnStyle.get() == ReturnStyle.FLY ? scale : 1.0));
        returnFrom = lastPose;

        // A third-person camera type the player came from is put back right away.
        if (previousCameraType != null && !previousCameraType.m_90612_()) {
            mc.f_91066_.m_92157_(previousCameraType);
        }
        return true;
    }

    /** One tick of the hand-back. */
    private void tickReturn(Minecraft mc) {
        // No world, or a screen opened: hand back at once.
        if (mc.f_91074_ == null || mc.f_91073_ == null || mc.f_91080_ != null) {
            restoreView(mc);
            return;
        }
        // FADE reveals the player at the fade's midpoint; the second half fades back to reality.
        if (cfg.returnStyle.get() == ReturnStyle.FADE && returnProgress() >= 0.5) {
            restoreCameraAndHud(mc);
        }
        // Reaching 1.0 ends the hand-back for every style.
        if (returnProgress() >= 1.0) {
            restoreView(mc);
        }
    }

    /** Ends the hand-back and puts the camera type and the hidden HUD back. */
    private void restoreView(Minecraft mc) {
        restoreCameraAndHud(mc);
        returning = false;
        returnFrom = null;
        lastPose = null;
    }

    private void restoreCameraAndHud(Minecraft mc) {
        if (viewRestored) return;
        viewRestored = true;
        if (previousCameraType != null) {
            mc.f_91066_.m_92157_(previousCameraType);
        }
        mc.f_91066_.f_92062_ = previousHideGui;
    }

    private double returnProgress() {
        // The divisor is at least 1, so a zero returnMs cannot divide by zero. Example: 300 ms
        // into 1200 ms gives 0.25.
        return Mth.m_14008_((double) (Util.m_137550_() - returnStartMs) / Math.max(1L, returnMs), 0.0, 1.0);
    }

    private void parkScreen(Minecraft mc) {
        Screen open = mc.f_91080_;
        if (open == null || !canRunBehind(open)) return;
        parkedScreen = open;
        // Hidden without closing it, so it can be shown again later.
        mc.f_91080_ = null;
    }

    private void unparkScreen(Minecraft mc) {
        Screen parked = parkedScreen;
        parkedScreen = null;
        // The field is cleared first, so a parked screen is offered back at most once. It is never
        // put over another screen.
        if (parked == null || mc.f_91080_ != null) return;
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;
        // Only bring back a container screen whose menu is still the player's open one.
        if (parked instanceof AbstractContainerScreen<?> container && mc.f_91074_.f_36096_ != container.m_6262_()) return;
        mc.f_91080_ = parked;
    }

    private void nextShot(Minecraft mc, long now) {
        // Cleared even if the early return below is taken. The next tick's shot checks then decide
        // again.
        pendingNextShot = false;
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;

        String lastKind = shot != null ? ShotFactory.kindOf(shot) : "";
        Shot next = null;
        // Up to four targets are tried. If none yields a shot, a fallback shot on the player is
        // used.
        for (int attempt = 0; attempt < 4 && next == null; attempt++) {
            next = factory.create(finder.pick(mc.f_91073_, mc.f_91074_, rng, recentKeys), rng, mc.f_91073_, mc.f_91074_, lastKind);
        }
        if (next == null) {
            next = factory.fallback(new EntityTarget(mc.f_91074_), rng);
        }

        boolean fade = wantsFade(shotCount);
        // The first shot always gets the 800 ms start fade. Later shots fade in only when
        // wantsFade says so for their index.
        int fadeIn = shotCount == 0 ? START_FADE_MS : (fade ? CUT_FADE_MS : 0);
        boolean nextFades = wantsFade(shotCount + 1);
        // The shot is told now whether the following cut fades, so it can fade out before its own
        // end.
        next.start(now, fadeIn, nextFades ? CUT_FADE_MS : 0);

        remember(next.target().key());
        shot = next;
        shotCount++;
        AbsoluteAfkCinema.LOGGER.debug("Shot {}: {} on {}", shotCount, next.name(), next.target().describe());
    }

    /** The fade is always scheduled by the shot BEFORE the cut, so it can target the time exactly. */
    private boolean wantsFade(int indexOfTheNextShot) {
        return switch (cfg.transition.get()) {
            case CUT -> false;
            case FADE -> true;
            // Example: shots with index 3, 6, 9 and so on fade in. Index 0 uses START_FADE_MS
            // instead.
            case MIXED -> indexOfTheNextShot % 3 == 0;
        };
    }

    private void remember(Object key) {
        int keep = cfg.rememberTargets.get();
        // Nothing is remembered when the setting is 0 or less.
        if (keep <= 0) return;
        recentKeys.addLast(key);
        // Also trims after the setting is lowered. Example: keep 3 with 5 entries drops the two
        // oldest.
        while (recentKeys.size() > keep) {
            recentKeys.pollFirst();
        }
    }

    /** The per-frame hook. Null means "do not touch the camera". */
    public CameraPose poseForFrame(float partialTick, Camera camera) {
        if (returning) {
            return returnPose(partialTick, camera);
        }
        if (!active || shot == null) {
            return null;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            return null;
        }
        if (!shot.isValid()) {
            // Keep the last pose for this frame; the next tick picks a new shot.
            pendingNextShot = true;
            return lastPose;
        }
        lastPose = shot.pose(Util.m_137550_(), partialTick, mc.f_91073_, mc.f_91074_);
        return lastPose;
    }

    private CameraPose returnPose(float partialTick, Camera camera) {
        Minecraft mc = Minecraft.m_91087_();
        // The world can vanish under us mid-flight before the tick notices.
        if (viewRestored || returnFrom == null || mc.f_91074_ == null || mc.f_91073_ == null) {
            lastPose = null;
            return null;
        }
        // FADE holds the last cinema pose while the screen darkens. After the midpoint
        // viewRestored is set, and the check above returns null.
        if (cfg.returnStyle.get() == ReturnStyle.FADE) {
            lastPose = returnFrom;
            return lastPose;
        }
        CameraPose target = playerPose(partialTick, camera, mc.f_91074_);
        // Interpolated to this frame.
        Vec3 pivot = mc.f_91074_.m_20299_(partialTick);
        lastPose = cfg.returnStyle.get() == ReturnStyle.DIVE
                ? divePose(target, pivot)
                : flightPose(target, pivot);
        return lastPose;
    }

    /**
     * The dive-bomb: climb high behind the player while watching him, then fall down onto his view.
     */
    private CameraPose divePose(CameraPose target, Vec3 pivot) {
        double t = returnProgress();
        // Horizontal part of the target's look direction. Subtracting it places the apex behind
        // the player.
        Vec3 back = CamMath.fromRotation(target.yaw(), target.pitch()).m_82542_(1, 0, 1).m_82541_();
        Vec3 apex = pivot.m_82546_(back.m_82490_(DIVE_SET_BACK)).m_82520_(0, DIVE_HEIGHT, 0);
        // The FOV widens toward the middle of the dive.
        float fov = (float) (CamMath.lerp(returnFrom.fovScale(), target.fovScale(), CamMath.smoother(t))
                * (1.0 + DIVE_WIDEN * Math.sin(Math.PI * t)));

        // Climb phase for t below 0.45. u runs 0 to 1 over it while the roll fades to 0.
        if (t < DIVE_RISE) {
            double u = CamMath.smoother(t / DIVE_RISE);
            Vec3 pos = CamMath.lerp(returnFrom.pos(), apex, u);
            // Keeps looking at the player during the climb.
            float[] look = CamMath.lookAt(pos, pivot);
            // The turn toward the player is complete at t = 0.225.
            double turn = CamMath.smoother(Math.min(1.0, t / (DIVE_RISE * 0.5)));
            float yaw = returnFrom.yaw() + (float) (Mth.m_14177_(look[0] - returnFrom.yaw()) * turn);
            float pitch = (float) CamMath.lerp(returnFrom.pitch(), look[1], turn);
            return new CameraPose(pos, yaw, pitch, (float) (returnFrom.roll() * (1.0 - u)), fov);
        }

        // Maps t in [0.45, 1] onto [0, 1]. Example: t = 0.725 gives v = 0.5.
        double v = (t - DIVE_RISE) / (1.0 - DIVE_RISE);
        // Accelerating fall.
        Vec3 pos = CamMath.lerp(apex, target.pos(), CamMath.easeIn(v));
        Vec3 ahead = target.pos().m_82549_(CamMath.fromRotation(target.yaw(), target.pitch()).m_82490_(FOCUS_LEAD));
        // The look target stays on the pivot until v = 0.6, then moves to the point ahead.
        double tip = CamMath.smoother(Mth.m_14008_((v - SWING_PART) / (1.0 - SWING_PART), 0.0, 1.0));
        return CameraPose.lookingAt(pos, CamMath.lerp(pivot, ahead, tip), 0.0F, fov);
    }

    private CameraPose flightPose(CameraPose target, Vec3 pivot) {
        double t = returnProgress();
        float fov = (float) CamMath.lerp(returnFrom.fovScale(), target.fovScale(), CamMath.smoother(t));
        // A point behind and slightly above the player's eyes.
        Vec3 behind = pivot
                .m_82546_(CamMath.fromRotation(target.yaw(), target.pitch()).m_82542_(1, 0, 1).m_82541_().m_82490_(BEHIND_DISTANCE))
                .m_82520_(0, BEHIND_RISE, 0);

        // Swing for t below 0.6, then a straight run in for the rest.
        if (t < SWING_PART) {
            double u = CamMath.smoother(t / SWING_PART);
            // Swing around the player, blending distance, heading and elevation.
            Vec3 from = returnFrom.pos().m_82546_(pivot);
            Vec3 to = behind.m_82546_(pivot);
            double radius = CamMath.lerp(from.m_82553_(), to.m_82553_(), u);
            double angle = CamMath.angleOf(from) + CamMath.wrapRadians(CamMath.angleOf(to) - CamMath.angleOf(from)) * u;
            double elevation = CamMath.lerp(elevationOf(from), elevationOf(to), u);
            // At least 0.4 blocks from the pivot, even when both ends lie close to it.
            Vec3 pos = pivot.m_82549_(CamMath.direction(angle, elevation).m_82490_(Math.max(0.4, radius)));
            // Turns toward the player early in the swing.
            double turn = CamMath.smoother(Math.min(1.0, t / (SWING_PART * 0.4)));
            float[] look = CamMath.lookAt(pos, pivot);
            float yaw = returnFrom.yaw() + (float) (Mth.m_14177_(look[0] - returnFrom.yaw()) * turn);
            float pitch = (float) CamMath.lerp(returnFrom.pitch(), look[1], turn);
            return new CameraPose(pos, yaw, pitch, (float) (returnFrom.roll() * (1.0 - u)), fov);
        }

        double v = CamMath.smoother((t - SWING_PART) / (1.0 - SWING_PART));
        Vec3 pos = CamMath.lerp(behind, target.pos(), v);
        // Ends looking where the player looks.
        Vec3 ahead = target.pos().m_82549_(CamMath.fromRotation(target.yaw(), target.pitch()).m_82490_(FOCUS_LEAD));
        return CameraPose.lookingAt(pos, CamMath.lerp(pivot, ahead, v), 0.0F, fov);
    }

    private static double elevationOf(Vec3 v) {
        double length = v.m_82553_();
        // A near-zero vector counts as level. The clamp keeps rounding from pushing asin outside
        // [-1, 1].
        return length < 1.0e-4 ? 0.0 : Math.asin(Mth.m_14008_(v.f_82480_ / length, -1.0, 1.0));
    }

    private CameraPose playerPose(float partialTick, Camera camera, LocalPlayer player) {
        // In third person the vanilla camera is where the view returns to; in first person it is the player's eyes.
        if (previousCameraType != null && !previousCameraType.m_90612_()) {
            // Roll 0 and FOV scale 1 are the player's normal view.
            return new CameraPose(camera.m_90583_(), camera.m_90590_(), camera.m_90589_(), 0.0F, 1.0F);
        }
        return new CameraPose(player.m_20299_(partialTick), player.m_5675_(partialTick),
                player.m_5686_(partialTick), 0.0F, 1.0F);
    }

    /** Letterbox bar height factor in [0, 1]; shrinks back during the hand-back. */
    public float barScale() {
        if (active) {
            // Example: 350 ms after start, 350 / 700 = 0.5 goes through easeOut.
            return (float) CamMath.easeOut(Mth.m_14008_((Util.m_137550_() - startedMs) / (double) BAR_SLIDE_MS, 0.0, 1.0));
        }
        if (returning) {
            // Shrinks from the height at stop to 0 over the hand-back.
            return (float) (barAtStop * (1.0 - CamMath.smooth(returnProgress())));
        }
        return 0.0F;
    }

    /** Per-shot / exit fade-to-black amount in [0, 1]. */
    public float fadeAlpha() {
        if (returning) {
            // Only FADE darkens the hand-back.
            if (cfg.returnStyle.get() != ReturnStyle.FADE) return 0.0F;
            // Fades to black, then back in at the player's view.
            double t = returnProgress();
            // Full black from t = 0.45 to t = 0.6, so the camera swap at 0.5 is hidden. Example: t
            // = 0.8 gives min(1.78, 0.5) = 0.5.
            return (float) Mth.m_14008_(Math.min(t / 0.45, (1.0 - t) / 0.4), 0.0, 1.0);
        }
        if (active && shot != null) {
            return shot.fadeAlpha(Util.m_137550_());
        }
        return 0.0F;
    }
}
