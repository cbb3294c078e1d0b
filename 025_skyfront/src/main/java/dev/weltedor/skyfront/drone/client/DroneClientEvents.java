package dev.weltedor.skyfront.drone.client;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;

import dev.weltedor.skyfront.drone.DroneTuning;
import dev.weltedor.skyfront.drone.RateModeFlight;
import dev.weltedor.skyfront.drone.client.radio.RadioInput;
import dev.weltedor.skyfront.drone.client.radio.RadioSettingsScreen;
import dev.weltedor.skyfront.drone.client.render.FpvCockpitView;
import dev.weltedor.skyfront.drone.client.render.IrisCompat;
import dev.weltedor.skyfront.drone.client.render.ThermalHeatRenderer;
import dev.weltedor.skyfront.drone.client.render.ThermalPackPass;
import dev.weltedor.skyfront.drone.client.render.ThermalScreenPass;
import dev.weltedor.skyfront.drone.entity.DroneEntity;
import dev.weltedor.skyfront.drone.entity.InterceptorDroneEntity;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.Input;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ForgeHooksClient;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Client-side input and camera wiring for the drone system. Handles drone key presses each tick,
 * samples the radio once per rendered frame, and routes flight look, zoom and HUD while a drone
 * is controlled.
 */
@Mod.EventBusSubscriber(modid = "sfw", value = Dist.CLIENT)
public final class DroneClientEvents {

  @SubscribeEvent
  public static void onClientTick(TickEvent.ClientTickEvent event) {
    // Runs at the end of the tick; the matching start-of-tick handler below drains vanilla keys
    // first. DroneControl.tick() runs every tick, flying or not.
    if (event.phase != TickEvent.Phase.END) return;
    // Drone keys are drained every tick; they only act while flying.
    final boolean flying = DroneControl.isActive();
    // Presses made while not flying are still drained and thrown away, so they never pile up and
    // fire all at once when flight starts.
    while (DroneKeys.ARM.m_90859_()) {
      if (flying) DroneControl.toggleArm();
    }
    while (DroneKeys.THERMAL.m_90859_()) {
      if (flying) DroneControl.toggleThermal();
    }
    while (DroneKeys.SELF_DESTRUCT.m_90859_()) {
      if (flying) DroneControl.selfDestruct();
    }
    while (DroneKeys.RADIO_SETTINGS.m_90859_()) {
      // Opens the radio settings only when no other screen is up.
      final Minecraft mc = Minecraft.m_91087_();
      // Opens with a null parent, unlike the Mods-list route, which passes its own screen.
      if (mc.f_91080_ == null) mc.m_91152_(new RadioSettingsScreen(null));
    }
    DroneControl.tick();
  }

  /**
   * Start of each rendered frame: marks a new frame for the feed freeze and samples the radio
   * while flying.
   */
  @SubscribeEvent
  public static void onRenderFrame(TickEvent.RenderTickEvent event) {
    // Uses the START phase so the freeze sees the new frame before anything of that frame is
    // drawn. The radio is sampled at most once per frame.
    if (event.phase != TickEvent.Phase.START) return;
    DroneFeedFreeze.newFrame();
    if (DroneControl.isActive()) RadioInput.sampleFrame();
  }

  /**
   * Drone-mode key sink at the start of each client tick, before vanilla reads the keys. Also
   * keeps the camera in first person while flying.
   */
  @SubscribeEvent
  public static void onClientTickPre(TickEvent.ClientTickEvent event) {
    if (event.phase != TickEvent.Phase.START) return;
    if (DroneControl.holdsTheScreen()) {
      final Minecraft mc = Minecraft.m_91087_();
      // The loop repeats the call until it returns false and discards each result, so this key's
      // queued presses are gone before vanilla reads them.
      while (mc.f_91066_.f_92094_.m_90859_()) {}
    }
    if (!DroneControl.isActive()) return;
    final Minecraft mc = Minecraft.m_91087_();
    // A second key is drained the same way, but only while flying, not merely while the screen is
    // held.
    while (mc.f_91066_.f_92103_.m_90859_()) {}
    // The drone camera is first-person only.
    if (mc.f_91066_.m_92176_() != CameraType.FIRST_PERSON) {
      mc.f_91066_.m_92157_(CameraType.FIRST_PERSON);
    }
  }

  /** Blocks chat and player inventories from opening while the drone holds the screen. */
  @SubscribeEvent
  public static void onScreenOpening(ScreenEvent.Opening event) {
    // Only these three screen types are stopped; any other screen, the radio settings included,
    // still opens.
    if (!DroneControl.holdsTheScreen()) return;
    final Screen screen = event.getNewScreen();
    if (screen instanceof ChatScreen
        || screen instanceof InventoryScreen
        || screen instanceof CreativeModeInventoryScreen) {
      event.setCanceled(true);
    }
  }

  /**
   * The radio drives the flight, keys off: movement axes zeroed and all movement, jump and sneak
   * flags cleared while the drone holds the screen.
   */
  @SubscribeEvent
  public static void onMovementInput(MovementInputUpdateEvent event) {
    // Every field is reset on each update, so a key held since before flight cannot leak a
    // movement into it.
    if (!DroneControl.holdsTheScreen()) return;
    final Input input = event.getInput();
    input.f_108567_ = 0f;
    input.f_108566_ = 0f;
    input.f_108568_ = false;
    input.f_108569_ = false;
    input.f_108570_ = false;
    input.f_108571_ = false;
    input.f_108572_ = false;
    input.f_108573_ = false;
  }

  /**
   * Attack and use clicks are consumed without a hand swing while the drone holds the screen, so
   * they never reach the world. A use click ends a held static picture or requests a stop.
   */
  @SubscribeEvent
  public static void onInteractionKey(InputEvent.InteractionKeyMappingTriggered event) {
    if (!DroneControl.holdsTheScreen()) return;
    // Both calls run for attack and use alike. In static FPV an attack click is swallowed with no
    // other effect.
    event.setSwingHand(false);
    event.setCanceled(true);
    if (DroneControl.isFpvStatic()) {
      // Static FPV: only a use click releases the frozen picture.
      if (event.isUseItem()) DroneControl.endHeldPicture();
    } else if (event.isUseItem()) {
      DroneControl.requestStop();
    }
  }

  /**
   * Mouse wheel while flying: zooms when the drone has a camera zoom (or no drone is known),
   * otherwise tilts the camera. The event is cancelled so the hotbar never scrolls.
   */
  @SubscribeEvent
  public static void onScroll(InputEvent.MouseScrollingEvent event) {
    if (!DroneControl.isActive()) return;
    final DroneEntity drone = DroneControl.drone();
    // A null drone counts as having a zoom, so the wheel never tilts a camera that is not there.
    if (drone == null || drone.hasCameraZoom()) {
      DroneControl.addZoom(event.getScrollDelta());
    } else {
      // No zoom lens: the wheel tilts the camera.
      DroneControl.scrollCameraPitch(event.getScrollDelta());
    }
    // Cancelled on both branches, so the wheel never scrolls the hotbar while flying.
    event.setCanceled(true);
  }

  /**
   * Camera angles for a controlled drone: an interceptor on the sticks supplies its full camera
   * orientation; otherwise the camera follows part of the body's roll.
   */
  @SubscribeEvent
  public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
    final DroneEntity drone = DroneControl.drone();
    // This checks only that a drone is known, not isActive(), so the angles still apply whenever
    // DroneControl.drone() returns one.
    if (drone == null) return;
    final float partial = (float) event.getPartialTick();
    if (DroneControl.onSticks() && drone instanceof InterceptorDroneEntity interceptor) {
      // The array holds yaw, pitch and roll, at indices 0, 1 and 2.
      final float[] angles = interceptor.cameraAngles(partial, DroneControl.cameraTilt());
      event.setYaw(angles[0]);
      event.setPitch(angles[1]);
      event.setRoll(angles[2]);
    } else {
      // The camera rolls with the body, at a share of its bank.
      final float bodyRoll = drone.bodyRoll(partial);
      // A roll of exactly zero leaves the event's roll untouched. Otherwise cameraRoll of 20 gives
      // a camera roll of 10 at the 0.5 share.
      if (bodyRoll != 0f) {
        event.setRoll(RateModeFlight.cameraRoll(bodyRoll) * CAMERA_ROLL_SHARE);
      }
    }
  }

  // Share of the body's roll applied to the camera.
  private static final float CAMERA_ROLL_SHARE = 0.5f;

  /**
   * Applies the drone zoom to the field of view. The zoom is eased only on the configured-FOV
   * pass; camera-style OSD drones get a slightly narrower view.
   */
  @SubscribeEvent
  public static void onComputeFov(ViewportEvent.ComputeFov event) {
    if (!DroneControl.isActive()) return;
    // This event can fire more than once per frame. Only the configured-FOV pass eases the zoom,
    // so easing does not speed up with extra passes. Other passes divide by the current zoom.
    double lens = DroneControl.zoom();
    if (event.usedConfiguredFov()) {
      DroneControl.easeZoom();
      lens = DroneControl.zoom();
      final DroneEntity drone = DroneControl.drone();
      if (drone != null && drone.osdStyle() == DroneEntity.Osd.CAMERA) {
        // Example: a 70 FOV at zoom 2 gives 70 / 2.2 ≈ 31.8 for a CAMERA drone, against 35 for
        // other drones. A lens of 1 leaves the FOV as it is.
        lens *= 1.1f;
      }
    }
    event.setFOV(event.getFOV() / lens);
  }

  @SubscribeEvent
  public static void onRenderHand(RenderHandEvent event) {
    if (DroneControl.holdsTheScreen()) {
      event.setCanceled(true);
    }
  }

  /**
   * One instance of each is shared by the GUI event path and the frame-end path.
   */
  private static final DroneOsd CAMERA_OSD = new DroneOsd();
  private static final BetaflightOsd FPV_OSD = new BetaflightOsd();

  /**
   * Frame-head work: the cockpit view, then the thermal pack pass when a shader pack is in use
   * while flying. Factored out of {@link #onRenderGuiPre} so the frame-end render can run it too.
   */
  private static void renderGuiPre(float frameTime) {
    // The cockpit view is called on every GUI pass, even when not flying. Only the pack pass is
    // limited to flight with a shader pack in use.
    FpvCockpitView.render(frameTime);
    if (DroneControl.isActive() && IrisCompat.shaderPackInUse()) {
      ThermalPackPass.render(frameTime);
    }
  }

  @SubscribeEvent
  public static void onRenderGuiPre(RenderGuiEvent.Pre event) {
    renderGuiPre(event.getPartialTick());
  }

  /** Draws both OSDs while flying or holding a static FPV picture. */
  private static void renderGuiPost(GuiGraphics graphics, float frameTime) {
    // Same condition as the overlay filter and the frame-end path; keep the three matching.
    if (!DroneControl.isActive() && !DroneControl.isFpvStatic()) return;
    CAMERA_OSD.render(graphics, frameTime);
    FPV_OSD.render(graphics, frameTime);
  }

  @SubscribeEvent
  public static void onRenderGui(RenderGuiEvent.Post event) {
    renderGuiPost(event.getGuiGraphics(), event.getPartialTick());
  }

  /**
   * Frame-end handler: with the GUI hidden (F1), no screen or overlay open and a level loaded,
   * vanilla draws no GUI, so the drone's GUI passes are drawn here by hand under a GUI-style
   * orthographic projection, and the previous projection is restored afterwards.
   */
  @SubscribeEvent
  public static void onRenderFrameEnd(TickEvent.RenderTickEvent event) {
    if (event.phase != TickEvent.Phase.END) return;
    final Minecraft mc = Minecraft.m_91087_();
    // Any of these conditions means vanilla's GUI events fire, or the drone view is down. Drawing
    // here as well would then draw the GUI twice.
    if (!mc.f_91066_.f_92062_ || mc.f_91080_ != null || mc.m_91265_() != null
        || mc.f_91073_ == null || (!DroneControl.isActive() && !DroneControl.isFpvStatic())) {
      return;
    }
    final Window window = mc.m_91268_();
    // Copied so the restore at the end is not affected by the ortho matrix set below.
    final Matrix4f savedProjection = new Matrix4f(RenderSystem.getProjectionMatrix());
    final VertexSorting savedSorting = RenderSystem.getVertexSorting();
    mc.m_91385_().m_83947_(true);
    // Clears the depth buffer (GL_DEPTH_BUFFER_BIT) before drawing the GUI.
    RenderSystem.clear(256, Minecraft.f_91002_);
    // Sized in GUI units: a 1920×1080 window at GUI scale 3 gives 640×360.
    RenderSystem.setProjectionMatrix(new Matrix4f().setOrtho(0,
        (float) (window.m_85441_() / window.m_85449_()),
        (float) (window.m_85442_() / window.m_85449_()), 0,
        1000, ForgeHooksClient.getGuiFarPlane()), VertexSorting.f_276633_);
    final PoseStack modelView = RenderSystem.getModelViewStack();
    // Must stay paired with the pop and the re-apply after drawing, or later rendering keeps this
    // GUI transform.
    modelView.m_85836_();
    modelView.m_166856_();
    // Shifts by 1000 minus the far plane, paired with the near plane of 1000 above.
    modelView.m_252880_(0, 0, 1000 - ForgeHooksClient.getGuiFarPlane());
    RenderSystem.applyModelViewMatrix();
    Lighting.m_84931_();
    final GuiGraphics graphics = new GuiGraphics(mc, mc.m_91269_().m_110104_());
    renderGuiPre(event.renderTickTime);
    renderGuiPost(graphics, event.renderTickTime);
    graphics.m_280262_();
    modelView.m_85849_();
    RenderSystem.applyModelViewMatrix();
    // Restores the sorting as well as the matrix, both saved before the GUI projection replaced
    // them.
    RenderSystem.setProjectionMatrix(savedProjection, savedSorting);
  }

  /** Vanilla overlays hidden whenever the drone view is up. */
  private static final Set<ResourceLocation> HIDDEN_WHILE_FLYING = Set.of(
      VanillaGuiOverlay.CROSSHAIR.id(),
      VanillaGuiOverlay.HOTBAR.id(),
      VanillaGuiOverlay.EXPERIENCE_BAR.id(),
      VanillaGuiOverlay.JUMP_BAR.id(),
      VanillaGuiOverlay.PLAYER_HEALTH.id(),
      VanillaGuiOverlay.ARMOR_LEVEL.id(),
      VanillaGuiOverlay.FOOD_LEVEL.id(),
      VanillaGuiOverlay.AIR_LEVEL.id(),
      VanillaGuiOverlay.ITEM_NAME.id(),
      VanillaGuiOverlay.PLAYER_LIST.id(),
      VanillaGuiOverlay.SCOREBOARD.id());

  /** With the GUI hidden (F1), every vanilla overlay except the sleep fade is hidden. */
  private static final Set<ResourceLocation> HIDDEN_UNDER_HIDE_GUI = Arrays.stream(VanillaGuiOverlay.values())
      .filter(overlay -> overlay != VanillaGuiOverlay.SLEEP_FADE)
      .map(VanillaGuiOverlay::id)
      .collect(Collectors.toUnmodifiableSet());

  /**
   * While flying or holding a static FPV picture, cancels the listed vanilla overlays; all other
   * overlays pass.
   */
  @SubscribeEvent
  public static void onRenderGuiLayer(RenderGuiOverlayEvent.Pre event) {
    if (!DroneControl.isActive() && !DroneControl.isFpvStatic()) return;
    final ResourceLocation id = event.getOverlay().id();
    // With the GUI hidden, the sleep fade is the only vanilla overlay left drawn in flight.
    // Overlays from other mods always pass.
    if (HIDDEN_WHILE_FLYING.contains(id)
        || (Minecraft.m_91087_().f_91066_.f_92062_ && HIDDEN_UNDER_HIDE_GUI.contains(id))) {
      event.setCanceled(true);
    }
  }

  /**
   * After the weather stage: with a shader pack in use the thermal pack pass captures the frame;
   * otherwise the thermal heat and screen passes render directly.
   */
  @SubscribeEvent
  public static void onRenderLevelStage(RenderLevelStageEvent event) {
    // There is no flight check here; the passes run on every AFTER_WEATHER stage. With a shader
    // pack, the early return skips the heat and screen passes.
    if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_WEATHER
        && IrisCompat.shaderPackInUse()) {
      ThermalPackPass.capture(event);
      return;
    }
    if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_WEATHER) {
      final float frameTime = event.getPartialTick();
      ThermalHeatRenderer.render(event.getPoseStack(), event.getCamera(), frameTime);
      ThermalScreenPass.render(frameTime);
    }
  }

  @SubscribeEvent
  public static void onEntityJoin(EntityJoinLevelEvent event) {
    if (event.getLevel().f_46443_ && event.getEntity() instanceof DroneEntity drone
        && drone.hasEngineSound()) {
      // Drones that need arming get the interceptor sound; the rest keep the plain hum.
      Minecraft.m_91087_().m_91106_().m_120367_(drone.requiresArming()
          ? new InterceptorSoundInstance(drone) : new DroneSoundInstance(drone));
    }
  }

  @SubscribeEvent
  public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
    // Tuning is cleared so values from this server do not carry into the next session before its
    // own tuning arrives.
    DroneControl.stop();
    DroneTuning.clear();
  }

  private DroneClientEvents() {}
}
