package net.milelor.stagecoach.client.screen;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.math.Axis;

import net.milelor.stagecoach.Stagecoach;
import net.milelor.stagecoach.client.ClientNet;
import net.milelor.stagecoach.client.ui.RoadScene;
import net.milelor.stagecoach.client.ui.RoutePlot;
import net.milelor.stagecoach.client.ui.TravelClock;
import net.milelor.stagecoach.client.ui.WoodUi;
import net.milelor.stagecoach.config.ClientConfig;
import net.milelor.stagecoach.net.Packets;
import net.milelor.stagecoach.travel.TravelMath;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * The full-screen travel interface shown while the player is on a journey.
 *
 * <p>It has two modes, switched by the client config:
 *
 * <ul>
 *   <li><b>Road scene:</b> the animated road scene, with the traveller drawn at the end of the
 *       progress bar.
 *   <li><b>Otherwise:</b> the plain background, with the route map on top when
 *       {@code ClientConfig.mapScreen} is on: the vanilla {@code map_background}, the route drawn as
 *       dots, faint dots for the other stops, both towns and the live position as map icons.
 * </ul>
 *
 * <p>The remaining time sits on the plaque at the top and the progress bar below. Escape or the
 * cancel button asks whether to abandon the journey.
 */
public class TravelScreen extends Screen {

    private static final ResourceLocation MAP = new ResourceLocation("textures/map/map_background.png");
    private static final ResourceLocation ICONS = new ResourceLocation("textures/map/map_icons.png");
    private static final ItemStack CLOCK = new ItemStack(Items.f_42524_);

    // Map colours: full ink and faint ink.
    private static final int INK = 0xFF4A3A28;
    private static final int INK_FAINT = 0x704A3A28;

    /**
     * Spacing between the route dots along the plotted curve.
     */
    private static final int DOT_STEP = 5;

    private static final Quaternionf UPRIGHT = new Quaternionf().rotateZ((float) Math.PI);

    private final Packets.JourneyStart journey;

    /**
     * Source of the elapsed journey time.
     */
    private final TravelClock clock = new TravelClock();
    private final Matrix4f scaleMatrix = new Matrix4f();

    private Traveller traveller;
    private RoutePlot plot;

    // Map placement, in screen space.
    private int mapX, mapY, mapSize;

    // The route dots: precomputed [x, z] map offsets plus the journey position in [0,1]
    // at which each was drawn, so a dot is inked in the moment the traveller passes it.
    private float[] dotX = new float[0];
    private float[] dotZ = new float[0];
    private float[] dotAt = new float[0];

    // The remaining-time title, reformatted once a second rather than every frame.
    private long shownSecond = -1;
    /**
     * shownSecond starts at -1, which never matches a computed second, so the first frame always
     * fills this in.
     */
    private Component remaining = Component.m_237119_();

    public TravelScreen(Packets.JourneyStart journey) {
        super(Stagecoach.text("screen.travelling", journey.destName()));
        this.journey = journey;
    }

    @Override
    protected void m_7856_() {
        m_142416_(Button
                .m_253074_(Stagecoach.text("screen.cancel_journey"), b -> this.f_96541_.m_91152_(new Abandon(this)))
                .m_252987_(this.f_96543_ / 2 - 55, this.f_96544_ - 28, 110, 20).m_253136_());
        // The copy is made only once, so a later call keeps the same traveller.
        if (traveller == null && this.f_96541_.f_91073_ != null && this.f_96541_.f_91074_ != null) {
            traveller = new Traveller(this.f_96541_.f_91073_, this.f_96541_.f_91074_);
        }

        // The square map, in vanilla-map multiples: the largest that leaves room for the title
        // above and the bar below, and centred in whatever strip remains.
        int room = Math.min(this.f_96544_ - 112, this.f_96543_ - 40);
        // The map is never smaller than 64, even when the window leaves less room than that.
        mapSize = Math.max(64, Math.min(320, room / 64 * 64));
        mapX = (this.f_96543_ - mapSize) / 2;
        mapY = 54 + Math.max(0, (this.f_96544_ - 112 - mapSize) / 2);

        // The squiggle: a gentle deterministic bend, derived from the seed so it never changes
        // under the eye.
        double bend = (journey.seed() >>> 11) % 2001L / 1000.0 - 1.0;
        plot = new RoutePlot(journey.originX(), journey.originZ(), journey.destX(), journey.destZ(), mapSize, 0.2,
                bend);

        // Dots at roughly DOT_STEP spacing along the curve, each with the position it was
        // drawn at so the ones behind the traveller can be inked in as they're passed.
        int dots = (int) (plot.length() / DOT_STEP) + 1;
        dotX = new float[dots];
        dotZ = new float[dots];
        dotAt = new float[dots];
        for (int i = 0; i < dots; i++) {
            // A single dot sits at the destination, which also avoids dividing by zero. With five
            // dots, the positions are 0, 0.25, 0.5, 0.75 and 1.
            float at = dots == 1 ? 1f : (float) i / (dots - 1);
            double t = plot.paramAt(at);
            dotX[i] = (float) plot.x(t);
            dotZ[i] = (float) plot.z(t);
            dotAt[i] = at;
        }
    }

    @Override
    public void m_86600_() {
        if (traveller != null) {
            traveller.f_19797_++;
            traveller.f_267362_.m_267566_(0.85F, 0.4F);
        }
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public boolean m_6913_() {
        return false;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Never quitted by accident — escape asks, the button does the same.
        if (keyCode == 256) {
            // Returning true consumes escape, so the screen is not closed by the default handling.
            this.f_96541_.m_91152_(new Abandon(this));
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_88315_(GuiGraphics ctx, int mouseX, int mouseY, float delta) {
        ClientLevel world = this.f_96541_.f_91073_;
        if (world == null) {
            return;
        }
        ClientConfig cfg = ClientConfig.get();

        // The partial tick is added so progress moves smoothly between game ticks.
        double elapsed = clock.elapsed(System.nanoTime(), world.m_46467_() - journey.startTime() + delta);
        float progress = (float) Mth.m_14008_(elapsed / journey.durationTicks(), 0, 1);

        if (cfg.roadScene()) {
            RoadScene.draw(ctx, this.f_96543_, this.f_96544_, journey.seed(), (float) elapsed,
                    world.m_46942_(delta), world.m_46941_());
        } else {
            m_280273_(ctx);
            if (cfg.mapScreen()) {
                drawMap(ctx, progress);
            }
        }

        // This is clamped at 0, so once the journey is due the countdown holds at zero.
        long left = Math.max(0, journey.startTime() + journey.durationTicks() - world.m_46467_());
        // Whole seconds left, rounded up (20 ticks per second).
        long second = (left + 19) / 20;
        if (second != shownSecond) {
            shownSecond = second;
            // "Arriving" appears only when no ticks are left. One tick left still rounds up to 1
            // second.
            remaining = second == 0 ? Stagecoach.text("screen.arriving")
                    : Stagecoach.text("screen.remaining", TravelMath.clock(left));
        }
        // The sign is at least 160 wide. The extra 44 covers the clock at the left plus margins.
        // For a 150px title it is 194 wide, and the title starts 26 + (194 - 30 - 150) / 2 = 33
        // from its edge.
        int signW = Math.max(160, Math.max(this.f_96547_.m_92852_(f_96539_), this.f_96547_.m_92852_(remaining)) + 44);
        int signX = (this.f_96543_ - signW) / 2;
        WoodUi.plaque(ctx, signX, 16, signW, 30, true);
        WoodUi.icon(ctx, CLOCK, signX + 6, 23, 16);
        ctx.m_280614_(this.f_96547_, f_96539_,
                signX + 26 + (signW - 30 - this.f_96547_.m_92852_(f_96539_)) / 2, 21, 0xFF3B2716, false);
        ctx.m_280614_(this.f_96547_, remaining,
                signX + 26 + (signW - 30 - this.f_96547_.m_92852_(remaining)) / 2, 33, 0xFF6B4A2B, false);

        int barW = Math.min(300, this.f_96543_ - 60);
        int barX = (this.f_96543_ - barW) / 2;
        int barY = this.f_96544_ - 44;
        int fillW = WoodUi.progressBar(ctx, barX, barY, barW, 10, progress);
        if (cfg.roadScene() && traveller != null) {
            // The traveller rides the end of the filled part of the bar, so it moves with
            // progress.
            drawTraveller(ctx, barX + 3 + fillW, barY - 2, 20, delta);
        }
        super.m_88315_(ctx, mouseX, mouseY, delta);
    }

    /**
     * Draws the local traveller copy at the given point, scaled to size and turned upright, with
     * entity shadows off while it renders.
     */
    private void drawTraveller(GuiGraphics ctx, int x, int y, int size, float delta) {
        ctx.m_280168_().m_85836_();
        ctx.m_280168_().m_252880_(x, y, 50.0F);
        // Screen y grows downward, so the negative z scale and the half turn about Z below are
        // what draw the model upright.
        ctx.m_280168_().m_252931_(this.scaleMatrix.scaling(size, size, -size));
        ctx.m_280168_().m_252781_(UPRIGHT);
        Lighting.m_166384_();
        EntityRenderDispatcher dispatcher = Minecraft.m_91087_().m_91290_();
        dispatcher.m_114468_(false);
        dispatcher.m_114384_(this.traveller, 0.0, 0.0, 0.0, 0.0F, delta, ctx.m_280168_(), ctx.m_280091_(), 15728880);
        ctx.m_280262_();
        // Shadows are turned back on after the draw, so other entity rendering keeps them.
        dispatcher.m_114468_(true);
        ctx.m_280168_().m_85849_();
        Lighting.m_84931_();
        RenderSystem.enableBlend();
    }

    private void drawMap(GuiGraphics ctx, float progress) {
        // The parchment, then the other stops, the route, both towns, the traveller marker last.
        ctx.m_280411_(MAP, mapX, mapY, mapSize, mapSize, 0, 0, 64, 64, 64, 64);

        // 1. Other stops: faint ink dots at each stop that falls inside the map.
        int[] stops = journey.stops();
        if (ClientConfig.get().showOtherStopsOnMap) {
            // Stops come as x, z pairs. A trailing unpaired value is skipped.
            for (int i = 0; i + 1 < stops.length; i += 2) {
                double x = plot.px(stops[i]);
                double z = plot.pz(stops[i + 1]);
                if (plot.inside(x, z, 6.0)) {
                    int sx = mapX + (int) x, sz = mapY + (int) z;
                    ctx.m_280509_(sx - 1, sz - 1, sx + 2, sz + 2, INK_FAINT);
                }
            }
        }

        // 2. The route: the curve's sampled dots, the ones already passed in full ink, the rest
        //    faint.
        for (int i = 0; i < dotX.length; i++) {
            int sx = mapX + Math.round(dotX[i]);
            int sz = mapY + Math.round(dotZ[i]);
            // Progress 1 inks every dot. At progress 0 the first dot, at position 0, is already
            // inked.
            ctx.m_280509_(sx, sz, sx + 2, sz + 2, dotAt[i] <= progress ? INK : INK_FAINT);
        }

        // 3. Both towns: map icons with labels, the origin's above and the destination's below.
        drawIcon(ctx, 21, plot.x(0), plot.z(0), 0);
        drawIcon(ctx, 24, plot.x(1), plot.z(1), 0);
        label(ctx, journey.originName(), plot.x(0), plot.z(0), true);
        label(ctx, journey.destName(), plot.x(1), plot.z(1), false);

        // 4. The traveller: the vanilla player icon at the current position on the curve, turned
        //    to the heading.
        double t = plot.paramAt(progress);
        drawIcon(ctx, 0, plot.x(t), plot.z(t), (float) plot.heading(t));
    }

    /**
     * Draws one 8px icon from the map icon sheet at 16px, centred on the given map point.
     */
    private void drawIcon(GuiGraphics ctx, int index, double x, double z, float degrees) {
        // The sheet is 128 wide with 8px icons, so 16 per row. Index 21 reads from u = 40, v = 8.
        int u = (index % 16) * 8;
        int v = (index / 16) * 8;
        ctx.m_280168_().m_85836_();
        ctx.m_280168_().m_85837_(mapX + x, mapY + z, 0);
        if (degrees != 0) {
            ctx.m_280168_().m_252781_(Axis.f_252403_.m_252977_(degrees));
        }
        // Drawing from -8 centres the icon on the translated point, so the rotation pivots on its
        // middle.
        ctx.m_280411_(ICONS, -8, -8, 16, 16, u, v, 8, 8, 128, 128);
        ctx.m_280168_().m_85849_();
    }

    private void label(GuiGraphics ctx, String name, double x, double z, boolean above) {
        // Trimming to mapSize - 16 keeps the clamp range below valid, since mapSize - 6 - w is
        // then at least 10.
        String text = this.f_96547_.m_92834_(name, mapSize - 16);
        int w = this.f_96547_.m_92895_(text);
        int lx = Mth.m_14045_((int) x - w / 2, 6, mapSize - 6 - w);
        int lz = above ? (int) z - 20 : (int) z + 10;
        // If the preferred side would leave the map, the label moves to the other side. The new
        // position is not checked again.
        if (lz < 6 || lz > mapSize - 14) {
            lz = above ? (int) z + 10 : (int) z - 20;
        }
        ctx.m_280056_(this.f_96547_, text, mapX + lx, mapY + lz, INK, false);
    }

    /**
     * The abandon-journey confirmation, noting the refund when it is only partial.
     */
    public static final class Abandon extends ConfirmScreen {
        public Abandon(TravelScreen parent) {
            super(yes -> {
                if (yes) {
                    ClientNet.cancel();
                }
                // The travel screen is reopened whichever answer is given.
                Minecraft.m_91087_().m_91152_(parent);
            }, Stagecoach.text("screen.abandon.title"), message(parent.journey.refundPercent()),
                    Stagecoach.text("screen.abandon.yes"), Stagecoach.text("screen.abandon.no"));
        }

        private static net.minecraft.network.chat.Component message(int refundPercent) {
            // Anything below 100 uses the partial-refund message. 100 and above uses the plain
            // one.
            return refundPercent < 100
                    ? Stagecoach.text("screen.abandon.message_partial", refundPercent)
                    : Stagecoach.text("screen.abandon.message");
        }

        @Override
        public boolean m_7043_() {
            return false;
        }
    }

    /**
     * The local traveller: a copy of the player with the same skin parts, placed far below the
     * world's bottom and facing sideways, used only for drawing.
     */
    private static final class Traveller extends RemotePlayer {

        Traveller(ClientLevel world, AbstractClientPlayer real) {
            super(world, real.m_36316_());
            this.f_19804_.m_135381_(f_36089_, real.m_20088_().m_135370_(f_36089_));
            m_6034_(real.m_20185_(), world.m_141937_() - 500, real.m_20189_());
            float yaw = 90;
            m_146922_(yaw);
            f_20886_ = yaw;
            f_20884_ = yaw;
            f_20885_ = yaw;
            f_20883_ = yaw;
            m_146926_(0);
        }

        @Override
        public boolean m_5833_() {
            return false;
        }

        @Override
        public boolean m_20145_() {
            return false;
        }

        @Override
        public boolean m_6052_() {
            return false;
        }
    }
}
