package dev.weltedor.skyfront.drone.client.radio;

import dev.weltedor.skyfront.drone.DroneMod;
import dev.weltedor.skyfront.drone.radio.RadioProfile;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import org.lwjgl.glfw.GLFW;

/**
 * Опрос выбранного GLFW-джойстика, используемого как пульт дрона.
 *
 * <p>Читает переключатели (кнопки) и текущие значения осей; маппинг осей/вкл-откл на
 * функции делает {@link RadioProfile}. Устройство подхватывается само, если его
 * подключили позже.</p>
 */
public final class RadioInput {
    private static RadioProfile profile;

    /**
     * -1 means no device is selected or it was unplugged. poll() then rescans for the saved
     * device.
     */
    private static int joystick = -1;
    private static long lastScanNanos;
    private static final long RESCAN_NANOS = 1_000_000_000L;

    /** Последнее прочитанное состояние устройства. */
    private static float[] axes = new float[0];
    private static boolean[] buttons = new boolean[0];

    /** Значение канала = среднее по кадрам, взвешенное временем кадра. */
    private static double rollSum, pitchSum, yawSum, throttleSum, sampleTime;
    private static long lastFrameNanos;

    private static float roll, pitch, yaw;
    private static float throttle;

    /**
     * Throttle latch: throttle() reports 0 until a latched throttle has been at or below
     * THROTTLE_LOW. This stops a device that is found or selected with the stick up from launching
     * the drone.
     */
    private static boolean throttleSeenLow;

    /** Газ не выше этой доли считается «на минимуме». */
    public static final float THROTTLE_LOW = 0.05f;

    private static boolean armWas, thermalWas, selfDestructWas;
    /**
     * NaN means no camera value has been accepted yet, so the next cameraMove() reports the
     * current level whatever it is.
     */
    private static float cameraWas = Float.NaN;

    private RadioInput() {}

    /** Текущий профиль биндингов (грузится при первом обращении). */
    public static RadioProfile profile() {
        // Every accessor goes through here, so the file is read once, on first use.
        if (profile == null) profile = RadioStore.load();
        return profile;
    }

    /** Сохранить профиль на диск. */
    public static void save() {
        RadioStore.save(profile());
    }

    // ===== Найденные устройства (для GUI) =====

    /** Подключённое устройство: слот GLFW, отображаемое имя и GUID. */
    public record Device(int id, String name, String guid) {}

    /** Все подключённые устройства. */
    public static List<Device> devices() {
        List<Device> out = new ArrayList<>();
        for (int j = 0; j <= GLFW.GLFW_JOYSTICK_LAST; j++) {
            if (GLFW.glfwJoystickPresent(j)) {
                String name = GLFW.glfwGetJoystickName(j);
                String guid = GLFW.glfwGetJoystickGUID(j);
                // A missing name falls back to "#<slot>" and a missing GUID to an empty string.
                // find() skips GUID matching when the saved GUID is empty.
                out.add(new Device(j, name != null ? name : "#" + j, guid != null ? guid : ""));
            }
        }
        return out;
    }

    /**
     * Выбрать устройство и запомнить его GUID и имя в профиле.
     * Сбрасывает газовую защёлку: газ равен 0, пока снова не побывает на минимуме.
     */
    public static void select(Device device) {
        RadioProfile p = profile();
        p.deviceGuid = device.guid();
        p.deviceName = device.name();
        joystick = device.id();
        throttleSeenLow = false;
        DroneMod.LOGGER.info("Radio set to {} ({})", device.name(), device.guid());
    }

    /** Выбрано ли сейчас живое устройство. */
    public static boolean connected() {
        return joystick >= 0;
    }

    /** Отображаемое имя выбранного устройства (может быть пусто, пока не выбрано). */
    public static String deviceName() {
        return profile().deviceName;
    }

    /** Активно ли управление (вкл + живое устройство). */
    public static boolean active() {
        return profile().enabled && connected();
    }

    // ===== Опрос =====

    /** Опросить выбранное устройство; если его нет, не чаще раза в секунду искать сохранённое. */
    public static void poll() {
        RadioProfile p = profile();

        // Устройство отключено - перейти в ожидание (joystick < 0).
        if (joystick >= 0 && !GLFW.glfwJoystickPresent(joystick)) {
            DroneMod.LOGGER.info("Radio {} unplugged", p.deviceName);
            joystick = -1;
        }

        if (joystick < 0) {
            long now = System.nanoTime();
            if (now - lastScanNanos < RESCAN_NANOS) { // не перебирать устройства чаще раза в секунду
                // While waiting, the readings are emptied so stick and aux lookups see no axes or
                // buttons instead of the last values.
                clearReadings();
                return;
            }
            lastScanNanos = now;
            joystick = find(p);
            if (joystick < 0) {
                clearReadings();
                return;
            }
            throttleSeenLow = false; // потребовать свежего минимума газа на защёлке
            DroneMod.LOGGER.info("Radio {} found", p.deviceName);
        }

        FloatBuffer axesBuf = GLFW.glfwGetJoystickAxes(joystick);
        ByteBuffer buttonsBuf = GLFW.glfwGetJoystickButtons(joystick);
        // Buttons can be null on their own. The button array then becomes empty, but the axes are
        // still read.
        if (axesBuf == null) { clearReadings(); return; } // устройство не ответило - сбросить показания

        // The array is reused unless the axis count changes. An array returned earlier by axes()
        // is overwritten in place by the next poll.
        if (axes.length != axesBuf.remaining()) axes = new float[axesBuf.remaining()];
        axesBuf.get(axes);

        int nb = buttonsBuf != null ? buttonsBuf.remaining() : 0;
        if (buttons.length != nb) buttons = new boolean[nb];
        for (int i = 0; i < nb; i++) buttons[i] = buttonsBuf.get(i) == GLFW.GLFW_PRESS;
    }

    /**
     * Найти сохранённое устройство: сначала по GUID, иначе по сохранённому имени.
     * Иначе {@code -1} (профиль не настроен либо устройство не подключено).
     */
    private static int find(RadioProfile p) {
        // An empty GUID and an empty name mean the profile was never set up, so there is no scan.
        if (p.deviceGuid.isEmpty() && p.deviceName.isEmpty()) return -1; // не настроено
        int byName = -1;
        for (Device d : devices()) {
            // A GUID match returns at once. The first name match is kept and used only if no
            // device matches the GUID.
            if (!p.deviceGuid.isEmpty() && d.guid().equals(p.deviceGuid)) return d.id();
            if (byName < 0 && d.name().equals(p.deviceName)) byName = d.id();
        }
        return byName;
    }

    /** Сбросить кэш, чтобы {@link #axes}/{@link #buttons} не тянулись старым опросом, пока пусто. */
    private static void clearReadings() {
        if (axes.length != 0) axes = new float[0];
        if (buttons.length != 0) buttons = new boolean[0];
    }

    /** Прочитанные последним {@link #poll} оси; пусто при отключении. */
    public static float[] axes() {
        return axes;
    }

    /** Прочитанные последним {@link #poll} кнопки. */
    public static boolean[] buttons() {
        return buttons;
    }

    /**
     * Опрос + накопление каналов за кадр с весом времени кадра (кадр не длиннее 0.2 с).
     */
    public static void sampleFrame() {
        long now = System.nanoTime();
        // The first frame (lastFrameNanos still 0) gets dt 0 and adds nothing. A 1 s stall counts
        // as only 0.2 s, so one hitch cannot dominate the tick's average.
        double dt = lastFrameNanos == 0L ? 0.0 : Math.min((now - lastFrameNanos) / 1e9, 0.2);
        lastFrameNanos = now;

        poll();
        // poll() still runs while inactive so reconnects are detected, but nothing is accumulated.
        if (!active() || dt <= 0.0) return;

        RadioProfile p = profile();
        rollSum += p.stick(p.roll, axes) * dt;
        pitchSum += p.stick(p.pitch, axes) * dt;
        yawSum += p.stick(p.yaw, axes) * dt;
        throttleSum += p.throttleOf(axes) * dt;
        sampleTime += dt;
    }

    /** Защёлкать среднее каналов в {@link #roll}/{@link #pitch}/{@link #yaw}/{@link #throttle}. */
    public static void latchTick() {
        RadioProfile p = profile();
        // Below 1e-6 s the division would be unreliable. Example: 0.01 s at roll 1.0 plus 0.03 s
        // at roll 0.0 gives roll 0.25.
        if (sampleTime > 1e-6) {
            roll = (float) (rollSum / sampleTime);
            pitch = (float) (pitchSum / sampleTime);
            yaw = (float) (yawSum / sampleTime);
            throttle = (float) (throttleSum / sampleTime);
        } else {
            // Кадров не накопилось - взять мгновенное значение, чтобы канал всё ещё обновлялся.
            poll();
            roll = p.stick(p.roll, axes);
            pitch = p.stick(p.pitch, axes);
            yaw = p.stick(p.yaw, axes);
            throttle = p.throttleOf(axes);
        }
        // The sums restart every tick, so each tick averages only the frames since the previous
        // latch.
        rollSum = pitchSum = yawSum = throttleSum = sampleTime = 0.0;
        // This tests the averaged throttle, so a brief dip inside one tick may not set the latch.
        // Example: 0.05 sets it, 0.06 does not.
        if (throttle <= THROTTLE_LOW) throttleSeenLow = true;
    }

    public static float roll() { return roll; }

    public static float pitch() { return pitch; }

    public static float yaw() { return yaw; }

    /** Газ, но с защёлкой: 0, пока газ не побывал на минимуме после сброса защёлки. */
    public static float throttle() { return throttleSeenLow ? throttle : 0f; }

    /** Газ сейчас на минимуме. */
    public static boolean throttleLow() { return throttle <= THROTTLE_LOW; }

    /** Начало полёта: снова взвести газовую защёлку и перебазировать вспомогательные каналы. */
    public static void beginFlight() {
        throttleSeenLow = false;
        rebaseline();
        cameraWas = Float.NaN;
    }

    // ===== Вспомогательные каналы =====

    /**
     * Запомнить текущее положение вспомогательных каналов, чтобы уже включённый
     * переключатель не дал фронта в {@link #armEdge()} и подобных.
     */
    public static void rebaseline() {
        poll();
        RadioProfile p = profile();
        // rebaseline() polls first, so the baseline reflects the device as it is now, not the last
        // cached read.
        armWas = p.auxOn(p.arm, axes, buttons);
        thermalWas = p.auxOn(p.thermal, axes, buttons);
        selfDestructWas = p.auxOn(p.selfDestruct, axes, buttons);
        // Камера-как-ось читает абсолютную величину - нельзя принимать стартовое положение за сдвиг.
        cameraWas = p.camera.assigned() ? p.auxLevel(p.camera, axes) : Float.NaN;
    }

    /**
     * Переключение арма с момента последнего вызова: +1, когда переключатель ушёл в «вкл»,
     * -1, когда в «выкл», 0, если не изменился.
     */
    public static int armEdge() {
        RadioProfile p = profile();
        boolean now = p.auxOn(p.arm, axes, buttons);
        // Each call consumes the change: a second call before the switch moves again returns 0.
        int edge = now == armWas ? 0 : (now ? 1 : -1);
        armWas = now;
        return edge;
    }

    /** Переключение тепловизора с момента последнего вызова: +1 вкл, -1 выкл, 0 без изменений. */
    public static int thermalEdge() {
        RadioProfile p = profile();
        boolean now = p.auxOn(p.thermal, axes, buttons);
        int edge = now == thermalWas ? 0 : (now ? 1 : -1);
        thermalWas = now;
        return edge;
    }

    /** Переключение самоуничтожения с момента последнего вызова: +1 вкл, -1 выкл, 0 без изменений. */
    public static int selfDestructEdge() {
        RadioProfile p = profile();
        boolean now = p.auxOn(p.selfDestruct, axes, buttons);
        int edge = now == selfDestructWas ? 0 : (now ? 1 : -1);
        selfDestructWas = now;
        return edge;
    }

    /**
     * Канал камеры: текущее значение, но только когда оно сдвинулось с момента последнего
     * принятого значения. {@code NaN} без сдвига или когда у камеры нет привязки.
     */
    public static float cameraMove() {
        RadioProfile p = profile();
        if (!p.camera.assigned()) return Float.NaN;
        float now = p.auxLevel(p.camera, axes);
        // Steps under 0.01 are ignored and cameraWas is left unchanged. Slow drift therefore adds
        // up until it is 0.01 away from the last accepted value.
        if (!Float.isNaN(cameraWas) && Math.abs(now - cameraWas) < 0.01f) return Float.NaN;
        cameraWas = now;
        return now;
    }
}
