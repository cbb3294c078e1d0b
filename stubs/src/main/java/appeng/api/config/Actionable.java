// Stand-in for AE2's Actionable: whether a storage operation is only simulated or carried out.
package appeng.api.config;

public enum Actionable {
    MODULATE,
    SIMULATE
}
