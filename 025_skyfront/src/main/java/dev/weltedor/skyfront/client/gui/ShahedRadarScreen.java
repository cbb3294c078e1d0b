package dev.weltedor.skyfront.client.gui;

import dev.weltedor.skyfront.network.NetworkHandler;
import dev.weltedor.skyfront.network.RequestRadarUpdatePacket;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * GUI экрана радара с картой местности в реальном времени.
 * 
 * Возможности:
 * - Отображение карты местности (зум, перетаскивание)
 * - Обновление карты каждые 10 секунд для актуальной обстановки
 * - Красные точки дронов Shahed в реальном времени
 * - Сетка координат
 * - Вращающийся луч радара
 */
@OnlyIn(Dist.CLIENT)
public class ShahedRadarScreen extends Screen {
    
    private final BlockPos radarPos;
    private static final int MAP_RADIUS = 2000; // Радиус обзора карты (2000 блоков)
    private int droneDetectRadius = 1000;          // Радиус обнаружения дронов (приходит от сервера)
    private static final int UPDATE_INTERVAL = 60;  // Интервал обновления дронов (3 сек)
    private static final int MAP_UPDATE_INTERVAL = 200; // Интервал обновления карты (10 сек = 200 тиков)
    
    // Отображение карты местности
    private final TerrainMapView mapView = new TerrainMapView(
        new ResourceLocation("sfw", "dynamic/radar_map"));
    
    // Singleton для обновления из внешнего пакета
    private static ShahedRadarScreen currentInstance = null;
    
    // Текущие позиции дронов (CopyOnWriteArrayList — обновляется через updateDronePositions())
    private List<net.minecraft.world.phys.Vec3> shahedPositions = new java.util.concurrent.CopyOnWriteArrayList<>();
    private int tickCounter = 0;
    private int mapTickCounter = 0; // Отдельный счетчик для обновления карты
    private float scanAngle = 0;
    
    // Текущий масштаб и смещение
    private float zoom = 1.0f;
    private float offsetX = 0;
    private float offsetZ = 0;
    
    // Для перетаскивания
    private boolean isDragging = false;
    private int lastMouseX, lastMouseY;
    
    public ShahedRadarScreen(BlockPos radarPos) {
        super(Component.m_237115_("gui.sfw.radar.title"));
        this.radarPos = radarPos;
    }
    
    /**
     * Открыть GUI радара с позицией
     */
    public static void open(BlockPos pos) {
        ShahedRadarScreen screen = new ShahedRadarScreen(pos);
        // This is set before the screen is shown, so a reply arriving right after the initial
        // requests already finds this instance.
        currentInstance = screen;  // Сохраняем ссылку для обновлений!
        Minecraft.m_91087_().m_91152_(screen);
    }
    
    /**
     * Обновить позиции дронов (вызывается из пакета)
     * @param radarPos Позиция радара
     * @param detectRadius Реальный радиус обнаружения
     * @param positions Позиции дронов
     */
    public static void updateDronePositions(BlockPos radarPos, int detectRadius, List<net.minecraft.world.phys.Vec3> positions) {
        // Packets for any other radar are dropped. A screen only receives updates if it was opened
        // through open(), because that is the only place currentInstance is set.
        if (currentInstance != null && currentInstance.radarPos.equals(radarPos)) {
            currentInstance.droneDetectRadius = detectRadius; // Сохраняем реальный радиус
            // Мутируем CopyOnWriteArrayList на месте
            currentInstance.shahedPositions.clear();
            currentInstance.shahedPositions.addAll(positions);
        }
    }
    
    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Запрашиваем начальные данные (дроны + карта)
        requestRadarUpdate();
        // Both requests are sent at once, so the first data does not wait for the 60 and 200 tick
        // timers.
        requestMapUpdate();
    }
    
    @Override
    public void m_7861_() {
        super.m_7861_();
        // After this, late packets for this radar are ignored instead of updating a screen that is
        // no longer shown.
        currentInstance = null; // Очищаем ссылку
        // Освобождаем текстуру карты
        mapView.close();
    }
    
    private static final int UPDATE_RANGE = 7; // Радиус проверки расстояния для экстренного закрытия GUI
    
    @Override
    public void m_86600_() {
        super.m_86600_();
        
        // Закрываем GUI если игрок отошел от радара
        if (Minecraft.m_91087_().f_91074_ != null) {
            double distance = Minecraft.m_91087_().f_91074_.m_20182_()
                .m_82554_(net.minecraft.world.phys.Vec3.m_82512_(radarPos));
            
            // The screen stays open only while the player is within 7 blocks of the radar
            // position.
            if (distance > UPDATE_RANGE) {
                m_7379_();
                // Returning here stops the counters and any further packet requests once the
                // screen has been asked to close.
                return;
            }
        }
        
        tickCounter++;
        mapTickCounter++;
        scanAngle += 2.0f; // Вращение радара
        // At 2 degrees per tick, one full turn takes 180 ticks. The subtraction keeps the angle in
        // the range 0 to 360.
        if (scanAngle >= 360) scanAngle -= 360;
        
        // Запрашиваем обновления позиций дронов каждые 3 сек
        if (tickCounter >= UPDATE_INTERVAL) {
            // At 20 ticks per second, 60 ticks is 3 seconds and 200 ticks is 10 seconds.
            tickCounter = 0;
            requestRadarUpdate();
        }
        
        // Запрашиваем обновление карты каждые 10 сек
        if (mapTickCounter >= MAP_UPDATE_INTERVAL) {
            mapTickCounter = 0;
            requestMapUpdate();
        }
    }
    
    /**
     * Отправить запрос обновления данных радара (дроны) на сервер
     */
    private void requestRadarUpdate() {
        NetworkHandler.sendToServer(new RequestRadarUpdatePacket(radarPos));
    }
    
    /**
     * Запросить обновление карты местности у сервера
     */
    private void requestMapUpdate() {
        dev.weltedor.skyfront.network.NetworkHandler.sendToServer(
            new dev.weltedor.skyfront.network.RequestWorldMapPacket(
                radarPos.m_123341_(), radarPos.m_123343_(), MAP_RADIUS
            )
        );
    }
    
    @Override
    public void m_280273_(GuiGraphics graphics) {
        // Полупрозрачный тёмный фон
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0x88000000);
    }
    
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Фон
        m_280273_(graphics);
        
        int centerX = this.f_96543_ / 2;
        int centerY = this.f_96544_ / 2;
        
        // Размер карты (квадрат)
        int mapSize = Math.min(this.f_96543_, this.f_96544_) - 60;
        int mapHalf = mapSize / 2;
        
        // Рамка радара
        graphics.m_280509_(centerX - mapHalf - 2, centerY - mapHalf - 2,
                      centerX + mapHalf + 2, centerY + mapHalf + 2, 0xFF1A1A2E);
        graphics.m_280509_(centerX - mapHalf, centerY - mapHalf,
                      centerX + mapHalf, centerY + mapHalf, 0xFF000000);
        
        // 1. Карта местности (под всем — базовый уровень)
        renderTerrain(graphics, centerX, centerY, mapHalf);
        
        // 2. Сетка координат
        renderGrid(graphics, centerX, centerY, mapHalf);
        
        // 3. Луч радара
        renderRadarSweep(graphics, centerX, centerY, mapHalf);
        
        // 4. Дроны Shahed (красные точки с эффектом)
        renderDrones(graphics, centerX, centerY, mapHalf, mouseX, mouseY);
        
        // 5. Центр радара (радар сам)
        renderRadarCenter(graphics, centerX, centerY);
        
        // 6. UI (заголовок, счетчик, тултипы)
        renderUI(graphics, centerX, centerY, mapHalf);
        
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }
    
    /**
     * Отрисовать карту местности (обновляется каждые 10 сек)
     */
    private void renderTerrain(GuiGraphics graphics, int centerX, int centerY, int mapHalf) {
        // Зум управляет видимой областью, данные карты покрывают MAP_RADIUS
        float visibleMapRadius = 2000.0f / zoom;
        // Pixels per block. For an 854x480 window, mapSize is 420 and mapHalf is 210. At zoom 1
        // the scale is 210 / 2000 = 0.105; at zoom 2 it is 0.21. The same formula is repeated in
        // every render and drag method, and all copies must agree.
        float scale = mapHalf / visibleMapRadius;
        
        mapView.render(graphics, centerX, centerY, mapHalf,
            radarPos.m_123341_(), radarPos.m_123343_(), scale, offsetX, offsetZ);
    }
    
    /**
     * 🎨 СЕТКА РАДАРА
     * Зеленая сетка координат
     */
    private void renderGrid(GuiGraphics graphics, int centerX, int centerY, int mapHalf) {
        int gridColor = 0xFF1A3A1A; // Тёмно-зелёный
        float visibleMapRadius = 2000.0f / zoom;
        float scale = mapHalf / visibleMapRadius;
        
        int gridSpacing = 1000;
        
        // Координаты радара
        int radarX = radarPos.m_123341_();
        int radarZ = radarPos.m_123343_();
        
        // Вычисляем ГРАНИЦЫ видимой области карты на экране
        int startX = (int) (radarX - visibleMapRadius - offsetX);
        int endX = (int) (radarX + visibleMapRadius - offsetX);
        int startZ = (int) (radarZ - visibleMapRadius - offsetZ);
        int endZ = (int) (radarZ + visibleMapRadius - offsetZ);
        
        // Snaps the first line to a multiple of gridSpacing. At zoom 1 the visible span is 4000
        // blocks, so at most about 5 lines are drawn per axis.
        startX = (startX / gridSpacing) * gridSpacing;
        startZ = (startZ / gridSpacing) * gridSpacing;
        
        // Вертикальные линии (меридианы)
        for (int x = startX; x <= endX; x += gridSpacing) {
            float relX = (x - radarX + offsetX) * scale;
            // Lines that fall outside the square after projection are not drawn.
            if (Math.abs(relX) <= mapHalf) {
                int screenX = centerX + (int) relX;
                graphics.m_280315_(screenX, centerY - mapHalf, centerY + mapHalf, gridColor);
            }
        }
        
        // Горизонтальные линии (параллели)
        for (int z = startZ; z <= endZ; z += gridSpacing) {
            float relZ = (z - radarZ + offsetZ) * scale;
            if (Math.abs(relZ) <= mapHalf) {
                int screenY = centerY + (int) relZ;
                graphics.m_280656_(centerX - mapHalf, centerX + mapHalf, screenY, gridColor);
            }
        }
        
        // Центральные оси (особенно яркие)
        graphics.m_280656_(centerX - mapHalf, centerX + mapHalf, centerY, 0xFF2D5A3D);
        graphics.m_280315_(centerX, centerY - mapHalf, centerY + mapHalf, 0xFF2D5A3D);
    }
    
    /**
     * 🎯 ЛУЧ РАДАРА - зона обнаружения и вращающийся луч
     */
    private void renderRadarSweep(GuiGraphics graphics, int centerX, int centerY, int mapHalf) {
        float visibleMapRadius = 2000.0f / zoom;
        float scale = mapHalf / visibleMapRadius;
        int droneRadiusOnScreen = (int) (droneDetectRadius * scale);
        
        // The detection circle and beam are centred on the radar itself, so they move with the pan
        // offset rather than staying at the middle of the square.
        int originX = centerX + (int) (offsetX * scale);
        int originY = centerY + (int) (offsetZ * scale);
        
        // ✅ Включить scissor, чтобы ограничить рисование квадратом радара
        graphics.m_280588_(centerX - mapHalf, centerY - mapHalf,
                               centerX + mapHalf, centerY + mapHalf);
        
        // 1. Окружность зоны обнаружения
        if (droneRadiusOnScreen > 10) {
            drawCircle(graphics, originX, originY, droneRadiusOnScreen, 0xFF2D5A3D);
        }
        
        // 2. Вращающийся луч радара
        double scanRad = Math.toRadians(scanAngle);
        int scanEndX = originX + (int) (Math.cos(scanRad) * droneRadiusOnScreen);
        // The sine term is subtracted because screen Y grows downward, so a rising scanAngle turns
        // the beam counterclockwise on screen.
        int scanEndY = originY - (int) (Math.sin(scanRad) * droneRadiusOnScreen);
        drawLine(graphics, originX, originY, scanEndX, scanEndY, 0x8800FF00);
        
        // ✅ Отключить scissor
        graphics.m_280618_();
    }
    
    /**
     * 💨 ДРОНЫ - красные мигающие точки
     */
    private void renderDrones(GuiGraphics graphics, int centerX, int centerY, int mapHalf, int mouseX, int mouseY) {
        // Если курсор наведён на маркер — показать дистанцию
        float visibleMapRadius = 2000.0f / zoom;
        float scale = mapHalf / visibleMapRadius;
        
        // Координаты радара
        int radarX = radarPos.m_123341_();
        int radarZ = radarPos.m_123343_();
        
        // ✅ ВАЖНО: включаем scissor, чтобы маска точно совпадала с границами квадрата
        // Иначе drawFilledCircle рисует ВЕСЬ радиус окружности
        // независимо от mapHalf, и дроны, лежащие у края, "переваливают" за квадрат.
        graphics.m_280588_(centerX - mapHalf, centerY - mapHalf,
                               centerX + mapHalf, centerY + mapHalf);
        
        for (net.minecraft.world.phys.Vec3 shahedPos : shahedPositions) {
            // Конвертируем мировые координаты в экранные
            float relX = (float) (shahedPos.f_82479_ - radarX + offsetX) * scale;
            float relZ = (float) (shahedPos.f_82481_ - radarZ + offsetZ) * scale;
            
            // Проверяем что в радиусе карты
            if (Math.abs(relX) > mapHalf || Math.abs(relZ) > mapHalf) continue;
            
            int dotX = centerX + (int) relX;
            int dotY = centerY + (int) relZ;
            
            // Красная точка со свечением
            int alpha = (int)(200 + 55 * Math.sin(tickCounter * 0.3)); // Мигающий эффект
            int color = (alpha << 24) | 0xFF0000;
            drawFilledCircle(graphics, dotX, dotY, 4, color);
            
            // Расстояние в блоках
            double distance = Math.sqrt(Math.pow(shahedPos.f_82479_ - radarX, 2) + 
                                       Math.pow(shahedPos.f_82481_ - radarZ, 2));
            
            // Если мышь близко — показываем расстояние
            if (Math.abs(mouseX - dotX) < 10 && Math.abs(mouseY - dotY) < 10) {
                String distText = Component.m_237110_("gui.sfw.radar.distance", 
                    String.format("%.0f", distance)).getString();
                graphics.m_280488_(this.f_96547_, distText, dotX + 8, dotY - 4, 0xFFFFFF);
            }
        }
        
        // ✅ Отключить scissor
        graphics.m_280618_();
    }
    
    /**
     * 🎮 ЦЕНТР РАДАРА - Зелёный маркер
     */
    private void renderRadarCenter(GuiGraphics graphics, int centerX, int centerY) {
        // This must match the mapHalf formula in m_88315_ and the drag handler, or the marker and
        // its scissor will drift from the frame.
        int mapHalf = (Math.min(this.f_96543_, this.f_96544_) - 60) / 2;
        
        float visibleMapRadius = 2000.0f / zoom;
        float scale = mapHalf / visibleMapRadius;
        
        // The marker follows the pan offset the same way the sweep origin does.
        int markerX = centerX + (int) (offsetX * scale);
        int markerY = centerY + (int) (offsetZ * scale);
        
        // Маркер радара — ограничен рамкой карты
        graphics.m_280588_(centerX - mapHalf, centerY - mapHalf,
                               centerX + mapHalf, centerY + mapHalf);
        drawFilledCircle(graphics, markerX, markerY, 4, 0xFF00FF00);
        graphics.m_280488_(this.f_96547_, "R", markerX - 3, markerY - 4, 0xFF000000);
        graphics.m_280618_();
    }
    
    /**
     * Отрисовать UI (заголовок, счётчики, информация)
     */
    private void renderUI(GuiGraphics graphics, int centerX, int centerY, int mapHalf) {
        // Заголовок над радаром
        graphics.m_280137_(this.f_96547_, 
            Component.m_237115_("gui.sfw.radar.title").getString(), 
            centerX, centerY - mapHalf - 15, 
            0x00FF00);
        
        // Информация о дронах
        String info = Component.m_237110_("gui.sfw.radar.detected", shahedPositions.size()).getString();
        graphics.m_280137_(this.f_96547_, info, 
            centerX, centerY + mapHalf + 5, 
            0xFFFFFF);
        
        // ============ ПРОГРЕСС СКАНИРОВАНИЯ ============
        // Показываем прогресс сканирования мира, если мир ещё не полностью отсканирован
        dev.weltedor.skyfront.client.ClientWorldMapData clientData = 
            dev.weltedor.skyfront.client.ClientWorldMapData.getInstance();
        // The progress line appears only while a scan is known to be in progress. With zero total
        // chunks there is nothing to show a percentage of.
        if (!clientData.isScanComplete() && clientData.getTotalChunks() > 0) {
            String scanText = Component.m_237110_("gui.sfw.radar.scanning", 
                String.format("%.1f", clientData.getScanPercent()),
                clientData.getScanProgress(),
                clientData.getTotalChunks()).getString();
            graphics.m_280137_(this.f_96547_, scanText, 
                centerX, centerY + mapHalf + 17, 
                0xFFAA00); // Оранжевый цвет для прогресса
        }
        
        // Zoom level
        String zoomText = Component.m_237110_("gui.sfw.radar.zoom", String.format("%.1f", zoom)).getString();
        graphics.m_280488_(this.f_96547_, zoomText, 5, 5, 0xAAAAAA);
        
        // Центр карты
        String centerText = Component.m_237110_("gui.sfw.radar.center", 
            radarPos.m_123341_(), radarPos.m_123343_()).getString();
        graphics.m_280488_(this.f_96547_, centerText, 5, 17, 0xAAAAAA);
        
        // Помощь
        graphics.m_280488_(this.f_96547_, 
            Component.m_237115_("gui.sfw.radar.controls").getString(), 
            5, this.f_96544_ - 12, 0x555555);
    }
    
    /**
     * Отрисовать заполненный круг (простой алгоритм)
     */
    private void drawFilledCircle(GuiGraphics graphics, int centerX, int centerY, int radius, int color) {
        for (int y = -radius; y <= radius; y++) {
            // The half-width of each row is truncated. With radius 4, the middle row spans 8 px
            // and the top and bottom rows are single points.
            int width = (int) Math.sqrt(radius * radius - y * y);
            graphics.m_280656_(centerX - width, centerX + width, centerY + y, color);
        }
    }
    
    /**
     * Отрисовать круг (полигональный алгоритм)
     */
    private void drawCircle(GuiGraphics graphics, int centerX, int centerY, int radius, int color) {
        // 64 straight segments stand in for the circle. Endpoints are truncated to whole pixels.
        int segments = 64;
        for (int i = 0; i < segments; i++) {
            double angle1 = 2 * Math.PI * i / segments;
            double angle2 = 2 * Math.PI * (i + 1) / segments;
            
            int x1 = centerX + (int) (Math.cos(angle1) * radius);
            int y1 = centerY + (int) (Math.sin(angle1) * radius);
            int x2 = centerX + (int) (Math.cos(angle2) * radius);
            int y2 = centerY + (int) (Math.sin(angle2) * radius);
            
            drawLine(graphics, x1, y1, x2, y2, color);
        }
    }
    
    /**
     * Отрисовать линию (алгоритм Брезенхема)
     */
    private void drawLine(GuiGraphics graphics, int x1, int y1, int x2, int y2, int color) {
        int dx = Math.abs(x2 - x1);
        int dy = Math.abs(y2 - y1);
        int sx = x1 < x2 ? 1 : -1;
        int sy = y1 < y2 ? 1 : -1;
        // The combined error term handles all octants. Each step moves x, y or both toward the end
        // point, so the loop always reaches it and stops.
        int err = dx - dy;
        
        while (true) {
            // Each point is drawn as a 1x1 filled rectangle.
            graphics.m_280509_(x1, y1, x1 + 1, y1 + 1, color);
            
            if (x1 == x2 && y1 == y2) break;
            
            int e2 = 2 * err;
            if (e2 > -dy) {
                err -= dy;
                x1 += sx;
            }
            if (e2 < dx) {
                err += dx;
                y1 += sy;
            }
        }
    }
    
    /** Клампим оффсет так, чтобы окно 2×MAP_RADIUS/zoom
     * всегда умещалось в данные карты. */
    private float maxPan() {
        // Panning is allowed only as far as the visible window stays inside the scanned area. At
        // zoom 1 this returns 0, so the map cannot move. At zoom 2 the window radius is 1000 and
        // the limit is 1000, so the window edge reaches exactly 2000. At zoom 10 the limit is
        // 1800.
        return Math.max(0f, MAP_RADIUS - MAP_RADIUS / zoom);
    }
    private void clampPan() {
        float max = maxPan();
        offsetX = Mth.m_14036_(offsetX, -max, max);
        offsetZ = Mth.m_14036_(offsetZ, -max, max);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double scrollY) {
        // A scroll value of zero or less takes the zoom-out branch. Each step multiplies or
        // divides by 1.2. From 1x, thirteen steps in give about 10.7, which is capped at 10.
        if (scrollY > 0) {
            zoom = Math.min(zoom * 1.2f, 10f); // Приближение, не больше 10x
        } else {
            zoom = Math.max(zoom / 1.2f, 1f); // Отдаление, не меньше 1.0x
        }
        // Zooming out lowers maxPan, so the current offset must be pulled back inside the new
        // limit.
        clampPan();
        return true;
    }
    
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0) { // ЛЕВЫЙ КЛИК
            // A drag starts from a left click anywhere on the screen, not only on the map.
            isDragging = true;
            lastMouseX = (int) mouseX;
            lastMouseY = (int) mouseY;
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }
    
    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (button == 0) { // ЛЕВЫЙ КЛИК
            isDragging = false;
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }
    
    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (isDragging && button == 0) {
            // Перетаскивание карты
            int mapSize = Math.min(this.f_96543_, this.f_96544_) - 60;
            int mapHalf = mapSize / 2;
            
            float visibleMapRadius = 2000.0f / zoom;
            // Converts screen pixels into blocks using the same scale as the render methods. With
            // mapHalf 210 at zoom 1 the scale is 0.105, so a 10 px drag moves the map about 95
            // blocks. The offset is added, so the map follows the cursor.
            float scale = mapHalf / visibleMapRadius;
            
            offsetX += dragX / scale;
            offsetZ += dragY / scale;
            
            clampPan();
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }
    
    @Override
    public boolean m_7043_() {
        return false; // Не ставить игру на паузу
    }
}
