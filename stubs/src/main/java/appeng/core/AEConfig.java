// Stand-in for AE2's AEConfig: AE2's client options the project reads, at AE2's defaults (tooltips show cell
// upgrades and content).
package appeng.core;

public final class AEConfig {
    private static final AEConfig INSTANCE = new AEConfig();
    private final boolean tooltipShowCellUpgrades = true;
    private final boolean tooltipShowCellContent = true;

    public static AEConfig instance() {
        return INSTANCE;
    }

    public boolean isTooltipShowCellUpgrades() {
        return tooltipShowCellUpgrades;
    }

    public boolean isTooltipShowCellContent() {
        return tooltipShowCellContent;
    }
}
