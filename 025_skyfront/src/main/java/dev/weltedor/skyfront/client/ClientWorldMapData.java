/*
 * Singleton holding the client's latest chunk-colour map: centre chunk, radius, colour array and
 * scan progress. update replaces every field at once and bumps version. clear drops the colours
 * and bumps it too. Readers can therefore compare version to notice any change instead of diffing
 * arrays.
 */
package dev.weltedor.skyfront.client;

public class ClientWorldMapData {

    private static final ClientWorldMapData INSTANCE = new ClientWorldMapData();

    private int centerChunkX;
    private int centerChunkZ;
    private int radiusChunks;
    /**
     * hasData treats both null, meaning nothing received yet or cleared, and an empty array as no
     * map.
     */
    private int[] colors;
    // Лічильник оновлень, зростає при кожній зміні даних.
    private int version;

    private boolean scanComplete;
    private int scanProgress;
    private int totalChunks;

    private ClientWorldMapData() {}

    public static ClientWorldMapData getInstance() { return INSTANCE; }

    public void update(int centerChunkX, int centerChunkZ, int radiusChunks, int[] colors,
                       boolean scanComplete, int scanProgress, int totalChunks) {
        this.centerChunkX = centerChunkX;
        this.centerChunkZ = centerChunkZ;
        this.radiusChunks = radiusChunks;
        this.colors = colors;
        this.scanComplete = scanComplete;
        this.scanProgress = scanProgress;
        this.totalChunks = totalChunks;
        this.version++;
    }

    public int getCenterChunkX() { return centerChunkX; }
    public int getCenterChunkZ() { return centerChunkZ; }
    public int getRadiusChunks() { return radiusChunks; }
    public int[] getColors() { return colors; }
    public int getVersion() { return version; }
    public boolean hasData() { return colors != null && colors.length > 0; }

    public boolean isScanComplete() { return scanComplete; }
    public int getScanProgress() { return scanProgress; }
    public int getTotalChunks() { return totalChunks; }
    public float getScanPercent() {
        // With no chunks to scan this reads 100; otherwise 30 of 120 chunks gives 25.
        return totalChunks == 0 ? 100f : (float) scanProgress / totalChunks * 100f;
    }

    /**
     * Only the colours go; centre, radius and scan fields keep their last values.
     */
    public void clear() {
        this.colors = null;
        this.version++;
    }
}
